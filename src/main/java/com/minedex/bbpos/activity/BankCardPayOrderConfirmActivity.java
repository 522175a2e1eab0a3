/*
 * Confirms the pending payment in the shared BusinessUtils.order by showing its account, amount
 * and usage, then decides the next step from shared static device state when submit is tapped.
 * When DeviceHere is set, bind_key selects one of three outcomes: offer a server binding, open
 * BankCardSwipeActivity, or show a toast. When no device is present, the user can pick one of
 * three Bluetooth reader screens, and the QPOS one is told isFromImp is false. A successful
 * binding stores the returned terminal code and initial password and sets bind_key to "2", so the
 * next submit tap goes to swiping.
 */
package com.minedex.bbpos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.dialog.DialogLoading_sina;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.UserServer;
import com.minedex.bbpos.utils.BusinessUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardPayOrderConfirmActivity extends BaseActivity {
	private static String TAG = "BankCardPayOrderConfirmActivity";
	/**
	 * Self-reference used as the Context inside the anonymous listeners below.
	 */
	BankCardPayOrderConfirmActivity activity = this;
	private TextView tv_account, tv_money, tv_useage;
	private Button btn_submit;
	@Override
	public int InitLayout() {
		return R.layout.activity_bank_card_pay_order_confirm;
	}

	@Override
	public void InitView() {
		((TextView) findViewById(R.id.tv_title)).setText("刷卡支付");
		Button back = (Button) findViewById(R.id.btn_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BankCardPayOrderConfirmActivity.this.finish();
			}
		});
		
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_useage = (TextView) findViewById(R.id.tv_useage);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		// The labels are read once when the view is built, from the user and from
		// BusinessUtils.order as the order screen left it.
		tv_account.setText(UserServer.getUser().getUserName());
		String str = BusinessUtils.money_show_formart(BusinessUtils.order.getMoney());
		tv_money.setText(str);
		tv_useage.setText(BusinessUtils.order.getType_string());
	}

	@Override
	public void InitListener() {
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Set before branching so every reader screen opened from here treats the
				// operation as a payment.
				BusinessUtils.type_operator = BusinessUtils.TYPE_PAY;
				// 判断设备是否已连接
				if (BusinessUtils.DeviceHere) {
					// 设备在此并在服务器还未绑定
					if (BusinessUtils.bind_key.equals("1")) {
						// 提示可绑定
						AlertDialog alertDialog = new AlertDialog.Builder(activity,
								 AlertDialog.THEME_HOLO_LIGHT)
								.setTitle("温馨提示")
								.setMessage(
										"当前设备未绑定，将被绑定！")
								.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Confirming only binds the device. Swiping starts
												// on the next submit tap, once bind_key has become
												// "2".
												requestNetDate_deviceBindToMerchant();
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Cancel closes the dialog with no state change.
												return;
											}
										}).create();
						alertDialog.show();
					} else if (BusinessUtils.bind_key.equals("2")) {// 设备在此并在服务器已绑定
						// 调用蓝牙刷卡
						Intent intent = new Intent(activity,
		        				BankCardSwipeActivity.class);
		        		// NO_HISTORY drops the swipe screen from the back stack once the user
		        		// leaves it, so back returns here.
		        		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		                startActivity(intent);
					} else if (BusinessUtils.bind_key.equals("3")) {// 其它设备
						// Neither this branch nor the fallback changes state; each only shows a
						// toast.
						Utils.ShowToastCustom(activity, 
								getResources().getString(R.string.device_statues_bind_otherself));
					} else {
						Utils.ShowToastCustom(activity, 
								getResources().getString(R.string.device_statues_bind_again));
					}
				} else {

					Utils_Dialog.ShowTips(activity,
							"未检测到设备插入是否选择蓝牙POS连接？",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// The picker starts with nothing preselected (-1), and the
									// routing depends on the item index, so the array order
									// matters.
									new AlertDialog.Builder(activity).setTitle("请选择设备")
											.setIcon(android.R.drawable.ic_dialog_info)
											.setSingleChoiceItems(new String[] {"BBPos","Suppay(天谕)","QPOS"}, -1, 
										             new DialogInterface.OnClickListener() {
										 
											                    public void onClick(DialogInterface dialog, int which) {
											                        if (which == 0) {
											                        	Intent intent1 = new Intent(activity,
											                    				BankCardBluetoothActivity.class);
																    	startActivity(intent1);
											                        } else if (which == 1) {
											                        	Intent intent1 = new Intent(activity,
											                    				TYBankCardBluetoothActivity.class);
																    	startActivity(intent1);
											                        }else if (which == 2) {
											                        	Intent intent1 = new Intent(activity,
											                    				ZftBankCardBluetoothActivity.class);
																    	// false marks the QPOS screen as opened from the
																    	// payment flow; the other screen passes true.
																    	intent1.putExtra("isFromImp", false);
																    	startActivity(intent1);
											                        }
											                        // The picker is dismissed after any tap, whether or
											                        // not a screen was started.
											                        dialog.dismiss();
											                    }
											                }).show();
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Declining the prompt leaves everything as it was.
									return;
								}
							});
				}
				
				
				
			}
		});
		
	}

	@Override
	public void InitProcess() {
		
	}
	/**
	 * 刷卡进行设备绑定请求
	 */
	void requestNetDate_deviceBindToMerchant() {
		// The dialog is closed by OnFinish on both response branches and on OnError.
		DialogLoading_sina.showLoadingDialog(activity);
		NetHelperNormal normal = new NetHelperNormal(this) {

			@Override
			public void onComplete(String string) throws JSONException {
				// A "pagination" object with an int "code" and a string "result" is expected. Code
				// 0 is success, and any other code shows "result" as the tip text.
				JSONObject object = new JSONObject(string);
				JSONObject body = object.getJSONObject("pagination");
				int statuscode = body.getInt("code");
				String msg = body.getString("result");
				if (statuscode == 0) {
					// 返回格式: 终端号|初始密码
					String[] split_info = msg.split(Pattern.quote("|"));

					// The split above uses Pattern.quote since a bare "|" regex matches the empty
					// string and would cut between every character. For "T01|123456", "T01"
					// becomes the terminal code and "123456" the initial password.
					UserServer.getUser().setTermCode(split_info[0]);
					BusinessUtils.termInfo_initPwd = split_info[1];
					// The local flag switches the next submit to the swipe branch without another
					// server call.
					BusinessUtils.bind_key = "2";
					
					Utils.ShowToastCustom(activity, "设备绑定成功");
				} else {
					Utils_Dialog.ShowTips(activity, msg);
				}
				OnFinish();
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
				// The sign input concatenates token, server_time, user name and insCd in this
				// order, then is hashed by Md5Util and uppercased.
				String tokenTime = UserServer.getUser().getToken()+BusinessUtils.server_time;
		    	String md5 = tokenTime + UserServer.getUser().getUserName();
				String sign = Md5Util.getMd5Code(md5 + BusinessUtils.insCd)
						.toUpperCase();
				
				map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				map.add(new BasicNameValuePair("termSnNo", BusinessUtils.id_device));
				map.add(new BasicNameValuePair("termModel", BusinessUtils.termModel));
				map.add(new BasicNameValuePair("mobile", UserServer.getUser()
						.getUserName()));
				map.add(new BasicNameValuePair("sign", sign));
				
				// The endpoint name is appended to the merchant host, and the parameters added
				// above travel with the post made by volley_post.
				return ApiConfig.SERVER_MERCHANT_HOST + "deviceBindToMerchant";
			}

			@Override
			public void OnError(String StatusCode) {
				// A failure only closes the loading dialog, with no message and no change to
				// bind_key.
				OnFinish();
			}
			void OnFinish(){
				DialogLoading_sina.dismissLoadingDialog();
			}
		};
		normal.volley_post();
	}

}
