/*
 * Splits an operation history into sessions, cutting wherever the time between consecutive
 * operations reaches the interval; the work is done once in the constructor and the getters only
 * return the results.
 */
package galvotec.operations;

import java.util.ArrayList;
import java.util.List;

import galvotec.operation.IOperation;

import org.eclipse.core.runtime.Assert;

/**
 * 操作列を分割し、セッションを構成する.
 *
**/
public class SessionDivider {
	/** 「定数」区切りの間隔[ms] */
	private long sessionInterval;
	/** 分割後のセッション */
	private List<OperationHistory> sessions;


	/**
	 * コンストラクタ。sessionIntevalミリ秒以上操作間が過ぎた時に操作列を分割してセッションにする.
	 *
	 * @param sessionInterval セッション区切りの間隔[ms]
	 * @param history 分割対象の操作履歴
	**/
	public SessionDivider(long sessionInterval, OperationHistory history) {
		Assert.isTrue(sessionInterval >= 0);
		Assert.isNotNull(history);

		this.sessionInterval = sessionInterval;
		sessions = new ArrayList<OperationHistory>();

		List<IOperation> operations = history.getOperations();
		List<IOperation> s = new ArrayList<IOperation>();

		// Example: times 0, 100 and 5000 with an interval of 1000 give sessions [0, 100] and
		// [5000]. An empty history yields no sessions.
		for (int i=0; i<operations.size(); i++) {
			IOperation op1 = operations.get(i);
			s.add(op1);

			// 次の要素がない場合はセッションに加え終了
			if (i == operations.size()-1) {
				sessions.add(new OperationHistory(s));
				break;
			}

			IOperation op2 = operations.get(i+1);
			if (op2.getTime() - op1.getTime() >= sessionInterval) {
				// 現在のセッションを確定し、新しいセッションを始める
				sessions.add(new OperationHistory(s));
				s = new ArrayList<IOperation>();
			}
		}
	}



	/** @return セッション間隔 */
	public long getSessionInterval() {
		return sessionInterval;
	}

	/** @return すべてのセッション */
	public List<OperationHistory> getSessions() {
		return sessions;
	}
}
