/*
 * Confirms the pending order kept in the shared BusinessUtils.order by showing its account,
 * amount, usage and merchant, then decides the next step from shared static device state when
 * submit is tapped. When DeviceHere is set, bind_key selects one of three outcomes: offer a server
 * binding, open the swipe screen, or show a toast. When no device is present, the user can pick
 * one of three Bluetooth reader screens instead. A successful binding stores the returned terminal
 * code and initial password and sets bind_key to "2", so the next submit tap goes straight to
 * swiping.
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

public class BankCardImpConfirmActivity extends BaseActivity {
	private static String TAG = "BankCardImpConfirmActivity";
	/**
	 * Self-reference so the anonymous listeners below can pass this screen as the Context without
	 * qualifying the outer class.
	 */
	BankCardImpConfirmActivity activity = this;
	private TextView tv_account, tv_money, tv_useage, tv_merchant;
	private Button btn_submit;
	@Override
	public int InitLayout() {
		return R.layout.activity_bank_card_imp_confirm;
	}

	@Override
	public void InitView() {
		((TextView) findViewById(R.id.tv_title)).setText("提额");
		Button back = (Button) findViewById(R.id.btn_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BankCardImpConfirmActivity.this.finish();
			}
		});
		
		tv_account = (TextView) findViewById(R.id.tv_imp_account);
		tv_money = (TextView) findViewById(R.id.tv_imp_money);
		tv_useage = (TextView) findViewById(R.id.tv_imp_usefor_confirm);
		tv_merchant = (TextView) findViewById(R.id.tv_mer_imp_confirm);
		btn_submit = (Button) findViewById(R.id.btn_submit_imp_confirm);
		
		// The labels are filled once when the view is built, so later changes to
		// BusinessUtils.order are not reflected until the screen is rebuilt.
		tv_account.setText(UserServer.getUser().getUserName());
		String str = BusinessUtils.money_show_formart(BusinessUtils.order.getMoney());
		tv_money.setText(str);
		tv_useage.setText(BusinessUtils.order.getType_string());
		tv_merchant.setText(BusinessUtils.order.getMerInfo_string());
	}

	@Override
	public void InitListener() {
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Set before any branch so whichever reader screen opens next sees a payment
				// operation, including on the no-device path.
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
												// Binding only runs after the user confirms, and it
												// does not start swiping; the user taps submit again
												// once bind_key has become "2".
												requestNetDate_deviceBindToMerchant();
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Cancel only closes the dialog and leaves the
												// device state unchanged.
												return;
											}
										}).create();
						alertDialog.show();
					} else if (BusinessUtils.bind_key.equals("2")) {// 设备在此并在服务器已绑定
						// 调用蓝牙刷卡
						Intent intent = new Intent(activity,
		        				BankCardSwipeImpActivity.class);
		        		// NO_HISTORY keeps the swipe screen out of the back stack, so leaving it
		        		// returns here.
		        		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		                startActivity(intent);
					} else if (BusinessUtils.bind_key.equals("3")) {// 其它设备

						// This branch and the fallback below only show a toast and change no
						// state, so the user stays on this screen.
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
									// The picker starts with no item preselected (-1). The item
									// index, not its label, chooses the screen, so reordering the
									// array changes the routing.
									new AlertDialog.Builder(activity).setTitle("请选择设备")
											.setIcon(android.R.drawable.ic_dialog_info)
											.setSingleChoiceItems(new String[] {"BBPos","Suppay(天谕)","QPOS"}, -1, 
										             new DialogInterface.OnClickListener() {
										 
											                    public void onClick(DialogInterface dialog, int which) {
											                        if (which == 0) {
											                        	Intent intent1 = new Intent(activity,
											                    				BankCardBluetoothImpActivity.class);
																    	startActivity(intent1);
											                        } else if (which == 1) {
											                        	Intent intent1 = new Intent(activity,
											                    				TYBankCardBluetoothImpActivity.class);
																    	startActivity(intent1);
											                        }else if (which == 2) {
											                        	Intent intent1 = new Intent(activity,
											                    				ZftBankCardBluetoothImpActivity.class);
											                        	// Only the QPOS screen receives isFromImp; it is
											                        	// true here, while the pay confirm screen passes
											                        	// false.
											                        	intent1.putExtra("isFromImp", true);
																    	startActivity(intent1);
											                        }
											                        // The picker is dismissed after any tap, including
											                        // an index that matched no branch.
											                        dialog.dismiss();
											                    }
											                }).show();
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Declining the prompt does nothing.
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
		// The loading dialog shown here is closed by OnFinish on both response branches and on
		// OnError.
		DialogLoading_sina.showLoadingDialog(activity);
		NetHelperNormal normal = new NetHelperNormal(this) {

			@Override
			public void onComplete(String string) throws JSONException {
				// The response is parsed as JSON with a "pagination" object holding an int "code"
				// and a string "result". Code 0 means success, and any other code shows "result"
				// as the error text.
				JSONObject object = new JSONObject(string);
				JSONObject body = object.getJSONObject("pagination");
				int statuscode = body.getInt("code");
				String msg = body.getString("result");
				if (statuscode == 0) {
					// 返回格式: 终端号|初始密码
					String[] split_info = msg.split(Pattern.quote("|"));
					// The split above uses Pattern.quote because split takes a regex, and a bare
					// "|" would match the empty string and cut between every character. For
					// "T01|123456", element 0 "T01" becomes the user's terminal code and element 1
					// "123456" the initial password.
					UserServer.getUser().setTermCode(split_info[0]);
					BusinessUtils.termInfo_initPwd = split_info[1];
					// Marking the device bound locally lets the next submit take the swipe branch
					// without asking the server again.
					BusinessUtils.bind_key = "2";
					
					Utils.ShowToastCustom(activity, "设备绑定成功");
				} else {
					Utils_Dialog.ShowTips(activity, msg);
				}
				OnFinish();
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
				// The sign input is token + server_time + user name + insCd, concatenated in that
				// order, hashed by Md5Util and uppercased; changing the order changes the sign.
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
				// above go with the post made by volley_post.
				return ApiConfig.SERVER_MERCHANT_HOST + "deviceBindToMerchant";
			}

			@Override
			public void OnError(String StatusCode) {
				// A failure only closes the loading dialog; no message is shown and bind_key keeps
				// its old value.
				OnFinish();
			}
			void OnFinish(){
				DialogLoading_sina.dismissLoadingDialog();
			}
		};
		normal.volley_post();
	}

}
