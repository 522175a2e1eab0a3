package com.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

	public static void showLoadingDialog(Activity activity, int resId) {
		showLoadingDialog(activity, activity.getString(resId));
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

	/** True when called again within 800 ms of the previous call. */
	public static boolean isFastDoubleClick() {
		long now = SystemClock.uptimeMillis();
		boolean fast = now - lastClickTime < 800;
		lastClickTime = now;
		return fast;
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/** A password of 6 to 32 characters without spaces. */
	public static boolean vaildPassword(Context context, String password) {
		return password != null && password.matches("\\S{6,32}");
	}

	public static void hideKeybord(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** True when the service of that full class name is running in this app. */
	public static boolean isServiceWork(Context context, String serviceName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(100)) {
			if (info.service.getClassName().equals(serviceName)) return true;
		}
		return false;
	}

	/** The current time as yyyy-MM-dd HH:mm:ss. */
	public static String getNowTime1() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The text of an asset file in UTF-8, or "" when it can't be read. */
	public static String readAsset(String name, Context context) {
		try {
			InputStream in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A tip with one button, which runs ok (may be null). */
	public static void TipsDialog(Activity activity, String msg, DialogInterface.OnClickListener ok) {
		Utils_Dialog.ShowTips(activity, msg, ok, null);
	}

	/** Closes the loading dialog when its screen goes away. */
	public static void destoryDialog() {
		dismissLoadingDialog();
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
