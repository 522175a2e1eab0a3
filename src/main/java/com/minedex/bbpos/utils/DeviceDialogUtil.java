/*
 * Offers a chooser of Bluetooth readers and reports the outcome to a Handler. Paired devices are
 * first merged into the shared BlueToothUtil.items list, skipping addresses already there, and the
 * list is then shown by name and address. Choosing one sends Device_Ensured with the device as the
 * message object, Cancel sends No_Device_Selected, and an empty list sends No_Device with no
 * dialog.
 */
package com.minedex.bbpos.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Handler;

import com.cylalix.bluetooth.util.BlueToothUtil;

/**
 * The chooser of the Bluetooth readers found so far and the phone's paired ones:
 * SharedMSG.Device_Ensured with the chosen device, No_Device_Selected on cancel, No_Device when there is none.
 */
public class DeviceDialogUtil {

	private final Handler handler;

	public DeviceDialogUtil(Handler handler) {
		this.handler = handler;
	}

	public void listDevice(Activity activity) {
		// The labelled continue moves on to the next paired device as soon as its address is found
		// in the list.
		paired: for (BluetoothDevice d : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			for (BlueToothUtil.Item item : BlueToothUtil.items) {
				if (item.getDevice().getAddress().equals(d.getAddress())) continue paired;
			}
			BlueToothUtil.items.add(new BlueToothUtil.Item(d));
		}
		if (BlueToothUtil.items.isEmpty()) {
			handler.sendEmptyMessage(SharedMSG.No_Device);
			return;
		}
		String[] names = new String[BlueToothUtil.items.size()];
		for (int i = 0; i < names.length; i++) {
			BluetoothDevice d = BlueToothUtil.items.get(i).getDevice();
			names[i] = d.getName() + " (" + d.getAddress() + ")";
		}
		new AlertDialog.Builder(activity).setTitle("选择设备").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is a position in names, and names was built from items in the same order.
				handler.obtainMessage(SharedMSG.Device_Ensured, BlueToothUtil.items.get(which).getDevice()).sendToTarget();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(SharedMSG.No_Device_Selected);
			}
		}).show();
	}
}
