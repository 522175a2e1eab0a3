/*
 * Stand-in for the Suppay reader SDK's BlueToothUtil (com.cylalix.bluetooth.util), which can't be had
 * here: whether a reader is connected, and the devices found so far.
 */
package com.cylalix.bluetooth.util;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class BlueToothUtil {

	public static boolean ACL_BT_CONN_STATE = false;

	public static List<Item> items = new ArrayList<Item>();

	/** A found device. */
	public static class Item {
		private final BluetoothDevice device;

		public Item(BluetoothDevice device) {
			this.device = device;
		}

		public BluetoothDevice getDevice() {
			return device;
		}
	}
}
