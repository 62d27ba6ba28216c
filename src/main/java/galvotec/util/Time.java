package galvotec.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 時刻の表示
 */
public class Time {

	/**
	 * Local date and time with milliseconds, e.g. 2026/12/12 16:23:14.123.
	 */
	public static String toUsefulFormat(long time){
		// Uses the JVM default time zone; a new formatter per call avoids sharing
		// SimpleDateFormat.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(time));
	}
}
