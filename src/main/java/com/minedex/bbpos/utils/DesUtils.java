/*
 * Encrypts or decrypts raw blocks with DES or triple DES, in ECB mode with no padding, so data
 * must be a whole number of 8-byte blocks. Any exception inside, key errors included, becomes an
 * IllegalArgumentException.
 */
package com.minedex.bbpos.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES with an 8-byte key, two-key triple DES with a 16-byte key; ECB, no padding.
 */
public class DesUtils {

	public static byte[] encrypt(byte[] data, byte[] key) {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(byte[] data, byte[] key) {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	public static byte[] decryptDes(byte[] data, byte[] key) {
		return decrypt(data, key);
	}

	private static byte[] run(int mode, byte[] data, byte[] key) {
		try {
			Cipher cipher;
			if (key.length == 8) {
				cipher = Cipher.getInstance("DES/ECB/NoPadding");
				cipher.init(mode, new SecretKeySpec(key, "DES"));
			} else {
				// A key that is not 8 bytes is read as K1K2 and stretched to K1K2K1, copying bytes
				// 0-15 and then 0-7 again. Under 16 bytes this fails, and anything beyond 16 bytes
				// is ignored.
				byte[] k3 = new byte[24];
				System.arraycopy(key, 0, k3, 0, 16);
				System.arraycopy(key, 0, k3, 16, 8);
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
				cipher.init(mode, new SecretKeySpec(k3, "DESede"));
			}
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
