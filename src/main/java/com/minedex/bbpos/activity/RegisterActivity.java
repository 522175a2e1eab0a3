/*
 * Registers a new account by mobile number. Tapping the send button first asks the merchant server
 * whether the number is already registered. Only if it is not does the activity start the
 * countdown service and request an SMS code, and the code that request returns is kept in static
 * fields. checkInfo then checks the whole form on the device, including that the typed code and
 * number match what was stored, before requestNetData_register posts mobile, password and
 * institution code. An SMS broadcast receiver fills the code field through handler, while
 * mCodeHandler receives countdown ticks from CodeTimerService to lock and relabel the send button.
 */
package com.minedex.bbpos.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.net.NetHelper;
import com.app.util.CodeTimer;
import com.app.util.CodeTimerService;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.minedex.bbpos.R;
import com.minedex.bbpos.RecevicerSms;
import com.minedex.bbpos.SmsObserver;
import com.minedex.bbpos.utils.BusinessUtils;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private Intent mIntent;
    /**
     * Set from the SMS-send response, compared against the typed code in checkInfo, and cleared
     * after a successful registration; being static, it outlives any one instance of this activity
     * within the process.
     */
    public static String m_smsCode = "";
    /** The mobile the code was sent to. */
    static String m_smsMobile = "";
    /**
     * Filled with the registered mobile on success; being public static, its value stays readable
     * after finish() closes this screen.
     */
    public static String username = "";
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is handed handler, whose what == 0 case writes the message's String obj
        // into the verify-code field.
        recevicer = new RecevicerSms(handler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Integer.MAX_VALUE puts this receiver first in line for the ordered SMS_RECEIVED
        // broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        this.registerReceiver(recevicer, intentFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is nulled after unregistering so that nothing below tries to unregister the
        // same receiver twice.
        if (recevicer != null) {
            unregisterReceiver(recevicer);
            recevicer = null;
        }
        // sc is only assigned in InitProcess when the countdown service was already running on
        // entry; otherwise nothing was bound and nothing is unbound.
        if (sc != null) {
            unbindService(sc);
        }
    }

    private TextView tv_service;
    private CheckBox cb_lincess;
    private EditText et_verify_code;
    private Button btn_send_verfy;
    EditText et_username, et_inscode, et_password, et_confirm_password;
    Button btn_register;


    /**
     * Runs the checks in a fixed order and stops at the first failure, showing one toast for it;
     * it returns true only if every check passes. Example: a valid mobile and a code "1234" that
     * matches m_smsCode for that same mobile, with password "abc12" of length 5, fails the 6–32
     * range and returns false.
     */
    public boolean checkInfo() {

        boolean flag = false;
        if (et_username.getText().toString().trim().equals("") || et_password.getText().toString().trim().equals("") || et_confirm_password.getText().toString().trim().equals("")) {
            Toast.makeText(RegisterActivity.this, "请将信息填写完整~", Toast.LENGTH_SHORT).show();
        } else {
            String str_username = et_username.getText().toString();
            if (!Utils.isMobileNO(str_username)) {
                Utils.showToastShort(this, "请输入有效手机号~");
            } else {
                // Three conditions must hold. The typed code must equal the stored one. The stored
                // code must be non-empty, or an empty field would equal an empty m_smsCode. The
                // number now typed must equal the one the code was sent to, so changing the number
                // after sending makes the code invalid.
                if (!et_verify_code.getText().toString().equals(m_smsCode) || m_smsCode.isEmpty() || !str_username.equals(m_smsMobile)) {
                    System.err.println("et_verify_code: " + et_verify_code.getText().toString());
                    Utils.showToastShort(activity, "无效验证码~");
                } else {
                    if (et_password.getText().toString().equals("")) {
                        Toast.makeText(RegisterActivity.this, "密码不能为空~", Toast.LENGTH_SHORT).show();
                    } else {
                        // Lengths are measured on trimmed text, so spaces at either end don't
                        // count toward 6–32, while the equality check further down compares the
                        // untrimmed strings.
                        int password_length = et_password.getText().toString().trim().length();
                        if (password_length < 6 || password_length > 32) {
                            Toast.makeText(RegisterActivity.this, "密码长度范围为6-32个字符~", Toast.LENGTH_SHORT).show();
                        } else {
                            int confirmpsd_length = et_confirm_password.getText().toString().trim().length();
                            if (confirmpsd_length < 6 || confirmpsd_length > 32) {
                                Toast.makeText(RegisterActivity.this, "确认密码长度范围为6-32个字符~", Toast.LENGTH_SHORT).show();
                            } else {
                                if (et_username.getText().toString().length() > 32) {
                                    Toast.makeText(RegisterActivity.this, "用户名不能超过32个字符~", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (!et_password.getText().toString().equals(et_confirm_password.getText().toString())) {
                                        Utils.showToastShort(this, "密码输入不一致~");
                                    } else {
                                        if (!cb_lincess.isChecked()) {
                                            ShowToast("请同意服务协议");
                                        } else {
                                            flag = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return flag;
    }

    RegisterActivity activity = this;
    boolean IsRegistered = false;

    /**
     * Posts the mobile to checkIsRegistered. A pagination code of 1 shows an "already registered"
     * tip and stops there. Any other code chains into requestNetDate_sendsms, so an SMS is only
     * requested after this check has answered.
     */
    void requestNetData_checkIsRegistered(final String mobile) {
        new NetHelperNormal(this) {
            @Override
            public void onComplete(String message) throws JSONException {
                JSONObject obj = new JSONObject(message);
                JSONObject pagination = obj.getJSONObject("pagination");
                int code = pagination.getInt("code");

                if (code == 1) {
                    String msg = "手机号码已注册";
                    IsRegistered = true;
                    Utils_Dialog.ShowTips(activity, msg);
                } else {
                    IsRegistered = false;

                    // Disabled before sending so another tap can't start a second check while the
                    // SMS request and countdown begin; mCodeHandler enables it again at
                    // END_RUNNING.
                    btn_send_verfy.setEnabled(false);
                    requestNetDate_sendsms(mobile);// 发送短信
                }
            }

            @Override
            public String init(ArrayList<BasicNameValuePair> mylist) {
                mylist.add(new BasicNameValuePair("mobile", mobile));
                return ApiConfig.SERVER_MERCHANT_HOST + "checkIsRegistered";
            }
        }.volley_post();
    }

    /**
     * Form values are read before the request object is built because init and onComplete use them
     * as captured finals. Code 0 stores the institution code in BusinessUtils.insCd, publishes
     * username, closes the screen and clears m_smsCode so the same code can't register again. Any
     * other code shows pagination.result in a dialog.
     */
    void requestNetData_register() {
        Utils.showLoadingDialog(activity, "加载中");
        final String str_username = et_username.getText().toString();
        final String str_password = et_password.getText().toString();
        final String str_insCode  = et_inscode.getText().toString();
        new NetHelperNormal(this) {

            @Override
            public void onComplete(String message) throws JSONException {
                // Dismissing first means the loading dialog is already gone even if the JSON
                // parsing below throws.
                DoFinish();

                JSONObject obj = new JSONObject(message);
                JSONObject pagination = obj.getJSONObject("pagination");
                int code = pagination.getInt("code");
                String result = "";
                String msg = "";
                if (code == 0) {
                    msg = "注册成功";
                    BusinessUtils.insCd = str_insCode;
                    username = et_username.getText().toString();
                    finish();
                    ShowToast(msg);
                    m_smsCode = "";
                } else {
                    result = pagination.getString("result");
                    msg = result;
                }

                if (code != 0) {
                    Utils_Dialog.ShowTips(activity, msg);
                }
                DoFinish();

            }

            @Override
            public String init(ArrayList<BasicNameValuePair> mylist) {
                mylist.add(new BasicNameValuePair("mobile", str_username));
                mylist.add(new BasicNameValuePair("pass", str_password));
                mylist.add(new BasicNameValuePair("insCode", str_insCode));
                return ApiConfig.SERVER_MERCHANT_HOST + "regist";
            }

            void DoFinish() {
                Utils.dismissLoadingDialog();
            }
        }.volley_post();
    }

    @Override
    public int InitLayout() {
        return R.layout.activity_regist;
    }

    @Override
    public void InitView() {
        ((TextView) findViewById(R.id.tv_title)).setText("注册");
        Button back = (Button) findViewById(R.id.btn_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);
            }
        });

        et_username = (EditText) findViewById(R.id.et_username);
        et_inscode = (EditText)findViewById(R.id.et_inscode);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        cb_lincess = (CheckBox) findViewById(R.id.cb_lincess);
        tv_service = (TextView) findViewById(R.id.tv_service);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        btn_send_verfy = (Button) findViewById(R.id.btn_send_verfy);
        btn_register = (Button) findViewById(R.id.btn_register);

    }

    @Override
    public void InitListener() {
        btn_send_verfy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // isFastDoubleClick filters rapid repeat taps, and a filtered tap only shows a
                // "processing, please wait" toast.
                if (!Utils.isFastDoubleClick() ) {
                    final String mobile = et_username.getText().toString();

                    if(!Utils.isMobileNO(mobile))
                    {
                        Utils_Dialog.ShowTips(activity, "请输入有效手机号码");
                    }else{
                        
                        requestNetData_checkIsRegistered(mobile);// 检查手机号码是否注册

                    }
                } else {
                    ShowToast("后台正在处理请稍后~");
                }

            }
        });
        tv_service.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", "服务协议");
                intent.putExtra("url", BusinessUtils.APP_Service_agreement);
                startActivity(intent);
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    // The request goes out only after the local checks pass, and the keyboard is
                    // hidden before the loading dialog appears.
                    if (checkInfo()) {
                        Utils.hideKeybord(activity);
                        requestNetData_register();
                    }
                }
            }
        });
    }


    /**
     * A running CodeTimerService means a countdown from an earlier visit is still in progress.
     * Binding to it hands over mCodeHandler so its ticks keep updating this screen's button.
     * Otherwise the button just gets its default label.
     */
    @Override
    public void InitProcess() {
        // 判断手机验证码获取是否在后台工作
        if (Utils.isServiceWork(activity, "com.app.util.CodeTimerService") == true) {
            btn_send_verfy.setBackgroundResource(R.drawable.btn_sms);
            btn_send_verfy.setEnabled(false);
            // This is the connection onDestroy unbinds.
            sc = new ServiceConnection() {
                // 服务绑定成功调用
                @Override
                public void onServiceConnected(ComponentName name,
                                               IBinder service) {
                    CodeTimerService.SimpleBinder sBinder =
                            (CodeTimerService.SimpleBinder) service;
                    // Through the binder, countdown messages go to this activity's mCodeHandler
                    // instead of a handler left over from an earlier screen.
                    sBinder.setHandler(mCodeHandler);

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }

            };

            bindService(new Intent(activity, CodeTimerService.class),
                    sc, Context.BIND_AUTO_CREATE);
        } else {
            btn_send_verfy.setText("获取验证码");
            btn_send_verfy.setBackgroundResource(R.drawable.btn_sms);
        }

    }

    private String TAG = RegisterActivity.class.getSimpleName();
    RecevicerSms recevicer;
    private SmsObserver smsObserver;
    /**
     * Only what == 0 is handled, and obj must be a String; setSelection puts the cursor after the
     * filled-in code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (et_verify_code != null) {
                    String content = (String) msg.obj;
                    et_verify_code.setText(content);
                    et_verify_code.setSelection(content.length());
                }
            }
        }
    };
    private ServiceConnection sc;

    // 获取验证码
    void requestNetDate_sendsms(final String mobile) {
        // The handler is set statically before the service starts so the first tick reaches this
        // activity. The countdown runs whether or not the SMS request below succeeds.
        CodeTimerService.setHandler(mCodeHandler);
        mIntent = new Intent(activity, CodeTimerService.class);
        startService(mIntent);
        Utils.showLoadingDialog(activity, "正在发送~");
        new NetHelper(this) {
            @Override
            public String init(ArrayList<BasicNameValuePair> mylist) {
                getResources().getString(R.string.app_name);
                mylist.add(new BasicNameValuePair("mobile", mobile));
                mylist.add(new BasicNameValuePair("appid", "APP_ID_PLACEHOLDER"));
                // smsguid is the MD5 of the mobile followed by a fixed suffix, so it differs per
                // number.
                mylist.add(new BasicNameValuePair("smsguid",
                        Md5Util.getMd5Code(mobile + "SALT_PLACEHOLDER")));
                String url = ApiConfig.SERVER_SMS_HOST;
                return url;
            }



            @Override
            public void onComplete(String message) throws JSONException {
                JSONObject obj = new JSONObject(message);
                // optString yields "" for a missing key. "-1" is the only failure value and shows
                // result_desc. Anything else is stored as the code, so an absent result stores ""
                // and checkInfo then rejects every entry because m_smsCode is empty.
                String result = obj.optString("result");
                String result_desc = obj.optString("result_desc");
                if (result.equals("-1")) {
                    Utils_Dialog.ShowTips(activity, result_desc);
                } else {
                    Utils_Dialog.ShowTips(activity, "发送验证码成功");
                    m_smsCode = result;
                    // Storing the number with the code lets checkInfo tie the two together.
                    m_smsMobile = mobile;
                }
                DoFinish();

            }

            @Override
            public void OnError(String StatusCode) {
                // Only the dialog is cleared here; the countdown started earlier keeps running and
                // the button stays locked until it ends.
                DoFinish();
                Utils_Dialog.ShowTips(activity, "发送验证码失败");
            }

            void DoFinish() {
                Utils.dismissLoadingDialog();
            }
        }.start_POST();
    }

    /**
     * 验证码倒计时状态处理
     */
    @SuppressLint("HandlerLeak")
    Handler mCodeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // While running, the button stays disabled and shows the text carried in obj; at
            // END_RUNNING the service is stopped and the button is enabled with the final text.
            if (msg.what == CodeTimer.IN_RUNNING) {
                btn_send_verfy.setEnabled(false);
                btn_send_verfy.setText(msg.obj.toString());
            } else if (msg.what == CodeTimer.END_RUNNING) {
                mIntent = new Intent(activity, CodeTimerService.class);
                // With the service stopped, isServiceWork reports false the next time the screen
                // opens, so InitProcess resets the label instead of binding.
                stopService(mIntent);
                btn_send_verfy.setEnabled(true);
                btn_send_verfy.setText(msg.obj.toString());
            }
        }
    };
}
