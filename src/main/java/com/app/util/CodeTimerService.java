package com.app.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

/**
 * Runs the SMS code countdown while its screen may come and go; a screen that comes back binds
 * and hands its own handler over.
 */
public class CodeTimerService extends Service {

	private static Handler handler;
	private CodeTimer timer;
	private final SimpleBinder binder = new SimpleBinder();

	public static void setHandler(Handler handler) {
		CodeTimerService.handler = handler;
	}

	public class SimpleBinder extends Binder {
		public void setHandler(Handler handler) {
			CodeTimerService.setHandler(handler);
			if (timer != null) timer.setHandler(handler);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (timer != null) timer.cancel();
		timer = new CodeTimer(60000, 1000, handler, "重新获取");
		timer.start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (timer != null) timer.cancel();
		super.onDestroy();
	}
}
