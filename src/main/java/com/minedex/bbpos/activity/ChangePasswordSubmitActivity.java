/*
 * Lets the logged-in user change the login password after the SMS step. On send, the three fields
 * are read into public strings and checkInfo validates them in order: all filled, current password
 * equal to the stored user password, new password accepted by Utils.vaildPassword, and
 * confirmation matching. Only then does requestNetDate_changePassword post the old and new
 * passwords, with a signature, to the merchant host. A code of 0 in the response's pagination
 * object leads back to MainActivity; any other code shows the server's message and closes this
 * screen on confirm.
 */
package com.minedex.bbpos.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.app.util.Utils_Log;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.BusinessUtils;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.UserServer;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordSubmitActivity extends BaseActivity {

	String TAG = ChangePasswordSubmitActivity.class.getSimpleName(); // 日志标记
	ChangePasswordSubmitActivity activity= this;
	
    TextView tv_title;
    Button btn_left;
    private EditText et_cur_password;
    private EditText et_new_password;
    private EditText et_spify_password;
    /**
     * Filled from the fields on each send tap; checkInfo compares these copies in all its checks
     * except the emptiness test, which reads the fields again.
     */
    public String cur_password="";
    public String new_password="";
    public String spify_password="";
    private TextView bt_send;
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	protected void initPageView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_left = (Button) findViewById(R.id.btn_left);
		et_cur_password=(EditText)findViewById(R.id.cur_password);
		et_new_password=(EditText) findViewById(R.id.new_password);
		et_spify_password=(EditText) findViewById(R.id.spify_password);
		bt_send=(TextView) findViewById(R.id.bt_send);
		
		tv_title.setText("修改登录密码");
	}

	protected void initPageViewListener() {
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		bt_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**	 获取EditText中的信息**/
				cur_password=et_cur_password.getText().toString();
				new_password=et_new_password.getText().toString();
				spify_password=et_spify_password.getText().toString();

				/** 检查信息是否完整、旧密码是否正确、新密码是否一致 */
				/* 提交到服务器更新 */
				if(checkInfo()){
					requestNetDate_changePassword(cur_password, new_password);
				}
				
				
				
			}
		});
	}

	/**
	 * Returns true only when every check passes; the first failing check shows its toast and stops
	 * the chain, so at most one message appears per tap.
	 */
	public boolean checkInfo() {
		boolean b = false;
		if(et_cur_password.getText().toString().equals("")||
				et_new_password.getText().toString().equals("")||
				et_spify_password.getText().toString().equals("")){
			Utils.showToastShort(activity, "请将信息填写完整~");
		} else if(!cur_password.equals(UserServer.getUser().getPassword())){
			// Logs masked placeholders, not the actual values.
			Utils_Log.e(TAG, "cur_password: ***");
			Utils_Log.e(TAG, "UserServer.getUser().getPassword(): ***");
			Utils.showToastShort(activity, "旧密码不符~");
		}else if(!Utils.vaildPassword(activity, new_password)){
			Utils.showToastShort(activity, "新密码无效~");
		}else if(!new_password.equals(spify_password)){
			Utils.showToastShort(activity, "新密码输入不一致");
		}else{
			b=true;
		}
		return b;
	}

	@Override
	public int InitLayout() {
		return R.layout.activity_change_password_submit;
	}

	@Override
	public void InitView() {
		// Listeners are attached here right after the views are found, so InitListener has nothing
		// to do.
		initPageView();
		initPageViewListener();
	}

	@Override
	public void InitListener() {

	}

	@Override
	public void InitProcess() {

	}
	
	void requestNetDate_changePassword(final String oldPass,final String newPass) {

		 
		Utils.showLoadingDialog(activity, R.string.msg_loading);
		new NetHelperNormal(this) {

			@Override
			public void onComplete(String message) throws JSONException {
				// getJSONObject throws JSONException when pagination is missing, and getInt and
				// getString do the same for a missing code or result.
				JSONObject response = new JSONObject(message)
						.getJSONObject("pagination");
				int code = response.getInt("code");
				String result = response.getString("result");
				
				if(code == 0){
					Utils_Dialog.ShowTips(activity, "修改成功", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(activity,MainActivity.class);
							// If MainActivity is already in the task, CLEAR_TOP removes the
							// activities above it, this screen included.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}, null);
				}else{
					Utils_Dialog.ShowTips(activity, result, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					}, null);
				}
				
			
				// Runs as soon as the dialog is shown, without waiting for the user's tap.
				DoFinish();
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
				
				//sign = MD5(token + 服务器时间 + 登录名 + insCode) 转大写
				String token = UserServer.getUser().getToken();
				// The pieces are joined without separators: token "t", time "100", user "u" and
				// insCd "9" give the MD5 of "t100u9", upper-cased.
				String str = token + BusinessUtils.server_time;
				String sign = str + UserServer.getUser().getUserName();
				sign = Md5Util.getMd5Code(sign + BusinessUtils.insCd).toUpperCase();
			    // The login name is sent as the mobile parameter.
			    map.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
			    map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				map.add(new BasicNameValuePair("oldPass", oldPass));
				map.add(new BasicNameValuePair("newPass", newPass));
				map.add(new BasicNameValuePair("sign", sign));
				
				return ApiConfig.SERVER_MERCHANT_HOST + "changePassword";
			}

			@Override
			public void OnError(String StatusCode) {
				DoFinish();
			}
			
			void DoFinish() {
				Utils.dismissLoadingDialog();
			}
		}.volley_post();
	}
}
