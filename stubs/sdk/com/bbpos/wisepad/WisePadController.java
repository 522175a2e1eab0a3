/*
 * Stand-in for the BBPOS Bluetooth reader SDK's WisePadController (com.bbpos.wisepad), which can't be
 * had here: connects to a paired BBPOS reader of stubs/data/readers.json and reads the card of the
 * "card" setting, its tracks encrypted as a BBPOS reader does (stubsdk.Reader.swipe).
 */
package com.bbpos.wisepad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Hashtable;

import stubsdk.Reader;

public class WisePadController {

	public enum CheckCardResult { NONE, MCR }

	public interface WisePadControllerListener {
		void onBTv2Connected(BluetoothDevice device);

		void onBTv2Disconnected();

		void onReturnDeviceInfo(Hashtable<String, String> info);

		void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> decodeData);
	}

	private static WisePadController instance;
	private final Handler main = new Handler(Looper.getMainLooper());
	private WisePadControllerListener listener;
	private JSONObject reader;

	public static WisePadController getInstance(Context context, WisePadControllerListener listener) {
		if (instance == null) instance = new WisePadController();
		instance.listener = listener;
		return instance;
	}

	/** Connects to the device if it is a paired BBPOS reader. */
	public void startBTv2(final BluetoothDevice device) {
		boolean paired = BluetoothAdapter.getDefaultAdapter().getBondedDevices().contains(device);
		reader = paired ? Reader.byAddress("bbpos", device.getAddress()) : null;
		main.post(new Runnable() {
			public void run() {
				if (reader != null) listener.onBTv2Connected(device);
				else listener.onBTv2Disconnected();
			}
		});
	}

	public void stopBTv2() {
		reader = null;
	}

	/** The reader's serial number and KSN. */
	public void getDeviceInfo() {
		final JSONObject r = reader;
		main.post(new Runnable() {
			public void run() {
				Hashtable<String, String> info = new Hashtable<String, String>();
				if (r != null) {
					info.put("serialNumber", r.optString("sn"));
					info.put("ksn", r.optString("ksn"));
				}
				listener.onReturnDeviceInfo(info);
			}
		});
	}

	public void checkCard() {
		final JSONObject r = reader;
		main.post(new Runnable() {
			public void run() {
				listener.onReturnCheckCardResult(r == null ? CheckCardResult.NONE : CheckCardResult.MCR,
						r == null ? new Hashtable<String, String>() : Reader.swipe(r.optString("sn"), r.optString("ksn")));
			}
		});
	}
}
