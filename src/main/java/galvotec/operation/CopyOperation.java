/*
 * Records a copy of text from a file. The range starts at the given offset and ends after the
 * copied text, and isSame matches time, range, file and text. It has no hash and no leaves.
 */
package galvotec.operation;

import java.util.List;

import galvotec.util.StringComparer;

/**
 * コピー操作のクラス
 */
public class CopyOperation extends AbstractOperation {

	private int start;
	private int end;
	private String copiedText;

	/**
	 * コピー操作
	 * @param start コピーされたテキストの開始位置
	 * @param copiedText コピーされたテキスト
	 * @param t タイムスタンプ
	 * @param file 
	 */
	public CopyOperation(int start, String copiedText, long t, String file) {
		super(t, file);
		this.start = start;
		// End is derived, such as start 5 with "hello" giving end 10; a null text throws here.
		this.end = start + copiedText.length();
		this.copiedText = copiedText;
	}
	public CopyOperation(int start, String copiedText, long t, String file, String dev) {
		super(t, file);
		this.start = start;
		this.end = start + copiedText.length();
		this.copiedText = copiedText;
		developer = dev;
	}

	/**
	 * Always throws, since a copy carries no hash.
	 */
	public int getHash() throws Exception{throw new Exception("ハッシュ値が設定されていない操作に対してハッシュ値参照を行いました。");}
	/**
	 * Returns null rather than an empty list.
	 */
	@Override
	public List<NormalOperation> getLeaves(){return null;}
	
	public int getStart() {return start;}
	public int getEnd() {return end;}
	@Override
	public long getTime(){return time;}
	public String getCopiedText() {return copiedText;}
	
	@Override
	public String toString(){
		String ret = "";
		ret += "s:"+start+" ";
		ret += "e:"+end+" ";
		// The string ends with a newline, unlike NormalOperation.toString.
		ret += "copied:["+copiedText+"]"+"\n";
		return ret;
	}
	@Override
	public boolean isSame(IOperation operation) {
		if(!(operation instanceof CopyOperation)){
			return false;
		}
		CopyOperation o = (CopyOperation)operation;
		if(time != o.getTime()){
			return false;
		}
		if(start != o.getStart()){
			return false;
		}
		if(end != o.getEnd()){
			return false;
		}
		if(!StringComparer.isSame(file, o.getFile())){
			return false;
		}
		if(!StringComparer.isSame(copiedText, o.getCopiedText())){
			return false;
		}
		return true;
	}
	
}
