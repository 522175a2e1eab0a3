/*
 * Runs the main screen: three fragments switched by three bottom buttons, a login/logout button,
 * an announcement button, and handling of broadcasts about a device read through MyService. When
 * the view is set up it calls viewMerchant, whose reply supplies the announcement text and
 * lastMessageId; on arrival from login with a non-empty id it shows the announcement and posts the
 * id back through editMerchant. The MESSAGE_HEADSET_STATUS and MESSAGE_CHECK_DEVICE_COMPLETE
 * broadcasts start or stop MyService and can lead to a deviceBindToMerchant request. State is
 * shared through static fields of BusinessUtils (bind_key, DeviceHere, server_time, insCd) and the
 * current user in UserServer. InitListener relies on btn_right and btn_left already being found by
 * InitView.
 */
package com.minedex.bbpos.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.app.ApiConfig;
import com.app.AppManager;
import com.app.BaseActivity;
import com.app.dialog.DialogLoading_sina;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.minedex.bbpos.MyService;
import com.minedex.bbpos.R;
import com.minedex.bbpos.fragment.IndexFragment2;
import com.minedex.bbpos.fragment.MoreFragment;
import com.minedex.bbpos.fragment.PersonCenterFragment;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.UserServer;
import com.minedex.bbpos.utils.BusinessUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面就是一个普通的Activity,里面包含了三个Fragment，通过底部三个按钮切换
 */
public class MainActivity extends BaseActivity {

    /**
     * Read from the "fromLogin" intent extra, false when absent; it alone decides whether the
     * announcement pops up after viewMerchant answers.
     */
    private Boolean isFromLogin;

    @Override
    public int InitLayout() {
        return R.layout.activity_main;
    }

    /**
     * Sizes both tab arrays, but InitView, TabBottomSelect and the fragment list all hard-code
     * indices 0 to 2, so changing this count needs matching edits there.
     */
    private static int ButtonNum = 3;
    private String TAG = "MainActivity";
    private MainActivity activity = this;

    private Button btn_right, btn_left;

    /**
     * Announcement text from the last viewMerchant reply; it stays "" until a reply arrives and is
     * what the left button passes to TitleMsgActivity.
     */
    private String msg_content = "";
    /**
     * Set from viewMerchant's reply, where optString gives "" when the key is missing, and sent
     * back unchanged by updateLastMessageId.
     */
    private String lastMessageId;

    /**
     * 底部Tab按钮的ID及按钮，各个Fragment
     */
    private int[] mTabButtonIDs = new int[ButtonNum];
    private Button[] mTabs = new Button[ButtonNum];
    /**
     * The list order must match mTabButtonIDs and mTabs: index 0 is the home fragment, 1 the
     * person center, 2 the more page, because the adapter maps a button's array index straight to
     * a fragment index.
     */
    public List<Fragment> fragments = new ArrayList<>();

    @Override
    public void InitView() {
        //添加Fragment
        Fragment mIndexFragment = new IndexFragment2();
        Fragment mPersonCenterFragment = new PersonCenterFragment();
        Fragment mMoreFragment = new MoreFragment();
        fragments.add(mIndexFragment);
        fragments.add(mPersonCenterFragment);
        fragments.add(mMoreFragment);

        //获取按钮
        mTabButtonIDs[0] = R.id.btn_0;
        mTabButtonIDs[1] = R.id.btn_1;
        mTabButtonIDs[2] = R.id.btn_2;

        mTabs[0] = (Button) findViewById(R.id.btn_0);
        mTabs[1] = (Button) findViewById(R.id.btn_1);
        mTabs[2] = (Button) findViewById(R.id.btn_2);

        // Must come after mTabs is filled, since the constructor loops over mTabs to attach
        // listeners and selects mTabs[0]; the adapter is not stored and stays reachable only
        // through those listeners.
        FragmentTabAdapter mFragmentTabAdapter = new FragmentTabAdapter(MainActivity.this, fragments, R.id.tab_content);

        btn_right = (Button) findViewById(R.id.main_btn_right);
        btn_right.setVisibility(View.VISIBLE);
        btn_left = (Button) findViewById(R.id.main_btn_left);
        btn_left.setVisibility(View.VISIBLE);

        // Read here, before the viewMerchant request below, so the value is set before its reply
        // can be handled.
        isFromLogin = getIntent().getBooleanExtra("fromLogin", false);

        //获取公告消息
        requestNetDate_viewMerchant();
    }

    //请求服务器，获取公告后更新自己的最新消息lastMessageId
    private void updateLastMessageId() {
        // NetHelperNormal drives the request: init fills the POST parameters and returns the URL,
        // volley_post sends it, and onComplete receives the body.
        NetHelperNormal mHelper = new NetHelperNormal(this) {
            @Override
            public String init(ArrayList<BasicNameValuePair> map) {
                /****************************字段信息拼接****************************/
                String token = UserServer.getUser().getToken();
                String timestamp = BusinessUtils.server_time;
                String mobile = UserServer.getUser().getUserName();
                String insCode = BusinessUtils.insCd;
                // The signature is the MD5 of token, timestamp, mobile and insCode joined in that
                // order, then uppercased; e.g. token "t1", timestamp "100", mobile "138", insCode
                // "9" are hashed as "t11001389". The other two requests build it the same way.
                String sign = token + timestamp;
                sign += mobile;
                sign += insCode;
                sign = Md5Util.getMd5Code(sign);
                sign = sign.toUpperCase();

                // The detail parameter is a one-key JSON object built by concatenation, e.g.
                // lastMessageId 42 gives {"lastMessageId":"42"}.
                String json0 = "{";
                String json1 = "";
                json1 += "\"lastMessageId\":\"" + lastMessageId + "\"";

                String json2 = "}";
                String json = json0 + json1 + json2;

                /****************************网络请求参数****************************/
                map.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
                map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
                map.add(new BasicNameValuePair("detail", json));
                map.add(new BasicNameValuePair("sign", sign));
                String path = ApiConfig.SERVER_MERCHANT_HOST + "editMerchant";
                return path;
            }

            @Override
            public void onComplete(String message) throws JSONException {
                JSONObject jso = new JSONObject(message);
                JSONObject jso1 = jso.getJSONObject("pagination");
                // getJSONObject and getInt throw JSONException when "pagination" or "code" is
                // missing; any code other than 0 is ignored and only 0 is logged.
                int code = jso1.getInt("code");

                if (code == 0) {
                    Log.e("lastMessageId", "update success!");
                }
            }
        };
        mHelper.volley_post();
    }

    @Override
    public void InitListener() {
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When logged in, the button asks for confirmation before logging out; when logged
                // out it simply opens LoginActivity and leaves this screen running.
                if (UserServer.isLogin()) {
                    new AlertDialog.Builder(activity)
                            .setTitle("提示")
                            .setMessage("您确认退出登录？")
                            .setPositiveButton("确认",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {

                                            Utils.showToastShort(activity, "已退出");
                                            btn_right.setText("登录");

                                            // The session is cleared before LoginActivity starts,
                                            // and finish() then drops this screen so back does not
                                            // return to it.
                                            UserServer.exit();

                                            Intent mainintent = new Intent(activity, LoginActivity.class);
                                            startActivity(mainintent);
                                            finish();
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {

                                        }
                                    }).create().show();
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                }

            }
        });

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TitleMsgActivity.class);
                // Passes whatever announcement is held now, which is "" if viewMerchant has not
                // answered yet.
                intent.putExtra("content", msg_content);
                startActivity(intent);
            }
        });
    }

    @Override
    public void InitProcess() {
        //注册广播
        receiver = new ServiceBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MESSAGE_HEADSET_STATUS");
        intentFilter.addAction("MESSAGE_CHECK_DEVICE_COMPLETE");
        // The receiver registered here is unregistered in onDestroy. Broadcasts arrive on the main
        // thread, so onReceive cannot run before the intent_service assignment below has finished.
        registerReceiver(receiver, intentFilter);

        //用于启动MyService的Intent
        intent_service = new Intent(activity, MyService.class);
    }

    //用来处理底部按钮点击事件及Fragment切换的适配器
    class FragmentTabAdapter implements View.OnClickListener {

        private List<Fragment> fragments;
        private FragmentActivity fragmentActivity;
        private int fragmentContentId;
        /**
         * Starts at 0, matching the first fragment that the constructor adds and shows.
         */
        private int currentTab;

        public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId) {
            this.fragments = fragments;
            this.fragmentActivity = fragmentActivity;
            this.fragmentContentId = fragmentContentId;

            // 默认显示第一页
            FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
            // Only the first fragment is added up front; the others are added the first time their
            // tab is clicked.
            ft.add(fragmentContentId, fragments.get(0));
            ft.commit();

            // 设置按钮的监听事件
            for (int i = 0; i < mTabs.length; i++) {
                // One adapter instance handles clicks for all three buttons and tells them apart
                // by view id.
                mTabs[i].setOnClickListener(this);
            }

            //设置默认选中首页
            TabBottomSelect(mTabs[0]);
        }

        @Override
        public void onClick(View v) {
            // A false result means a login-only tab was clicked while logged out; LoginActivity
            // has already been opened, so the click stops here and the current tab stays.
            if (!TabBottomSelect(v)) return;
            int id = v.getId();
            // Finds the clicked button's index, e.g. btn_1 gives i = 1, which selects the person
            // center fragment.
            for (int i = 0; i < mTabButtonIDs.length; i++) {
                if (mTabButtonIDs[i] == id) {
                    Fragment fragment = fragments.get(i);
                    FragmentTransaction ft = obtainFragmentTransaction(i);

                    // Hiding and showing fragments does not run their onPause or onResume, so
                    // these callbacks are called directly to tell the old and new tab they are
                    // leaving or coming into view.
                    getCurrentFragment().onPause(); // 暂停当前tab
                    // A fragment that is not yet added gets its lifecycle from the fragment
                    // manager when ft commits, so onResume is called directly only for fragments
                    // already added.
                    if (fragment.isAdded()) {
                        fragment.onResume(); // 启动目标tab的onResume()
                    } else {
                        ft.add(fragmentContentId, fragment);
                    }
                    // showTab commits its own show and hide transactions, so ft, committed after
                    // it, carries only the add for a first visit.
                    showTab(i); // 显示目标tab
                    ft.commit();
                }
            }
        }

        /**
         * Updates the selected state of the three buttons and returns true for btn_0 and for any
         * other id; it returns false only for btn_1 or btn_2 while logged out, after starting
         * LoginActivity.
         */
        public boolean TabBottomSelect(View v) {
            boolean b = true;
            switch (v.getId()) {
                case R.id.btn_0:
                    mTabs[0].setSelected(true);
                    mTabs[1].setSelected(false);
                    mTabs[2].setSelected(false);
                    break;
                case R.id.btn_1:
                    if (UserServer.isLogin()) {
                        mTabs[0].setSelected(false);
                        mTabs[1].setSelected(true);
                        mTabs[2].setSelected(false);
                    } else {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        startActivity(intent);
                        b = false;
                    }
                    break;
                case R.id.btn_2:
                    if (UserServer.isLogin()) {
                        mTabs[0].setSelected(false);
                        mTabs[1].setSelected(false);
                        mTabs[2].setSelected(true);
                    } else {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        startActivity(intent);
                        b = false;
                    }
                    break;
                default:
                    break;
            }
            return b;
        }

        /**
         * 切换tab
         */
        private void showTab(int idx) {
            // Uses one transaction per fragment, each showing the target and hiding the rest; e.g.
            // idx 2 hides fragment 0, hides fragment 1 and shows fragment 2.
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                FragmentTransaction ft = obtainFragmentTransaction(idx);
                if (idx == i) {
                    ft.show(fragment);
                } else {
                    ft.hide(fragment);
                }
                ft.commit();
            }
            // Updated last, so getCurrentFragment refers to the old tab until showTab has queued
            // its changes.
            currentTab = idx; // 更新目标tab为当前tab
        }

        /**
         * 获取一个FragmentTransaction
         */
        private FragmentTransaction obtainFragmentTransaction(int index) {
            // Each call begins a new transaction on the support fragment manager, so every
            // transaction obtained must be committed by its caller.
            FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
            if (index > currentTab) {

            } else {

            }
            return ft;
        }

        public int getCurrentTab() {
            return currentTab;
        }

        public Fragment getCurrentFragment() {
            return fragments.get(currentTab);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when isFastDoubleClick reports a quick second press; otherwise
        // a toast tells the user to press again.
        if (isFastDoubleClick()) {
            super.onBackPressed();
        } else {
            ShowToast(R.string.index_exit);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the label on every resume because a visit to LoginActivity, or a logout
        // elsewhere, can change the login state.
        if (UserServer.isLogin()) {
            btn_right.setText("退出登录");
        } else {
            btn_right.setText("登录");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A new intent for the same MyService component is enough to stop the running service.
        Intent new_intent = new Intent(activity, MyService.class);
        stopService(new_intent);

        // The receiver is set to null after unregistering so that it cannot be unregistered a
        // second time.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private Intent intent_service;

    void requestNetDate_deviceBindToMerchant() {
        // The loading dialog is dismissed in OnFinish, which both the success path and OnError
        // reach.
        DialogLoading_sina.showLoadingDialog(activity);
        NetHelperNormal mHelper = new NetHelperNormal(this) {

            @Override
            public void onComplete(String message) throws JSONException {
                JSONObject jso = new JSONObject(message);
                JSONObject jso1 = jso.getJSONObject("pagination");
                int code = jso1.getInt("code");
                String result = jso1.getString("result");

                if (code == 0) {
                    // split takes a regex in which "|" means alternation, so Pattern.quote makes
                    // it a literal bar; e.g. "T001|123456" yields termCode "T001" and initial
                    // password "123456".
                    String[] termCodes = result.split(Pattern.quote("|"));
                    UserServer.getUser().setTermCode(termCodes[0]);
                    BusinessUtils.termInfo_initPwd = termCodes[1];

                    // bind_key "2" marks a bound device; with it a later MESSAGE_HEADSET_STATUS
                    // takes the else branch, which resets bind_key to "" and stops the service.
                    BusinessUtils.bind_key = "2";
                    Utils.ShowToastCustom(activity, "设备绑定成功");
                } else {
                    // On a non-zero code the server's result text is shown as the error message.
                    Utils_Dialog.ShowTips(activity, result);
                }
                OnFinish();
            }

            @Override
            public String init(ArrayList<BasicNameValuePair> map) {
                /****************************字段信息拼接****************************/
                //签名：token + timestamp + mobile + insCode，进行md5加密后再转成大写
                String token = UserServer.getUser().getToken();
                String timestamp = BusinessUtils.server_time;
                String mobile = UserServer.getUser().getUserName();
                String sign = token + timestamp;

                sign += mobile;
                sign += BusinessUtils.insCd;
                sign = Md5Util.getMd5Code(sign);
                sign = sign.toUpperCase();

                /****************************网络请求参数****************************/
                map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
                // The serial number and model come from BusinessUtils.
                map.add(new BasicNameValuePair("termSnNo", BusinessUtils.id_device));
                map.add(new BasicNameValuePair("termModel", BusinessUtils.termModel));
                map.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
                map.add(new BasicNameValuePair("sign", sign));
                String path = ApiConfig.SERVER_MERCHANT_HOST + "deviceBindToMerchant";
                return path;
            }

            @Override
            public void OnError(String StatusCode) {
                OnFinish();
            }

            void OnFinish() {
                DialogLoading_sina.dismissLoadingDialog();
            }
        };
        mHelper.volley_post();
    }

    private ServiceBroadcastReceiver receiver;

    class ServiceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the activity is finishing are dropped, so no dialogs or
            // services start for a closing screen.
            if (activity.isFinishing()) return;

            if (intent.getAction().equals("MESSAGE_HEADSET_STATUS")) {

                // The "status" extra defaults to false, so a broadcast without it is treated as a
                // request to stop reading.
                Boolean mustRead = intent.getBooleanExtra("status", false);

                // Reading starts only when no bind state is recorded and status is true; any other
                // case, e.g. bind_key "1" with status true, clears DeviceHere and bind_key and
                // stops MyService.
                if (BusinessUtils.bind_key.equals("") && mustRead) {
                    BusinessUtils.DeviceHere = true;
                    startService(intent_service);
                    // The dialog is attached to AppManager's current activity because another
                    // screen may be on top of this one when the broadcast arrives.
                    Utils.showLoadingDialog(AppManager.getAppManager().currentActivity(), "读取设备中", false);
                } else {
                    Utils.dismissLoadingDialog();

                    BusinessUtils.DeviceHere = false;
                    BusinessUtils.bind_key = "";
                    stopService(intent_service);
                }
            }

            if (intent.getAction().equals("MESSAGE_CHECK_DEVICE_COMPLETE")) {
                Utils.dismissLoadingDialog();

                // A missing "flag" extra defaults to -1 and is handled as a device query error.
                int flag = intent.getIntExtra("flag", -1);
                if (flag == 0) {
                    // With flag 0, the binding prompt appears only when bind_key is "1"; any other
                    // bind_key value does nothing.
                    if (BusinessUtils.bind_key.equals("1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AppManager.getAppManager().currentActivity(), AlertDialog.THEME_HOLO_LIGHT);

                        builder.setTitle("温馨提示");
                        builder.setMessage("当前设备未绑定，将被绑定！");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestNetDate_deviceBindToMerchant();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                } else if (flag == -1) {
                    // Confirming the error tip logs out and returns to LoginActivity; flags other
                    // than 0 and -1 produce no action.
                    Utils_Dialog.ShowTips(activity, "查询设备信息异常", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            UserServer.exit();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, null);
                }
            }
        }
    }

    void requestNetDate_viewMerchant() {
        System.out.println("requestNetDate_viewMerchant");
        Utils.showLoadingDialog(activity, "请稍后~");
        NetHelperNormal mHelper = new NetHelperNormal(this) {

            @Override
            public void onComplete(String message) throws JSONException {
                JSONObject jso = new JSONObject(message);
                // opt accessors give 0 or "" for missing code, announcement or lastMessageId
                // instead of throwing.
                JSONObject jso1 = jso.optJSONObject("pagination");

                int code = jso1.optInt("code");
                msg_content = jso1.optString("announcement");
                lastMessageId = jso1.optString("lastMessageId");

                //如果有lastMessageId且是从登录页进入，则弹出公告
                if (lastMessageId != null && !lastMessageId.equals("") && isFromLogin) {
                    // Html.fromHtml turns the announcement's markup into plain text for the
                    // dialog.
                    Utils_Dialog.ShowMsgTips(activity, Html.fromHtml(msg_content).toString(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            },
                            null, false);

                    // The id is posted back only after the announcement has been shown, so it
                    // happens only on the from-login path with a non-empty id.
                    updateLastMessageId();
                }

                // The "please wait" dialog is dismissed before the device check so that the
                // "reading device" loading dialog can replace it.
                OnFinish();

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                // Checks the jack directly with the same rule as the broadcast handler, empty
                // bind_key plus a wired headset, so a device already plugged in is read without
                // waiting for a MESSAGE_HEADSET_STATUS broadcast.
                if (BusinessUtils.bind_key.equals("") && audioManager.isWiredHeadsetOn()) {
                    System.out.println(AppManager.getAppManager().currentActivity());
                    Utils.showLoadingDialog(AppManager.getAppManager().currentActivity(), "读取设备中", false);
                    BusinessUtils.DeviceHere = true;
                    //读取设备
                    startService(intent_service);
                }
            }

            @Override
            public String init(ArrayList<BasicNameValuePair> map) {
                /****************************字段信息拼接****************************/
                //签名：token + timestamp + mobile + insCode，进行md5加密后再转成大写
                String token = UserServer.getUser().getToken();
                String timestamp = BusinessUtils.server_time;
                String mobile = UserServer.getUser().getUserName();
                String sign = token + timestamp;

                sign += mobile;
                sign += BusinessUtils.insCd;
                sign = Md5Util.getMd5Code(sign);
                sign = sign.toUpperCase();

                /****************************网络请求参数****************************/
                map.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
                map.add(new BasicNameValuePair("sign", sign));
                map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
                // All three requests post to endpoints under ApiConfig.SERVER_MERCHANT_HOST.
                String path = ApiConfig.SERVER_MERCHANT_HOST + "viewMerchant";
                return path;
            }

            @Override
            public void OnError(String StatusCode) {
                OnFinish();
            }

            void OnFinish() {
                Utils.dismissLoadingDialog();
            }
        };
        mHelper.volley_post();
    }
}
