package galvotec.util;

/**
 * メッセージの出力
 */
public class Msg {

	/**
	 * Normal messages go to standard output; informationDialog uses standard error.
	 */
	public static void print(String msg){
		System.out.println(msg);
	}

	/**
	 * This library has no window, so the message goes to standard error.
	 */
	public static void informationDialog(String msg){
		System.err.println(msg);
	}
}
