/*
 * Stand-in for the Suppay reader SDK's BlueToothConfig (com.cylalix.bluetooth.util), which can't be had
 * here: the phone's Bluetooth adapter.
 */
package com.cylalix.bluetooth.util;

import android.bluetooth.BluetoothAdapter;

public class BlueToothConfig {

	public static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
}
