/*
 * Gives the JVM's user.name system property, the current user's name.
 */
package galvotec.util;

/**
 * 実行中のユーザ名
 */
public class Whoami {

	public static String whoami(){
		return System.getProperty("user.name");
	}
}
