package galvotec.operations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import galvotec.operation.CompoundOperation;
import galvotec.operation.FileOperation;
import galvotec.operation.IOperation;
import galvotec.operation.ITextOperation;
import galvotec.operation.NormalOperation;
import galvotec.util.StringComparer;

import org.eclipse.core.runtime.Assert;

/**
 * This class represents a history including operations. The most of the
 * methods are not defined const. Typical usage like follow: <br>
 * history = new OperationHistory(); <br>
 * history.add(operation1); <br>
 * history.add(...); <br>
 * location = history.length() - 1; <br>
 * operation = history.getOperation(location); <br>
 */
public class OperationHistory {
	/**
	 * Package-visible so subclasses and the converter can edit the list directly; it is the
	 * caller's list, not a copy, when passed to the constructor.
	 */
	List<IOperation> operations;

	/**
	 * Orders operations by ascending time only; equal times compare as 0.
	 */
	private class HistoryComparer implements Comparator<IOperation> {
		@Override
		public int compare(IOperation o1, IOperation o2) {
			Assert.isNotNull(o1);
			Assert.isNotNull(o2);
			if (o1.getTime() < o2.getTime()) {
				return -1;
			} else if (o1.getTime() > o2.getTime()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	public OperationHistory() {
		this.operations = new ArrayList<IOperation>();
	}

	public OperationHistory(List<IOperation> operations) {
		Assert.isNotNull(operations);
		// The given list is kept as is, so later changes through either reference affect both.
		this.operations = operations;
	}

	public int getSize() {
		return operations.size();
	}

	public List<IOperation> getOperations() {
		return operations;
	}

	public IOperation getOperation(int idx) {
		Assert.isNotNull(operations);
		Assert.isTrue(idx >= 0);
		Assert.isTrue(operations.size() > idx);
		return operations.get(idx);
	}

	/**
	 * Both bounds are inclusive; start 2 and end 4 return three operations. An empty history fails
	 * the assertions.
	 */
	public List<IOperation> getOperations(int start, int end) {
		Assert.isTrue(start >= 0 && start < operations.size());
		Assert.isTrue(end >= 0 && end < operations.size());
		Assert.isTrue(start <= end);
		List<IOperation> ret = new ArrayList<IOperation>(end - start);
		for (int i = start; i <= end; i++) {
			ret.add(operations.get(i));
		}
		return ret;
	}

	public void add(IOperation op) {
		Assert.isNotNull(op);
		operations.add(op);
	}

	public void merge(OperationHistory history) {
		Assert.isNotNull(history);
		List<IOperation> ops = history.getOperations();
		operations.addAll(ops);
	}

	public int length() {
		Assert.isNotNull(operations);
		return operations.size();
	}

	/**
	 * Actually remove operations.
	 * 
	 * @param filter
	 */
	public void filter(OperationHistoryFilterStrategy filter) {
		// Removes matching operations in place; i is stepped back after each removal so the
		// element shifted into i is not skipped.
		for (int i = 0; i < operations.size(); i++) {
			IOperation op = operations.get(i);
			if (filter.beFiltered(op)) {
				operations.remove(i);
				i--;
			}
		}
	}

	/**
	 * Arrays.sort on objects is stable, so operations with equal times keep their relative order.
	 * The field is replaced by a new list, detaching it from any list passed to the constructor.
	 */
	public void sort() {
		IOperation[] array = toArray();
		Arrays.sort(array, new HistoryComparer());
		operations = new ArrayList<IOperation>(Arrays.asList(array));
	}

	private IOperation[] toArray() {
		IOperation[] ret = new IOperation[operations.size()];
		for (int i = 0; i < operations.size(); i++) {
			ret[i] = operations.get(i);
		}
		return ret;
	}

	@Override
	public String toString() {
		String ret = "+--------------------------+\n";
		for (IOperation item : operations) {
			try {
				ret += item.toString();
				ret += "\n";
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		ret += "+--------------------------+\n";
		return ret;
	}

	/**
	 * Assumes the list is sorted by time and the operation at from is not after time. Returns -1
	 * for out-of-range bounds, else the last index in [from, to] whose time is at or before time,
	 * or an index whose time equals it.
	 */
	private int binarySearch(long time, int from, int to) {
		// Check the range
		if (from < 0 || from >= operations.size()) {
			return -1;
		}
		if (to < 0 || to >= operations.size()) {
			return -1;
		}

		if (from == to) {
			return from;
		} else if (to - from == 1) {
			return operations.get(to).getTime() <= time ? to : from;
		} else if (from > to) {
			return -1;
		} else { // from < to
			// For from 0 and to 9, m is 4; an earlier m stays a candidate, a later one is excluded.
			int m = (from + to) / 2;
			long t = operations.get(m).getTime();
			if (t < time) {
				return binarySearch(time, m, to);
			} else if (t > time) {
				return binarySearch(time, from, m - 1);
			} else { // t == time
				return m;
			}
		}
	}

	/**
	 * Get the index of the last operation at or before the given time. The time is clamped to
	 * the range of the history, an index is found by binary search, and then the
	 * index is advanced over the following operations that have the same time.
	 * 
	 * @param time
	 * @return
	 */
	public int getOperationIdxByTime(long time) {
		// Clamping keeps the time inside the recorded range, so the search below is always given a
		// time that exists as a bound. An empty history throws here.
		if (time < operations.get(0).getTime()) {
			time = operations.get(0).getTime();
		} else if (time > getLastOperation().getTime()) {
			time = getLastOperation().getTime();
		}

		int idx = binarySearch(time, 0, operations.size() - 1);
		if (idx < 0) {
			return idx;
		}
		// Moves forward while the next operation has the same time, up to the last index.
		for (; idx < getSize() - 1; idx++) {
			IOperation op1 = operations.get(idx);
			IOperation op2 = operations.get(idx + 1);
			if (op1.getTime() != op2.getTime()) {
				break;
			}
		}
		return idx;
	}

	/**
	 * Returns the first text operation with the hash, or null when none matches.
	 */
	public ITextOperation getOperationWithHash(int hash) {
		for (IOperation operation : operations) {
			if (operation instanceof ITextOperation) {
				if (((ITextOperation) operation).getHash() == hash) {
					return (ITextOperation) operation;
				}
			}
		}
		return null;
	}

	/**
	 * Returns a new history over a new list; the operations themselves are shared.
	 */
	public OperationHistory getHistory(String file) {
		if (file == null) {
			return null;
		}
		List<IOperation> ret = new ArrayList<IOperation>();
		for (IOperation operation : operations) {
			if (isInFile(operation, file)) {
				ret.add(operation);
			}
		}
		return new OperationHistory(ret);
	}

	/**
	 * Keeps only non-text operations of the file; text operations are skipped even when they
	 * belong to it.
	 */
	public OperationHistory getInteractionHistory(String file) {
		List<IOperation> ret = new ArrayList<IOperation>();
		for (IOperation operation : operations) {
			if (operation instanceof ITextOperation) {
				continue;
			}
			if (StringComparer.isSame(operation.getFile(), file)) {
				ret.add(operation);
			}
		}
		return new OperationHistory(ret);
	}

	private boolean isInFile(IOperation operation, String file) {
		Assert.isNotNull(operation);
		Assert.isNotNull(file);
		String file2 = operation.getFile();
		// A compound operation counts as in the file of its first leaf; one with no leaves is
		// never in any file.
		if (operation instanceof CompoundOperation) {
			CompoundOperation co = (CompoundOperation) operation;
			List<NormalOperation> children = co.getLeaves();
			if (children.size() > 0) {
				NormalOperation o = children.get(0);
				return StringComparer.isSame(o.getFile(), file);
			}
			return false;
		} else {
			return StringComparer.isSame(file, file2);
		}
	}

	/**
	 * A null file leaves the history unchanged.
	 */
	public void delete(String file) {
		if (file == null) {
			return;
		}
		for (int i = 0; i < operations.size(); i++) {
			IOperation operation = operations.get(i);
			if (isInFile(operation, file)) {
				operations.remove(i);
				i--;
			}
		}
	}

	public void deleteInteractionOperations(String file) {
		for (int i = 0; i < operations.size(); i++) {
			IOperation operation = operations.get(i);
			if (operation instanceof ITextOperation) {
				continue;
			}
			if (StringComparer.isSame(operation.getFile(), file)) {
				operations.remove(i);
				i--;
			}
		}
	}

	/**
	 * Get the second most recent modification operation in the given file.
	 * 
	 * @param file
	 * @return
	 */
	public ITextOperation getSecondLastTextOperation(String file) {
		// Scans from the newest operation; the first matching text operation is skipped and the
		// second one is returned, or null if fewer than two exist.
		Assert.isNotNull(file);
		boolean foundLast = false;
		for (int i = operations.size() - 1; i >= 0; i--) {
			if (!(operations.get(i) instanceof ITextOperation)) {
				continue;
			}
			if (StringComparer.isSame(operations.get(i).getFile(), file)) {
				if (foundLast) {
					return (ITextOperation) operations.get(i);
				} else {
					foundLast = true;
				}
			}
		}
		return null;
	}

	/**
	 * Get the latest modification operation in the given file.
	 * 
	 * @param file
	 * @return
	 */
	public ITextOperation getLastTextOperation(String file) {
		Assert.isNotNull(file);
		for (int i = operations.size() - 1; i >= 0; i--) {
			if (!(operations.get(i) instanceof ITextOperation)) {
				continue;
			}
			if (StringComparer.isSame(operations.get(i).getFile(), file)) {
				return (ITextOperation) operations.get(i);
			}
		}
		return null;
	}

	public IOperation getFirstOperation() {
		return operations.get(0);
	}

	public IOperation getLastOperation() {
		return operations.get(operations.size() - 1);
	}

	public FileOperation getFirstFileOperation() {
		for (IOperation operation : operations) {
			if (operation instanceof FileOperation) {
				return (FileOperation) operation;
			}
		}
		return null;
	}

	static List<IOperation> upcastIT2IO(List<ITextOperation> array) {
		Assert.isNotNull(array);
		List<IOperation> ret = new ArrayList<IOperation>(array.size());
		ret.addAll(array);
		return ret;
	}

	static List<ITextOperation> upcastN2IT(List<NormalOperation> array) {
		Assert.isNotNull(array);
		List<ITextOperation> ret = new ArrayList<ITextOperation>(array.size());
		ret.addAll(array);
		return ret;
	}

	static List<IOperation> upcastN2IO(List<NormalOperation> array) {
		Assert.isNotNull(array);
		List<IOperation> ret = new ArrayList<IOperation>(array.size());
		ret.addAll(array);
		return ret;
	}

	/**
	 * Throws as soon as an element is not a text operation, so no partial list is returned.
	 */
	static List<ITextOperation> downcastIO2IT(List<IOperation> array) throws ClassCastException {
		Assert.isNotNull(array);
		List<ITextOperation> ret = new ArrayList<ITextOperation>(array.size());
		for (IOperation item : array) {
			if (item instanceof ITextOperation) {
				ret.add((ITextOperation) item);
			} else {
				throw new ClassCastException();
			}
		}
		return ret;
	}

	static List<NormalOperation> downcastIT2N(List<ITextOperation> array) throws ClassCastException {
		Assert.isNotNull(array);
		List<NormalOperation> ret = new ArrayList<NormalOperation>(array.size());
		for (ITextOperation item : array) {
			if (item instanceof NormalOperation) {
				ret.add((NormalOperation) item);
			} else {
				throw new ClassCastException();
			}
		}
		return ret;
	}

	static List<NormalOperation> downcastIO2N(List<IOperation> array) throws ClassCastException {
		Assert.isNotNull(array);
		List<NormalOperation> ret = new ArrayList<NormalOperation>(array.size());
		for (IOperation item : array) {
			if (item instanceof NormalOperation) {
				ret.add((NormalOperation) item);
			} else {
				throw new ClassCastException();
			}
		}
		return ret;
	}
}
