/*
 * Tests OperationHistory: how adding, merging and sorting order operations, how they are looked up
 * by index, hash, file and kind, and how removals and filters change the list, mostly on the
 * history that sorted() builds.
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
import galvotec.operation.NullOperation;

import org.junit.Assert;
import org.junit.Test;

public class OperationHistoryTest {

	private final FileOperation open = new FileOperation(FileOperation.Type.OPEN, 30, "A", "x");
	private final NormalOperation insA = new NormalOperation(0, "1", "", 1, "A", 10);
	private final MenuOperation menu = new MenuOperation(20, "A", "debug");
	private final NormalOperation insB = new NormalOperation(0, "2", "", 2, "B", 20);
	/**
	 * Leaves on B then A with hashes 4 and 5, inside a compound with hash 3; every part is at time
	 * 40.
	 */
	private final CompoundOperation compound = new CompoundOperation(Arrays.<ITextOperation>asList(
			new NormalOperation(1, "3", "", 4, "B", 40), new NormalOperation(1, "4", "", 5, "A", 40)), 3, "c", 40);
	private final NormalOperation insA2 = new NormalOperation(1, "5", "", 6, "A", 50);

	// open, insA, menu, insB, compound, insA2 の時刻順
	private OperationHistory sorted() {
		OperationHistory history = new OperationHistory();
		history.add(open);
		history.add(insA);
		history.add(menu);
		OperationHistory rest = new OperationHistory();
		rest.add(insA2);
		rest.add(insB);
		rest.add(compound);
		// rest holds insA2 at time 50 ahead of insB at 20, so the time order relied on below comes
		// from sort.
		history.merge(rest);
		history.sort();
		return history;
	}

	@Test
	public void testKeepAndQuery() {
		OperationHistory history = sorted();
		// 同時刻の menu と insB は追加順を保つ
		Assert.assertEquals(Arrays.asList(insA, menu, insB, open, compound, insA2), history.getOperations());
		// The arguments 1 and 2 yield menu and insB, the second and third sorted operations.
		Assert.assertEquals(Arrays.asList(menu, insB), history.getOperations(1, 2));
		// Lookup uses the hash given to each operation, 6 for insA2; an unknown hash yields null.
		Assert.assertSame(insA2, history.getOperationWithHash(6));
		Assert.assertNull(history.getOperationWithHash(99));
		Assert.assertSame(open, history.getFirstFileOperation());
		Assert.assertSame(insA2, history.getLastTextOperation("A"));
		// 複合操作はファイルを持たないので A の最後から二番目は insA
		Assert.assertSame(insA, history.getSecondLastTextOperation("A"));
		Assert.assertNull(history.getSecondLastTextOperation("B"));
		// 複合操作は最初の葉のファイル B に数える
		Assert.assertEquals(Arrays.asList(insB, compound), history.getHistory("B").getOperations());
		Assert.assertEquals(Arrays.asList(insA, menu, open, insA2), history.getHistory("A").getOperations());
	}

	@Test
	public void testRemovals() {
		OperationHistory history = sorted();
		// The interaction history for A holds its menu and file operations but not its text edits.
		Assert.assertEquals(Arrays.asList(menu, open), history.getInteractionHistory("A").getOperations());
		history.deleteInteractionOperations("A");
		Assert.assertEquals(Arrays.asList(insA, insB, compound, insA2), history.getOperations());
		// Deleting B removes insB and also the compound, which is counted under its first leaf's
		// file.
		history.delete("B");
		Assert.assertEquals(Arrays.asList(insA, insA2), history.getOperations());

		// 連続する除去対象も取りこぼさない
		history = sorted();
		// The predicate selects what to remove: normal and menu operations go, leaving open and
		// the compound.
		history.filter(op -> op instanceof NormalOperation || op instanceof MenuOperation);
		Assert.assertEquals(Arrays.asList(open, compound), history.getOperations());

		List<IOperation> ops = new ArrayList<IOperation>(sorted().getOperations());
		// Works on the given list in place: afterwards ops holds only A's operations, still in
		// sorted order.
		new FileOperationHistory("A", ops).removeOtherFileOperation();
		Assert.assertEquals(Arrays.asList(insA, menu, open, insA2), ops);
	}

	@Test
	public void testRestoreOriginal() {
		NullOperation empty = new NullOperation();
		List<IOperation> ops = new ArrayList<IOperation>(Arrays.asList(new NullOperation(insA), empty, menu));
		// Each NullOperation built around an operation is replaced in the list by that operation;
		// one built with no operation stays.
		NullOperation.restoreOriginal(ops);
		Assert.assertEquals(Arrays.asList(insA, empty, menu), ops);
	}
}
