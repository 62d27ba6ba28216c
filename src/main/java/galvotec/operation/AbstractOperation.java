/*
 * Base for operations, storing time, file and developer. The two-argument constructor takes the
 * developer from GeneralData, so operations built before GeneralData.init get null, while the
 * three-argument one takes the developer as given.
 */
package galvotec.operation;

import java.util.List;

import galvotec.base.GeneralData;

/**
 * 基本操作の抽象クラス
 */
public abstract class AbstractOperation implements IOperation {

	String developer;
	long time;
	String file;
	
	AbstractOperation(long time, String file){
		this.developer = GeneralData.getDeveloper();
		this.time = time;
		this.file = file;
	}

	AbstractOperation(long time, String file, String developer){
		this.developer = developer;
		this.time = time;
		this.file = file;
	}
	
	@Override
	public long getTime() {return time;}

	@Override
	public String getFile() {return file;}
	
	@Override
	public String getDeveloper() {return developer;}

	@Override
	public abstract List<NormalOperation> getLeaves();
	
	@Override
	public abstract String toString();
}
