/*
 * Replays a project's editing history across all its files. The constructor creates one FileStatus
 * per file path, starting at the index where that path first appears, then moves to operation 0.
 * focalOpeIdx marks the last applied operation. setFocalOpeIdx, and the go methods built on it,
 * rebuild every file from its snapshots, while goNext applies only the next operation. Code and
 * error lookups by path read the matching FileStatus.
 */
package galvotec.replaybase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import galvotec.operation.CompoundOperation;
import galvotec.operation.IOperation;
import galvotec.operation.NormalOperation;
import galvotec.operations.OperationHistory;
import galvotec.util.Msg;

import org.eclipse.core.runtime.Assert;

/**
 * プロジェクトの編集過程を保持するデータクラス。
 *
**/

public class ProjectStatus {
	/** 対応する履歴 */
	private OperationHistory history;
	// プロジェクトディレクトリのパス
	private String dirPath;

	/** フォーカスされた操作のインデックス(プロジェクトの今の状態はこの操作を反映した状態) */
	private int focalOpeIdx;
	/** ファイルごとの現在の状態を保持する連想配列(キーはファイルパス、値は「現在の」ファイルの状態管理クラス) */
	private HashMap<String, FileStatus> fileStatusHash;


	/**
	 * コンストラクタ。
	 *
	 * @param history プロジェクトの編集過程をあらわす編集記録
	 * @param dirPath プロジェクトのディレクトリへのパス
	**/

	public ProjectStatus(OperationHistory history, String dirPath) {
		Assert.isNotNull(history);
		// An empty history is rejected because the focal index has to point at an existing
		// operation.
		Assert.isTrue(history.getSize() > 0);
		this.history = history;
		this.dirPath = dirPath;
		this.fileStatusInit();
		this.setFocalOpeIdx(0);	//初期状態
	}

	/**
	 * コンストラクタ。プロジェクトのディレクトリへのパスを指定しない。
	 *
	 * @param history プロジェクトの編集過程をあらわす編集記録
	**/
	public ProjectStatus(OperationHistory history) {
		this(history, null);
	}


	private void fileStatusInit() {
		this.fileStatusHash = new HashMap<String, FileStatus>();
		for (int i=0; i<history.getSize(); i++) {
			IOperation op = history.getOperation(i);
			if (op instanceof CompoundOperation) {
				// Compounds are scanned through their direct children, so each child's file gets a
				// status starting at the compound's index.
				List<NormalOperation> nos = ((CompoundOperation)op).getOperations();
				for (NormalOperation no : nos) {
					String file = no.getFile();
					if (fileStatusHash.containsKey(file)) {
						continue;
					}

					this.putNewFileStatus(no, i);
				}
			}
			else {
				String file = op.getFile();
				// Only the first appearance of a path counts; FileStatus treats earlier indexes as
				// the file not existing.
				if (fileStatusHash.containsKey(file)) {
					continue;
				}

				this.putNewFileStatus(op, i);
			}
		}
	}

	private void putNewFileStatus(IOperation o, int idx) {
		Assert.isNotNull(o);
		Assert.isTrue(! fileStatusHash.containsKey(o.getFile()));

		// Operations without a file get no status; since nothing is stored, the check repeats for
		// each of them.
		if (o.getFile() == null) {
			return;
		}

		FileStatus status = new FileStatus(history, o, idx);
		fileStatusHash.put(o.getFile(), status);
	}




	/**
	 * @return 編集過程の編集記録群
	 **/

	public List<IOperation> getOperations() {
		return history.getOperations();
	}

	/** @return プロジェクトのディレクトリへのパス (指定されていなければnull) */
	public String getDirPath() {
		return dirPath;
	}

	/** @return 操作の総数 */
	public int getOperationNum() {
		return history.getSize();
	}



	/**
	 * @return プロジェクトの開始時刻[ms] (UNIX time)
	 **/

	public long getProjectStart() {
		return history.getFirstOperation().getTime();
	}


	/**
	 * @return プロジェクトの終了時刻[ms] (UNIX time)
	 **/

	public long getProjectEnd() {
		return history.getLastOperation().getTime();
	}



	/**
	 * @return 現在フォーカスされている操作のUnixtimeをmsecで
	 **/

	public long getFocalTime() {
		return history.getOperation(focalOpeIdx).getTime();
	}


	/**
	 * @return 現在フォーカスされている操作
	 **/

	public IOperation getFocalOperation() {
		return history.getOperation(focalOpeIdx);
	}

	/**
	 * @return  現在フォーカスされている操作の次の操作(最後の場合はnull)
	 **/

	public IOperation getNextFocalOperation() {
		if (focalOpeIdx >= history.getSize()-1) {
			return null;
		}
		return history.getOperation(focalOpeIdx+1);
	}


	/** @return 現在フォーカスされているオペレーションのインデックス */
	public int getFocalOpeIdx() {
		return focalOpeIdx;
	}

	/**
	 * @return フォーカスされている操作の対象ファイルのパスを返す。複合操作の場合は最初の操作のものを取る
	**/

	public String getFocalFile() {
		IOperation operation = history.getOperation(focalOpeIdx);
		if (! (operation instanceof CompoundOperation) ) {
			return operation.getFile();
		}

		CompoundOperation o = (CompoundOperation)operation;
		// For a compound, the first leaf's file is reported, even though other leaves may touch
		// other files.
		return o.getLeaves().get(0).getFile();
	}

	/**
	 * Returns the files touched by a focal compound, without nulls, or null when the focal
	 * operation is not a compound.
	 */
	public Set<String> getCompoundOperationTargetFiles() {
		IOperation op = history.getOperation(focalOpeIdx);
		if (op instanceof CompoundOperation) {
			Set <String> ret = new HashSet<String>();
			List<NormalOperation> nos = op.getLeaves();
			for (NormalOperation no : nos) {
				String s = no.getFile();
				if (s != null) {	//File操作、などnullも含まれているかもしれない
					ret.add(s);
				}
			}
			return ret;
		}
		return null;
	}


	/**
	 * 現在のプロジェクトの編集状態をファイルパスから取得する
	 *
	 * @param filepath 取得したいファイルのパス
	 * @return 現在のファイルの内容(編集済みテキスト)。ファイルが存在しない、または内容が得られない場合はnull
	**/

	public String getCurrentCode(String filepath) {
		Assert.isNotNull(filepath);
		FileStatus status = fileStatusHash.get(filepath);
		if (status == null) {
			return null;
		}
		return status.getCurrentCode();
	}

	/**
	 * このファイルPathのファイルを復元する際に起こったエラーを返す。エラーを起こしていないか、一度もファイルの復元を行っていない場合はnullを返す。
	 *
	 * @param filepath ファイルのパスを指す文字列
	 * @return エラーステータス。nullの時もあり
	**/
	public OperationRestager.RestageErrorStatus getCurrentRestageError(String filepath) {
		Assert.isNotNull(filepath);
		FileStatus status = fileStatusHash.get(filepath);
		if (status == null) {
			return null;
		}
		return status.getRestageErrorStatus();
	}


	public List<String> getFileList() {
		// Paths are sorted so the list comes back in a stable order despite HashMap ordering.
		Set<String> names = fileStatusHash.keySet();
		List<String> ret = new ArrayList<String>(names.size());
		for (String name : names) {
			if (name == null) {
				continue;
			}
			ret.add(name);
		}
		Collections.sort(ret);
		return ret;
	}


	/**
	 * 与えられたprojectには現時点で存在するファイルか否かを判定する
	 *
	 * @param filepath プロジェクト中のファイルpath
	 * @return 存在時true
	**/

	public boolean fileExists(String filepath) {
		try {
			// An unknown path makes get return null, and the resulting NullPointerException is
			// turned into false.
			return fileStatusHash.get(filepath).exists();
		}
		catch (NullPointerException e) {
			return false;
		}
	}

	/**
	 * focalTimeを設定する。focalTime以前の操作を全て反映した状態になる。
	 *
	 * @param time プロジェクトの再現時点時刻
	**/

	public void setFocalTime(long time) {
		// The index comes from the history's time lookup and is then clamped by setFocalOpeIdx.
		int idx = history.getOperationIdxByTime(time);
		this.setFocalOpeIdx(idx);
	}

	/**
	 * focalOpeIdxを設定する。focalOpeIdx番目以前の操作を全て反映した状態になる。
	 *
	 * @param idx 反映すべき操作の最大index
	**/

	public void setFocalOpeIdx(int idx) {

		//範囲調整
		if (idx < 0) {
			// Out-of-range indexes are clamped: with 10 operations, -3 becomes 0 and 15 becomes 9.
			idx = 0;
		}
		else if (history.getSize() <= idx) {
			idx = history.getSize() - 1;
		}

		this.focalOpeIdx = idx;

		for (FileStatus fs : fileStatusHash.values()) {
			// Each file restores from its own nearest snapshot, so the cost depends on the
			// distance from that snapshot, not from the previous focal index.
			fs.restore(idx);
		}
	}


	/**
	 * focalOpeIdxを次の位置に進める。ついでに、進めた位置の操作を反映する。すでに最後にある場合操作は行われず、戻り値はfalseである。
	 *
	 * @return 移動時true
	**/

	public boolean goNext() {
		if (history.getSize()-1 > focalOpeIdx) {
			focalOpeIdx++;
			IOperation op = this.history.getOperation(focalOpeIdx);

			// Only the new operation is applied, which relies on every file already reflecting
			// index focalOpeIdx-1, as the other navigation methods leave it.
			this.restage(op, focalOpeIdx);

			return true;
		}
		return false;
	}

	/**
	 * focalOpeIdxを一つ前の位置に戻し、その位置までの操作を反映した状態に再構成する。すでに最初にある場合は操作は行われず、戻り値はfalseである。
	 **/

	public boolean goBack() {
		if (this.focalOpeIdx > 0) {
			focalOpeIdx--;
			// Edits can only be applied forward, so stepping back rebuilds all files from
			// snapshots.
			this.setFocalOpeIdx(focalOpeIdx);

			return true;
		}
		return false;
	}

	/**
	 * setFocalOpeIdx(0)を実行する。
	 *
	 **/

	public void goBackToFirst() {
		this.setFocalOpeIdx(0);
	}

	/**
	 * 一番最後まで適用する。
	 *
	 **/

	public void goToLast() {
		this.setFocalOpeIdx(history.getSize()-1);
	}

	/**
	 * setFocalOpeIdx(idx)を実行する。
	 *
	 * @param idx 反映すべき操作の最大index
	 **/

	public void goTo(int idx) {
		this.setFocalOpeIdx(idx);
	}

	/**
	 * 現在のフォーカスタイムに、指定された時間を加えたものを、新たなフォーカスタイムとする。
	 *
	 * @param time 進めるべき時間
	**/

	public void goForward(long time) {
		// Example: a focal time of 5000 ms plus 2000 moves to the operation the history finds for
		// 7000 ms.
		this.setFocalTime(this.getFocalTime() + time);
	}





	// op操作を施す
	private void restage(IOperation op, int idx) {
		// 再帰
		if (op instanceof CompoundOperation) {
			List<NormalOperation> operations = op.getLeaves();
			for (NormalOperation no : operations) {
				// Leaves use idx -1 so they never enter a file's snapshot cache.
				this.restage(no, -1);
			}
			return;
		}
		String file = op.getFile();
		if (! this.fileStatusHash.containsKey(file)) {
			// Operations on paths without a status are reported and skipped.
			Msg.print("cannot found file " + file);
			return;
		}
		this.fileStatusHash.get(file).restage(op, idx);
	}



}
