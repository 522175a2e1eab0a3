/*
 * Fetches the electronic receipt for the trace number in the "traceNo" extra from viewElecPic and
 * shows it as an image decoded from a Base64 string. The request is signed the same way as on the
 * list and detail screens. With code 0, an empty result hides the image and shows a tip. Any other
 * code shows the result text in a dialog whose button closes the screen. The re-sign button opens
 * BankCardPayOrderPaySignActivity.
 */
package com.minedex.bbpos.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.BusinessUtils;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.UserServer;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTranslogsReceiptActivity extends BaseActivity {

	private ImageView iv_receipt;
	private Button btn_reupdate;
	private Activity activity = this;
	private String traceNo;

	@Override
	public int InitLayout() {
		return R.layout.activity_list_translogs_receipt;
	}

	@Override
	public void InitView() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		iv_receipt = (ImageView) findViewById(R.id.iv_receipt);
		btn_reupdate = (Button) findViewById(R.id.btn_reupdate);
		tv_title.setText("电子小票");
		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void InitListener() {
		btn_reupdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						BankCardPayOrderPaySignActivity.class);
				Bundle bundle = new Bundle();
				// Names this screen under ACTIVITY_KEY. Nothing else is passed, not even the trace
				// number.
				bundle.putString("ACTIVITY_KEY", "ListTranslogsReceiptActivity");
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
	}

	@Override
	public void InitProcess() {
		traceNo = getIntent().getStringExtra("traceNo");
		requestNetDate_viewElecPic(traceNo);
	}

	void requestNetDate_viewElecPic(final String traceNo) {
		Utils.showLoadingDialog(activity, R.string.msg_loading);
		new NetHelperNormal(this) {

			@Override
			public String init(ArrayList<BasicNameValuePair> map) {

				String token = UserServer.getUser().getToken();

				String content = token + BusinessUtils.server_time;
				String sign = content + UserServer.getUser().getUserName();
				sign = Md5Util.getMd5Code(sign + BusinessUtils.insCd)
						.toUpperCase();

				map.add(new BasicNameValuePair("mobile", UserServer.getUser()
						.getUserName()));
				map.add(new BasicNameValuePair("sign", sign));
				map.add(new BasicNameValuePair("traceNo", traceNo));
				map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				return ApiConfig.SERVER_MERCHANT_HOST + "viewElecPic";
			}

			@Override
			public void onComplete(String message) throws JSONException {
				JSONObject obj = new JSONObject(message);
				JSONObject pagination = obj.getJSONObject("pagination");
				int code = pagination.getInt("code");
			
				// result is read before the code check because both branches use it: image data on
				// code 0, message text otherwise.
				String result = pagination.getString("result");
				if (code == 0) {
					if (!result.equals("")) {
						// stringtoBitmap can return null, and setImageBitmap then shows no image.
						Bitmap bitmap = stringtoBitmap(result);
						iv_receipt.setImageBitmap(bitmap);
					} else {
						Utils_Dialog.ShowTips(activity, "未查询到票据,请重新签购");
						iv_receipt.setVisibility(View.GONE);
					}

				} else {
					Utils_Dialog.ShowTips(activity, result,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}, null);
				}
				// The dialog is dismissed on every path that gets past the JSON parsing above.
				OnFinish();
			}

			@Override
			public void OnError(String StatusCode) {
				OnFinish();
			}

			void OnFinish() {
				Utils.dismissLoadingDialog();
			}
		}.volley_post();
	}

	/**
	 * Decodes with Base64.DEFAULT and then BitmapFactory. Malformed Base64 throws
	 * IllegalArgumentException, which is caught and gives null. decodeByteArray also returns null
	 * when the bytes are not an image.
	 */
	public Bitmap stringtoBitmap(String bitmapStr) {
		Bitmap bitmap = null;
		try {

			byte[] bitmapArray = Base64.decode(bitmapStr, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
