/*
 * Stand-in for the ZXB reader SDK's PacketsUtils (com.dalledor.zxbbluetooth.sdk.utils), which can't be had
 * here. A packet here is: 0x02, a 2-byte big-endian length, that many bytes, 0x03; an ack is 0x06 alone.
 */
package com.dalledor.zxbbluetooth.sdk.utils;

public class PacketsUtils {

	public static boolean checkAckPackets(byte[] packets) {
		return packets.length == 1 && packets[0] == 0x06;
	}

	/** True when the bytes hold one whole packet. */
	public static boolean checkPacketsLength(byte[] packets) {
		if (packets.length < 4 || packets[0] != 0x02) return false;
		int len = ((packets[1] & 0xff) << 8) | (packets[2] & 0xff);
		return packets.length >= len + 4;
	}

	public static void clearPacketIndex() {}
}
