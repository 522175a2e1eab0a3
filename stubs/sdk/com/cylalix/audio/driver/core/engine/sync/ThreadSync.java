/*
 * Stand-in for a part of the Suppay audio reader's engine (com.cylalix.audio.driver.core), which can't be
 * had here. Nothing in the app starts the audio receive thread; these hold what ReceiveThread uses.
 */
package com.cylalix.audio.driver.core.engine.sync;

public class ThreadSync {

	public static final Object lock = new Object();
	public static final Object bufferLock = new Object();
	private static boolean waiting;
	private static volatile boolean data;

	public static boolean hasData() {
		return data;
	}

	public static void setWaiting(boolean on) {
		waiting = on;
	}
}
