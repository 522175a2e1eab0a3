/*
 * Runs the first step of password recovery. The user enters a mobile number, the server checks
 * that it is registered, and only then is an SMS send requested while CodeTimerService runs a
 * countdown that relabels the send button through mCodeHandler. The send response's result value
 * is stored in the static m_smsCode, and the number it was sent to is stored in m_smsMobile. The
 * submit button checks the typed code and number against these before opening
 * ForgetPasswordSubmitActivity with the mobile as an extra. An SMS receiver, registered in onStart
 * and unregistered in onDestroy, posts message 0 to handler so the code field is filled
 * automatically.
 */
package com.minedex.bbpos.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.net.NetHelper;
import com.app.util.CodeTimer;
import com.app.util.CodeTimerService;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.minedex.bbpos.R;
import com.minedex.bbpos.RecevicerSms;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码第一步
 */
public class ForgetPasswordActivity extends BaseActivity {

    /**
     * Lets the anonymous listeners and network callbacks pass the activity as a Context without
     * qualifying this.
     */
    ForgetPasswordActivity activity = this;
    // 收到短信后自动填入验证码
    Handler handler = new Handler() {
        // Only what == 0 is handled. msg.obj is cast to String, so any other payload type throws
        // ClassCastException. The cursor is then placed after the inserted code.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Skips the fill if a message arrives before initPageView has bound the field.
                    if (et_verify_code != null) {
                        String code = (String) msg.obj;
                        et_verify_code.setText(code);
                        et_verify_code.setSelection(code.length());
                    }
                    break;
            }
        }
    };
    Button btn_send_verfy;
    Button btn_submit;
    EditText et_mobile;
    EditText et_verify_code;
    RecevicerSms recevicer;
    /**
     * Static, so the expected code survives recreation of this activity. Submit compares against
     * it and resets it to "" after a match, so each SMS code can be used once.
     */
    public static String m_smsCode = "";
    /** The mobile the code was sent to. */
    static String m_smsMobile = "";

    /**
     * Non-null only when InitProcess bound to an already running countdown service, and onDestroy
     * unbinds only in that case.
     */
    private ServiceConnection sc;
    private Intent mIntent;
    // 倒计时进行中更新按钮文字，结束时停止服务并恢复按钮
    @SuppressLint("HandlerLeak")
    Handler mCodeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // IN_RUNNING carries the remaining-time text and keeps the button disabled.
            // END_RUNNING carries the label to restore, and also stops the service so it does not
            // outlive the countdown.
            if (msg.what == CodeTimer.IN_RUNNING) {
                btn_send_verfy.setEnabled(false);
                btn_send_verfy.setText(msg.obj.toString());
            } else if (msg.what == CodeTimer.END_RUNNING) {
                mIntent = new Intent(activity,
                        CodeTimerService.class);
                stopService(mIntent);
                btn_send_verfy.setEnabled(true);
                btn_send_verfy.setText(msg.obj.toString());
            }
        }
    };

    protected void initPageView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("获取验证码");

        Button btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // These views are bound here in InitView and used by InitListener and InitProcess, which
        // the base class calls afterwards.
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        btn_send_verfy = (Button) findViewById(R.id.btn_send_verfy);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    protected void initPageViewListener() {
        btn_send_verfy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are throttled and show a "processing" toast instead of
                // starting another request.
                if (!Utils.isFastDoubleClick()) {
                    final String mobile = et_mobile.getText().toString();
                    // Only numbers that pass isMobileNO reach the registration check, and the SMS
                    // is requested only after the server confirms registration.
                    if (Utils.isMobileNO(mobile)) {
                        requestNetData_checkIsRegistered(mobile);
                    } else {
                        Utils.showToastShort(activity, "请输入有效手机号~");
                    }
                } else {
                    ShowToast("后台正在处理请稍后~");
                }

            }
        });

        // 确认
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_mobile = et_mobile.getText().toString();
                String str_Captcha = et_verify_code.getText().toString();
                // 验证码有效
                if (m_smsCode.equals(str_Captcha) && !m_smsCode.isEmpty() && str_mobile.equals(m_smsMobile)) {
                    // 启动修改密码页面
                    Bundle bundle = new Bundle();
                    bundle.putString("mobile", str_mobile);
                    Intent intent = new Intent(activity,
                            ForgetPasswordSubmitActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Clearing the code means a second submit after returning to this screen needs
                    // a fresh SMS.
                    m_smsCode = "";
                } else {
                    Utils_Dialog.ShowTips(activity, "无效验证码");
                }
            }
        });
    }

    @Override
    public int InitLayout() {
        return R.layout.activity_change_password;
    }

    @Override
    public void InitView() {
        initPageView();
    }

    @Override
    public void InitListener() {
        initPageViewListener();

    }

    @Override
    public void InitProcess() {
        // When a countdown started earlier is still running, the button stays disabled and the
        // binder is given mCodeHandler, so the service's ticks update this instance's button.
        if (Utils.isServiceWork(activity, "com.app.util.CodeTimerService")) {
            btn_send_verfy.setBackgroundResource(R.drawable.btn_sms);
            btn_send_verfy.setEnabled(false);
            sc = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name,
                                               IBinder service) {
                    CodeTimerService.SimpleBinder sBinder = (CodeTimerService.SimpleBinder) service;
                    sBinder.setHandler(mCodeHandler);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            bindService(new Intent(activity,
                            CodeTimerService.class), sc,
                    Context.BIND_AUTO_CREATE);
        } else {
            // With no countdown running, the button just shows its idle label and is left in its
            // default enabled state.
            btn_send_verfy.setText("获取验证码");
            btn_send_verfy.setBackgroundResource(R.drawable.btn_sms);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The SMS_RECEIVED filter at Integer.MAX_VALUE priority asks for the broadcast as early as
        // possible; RecevicerSms reports codes through handler.
        recevicer = new RecevicerSms(handler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");

        intentFilter.setPriority(Integer.MAX_VALUE);
        this.registerReceiver(recevicer, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is set to null after unregistering so a repeated call does not unregister
        // twice.
        if (recevicer != null) {
            this.unregisterReceiver(recevicer);
            recevicer = null;
        }
        if (sc != null) {
            unbindService(sc);
        }
    }

    // 校验是否已注册
    void requestNetData_checkIsRegistered(final String mobile) {
        // init adds the form field and returns the URL that volley_post sends to; onComplete
        // receives the response body.
        NetHelperNormal netHelper = new NetHelperNormal(this) {

            @Override
            public void onComplete(String res) throws JSONException {
                JSONObject obj = new JSONObject(res);
                JSONObject jsonpagination = obj.getJSONObject("pagination");
                // Expects {"pagination":{"code":…}}; a missing key throws JSONException. code 1
                // means registered, and any other value shows the not-registered tip.
                int code = jsonpagination.getInt("code"); // 1已注册
                if (code == 1) {
                    // Disabling the button before the send blocks a second tap while the countdown
                    // service starts.
                    btn_send_verfy.setEnabled(false);
                    requestNetDate_sendsms(mobile);
                    return;
                } else {
                    String msg = "手机号码未注册";
                    Utils_Dialog.ShowTips(activity, msg);
                    return;
                }
            }

            @Override
            public String init(ArrayList<BasicNameValuePair> params) {
                params.add(new BasicNameValuePair("mobile", mobile));
                return ApiConfig.SERVER_MERCHANT_HOST + "checkIsRegistered";
            }

        };
        netHelper.volley_post();
    }

    //发送短信
    void requestNetDate_sendsms(final String mobile) {
        // The handler is set statically before startService so the first tick has a target. The
        // countdown starts before the request, so it runs even if the send fails.
        CodeTimerService.setHandler(mCodeHandler);
        mIntent = new Intent(activity, CodeTimerService.class);
        startService(mIntent);
        Utils.showLoadingDialog(activity, "正在发送~", false);
        new NetHelper(this) {
            @Override
            public void onComplete(String res) throws JSONException {
                JSONObject obj = new JSONObject(res);
                // optString yields "" for absent keys. "-1" means failure and result_desc is
                // shown. Any other value, including "", is treated as success and stored as the
                // expected code, and submit rejects an empty one.
                String result = obj.optString("result");
                String result_desc = obj.optString("result_desc");
                if (result.equals("-1")) {
                    Utils_Dialog.ShowTips(activity, result_desc);
                } else {
                    Utils_Dialog.ShowTips(activity, "发送验证码成功");
                    ForgetPasswordActivity.m_smsCode = result;// 获取短信验证码
                    m_smsMobile = mobile;
                }
                // Closes the loading dialog on both the success and failure branches.
                DoFinish();
            }

            @Override
            public String init(ArrayList<BasicNameValuePair> sp) {
                getResources().getString(R.string.app_name);
                sp.add(new BasicNameValuePair("mobile", mobile));
                sp.add(new BasicNameValuePair("appid", "11"));//短信验证码系统中的appid
                // smsguid is the MD5 of the mobile number followed by a fixed suffix, so each
                // number always maps to the same value.
                sp.add(new BasicNameValuePair("smsguid", Md5Util.getMd5Code(mobile + "szjr")));//短信验证码系统中的smsguid

                String SERVERIP_PATH = ApiConfig.SERVER_SMS_HOST;
                return SERVERIP_PATH;
            }

            @Override
            public void OnError(final String StatusCode) {
                // On a transport error the loading dialog is closed first, and then the failure
                // tip is shown.
                DoFinish();
                Utils_Dialog.ShowTips(activity, "发送验证码失败");
            }

            void DoFinish() {
                Utils.dismissLoadingDialog();
            }

        }.start_POST();
    }
}
