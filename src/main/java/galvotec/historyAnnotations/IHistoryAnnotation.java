/*
 * Common contract for annotations that expose their text through getAnnotation.
 */
package galvotec.historyAnnotations;

public interface IHistoryAnnotation {

	public String getAnnotation();
}
