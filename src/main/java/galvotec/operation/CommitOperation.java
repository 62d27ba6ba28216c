/*
 * Records a commit on a file together with its comment; isSame matches time, file and comment but
 * not the developer, and commits carry no leaf text operations.
 */
package galvotec.operation;

import java.util.List;

import galvotec.util.StringComparer;

import org.eclipse.core.runtime.Assert;

/**
 * コミット操作のクラス
 */
public class CommitOperation extends AbstractOperation {

	/**
	 * One buffer shared across all instances; toString empties it first, then builds the result
	 * and copies it out.
	 */
	private static StringBuffer buf = new StringBuffer();
	private String comment;
	
	/**
	 * コミット操作
	 * @param comment 
	 * @param t タイムスタンプ
	 * @param file コミットが行われたファイル
	 */
	public CommitOperation(String comment, long t, String file){
		super(t, file);
		Assert.isNotNull(comment);
		this.comment = comment;
	}
	
	/**
	 * Sets the developer after super, replacing the one read from GeneralData.
	 */
	public CommitOperation(String comment, long t, String file, String dev){
		super(t, file);
		Assert.isNotNull(comment);
		this.comment = comment;
		developer = dev;
	}
	
	/**
	 * コメント取得
	 */
	public String getComment(){return comment;}
	
	@Override
	public boolean isSame(IOperation operation) {
		if(!(operation instanceof CommitOperation)){
			return false;
		}
		CommitOperation o = (CommitOperation)operation;
		if(time != o.getTime()){
			return false;
		}
		if(!StringComparer.isSame(file, o.getFile())){
			return false;
		}
		if(!StringComparer.isSame(comment, o.getComment())){
			return false;
		}
		return true;
	}

	@Override
	public List<NormalOperation> getLeaves() {
		// Returns null, not an empty list, so callers must check before iterating.
		return null;
	}
	
	@Override
	public String toString(){
		buf.delete(0, buf.length());
		buf.append("COMMIT ");
		buf.append(file);
		buf.append(" ");
		buf.append(comment);
		return buf.toString();
	}
}
