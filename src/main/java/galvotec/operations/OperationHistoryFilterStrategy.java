package galvotec.operations;

import galvotec.operation.IOperation;

/**
 * 操作履歴のフィルタリングを実現するためのStrategyパターンのインターフェース.
 *
**/

public interface OperationHistoryFilterStrategy {
	/**
	 * 与えられた操作が除去すべき操作か否かを判定する.
	 *
	 * @param operation 判定対象の操作
	 * @return 除去すべき操作ならtrueを、保持すべきならfalseを返す
	**/
	public boolean beFiltered(IOperation operation);
}
