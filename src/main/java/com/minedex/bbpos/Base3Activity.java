/*
 * Gives each WisePad-based activity its own controller handle, with the activity itself as
 * listener, so reader callbacks land directly on the subclass. Being abstract, the class leaves
 * every listener method to subclasses, and on destroy it clears the helper dialogs.
 */
package com.minedex.bbpos;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.BaseRawActivity;
import com.app.dialog.DialogLoading_sina;
import com.app.dialog.DialogLoading_weixin;
import com.app.util.Utils;
import com.bbpos.wisepad.WisePadController;

/**
 * Base activity for WisePadController readers; subclasses receive the controller callbacks.
 */
public abstract class Base3Activity extends BaseRawActivity implements WisePadController.WisePadControllerListener {

	protected String TAG = Base3Activity.class.getSimpleName();

	/**
	 * An instance field fetched again in every onCreate. Unlike Base2Activity, there is no static
	 * sharing and no current-activity routing.
	 */
	protected WisePadController wisePadController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wisePadController = WisePadController.getInstance(this, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.destoryDialog();
		DialogLoading_sina.destoryDialog();
		DialogLoading_weixin.destoryDialog();
	}

	@Override
	public void ShowToast(String content) {
		View view = getLayoutInflater().inflate(R.layout.layout_toast,
				null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_percentage = (TextView) view
				.findViewById(R.id.tv_percentage);
		tv_title.setText(content);

		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

}
