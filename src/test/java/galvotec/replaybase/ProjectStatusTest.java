/*
 * Tests ProjectStatus, which replays a history up to a focal operation and reports each file's
 * text and restage error there. The focus moves by step, index, time and to either end, across
 * snapshots, a failed restage and a compound over two files.
 */
package galvotec.replaybase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import galvotec.operation.CompoundOperation;
import galvotec.operation.FileOperation;
import galvotec.operation.IOperation;
import galvotec.operation.ITextOperation;
import galvotec.operation.NormalOperation;
import galvotec.operations.OperationHistory;

import org.junit.Assert;
import org.junit.Test;

public class ProjectStatusTest {

	// F: "abc" -> "dabc" -> 削除失敗 -> SAVE "dabc" -> "dabce"; G: "xy"; 複合操作で F "dabce!", G "y"
	private static OperationHistory history() {
		List<ITextOperation> leaves = new ArrayList<ITextOperation>();
		leaves.add(new NormalOperation(5, "!", "", 7, "F", 7));
		leaves.add(new NormalOperation(0, "", "x", 8, "G", 7));
		OperationHistory history = new OperationHistory();
		history.add(new FileOperation(FileOperation.Type.OPEN, 1, "F", "abc"));
		history.add(new NormalOperation(0, "d", "", 2, "F", 2));
		// Deleting "x" at 0 fails because "dabc" starts with "d", so F has no text until the save
		// that follows.
		history.add(new NormalOperation(0, "", "x", 3, "F", 3));
		history.add(new FileOperation(FileOperation.Type.SAVE, 4, "F", "dabc"));
		history.add(new NormalOperation(4, "e", "", 5, "F", 5));
		history.add(new FileOperation(FileOperation.Type.OPEN, 6, "G", "xy"));
		history.add(new CompoundOperation(leaves, 6, "Refactor", 7));
		return history;
	}

	@Test
	public void testReplay() {
		ProjectStatus ps = new ProjectStatus(history());
		// A new ProjectStatus is focused on the first operation, the open of F, so G does not
		// exist yet.
		Assert.assertEquals("abc", ps.getCurrentCode("F"));
		Assert.assertFalse(ps.fileExists("G"));
		Assert.assertTrue(ps.goNext());
		Assert.assertEquals("dabc", ps.getCurrentCode("F"));
		// Index 4 is the insertion of "e"; the open of G at index 5 is not yet applied.
		ps.goTo(4);
		Assert.assertEquals("dabce", ps.getCurrentCode("F"));
		Assert.assertFalse(ps.fileExists("G"));
		ps.goToLast();
		Assert.assertEquals("dabce!", ps.getCurrentCode("F"));
		Assert.assertEquals("y", ps.getCurrentCode("G"));
		// The compound at index 6 touches F and G, so both are its target files.
		Assert.assertEquals(new HashSet<String>(Arrays.asList("F", "G")), ps.getCompoundOperationTargetFiles());
		Assert.assertEquals(Arrays.asList("F", "G"), ps.getFileList());
		Assert.assertFalse(ps.goNext());
		Assert.assertTrue(ps.goBack());
		Assert.assertEquals("dabce", ps.getCurrentCode("F"));
		// One step back undoes the whole compound, restoring both F and G.
		Assert.assertEquals("xy", ps.getCurrentCode("G"));
		// Time 2 selects the insertion of "d" at index 1; three steps forward from there reach
		// index 4.
		ps.setFocalTime(2);
		Assert.assertEquals("dabc", ps.getCurrentCode("F"));
		ps.goForward(3);
		Assert.assertEquals(4, ps.getFocalOpeIdx());
		ps.goBackToFirst();
		Assert.assertEquals("abc", ps.getCurrentCode("F"));
	}

	// 焦点時刻はその時刻以前の最後の操作。範囲外の時刻は履歴の端に寄せる
	@Test
	public void testFocalTimeIsLastOperationAtOrBefore() {
		List<IOperation> ops = new ArrayList<IOperation>();
		for (long t : new long[] {10, 20, 30, 40, 40}) {
			ops.add(new FileOperation(FileOperation.Type.SAVE, t, "F", "" + ops.size()));
		}
		ProjectStatus ps = new ProjectStatus(new OperationHistory(ops));
		// Times are 10, 20, 30, 40, 40 and each save's code is its index; 25 falls between 20 and
		// 30, so index 1 with code "1" is chosen.
		ps.setFocalTime(25);
		Assert.assertEquals(1, ps.getFocalOpeIdx());
		Assert.assertEquals("1", ps.getCurrentCode("F"));
		ps.setFocalTime(35);
		Assert.assertEquals(2, ps.getFocalOpeIdx());
		// With two operations at 40 the later one, index 4, is chosen.
		ps.setFocalTime(40);
		Assert.assertEquals(4, ps.getFocalOpeIdx());
		ps.goForward(0);
		Assert.assertEquals(4, ps.getFocalOpeIdx());
		ps.setFocalTime(5);
		Assert.assertEquals(0, ps.getFocalOpeIdx());
		ps.setFocalTime(99);
		Assert.assertEquals(4, ps.getFocalOpeIdx());
	}

	// 最初のスナップショットより前に戻ると、前の編集はスナップショットの文字列に重ねない
	@Test
	public void testGoBackBeforeFirstSnapshot() {
		OperationHistory history = new OperationHistory();
		history.add(new NormalOperation(0, "x", "", 1, "F", 1));
		history.add(new FileOperation(FileOperation.Type.SAVE, 2, "F", "xy"));
		ProjectStatus ps = new ProjectStatus(history);
		ps.goToLast();
		Assert.assertEquals("xy", ps.getCurrentCode("F"));
		Assert.assertTrue(ps.goBack());
		Assert.assertNull(ps.getCurrentCode("F"));
	}

	// 再構成エラーは失敗した位置で現れ、スナップショットの後と失敗より前では消える
	@Test
	public void testRestageError() {
		OperationHistory history = history();
		ProjectStatus ps = new ProjectStatus(history);
		// Index 2 is the failing deletion: the error names it and F's text is null.
		ps.goTo(2);
		OperationRestager.RestageErrorStatus error = ps.getCurrentRestageError("F");
		Assert.assertEquals("削除文字列不一致", error.getSummary());
		Assert.assertSame(history.getOperation(2), error.getCausedBy());
		Assert.assertNull(ps.getCurrentCode("F"));
		Assert.assertTrue(ps.goNext());
		// At index 3 the save gives F text again, so the error is gone.
		Assert.assertNull(ps.getCurrentRestageError("F"));
		Assert.assertTrue(ps.goNext());
		Assert.assertNull(ps.getCurrentRestageError("F"));
		ps.goTo(1);
		// Before the failure, at index 1, F has no error, and G, not yet opened, gives null too.
		Assert.assertNull(ps.getCurrentRestageError("F"));
		Assert.assertNull(ps.getCurrentRestageError("G"));
	}
}
