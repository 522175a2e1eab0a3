/*
 * Stand-in for the ZXB reader SDK's ExecutorDelivery (com.dalledor.zxbbluetooth.sdk), which can't be had
 * here: hands callbacks to the given (main-thread) handler.
 */
package com.dalledor.zxbbluetooth.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

public class ExecutorDelivery {

	private final Handler handler;

	public ExecutorDelivery(Handler handler) {
		this.handler = handler;
	}

	public void postError(final BluetoothListener listener, final int errorCode) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) listener.onError(errorCode);
			}
		});
	}

	public void postResponse(final ResponseListener listener, final byte[] response) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) listener.onResponse(response);
			}
		});
	}

	public void postConnectStateChanged(final BluetoothListener listener, final BluetoothDevice device, final int state) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) listener.onConnectStateChanged(device, state);
			}
		});
	}
}
