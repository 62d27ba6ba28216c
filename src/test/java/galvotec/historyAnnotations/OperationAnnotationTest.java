/*
 * Checks that an annotation prints as its number, a space, then its text.
 */
package galvotec.historyAnnotations;

import org.junit.Assert;
import org.junit.Test;

public class OperationAnnotationTest {

	@Test
	public void testToString() {
		Assert.assertEquals("100 note", new OperationAnnotation(100, "note").toString());
	}
}
