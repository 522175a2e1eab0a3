/*
 * Stand-in for the Suppay reader SDK's Utils (com.cylalix.bluetoothsdk.util), which can't be had here.
 */
package com.cylalix.bluetoothsdk.util;

public class Utils {

	/** The first len bytes as lower-case hex. */
	public static String bytesToHexString(byte[] bytes, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len && i < bytes.length; i++) sb.append(String.format("%02x", bytes[i] & 0xff));
		return sb.toString();
	}
}
