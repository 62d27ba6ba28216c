/*
 * Holds a constant version string for the recorded operation history.
 */
package galvotec.base;

public class StringConstants {

	//バージョン番号
	public static final String operationHistoryVersion = "5.0.2";

}
