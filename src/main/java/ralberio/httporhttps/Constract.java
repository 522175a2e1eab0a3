/*
 * Holds one shared mutable cookie string, separate from CONFIG.cookie.
 */
package ralberio.httporhttps;

public class Constract {
	public static String cookie="";

}
