/*
 * Stand-in for a part of the Suppay audio reader's engine (com.cylalix.audio.driver.core), which can't be
 * had here. Nothing in the app starts the audio receive thread; these hold what ReceiveThread uses.
 */
package com.cylalix.audio.driver.core.engine.record;

public class AudioReader {

	/** No microphone here: nothing is read. */
	public int read(short[] buffer, int offset, int count) {
		return 0;
	}
}
