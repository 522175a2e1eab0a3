/*
 * Stand-in for a part of the Suppay audio reader's engine (com.cylalix.audio.driver.core), which can't be
 * had here. Nothing in the app starts the audio receive thread; these hold what ReceiveThread uses.
 */
package com.cylalix.audio.driver.core.engine.util;

public class CodecMode {

	public static final int uploadMode = 1;
	public static int mode = 0;
}
