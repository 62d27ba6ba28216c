/*
 * Checks how OperationHistoryConverter.convert collapses a recorded sequence of text edits into
 * fewer, equivalent ones. Each test builds a list of IOperation values, wraps it in an
 * OperationHistory, passes that history to convert, and reads the result back with getOperations.
 * It then asserts the number of entries and the inserted or deleted text and start of chosen ones.
 * The cases cover insert after insert, insert then delete, delete then insert, delete after
 * delete, chains of three edits, edits after a FileOperation OPEN entry, and edits that follow a
 * CompoundOperation. In every case shown, edits that cannot be combined are expected to stay in
 * their recorded order.
 */
package test.galvotec.operations;

import java.util.ArrayList;
import java.util.List;

import galvotec.operation.CompoundOperation;
import galvotec.operation.FileOperation;
import galvotec.operation.IOperation;
import galvotec.operation.ITextOperation;
import galvotec.operation.NormalOperation;
import galvotec.operations.OperationHistory;
import galvotec.operations.OperationHistoryConverter;
import galvotec.util.StringComparer;

import org.junit.Assert;
import org.junit.Test;

/**
 * Every edit here names the same file, so merging of edits across different files is never
 * exercised.
 */
public class OperationHistoryConverterTest {
	// insinsはそのまま統合
	@Test
	public void testInsinsMerge() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		// Both inserts start at 50, so the second lands in front of the first, and the merged text
		// is the second text followed by the first.
		operations.add(new NormalOperation(50, "ins", "", 10, "F1.java", 100));
		operations.add(new NormalOperation(50, "INS", "", 11, "F1.java", 101));

		// The value convert returns replaces history, and the assertions read only that returned
		// history.
		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		// Assert.fail throws, so a wrong count ends the test before the cast and the index access
		// below can run.
		if (operations.size() != 1) {
			Assert.fail();
		}
		NormalOperation no = (NormalOperation) operations.get(0);
		if (!StringComparer.isSame(no.getInsertedText(), "INSins")) {
			Assert.fail();
		}
		if (no.getStart() != 50) {
			Assert.fail();
		}
	}

	// insinsはそのまま統合
	@Test
	public void testInsinsMerge2() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new NormalOperation(50, "ins", "", 10, "F1.java", 100));
		// The second insert starts at 51, one character into "ins", so "INS" is spliced after the
		// "i": "i" + "INS" + "ns" gives "iINSns", which still starts at 50.
		operations.add(new NormalOperation(51, "INS", "", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 1) {
			Assert.fail();
		}
		NormalOperation no = (NormalOperation) operations.get(0);
		if (!StringComparer.isSame(no.getInsertedText(), "iINSns")) {
			Assert.fail();
		}
		if (no.getStart() != 50) {
			Assert.fail();
		}
	}

	// insinsはそのまま統合。
	// 統合できなければ自動的に次回に持ち越し。
	@Test
	public void testInsinsMerge3() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new NormalOperation(51, "ins", "", 10, "F1.java", 100));
		// Here the second insert starts at 50, before the first insert's start of 51, so it falls
		// outside the first insert's text and the pair is expected to stay as two entries.
		operations.add(new NormalOperation(50, "INS", "", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 2) {
			Assert.fail();
		}
		NormalOperation no = (NormalOperation) operations.get(0);
		if (!StringComparer.isSame(no.getInsertedText(), "ins")) {
			Assert.fail();
		}
		if (no.getStart() != 51) {
			Assert.fail();
		}
		no = (NormalOperation) operations.get(1);
		if (!StringComparer.isSame(no.getInsertedText(), "INS")) {
			Assert.fail();
		}
		if (no.getStart() != 50) {
			Assert.fail();
		}
	}

	// insinsは統合できなければそのまま次回に。
	@Test
	public void testInsinsMerge4() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new NormalOperation(50, "ins", "", 10, "F1.java", 100));
		// "ins" at 50 ends at offset 3; 54 is offset 4, past that end, so no merge is expected. In
		// testCompound1, an insert exactly at the end offset is appended instead.
		operations.add(new NormalOperation(54, "INS", "", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 2) {
			Assert.fail();
		}
		NormalOperation no = (NormalOperation) operations.get(0);
		if (!StringComparer.isSame(no.getInsertedText(), "ins")) {
			Assert.fail();
		}
		if (no.getStart() != 50) {
			Assert.fail();
		}
		no = (NormalOperation) operations.get(1);
		if (!StringComparer.isSame(no.getInsertedText(), "INS")) {
			Assert.fail();
		}
		if (no.getStart() != 54) {
			Assert.fail();
		}
	}

	// insinsinsは複数回に渡ってそのまま統合。
	@Test
	public void testInsinsinsMerge1() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new NormalOperation(50, "aaa", "", 10, "F1.java", 100));
		// Merging repeats on the growing result: "bbb" at 52 is offset 2 in "aaa", giving
		// "aabbba"; "ccc" at 53 is then offset 3 in that text, giving "aab" + "ccc" + "bba" =
		// "aabcccbba".
		operations.add(new NormalOperation(52, "bbb", "", 11, "F1.java", 101));
		operations.add(new NormalOperation(53, "ccc", "", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 1) {
			Assert.fail();
		}
		NormalOperation no = (NormalOperation) operations.get(0);
		if (!StringComparer.isSame(no.getInsertedText(), "aabcccbba")) {
			Assert.fail();
		}
		if (no.getStart() != 50) {
			Assert.fail();
		}
	}

	// insdelは統合
	@Test
	public void testInsdelMerge() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new NormalOperation(50, "abc", "", 10, "F1.java", 100));
		// Deleting exactly the text that was just inserted, at the same start, cancels both edits
		// and leaves an empty history.
		operations.add(new NormalOperation(50, "", "abc", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 0) {
			Assert.fail();
		}
	}

	// insdelは統合
	@Test
	public void testInsdelMerge2() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new NormalOperation(50, "abc", "", 10, "F1.java", 100));
		// Offset 51 - 50 = 1 inside "abc" removes the "b", so the single insert shrinks to "ac"
		// and keeps its own start.
		operations.add(new NormalOperation(51, "", "b", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 1) {
			Assert.fail();
		}
		NormalOperation no = (NormalOperation) operations.get(0);
		if (!StringComparer.isSame(no.getInsertedText(), "ac")) {
			Assert.fail();
		}
		if (no.getStart() != 50) {
			Assert.fail();
		}
	}

	// insdelは統合
	@Test
	public void testInsdelMerge3() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new NormalOperation(50, "abc", "", 10, "F1.java", 100));
		// The delete covers the first two characters of the insert, leaving "c" at 50.
		operations.add(new NormalOperation(50, "", "ab", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 1) {
			Assert.fail();
		}
		NormalOperation no = (NormalOperation) operations.get(0);
		if (!StringComparer.isSame(no.getInsertedText(), "c")) {
			Assert.fail();
		}
		if (no.getStart() != 50) {
			Assert.fail();
		}
	}

	// insdelは統合
	@Test
	public void testInsdelMerge4() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		// The OPEN entry comes first and is expected to survive at index 0, so only the two text
		// edits after it change.
		operations.add(new FileOperation(FileOperation.Type.OPEN, 9, "F1.java", "----++++"));
		operations.add(new NormalOperation(3, "abc", "", 10, "F1.java", 100));
		// The delete at 4 overlaps the insert at offsets 1 and 2 ("bc") and runs one character
		// past its end. The shared "bc" cancels, leaving insert "a" at 3 and a delete of the
		// leftover "+" at 4, right after the "a".
		operations.add(new NormalOperation(4, "", "bc+", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 3) {
			Assert.fail();
		}
		// convertedの変化を確認
		NormalOperation no = (NormalOperation) operations.get(1);
		if (!StringComparer.isSame(no.getInsertedText(), "a")) {
			Assert.fail();
		}
		if (no.getStart() != 3) {
			Assert.fail();
		}
		// deltaの変化を確認
		no = (NormalOperation) operations.get(2);
		if (!StringComparer.isSame(no.getDeletedText(), "+")) {
			Assert.fail();
		}
		if (no.getStart() != 4) {
			Assert.fail();
		}
	}

	// insdelは統合
	@Test
	public void testInsdelMerge5() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new FileOperation(FileOperation.Type.OPEN, 9, "F1.java", "----++++"));
		operations.add(new NormalOperation(3, "abc", "", 10, "F1.java", 100));
		// The delete starts one character before the insert, and its "ab" cancels the insert's
		// head, leaving "c". The insert is expected at 2 and the leftover delete of "-" at 3,
		// because that character now sits after the inserted "c".
		operations.add(new NormalOperation(2, "", "-ab", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 3) {
			Assert.fail();
		}
		// convertedの変化を確認
		NormalOperation no = (NormalOperation) operations.get(1);
		if (!StringComparer.isSame(no.getInsertedText(), "c")) {
			Assert.fail();
		}
		if (no.getStart() != 2) {
			Assert.fail();
		}
		// deltaの変化を確認
		no = (NormalOperation) operations.get(2);
		if (!StringComparer.isSame(no.getDeletedText(), "-")) {
			Assert.fail();
		}
		if (no.getStart() != 3) {
			Assert.fail();
		}
	}

	// insdelは統合
	@Test
	public void testInsdelMerge6() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new FileOperation(FileOperation.Type.OPEN, 9, "F1.java", "----++++"));
		operations.add(new NormalOperation(3, "abc", "", 10, "F1.java", 100));
		// The delete spans the whole insert plus one character on each side, so the insert
		// vanishes and a single delete of "-+" at 2 remains, next to the OPEN entry.
		operations.add(new NormalOperation(2, "", "-abc+", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 2) {
			Assert.fail();
		}
		// deltaの変化を確認
		NormalOperation no = (NormalOperation) operations.get(1);
		if (!StringComparer.isSame(no.getDeletedText(), "-+")) {
			Assert.fail();
		}
		if (no.getStart() != 2) {
			Assert.fail();
		}
	}

	// insdelは統合
	@Test
	public void testInsdelMerge7() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new FileOperation(FileOperation.Type.OPEN, 9, "F1.java", "0123456"));
		operations.add(new NormalOperation(3, "ab", "", 10, "F1.java", 100));
		// The delete starts one character before "ab" and ends where it ends, so only the leading
		// "2" is expected to stay deleted, at 2.
		operations.add(new NormalOperation(2, "", "2ab", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		// Index 0 is the OPEN entry, and the insert is expected to have disappeared completely.
		if (operations.size() != 2) {
			Assert.fail();
		}
		NormalOperation no = (NormalOperation) operations.get(1);
		if (!StringComparer.isSame(no.getDeletedText(), "2")) {
			Assert.fail();
		}
		if (no.getStart() != 2) {
			Assert.fail();
		}
	}

	// delinsはそのまま統合
	@Test
	public void testDelinsMerge1() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new NormalOperation(50, "", "abc", 10, "F1.java", 100));
		// A delete followed by reinserting the same text at the same start is expected to leave
		// nothing.
		operations.add(new NormalOperation(50, "abc", "", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 0) {
			Assert.fail();
		}
	}

	// delinsはそのまま統合
	@Test
	public void testDelinsMerge2() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new NormalOperation(50, "", "abc", 10, "F1.java", 100));
		// The insert restores "ab", the head of the deleted "abc", so only "c" stays deleted, and
		// its start moves by 2, from 50 to 52.
		operations.add(new NormalOperation(50, "ab", "", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 1) {
			Assert.fail();
		}
		NormalOperation no = (NormalOperation) operations.get(0);
		if (!StringComparer.isSame(no.getDeletedText(), "c")) {
			Assert.fail();
		}
		if (no.getStart() != 52) {
			Assert.fail();
		}
	}

	// delinsはそのまま統合
	@Test
	public void testDelinsMerge3() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new NormalOperation(50, "", "abc", 10, "F1.java", 100));
		// The insert restores all of "abc" and adds a "d", so the pair becomes a plain insert of
		// "d" at 50 + 3 = 53.
		operations.add(new NormalOperation(50, "abcd", "", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 1) {
			Assert.fail();
		}
		NormalOperation no = (NormalOperation) operations.get(0);
		if (!StringComparer.isSame(no.getInsertedText(), "d")) {
			Assert.fail();
		}
		if (no.getStart() != 53) {
			Assert.fail();
		}
	}

	// delinsは先頭が一致しなければ統合しない
	@Test
	public void testDelinsMerge4() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new NormalOperation(50, "", "abc", 10, "F1.java", 100));
		// Although the first two characters agree, neither text is a prefix of the other, and both
		// entries are expected back unchanged in their recorded order.
		operations.add(new NormalOperation(50, "abA", "", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 2) {
			Assert.fail();
		}
		NormalOperation no = (NormalOperation) operations.get(0);
		if (!StringComparer.isSame(no.getDeletedText(), "abc")) {
			Assert.fail();
		}
		if (no.getStart() != 50) {
			Assert.fail();
		}
		NormalOperation no2 = (NormalOperation) operations.get(1);
		if (!StringComparer.isSame(no2.getInsertedText(), "abA")) {
			Assert.fail();
		}
		if (no2.getStart() != 50) {
			Assert.fail();
		}
	}

	// deldelは一つに統合
	@Test
	public void testDeldelMerge1() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new NormalOperation(50, "", "abc", 10, "F1.java", 100));
		// Once "abc" is removed at 50, "def" sits at 50, so the two deletes join as "abcdef"
		// starting at 50.
		operations.add(new NormalOperation(50, "", "def", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 1) {
			Assert.fail();
		}
		NormalOperation no = (NormalOperation) operations.get(0);
		if (!StringComparer.isSame(no.getDeletedText(), "abcdef")) {
			Assert.fail();
		}
		if (no.getStart() != 50) {
			Assert.fail();
		}
	}

	// deldelは統合できなければそのまま
	@Test
	public void testDeldelMerge2() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new NormalOperation(50, "", "abc", 10, "F1.java", 100));
		// After the first delete, position 51 lies one character beyond the first delete's point,
		// so one character of the original text separates the two ranges and no merge is expected.
		operations.add(new NormalOperation(51, "", "def", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 2) {
			Assert.fail();
		}
		NormalOperation no1 = (NormalOperation) operations.get(0);
		if (!StringComparer.isSame(no1.getDeletedText(), "abc")) {
			Assert.fail();
		}
		if (no1.getStart() != 50) {
			Assert.fail();
		}
		NormalOperation no2 = (NormalOperation) operations.get(1);
		if (!StringComparer.isSame(no2.getDeletedText(), "def")) {
			Assert.fail();
		}
		if (no2.getStart() != 51) {
			Assert.fail();
		}
	}

	// deldelは一つに統合
	@Test
	public void testDeldelMerge3() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new NormalOperation(51, "", "abc", 10, "F1.java", 100));
		// The second delete at 50 takes the character just before the first delete's point and two
		// characters after it. So "abc" is spliced after that first character: "d" + "abc" + "ef"
		// = "dabcef", starting at 50.
		operations.add(new NormalOperation(50, "", "def", 11, "F1.java", 101));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 1) {
			Assert.fail();
		}
		NormalOperation no = (NormalOperation) operations.get(0);
		if (!StringComparer.isSame(no.getDeletedText(), "dabcef")) {
			Assert.fail();
		}
		if (no.getStart() != 50) {
			Assert.fail();
		}
	}

	// insinsdelは一つに統合
	@Test
	public void testInsinsdelMerge1() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new NormalOperation(50, "aaa", "", 10, "F1.java", 100));
		operations.add(new NormalOperation(52, "bcd", "", 11, "F1.java", 101));
		// "aaa" and "bcd" first merge to "aabcda" at 50. Deleting "ab" at offset 1 then leaves "a"
		// + "cda" = "acda".
		operations.add(new NormalOperation(51, "", "ab", 12, "F1.java", 102));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 1) {
			Assert.fail();
		}
		NormalOperation no = (NormalOperation) operations.get(0);
		if (!StringComparer.isSame(no.getInsertedText(), "acda")) {
			Assert.fail();
		}
		if (no.getStart() != 50) {
			Assert.fail();
		}
	}

	// insinsdelは完全削除
	@Test
	public void testInsinsdelMerge2() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> operations = new ArrayList<>();

		operations.add(new NormalOperation(50, "aaa", "", 10, "F1.java", 100));
		operations.add(new NormalOperation(52, "bcd", "", 11, "F1.java", 101));
		// The delete covers all six characters of the merged "aabcda", so every edit cancels.
		operations.add(new NormalOperation(50, "", "aabcda", 12, "F1.java", 102));

		OperationHistory history = new OperationHistory(operations);
		history = converter.convert(history);

		operations = history.getOperations();
		if (operations.size() != 0) {
			Assert.fail();
		}
	}

	// compoundとその後のoperationの統合
	@Test
	public void testCompound1() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> ops = new ArrayList<>();

		// abs -> Abst
		List<ITextOperation> leaves = new ArrayList<>();
		// The single leaf replaces "abs" with "Abst" at 50; the compound wraps it as one entry.
		leaves.add(new NormalOperation(50, "Abst", "abs", 880, "F1.java", -1));
		CompoundOperation co = new CompoundOperation(leaves, 990, "Typing", 100);
		ops.add(co);
		// Abst -> Abst()
		ops.add(new NormalOperation(54, "()", "", 991, "F1.java", 101));

		// "()" at 54 is exactly the end of "Abst" (50 + 4), so it is appended to the compound's
		// insertion.
		OperationHistory history = new OperationHistory(ops);
		history = converter.convert(history);

		ops = history.getOperations();
		// The compound's deletion of "abs" is kept first.
		if (ops.size() != 2) {
			Assert.fail();
		}
		// The compound's one leaf is expected to come out as two separate entries, a delete
		// followed by an insert.
		NormalOperation no = (NormalOperation) ops.get(1);
		if (!StringComparer.isSame(no.getInsertedText(), "Abst()")) {
			Assert.fail();

		}
		if (no.getStart() != 50) {
			Assert.fail();
		}
	}

	/**
	 * A later edit that replaces text inside a compound's insertion is expected to fold into that
	 * insertion.
	 */
	@Test
	public void testCompound2() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> ops = new ArrayList<>();

		// abs -> Abst(hoge)
		List<ITextOperation> leaves = new ArrayList<>();
		leaves.add(new NormalOperation(50, "Abst(hoge)", "abs", 880, "F1.java", -1));
		CompoundOperation co = new CompoundOperation(leaves, 990, "Typing", 100);
		ops.add(co);
		// Abst(hoge) -> Abst(arg)
		ops.add(new NormalOperation(55, "arg", "hoge", 991, "F1.java", 101));

		// "hoge" begins at 55, offset 5 in "Abst(hoge)", so the replacement rewrites the middle
		// and the insert becomes "Abst(arg)" with its start unchanged.
		OperationHistory history = new OperationHistory(ops);
		history = converter.convert(history);

		ops = history.getOperations();
		// The compound's deletion of "abs" is kept first.
		if (ops.size() != 2) {
			Assert.fail();
		}
		NormalOperation no = (NormalOperation) ops.get(1);
		if (!StringComparer.isSame(no.getInsertedText(), "Abst(arg)")) {
			Assert.fail();

		}
		if (no.getStart() != 50) {
			Assert.fail();
		}
	}

	/**
	 * A delete that starts before a compound's insertion and overlaps its head is expected to
	 * split into a shortened insert and a separate delete.
	 */
	@Test
	public void testCompound3() {
		OperationHistoryConverter converter = new OperationHistoryConverter();
		List<IOperation> ops = new ArrayList<>();

		// abs -> Abst
		List<ITextOperation> leaves = new ArrayList<>();
		leaves.add(new NormalOperation(50, "Abst", "abs", 880, "F1.java", -1));
		CompoundOperation co = new CompoundOperation(leaves, 990, "Typing", 100);
		ops.add(co);
		// 48から"//A"を削除
		ops.add(new NormalOperation(48, "", "//A", 991, "F1.java", 101));

		// The delete at 48 covers the "//" before the compound's insert and that insert's first
		// character "A". The "A" cancels, leaving insert "bst" moved to the delete's start of 48,
		// and delete "//" shifted past it to 48 + 3 = 51.
		OperationHistory history = new OperationHistory(ops);
		history = converter.convert(history);

		ops = history.getOperations();
		// The compound's deletion of "abs" is kept first.
		if (ops.size() != 3) {
			Assert.fail();
		}
		NormalOperation no1 = (NormalOperation) ops.get(1);
		if (!StringComparer.isSame(no1.getInsertedText(), "bst")) {
			Assert.fail();

		}
		if (no1.getStart() != 48) {
			Assert.fail();
		}
		NormalOperation no2 = (NormalOperation) ops.get(2);
		if (!StringComparer.isSame(no2.getDeletedText(), "//")) {
			Assert.fail();

		}
		if (no2.getStart() != 51) {
			Assert.fail();
		}
	}
}
