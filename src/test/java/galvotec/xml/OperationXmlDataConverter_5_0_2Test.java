/*
 * Round-trip test for the 5.0.2 XML converter: a history with every operation type is written to a
 * DOM, serialised with a default Transformer, parsed back and read into a new history, which must
 * match the original operation by operation under isSame.
 */
package galvotec.xml;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import galvotec.base.GeneralData;
import galvotec.operation.CcpType;
import galvotec.operation.CommitOperation;
import galvotec.operation.CompoundOperation;
import galvotec.operation.CopyOperation;
import galvotec.operation.FileOperation;
import galvotec.operation.IOperation;
import galvotec.operation.ITextOperation;
import galvotec.operation.MenuOperation;
import galvotec.operation.NormalOperation;
import galvotec.operations.OperationHistory;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Document;

public class OperationXmlDataConverter_5_0_2Test {

	// 全種類の操作を書き出し、文字列経由で読み戻す
	@Test
	public void testRoundTrip() throws Exception {
		// Initialised first; the developer read back from the document must equal
		// GeneralData.getDeveloper().
		GeneralData.init();
		List<ITextOperation> leaves = new ArrayList<ITextOperation>();
		leaves.add(new NormalOperation(0, "x", "", 5, "A.java", 40));
		leaves.add(new NormalOperation(2, "", "y", 6, "B.java", 40));
		OperationHistory history = new OperationHistory();
		history.add(new FileOperation(FileOperation.Type.OPEN, 10, "A.java", "abc"));
		// The save with empty code and the delete with null code check that "" and null stay
		// distinct after loading.
		history.add(new FileOperation(FileOperation.Type.SAVE, 15, "B.java", ""));
		history.add(new FileOperation(FileOperation.Type.DELETE, 20, "C.java", null));
		// isSame compares the copy-cut-paste type, so the COPY set here must survive the trip.
		history.add(new NormalOperation(1, "q", "b", 3, "A.java", 30, CcpType.COPY, "dev"));
		history.add(new CompoundOperation(leaves, 4, "Refactor", 40));
		history.add(new CopyOperation(1, "bc", 50, "A.java"));
		history.add(new MenuOperation(60, "A.java", "debug run"));
		history.add(new CommitOperation("first", 70, "A.java"));

		// Serialising to text and reparsing from UTF-8 bytes tests the stored form, not just the
		// DOM the converter built.
		StringWriter xml = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(
				new DOMSource(OperationXmlDataConverter_5_0_2.operationHistory2Xml(history)), new StreamResult(xml));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
				new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
		OperationHistory loaded = OperationXmlDataConverter_5_0_2.xml2OperationHistory(doc);

		Assert.assertEquals(GeneralData.getDeveloper(), OperationXmlDataConverter_5_0_2.getDeveloperFromXmlDoc(doc));
		Assert.assertEquals(history.getSize(), loaded.getSize());
		for (int i = 0; i < history.getSize(); i++) {
			IOperation op = loaded.getOperation(i);
			// The loaded operation's text is the assertion message, shown when a pair differs.
			Assert.assertTrue(op.toString(), history.getOperation(i).isSame(op));
		}
		Assert.assertEquals("", ((FileOperation) loaded.getOperation(1)).getCode());
		Assert.assertNull(((FileOperation) loaded.getOperation(2)).getCode());
	}
}
