package com.minedex.bbpos.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.app.util.Utils_Dialog;

/**
 * Pays an order through the Alipay payment app and tells the user the result.
 */
public class Pay {

	private final Activity activity;

	public Pay(Activity activity) {
		this.activity = activity;
	}

	/** totalFee in yuan. The payment app runs off the main thread, as it must. */
	public void paynow(String subject, String body, String outTradeNo, String totalFee) {
		final String order = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + totalFee + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		new Thread() {
			@Override
			public void run() {
				final String result = new PayTask(activity).pay(order, true);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						String status = result.substring(result.indexOf('{') + 1, result.indexOf('}'));
						Utils_Dialog.ShowTips(activity, status.equals("9000") ? "支付成功"
								: status.equals("8000") ? "支付结果确认中" : "支付未完成");
					}
				});
			}
		}.start();
	}
}
