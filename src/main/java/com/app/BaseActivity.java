package com.app;

import android.os.Bundle;
import android.os.SystemClock;


/**
 * Subclasses supply the layout id and three hooks, called in the order InitView, InitListener,
 * InitProcess once the layout is set.
 */
public abstract class BaseActivity extends BaseRawActivity {

	public abstract int InitLayout();

	public abstract void InitView();

	public abstract void InitListener();

	public abstract void InitProcess();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(InitLayout());
		InitView();
		InitListener();
		InitProcess();
	}

	private long lastClickTime;

	/** True when called again within two seconds of the previous call on this screen. */
	public boolean isFastDoubleClick() {
		long now = SystemClock.uptimeMillis();
		boolean fast = lastClickTime != 0 && now - lastClickTime < 2000;
		lastClickTime = fast ? 0 : now;
		return fast;
	}
}
