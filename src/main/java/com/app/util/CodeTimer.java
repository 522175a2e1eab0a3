package com.app.util;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

/**
 * Counts down the wait before another SMS code may be asked for: each second it posts what=1001
 * with the button text, at the end END_RUNNING with the final text.
 */
public class CodeTimer extends CountDownTimer {

	public static final int IN_RUNNING = 1001;
	public static final int END_RUNNING = 1002;

	private Handler handler;
	private final String endText;

	public CodeTimer(long millisInFuture, long countDownInterval, Handler handler, String endText) {
		super(millisInFuture, countDownInterval);
		this.handler = handler;
		this.endText = endText;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		send(IN_RUNNING, (millisUntilFinished / 1000) + "秒后重发");
	}

	@Override
	public void onFinish() {
		send(END_RUNNING, endText);
	}

	private void send(int what, String text) {
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, what, text));
		}
	}
}
