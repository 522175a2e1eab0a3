/*
 * Stand-in for cn.com.fmsh.util.FM_Bytes, which can't be had here.
 */
package cn.com.fmsh.util;

public class FM_Bytes {

	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) return "";
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) sb.append(String.format("%02X", b & 0xff));
		return sb.toString();
	}
}
