/*
 * Runs the second step of password recovery. It takes the mobile passed in the "mobile" extra,
 * reads the new password twice, validates it locally, and posts mobile and newPass to the
 * resetPassword endpoint. The current-password row of the shared layout is hidden because this
 * flow sends no current password. On code 0 a dialog reports success, and its button returns to
 * LoginActivity with FLAG_ACTIVITY_CLEAR_TOP; any other code shows the server's result text. The
 * click handler copies the field text into new_password and spify_password before checkInfo reads
 * them, so that order must be kept.
 */
package com.minedex.bbpos.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.NetHelperNormal;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

// 忘记密码第二步
public class ForgetPasswordSubmitActivity extends BaseActivity {
    String TAG = ForgetPasswordSubmitActivity.class.getSimpleName();
    ForgetPasswordSubmitActivity activity = this;
    TextView tv_title;
    Button btn_left;
    private LinearLayout cur_password_layout;
    private EditText et_new_password;
    private EditText et_spify_password;
    private TextView bt_send;

    /**
     * Refilled from the inputs on each submit click; checkInfo's validity and match checks read
     * these fields rather than the EditTexts.
     */
    public String new_password = "";
    public String spify_password = "";


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Plays the same slide-right exit animation as the title-bar back button.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    protected void initPageView() {
        tv_title = (TextView) findViewById(R.id.tv_title);

        btn_left = (Button) findViewById(R.id.btn_left);
        cur_password_layout = (LinearLayout) findViewById(R.id.cur_password_layout);
        // Hidden because resetPassword takes only mobile and newPass.
        cur_password_layout.setVisibility(View.GONE);
        et_new_password = (EditText) findViewById(R.id.new_password);
        et_spify_password = (EditText) findViewById(R.id.spify_password);
        bt_send = (TextView) findViewById(R.id.bt_send);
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
                //先获取新密码
                new_password = et_new_password.getText().toString();
                spify_password = et_spify_password.getText().toString();

                //如果检测成功，进行网络请求
                if (checkInfo()) {
                    requestNetDate_resetPassword(new_password);
                }
            }
        });
    }

    /**
     * Runs the checks in order and only the first failure shows a toast: both fields non-empty
     * (read live from the EditTexts), then vaildPassword on the new password, then equality. For
     * example, "abc123" and "abc124" pass the first two checks if vaildPassword accepts "abc123",
     * then fail with "新密码输入不一致".
     */
    public boolean checkInfo() {
        boolean valid = true;

        if (et_new_password.getText().toString().equals("") || et_spify_password.getText().toString().equals("")) {
            Utils.showToastShort(activity, "请将信息填写完整~");
            valid = false;
        } else {
            if (!Utils.vaildPassword(activity, new_password)) {
                Utils.showToastShort(activity, "新密码无效~");
                valid = false;
            } else if (!new_password.equals(spify_password)) {
                Utils.showToastShort(activity, "新密码输入不一致");
                valid = false;
            }
        }
        return valid;
    }

    @Override
    public int InitLayout() {
        return R.layout.activity_change_password_submit;
    }

    @Override
    public void InitView() {
        // Views and listeners are both set up here, which is why InitListener and InitProcess are
        // empty.
        initPageView();
        initPageViewListener();

    }

    @Override
    public void InitListener() {

    }

    @Override
    public void InitProcess() {

    }

    /*
     * 重置密码
     * mobile  手机号
     * newPass 新密码
     * */
    void requestNetDate_resetPassword(final String newPass) {
        Utils.showLoadingDialog(activity, R.string.msg_loading);
        NetHelperNormal netHelper = new NetHelperNormal(this) {
            @Override
            public void onComplete(String res) throws JSONException {
                JSONObject obj = new JSONObject(res);
                JSONObject jsonpagination = obj.getJSONObject("pagination");
                // Expects {"pagination":{"code":…,"result":…}}. If either key is absent, getInt or
                // getString throws JSONException before DoFinish, so the loading dialog is not
                // closed from this path.
                int code = jsonpagination.getInt("code");
                String result = jsonpagination.getString("result");
                if (code == 0) {
                    Utils_Dialog.ShowTips(activity, "修改成功", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent();
                            intent.setClass(activity, LoginActivity.class);
                            // CLEAR_TOP brings an existing LoginActivity in the task to the front
                            // and finishes the activities above it, including both recovery
                            // screens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                        }
                    }, null);
                } else {
                    Utils_Dialog.ShowTips(activity, result, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {


                        }
                    }, null);
                }

                DoFinish();
            }

            @Override
            public String init(ArrayList<BasicNameValuePair> params) {
                // The mobile comes from the extra set by ForgetPasswordActivity. If the activity
                // is started without extras, getExtras() returns null and this line throws.
                String mobile = activity.getIntent().getExtras().getString("mobile");
                params.add(new BasicNameValuePair("mobile", mobile));
                params.add(new BasicNameValuePair("newPass", newPass));
                return ApiConfig.SERVER_MERCHANT_HOST + "resetPassword";
            }

            @Override
            public void OnError(final String StatusCode) {
                // On a transport error only the loading dialog is dismissed, and no message is
                // shown.
                DoFinish();
            }

            void DoFinish() {
                Utils.dismissLoadingDialog();
            }

        };
        netHelper.volley_post();
    }
}
