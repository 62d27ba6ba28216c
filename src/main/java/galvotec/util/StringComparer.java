package galvotec.util;

/**
 * 文字列の比較
 */
public class StringComparer {

	/**
	 * Null-safe equality: two nulls are the same, a null and a string are not.
	 */
	public static boolean isSame(String s1, String s2){
		if(s1 == null){
			return s2 == null;
		}
		// s1 is non-null here, so a null s2 gives false.
		return s1.equals(s2);
	}
}
