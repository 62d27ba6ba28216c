/*
 * Holds the developer name that init fetches from Whoami for new operations.
 */
package galvotec.base;

import galvotec.util.Whoami;

public class GeneralData {

	private static String developer;
	
	public static void init(){
		developer = Whoami.whoami();
	}
	
	public static String getDeveloper(){return developer;}
	
}
