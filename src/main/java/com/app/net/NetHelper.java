/*
 * Runs one HTTP POST on a new thread for each start_POST call. The subclass's init fills the
 * parameter list and returns the URL, and an empty URL drops the request silently. The raw reply
 * goes first to thread_onComplete on the worker thread, then to onComplete on the main thread
 * through a main-looper Handler. A failed request calls thread_onError and then OnError with "". A
 * JSONException from onComplete calls OnError with the reply.
 */
package com.app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.app.util.Utils_Log;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

import ralberio.httporhttps.HttpClienttttt;

/**
 * Like NetHelperNormal, but for hosts without the merchant envelope: the raw reply goes to
 * thread_onComplete on the request's thread, then to onComplete on the main thread.
 */
public abstract class NetHelper {
	static final String TAG = "NetHelper";
	protected Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	String url = "";
	ArrayList<BasicNameValuePair> map = new ArrayList<BasicNameValuePair>();

	public NetHelper(Context context) {
		this.context = context;
	}

	public abstract String init(ArrayList<BasicNameValuePair> map);
	public abstract void onComplete(String message) throws JSONException;
	public void thread_onComplete(String message) throws JSONException {}
	public void thread_onError(String StatusCode) {}
	public void OnError(String StatusCode) {}

	public void start_POST() {
		new Thread() {
			public void run() {
				url = init(map);
				if (url.length() == 0) return;
				Utils_Log.e(TAG, "url=" + url + " parameters=" + map);
				final String reply;
				try {
					reply = HttpClienttttt.sendPOSTRequestForInputStream(url, map);
					// Any exception from thread_onComplete, a JSONException included, is caught
					// below as well, so that reply takes the error path and never reaches
					// onComplete.
					thread_onComplete(reply);
				} catch (Exception e) {
					e.printStackTrace();
					thread_onError("");
					handler.post(new Runnable() {
						public void run() {
							OnError("");
						}
					});
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						try {
							onComplete(reply);
						} catch (JSONException e) {
							Utils_Log.e(TAG, url + "---JSONException--->" + reply);
							OnError(reply);
						}
					}
				});
			}
		}.start();
	}
}
