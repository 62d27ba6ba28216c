/*
 * Placeholder that can wrap another operation and forward time, file, developer, leaves and
 * toString to it, returning -1 or null when nothing is wrapped. restoreOriginal swaps wrapped
 * placeholders in a list back to the operations they wrap.
 */
package galvotec.operation;

import java.util.List;

public class NullOperation extends AbstractOperation {
	
	private IOperation originalObject = null;
	
	public NullOperation(){
		// Own fields hold -1 and null; the getters below ignore them and consult the wrapped
		// operation instead.
		super(-1,null);
	}
	
	public NullOperation(IOperation original){
		super(-1,null);
		originalObject = original;
	}
		
	public IOperation getOriginalOperation(){return originalObject;}
	
	@Override
	public long getTime(){
		if(originalObject == null){
			return -1;
		}else{
			return originalObject.getTime();
		}
	}
	@Override
	public String getFile(){
		if(originalObject == null){
			return null;
		}else{
			return originalObject.getFile();
		}
	}
	@Override
	public String getDeveloper(){
		if(originalObject == null){
			return null;
		}else{
			return originalObject.getDeveloper();
		}
	}
	@Override
	public List<NormalOperation> getLeaves(){
		if(originalObject == null){
			return null;
		}else{
			return originalObject.getLeaves();
		}
	}
	@Override
	public String toString(){
		if(originalObject == null){
			// Returns null itself rather than a string when nothing is wrapped.
			return null;
		}else{
			return originalObject.toString();
		}
	}
	
	public static List<IOperation> restoreOriginal(List<IOperation> operations){
		// Changes the given list in place and returns it; placeholders with nothing wrapped stay
		// where they are.
		for(int i=0; i<operations.size(); i++){
			IOperation op = operations.get(i);
			if(op instanceof NullOperation){
				NullOperation o = (NullOperation)op;
				if(o.getOriginalOperation() != null){
					operations.set(i, o.getOriginalOperation());
				}
			}
		}
		return operations;
	}
	/**
	 * Always false, even against itself.
	 */
	@Override
	public boolean isSame(IOperation operation) {return false;}
}
