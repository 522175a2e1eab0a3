package com.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.app.AppManager;

/**
 * Message dialogs with an OK button (and a cancel button when a listener for it is given).
 */
public class Utils_Dialog {

	public static void ShowTips(Context context, String msg) {
		ShowTips(context, msg, null, null);
	}

	public static void ShowTips(Context context, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		ShowMsgTips(context, msg, ok, cancel, true);
	}

	public static void ShowTips(Context context, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel, boolean cancelable) {
		ShowMsgTips(context, msg, ok, cancel, cancelable);
	}

	public static void ShowMsgTips(Context context, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(msg)
				.setCancelable(cancelable)
				.setPositiveButton("确定", ok);
		if (cancel != null) {
			builder.setNegativeButton("取消", cancel);
		}
		builder.create().show();
	}

	/** A service has no window of its own: the tip shows over the current screen, else as a toast. */
	public static void ServiceShowTips(Context context, String msg) {
		Context screen = AppManager.getAppManager().currentActivity();
		if (screen != null) {
			ShowTips(screen, msg);
		} else {
			Utils.ShowToastCustom(context, msg);
		}
	}
}
