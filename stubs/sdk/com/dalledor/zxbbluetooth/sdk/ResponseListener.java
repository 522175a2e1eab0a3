/*
 * Stand-in for the ZXB reader SDK's response callback (com.dalledor.zxbbluetooth.sdk), which can't be had here.
 */
package com.dalledor.zxbbluetooth.sdk;

public interface ResponseListener {
	void onResponse(byte[] response);
}
