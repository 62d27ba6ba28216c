/*
 * Reshapes lists of recorded operations. divideHistoryByFile groups operations into one
 * FileOperationHistory per file path, with each compound flattened to its leaves. removeEphemerals
 * and jointSuccessiveInsertion simplify a list in place. Both simplifiers walk adjacent pairs and
 * recurse into each CompoundOperation, rebuilding it from the simplified children. They merge two
 * NormalOperations only when file and developer match and both have CcpType NO, then step the
 * index back so the merged operation is compared with its new neighbour and a chain of edits can
 * collapse into one.
 */
package galvotec.operations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import galvotec.operation.CcpType;
import galvotec.operation.CompoundOperation;
import galvotec.operation.FileOperation;
import galvotec.operation.IOperation;
import galvotec.operation.NormalOperation;
import galvotec.util.StringComparer;

import org.eclipse.core.runtime.Assert;

public class OperationHistoryFablicator {
	public static List<FileOperationHistory> divideHistoryByFile(List<IOperation> operations) {
		Assert.isNotNull(operations);

		// Keyed by file path; the returned list follows HashMap iteration order, not the order of
		// the input.
		HashMap<String, FileOperationHistory> map = new HashMap<String, FileOperationHistory>();
		for (IOperation op : operations) {
			// Operations of any type other than these three are dropped from the result.
			if (op instanceof NormalOperation) {
				addMap(op, map);
			}
			else if (op instanceof CompoundOperation) {
				CompoundOperation o = (CompoundOperation)op;
				// Only the leaves of a compound are grouped, so each leaf lands in the history of
				// its own file.
				List<NormalOperation> nos = o.getLeaves();
				for (NormalOperation no : nos) {
					addMap(no, map);
				}
			}
			else if (op instanceof FileOperation) {
				addMap(op, map);
			}
		}

		Object[] array = map.values().toArray();
		List<FileOperationHistory> ret = new ArrayList<FileOperationHistory>();
		for (Object item : array) {
			if (item instanceof FileOperationHistory) {
				ret.add((FileOperationHistory)item);
			}
		}
		return ret;
	}

	private static void addMap(IOperation operation, HashMap<String, FileOperationHistory> map) {
		Assert.isTrue(operation instanceof NormalOperation
				|| operation instanceof CompoundOperation
				|| operation instanceof FileOperation);
		Assert.isNotNull(map);

		// The first operation seen for a path creates its history; later ones are appended in
		// input order.
		if (map.containsKey(operation.getFile())) {
			FileOperationHistory his = map.get(operation.getFile());
			his.add(operation);
		}
		else {
			String file = operation.getFile();
			FileOperationHistory fileOpeHis = new FileOperationHistory(file, new ArrayList<IOperation>());
			fileOpeHis.add(operation);
			map.put(file, fileOpeHis);
		}
	}

	// 連続するinsertとdeleteの相殺
	public static List<IOperation> removeEphemerals(List<IOperation> operations) {
		// The loop reaches the last element so that a compound there is recursed into; op2 is null
		// for it.
		Assert.isNotNull(operations);

		// size() is read on each pass because removals and insertions change the list length
		// during the loop.
		for (int i=0; i<operations.size(); i++) {
			IOperation op1 = operations.get(i);
			IOperation op2 = i+1 < operations.size() ? operations.get(i+1) : null;

			// 再帰
			if (op1 instanceof CompoundOperation) {
				CompoundOperation co = (CompoundOperation)op1;
				List<IOperation> leaves = OperationHistory.upcastN2IO(co.getOperations());
				// Children are simplified recursively; an empty result removes the whole compound
				// and steps i back so the element that moved into slot i is still visited.
				leaves = removeEphemerals(leaves);
				if (leaves.size() <= 0) {
					operations.remove(i);
					i--;
				}
				else {
					// Rebuilt with the original hash, label, time and developer, taking the old
					// compound's position.
					CompoundOperation newco = new CompoundOperation(
							OperationHistory.downcastIO2IT(leaves),
							co.getHash(), co.getLabel(), co.getTime(), co.getDeveloper());
					operations.remove(i);
					operations.add(i, newco);
				}
			}
			// 同一ファイル・同一開発者の連続するNormalOperationで、o1の挿入文字列の末尾をo2がそのまま削除している場合、
			// o1の挿入文字列から削除された部分を除き、o2の挿入文字列を続けた一つの操作にまとめる
			else if (op1 instanceof NormalOperation && op2 instanceof NormalOperation
					&& StringComparer.isSame(op1.getFile(), op2.getFile())) {
				NormalOperation no1 = (NormalOperation) op1;
				NormalOperation no2 = (NormalOperation) op2;
				// Pairs from different developers, or where either operation has a CcpType other
				// than NO, are left unchanged.
				if (! StringComparer.isSame(no1.getDeveloper(), no2.getDeveloper())
						|| ! (no1.getCcpType() == CcpType.NO && no2.getCcpType() == CcpType.NO) ) {
					continue;
				}
				String ins1 = no1.getInsertedText();
				String ins2 = no2.getInsertedText();
				String del1 = no1.getDeletedText();
				String del2 = no2.getDeletedText();
				if (ins1.length() == 0 || del2.length() == 0) {
					continue;
				}
				if (! ins1.endsWith(del2)) {
					continue;
				}
				int off1 = no1.getStart();
				int off2 = no2.getStart();
				// The end of no1's insertion must meet the end of no2's deletion. Example: no1
				// inserts "abc" at 10 and no2 deletes "bc" at 11; 10+3 equals 11+2, so subs is 1
				// and the merged operation inserts "a" followed by no2's inserted text at 10.
				if (! (off1+ins1.length() == off2+del2.length()) ) {
					continue;
				}
				int subs = ins1.length()-del2.length();
				// The merged operation keeps no1's start, deleted text, hash, file, time and
				// developer.
				NormalOperation n = new NormalOperation(
						no1.getStart(), ins1.substring(0, subs) + ins2, del1, no1.getHash(),
						no1.getFile(), no1.getTime(), CcpType.NO, no1.getDeveloper());
				operations.remove(i);
				operations.remove(i);
				// Both originals are removed; the merged one is put back only if it still inserts
				// or deletes something, so an insertion fully erased by the next deletion
				// disappears.
				if (n.getInsertedText().length() != 0 || del1.length() != 0) {
					operations.add(i, n);
				}
				// Stepping back makes the merged operation, or whatever now sits at i, pair again
				// with its next neighbour.
				i--;
			}
		}
		return operations;
	}

	// operationsのなかで、打ち込み操作が連続する場合ひとつにまとめる
	public static List<IOperation> jointSuccessiveInsertion(List<IOperation> operations) {
		Assert.isNotNull(operations);

		for (int i=0; i<operations.size(); i++) {
			IOperation op1 = operations.get(i);
			IOperation op2 = i+1 < operations.size() ? operations.get(i+1) : null;

			// 再帰
			if (op1 instanceof CompoundOperation) {
				CompoundOperation co = (CompoundOperation)op1;
				List<IOperation> leaves = OperationHistory.upcastN2IO(co.getOperations());
				leaves = jointSuccessiveInsertion(leaves);
				// The compound is rebuilt from the joined children with the original hash, label,
				// time and developer.
				CompoundOperation newco = new CompoundOperation(
						OperationHistory.downcastIO2IT(leaves),
						co.getHash(), co.getLabel(), co.getTime(), co.getDeveloper());
				operations.remove(i);
				operations.add(i, newco);
			}
			// 同一ファイル・同一開発者の連続するNormalOperationで、o2がo1の挿入文字列の直後への挿入のみの場合、
			// o1の挿入文字列にo2の挿入文字列を続けた一つの操作にまとめる
			else if (op1 instanceof NormalOperation && op2 instanceof NormalOperation
					&& StringComparer.isSame(op1.getFile(), op2.getFile())) {
				NormalOperation no1 = (NormalOperation) op1;
				NormalOperation no2 = (NormalOperation) op2;
				if (! StringComparer.isSame(no1.getDeveloper(), no2.getDeveloper())
						|| ! (no1.getCcpType() == CcpType.NO && no2.getCcpType() == CcpType.NO) ) {
					continue;
				}
				String ins1 = no1.getInsertedText();
				String ins2 = no2.getInsertedText();
				String del1 = no1.getDeletedText();
				String del2 = no2.getDeletedText();
				// Only a pure insertion by no2 can be appended to no1.
				if (ins2.length() == 0 || del2.length() != 0) {
					continue;
				}
				int off1 = no1.getStart();
				int off2 = no2.getStart();
				// no2 must insert right after no1's inserted text. Example: no1 inserts "ab" at 5
				// and no2 inserts "c" at 7; 5+2 equals 7, so they join into "abc" at 5 with no1's
				// deleted text.
				if (! (off1+ins1.length() == off2) ) {
					continue;
				}
				NormalOperation n = new NormalOperation(no1.getStart(), ins1 + ins2, del1, no1.getHash(),
						no1.getFile(), no1.getTime(), CcpType.NO, no1.getDeveloper());
				operations.remove(i);
				operations.remove(i);
				if (n.getInsertedText().length() != 0 || n.getDeletedText().length() != 0) {
					operations.add(i, n);
				}
				// Stepping back lets a run of keystrokes collapse, since the joined operation is
				// compared again with the next one.
				i--;
			}
		}
		return operations;
	}
}
