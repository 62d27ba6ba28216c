/*
 * Tests the fablicator's history rewrites: splitting a history by file, removing insertions that
 * later deletions cancel, and joining insertions typed one after another, each on plain and on
 * compound operations.
 */
package galvotec.operations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galvotec.operation.CompoundOperation;
import galvotec.operation.FileOperation;
import galvotec.operation.IOperation;
import galvotec.operation.ITextOperation;
import galvotec.operation.MenuOperation;
import galvotec.operation.NormalOperation;

import org.junit.Assert;
import org.junit.Test;

public class OperationHistoryFablicatorTest {

	/**
	 * Wraps the values in an ArrayList so the list is resizable; Arrays.asList alone returns a
	 * fixed-size view.
	 */
	private static List<IOperation> list(IOperation... ops) {
		return new ArrayList<IOperation>(Arrays.asList(ops));
	}

	// 複合操作の葉はそれぞれのファイルへ、その他の操作は捨てる
	@Test
	public void testDivideHistoryByFile() {
		NormalOperation a = new NormalOperation(0, "a", "", 1, "A", 1);
		NormalOperation leafA = new NormalOperation(1, "b", "", 3, "A", 2);
		NormalOperation leafB = new NormalOperation(0, "c", "", 4, "B", 2);
		FileOperation save = new FileOperation(FileOperation.Type.SAVE, 3, "B", "c");
		CompoundOperation co = new CompoundOperation(Arrays.<ITextOperation>asList(leafA, leafB), 2, "c", 2);
		// The save on B is kept but the menu operation is not, and A's list holds leafA after a
		// even though leafA sits inside the compound.
		List<FileOperationHistory> files = OperationHistoryFablicator.divideHistoryByFile(
				list(a, co, save, new MenuOperation(4, "A", "m")));
		Assert.assertEquals(2, files.size());
		for (FileOperationHistory file : files) {
			if (file.getFile().equals("A")) {
				Assert.assertEquals(Arrays.asList(a, leafA), file.getOperations());
			} else {
				Assert.assertEquals(Arrays.asList(leafB, save), file.getOperations());
			}
		}
	}

	@Test
	public void testRemoveEphemerals() {
		// 挿入の末尾を消す削除は挿入に吸収され、全て消える組は両方なくなる
		List<IOperation> ops = OperationHistoryFablicator.removeEphemerals(list(
				new NormalOperation(10, "abc", "", 1, "A", 1), new NormalOperation(12, "", "c", 2, "A", 2),
				new NormalOperation(0, "x", "", 3, "B", 3), new NormalOperation(0, "", "x", 4, "B", 4)));
		// Deleting "c" at 12 removes the last character of "abc" inserted at 10 (10 + 3 - 1 = 12),
		// leaving one insertion "ab"; the "x" inserted and deleted at 0 in B vanishes entirely.
		Assert.assertEquals(1, ops.size());
		Assert.assertEquals("ab", ((NormalOperation) ops.get(0)).getInsertedText());

		// 複合操作の中でも同じ
		CompoundOperation co = new CompoundOperation(Arrays.<ITextOperation>asList(
				new NormalOperation(0, "ab", "", 1, "A", 1), new NormalOperation(1, "", "b", 2, "A", 1)), 5, "c", 1);
		ops = OperationHistoryFablicator.removeEphemerals(list(co, new MenuOperation(2, "A", "m")));
		// Inside the compound, "ab" at 0 followed by deleting "b" at 1 merges into one leaf "a".
		Assert.assertEquals(1, ops.get(0).getLeaves().size());
		Assert.assertEquals("a", ops.get(0).getLeaves().get(0).getInsertedText());
		// 最後の要素の複合操作も
		ops = OperationHistoryFablicator.removeEphemerals(list(co));
		Assert.assertEquals("a", ops.get(0).getLeaves().get(0).getInsertedText());
	}

	@Test
	public void testJointSuccessiveInsertion() {
		// 直後への挿入だけがつながる
		List<IOperation> ops = OperationHistoryFablicator.jointSuccessiveInsertion(list(
				new NormalOperation(5, "ab", "", 1, "A", 1), new NormalOperation(7, "c", "", 2, "A", 2),
				new NormalOperation(9, "d", "", 3, "A", 3)));
		// "c" at 7 follows "ab" at 5 (5 + 2 = 7) and joins it, but "d" at 9 is one past the end of
		// "abc" (5 + 3 = 8), so it stays separate and two operations remain.
		Assert.assertEquals(2, ops.size());
		Assert.assertEquals("abc", ((NormalOperation) ops.get(0)).getInsertedText());

		CompoundOperation co = new CompoundOperation(Arrays.<ITextOperation>asList(
				new NormalOperation(0, "a", "", 1, "A", 1), new NormalOperation(1, "b", "", 2, "A", 1)), 5, "c", 1);
		ops = OperationHistoryFablicator.jointSuccessiveInsertion(list(co, new MenuOperation(2, "A", "m")));
		Assert.assertEquals(1, ops.get(0).getLeaves().size());
		Assert.assertEquals("ab", ops.get(0).getLeaves().get(0).getInsertedText());
		// A compound that is the last element is joined too.
		ops = OperationHistoryFablicator.jointSuccessiveInsertion(list(co));
		Assert.assertEquals("ab", ops.get(0).getLeaves().get(0).getInsertedText());
	}
}
