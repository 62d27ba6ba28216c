/*
 * Annotation tied to one timestamp; toString prints the time, a space, then the text, such as
 * "1500 note".
 */
package galvotec.historyAnnotations;

public class OperationAnnotation implements IHistoryAnnotation {

	private long time;
	private String annotation;
	
	public OperationAnnotation(long t, String an){
		time = t;
		annotation = an;
	}
	
	public long getTime(){return time;}
	@Override
	public String getAnnotation(){return annotation;}
	
	@Override
	public String toString(){
		return time+" "+annotation;
	}
	
}
