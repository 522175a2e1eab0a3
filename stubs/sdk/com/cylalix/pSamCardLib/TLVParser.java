/*
 * Stand-in for the Suppay reader SDK's TLVParser (com.cylalix.pSamCardLib), which can't be had here.
 * Items are one tag byte, one length byte, then the data; only the tags given are kept.
 */
package com.cylalix.pSamCardLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TLVParser {

	private final byte[] tags;

	public TLVParser(byte[] tags) {
		this.tags = tags;
	}

	public TLV[] getTLVs(byte[] data) {
		List<TLV> found = new ArrayList<TLV>();
		for (int i = 0; i + 1 < data.length;) {
			byte tag = data[i];
			int len = data[i + 1] & 0xff;
			if (i + 2 + len > data.length) break;
			boolean known = false;
			for (byte t : tags) known |= t == tag;
			if (known) found.add(new TLV(tag, Arrays.copyOfRange(data, i + 2, i + 2 + len)));
			i += 2 + len;
		}
		return found.toArray(new TLV[0]);
	}
}
