/*
 * Shows the security-center menu and reloads the merchant record from the server on every resume.
 * The response replaces the cached MerInfo held by UserServer and fills the real-name status
 * label. The click handlers then use that cached review status to choose a path. "Improve account
 * info" opens ImportMerchant2Activity for status "64" and ImportMerchantActivity otherwise.
 * Real-name authentication shows a tip for "64" or "62", and otherwise opens only when an ID
 * number is on record.
 */
package com.minedex.bbpos.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.dialog.DialogLoading_sina;
import com.app.util.Utils_Dialog;
import com.bean.MerInfo;
import com.minedex.bbpos.GsonParse;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.BusinessUtils;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.UserServer;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SecureCenterActivity extends BaseActivity {

	SecureCenterActivity activity = this;
	LinearLayout layout_all;
	Button btn_left;
	TextView tv_title;
	private RelativeLayout layout_improve_account_info;
	private RelativeLayout layout_change_password;
	private RelativeLayout layout_real_name_authentication;
	private TextView tv_real_auth_flag;

	@Override
	public int InitLayout() {
		return R.layout.activity_secure_center;
	}

	@Override
	public void InitView() {
		layout_all = (LinearLayout) findViewById(R.id.layout_all);
		btn_left = (Button) findViewById(R.id.btn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("安全中心");
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		this.layout_improve_account_info = (RelativeLayout) this
				.findViewById(R.id.layout_improve_account_info);
		this.layout_change_password = (RelativeLayout) this
				.findViewById(R.id.layout_change_password);
		this.layout_real_name_authentication = (RelativeLayout) this
				.findViewById(R.id.layout_real_name_authentication);
		tv_real_auth_flag = (TextView) this.findViewById(R.id.tv_real_auth_flag);
	}

	@Override
	public void InitListener() {
		this.layout_change_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, ChangePasswordActivity.class);
				startActivity(intent);
			}
		});

		this.layout_improve_account_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the cached status; before the first viewMerchant response arrives, this is
				// whatever UserServer already held.
				String reviewStatus = UserServer.getUser().getMerinfo().getReviewStatus();
				if(reviewStatus.equals("64")) {
					// 完善账户信息
					Intent intent = new Intent(activity, ImportMerchant2Activity.class);
					startActivity(intent);
				}else {
					// 完善账户信息
					Intent intent = new Intent(activity, ImportMerchantActivity.class);
					startActivity(intent);
				}
			}
		});

		this.layout_real_name_authentication.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到真实姓名认证界面
				String reviewStatus = UserServer.getUser().getMerinfo().getReviewStatus();
				MerInfo merinfo = UserServer.getUser().getMerinfo();

				if(reviewStatus.equals("64")) {
					Utils_Dialog.ShowTips(activity, "已认证");
				}else if(reviewStatus.equals("62")){
					Utils_Dialog.ShowTips(activity, "待审核");
				}else {
					// 判定是否填写账户信息
					if(merinfo.getIdNumber() == null) {
						Utils_Dialog.ShowTips(activity, "请完善账户信息");
					}else {
						Intent intent = new Intent(activity, RealNameAuthenticationUserInfo_AuthActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public void InitProcess() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means returning from the password, import or authentication
		// screens refreshes the status label and the cached record.
		this.requestNetDate_viewMerchant();
	}

	// 获取商户信息
	void requestNetDate_viewMerchant() {
		DialogLoading_sina.showLoadingDialog(activity);
		new NetHelperNormal(this) {

			@Override
			public void onComplete(String message) throws JSONException {

				JSONObject obj = new JSONObject(message);
				JSONObject pagination = obj.getJSONObject("pagination");
				int code = pagination.getInt("code");
				// getString throws JSONException when "result" is absent, and this runs before
				// code is checked, so such a response fails even when code is 0.
				String result = pagination.getString("result");
				if (code == 0) {
					String merinfo_str = pagination.getString("merInfo");
					MerInfo merinfo = (MerInfo) GsonParse.parse(merinfo_str, MerInfo.class);
					UserServer.getUser().setMerinfo(merinfo);
					// The status string is parsed to an int for BusinessUtils.returnReviewStatus;
					// a non-numeric status throws NumberFormatException out of onComplete before
					// the label is set.
					int status = Integer.valueOf(UserServer.getUser().getMerinfo().getReviewStatus());
					String str = BusinessUtils.returnReviewStatus(status);
					tv_real_auth_flag.setText(str);

				} else {
					String msg = result;
					ShowToast(msg);
				}
				DoFinal();

			}

			@Override
			public String init(ArrayList<BasicNameValuePair> mylist) {
				// The sign is the upper-case MD5 hex of token, server time, user name and
				// institution code joined in that order; changing the order changes the digest.
				String tempSign = UserServer.getUser().getToken() + BusinessUtils.server_time;
				tempSign += UserServer.getUser().getUserName() + BusinessUtils.insCd;
				String sign = Md5Util.getMd5Code(tempSign).toUpperCase();
				mylist.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
				mylist.add(new BasicNameValuePair("sign", sign));
				mylist.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				return ApiConfig.SERVER_MERCHANT_HOST + "viewMerchant";
			}

			@Override
			public void OnError(String StatusCode) {

				DoFinal();
			}

			void DoFinal() {
				DialogLoading_sina.dismissLoadingDialog();
			}

		}.volley_post();
	}

}
