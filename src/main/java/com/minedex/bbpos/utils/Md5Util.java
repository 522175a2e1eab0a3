/*
 * Hashes text, as UTF-8 bytes, with MD5 and returns 32 lower-case hex digits; a missing algorithm
 * or charset becomes an IllegalStateException.
 */
package com.minedex.bbpos.utils;

import java.security.MessageDigest;

/**
 * MD5 of a UTF-8 text, as lower-case hex.
 */
public class Md5Util {

	public static String getMd5Code(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
