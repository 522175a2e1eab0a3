/*
 * Tracks whether a Bluetooth link is up, in a static flag the headset receiver reads before
 * clearing device data.
 */
package com.minedex.bbpos;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.util.Utils_Log;
import com.minedex.bbpos.utils.BusinessUtils;

public class ReceiverBluetoothBroadcast extends BroadcastReceiver {
	private String TAG="ReceiverBluetoothBroadcast";
	public static boolean mIsConnected = false;
	@Override
	public void onReceive(Context context, Intent intent) {
	      if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {//这里监控连接状态。  
	    	  mIsConnected = true;
	      }
	      else if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {  
	    	  // Device identity is cleared only when the headset jack is empty as well.
	    	  if(!ReceiverAudioBroadcast.mIsHeadSetPlugged){
	    		  BusinessUtils.bind_key = "";
	    		  BusinessUtils.termInfo_initPwd = "";
	    		  BusinessUtils.id_device = "";
	    	  }
	    	  mIsConnected = false;
	      }
	      // Logs for any action, including ones that change nothing.
	      Utils_Log.e(TAG, "蓝牙设备出入："+mIsConnected);
	     
	}
	

}
