package galvotec.operations;

import java.util.ArrayList;
import java.util.List;

import galvotec.operation.CcpType;
import galvotec.operation.CompoundOperation;
import galvotec.operation.CopyOperation;
import galvotec.operation.FileOperation;
import galvotec.operation.IOperation;
import galvotec.operation.ITextOperation;
import galvotec.operation.MenuOperation;
import galvotec.operation.NormalOperation;
import galvotec.util.Msg;
import galvotec.util.StringComparer;

import org.eclipse.core.runtime.Assert;

/**
 * Convert an operation history to a text operation history. A converted
 * operation history includes only NORMAL, COPY, and Paste. Paste shouldn't
 * include the modification operation. For integrating two or more operations.
 * Text operations may be combined in some patterns. 1. insert and insert 2.
 * insert and delete 3. delete and delete the direction of matching is t0 -> t1.
 */
public class OperationHistoryConverter {
	/**
	 * Result of merging two adjacent operations: merged false means keep both; merged with null
	 * combinedOps means both cancel out; otherwise one or two replacement operations.
	 */
	private static class CombineResult {
		public boolean merged;
		public NormalOperation[] combinedOps;

		/**
		 * If this is used, merged is set to the given value and combinedOps is null.
		 *
		 * @param merged
		 */
		public CombineResult(boolean merged) {
			this.merged = merged;
			combinedOps = null;
		}

		/**
		 * This constructor represents a merged result.
		 *
		 * @param op1 The merged operation.
		 */
		public CombineResult(NormalOperation op1) {
			this.merged = true;
			combinedOps = new NormalOperation[1];
			combinedOps[0] = op1;
		}

		/**
		 * This constructor represents a merged result consisting of two operations.
		 *
		 * @param op1
		 * @param op2
		 */
		public CombineResult(NormalOperation op1, NormalOperation op2) {
			this.merged = true;
			combinedOps = new NormalOperation[2];
			combinedOps[0] = op1;
			combinedOps[1] = op2;
		}

		@Override
		public String toString() {
			String ret = "";
			if (combinedOps == null) {
				return "MERGED -> NULL";
			}
			for (NormalOperation no : combinedOps) {
				ret += no.toString() + "\n";
			}
			return ret;
		}
	}

	/**
	 * Convert an operation history to a text operation history. Remove invalid
	 * text operations and inappropriate menu operations.
	 *
	 * @param history
	 * @return A text operation history.
	 */
	public OperationHistory convert(OperationHistory history) {
		// Order matters: extraction first, then splitting modifications into deletion and
		// insertion, because the combine step only merges pure insertions and deletions.
		Assert.isNotNull(history);
		Msg.print("original history ope num: " + history.getOperations().size());

		OperationHistory textOperationHistory = toTextOperationHistory(history);
		OperationHistory textOperationHistory2 = divideModification(textOperationHistory);
		OperationHistory combinedTextOperationHistory = combineTextOperations(textOperationHistory2);

		// Keeps menu operations only when their label contains "debug", and drops file operations
		// without code.
		combinedTextOperationHistory.filter(new OperationHistoryFilterStrategy() {
			@Override
			public boolean beFiltered(IOperation op) {
				if (op instanceof MenuOperation) {
					if (!((MenuOperation) op).getLabel().contains("debug")) {
						return true;
					}
				}
				if (op instanceof FileOperation) {
					if (((FileOperation) op).getCode() == null) {
						return true;
					}
				}
				return false;
			}
		});

		return combinedTextOperationHistory;
	}

	/**
	 * Extract only text operations from an operation history.
	 *
	 * @param history
	 * @return
	 */
	private OperationHistory toTextOperationHistory(OperationHistory history) {
		Assert.isNotNull(history);
		List<IOperation> original = history.getOperations();

		List<IOperation> ops = new ArrayList<IOperation>();
		for (IOperation op : original) {
			if (op instanceof ITextOperation) {
				ops.add(op);
			} else if (op instanceof CopyOperation) {
				ops.add(op);
			} else if (op instanceof FileOperation) {
				FileOperation fo = (FileOperation) op;
				if (fo.getCode() != null) {
					ops.add(op);
				}
			}
		}

		return new OperationHistory(ops);
	}

	/**
	 * Divide a modification records, in which an insertion and a deletion
	 * located in the same place, into an insertion and a deletion.
	 *
	 * @param history
	 * @return
	 */
	private OperationHistory divideModification(OperationHistory history) {
		Assert.isNotNull(history);

		List<IOperation> original = history.getOperations();

		// Divide the 'PASTE's that contain two or more leaves.
		List<IOperation> ops1 = new ArrayList<IOperation>();
		for (IOperation op : original) {
			if (op instanceof CompoundOperation) {
				CompoundOperation co = (CompoundOperation) op;
				// Compounds with two or more leaves stay whole; a single-leaf compound is replaced
				// by normal operations carrying the compound's time. One with no leaves is
				// dropped.
				if (co.getLeaves().size() >= 2) {
					// Stay 'PASTE'
					ops1.add(op);
				} else if (co.getLeaves().size() == 1) {
					NormalOperation no = co.getLeaves().get(0);
					long time = co.getTime();
					if (no.isInsertion()) {
						NormalOperation ins = newNormalOperation(no.getStart(), no.getInsertedText(), "", time, no);
						ops1.add(ins);
					} else if (no.isDeletion()) {
						NormalOperation del = newNormalOperation(no.getStart(), "", no.getDeletedText(), time, no);
						ops1.add(del);
					} else if (no.isModification()) {
						NormalOperation del, ins;
						del = newNormalOperation(no.getStart(), "", no.getDeletedText(), time, no);
						ins = newNormalOperation(no.getStart(), no.getInsertedText(), "", time, no);
						// Deletion is placed before insertion so replaying them at the same start
						// reproduces the modification.
						ops1.add(del);
						ops1.add(ins);
					}
				}
			} else {
				ops1.add(op);
			}
		}

		// Divide the modification operations
		List<IOperation> ops2 = new ArrayList<IOperation>();
		for (IOperation op : ops1) {
			if (op instanceof NormalOperation) {
				NormalOperation no = (NormalOperation) op;
				// Operations with a copy-cut-paste type other than NO pass through unsplit.
				if (no.getCcpType() != CcpType.NO) {
					ops2.add(no);
				} else if (no.isInsertion() || no.isDeletion()) {
					ops2.add(op);
				} else if (no.isModification()) {
					NormalOperation del = newNormalOperation(no.getStart(), "", no.getDeletedText(), no);
					NormalOperation ins = newNormalOperation(no.getStart(), no.getInsertedText(), "", no);
					ops2.add(del);
					ops2.add(ins);
				}
			} else {
				ops2.add(op);
			}
		}

		return new OperationHistory(ops2);
	}

	/**
	 * Merge normal operations that satisfy following conditions.
	 * 1. On the same developer,
	 * 2. On the same file,
	 * 3. Both operations' ccp have been set NO,
	 * 4. One overlaps the another.
	 * The merged operation's time can be equal to the earlier one.
	 * For integrating two or more operations.
	 *
	 * @param history
	 * @return
	 */
	private OperationHistory combineTextOperations(OperationHistory history) {
		Assert.isNotNull(history);

		// Works on the given list in place, so the input history is changed as well.
		List<IOperation> ops = history.getOperations();

		// Can't use foreach syntax because List#remove should be used.
		for (int i = 0; i < ops.size() - 1; i++) {
			IOperation op1 = ops.get(i);
			IOperation op2 = ops.get(i + 1);
			if (!(op1 instanceof NormalOperation && op2 instanceof NormalOperation)) {
				continue;
			}
			NormalOperation no1 = (NormalOperation) op1;
			NormalOperation no2 = (NormalOperation) op2;
			if (no1.getCcpType() != CcpType.NO || no2.getCcpType() != CcpType.NO) {
				continue;
			}
			if (!StringComparer.isSame(no1.getFile(), no2.getFile())) {
				continue;
			}
			if (!StringComparer.isSame(no1.getDeveloper(), no2.getDeveloper())) {
				continue;
			}

			CombineResult combineResult = merge(no1, no2);

			if (combineResult.merged) {
				// Both removals use index i because the second operation shifts into i after the
				// first is removed.
				ops.remove(i);
				ops.remove(i);
				if (combineResult.combinedOps == null) {
					// Delete these two operations, i.e. do nothing
					--i; // Because post-increment apply i++ ...
				} else if (combineResult.combinedOps.length == 1) {
					ops.add(i, combineResult.combinedOps[0]);
					// Stepping back lets the new merged operation be tried again with its
					// neighbours.
					--i;
				} else if (combineResult.combinedOps.length == 2) {
					// Insert in reverse so that the result keeps the order of combinedOps
					ops.add(i, combineResult.combinedOps[1]);
					ops.add(i, combineResult.combinedOps[0]);
				} else {
					Assert.isTrue(false);
				}
			}
		}

		return new OperationHistory(ops);
	}

	/**
	 * For combine text operations.
	 *
	 * @param no1 a normal operation.
	 * @param no2 a normal operation.
	 * @return
	 */
	private CombineResult merge(NormalOperation no1, NormalOperation no2) {
		// A new instance per call; it is not shared state.
		CombineResult NO_MERGE = new CombineResult(false);

		if (no1.isInsertion() && no2.isInsertion()) {

			// Just insert no2's text to no1

			if (no1.getInsEnd() < no2.getStart()) {
				return NO_MERGE;
			}

			if (no2.getStart() < no1.getStart()) {
				return NO_MERGE;
			}

			StringBuffer ins = new StringBuffer(no1.getInsertedText());
			// Offset inside no1's text: no1 at 10 inserting "abc" and no2 at 12 inserting "X" give
			// "abXc" at 10.
			ins.insert(no2.getStart() - no1.getStart(), no2.getInsertedText());

			NormalOperation newOp = newNormalOperation(no1.getStart(), ins.toString(), "", no1);
			return new CombineResult(newOp);

		} else if (no1.isInsertion() && no2.isDeletion()) {
			if (no1.getInsEnd() <= no2.getStart()) {
				// No intersection
				return NO_MERGE;

			} else if (no1.getStart() < no2.getStart() && no2.getStart() <= no1.getInsEnd()
					&& no1.getInsEnd() < no2.getEnd()) {

				// Intersect when inserted text already exist in file.
				// In this case,
				// insertion operation's time should be earlier than deletion operation

				String ins = no1.getInsertedText();
				// Keeps the inserted text before the deletion point; the deletion keeps only what
				// lay beyond no1's inserted text.
				ins = ins.substring(0, (no2.getStart() - no1.getStart()));
				String del = no2.getDeletedText();
				del = del.substring(no1.getInsEnd() - no2.getStart());

				NormalOperation newOp1 = newNormalOperation(no1.getStart(), ins, "", no1);
				NormalOperation newOp2 = newNormalOperation(no2.getStart(), "", del, no2);
				return new CombineResult(newOp1, newOp2);

			} else if (no1.getStart() == no2.getStart() && no1.getInsEnd() == no2.getEnd()) {

				// The deletion removes exactly the inserted text, so both operations vanish.
				return new CombineResult(true); // delete these operations ..

			} else if (no1.getStart() < no2.getStart() && no2.getStart() <= no1.getInsEnd()
					&& no1.getInsEnd() <= no2.getEnd()) {

				// Intersect when inserted text already exist in file.
				// In this case,
				// insertion operation's time should be earlier than deletion operation

				String ins = no1.getInsertedText();
				ins = ins.substring(0, no2.getStart() - no1.getStart());

				NormalOperation newOp = newNormalOperation(no1.getStart(), ins, "", no1);
				return new CombineResult(newOp);

			} else if (no1.getStart() < no2.getStart() && no2.getEnd() < no1.getInsEnd()) {

				// Here, [no2.start, no2.end): conflict area

				StringBuffer ins = new StringBuffer(no1.getInsertedText());
				// The deletion falls inside the inserted text: no1 at 10 inserting "abcdef" and
				// no2 deleting [12, 14) leave "abef".
				ins.delete(no2.getStart() - no1.getStart(), no2.getEnd() - no1.getStart());
				NormalOperation newOp = newNormalOperation(no1.getStart(), ins.toString(), "", no1);
				return new CombineResult(newOp);

			} else if (no1.getStart() == no2.getStart() && no2.getEnd() < no1.getInsEnd()) {

				String ins = no1.getInsertedText();
				// The deletion covers the start of the inserted text, so only the tail after no2's
				// end remains.
				ins = ins.substring(no2.getEnd() - no1.getStart());
				NormalOperation newOp = newNormalOperation(no1.getStart(), ins, "", no1);
				return new CombineResult(newOp);

			} else if (no2.getStart() < no1.getStart() && no1.getStart() <= no2.getEnd()
					&& no2.getEnd() < no1.getInsEnd()) {

				String ins = no1.getInsertedText();
				// Deletion begins before the insertion and ends inside it: the inserted tail
				// remains, and the deleted text before no1 is removed just after it.
				ins = ins.substring(no2.getEnd() - no1.getStart());
				String del = no2.getDeletedText();
				del = del.substring(0, no1.getStart() - no2.getStart());

				NormalOperation newOp1 = newNormalOperation(no2.getStart(), ins, "", no1);
				NormalOperation newOp2 = newNormalOperation(no2.getStart() + ins.length(), "", del, no2);
				return new CombineResult(newOp1, newOp2);

			} else if (no2.getEnd() <= no1.getStart()) {
				// No conflict
				return NO_MERGE;

			} else if (no2.getStart() <= no1.getStart() && no1.getInsEnd() < no2.getEnd()) {
				StringBuffer del = new StringBuffer(no2.getDeletedText());
				// The inserted text lies wholly inside the deleted range, so it is cut out of the
				// deleted text.
				del.delete(no1.getStart() - no2.getStart(),
						(no1.getStart() + no1.getInsertedText().length()) - no2.getStart());

				NormalOperation newOp = newNormalOperation(no2.getStart(), "", del.toString(), no2);
				return new CombineResult(newOp);

			} else if (no2.getStart() < no1.getStart() && no1.getInsEnd() == no2.getEnd()) {
				StringBuffer del = new StringBuffer(no2.getDeletedText());
				// The deleted range ends with the inserted text, so only its leading part remains
				// deleted.
				del.delete(no2.getDeletedText().length() - no1.getInsertedText().length(), no2.getDeletedText().length());

				NormalOperation newOp = newNormalOperation(no2.getStart(), "", del.toString(), no2);
				return new CombineResult(newOp);

			} else {
				Msg.informationDialog("OperationHistoryConverter detected an unknown pattern.");
				return NO_MERGE;
			}

		} else if (no1.isDeletion() && no2.isInsertion()) {
			// Deletion then insertion merge only at the same position.
			if (no1.getStart() != no2.getStart()) {
				return NO_MERGE;
			} else {
				if (StringComparer.isSame(no1.getDeletedText(), no2.getInsertedText())) {
					// Reinserting exactly the deleted text cancels both operations.
					return new CombineResult(true);

				} else if (no1.getDeletedText().length() > no2.getInsertedText().length()
						&& no1.getDeletedText().startsWith(no2.getInsertedText())) {
					String del = no1.getDeletedText();
					// The insertion restores the start of the deleted text; only the rest stays
					// deleted, after the restored part.
					del = del.substring(no2.getInsertedText().length()); // assume rest from it

					NormalOperation newOp = newNormalOperation(no1.getStart() + no2.getInsertedText().length(), "", del, no2);
					return new CombineResult(newOp);

				} else if (no1.getDeletedText().length() < no2.getInsertedText().length()
						&& no2.getInsertedText().startsWith(no1.getDeletedText())) {
					String ins = no2.getInsertedText();
					ins = ins.substring(no1.getDeletedText().length());

					NormalOperation newOp = newNormalOperation(no1.getStart() + no1.getDeletedText().length(), ins, "", no1);
					return new CombineResult(newOp);

				} else {
					return NO_MERGE;
				}
			}

		} else if (no1.isDeletion() && no2.isDeletion()) {

			// A later deletion must start at or before the earlier one, as with backspacing.
			if (no1.getStart() < no2.getStart()) {
				return NO_MERGE;
			}

			if (no2.getEnd() < no1.getStart()) {
				return NO_MERGE;
			}

			if (no2.getStart() <= no1.getStart() && no2.getEnd() == no1.getStart()) {
				// no2 ends where no1 starts
				NormalOperation newOp = newNormalOperation(no2.getStart(), "", no2.getDeletedText() + no1.getDeletedText(),
						no2);
				return new CombineResult(newOp);

			} else {
				StringBuffer del = new StringBuffer(no2.getDeletedText());
				// no1's deleted text goes back into no2's at their offset, rebuilding the full
				// removed range from no2's start.
				del.insert(no1.getStart() - no2.getStart(), no1.getDeletedText());

				NormalOperation newOp = newNormalOperation(no2.getStart(), "", del.toString(), no2);
				return new CombineResult(newOp);
			}

		} else {
			Msg.informationDialog("OperationHistoryConverter detected an unknown pattern.");
			return NO_MERGE;
		}
	}

	private NormalOperation newNormalOperation(int start, String ins, String del, NormalOperation no) {
		Assert.isNotNull(no);
		Assert.isNotNull(ins);
		Assert.isNotNull(del);
		// Copies hash, file, time, copy-cut-paste type and developer from no; only start and texts
		// change.
		return new NormalOperation(start, ins, del, no.getHash(), no.getFile(), no.getTime(), no.getCcpType(), no.getDeveloper());
	}

	private NormalOperation newNormalOperation(int start, String ins, String del, long time, NormalOperation no) {
		Assert.isNotNull(no);
		Assert.isNotNull(ins);
		Assert.isNotNull(del);
		// Like the other overload, but with the given time in place of no's.
		return new NormalOperation(start, ins, del, no.getHash(), no.getFile(), time, no.getCcpType(), no.getDeveloper());
	}
}
