/*
 * Passes Bluetooth broadcasts on to a Handler. Each discovered device is added once, by address,
 * to the shared BlueToothUtil.items list, and every discovery, new or repeated, sends
 * Device_Found. A dropped ACL link sends Device_Disconnected, and any other action is ignored.
 */
package com.minedex.bbpos.utils;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cylalix.bluetooth.util.BlueToothUtil;

/**
 * Collects the Bluetooth devices found into BlueToothUtil.items, without repeats, reports each one
 * found (SharedMSG.Device_Found)
 * and reports a lost connection (Device_Disconnected).
 */
public class BlueToothDeviceReceiver extends BroadcastReceiver {

	private final Handler handler;

	public BlueToothDeviceReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			boolean known = false;
			for (BlueToothUtil.Item item : BlueToothUtil.items) {
				// The match is by address because each broadcast carries its own BluetoothDevice
				// instance, so the same reader found twice is never the same object.
				known |= item.getDevice().getAddress().equals(device.getAddress());
			}
			if (!known) BlueToothUtil.items.add(new BlueToothUtil.Item(device));
			handler.sendEmptyMessage(SharedMSG.Device_Found);
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
			handler.sendEmptyMessage(SharedMSG.Device_Disconnected);
		}
	}
}
