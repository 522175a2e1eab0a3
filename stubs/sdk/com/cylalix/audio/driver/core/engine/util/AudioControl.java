/*
 * Stand-in for a part of the Suppay audio reader's engine (com.cylalix.audio.driver.core), which can't be
 * had here. Nothing in the app starts the audio receive thread; these hold what ReceiveThread uses.
 */
package com.cylalix.audio.driver.core.engine.util;

public class AudioControl {

	public static int readCount;
	private static boolean pending;

	public static void markReadStart() {}

	public static void markFrame() {}

	public static void clearPending() {
		pending = false;
	}

	public static void resumeRecording() {}
}
