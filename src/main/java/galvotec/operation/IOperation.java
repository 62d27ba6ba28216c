/*
 * Contract shared by every recorded operation: timestamp, file, developer, leaves and content
 * equality.
 */
package galvotec.operation;

import java.util.List;

/**
 * 基本操作のインターフェース
 */
public interface IOperation {

	public long getTime();
	public String getFile();
	public String getDeveloper();
	public String toString();
	public List<NormalOperation> getLeaves();
	public boolean isSame(IOperation other);
}
