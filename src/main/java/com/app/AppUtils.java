/*
 * Masks str from index start up to end with asterisks: ("12345678", 2, 5) gives "12***678".
 */
package com.app;

public class AppUtils {
	
	public static String ConfundStar(String str,int start,int end)
	{
		int length = str.length();
		String sub_header = str.substring(0,start);
		String sub_ender = str.substring(end, length);
		String star = "";
		for(int i =start;i<end;i++)
		{
			star += "*";
		}
		return sub_header+star+sub_ender;
	}
	
}
