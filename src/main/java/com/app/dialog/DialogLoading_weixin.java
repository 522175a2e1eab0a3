package com.app.dialog;

import android.app.Activity;

import com.app.util.Utils;

/**
 * The loading dialog with a title of the caller's choice.
 */
public class DialogLoading_weixin {

	public static void ShowTitleDialog(Activity activity, String title) {
		Utils.showLoadingDialog(activity, title, false);
	}

	public static void DismissProgressDialog() {
		Utils.dismissLoadingDialog();
	}

	/** Closes the dialog when its screen goes away. */
	public static void destoryDialog() {
		Utils.dismissLoadingDialog();
	}
}
