/*
 * Stand-in for the Suppay reader SDK's AndroidDeviceApi (com.cylalix.device.inter), which can't be had
 * here. It finds the paired "Suppay" readers, connects to one of stubs/data/readers.json and answers
 * the commands as that reader would: F0 F0 reads the card of the "card" setting (stripe or chip), F0 F1 gives the PIN
 * block; tracks and PIN block are encrypted under the key derived from the random number it sends along,
 * as BbposEncodeUtil.decodeTyTrack undoes.
 */
package com.cylalix.device.inter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cylalix.bluetooth.util.BlueToothUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Properties;

import stubsdk.Reader;

public class AndroidDeviceApi {

	private JSONObject reader;
	private byte[] random;

	/** Starts Bluetooth discovery: each paired Suppay reader is found (ACTION_FOUND), as discovery would. */
	public void init(final Context context, Object[] args) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (BluetoothDevice d : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
					if (d.getName() != null && d.getName().startsWith("Suppay")) {
						context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d)
								.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
					}
				}
			}
		});
	}

	/** Connects to a paired Suppay reader. */
	public boolean connect(BluetoothDevice device) {
		if (device == null || !BluetoothAdapter.getDefaultAdapter().getBondedDevices().contains(device)) return false;
		reader = Reader.byAddress("suppay", device.getAddress());
		BlueToothUtil.ACL_BT_CONN_STATE = reader != null;
		return reader != null;
	}

	public boolean disConnect() {
		reader = null;
		BlueToothUtil.ACL_BT_CONN_STATE = false;
		return true;
	}

	/** The reader's serial number, or null when none is connected. */
	public String serial() {
		return reader == null ? null : reader.optString("sn");
	}

	/** Runs a command; the reply (status word last) goes into out, its length is returned. */
	public int transCommand(byte[] cmd, int len, byte[] out, long timeout) {
		byte[] reply = reply(cmd);
		System.arraycopy(reply, 0, out, 0, reply.length);
		return reply.length;
	}

	byte[] reply(byte[] cmd) {
		if (reader == null) return new byte[] {(byte) 0x6F, 0x00};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Properties card = Reader.card();
		String pan = card.getProperty("pan");
		if ((cmd[0] & 0xff) == 0xF0 && (cmd[1] & 0xff) == 0xF0) {
			random = new byte[8];
			new SecureRandom().nextBytes(random);
			byte[] key = key(random);
			String track2 = Reader.padF(card.getProperty("track2").replace('=', 'D'));
			String track3 = card.getProperty("track3", "");
			byte[] enc2 = Reader.des(true, key, Reader.bytes(track2));
			byte[] enc3 = track3.isEmpty() ? new byte[0] : Reader.des(true, key, Reader.bytes(Reader.padF(track3.replace('=', 'D'))));
			byte[] panBcd = Reader.bytes(pan.length() % 2 == 0 ? pan : pan + "F");
			byte[] expiry = Reader.bytes(card.getProperty("expiry"));
			if (Boolean.parseBoolean(card.getProperty("chip"))) {
				out.write(0x01);
				tlv(out, 1, new byte[] {0x01});
				tlv(out, 2, panBcd);
				tlv(out, 3, Reader.bytes("9F2608" + "0123456789ABCDEF"));
				tlv(out, 4, enc2);
				tlv(out, 5, random);
				tlv(out, 6, expiry);
			} else {
				out.write(0x00);
				tlv(out, 1, panBcd);
				tlv(out, 2, enc2);
				tlv(out, 3, enc3);
				tlv(out, 4, expiry);
				tlv(out, 5, new byte[0]);
				tlv(out, 6, random);
			}
		} else if ((cmd[0] & 0xff) == 0xF0 && (cmd[1] & 0xff) == 0xF1 && random != null) {
			byte[] block = Reader.des(true, key(random), Reader.pinBlock(card.getProperty("pin"), pan));
			out.write(block, 0, block.length);
		}
		out.write(0x90);
		out.write(0x00);
		return out.toByteArray();
	}

	/** The key made from the random number: DES of it and of its complement under the default key. */
	static byte[] key(byte[] random) {
		byte[] def = Reader.bytes("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
		byte[] flipped = random.clone();
		for (int i = 0; i < 8; i++) flipped[i] ^= (byte) 0xFF;
		byte[] key = new byte[16];
		System.arraycopy(Reader.des(true, def, random), 0, key, 0, 8);
		System.arraycopy(Reader.des(true, def, flipped), 0, key, 8, 8);
		return key;
	}

	static void tlv(ByteArrayOutputStream out, int tag, byte[] data) {
		out.write(tag);
		out.write(data.length);
		out.write(data, 0, data.length);
	}
}
