package com.minedex.bbpos.utils;

import android.util.Base64;

/**
 * Base64 text of pictures sent to the server.
 */
public class BASE64 {

	/** The Base64 text, on one line, of len bytes of data from offset. */
	public static String encode(byte[] data, int offset, int len) {
		return Base64.encodeToString(data, offset, len, Base64.NO_WRAP);
	}
}
