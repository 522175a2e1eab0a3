/*
 * Template base for fragments. Subclasses give a layout id and fill in view setup, listeners and
 * startup work, and this class calls them in order once the view exists. It also owns a per-view
 * Volley queue and a reusable toast, and logs each lifecycle step.
 */
package com.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.util.Utils_Log;

public abstract class BaseFragment extends Fragment {
	private String TAG = BaseActivity.class.getSimpleName();

	
	
	protected LayoutInflater mInflater;
	protected View mMainView ;

	/**
	 * Layout resource id, read in onCreateView before any Init* hook runs.
	 */
	public abstract int InitLayout();

	public abstract void InitView(View view);

	public abstract void InitListener();

	public abstract void InitProcess();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fresh queue is made each time the view is made; onDestroyView cancels the requests
		// tagged "remark url for cancel." and stops the queue.
		requestQueue = Volley.newRequestQueue(getActivity());
		// onCreateView has already run by this point, so mMainView is the inflated layout.
		// InitView, InitListener and InitProcess follow in that fixed order.
		InitView(mMainView);
		InitListener();
		InitProcess();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mMainView = inflater.inflate(InitLayout(), null);
		return mMainView;
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only requests tagged with this exact string are cancelled; stop() then halts the queue's
		// dispatch threads.
		if (requestQueue != null) {
			requestQueue.cancelAll("remark url for cancel.");
			requestQueue.stop();
		}
	}

	 Toast mToast;
	/**
	 * Reuses one Toast, so quick successive calls replace the text instead of stacking, and null
	 * or empty text is ignored. Posting to the UI thread lets background threads call this, but
	 * the fragment must be attached because getActivity is used.
	 */
	public void ShowToast(final String text) {
	    if (!TextUtils.isEmpty(text)) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mToast == null) {
						mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(text);
					}
					mToast.show();
				}
			});

	    }

	}

	/**
	 * Uses the same reuse as the text version, but has no empty check and makes the toast on the
	 * application context.
	 */
	public void ShowToast(final int resId) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(getActivity().getApplicationContext(), resId, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(resId);
				}
				mToast.show();
			}
		});

	}
	protected RequestQueue requestQueue;
	
	
	/**
	 * Each lifecycle hook logs the concrete subclass name under the activity_life tag.
	 */
	@Override   
    public void onStart() {   
        super.onStart();   
        Utils_Log.d("activity_life", this.getClass().getName() + "----->start");  
    }   
    @Override   
    public void onResume() {   
        super.onResume();   
        Utils_Log.d("activity_life", this.getClass().getName() + "----->resume");
    }   
    @Override   
    public void onPause() {   
        super.onPause();   
        Utils_Log.d("activity_life", this.getClass().getName() + "----->pause");
    }   
    @Override   
    public void onStop() {   
        super.onStop();   
        Utils_Log.d("activity_life", this.getClass().getName() + "----->stop");
    }   
    @Override   
    public void onDestroy() {   
        super.onDestroy();   
        Utils_Log.d("activity_life", this.getClass().getName() + "----->destroy");
    }   
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	Utils_Log.d("activity_life", this.getClass().getName() + "----->onAttach");
    }
    @Override
    public void onDetach() {
    	super.onDetach();
    	Utils_Log.d("activity_life", this.getClass().getName() + "----->onDetach");
    }
	
}
