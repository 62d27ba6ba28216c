/*
 * Adds hash, indented printing and single-leaf unwrapping for text-editing operations.
 */
package galvotec.operation;

/**
 * テキスト操作であることを表すインターフェース
 */
public interface ITextOperation extends IOperation {

	public NormalOperation getNormalOperation() throws Exception;
	public String toString(int level);
	public int getHash();

}
