/*
 * Stand-in for the ZXB ("QPOS") Bluetooth reader SDK's ZxbManager (com.dalledor.zxbbluetooth.api), which
 * can't be had here. It finds the paired "ZXB" readers of stubs/data/readers.json, connects, and reads the
 * card of the "card" setting: the 8-byte block before the last two digits of each track is encrypted under
 * the track key that updateKey loads (sent encrypted under the readers' factory key, zftMainKey).
 */
package com.dalledor.zxbbluetooth.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalledor.zxbbluetooth.sdk.utils.Logger;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Properties;

import stubsdk.Reader;

public class ZxbManager {

	private static ZxbManager instance;
	private final Handler main = new Handler(Looper.getMainLooper());
	private ZxbListener listener;
	private BluetoothDevice device;
	private JSONObject reader;
	private byte[] trackKey;

	public static ZxbManager getInstance(Context context) {
		if (instance == null) instance = new ZxbManager();
		return instance;
	}

	public void setZxbListener(ZxbListener listener) {
		this.listener = listener;
	}

	public void setDebug(boolean debug) {
		Logger.setDebug(debug);
	}

	public boolean isEnabled() {
		return BluetoothAdapter.getDefaultAdapter().isEnabled();
	}

	public boolean openBluetooth() {
		return BluetoothAdapter.getDefaultAdapter().enable();
	}

	/** Reports each paired reader whose name starts with "ZXB". */
	public void startDiscovery() {
		post(new Runnable() {
			public void run() {
				listener.onDiscoveryStarted();
				for (BluetoothDevice d : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
					if (d.getName() != null && d.getName().startsWith("ZXB")) listener.onDeviceFound(d, (short) -60);
				}
				listener.onDiscoveryFinished();
			}
		});
	}

	public void cancelDiscovery() {}

	public void connect(final BluetoothDevice d) {
		reader = Reader.byAddress("zxb", d.getAddress());
		device = reader == null ? null : d;
		post(new Runnable() {
			public void run() {
				listener.onConnectStateChanged(d, reader == null ? BluetoothAdapter.STATE_DISCONNECTED : BluetoothAdapter.STATE_CONNECTED);
			}
		});
	}

	public void disconnect() {
		if (device == null) return;
		final BluetoothDevice d = device;
		device = null;
		reader = null;
		post(new Runnable() {
			public void run() {
				listener.onConnectStateChanged(d, BluetoothAdapter.STATE_DISCONNECTED);
			}
		});
	}

	public void destroy() {
		listener = null;
	}

	/** Model, firmware, serial number and battery. */
	public void getDeviceInfo() {
		final JSONObject r = reader;
		if (r == null) return;
		post(new Runnable() {
			public void run() {
				listener.onGetDeviceInfo(r.optString("model"), r.optString("firmware"), r.optString("sn"), 100);
			}
		});
	}

	/** Loads the track key: the first 16 bytes of the hex, decrypted under the factory key. */
	public void updateKey(String trackKey, String pinKey, String macKey) {
		this.trackKey = Reader.des(false, Reader.bytes(Reader.readers().optString("zftMainKey")),
				Reader.bytes(trackKey.substring(0, 32)));
		post(new Runnable() {
			public void run() {
				listener.onUpdateKey();
			}
		});
	}

	/** "00" a stripe card was swiped, "05" a chip card is in. */
	public void openCardReader(int timeout, int mode) {
		final boolean chip = Boolean.parseBoolean(Reader.card().getProperty("chip"));
		post(new Runnable() {
			public void run() {
				listener.onOpenCardReader(chip ? "05" : "00");
			}
		});
	}

	public void readTrackData() {
		final Properties card = Reader.card();
		post(new Runnable() {
			public void run() {
				listener.onReadTrackData(card.getProperty("pan"), "", track(card.getProperty("track2")),
						track(card.getProperty("track3", "")));
			}
		});
	}

	public void getPbocTradeData(String type, final String tradeDate, int timeout) {
		final Properties card = Reader.card();
		final byte[] random = new byte[4];
		new SecureRandom().nextBytes(random);
		post(new Runnable() {
			public void run() {
				listener.onGetPbocTradeData("00", tradeDate, Reader.hex(random), card.getProperty("pan"), "001",
						card.getProperty("expiry"), track(card.getProperty("track2")),
						"9F2608" + Reader.hex(random) + Reader.hex(random) + "9F3704" + Reader.hex(random));
			}
		});
	}

	/** Track text with D for =, F to an even length, its block before the last two digits encrypted. */
	String track(String track) {
		if (track.isEmpty()) return "";
		String t = track.replace('=', 'D');
		if (t.length() % 2 != 0) t += "F";
		int end = t.length() - 2;
		String block = Reader.hex(Reader.des(true, trackKey, Reader.bytes(t.substring(end - 16, end))));
		return t.substring(0, end - 16) + block + t.substring(end);
	}

	private void post(final Runnable r) {
		main.post(new Runnable() {
			public void run() {
				if (listener != null) r.run();
			}
		});
	}
}
