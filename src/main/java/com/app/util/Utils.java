package com.app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared helpers: toasts, the one loading dialog, the double-click guard and the time stamp.
 */
public class Utils {

	private static ProgressDialog loadingDialog;
	private static long lastClickTime;

	public static void ShowToastCustom(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLoadingDialog(Activity activity, String text) {
		showLoadingDialog(activity, text, true);
	}

	/** Replaces any loading dialog still showing; nothing shows for a missing or closing screen. */
	public static void showLoadingDialog(Activity activity, String text, boolean cancelable) {
		dismissLoadingDialog();
		if (activity == null || activity.isFinishing()) return;
		loadingDialog = new ProgressDialog(activity);
		loadingDialog.setMessage(text);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.show();
	}

	public static void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		loadingDialog = null;
	}

	/** True when called again within two seconds of the previous call. */
	public static boolean isFastDoubleClick() {
		long now = SystemClock.uptimeMillis();
		boolean fast = lastClickTime != 0 && now - lastClickTime < 2000;
		lastClickTime = fast ? 0 : now;
		return fast;
	}

	/** The current time as yyyy-MM-dd HH:mm:ss. */
	public static String getNowTime1() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
