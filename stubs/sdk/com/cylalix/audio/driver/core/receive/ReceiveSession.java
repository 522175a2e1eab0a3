/*
 * Stand-in for a part of the Suppay audio reader's engine (com.cylalix.audio.driver.core), which can't be
 * had here. Nothing in the app starts the audio receive thread; these hold what ReceiveThread uses.
 */
package com.cylalix.audio.driver.core.receive;

import java.util.ArrayList;
import java.util.List;

public class ReceiveSession {

	/** 0 receiving, 1 decoded, 2 resend. */
	public int decodeStatus;
	public int receivedBytes;
	public final List<short[]> frames = new ArrayList<short[]>();
	private int status;

	/** 3 timed out, 4 retransmit. */
	public int getStatus() {
		return status;
	}

	public void updateDecoded(int decoded) {
		decodeStatus = decoded == 1 ? 0 : decodeStatus;
	}
}
