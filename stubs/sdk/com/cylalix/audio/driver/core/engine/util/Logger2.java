/*
 * Stand-in for a part of the Suppay audio reader's engine (com.cylalix.audio.driver.core), which can't be
 * had here. Nothing in the app starts the audio receive thread; these hold what ReceiveThread uses.
 */
package com.cylalix.audio.driver.core.engine.util;

import android.util.Log;

public class Logger2 {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
