/*
 * Tests OperationRestager, which applies an operation to one file's text and, on failure, returns
 * null and records why.
 */
package galvotec.replaybase;

import java.util.Arrays;

import galvotec.operation.CompoundOperation;
import galvotec.operation.ITextOperation;
import galvotec.operation.NormalOperation;

import org.junit.Assert;
import org.junit.Test;

public class OperationRestagerTest {

	@Test
	public void testRestage() {
		OperationRestager restager = new OperationRestager("A");
		// At index 1 "el" is deleted and "EL" inserted, turning "hello" into "hELlo".
		Assert.assertEquals("hELlo", restager.restage("hello", new NormalOperation(1, "EL", "el", 1, "A", 1)));
		Assert.assertNull(restager.getErrorStatus());

		CompoundOperation co = new CompoundOperation(Arrays.<ITextOperation>asList(
				new NormalOperation(0, "", "h", 2, "A", 2), new NormalOperation(0, "H", "", 3, "A", 2)), 4, "c", 2);
		// Leaves run in order: delete "h" at 0, then insert "H" at 0.
		Assert.assertEquals("Hello", restager.restage("hello", co));

		// 他のファイルへの操作は反映しない
		Assert.assertEquals("hello", restager.restage("hello", new NormalOperation(0, "x", "", 5, "B", 3)));
		Assert.assertNull(restager.getErrorStatus());
	}

	@Test
	public void testErrors() {
		OperationRestager restager = new OperationRestager("A");
		NormalOperation mismatch = new NormalOperation(1, "", "xx", 1, "A", 1);
		// Deleting "xx" at 1 fails because "hello" holds "el" there; the status keeps the
		// operation and the text it was applied to.
		Assert.assertNull(restager.restage("hello", mismatch));
		Assert.assertEquals("削除文字列不一致", restager.getErrorStatus().getSummary());
		Assert.assertSame(mismatch, restager.getErrorStatus().getCausedBy());
		Assert.assertEquals("hello", restager.getErrorStatus().getLastSnapshot());

		// Inserting at 9 falls beyond "hello", whose length is 5, so the out-of-range summary is
		// recorded.
		Assert.assertNull(restager.restage("hello", new NormalOperation(9, "x", "", 2, "A", 2)));
		Assert.assertEquals("インデックス外参照", restager.getErrorStatus().getSummary());
	}
}
