package com.app.util;

import android.util.Log;

/**
 * Log calls that can be silenced in one place.
 */
public class Utils_Log {

	public static boolean ENABLED = true;

	public static void d(String tag, String msg) {
		if (ENABLED) Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (ENABLED) Log.e(tag, String.valueOf(msg));
	}
}
