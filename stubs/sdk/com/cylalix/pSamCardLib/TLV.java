/*
 * Stand-in for the Suppay reader SDK's TLV (com.cylalix.pSamCardLib), which can't be had here.
 */
package com.cylalix.pSamCardLib;

public class TLV {

	private final byte tag;
	private final byte[] data;

	public TLV(byte tag, byte[] data) {
		this.tag = tag;
		this.data = data;
	}

	public byte getTag() {
		return tag;
	}

	public byte[] getData() {
		return data;
	}
}
