package com.minedex.bbpos.utils;

/**
 * Padding helpers for the fixed-width fields of the card protocols.
 */
public class StringUtils {

	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}

	/** Pads with zeros in front up to len characters. */
	public static String fillZeroBefore(String s, int len) {
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < len) sb.insert(0, '0');
		return sb.toString();
	}

	/** Like fillZeroBefore, but cuts to the last len characters when longer. */
	public static String sureZeroBefore(String s, int len) {
		String filled = fillZeroBefore(s, len);
		return filled.substring(filled.length() - len);
	}

	public static String fillZeroEnd(String s, int len) {
		return fillCharEnd(s, len, "0");
	}

	public static String fillSpaceEnd(String s, int len) {
		return fillCharEnd(s, len, " ");
	}

	public static String fillCharEnd(String s, int len, String c) {
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < len) sb.append(c);
		return sb.toString();
	}
}
