/*
 * Replays recorded edits on a string. restage dispatches on type: a NormalOperation replaces its
 * start-to-end range after checking that the text there matches its deleted text, and a
 * CompoundOperation applies its leaves in order, feeding each result into the next. A failure
 * returns null and leaves a RestageErrorStatus readable through getErrorStatus until the next
 * restage call clears it. When a target path is set, operations for other files pass through
 * unchanged.
 */
package galvotec.replaybase;

import java.util.List;

import galvotec.operation.CompoundOperation;
import galvotec.operation.ITextOperation;
import galvotec.operation.NormalOperation;
import galvotec.util.StringComparer;

import org.eclipse.core.runtime.Assert;

/**
 * 操作履歴の再構成器クラス。操作をファイルに適用し復元するためのクラスである。
 *
**/

public class OperationRestager {
	// 操作の再構成過程で起きたエラーを表す
	public static class RestageErrorStatus {
		// エラー概要
		private String summary;
		// エラー発生に至ったときの操作
		private ITextOperation causedBy;
		// エラーが起こったときのそのファイルの状態
		private String lastSnapshot;

		public RestageErrorStatus(String summary, ITextOperation causedBy, String lastSnapshot) {
			this.summary = summary;
			this.causedBy = causedBy;
			this.lastSnapshot = lastSnapshot;
		}

		// エラとなった概要を取得する
		public String getSummary() {
			return summary;
		}

		// エラとなった操作を取得する
		public ITextOperation getCausedBy() {
			return causedBy;
		}

		// エラとなった状態のスナップショットを取得する
		public String getLastSnapshot() {
			return lastSnapshot;
		}



		// エラ-に関する情報を含む文字列を出力する (操作自体の情報を出す)
		@Override
		public String toString() {
			// The summary is followed by a separator and the causing operation; for a
			// NormalOperation that is not an insertion, the snapshot's start-to-end range is shown
			// as well.
			StringBuffer buf = new StringBuffer(summary);
			buf.append("------------------------------\n");
			buf.append("Caused by:[");
			buf.append(causedBy.toString());
			buf.append("]\n");
			if (causedBy instanceof NormalOperation) {
				NormalOperation no = (NormalOperation)causedBy;
				if (no.isInsertion() == false) {
					String replacedInSnapshot = null;
					int s = no.getStart();
					int e = no.getEnd();
					try {
						// If the range lies outside the snapshot the exception is swallowed, and
						// StringBuffer then appends the text null.
						replacedInSnapshot = lastSnapshot.substring(s, e);
					}
					catch (Exception e2) {
					}
					buf.append("Replaced in snapshot:[");
					buf.append(replacedInSnapshot);
					buf.append("]\n");
				}
			}
			return buf.toString();
		}
	}

	/** 対象ファイルのパス (すべて再構成する場合はnull) */
	private String targetFilePath;
	/** 再構成時のエラ-。エラーが起きていない場合null */
	private RestageErrorStatus errorStatus = null;


	/**
	 * コンストラクタ。再構成対象ファイルのパスを必要とする
	 *
	 * @param targetFilePath 対象ファイルのパス（nullの場合すべてのファイルを対象とする)
	**/

	public OperationRestager(String targetFilePath) {
		this.targetFilePath = targetFilePath;
	}


	// 再構成時のエラーステータスを取得する。エラーが起きていない場合nullを返す
	public RestageErrorStatus getErrorStatus() {
		return errorStatus;
	}

	/**
	 * 操作をテキストに反映する。
	 *
	 * @param pre 変更前の文字列
	 * @param operation 反映すべき操作
	 * @return preに操作を行なった結果の文字列を返す
	**/

	public String restage(String pre, ITextOperation operation) {
		Assert.isNotNull(pre);
		Assert.isNotNull(operation);
		// Cleared first so that a status from an earlier failure does not outlive a later call.
		errorStatus = null;

		if (operation instanceof NormalOperation) {
			return restageNormal(pre, (NormalOperation)operation);
		}
		else if (operation instanceof CompoundOperation) {
			return restageCompound(pre, (CompoundOperation)operation);
		}
		// 操作対象外のものは反映しない
		else {
			return pre;
		}
	}

	/**
	 * 一つの編集操作をテキストに反映する
	 *
	 * @param pre 変更前の文字列
	 * @param operation 反映すべき操作
	 * @return preに操作を行なった結果の文字列を返す
	**/
	private String restageNormal(String pre, NormalOperation operation) {
		// 一致判定
		if (this.targetFilePath != null) {
			if (! StringComparer.isSame(operation.getFile(), this.targetFilePath)) {
				return pre;
			}
		}

		StringBuffer buf = new StringBuffer(pre);
		try {
			// Pure insertions skip the match check. Example: with pre "hello", start 1 and end 3,
			// the deleted text must be "el", and an inserted "EE" gives "hEElo". A range outside
			// pre throws StringIndexOutOfBoundsException, which is caught below.
			if (operation.getDeletedText().length() > 0) {
				// ここで削除文字列の一致の正否を判断している
				String toBeReplaced = buf.substring(operation.getStart(), operation.getEnd());
				if (! StringComparer.isSame(toBeReplaced, operation.getDeletedText())) {
					errorStatus = new RestageErrorStatus("削除文字列不一致", operation, buf.toString());
					// Returns null and sets errorStatus, which holds until the next restage.
					return null;
				}
			}
			buf.replace(operation.getStart(), operation.getEnd(), operation.getInsertedText());
		}
		catch (StringIndexOutOfBoundsException e) {
			errorStatus = new RestageErrorStatus("インデックス外参照", operation, buf.toString());
			return null;
		}

		return buf.toString();
	}


	/**
	 * 分離した複合操作をテキストに反映する.
	 *
	 * @param pre 変更前の文字列
	 * @param operation 反映すべき操作
	 * @return preに操作を行なった結果の文字列を返す
	**/
	private String restageCompound(String pre, CompoundOperation operation) {
		Assert.isNotNull(pre);
		Assert.isNotNull(operation);

		String pre2 = pre;
		String post2 = null;

		List<NormalOperation> operations = operation.getLeaves();
		for (ITextOperation child : operations) {
			// Once a child fails, the next pass returns null before any further restage call, so
			// the failing child's status is kept. With no leaves the result is null.
			if (pre2==null || child==null) return null;
			post2 = restage(pre2, child);
			pre2 = post2;
		}
		return post2;


	}


}
