/*
 * Represents one text edit at an offset in a file, holding the deleted text, the inserted text
 * that replaced it, a hash and a copy, cut or paste tag. Null texts are stored as empty strings,
 * so the Kind checks look only at lengths: insertion, deletion, both, or neither. Each edit is its
 * own single leaf, which is how CompoundOperation flattens groups into lists of these objects.
 */
package galvotec.operation;

import java.util.ArrayList;
import java.util.List;

import galvotec.util.StringComparer;
import galvotec.util.Time;

/**
 * 通常のテキスト操作を表すクラス
 */
public class NormalOperation extends AbstractOperation implements ITextOperation {
	
	private int start;
	private int end;
	private String insertedText;
	private String deletedText;
	private CcpType ccpOperationType;
	/**
	 * Hash supplied by the caller; isSame compares it, but nothing here derives it.
	 */
	private int hash;
	
	public static enum Kind {
	    /**
	     * 挿入の場合
	     */
	    INSERTION, /**
	     * 削除の場合
	     */
	    DELETION,
	    /**
	     * 文字列置換の場合 (挿入と削除)
	     */
	    MODIFICATION, /**
	     * 挿入でも削除でもない場合 (例えばundoが挿入と削除の繰り返しで元に戻った場合など)
	     */
	    EMPTY}

	/**
	 * テキストを表す基本操作
	 * @param start 基本操作のstart位置
	 * @param insertedText 挿入されたテキスト(選択中テキストがある場合、それを上書き)
	 * @param deletedText 削除されたテキスト(Deleteで削除、選択中テキストの上書き)
	 * @param hash
	 * @param file 
	 * @param time タイムスタンプ
	 */
	public NormalOperation(int start, String insertedText, String deletedText, int hash, String file, long time){
		super(-1, file);
		this.start = start;
		// End covers only the deleted range: start 10 with deleted "abc" gives end 13, and with no
		// deleted text end equals start.
		this.end = deletedText == null ? start : start + deletedText.length();
		this.insertedText = insertedText == null ? "" : insertedText;
		this.deletedText = deletedText == null ? "" : deletedText;
		this.hash = hash;
		this.time = time;
		this.file = file;
		// This constructor tags no copy, cut or paste and takes the developer from GeneralData.
		this.ccpOperationType = CcpType.NO;
	}
	/**
	 * コピー・カット・ペーストの種類と開発者を指定するテキスト操作
	 * @param start
	 * @param insertedText
	 * @param deletedText
	 * @param hash
	 * @param file
	 * @param time
	 * @param ccpoperationType COPY/CUT/PASTE のいずれか
	 * @param dev
	 */
	public NormalOperation(int start, String insertedText, String deletedText, int hash, String file, long time, CcpType ccpoperationType, String dev){
		// Takes the developer directly instead of reading GeneralData.
		super(-1, file, dev);
		this.start = start;
		this.end = deletedText == null ? start : start + deletedText.length();
		this.insertedText = insertedText == null ? "" : insertedText;
		this.deletedText = deletedText == null ? "" : deletedText;
		this.hash = hash;
		this.time = time;
		this.file = file;
		this.ccpOperationType = ccpoperationType;
	}

	public int getStart(){return start;}
	public int getEnd(){return end;}
	/**
	 * End of the inserted range; with start 10 and inserted "xy" it returns 12, independent of
	 * getEnd.
	 */
	public int getInsEnd(){return start + insertedText.length();}
	public String getInsertedText(){return insertedText;}
	public String getDeletedText(){return deletedText;}
	@Override
	public int getHash(){return hash;}
	@Override
	public List<NormalOperation> getLeaves(){
		List<NormalOperation> leaves = new ArrayList<NormalOperation>(1);
		// A fresh one-element list on each call, so callers may add to it without touching this
		// operation.
		leaves.add(this);
		return leaves;
	}
	@Override
	public long getTime(){return time;}
	public CcpType getCcpType(){return ccpOperationType;}
	@Override
	public String getFile(){return file;}
	@Override
	public NormalOperation getNormalOperation(){return this;}
	/**
	 * 挿入でも削除でもない
	 * 例えばundoが挿入と削除の繰り返しで元に戻った場合など
	 */
	public boolean isEmpty(){
		// Relies on both texts being non-null, which the constructors guarantee by replacing null
		// with an empty string.
		if(insertedText.length() == 0 && deletedText.length() == 0)
	    	return true;
		return false;
	}
	
	public boolean isInsertion(){
	    if(insertedText.length() != 0 && deletedText.length() == 0)
	    	return true;
	    return false;
	}
	
	public boolean isDeletion(){
		if(insertedText.length() == 0 && deletedText.length() != 0)
	    	return true;
		return false;	    
	}
	
	public boolean isModification(){
		if(insertedText.length() != 0 && deletedText.length() != 0)
	    	return true;
		return false;		    
	}
	
	public Kind getKind(){
	    // Same classification as the four isX methods: inserted "a" with deleted "b" gives
	    // MODIFICATION, and both empty gives EMPTY.
	    if(insertedText.length() != 0)
	    	if(deletedText.length() != 0)
	    		return Kind.MODIFICATION;
	    	else
		    	return Kind.INSERTION;
	    else if(deletedText.length() != 0)
	    	return Kind.DELETION;
	    else
	    	return Kind.EMPTY;
	    
	}
	
	@Override
	public String toString() {
		String ret = "";
		ret += "s:"+start+" ";
		ret += "e:"+end+" ";
		ret += "ins:["+insertedText+"] ";
		ret += "del:["+deletedText+"] ";
		// Only CUT and PASTE are tagged; COPY and NO print nothing here.
		if(ccpOperationType == CcpType.CUT){
			ret += "CUT ";
		}else if(ccpOperationType == CcpType.PASTE){
			ret += "PAS ";
		}
		ret += "file:["+file+"] ";
		ret += "dev:["+developer+"] ";
		ret += "hash:["+hash+"] ";
		ret += "["+Time.toUsefulFormat(time)+"] ";
		return ret;
	}

	@Override
	public String toString(int level){
		//インデントを作成
		StringBuffer buf = new StringBuffer(level);
		for(int i=0; i<level;i++){
			buf.append(' ');
		}
		// Prefixes level spaces, so level 2 puts two spaces before the plain string.
		return buf.toString() + toString();
	}
	
	@Override
	public boolean isSame(IOperation operation) {
		if(!(operation instanceof NormalOperation)){
			return false;
		}
		NormalOperation o = (NormalOperation)operation;
		// Compares hash, time, range, tag, file and both texts, but not the developer.
		if(hash != o.getHash()){
			return false;
		}
		if(time != o.getTime()){
			return false;
		}
		if(start != o.getStart()){
			return false;
		}
		if(end != o.getEnd()){
			return false;
		}
		if(ccpOperationType != o.getCcpType()){
			return false;
		}
		if(!StringComparer.isSame(file, o.getFile())){
			return false;
		}
		if(!StringComparer.isSame(insertedText, o.getInsertedText())){
			return false;
		}
		if(!StringComparer.isSame(deletedText, o.getDeletedText())){
			return false;
		}
		return true;
	}
}
