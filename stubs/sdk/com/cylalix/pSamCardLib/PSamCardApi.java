/*
 * Stand-in for the Suppay reader SDK's PSamCardApi (com.cylalix.pSamCardLib), which can't be had here:
 * the reader's security-chip commands, sent through the connected AndroidDeviceApi.
 */
package com.cylalix.pSamCardLib;

import com.cylalix.device.inter.AndroidDeviceApi;

import stubsdk.Reader;

public class PSamCardApi {

	private static AndroidDeviceApi device;

	public void setDeviapi(AndroidDeviceApi api) {
		device = api;
	}

	/** The reader's chip serial number. */
	public static String Return_CSN() {
		return device == null ? null : device.serial();
	}

	/** 15 bytes merchant number, 8 bytes terminal number (ASCII), then 90 00. */
	public static byte[] DeviceGetTNO() {
		String sn = Return_CSN();
		if (sn == null) return null;
		String tno = "000000000000000" + (sn + "00000000").substring(0, 8);
		byte[] reply = new byte[25];
		System.arraycopy(tno.getBytes(), 0, reply, 0, 23);
		reply[23] = (byte) 0x90;
		return reply;
	}

	/** Loads a working key (0 track, 1 PIN, 2 MAC). */
	public static byte[] DeviceUpdatePin(int which, byte[] key) {
		return Return_CSN() == null ? null : new byte[] {(byte) 0x90, 0x00};
	}

	public static byte[] DeviceResultConfirm() {
		return Return_CSN() == null ? null : new byte[] {(byte) 0x90, 0x00};
	}

	public static byte[] TRANSCOMMAND(byte[] cmd) {
		if (device == null) return null;
		byte[] out = new byte[300];
		int len = device.transCommand(cmd, cmd.length, out, 3000L);
		byte[] reply = new byte[len];
		System.arraycopy(out, 0, reply, 0, len);
		return reply;
	}

	/** A 12-digit amount as 6 BCD bytes. */
	public static byte[] getAmountBytes(String amount) {
		return str2Bcd(amount);
	}

	public static byte[] str2Bcd(String text) {
		return Reader.bytes(text.length() % 2 == 0 ? text : "0" + text);
	}
}
