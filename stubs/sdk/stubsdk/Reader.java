/*
 * Shared part of the card-reader stand-ins (not a library of its own): the card they present (setting
 * "card", default stubs/data/card.properties), the readers of stubs/data/readers.json, and DES.
 */
package stubsdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Reader {

	/** The card now at the reader. */
	public static Properties card() {
		Properties p = new Properties();
		try {
			FileInputStream in = new FileInputStream(System.getProperty("card", "stubs/data/card.properties"));
			p.load(in);
			in.close();
		} catch (Exception e) {
			throw new IllegalStateException("card setting: " + e, e);
		}
		return p;
	}

	public static JSONObject readers() {
		try {
			return new JSONObject(new String(Files.readAllBytes(new File("stubs/data/readers.json").toPath()), "UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException("stubs/data/readers.json: " + e, e);
		}
	}

	/** The reader of that kind whose Bluetooth address is given, or null. */
	public static JSONObject byAddress(String kind, String address) {
		JSONArray all = readers().optJSONArray("readers");
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.optJSONObject(i);
			if (r.optString("kind").equals(kind) && r.optString("address").equalsIgnoreCase(address)) return r;
		}
		return null;
	}

	/** DES for an 8-byte key, two-key triple DES for 16; ECB, no padding. */
	public static byte[] des(boolean encrypt, byte[] key, byte[] data) {
		try {
			byte[] k = key;
			String name = "DES";
			if (key.length == 16) {
				k = new byte[24];
				System.arraycopy(key, 0, k, 0, 16);
				System.arraycopy(key, 0, k, 16, 8);
				name = "DESede";
			}
			Cipher c = Cipher.getInstance(name + "/ECB/NoPadding");
			c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, name));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	public static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X", x & 0xff));
		return sb.toString();
	}

	/** Pads hex text with F to a whole number of 8-byte blocks. */
	public static String padF(String hex) {
		StringBuilder sb = new StringBuilder(hex);
		while (sb.length() % 16 != 0) sb.append('F');
		return sb.toString();
	}

	/** The ISO-0 PIN block of the card's PIN and PAN, in clear. */
	public static byte[] pinBlock(String pin, String pan) {
		String p = String.format("%02d", pin.length()) + pin;
		while (p.length() < 16) p += "F";
		byte[] a = bytes(p);
		byte[] b = bytes("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
		for (int i = 0; i < 8; i++) a[i] ^= b[i];
		return a;
	}

	/**
	 * A swipe as a BBPOS reader reports it: the tracks encrypted under the work key made from the
	 * reader's KSN, a random number and the master key for its serial's first four characters.
	 */
	public static java.util.Hashtable<String, String> swipe(String serial, String ksn) {
		Properties card = card();
		byte[] master = bytes(readers().optJSONObject("masterKeys").optString(serial.substring(0, 4)));
		byte[] ksn8 = bytes(ksn.substring(0, 16));
		byte[] variant = master.clone();
		for (int i : new int[] {0, 1, 2, 3, 8, 9, 10, 11}) variant[i] ^= (byte) 0xC0;
		byte[] tmp = new byte[16];
		System.arraycopy(des(true, master, ksn8), 0, tmp, 0, 8);
		System.arraycopy(des(true, variant, ksn8), 0, tmp, 8, 8);
		byte[] random = new byte[8];
		new java.security.SecureRandom().nextBytes(random);
		byte[] flipped = random.clone();
		for (int i = 0; i < 8; i++) flipped[i] ^= (byte) 0xFF;
		byte[] work = new byte[16];
		System.arraycopy(des(true, tmp, random), 0, work, 0, 8);
		System.arraycopy(des(true, tmp, flipped), 0, work, 8, 8);
		java.util.Hashtable<String, String> data = new java.util.Hashtable<String, String>();
		String pan = card.getProperty("pan");
		data.put("maskedPAN", pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4));
		data.put("ksn", ksn);
		data.put("randomNumber", hex(random));
		data.put("expiryDate", card.getProperty("expiry"));
		data.put("encTrack2", hex(des(true, work,
				bytes(padF(card.getProperty("track2").replace('=', 'D'))))));
		String track3 = card.getProperty("track3", "");
		data.put("encTrack3", track3.isEmpty() ? "" : hex(des(true, work,
				bytes(padF(track3.replace('=', 'D'))))));
		return data;
	}
}
