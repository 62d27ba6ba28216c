/*
 * Reads the XML history file named by the first argument with the 5.0.2 converter and prints the
 * developer the document records. It then replays every operation and prints each file's rebuilt
 * text and its restage error.
 */
import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import galvotec.operations.OperationHistory;
import galvotec.replaybase.ProjectStatus;
import galvotec.xml.OperationXmlDataConverter_5_0_2;

import org.w3c.dom.Document;

/**
 * Loads a history saved as XML (format 5.0.2), replays it to its last operation and prints each
 * file's text.
 */
public class ReplayHistory {

	public static void main(String[] args) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[0]));
		OperationHistory history = OperationXmlDataConverter_5_0_2.xml2OperationHistory(doc);
		System.out.println("developer: " + OperationXmlDataConverter_5_0_2.getDeveloperFromXmlDoc(doc));

		ProjectStatus project = new ProjectStatus(history);
		// A new ProjectStatus starts focused on the first operation; this moves it to the end
		// before printing.
		project.goToLast();
		for (String file : project.getFileList()) {
			System.out.println(file + ": " + project.getCurrentCode(file));
			System.out.println("  restage error: " + project.getCurrentRestageError(file));
		}
	}
}
