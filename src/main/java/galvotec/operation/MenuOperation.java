/*
 * Records a menu action by label and file; isSame matches time, file and label, ignoring the
 * developer, and getLeaves returns null.
 */
package galvotec.operation;

import java.util.List;

import galvotec.util.StringComparer;

/**
 * メニュー操作のクラス
 */
public class MenuOperation extends AbstractOperation {	
	
	private String label;
	
	/**
	 * メニュー操作
	 * @param t メニュー操作のタイムスタンプ
	 * @param file 
	 * @param label 基本操作を特定するラベル
	 */
	public MenuOperation(long t, String file, String label){
		super(t, file);
		this.label = label;
	}
	public MenuOperation(long t, String file, String label, String dev){
		super(t, file);
		this.label = label;
		// Overrides the developer that super read from GeneralData.
		developer = dev;
	}
	
	@Override
	public long getTime(){return time;}
	@Override
	public String getFile(){return file;}
	public String getLabel(){return label;}
	@Override
	public String toString(){
		// Prints the label before the file, such as "MENU Save Main.java".
		return "MENU "+label+" "+file;
	}
	
	@Override
	public List<NormalOperation> getLeaves() {return null;}
	
	@Override
	public boolean isSame(IOperation operation){
		// Only another menu operation can match; any other type, including null, returns false.
		if(!(operation instanceof MenuOperation)){
			return false;
		}
		MenuOperation o = (MenuOperation)operation;
		if(time != o.getTime()){
			return false;
		}
		if(!StringComparer.isSame(file, o.getFile())){
			return false;
		}
		if(!StringComparer.isSame(label, o.getLabel())){
			return false;
		}
		return true;
	}
}
