/*
 * Stand-in for the ZXB reader SDK's Bluetooth callbacks (com.dalledor.zxbbluetooth.sdk), which can't be
 * had here: the members the app and BluetoothController call.
 */
package com.dalledor.zxbbluetooth.sdk;

import android.bluetooth.BluetoothDevice;

public interface BluetoothListener {
	void onStateChanged(int state);
	void onDeviceFound(BluetoothDevice device, short rssi);
	void onDiscoveryStarted();
	void onDiscoveryFinished();
	void onBondStateChanged(BluetoothDevice device, int state);
	void onConnectStateChanged(BluetoothDevice device, int state);
	void onError(int errorCode);
}
