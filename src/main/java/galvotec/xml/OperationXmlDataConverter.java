package galvotec.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers shared by the XML data converters.
 */
public class OperationXmlDataConverter {

	/**
	 * Text of the list's first node, or null when the list holds none; an empty element gives "".
	 */
	public static String getChildText(NodeList list){
		if(list == null || list.getLength() == 0){
			return null;
		}
		// Only the first node counts; any later nodes in the list are ignored.
		Node node = list.item(0);
		return node.getTextContent();
	}
}
