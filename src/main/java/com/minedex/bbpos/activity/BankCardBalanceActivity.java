/*
 * Balance-query screen. Tapping the query button sets the shared operation type to balance, then
 * branches on whether a device is present. With a device, BusinessUtils.bind_key decides between a
 * bind confirmation, the swipe screen and a toast. Without one, the user picks one of three
 * Bluetooth readers and the matching screen starts. The bind request signs its fields with an MD5
 * and, on success, stores the returned terminal code and marks the binding as "2".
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

public class BankCardBalanceActivity extends BaseActivity {


	private static String TAG = "BankCardBalanceActivity";
	private Button btn_balance_query;
	BankCardBalanceActivity activity = this;

	@Override
	public int InitLayout() {
		return R.layout.activity_bankcard_banlance;
	}

	@Override
	public void InitView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("余额查询");
		Button back = (Button) findViewById(R.id.btn_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		btn_balance_query = (Button) findViewById(R.id.btn_balance_query);
	}

	@Override
	public void InitListener() {
		btn_balance_query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before any branch, so whichever screen starts next sees a balance operation.
				BusinessUtils.type_operator = BusinessUtils.TYPE_BALANCE;
				if (BusinessUtils.DeviceHere) {
					// 1-初始绑定 2-已绑定当前手机号可正常使用3-已绑定非当前手机号
					if (BusinessUtils.bind_key.equals("1")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle("温馨提示").setMessage("当前设备未绑定，将被绑定！").setPositiveButton("确认", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Binding runs only after confirmation and cancel does nothing;
								// the swipe screen is not opened from here, even after a
								// successful bind.
								requestNetDate_deviceBindToMerchant();
							}

						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();

					} else if (BusinessUtils.bind_key.equals("2")) {
						Intent intent = new Intent(activity, BankCardSwipeActivity.class);
						// NO_HISTORY keeps the swipe screen off the back stack once the user
						// leaves it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intent);
					} else if (BusinessUtils.bind_key.equals("3")) {
						Utils.ShowToastCustom(activity, getResources().getString(R.string.device_statues_bind_otherself));
					} else {
						Utils.ShowToastCustom(activity, getResources().getString(R.string.device_statues_bind_again));
					}
				} else {
					Utils_Dialog.ShowTips(activity, "未检测到设备插入是否选择蓝牙POS连接？", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface d, int arg1) {
							// The initial checked item -1 means nothing is preselected; positions
							// 0, 1 and 2 map to the three Bluetooth screens in list order, and the
							// dialog is dismissed after any pick.
							new AlertDialog.Builder(activity).setTitle("请选择设备").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(new String[] { "BBPos", "Suppay(天谕)", "QPOS" }, -1,

									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (which == 0) {
												Intent intent = new Intent(activity, BankCardBluetoothActivity.class);
												startActivity(intent);
											} else if (which == 1) {
												Intent intent = new Intent(activity, TYBankCardBluetoothActivity.class);
												startActivity(intent);
											} else if (which == 2) {
												Intent intent = new Intent(activity, ZftBankCardBluetoothActivity.class);
												// Only the third choice gets an isFromImp extra, and
												// this screen sets it to false.
												intent.putExtra("isFromImp", false);

												startActivity(intent);

											}
											dialog.dismiss();
										}
									}).show();
						}

					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface d, int arg1) {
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
	 * Shows the loading dialog and posts the bind request; OnFinish dismisses the dialog when a
	 * reply has been handled or an error is reported.
	 */
	void requestNetDate_deviceBindToMerchant() {

		DialogLoading_sina.showLoadingDialog(activity);
		new NetHelperNormal(this) {

			@Override
			public void onComplete(String json_string) throws JSONException {
				JSONObject json = new JSONObject(json_string);

				// The reply needs a "pagination" object with "code" and "result"; getJSONObject,
				// getInt and getString throw JSONException if any of them is missing.
				JSONObject pagination = json.getJSONObject("pagination");
				int code = pagination.getInt("code");
				String result = pagination.getString("result");

				if (code == 0) {
					// On success, result is split on a literal "|" (quoted because | is a regex
					// metacharacter). For "A|B", "A" becomes the user's term code and "B" goes to
					// termInfo_initPwd.
					String[] array = result.split(Pattern.quote("|"));

					UserServer.getUser().setTermCode(array[0]);
					BusinessUtils.termInfo_initPwd = array[1];
					// 1-初始绑定 2-已绑定当前手机号可正常使用3-已绑定非当前手机号
					BusinessUtils.bind_key = "2";
					Utils.ShowToastCustom(activity, "设备绑定成功");
				} else {
					// On a non-zero code, result is shown as message text and bind_key is left
					// unchanged.
					Utils_Dialog.ShowTips(activity, result);
				}
				OnFinish();
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> Pairs) {
				String token = UserServer.getUser().getToken();
				String sign = token + BusinessUtils.server_time;
				sign += UserServer.getUser().getUserName();
				sign = Md5Util.getMd5Code(sign + BusinessUtils.insCd).toUpperCase();

				Pairs.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				Pairs.add(new BasicNameValuePair("termSnNo", BusinessUtils.id_device));
				Pairs.add(new BasicNameValuePair("termModel", BusinessUtils.termModel));
				Pairs.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
				Pairs.add(new BasicNameValuePair("sign", sign));
				// Returns the endpoint URL, and the pairs added above become the POST fields.
				return ApiConfig.SERVER_MERCHANT_HOST + "deviceBindToMerchant";
			}

			@Override
			public void OnError(String statusCode) {
				OnFinish();
			}

			void OnFinish() {
				DialogLoading_sina.dismissLoadingDialog();
			}
		}.volley_post();
	}
}
