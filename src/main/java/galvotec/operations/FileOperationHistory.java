package galvotec.operations;

import java.util.List;

import galvotec.operation.IOperation;
import galvotec.util.StringComparer;

import org.eclipse.core.runtime.Assert;

/**
 * Sequence of operations for a file. In other words, it represents the history
 * of a file. The file may not exist currently. getOperation should be O(1), and
 * getOperations(int, int) should be O(s). s: number of returned operations.
 */
public class FileOperationHistory extends OperationHistory {
	/**
	 * Never null; the constructor asserts it.
	 */
	private String file;

	public FileOperationHistory(String file, List<IOperation> operations) {
		super(operations);
		Assert.isNotNull(file);
		this.file = file;
	}

	public String getFile() {
		return file;
	}

	/**
	 * Removes in place every operation whose file differs from this history's file, so the list
	 * shared with the caller shrinks too.
	 */
	public void removeOtherFileOperation() {
		for (int i = 0; i < operations.size(); i++) {
			IOperation op = operations.get(i);
			if (!StringComparer.isSame(op.getFile(), file)) {
				operations.remove(i);
				// Step back so the element shifted into index i after the removal is also checked.
				i--;
			}
		}
	}
}
