/*
 * Records a file event such as open, save or rename, with the file path and a code string. The
 * Type enum turns names into kinds, isSame matches time, kind, file and code, and toString shows
 * only a short prefix of the code. File events carry no leaf text operations.
 */
package galvotec.operation;

import java.util.List;

import galvotec.util.StringComparer;

/**
 * ファイル操作のクラス
 */
public class FileOperation extends AbstractOperation {

	/**
	 * ファイル操作の種別
	 */
	public static enum Type{
		/**  開く */
		OPEN,
		/**  閉じる */
		CLOSE,
		/**  保存 */
		SAVE,
		/**  作動させる*/
		ACT,
		NEW,
		DELETE,
		RENAME,
		MOVE;
		
		/**
		 * Matching ignores case; an unknown string returns null, and a null type throws.
		 */
		public static Type parseType(String type){
			if(type.compareToIgnoreCase("open") == 0){
				return Type.OPEN;
			}
			if(type.compareToIgnoreCase("close") == 0){
				return Type.CLOSE;
			}
			if(type.compareToIgnoreCase("save") == 0){
				return Type.SAVE;
			}
			if(type.compareToIgnoreCase("act") == 0){
				return Type.ACT;
			}
			if(type.compareToIgnoreCase("new") == 0){
				return Type.NEW;
			}
			if(type.compareToIgnoreCase("delete") == 0){
				return Type.DELETE;
			}
			if(type.compareToIgnoreCase("rename") == 0){
				return Type.RENAME;
			}
			if(type.compareToIgnoreCase("move") == 0){
				return Type.MOVE;
			}else{
				// Reaching this branch means the name matched none of the eight kinds.
				return null;
			}
		}
	};

	private Type actionType;
	private String code;

	/**
	 * ファイル操作
	 * @param actionType 
	 * @param t タイムスタンプ
	 * @param file 
	 * @param code 
	 */
	public FileOperation(Type actionType, long t, String file, String code) {
		super(t, file);
		this.actionType = actionType;
		this.time = t;
		this.code = code;
	}
	public FileOperation(Type actionType, long t, String file, String code, String dev) {
		super(t, file);
		this.actionType = actionType;
		this.time = t;
		this.code = code;
		developer = dev;
	}

	public Type getActionType() {return actionType;}
	@Override
	public long getTime() {return time;}
	public String getCode() {return code;}
	/**
	 * Code can change after construction, and since isSame compares it, a change alters which
	 * operations match.
	 */
	public void setCode(String code) {this.code = code;}
	
	@Override
	public String toString(){
		String ret = "FILE " +actionType.toString() + " " + file;
		if(code != null) {
			// Prints at most the first 12 characters, so a 30-character code shows its first 12
			// followed by "...]".
			ret += " [" + code.substring(0, Math.min(12, code.length())) + "...]";
		}else{
			ret += " [null]";
		}
		return ret;
	}
	@Override
	public List<NormalOperation> getLeaves() {
		// Returns null, not an empty list.
		return null;
	}
	@Override
	public boolean isSame(IOperation operation) {
		if(!(operation instanceof FileOperation)){
			return false;
		}
		FileOperation o = (FileOperation)operation;
		if(time != o.getTime()){
			return false;
		}
		// Kinds are enum constants, so comparing identity is enough.
		if(actionType != o.getActionType()){
			return false;
		}
		if(!StringComparer.isSame(file, o.getFile())){
			return false;
		}
		if(!StringComparer.isSame(code, o.getCode())){
			return false;
		}
		return true;
	}
}
