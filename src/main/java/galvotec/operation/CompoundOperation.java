/*
 * Groups text operations into one labelled step. The constructors flatten each input through
 * getLeaves into a list of NormalOperation leaves, and that list is all the instance keeps. The
 * label, hash and time describe the group, and the file is always null. toString and isSame then
 * work on the flattened leaves, and getNormalOperation unwraps a group of exactly one leaf.
 */
package galvotec.operation;

import java.util.ArrayList;
import java.util.List;

import galvotec.util.StringComparer;
import galvotec.util.Time;

import org.eclipse.core.runtime.Assert;

/**
 * 複合テキスト操作のクラス
 */
public class CompoundOperation extends AbstractOperation implements ITextOperation {

	/**
	 * Shared by all instances and emptied at the start of each toString call.
	 */
	private static StringBuffer buf = new StringBuffer();

	private List<NormalOperation> operations = new ArrayList<NormalOperation>();
	private String label;
	private int hash;


	public CompoundOperation(List<ITextOperation> ops, int h, String l, long t) {
		super(t,"");
		Assert.isNotNull(ops);
		// Rejects an empty input list, though null entries are skipped later and can still leave
		// no leaves.
		Assert.isTrue(ops.size() > 0);
		Assert.isNotNull(l);
		this.operations = extractLeaves(ops);
		this.label = l;
		this.hash = h;
		// Cleared after super stored an empty string, matching getFile, which returns null.
		this.file = null;
	}
	public CompoundOperation(List<ITextOperation> ops, int h, String l, long t, String dev) {
		super(t,"");
		Assert.isNotNull(ops);
		Assert.isTrue(ops.size() > 0);
		Assert.isNotNull(l);
		this.operations = extractLeaves(ops);
		this.label = l;
		this.hash = h;
		this.file = null;
		developer = dev;
	}

	public List<NormalOperation> getOperations() {return operations;}
	public String getLabel() {return label;}
	@Override
	public int getHash() {return hash;}

	//葉を取ってくる
	private List<NormalOperation> extractLeaves(List<ITextOperation> ops){
		List<NormalOperation> leaves = new ArrayList<NormalOperation>();
		// Nested compound inputs yield their already flattened leaves, so the result holds only
		// NormalOperation objects.
		for(ITextOperation item : ops){
			if(item == null){
				continue;
			}
			List<NormalOperation> nos = item.getLeaves();
			leaves.addAll(nos);
		}
		return leaves;
	}
	@Override
	public List<NormalOperation> getLeaves(){return operations;}
	
	/**
	 * 複合テキスト操作のタイムスタンプ
	 */
	@Override
	public long getTime() {return time;}
	/**
	 * 複合テキスト操作はファイルを持たないため常にnull
	 */
	@Override
	public String getFile() {return null;}

	@Override
	public String toString(){
		buf.delete(0, buf.length());
		buf.append("(CompoundTextChange:");
		buf.append(label);
		buf.append(" hash:[");
		buf.append(hash);
		buf.append("] ");
		buf.append(Time.toUsefulFormat(time));
		buf.append(")\n");
		for(ITextOperation item : operations){
			try{
				buf.append(item.toString(1));
				if(!buf.toString().endsWith("\n")){
					buf.append("\n");
				}
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}
		return buf.toString();
	}
	
	@Override
	public String toString(int level){
		//インデントを作成
		StringBuffer buf = new StringBuffer(level);
		// Builds level spaces, such as three spaces for level 3; children are then printed one
		// level deeper.
		for(int i=0; i<level;i++){
			buf.append(' ');
		}
		String indent = buf.toString();
		
		//出力文字列を作成
		String ret = "";
		ret += indent
				+"(CompoundTextChange:"
				+label
				+")"+"\n";
		for(ITextOperation item : operations){
			ret += item.toString(level + 1);
			if(!ret.endsWith("\n")){
				ret += "\n";
			}
		}
		return ret;
	}
	@Override
	public NormalOperation getNormalOperation() throws Exception{
		// A single-leaf group, such as one wrapping a single insertion, unwraps to that leaf; two
		// or more leaves throw.
		if(operations.size() == 1){
			return operations.get(0);
		}else{
			throw new Exception();
		}
	}
	@Override
	public boolean isSame(IOperation operation){
		if(!(operation instanceof CompoundOperation)){
			return false;
		}
		CompoundOperation co = (CompoundOperation)operation;
		if(hash != co.getHash()){
			return false;
		}
		if(time != co.getTime()){
			return false;
		}
		if(!StringComparer.isSame(label, co.getLabel())){
			return false;
		}
		if(operations.size() != co.getOperations().size()){
			return false;
		}
		// Leaves are compared in order, so the same edits in a different order do not match.
		for(int i=0;i<operations.size();i++){
			if(!operations.get(i).isSame(co.getOperations().get(i))){
				return false;
			}
		}
		return true;
	}
}
