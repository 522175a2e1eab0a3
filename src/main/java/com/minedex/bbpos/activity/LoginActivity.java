/*
 * Signs a merchant in with a mobile number and a password. The mobile field starts with the name
 * saved at the last successful login, and onResume replaces it with a name just registered in
 * RegisterActivity. The login button checks that both fields are non-empty, then posts them
 * through NetHelperNormal. A reply whose pagination code is 0 becomes a User in UserServer, fills
 * the server time and institution code in BusinessUtils, saves the mobile and opens MainActivity.
 * The login screen then closes.
 */
package com.minedex.bbpos.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.bean.MerInfo;
import com.minedex.bbpos.GsonParse;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.BusinessUtils;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.User;
import com.minedex.bbpos.utils.UserServer;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher screen: mobile and password, then the main screen.
 */
public class LoginActivity extends BaseActivity {

    private LoginActivity activity = this;
    private EditText et_username, et_password;
    private Button btn_login;

    @Override
    public int InitLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void InitView() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        // This is the mobile saved by UserServer.saveUserName after the last successful login.
        et_username.setText(UserServer.getUserName(activity));
    }

    @Override
    public void InitListener() {
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile is trimmed but the password is not, so spaces around a password are
                // sent as typed.
                String mobile = et_username.getText().toString().trim();
                String password = et_password.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    ShowToast("请输入手机号");
                } else if (TextUtils.isEmpty(password)) {
                    ShowToast("请输入密码");
                } else {
                    requestNetDate_login(mobile, password);
                }
            }
        });
        findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, RegisterActivity.class));
            }
        });
        findViewById(R.id.tv_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ForgetPasswordActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A merchant who has just registered is offered here.
        if (!TextUtils.isEmpty(RegisterActivity.username)) {
            // Clearing the name right after use means a later return to this screen keeps what the
            // user typed.
            et_username.setText(RegisterActivity.username);
            RegisterActivity.username = "";
        }
    }

    @Override
    public void InitProcess() {
    }

    void requestNetDate_login(final String mobile, final String password) {
        // The two-argument form makes the dialog cancelable by Back. Both onComplete and OnError
        // close it.
        Utils.showLoadingDialog(activity, "登录中~");
        new NetHelperNormal(this) {
            @Override
            public String init(ArrayList<BasicNameValuePair> map) {
                map.add(new BasicNameValuePair("mobile", mobile));
                map.add(new BasicNameValuePair("pass", password));
                return ApiConfig.SERVER_MERCHANT_HOST + ApiConfig.SERVER_MERCHANT_API.login;
            }

            @Override
            public void onComplete(String message) throws JSONException {
                Utils.dismissLoadingDialog();
                // A reply without a pagination object or its code throws JSONException out of
                // onComplete.
                JSONObject pagination = new JSONObject(message).getJSONObject("pagination");
                // A non-zero code shows the server's result text in a tip and leaves the user on
                // this screen.
                if (pagination.getInt("code") != 0) {
                    Utils_Dialog.ShowTips(activity, pagination.optString("result"));
                    return;
                }
                User user = new User();
                user.setUserName(mobile);
                user.setPassword(password);
                // token, serverTime and insCode are required, since getString throws when they are
                // missing. merCode and termCode fall back to "", and a missing merInfo is skipped.
                user.setToken(pagination.getString("token"));
                user.setMerCode(pagination.optString("merCode"));
                user.setTermCode(pagination.optString("termCode"));
                JSONObject merInfo = pagination.optJSONObject("merInfo");
                if (merInfo != null) {
                    // The merInfo object is turned back into text so GsonParse can map it onto
                    // MerInfo.
                    user.setMerinfo((MerInfo) GsonParse.parse(merInfo.toString(), MerInfo.class));
                }
                UserServer.setUser(user);
                BusinessUtils.server_time = pagination.getString("serverTime");
                BusinessUtils.insCd = pagination.getString("insCode");
                UserServer.saveUserName(activity, mobile);

                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("fromLogin", true);
                startActivity(intent);
                // Finishing removes the login screen from the back stack, so Back from the main
                // screen does not return here.
                finish();
            }

            @Override
            public void OnError(String StatusCode) {
                // On failure only the dialog closes; this method shows no message.
                Utils.dismissLoadingDialog();
            }
        }.volley_post();
    }
}
