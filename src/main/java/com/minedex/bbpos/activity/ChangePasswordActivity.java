/*
 * Verifies the merchant's bound mobile number by SMS before opening the password-change screen.
 * Tapping send checks the number against the logged-in user's stored phone, starts
 * CodeTimerService for a countdown that reports through mCodeHandler, and posts the number to the
 * SMS host. The response's result field is kept in the static m_smsCode. An SMS receiver
 * registered in onStart passes incoming codes through handler into the code field. Submit opens
 * ChangePasswordSubmitActivity only when the typed code equals a non-empty m_smsCode, and then
 * clears it. If the countdown service is already running when the screen opens, InitProcess binds
 * to it so the button keeps showing the remaining time.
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
import com.minedex.bbpos.utils.UserServer;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity { 
	ChangePasswordActivity activity = this;
    Button   btn_send_verfy,btn_submit;
	 EditText et_mobile,et_verify_code;
	 /**
	  * Static, so a stored code outlives this instance until submit clears it; an empty value
	  * means no code has been stored yet.
	  */
	 public static String m_smsCode="";
	 
	protected void initPageView() {
		((TextView)findViewById(R.id.tv_title)).setText("获取验证码");
		Button btn_left = (Button)findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		finish();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}
		});
		
		et_mobile = (EditText)findViewById(R.id.et_mobile);
		et_verify_code=(EditText)findViewById(R.id.et_verify_code);
		btn_send_verfy=(Button)findViewById(R.id.btn_send_verfy);
	
		btn_submit=(Button)findViewById(R.id.btn_submit);
		

	}

	/**
	 * Uses the buttons and fields found in initPageView, so it has to run after it.
	 */
	protected void initPageViewListener() {
		btn_send_verfy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Taps that Utils treats as too quick a repeat are ignored and get a "busy" toast
				// instead.
				if(!Utils.isFastDoubleClick()){
					String mobile=et_mobile.getText().toString();
					if(!Utils.isMobileNO(mobile) ){
						  Utils.showToastShort(activity, "请输入有效手机号~");
						 }else
					     if(!UserServer.getUser().getMerinfo().getTelePhone().equals(mobile)){
						Utils.showToastShort(activity, "与绑定的手机号不符~");
					      }else{		
						// Disabled before the request so a second tap cannot start another
						// countdown; mCodeHandler enables it again when the timer ends.
						btn_send_verfy.setEnabled(false);
			    	 requestNetDate_sendsms(mobile);
					      }
				}else{
					ShowToast("后台正在处理请稍后~");}
					}});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String st_mobile = et_mobile.getText().toString();
				String str_Captcha = et_verify_code.getText().toString();
				
				// The isEmpty check stops an empty entry from matching before any code has been
				// stored.
				if (!(m_smsCode.equals(str_Captcha)) || m_smsCode.isEmpty()){
					Utils_Dialog.ShowTips(activity, "无效验证码");
				}else{
				
				
				Intent intent = new Intent(activity,
						ChangePasswordSubmitActivity.class);
				startActivity(intent);
				// Clearing the code means coming back to this screen needs a new SMS before submit
				// passes again.
				activity.m_smsCode = "";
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
		 // When a countdown from an earlier visit is still running, binds to the service and hands
		 // it mCodeHandler so the button keeps updating; otherwise the button gets its idle label.
		 if(Utils.isServiceWork(activity,"com.app.util.CodeTimerService")){
			 btn_send_verfy.setBackgroundResource(R.drawable.btn_sms);
			 btn_send_verfy.setEnabled(false);
		     sc = new ServiceConnection() {  
		            @Override  
		            public void onServiceDisconnected(ComponentName name) {  
		            }  
		            @Override  
		            public void onServiceConnected(ComponentName name, IBinder service) {  
		                CodeTimerService.SimpleBinder sBinder = (CodeTimerService.SimpleBinder) service;  
		                sBinder.setHandler(mCodeHandler);
		                
		            }  
		        };  
		        bindService(new Intent(activity,CodeTimerService.class), sc, Context.BIND_AUTO_CREATE); 
		    }else{
	 	 	  btn_send_verfy.setText("获取验证码");
	 	 	  btn_send_verfy.setBackgroundResource(R.drawable.btn_sms);
		    }
	}
	
	RecevicerSms recevicer;
	@Override
	protected void onStart() {
		super.onStart(); 
    	recevicer = new RecevicerSms(handler);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Highest priority so this receiver gets the SMS broadcast before receivers with lower
		// priority.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(recevicer, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(recevicer != null){
			unregisterReceiver(recevicer);
			recevicer = null;
		}
		// sc is set only when InitProcess bound to a running service, so otherwise there is
		// nothing to unbind.
		if (sc != null)
			unbindService(sc);
	}

    Handler handler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		// what 0 carries the code found by RecevicerSms as a String in obj; the cursor is then
    		// moved to its end.
    		if(msg.what==0){
    			if(et_verify_code!=null){
    				String content = (String)msg.obj;
    				//验证码
    				et_verify_code.setText(content);
    				et_verify_code.setSelection(content.length());
    			}
    		}
       };};
       
  	private Intent mIntent;  
 	@SuppressLint("HandlerLeak")
    Handler mCodeHandler=new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            // IN_RUNNING delivers the remaining-time text; END_RUNNING stops the service and
            // restores the button with the text it supplies.
            if(msg.what==CodeTimer.IN_RUNNING){ 
            	btn_send_verfy.setEnabled(false);
    	 	  btn_send_verfy.setText(msg.obj.toString());
            }else if(msg.what==CodeTimer.END_RUNNING){  
            	mIntent=new Intent(activity,CodeTimerService.class);
         	  stopService(mIntent);
         	 btn_send_verfy.setEnabled(true);
         	 btn_send_verfy.setText(msg.obj.toString());
            }  
  
        }  
  
    };  
    private ServiceConnection sc;  
	  
	
	
	void requestNetDate_sendsms(final String mobile) {

		// 启动倒计时服务
		CodeTimerService.setHandler(mCodeHandler);
		mIntent=new Intent(activity,CodeTimerService.class);
		startService(mIntent);
		
		Utils.showLoadingDialog(activity, "正在发送~");
		new NetHelper(this){

			@Override
			public void onComplete(String message) throws JSONException {
		
				JSONObject obj = new JSONObject(message);
                String result = obj.optString("result");
                String result_desc = obj.optString("result_desc");
				// A result of "-1" shows result_desc; any other value is treated as success and
				// stored in m_smsCode, which submit compares against the typed code.
				if (result.equals("-1"))
					Utils_Dialog.ShowTips(activity, result_desc);
					else {
				    Utils_Dialog.ShowTips(activity, "发送验证码成功");
				    m_smsCode=result;
					}
					   
					DoFinish();
		
			}

			void DoFinish() {
				Utils.dismissLoadingDialog();
			}
			
		    @Override
		    public String init(ArrayList<BasicNameValuePair> map) {
		
		    	String appName = getResources().getString(R.string.app_name);
					 map.add(new BasicNameValuePair("mobile",mobile));
					 map.add(new BasicNameValuePair("appid", "YOUR_APP_ID"));
					 // smsguid is the MD5 of the mobile number with a fixed suffix appended.
					 map.add(new BasicNameValuePair("smsguid", Md5Util.getMd5Code(mobile + "YOUR_SMS_SALT")));
				 String url = ApiConfig.SERVER_SMS_HOST;//URL
				 return url;
					
		}

			@Override
			public void OnError(String StatusCode) {
				DoFinish();
				Utils_Dialog.ShowTips(activity, "发送验证码失败");
			}
			
	
		}.start_POST();
	}

}
