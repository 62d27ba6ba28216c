/*
 * Kinds of copy, cut and paste; parseType maps a name case-insensitively, returns NO for any other
 * string and throws on null.
 */
package galvotec.operation;

/**
 * コピー・カット・ペーストの種類
 */
public enum CcpType {

	/** コピー */
	COPY,
	/** カット */
	CUT,
	/** ペースト */
	PASTE,
	/** コピー・カット・ペースト以外 */
	NO;
	
	public static CcpType parseType(String str){
		if(str.compareToIgnoreCase("copy") == 0){
			return COPY;
		}
		else if(str.compareToIgnoreCase("cut") == 0){
			return CUT;
		}
		else if(str.compareToIgnoreCase("paste") == 0){
			return PASTE;
		}else{
			return NO;
		}
	}
	
}
