/*
 * Runs a card trade on a Bluetooth BBPOS reader. onCreate builds a CardTrade whose runnable asks
 * the reader to check for a card, then lists devices through DeviceDialogUtil. Picking one opens
 * the link; any other answer closes the screen. Once connected, the reader's device info gives its
 * serial number, stored in BusinessUtils.id_device, and its first four characters start the trade.
 * A magnetic swipe is decrypted through BankCardSwipeActivity.onSwipe. A lost link closes the
 * screen.
 */
package com.minedex.bbpos.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bbpos.wisepad.WisePadController;
import com.minedex.bbpos.Base3Activity;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.BusinessUtils;
import com.minedex.bbpos.utils.CardTrade;
import com.minedex.bbpos.utils.DeviceDialogUtil;
import com.minedex.bbpos.utils.SharedMSG;

import java.util.Hashtable;

/**
 * Card payment or balance inquiry with the "BBPos" Bluetooth reader, as ZftBankCardBluetoothActivity
 * does it with its reader: the reader is chosen among the phone's, its serial number names it, then
 * CardTrade runs the trade.
 */
public class BankCardBluetoothActivity extends Base3Activity {

	BankCardBluetoothActivity activity = this;
	CardTrade trade;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card_bluetooth);
		((TextView) findViewById(R.id.tv_title)).setText("蓝牙刷卡");
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		trade = new CardTrade(this, new Runnable() {
			@Override
			public void run() {
				wisePadController.checkCard();
			}
		});
		// Marks the trade's terminal model; the audio-jack screen sets "aishua" here instead.
		BusinessUtils.termModel = "BBPOS";
		new DeviceDialogUtil(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SharedMSG.Device_Ensured) {
					wisePadController.startBTv2((BluetoothDevice) msg.obj);
				} else {
					finish();
				}
			}
		}).listDevice(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every close, including the one that follows a lost link.
		wisePadController.stopBTv2();
	}

	@Override
	public void onBTv2Connected(BluetoothDevice device) {
		wisePadController.getDeviceInfo();
	}

	@Override
	public void onBTv2Disconnected() {
		ShowToast("连接设备失败！");
		finish();
	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> info) {
		BusinessUtils.id_device = info.get("serialNumber");
		// The serial must have at least four characters, or substring throws; a ten-character
		// serial starts the trade with its first four.
		trade.start(BusinessUtils.id_device.substring(0, 4));
	}

	@Override
	public void onReturnCheckCardResult(WisePadController.CheckCardResult result, Hashtable<String, String> decodeData) {
		// Any result other than a magnetic-stripe read shows a toast and asks the reader to check
		// again, so the screen waits until a swipe succeeds.
		if (result != WisePadController.CheckCardResult.MCR) {
			ShowToast("刷卡失败,请重新刷卡");
			wisePadController.checkCard();
			return;
		}
		BankCardSwipeActivity.onSwipe(trade, decodeData);
	}
}
