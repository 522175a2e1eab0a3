package com.app.dialog;

import android.app.Activity;

import com.app.util.Utils;

/**
 * The loading dialog shown while a request runs.
 */
public class DialogLoading_sina {

	public static void showLoadingDialog(Activity activity) {
		Utils.showLoadingDialog(activity, "加载中...", false);
	}

	public static void dismissLoadingDialog() {
		Utils.dismissLoadingDialog();
	}

	/** Closes the dialog when its screen goes away. */
	public static void destoryDialog() {
		Utils.dismissLoadingDialog();
	}
}
