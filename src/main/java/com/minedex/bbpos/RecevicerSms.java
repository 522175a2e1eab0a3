/*
 * Receives SMS broadcasts, joins the body of every PDU in one broadcast into a single text, and
 * posts the first run of digits in it to the Handler given at construction, as a Message with what
 * 0. Nothing is posted when the text has no digit or the handler is null.
 */
package com.minedex.bbpos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecevicerSms extends BroadcastReceiver {

	private Context context;

	private StringBuilder Temp_Ch = null;
	private String Temp_Name = null;
	private static final String TAG = RecevicerSms.class.getSimpleName();
	public final static String Receive_Message = "android.provider.Telephony.SMS_RECEIVED";
	private Handler handler;

	public RecevicerSms(Handler handler) {
		this.handler = handler;
	}

	StringBuilder SMSMsg = new StringBuilder();

	@Override
	public void onReceive(Context context, Intent arg1) {
		System.out.println("=====sms====onReceive===");
		this.context = context;
		String intentActionName = arg1.getAction();
		if (Receive_Message.equals(intentActionName)) {
			Bundle bundle = arg1.getExtras();
			// "pdus" holds one byte array per SMS part, so a long message split across parts
			// arrives as several entries.
			Object[] objpdus = (Object[]) bundle.get("pdus");
			SmsMessage[] messagse = new SmsMessage[objpdus.length];
			for (int i = 0; i < objpdus.length; i++) {
				messagse[i] = SmsMessage.createFromPdu((byte[]) objpdus[i]);
			}
			Temp_Ch = new StringBuilder();
			// Bodies are appended in PDU order, while the sender is overwritten on each pass, so
			// the last part's address is the one kept.
			for (SmsMessage currMsg : messagse) {
				Temp_Ch.append(currMsg.getMessageBody());
				Temp_Name = currMsg.getDisplayOriginatingAddress();
			}
			System.out.println("短信发送者手机号 ：" + Temp_Name);

			String result = Temp_Ch.toString();
			String regEx = "[0-9]+"; // 表示数字0-9出现1-n次。
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(result);
			// Only the first match is used: for a body "Code 4821, valid 5 min" the result is
			// "4821".
			if (m.find()) {
				result = m.group();
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				if (handler != null)
					handler.sendMessage(msg);
			}

		}

	}

}
