/*
 * Stand-in for the Alipay payment SDK's PayTask (com.alipay.sdk.app), a billing service that can't be
 * had here: nobody can pay, so every order comes back unpaid (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {}

	/** Hands the order to the payment app; answers its result text. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={支付未完成};result={}";
	}
}
