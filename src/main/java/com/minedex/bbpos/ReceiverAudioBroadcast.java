/*
 * Tracks the headset-jack plug state in a static flag read by the Bluetooth receiver, and
 * rebroadcasts it as MESSAGE_HEADSET_STATUS.
 */
package com.minedex.bbpos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.util.Utils_Log;
import com.minedex.bbpos.utils.BusinessUtils;

public class ReceiverAudioBroadcast extends BroadcastReceiver {
	private String TAG = "AudioBroadcastReceiver";
	public static boolean mIsHeadSetPlugged = false;
	public Intent intent2;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
			// A state of 0 means unplugged and 1 plugged; an absent extra gives -1, which only
			// logs and leaves the flag unchanged.
			int state = intent.getIntExtra("state", -1);
			switch (state) {
			case 0:
				// The stored device identity is kept while a Bluetooth link is still up, since a
				// reader may be attached that way.
				if (!ReceiverBluetoothBroadcast.mIsConnected) {
					BusinessUtils.bind_key = "";
					BusinessUtils.termInfo_initPwd = "";
					BusinessUtils.id_device = "";
				}
				mIsHeadSetPlugged = false;
				break;
			case 1:
				mIsHeadSetPlugged = true;
				break;
			default:
				Utils_Log.d(TAG, "未知状态");
			}
			// Sent for every headset event, including unknown states, carrying the current flag.
			intent2 = new Intent();
			intent2.setAction("MESSAGE_HEADSET_STATUS");
			intent2.putExtra("status", mIsHeadSetPlugged);
			context.sendBroadcast(intent2);
			Utils_Log.e(TAG, "音频设备出入："+mIsHeadSetPlugged);
		}
	}
	

}
