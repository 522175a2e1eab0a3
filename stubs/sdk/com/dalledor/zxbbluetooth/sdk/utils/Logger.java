/*
 * Stand-in for the ZXB reader SDK's Logger (com.dalledor.zxbbluetooth.sdk.utils), which can't be had here.
 */
package com.dalledor.zxbbluetooth.sdk.utils;

import android.util.Log;

public class Logger {

	private static final String TAG = "ZxbBluetooth";
	private static boolean debug;

	public static void setDebug(boolean on) {
		debug = on;
	}

	public static void d(String msg) {
		if (debug) Log.d(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
