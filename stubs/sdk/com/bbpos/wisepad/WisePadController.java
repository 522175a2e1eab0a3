/*
 * Stand-in for the BBPOS Bluetooth reader SDK's WisePadController (com.bbpos.wisepad), which can't be had
 * here: the members the app calls.
 */
package com.bbpos.wisepad;

import android.content.Context;

public class WisePadController {

	public interface WisePadControllerListener {
	}

	private static WisePadController instance;
	private WisePadControllerListener listener;

	public static WisePadController getInstance(Context context, WisePadControllerListener listener) {
		if (instance == null) instance = new WisePadController();
		instance.listener = listener;
		return instance;
	}
}
