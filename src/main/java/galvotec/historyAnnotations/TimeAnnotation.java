package galvotec.historyAnnotations;

/**
 * Annotation covering a time span; start and end are stored as given, unchecked.
 */
public class TimeAnnotation implements IHistoryAnnotation {
	
	private long start;
	private long end;
	private String annotation;

	/**
	 * 時間情報アノテーションを作成
	 * @param s 開始時刻
	 * @param e 終了時刻
	 * @param an 
	 */
	public TimeAnnotation(long s, long e, String an){
		start = s;
		end = e;
		annotation = an;
	}

	public long getStart(){return start;}
	public long getEnd(){return end;}
	@Override
	public String getAnnotation(){return annotation;}

}
