package com.app;

import android.os.Bundle;

import com.app.util.Utils;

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

	/** True when called again within a second of the previous call. */
	public boolean isFastDoubleClick() {
		return Utils.isFastDoubleClick();
	}
}
