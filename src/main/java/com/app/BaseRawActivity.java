package com.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.util.Utils_Log;

/**
 * A screen on AppManager's stack, with a toast that may be shown from any thread.
 */
public abstract class BaseRawActivity extends FragmentActivity {

	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		Utils_Log.d("activity_life", getClass().getName() + "----->create");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
		Utils_Log.d("activity_life", getClass().getName() + "----->destroy");
	}

	/** Null or empty text shows nothing; one Toast is reused so rapid calls replace its text. */
	public void ShowToast(final String text) {
		if (TextUtils.isEmpty(text)) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(BaseRawActivity.this, text, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(text);
				}
				mToast.show();
			}
		});
	}

	public void ShowToast(int resId) {
		ShowToast(getString(resId));
	}
}
