/*
 * Tracks the content of one file as a replay position moves through a project history. Text is
 * seeded from FileOperation code snapshots, which are cached by operation index, and later text
 * operations are applied through an OperationRestager. restore jumps to any index by replaying
 * from the nearest cached snapshot, while restage advances by a single operation.
 */
package galvotec.replaybase;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import galvotec.operation.CompoundOperation;
import galvotec.operation.FileOperation;
import galvotec.operation.IOperation;
import galvotec.operation.ITextOperation;
import galvotec.operation.NormalOperation;
import galvotec.operations.OperationHistory;
import galvotec.util.StringComparer;

import org.eclipse.core.runtime.Assert;

public class FileStatus {
	private OperationHistory history;	// 履歴
	private String filepath;
	private String code = null;
	private OperationRestager.RestageErrorStatus restageError = null;
	private boolean exists = true;
	private int idxFrom;		//このオペレーションより前では「存在しないファイル」
	/**
	 * Maps operation index to file text; filled only by snapshots read at a non-negative index.
	 */
	private TreeMap<Integer, String> snapshotCache;


	private OperationRestager restager;

	public FileStatus(OperationHistory history, IOperation firstOperation, int idx) {
		Assert.isNotNull(history);
		Assert.isNotNull(firstOperation);
		this.history = history;
		this.filepath = firstOperation.getFile();
		this.idxFrom = idx;

		this.snapshotCache = new TreeMap<Integer, String>();
		restoreSnapshot(firstOperation, idx);
		this.restager = new OperationRestager(filepath);
	}

	/**
	 * スナップショットをop.getCode()から取得し初期化する(ただし、スナップショットが取得できなかった場合には初期化しない).
	 * 成功時true
	**/
	private boolean restoreSnapshot(IOperation op, int idx) {
		Assert.isNotNull(op);
		// Operations for other files change nothing; any operation on this file marks it existing
		// even when no code can be read.
		if (! StringComparer.isSame(filepath, op.getFile())) {
			return false;
		}
		exists = true;	//何らかの操作でファイルが存在。スナップショットの取得の成否は問わない
		if (! (op instanceof FileOperation) ) {
			return false;
		}
		FileOperation fo = (FileOperation)op;
		String c = fo.getCode();
		if (c != null) {
			this.code = c;
			this.restageError = null;
			// Compound leaves are restaged with idx -1, so their snapshots update code but are
			// never cached; the first snapshot stored for an index is kept.
			if (idx >= 0 && ! snapshotCache.containsKey(idx)) {
				snapshotCache.put(idx, this.code);
			}
			return true;
		}
		return false;
	}

	public String getCurrentCode() {
		return code;
	}

	public OperationRestager.RestageErrorStatus getRestageErrorStatus() {
		// 存在しないファイルの場合はnullを返す
		if (exists) {
			return restageError;
		}
		else {
			return null;
		}
	}

	public String getFilePath() {
		return filepath;
	}

	public boolean exists() {
		return exists;
	}

	public void restore(int idx) {
		// Before the file's first operation it is reported absent, with no code and no error.
		if (idx < idxFrom) {
			exists = false;
			restageError = null;
			code = null;
			return;
		}
		exists = true;

		// スナップショット復元
		int nearest = 0;
		// Keys ascend, so nearest ends as the largest snapshot index not above idx. With keys {3,
		// 8} and idx 6, operations 3 to 6 are replayed. With no such key, replay starts at 0 with
		// no code.
		code = null;
		restageError = null;
		Iterator<Integer> it = snapshotCache.keySet().iterator();
		while (it.hasNext()) {
			int key = it.next();
			if (key > idx) {
				break;
			}
			nearest = key;
		}
		for (int i=nearest; i<=idx; i++) {
			restage(history.getOperation(i), i);
		}
	}

	public void restage(IOperation op, int idx) {
		// 再帰的に
		if (op instanceof CompoundOperation) {
			// Leaves are applied with idx -1 so they add nothing to the snapshot cache.
			List<NormalOperation> nos = op.getLeaves();
			for (NormalOperation no : nos) {
				restage(no, -1);
			}
		}
		if (! StringComparer.isSame(filepath, op.getFile())) {
			return;
		}
		exists = true;

		// 処理本体
		if (op instanceof FileOperation) {
			restoreSnapshot(op, idx);
			return;
		}
		if (! (op instanceof ITextOperation)) {
			return;
		}
		// A failed restage stores null in code, so later text operations are skipped until a
		// FileOperation with code sets a new snapshot.
		if (code == null || exists == false) {
			return;
		}
		else {
			this.code = restager.restage(code, (ITextOperation)op);
			// The restager clears its status on each call, so this reflects only the most recent
			// text operation.
			this.restageError = restager.getErrorStatus();
		}
	}
}
