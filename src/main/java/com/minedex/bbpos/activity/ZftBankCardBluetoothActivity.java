/*
 * Runs one card transaction over a Bluetooth card reader. It finds and connects a reader, loads
 * the reader's keys, checks the terminal's binding to the merchant and binds it if needed, and
 * signs in to the payment host. It then reads a swiped or inserted card, takes a PIN and sends
 * either a balance query or a payment. Control moves through callbacks: each ZxbListener event
 * starts the next network request, and each server reply either issues the next reader command or
 * ends the screen with a dialog. The steps share state through BusinessUtils statics (device
 * serial, keys, SRND, the order) and the fields masterkey, pin and dialog, so their order is
 * fixed.
 */
package com.minedex.bbpos.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.app.ApiConfig;
import com.app.BaseActivity;
import com.app.dialog.DialogLoading_sina;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.BbposEncodeUtil;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.SerialNo;
import com.minedex.bbpos.utils.TraceNo;
import com.minedex.bbpos.utils.UserServer;
import com.minedex.bbpos.utils.BusinessUtils;
import com.dalledor.zxbbluetooth.api.ZxbListener;
import com.dalledor.zxbbluetooth.api.ZxbManager;
import com.jungly.gridpasswordview.GridPasswordView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that drives the whole reader flow from InitView onward. BusinessUtils.type_operator picks
 * between a balance query and a payment once the card and PIN are in.
 */
public class ZftBankCardBluetoothActivity extends BaseActivity {

	/**
	 * Kept so the many anonymous listeners below can reach the activity without writing the
	 * qualified this.
	 */
	ZftBankCardBluetoothActivity			activity				= this;
	/**
	 * Payment amount in hundredths of the money string, set by balance_and_pay just before the
	 * magnetic-stripe payment request.
	 */
	private int								money_i;
	/**
	 * Updated on every keystroke in the PIN grid and read when OK is pressed, so it always holds
	 * the latest grid content.
	 */
	private String							pin						= "";
	/**
	 * Track data after DES decoding with masterkey. It is rebuilt on each card read and spliced
	 * back into the raw track string.
	 */
	private String							decodeTrack2			= "";
	private String							decodeTrack3			= "";
	private ZxbManager						mZxbManager;
	private Button							btn_left;
	/**
	 * Filled in step with arrayAdapter, so a list position in the picker dialog is also the index
	 * of the matching device here.
	 */
	protected List<BluetoothDevice>			foundDevices			= new ArrayList<BluetoothDevice>();
	protected ArrayAdapter<String>			arrayAdapter;
	/**
	 * Holds the reader-picker dialog first, then is reassigned to each PIN-entry dialog.
	 * dismissDialog sets it to null so a second dismiss does nothing.
	 */
	private Dialog							dialog;
	private BluetoothDevice					mDevice;
	/**
	 * Key for decoding track data read from the card. It is empty until
	 * requestNetData_getDeviceKey succeeds, and card reading only starts after that step.
	 */
	String									masterkey				= "";
	/**
	 * Used to delay focusing the PIN input after its dialog appears. It is created with the
	 * activity, so it posts to the main thread.
	 */
	Handler									handler					= new Handler();

	@Override
	public int InitLayout() {
		return R.layout.activity_bank_card_bluetooth;
	}

	/**
	 * Sets up the reader manager and opens the device picker. The picker cannot be cancelled by
	 * touch; it closes only when a device is chosen or Cancel ends the screen.
	 */
	@Override
	public void InitView() {
		btn_left = (Button) findViewById(R.id.btn_left);
		// The listener must be set before any discovery or connect call so no callback is missed.
		mZxbManager = ZxbManager.getInstance(ZftBankCardBluetoothActivity.this);
		mZxbManager.setZxbListener(mListener);
		mZxbManager.setDebug(true);

		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.bluetooth_2_device_list_dialog);
		dialog.setTitle(R.string.bluetooth_devices);
		arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		ListView listView2 = (ListView) dialog.findViewById(R.id.deviceList);
		listView2.setAdapter(arrayAdapter);
		// Choosing a device stops the scan first and then connects. The connect result comes back
		// later in onConnectStateChanged.
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mZxbManager.cancelDiscovery();
				mZxbManager.connect(foundDevices.get(position));// 连接所点击的设备
				dismissDialog();
			}
		});

		dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mZxbManager.cancelDiscovery();
				dismissDialog();
				finish();
			}
		});
		// Discovery starts while the dialog is already showing. If Bluetooth was off,
		// openBluetooth turns it on and onStateChanged restarts the scan once the adapter reports
		// STATE_ON.
		dialog.setCancelable(false);
		dialog.show();
		mZxbManager.startDiscovery();
		if (!mZxbManager.isEnabled()) {
			mZxbManager.openBluetooth();
		}
	}

	/**
	 * Dismisses the current dialog and clears the field. It is a no-op if the dialog is already
	 * null.
	 */
	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void InitListener() {
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	@Override
	public void InitProcess() {
	}

	/**
	 * Disconnects and then destroys the reader manager before the base class tears down the
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		mZxbManager.disconnect();
		mZxbManager.destroy();
		super.onDestroy();
	}

	/**
	 * Reader event handler that advances the flow: connection, then device info, then key fetch,
	 * then key update, then binding check and sign-in, then card reader open, then card data, then
	 * PIN dialog. Events not used by this screen have empty bodies.
	 */
	private ZxbListener	mListener	= new ZxbListener() {

										@Override
										public void onGetDeviceInfo(String deviceVersion, String firmwareVersion,
												String deviceSn, int adc) {
											// Stores the reader serial globally; the binding,
											// sign-in and key requests all read it from there.
											BusinessUtils.id_device = deviceSn;
											requestNetData_getDeviceKey("ZFT");
										}

										@Override
										public void onUpgradeProgress(int progress) {
										}

										@Override
										public void onUpgradeFirmware(boolean success, String message) {
										}

										@Override
										public void onUpdateKey() {
											requestNetDate_viewDeviceBoundStatus();// 获取设备信息检查 初始密钥登录
										}

										@Override
										public void onTestCommunicate() {
										}

										@Override
										public void onSetFactor() {

										}

										@Override
										public void onReadTrackData(String cardNumber, String cardData,
												String encryTrack2, String encryTrack3) {
											// Magnetic-stripe path. The card number is trimmed and
											// stored under both order fields; the other requests
											// read one or the other.
											BusinessUtils.order.setCardNO(cardNumber.trim());
											BusinessUtils.order.setCardNum(cardNumber.trim());
											Log.e("encryptTrack2", encryTrack2 + "");

											// deTrack pulls an encrypted part out of the raw
											// track. That part is decoded with masterkey and then
											// substituted back into the raw string, so everything
											// outside it stays as read.
											String track2 = BbposEncodeUtil.deTrack(encryTrack2);
											decodeTrack2 = BbposEncodeUtil.decodeDes(track2.trim(), masterkey);
											String resultTrack2 = encryTrack2.replace(track2, decodeTrack2);
											// A trailing F is dropped from the track. For example,
											// a result ending in "1234F" is stored ending in
											// "1234", while one ending in "1234" is stored
											// unchanged.
											if (resultTrack2
													.substring(resultTrack2.length() - 1, resultTrack2.length())
													.equals("F")) {
												BusinessUtils.order.setTrack2(
														resultTrack2.substring(0, resultTrack2.length() - 1));
											} else
												BusinessUtils.order.setTrack2(resultTrack2);

											// Track 3 is optional. When the reader sends an empty
											// string, track 3 in the order is left as it was and
											// decodeTrack3 keeps its old value.
											if (!encryTrack3.isEmpty()) {
												Log.e("encryptTrack3", encryTrack3 + "");
												String track3 = BbposEncodeUtil.deTrack(encryTrack3);
												decodeTrack3 = BbposEncodeUtil.decodeDes(track3, masterkey);
												String resultTrack3 = encryTrack3.replace(track3, decodeTrack3);
												if (resultTrack3
														.substring(resultTrack3.length() - 1, resultTrack3.length())
														.equals("F")) {
													BusinessUtils.order
															.setTrack3(resultTrack3.substring(0, resultTrack3.length()
																	- 1));
												} else
													BusinessUtils.order.setTrack3(resultTrack3);
											}

											// PIN-entry dialog that can only be closed through OK
											// or Cancel. The same layout and logic are repeated in
											// the chip-card path below.
											dialog = new Dialog(activity, R.style.Theme_HalfTranslucent);
											dialog.setCancelable(false);
											dialog.setCanceledOnTouchOutside(false);
											View convertView = activity.getLayoutInflater().inflate(
													R.layout.layout_enter_password, null);
											dialog.setContentView(convertView);
											final GridPasswordView et_pin = (GridPasswordView) convertView
													.findViewById(R.id.et_pin);
											final Button btn_ok = (Button) convertView.findViewById(R.id.btn_ok);
											btn_ok.setEnabled(false);
											Button btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
											et_pin.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
												@Override
												public void onMaxLength(String psw) {
												}

												// OK is enabled only while the grid holds at least 6
												// characters. For example, 5 characters disable it
												// and 6 enable it.
												@Override
												public void onChanged(String psw) {
													if (psw.length() >= 6)
														btn_ok.setEnabled(true);
													else
														btn_ok.setEnabled(false);
													pin = psw;
												}
											});
											// 输密码
											btn_ok.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// The PIN is encrypted with the card number and TPK,
													// so TPK must already be set by the sign-in reply.
													// The order then goes to the balance or payment
													// request.
													if (!Utils.isEmpty(pin)) {
														Utils.hideKeybord(activity);
														// 加密PIN
														BusinessUtils.order.setCpwd(BbposEncodeUtil.encodePin(pin,
																BusinessUtils.order.getCardNO(), BusinessUtils.TPK));
														balance_and_pay();
													} else {
														Utils.showToastShort(activity, "请输入有效密码.");
													}
													// The dialog closes whether or not a PIN was
													// present. With an empty PIN the toast shows and
													// nothing is sent.
													dialog.dismiss();
												}
											});
											// 取消交易
											btn_cancel.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													dialog.dismiss();
													activity.finish();
												}
											});
											dialog.show();
											// Waits 500 ms after show() before forcing keyboard
											// focus into the PIN grid.
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													et_pin.forceInputViewGetFocus();
												}
											}, 500);
										}

										@Override
										public void onReadCardNumber(String random, String encryptCardNumber) {
										}

										// Handles the reader's status after openCardReader. 00 and
										// 01 read track data, 02 and 04 show a toast and reopen
										// the reader, 03 shows a timeout toast and ends the
										// screen, and 05 starts the chip-card trade-data read. Any
										// other code does nothing.
										@Override
										public void onOpenCardReader(String statusCode) {
											if (statusCode.equals("00")) {
												Log.e("statusCode", "00");
												mZxbManager.readTrackData();
											} else if (statusCode.equals("01")) {
												Log.e("statusCode", "01");
												mZxbManager.readTrackData();
											} else if (statusCode.equals("02")) {
												Log.e("statusCode", "02");
												ShowToast("刷卡失败,请重新刷卡");
												// Reopens with the same arguments used after
												// sign-in, so the user can retry without repeating
												// the earlier steps.
												mZxbManager.openCardReader(30, 0);
											} else if (statusCode.equals("03")) {
												Log.e("statusCode", "03");
												ShowToast("刷卡超时!");
												activity.finish();
											} else if (statusCode.equals("04")) {
												Log.e("statusCode", "04");
												ShowToast("IC卡读卡失败,请重新插卡");
												mZxbManager.openCardReader(30, 0);
											} else if (statusCode.equals("05")) {
												Log.e("statusCode", "05");
												// The trade date is the current local time from
												// getTradeDate. The result arrives in
												// onGetPbocTradeData.
												mZxbManager.getPbocTradeData("1", getTradeDate(), 60);
											}
										}

										/* IC刷卡获取流水 */
										@Override
										public void onGetPbocTradeData(String result, String tradeDate, String random,
												String cardNumber, String icSerialNo, String cardExpire,
												String encryptTrack2, String data55) {
											// Chip-card path. Track 2 is decoded and trimmed of a
											// trailing F exactly as in onReadTrackData, then the
											// chip-specific fields are added to the order.
											Log.e("data55", data55 + "");
											String track2 = BbposEncodeUtil.deTrack(encryptTrack2);
											Log.e("track2", track2 + "");
											decodeTrack2 = BbposEncodeUtil.decodeDes(track2.trim(), masterkey);
											String resultTrack2 = encryptTrack2.replace(track2, decodeTrack2);
											if (resultTrack2
													.substring(resultTrack2.length() - 1, resultTrack2.length())
													.equals("F")) {
												BusinessUtils.order.setTrack2(
														resultTrack2.substring(0, resultTrack2.length() - 1));
											} else
												BusinessUtils.order.setTrack2(resultTrack2);
											BusinessUtils.order.setCardNO(cardNumber.trim());// 卡号
											BusinessUtils.order.setCardNum(cardNumber.trim());// 卡号
											// Only the first 4 characters of the expiry string are
											// kept, so cardExpire must have at least 4 characters.
											BusinessUtils.order.setICVLDT(cardExpire.substring(0, 4));// 有效期
											BusinessUtils.order.setICDAT(data55);// 55域
											// A 0 is prefixed to the card sequence number. For
											// example, "01" becomes "001".
											BusinessUtils.order.setICSEQ("0" + icSerialNo);// 卡序列号

											dialog = new Dialog(activity, R.style.Theme_HalfTranslucent);
											dialog.setCancelable(false);
											dialog.setCanceledOnTouchOutside(false);
											View convertView = activity.getLayoutInflater().inflate(
													R.layout.layout_enter_password, null);
											dialog.setContentView(convertView);
											final GridPasswordView et_pin = (GridPasswordView) convertView
													.findViewById(R.id.et_pin);
											final Button btn_ok = (Button) convertView.findViewById(R.id.btn_ok);
											btn_ok.setEnabled(false);
											Button btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
											et_pin.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
												@Override
												public void onMaxLength(String psw) {
												}

												@Override
												public void onChanged(String psw) {
													if (psw.length() >= 6)
														btn_ok.setEnabled(true);
													else
														btn_ok.setEnabled(false);
													pin = psw;
												}
											});
											// 输密码
											btn_ok.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if (!Utils.isEmpty(pin)) {
														Utils.hideKeybord(activity);
														// 加密PIN
														BusinessUtils.order.setCpwd(BbposEncodeUtil.encodePin(pin,
																BusinessUtils.order.getCardNO(), BusinessUtils.TPK));
														// Passes the chip fields back out of the order just
														// stored above, not the callback arguments.
														icc_balance_and_pay(BusinessUtils.order.getICDAT(),
																BusinessUtils.order.getICSEQ(),
																BusinessUtils.order.getICVLDT());
													} else {
														Utils.showToastShort(activity, "请输入有效密码.");
													}
													dialog.dismiss();
												}
											});
											// 取消交易
											btn_cancel.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													dialog.dismiss();
													activity.finish();
												}
											});
											dialog.show();
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													et_pin.forceInputViewGetFocus();
												}
											}, 500);
										}

										@Override
										public void onExecutePbocSecondAuth(String result, String tradeDate,
												String random, String tradeData, String mac) {
										}

										@Override
										public void onError(int errorCode) {
										}

										@Override
										public void onEncryptPin(String random, String encryptPin) {
										}

										@Override
										public void onDiscoveryStarted() {
										}

										@Override
										public void onDiscoveryFinished() {
										}

										@Override
										public void onDeviceFound(BluetoothDevice device, short rssi) {
											addFoundDeviceView(device);
										}

										// Only STATE_CONNECTED is handled. Once connected, the
										// device info request starts the key and binding chain;
										// other states are ignored.
										@Override
										public void onConnectStateChanged(BluetoothDevice device, int state) {
											switch (state) {
											case BluetoothAdapter.STATE_CONNECTED:
												Log.e("device", device.getAddress() + "");
												Log.e("device", device.getName() + "");
												mZxbManager.getDeviceInfo();
												break;
											}
										}

										@Override
										public void onCloseCardReader() {
										}

										@Override
										public void onChangeToUpgradeMode() {
										}

										@Override
										public void onCalculateMac(String random, String mac) {

										}

										@Override
										public void onBondStateChanged(BluetoothDevice device, int state) {
										}

										@Override
										public void onGetCheckcode(String checkcode) {
										}

										// Restarts the scan when the adapter turns on, because the
										// startDiscovery call in InitView may run while Bluetooth
										// is still off.
										@Override
										public void onStateChanged(int state) {
											switch (state) {
											case BluetoothAdapter.STATE_ON:
												mZxbManager.startDiscovery();
												break;
											}
										}

										@Override
										public void onWriteDeviceId() {

										}

										@Override
										public void onWriteMainKey() {
										}
									};

	/**
	 * Only devices whose name contains "ZXB" are listed. Unnamed devices are skipped, and the
	 * adapter and foundDevices grow together so list positions match.
	 */
	private void addFoundDeviceView(final BluetoothDevice device) {
		if (device.getName() == null || !device.getName().contains("ZXB")) {
			return;
		}
		arrayAdapter.add(device.getName());
		foundDevices.add(device);
		arrayAdapter.notifyDataSetChanged();
	}

	/**
	 * Current local time as 14 digits in year, month, day, hour, minute, second order, used as the
	 * chip trade date.
	 */
	private String getTradeDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String dateStr = sdf.format(curDate);
		return dateStr;
	}
	
	/**
	 * Routes a magnetic-stripe card to the balance query or the payment. If type_operator matches
	 * neither constant, nothing is sent and the screen stays open.
	 */
	void balance_and_pay(){
		if (BusinessUtils.type_operator.equals(BusinessUtils.TYPE_BALANCE)) {
			requestNetDate_balance(BusinessUtils.order.getCardNum(), BusinessUtils.order.getTrack2(),
					BusinessUtils.order.getTrack3(), BusinessUtils.TDK);
		} else if (BusinessUtils.type_operator.equals(BusinessUtils.TYPE_PAY)) {

			// Payment details are copied into BusinessUtils statics, and the sign screen opened
			// after a successful payment reads them from there.
			BusinessUtils.pay_card_no = BusinessUtils.order.getCardNum();
			BusinessUtils.pay_money = BusinessUtils.order.getMoney();
			BusinessUtils.pay_trace_no = TraceNo.getInstance(getFilesDir()).getCurrentTN();
			BusinessUtils.pay_sn_no = SerialNo.getSN(activity);
			Log.e("g.pay_money:  ", ""+BusinessUtils.pay_money);
			Log.e("g.pay_trace_no:  ", ""+BusinessUtils.pay_trace_no);
			Log.e("g.pay_sn_no:  ", ""+BusinessUtils.pay_sn_no);
			
			
			// Converts the money string to hundredths. For example, "12.34" gives about 1234.0
			// after the float multiply, and Math.round makes it 1234.
			float money = Float.valueOf(BusinessUtils.order.getMoney());
			money_i = Math.round(money * 100);
			Log.e("money_i", "    " + money_i);
			requestNetDate_pay(BusinessUtils.order.getCardNum(), BusinessUtils.order.getTrack2(),
					BusinessUtils.order.getTrack3(), BusinessUtils.TDK, "" + money_i);
		}
	}

	/**
	 * Sends an encrypted balance query on a background thread. The loading dialog is shown before
	 * the work starts and dismissed before the reply is parsed.
	 */
	void requestNetDate_balance(final String cardNO, final String track2, final String track3, final String tdk) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				Utils.showLoadingDialog(activity, "请稍后~");
			}

			protected void onPostExecute(String str) {
				Utils.dismissLoadingDialog();
				balance_result_query(str);
			};

			@Override
			protected String doInBackground(Void... params) {
				// Date and time are both formatted from one Date, so they describe the same
				// moment.
				Date date = new Date();
				SimpleDateFormat sdf_mmdd = new SimpleDateFormat("MMdd");
				SimpleDateFormat sdf_hhmmss = new SimpleDateFormat("HHmmss");
				String TXNDATE = sdf_mmdd.format(date);
				String TXNTIME = sdf_hhmmss.format(date);
				// Track data decoded earlier with masterkey is encrypted again with TDK for the
				// server.
				String TRACK2 = BbposEncodeUtil.encodeTrack2(track2, tdk);// 重新加密
				String TRACK3 = BbposEncodeUtil.encodeTrack3(track3, tdk);
				Log.e("TRACK2:   ", TRACK2);
				String body = "<BODY><SUBSERCODE>BALQRY</SUBSERCODE><TRACENO>"
						+ TraceNo.getInstance(getFilesDir()).getTN() + "</TRACENO><CARDNO>" + cardNO + "</CARDNO>"
						+ "<CNYCODE>156</CNYCODE><CPWD>" + BusinessUtils.order.getCpwd() + "</CPWD>" + "<TXNDATE>"
						+ TXNDATE + "</TXNDATE><TXNTIME>" + TXNTIME + "</TXNTIME>" + "<AMOUNT></AMOUNT>" + "<TRACK2>"
						+ TRACK2 + "</TRACK2>" + "<TRACK3>" + TRACK3 + "</TRACK3>" + "</BODY>";
				// When track 3 encodes to an empty string, the body is rebuilt without a TRACK3
				// tag. Otherwise it keeps both tracks.
				if (TRACK3.isEmpty())
					body = "<BODY><SUBSERCODE>BALQRY</SUBSERCODE><TRACENO>"
							+ TraceNo.getInstance(getFilesDir()).getTN() + "</TRACENO><CARDNO>" + cardNO + "</CARDNO>"
							+ "<CNYCODE>156</CNYCODE><CPWD>" + BusinessUtils.order.getCpwd() + "</CPWD>" + "<TXNDATE>"
							+ TXNDATE + "</TXNDATE><TXNTIME>" + TXNTIME + "</TXNTIME>" + "<AMOUNT></AMOUNT>" + "<TRACK2>"
							+ TRACK2 + "</TRACK2>" + "</BODY>";
				// The header is built from the finished body, so the body must be final before
				// this call.
				String head = BusinessUtils.returnHead(body, "BALQRY", SerialNo.getSN(activity));
				String content = "<DEV>" + head + body + "</DEV>";
				// The whole DEV message is encrypted with DRND followed by SRND. SRND comes from
				// the sign-in reply, so this only works after sign-in has set it.
				content = BbposEncodeUtil.encodeByteDesFillStr(content, BusinessUtils.DRND + BusinessUtils.SRND);// 全部加密
				Log.e("====加密：", "" + content);
				// The form body carries the encrypted data plus the merchant and terminal codes in
				// the clear. It is posted to the payment host in GBK.
				String value = "data=" + content;
				value += "&mercode=" + UserServer.getUser().getMerCode() + "&devid=" + UserServer.getUser().getTermCode();
				String str = BusinessUtils.doPost(ApiConfig.SERVER_UNION_PAY_HOST, value, "gbk");

				return str;
			}
		}.execute();
	}

	/**
	 * Decodes a balance reply and shows the result. Every branch ends the screen when its dialog
	 * is confirmed.
	 */
	private void balance_result_query(String str) {
		// The encrypted part runs from just after "data=" to the first "&". For example,
		// "data=ABC&x=1" gives pos 0 and pos_end 8, so substring(5, 8) is "ABC".
		int pos = str.indexOf("data=");
		int pos_end = str.indexOf("&");
		if ((pos == -1) || (pos_end == -1)) {
			String title = "返回值异常";
			Utils_Dialog.ShowTips(activity, title, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					finish();
				}
			}, null, false);
			return;
		}
		String content_des = str.substring(pos + "data=".length(), pos_end);
		String content_raw = BbposEncodeUtil.decodeByteDes(content_des, BusinessUtils.DRND + BusinessUtils.SRND, "gbk");
		final String SYSCODE = BusinessUtils.getXMLTagValue(content_raw, "SYSCODE");
		final String SYSMSG = BusinessUtils.getXMLTagValue(content_raw, "SYSMSG");
		final String RETCODE = BusinessUtils.getXMLTagValue(content_raw, "RETCODE");
		// SYSCODE 0000 means the host accepted the message, and RETCODE then gives the card
		// result. Codes 00, 51 and 96 get their own messages, and any other RETCODE is shown as a
		// number. A non-0000 SYSCODE shows SYSMSG instead.
		if (SYSCODE.equals("0000")) {
			if (RETCODE.equals("00")) {
				final String BALANCE = BusinessUtils.getXMLTagValue(content_raw, "BALANCE");
				String balance = BusinessUtils.balance_change(BALANCE);
				String title = "查询成功: " + balance;
				Utils_Dialog.ShowTips(activity, title, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						activity.finish();
					}
				}, null, false);
			} else if (RETCODE.equals("51")) {
				String title = "账户余额不足";
				Utils_Dialog.ShowTips(activity, title, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						finish();
					}
				}, null, false);
			} else if (RETCODE.equals("96")) {
				String title = "银联处理中心系统异常";
				Utils_Dialog.ShowTips(activity, title, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						finish();
					}
				}, null, false);

			} else {
				String title = "查询失败,错误代码：" + RETCODE;
				Utils_Dialog.ShowTips(activity, title, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						finish();
					}
				}, null, false);
			}
		} else {
			String title = SYSMSG;
			Utils_Dialog.ShowTips(activity, title, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					finish();
				}
			}, null, false);
		}
	}

	/**
	 * Sends an encrypted payment for a magnetic-stripe card. The money argument is already in
	 * hundredths as a string, and the loading dialog is shown on the calling thread before the
	 * task starts.
	 */
	void requestNetDate_pay(final String cardNO, final String track2, final String track3, final String tdk,
			final String money) {
		Utils.showLoadingDialog(activity, R.string.msg_loading);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPostExecute(String str) {
				Utils.dismissLoadingDialog();
				pay_result_query(str);
			}

			@Override
			protected String doInBackground(Void... params) {
				Date date = new Date();
				SimpleDateFormat sdf_mmdd = new SimpleDateFormat("MMdd");
				SimpleDateFormat sdf_hhmmss = new SimpleDateFormat("HHmmss");
				String TXNDATE = sdf_mmdd.format(date);
				String TXNTIME = sdf_hhmmss.format(date);
				String TRACK2 = BbposEncodeUtil.encodeTrack2(track2, tdk);// 重新加密
				String TRACK3 = BbposEncodeUtil.encodeTrack3(track3, tdk);
				String body = "<BODY><SUBSERCODE>CONSUME</SUBSERCODE><TRACENO>"
						+ TraceNo.getInstance(getFilesDir()).getTN() + "</TRACENO>" + "<AMT>" + money + "</AMT>"
						+ "<CARDNO>" + cardNO + "</CARDNO>" + "<CPWD>" + BusinessUtils.order.getCpwd() + "</CPWD>"
						+ "<CNYCODE>156</CNYCODE>" + "<TXNDATE>" + TXNDATE + "</TXNDATE>" + "<TXNTIME>" + TXNTIME
						+ "</TXNTIME>" + "<RTEGRP>APP</RTEGRP>" + "<CONSUMETYPE>" + BusinessUtils.order.getType()
						+ "</CONSUMETYPE>" + "<TRACK2>" + TRACK2 + "</TRACK2>" + "<TRACK3>" + TRACK3 + "</TRACK3>"
						+ "</BODY>";
				// As in the balance query, the TRACK3 tag is left out when track 3 encodes to
				// empty. Only the TRACK3 tag is affected by this choice.
				if (TRACK3.isEmpty())
					body = "<BODY><SUBSERCODE>CONSUME</SUBSERCODE><TRACENO>"
							+ TraceNo.getInstance(getFilesDir()).getTN() + "</TRACENO>" + "<AMT>" + money + "</AMT>"
							+ "<CARDNO>" + cardNO + "</CARDNO>" + "<CPWD>" + BusinessUtils.order.getCpwd() + "</CPWD>"
							+ "<CNYCODE>156</CNYCODE>" + "<RTEGRP>APP</RTEGRP>" + "<CONSUMETYPE>"
							+ BusinessUtils.order.getType() + "</CONSUMETYPE>" + "<TXNDATE>" + TXNDATE + "</TXNDATE>"
							+ "<TXNTIME>" + TXNTIME + "</TXNTIME>" + "<TRACK2>" + TRACK2 + "</TRACK2>" + "</BODY>";
				String head = BusinessUtils.returnHead(body, "CONSUME", SerialNo.getSN(activity));
				String content = "<DEV>" + head + body + "</DEV>";
				content = BbposEncodeUtil.encodeByteDesFillStr(content, BusinessUtils.DRND + BusinessUtils.SRND);// 全部加密
				Log.e("====加密：", "" + content);
				String value = "data=" + content;
				value += "&mercode=" + UserServer.getUser().getMerCode() + "&devid="
						+ UserServer.getUser().getTermCode();
				String str = BusinessUtils.doPost(ApiConfig.SERVER_UNION_PAY_HOST, value, "gbk");

				return str;
			}
		}.execute();
	}

	/**
	 * Chip-card payment: track 2 plus the ICDAT, ICSEQ and ICVLDT fields, with no track 3. The
	 * reply goes through the same parser as the stripe payment.
	 */
	private void requestNetDate_pay_icc(final String cardNO, final String track2, final String ICDAT,
			final String ICSEQ, final String ICVLDT, final String tdk, final String money) {
		Utils.showLoadingDialog(activity, R.string.msg_loading);
		new AsyncTask<Void, Void, String>() {
			protected void onPostExecute(String str) {
				Utils.dismissLoadingDialog();
				Log.e("str   ", str + "");
				pay_result_query(str);
			};

			@Override
			protected String doInBackground(Void... params) {
				Date date = new Date();
				SimpleDateFormat sdf_mmdd = new SimpleDateFormat("MMdd");
				SimpleDateFormat sdf_hhmmss = new SimpleDateFormat("HHmmss");
				String TXNDATE = sdf_mmdd.format(date);
				String TXNTIME = sdf_hhmmss.format(date);
				String TRACK2 = BbposEncodeUtil.encodeTrack2(track2, tdk);// 重新加密
				// The body adds the chip fields after TRACK2; TRACENO, AMT and CPWD are built the
				// same way as the stripe payment.
				String body = "<BODY><SUBSERCODE>CONSUME</SUBSERCODE><TRACENO>"
						+ TraceNo.getInstance(getFilesDir()).getTN() + "</TRACENO>" + "<CARDNO>" + cardNO
						+ "</CARDNO><AMT>" + money + "</AMT><CNYCODE>156</CNYCODE>" + "<CPWD>"
						+ BusinessUtils.order.getCpwd() + "</CPWD>" + "<TXNDATE>" + TXNDATE + "</TXNDATE>" + "<TXNTIME>"
						+ TXNTIME + "</TXNTIME>" + "<RTEGRP>APP</RTEGRP>" + "<CONSUMETYPE>"
						+ BusinessUtils.order.getType() + "</CONSUMETYPE>" + "<TRACK2>" + TRACK2 + "</TRACK2>"
						+ "<ICDAT>" + ICDAT + "</ICDAT>" + "<ICSEQ>" + ICSEQ + "</ICSEQ>" + "<ICVLDT>" + ICVLDT
						+ "</ICVLDT>" + "</BODY>";
				String head = BusinessUtils.returnHead(body, "CONSUME", SerialNo.getSN(activity));
				String content = "<DEV>" + head + body + "</DEV>";

				content = BbposEncodeUtil.encodeByteDesFillStr(content, BusinessUtils.DRND + BusinessUtils.SRND);// 全部加密
				Log.e("加密请求：", "" + content);
				String value = "data=" + content;
				value += "&mercode=" + UserServer.getUser().getMerCode() + "&devid="
						+ UserServer.getUser().getTermCode();
				String str = BusinessUtils.doPost(ApiConfig.SERVER_UNION_PAY_HOST, value, "gbk");

				return str;
			}
		}.execute();
	}

	/**
	 * Decodes a payment reply. On success it stores the receipt fields and opens the sign screen;
	 * every other outcome shows a dialog and ends the screen.
	 */
	private void pay_result_query(String str) {
		// The terminal id for the receipt is the reader serial saved in onGetDeviceInfo.
		BusinessUtils.pay_term_id = BusinessUtils.id_device;
		Log.e("g.pay_term_id:    ", ""+BusinessUtils.pay_term_id);
		// Same "data=" to first "&" split as balance_result_query. If either marker is missing, it
		// shows an error dialog and returns.
		int pos = str.indexOf("data=");
		int pos_end = str.indexOf("&");
		if ((pos == -1) || (pos_end == -1)) {
			String title = "返回值异常";
			Utils_Dialog.ShowTips(activity, title, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					finish();
				}
			}, null, false);
			return;
		}
		String content_des = str.substring(pos + "data=".length(), pos_end);
		String content_raw = BbposEncodeUtil.decodeByteDes(content_des, BusinessUtils.DRND + BusinessUtils.SRND, "gbk");
		final String SYSCODE = BusinessUtils.getXMLTagValue(content_raw, "SYSCODE");
		final String SYSMSG = BusinessUtils.getXMLTagValue(content_raw, "SYSMSG");
		final String RETCODE = BusinessUtils.getXMLTagValue(content_raw, "RETCODE");
		if (SYSCODE.equals("0000")) {
			if (RETCODE.equals("00")) {
				// Receipt values are taken from tags in the decrypted reply: transaction time,
				// trace number and reference number.
				BusinessUtils.pay_time = BusinessUtils.getXMLTagValue(content_raw, "TXNTM");
				BusinessUtils.pay_voucher_no = BusinessUtils.getXMLTagValue(content_raw, "TRACENO");
				BusinessUtils.pay_reference_no = BusinessUtils.getXMLTagValue(content_raw, "REFNUM");
				String TXNDT = BusinessUtils.getXMLTagValue(content_raw, "TXNDT");
				// TXNDT from the reply is prefixed with the first 4 characters of server_time. The
				// note then joins merchant code, this date, terminal code and voucher number in
				// that order.
				TXNDT = BusinessUtils.server_time.substring(0, 4) + TXNDT;
				BusinessUtils.pay_note = UserServer.getUser().getMerinfo().getMerCode() + TXNDT
						+ UserServer.getUser().getTermCode() + BusinessUtils.pay_voucher_no;

				String title = "支付成功";
				// The sign screen is started only when the user confirms, and this activity
				// finishes right after.
				Utils_Dialog.ShowTips(activity, title, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						Intent intent = new Intent(activity, BankCardPayOrderPaySignActivity.class);
						startActivity(intent);
						finish();
					}
				}, null, false);

			} else if (RETCODE.equals("51")) {
				String title = "账户余额不足";
				Utils_Dialog.ShowTips(activity, title, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						finish();
					}
				}, null, false);
			} else if (RETCODE.equals("96")) {
				String title = "银联处理中心系统异常";
				Utils_Dialog.ShowTips(activity, title, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						finish();
					}
				}, null, false);

			} else {
				String title = "支付失败,错误代码：" + RETCODE;
				Utils_Dialog.ShowTips(activity, title, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						finish();
					}
				}, null, false);
			}
		} else {
			String title = SYSMSG;
			Utils_Dialog.ShowTips(activity, title, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					finish();
				}
			}, null, false);
		}
	}

	/**
	 * Chip-card counterpart of balance_and_pay. The chip fields are passed through to the chosen
	 * request; an unmatched type_operator sends nothing.
	 */
	private void icc_balance_and_pay(String ICDAT, String ICSEQ, String ICVLDT) {
		if (BusinessUtils.type_operator.equals(BusinessUtils.TYPE_BALANCE)) {
			requestNetDate_balance_icc(BusinessUtils.order.getCardNum(), BusinessUtils.order.getTrack2(), ICDAT, ICSEQ,
					ICVLDT, BusinessUtils.TDK);
		} else if (BusinessUtils.type_operator.equals(BusinessUtils.TYPE_PAY)) {
			BusinessUtils.pay_card_no = BusinessUtils.order.getCardNO();
			BusinessUtils.pay_money = BusinessUtils.order.getMoney();
			BusinessUtils.pay_trace_no = TraceNo.getInstance(getFilesDir()).getCurrentTN();
			BusinessUtils.pay_sn_no = SerialNo.getSN(activity);

			float money = Float.valueOf(BusinessUtils.order.getMoney());
			Log.e("float_money", money+"");
			// This local money_i is separate from the field. The conversion is the same: for
			// example, "5.00" becomes 500.
			int money_i = Math.round(money * 100);
			Log.e("money_i", money_i+"");
			requestNetDate_pay_icc(BusinessUtils.order.getCardNum(), BusinessUtils.order.getTrack2(), ICDAT, ICSEQ,
					ICVLDT, BusinessUtils.TDK, money_i + "");
		}
	}

	/**
	 * Balance query for a chip card. It shows and dismisses the loading dialog around the task and
	 * parses the reply with balance_result_query.
	 */
	void requestNetDate_balance_icc(final String cardNO, final String track2, final String ICDAT, final String ICSEQ,
			final String ICVLDT, final String tdk) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				Utils.showLoadingDialog(activity, "请稍后~");
			}

			protected void onPostExecute(String str) {
				Utils.dismissLoadingDialog();
				Log.e("str:    ", str+"");
				balance_result_query(str);
			};

			@Override
			protected String doInBackground(Void... params) {
				Date date = new Date();
				SimpleDateFormat sdf_mmdd = new SimpleDateFormat("MMdd");
				SimpleDateFormat sdf_hhmmss = new SimpleDateFormat("HHmmss");
				String TXNDATE = sdf_mmdd.format(date);
				String TXNTIME = sdf_hhmmss.format(date);
				String TRACK2 = BbposEncodeUtil.encodeTrack2(track2, tdk);// 重新加密

				// The body has the same layout as the stripe balance query, without the AMOUNT and
				// TRACK3 tags and with ICDAT and ICSEQ added.
				String body = "<BODY><SUBSERCODE>BALQRY</SUBSERCODE><TRACENO>"
						+ TraceNo.getInstance(getFilesDir()).getTN() + "</TRACENO><CARDNO>" + cardNO + "</CARDNO>"
						+ "<CNYCODE>156</CNYCODE><CPWD>" + BusinessUtils.order.getCpwd() + "</CPWD>" + "<TXNDATE>"
						+ TXNDATE + "</TXNDATE><TXNTIME>" + TXNTIME + "</TXNTIME>" + "<TRACK2>" + TRACK2 + "</TRACK2>"
						+ "<ICDAT>" + ICDAT + "</ICDAT>" + "<ICSEQ>" + ICSEQ + "</ICSEQ>" + "</BODY>";
				String head = BusinessUtils.returnHead(body, "BALQRY", SerialNo.getSN(activity));
				String content = "<DEV>" + head + body + "</DEV>";
				content = BbposEncodeUtil.encodeByteDesFillStr(content, BusinessUtils.DRND + BusinessUtils.SRND);// 全部加密
				Log.e("====加密：", "" + content);
				String value = "data=" + content;
				value += "&mercode=" + UserServer.getUser().getMerCode() + "&devid=" + UserServer.getUser().getTermCode();
				String str = BusinessUtils.doPost(ApiConfig.SERVER_UNION_PAY_HOST, value, "gbk");

				return str;
			}
		}.execute();
	}

	// 1 请求设备当前状态
	private void requestNetDate_viewDeviceBoundStatus() {
		// Asks the merchant server whether this reader is bound. The reply is a status, a dash,
		// then extra info: 1 offers to bind, 2 loads the terminal details and signs in, and 3 ends
		// the screen.
		Utils.showLoadingDialog(activity, "查询设备状态", true);
		new NetHelperNormal(this) {

			@Override
			public void onComplete(String json) throws JSONException {
				
				// Both code and result are read from the "pagination" object; a missing key throws
				// JSONException out of onComplete.
				JSONObject jo = new JSONObject(json).getJSONObject("pagination");
				int code = jo.getInt("code");
				String result = jo.getString("result");
				String tips = "";
				if (code == 0) {
					//成功
					String[]tempString = result.split("-");
					String term_stauts = tempString[0];
					String term_stauts_extral_info = tempString[1];
				
					//设备绑定状态
					BusinessUtils.bind_key=term_stauts;
					// termModel is stored here because requestNetDate_deviceBindToMerchant sends
					// it.
					BusinessUtils.termModel= "BLEPOS";
					// Unbound: confirming starts the binding request, and the other button ends
					// the screen.
					if (term_stauts.equals("1")) {
						// 没有
						tips = getResources().getString(R.string.device_statues_unbind);
						Utils_Dialog.ShowTips(activity, "当前设备未绑定，将被绑定！", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								requestNetDate_deviceBindToMerchant();
							}
						}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								finish();
							}
						});

					} else if (term_stauts.equals("2")) {
						// 自己
						String [] tempString2= term_stauts_extral_info.split(Pattern.quote("|"));
						// The extra info is split on a literal "|". Pattern.quote is needed
						// because split takes a regex, where a bare | would match the empty
						// string. The result needs three parts: terminal code, initial password
						// and batch code.
						String termInfo_id = tempString2[0];
						String termInfo_initPwd = tempString2[1];
						String batch_code = tempString2[2];
						UserServer.getUser().setTermCode(termInfo_id);
						UserServer.getUser().setPassword_init(termInfo_initPwd);
						UserServer.getUser().setBatchCode(batch_code);
						BusinessUtils.termInfo_initPwd = termInfo_initPwd;
						tips = getResources().getString(R.string.device_statues_bind_myself);
						requestNetDate_login();
					} else if (term_stauts.equals("3")) {
						// 他人
						tips = getResources().getString(R.string.device_statues_bind_otherself);
						Utils.ShowToastCustom(activity, tips);
						activity.finish();
					}
					// When the flag is set, a toast with the status text is also shown. For status
					// 3 this means the same text is shown twice.
					if (BusinessUtils.TIPS_BIND_DEVICE)
						Utils.ShowToastCustom(activity, tips);
				}
				// Dismisses the loading dialog on every completed reply, including non-zero codes.
				OnFinal();
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
				// The sign is the uppercased MD5 of token, server_time, user name and insCd,
				// joined in that order. The same recipe is used by the binding and key requests.
				String tokenTimeMobile = UserServer.getUser().getToken() + BusinessUtils.server_time;
				tokenTimeMobile += UserServer.getUser().getUserName();
				String sign = Md5Util.getMd5Code(tokenTimeMobile+BusinessUtils.insCd).toUpperCase();
				map.add(new BasicNameValuePair("termSnNo", BusinessUtils.id_device));
				map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				map.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
				map.add(new BasicNameValuePair("sign", sign));
				return ApiConfig.SERVER_MERCHANT_HOST + "viewDeviceBoundStatus";
			}

			// A failed request only hides the loading dialog and leaves the screen open.
			public void OnError(String StatusCode) {
				OnFinal();
			}

			void OnFinal() {
				Utils.dismissLoadingDialog();
			}
		}.volley_post();

	}

	// 2 银联签到
	private void requestNetDate_login() {
		// Signs in the terminal with the payment host. The reply provides SRND and the TDK and TPK
		// keys, and on success the card reader is opened.
		Log.e("银联签到", "111111111");
		new AsyncTask<String, Integer, String>() {
			@Override
			protected void onProgressUpdate(Integer... values) {
			}

			@Override
			protected void onPostExecute(String result) {
				
				// An empty reply shows a dialog but parsing still continues below, where SYSCODE
				// then does not match 0000.
				if(result.isEmpty()){
					Utils_Dialog.ShowTips(activity, "服务器异常");
				}
				String SYSCODE = BusinessUtils.getXMLTagValue(result, "SYSCODE");
				if (SYSCODE.equals("0000")) {
					// TDK and TPK arrive encrypted and are decoded with DRND followed by SRND, the
					// same key the later whole-message encryption uses. So SRND must be stored
					// before these two decodes.
					BusinessUtils.SRND = BusinessUtils.getXMLTagValue(result, "SRND");
					BusinessUtils.TDK = BusinessUtils.getXMLTagValue(result, "TDK");
					BusinessUtils.TPK = BusinessUtils.getXMLTagValue(result, "TPK");
					BusinessUtils.TDK = BbposEncodeUtil.decodeDes(BusinessUtils.TDK, BusinessUtils.DRND + BusinessUtils.SRND);
					BusinessUtils.TPK = BbposEncodeUtil.decodeDes(BusinessUtils.TPK, BusinessUtils.DRND + BusinessUtils.SRND);
					SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
					Log.e("银联签到", "成功");
					// From here the flow waits for onOpenCardReader.
					mZxbManager.openCardReader(30, 0);
					ShowToast("请刷卡/插卡");

				} else {
					// A failed sign-in sends the user back to MainActivity when the dialog is
					// confirmed.
					String title = activity.getResources().getString(R.string.status_unionpay_statues_exption);
					Utils_Dialog.ShowTips(activity, title, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(activity, MainActivity.class);
							startActivity(intent);
							activity.finish();
						}
					}, null);
				}

			}

			@Override
			protected String doInBackground(String... params) {
				// The sign-in password is derived from the initial password, the terminal code and
				// DRND. These come from the binding status or binding reply.
				String pwd = BbposEncodeUtil.encodeLoginPwd(BusinessUtils.termInfo_initPwd, UserServer.getUser()
						.getTermCode(), BusinessUtils.DRND);

				String body = "<BODY><SUBSERCODE>LOGIN</SUBSERCODE><TRACENO>"
						+ TraceNo.getInstance(activity.getFilesDir()).getTN() + "</TRACENO>" + "<PWD>" + pwd + "</PWD>"
						+ "<DRND>" + BusinessUtils.DRND + "</DRND>" + "</BODY>";
				String head = BusinessUtils.returnHead(body, "LOGIN", SerialNo.getSN(activity));
				// The sign-in message is not run through encodeByteDesFillStr, since that key
				// includes SRND and this reply is what sets it.
				String value = "data=<DEV>" + head + body + "</DEV>";
				value += "&mercode=" + UserServer.getUser().getMerCode() + "&devid=" + UserServer.getUser().getTermCode();
				String result = BusinessUtils.doPost(ApiConfig.SERVER_UNION_PAY_HOST, value, "gbk");
				return result;
			}

		}.execute();
	}

	// 终端 绑定
	private void requestNetDate_deviceBindToMerchant() {
		// Binds the reader serial to the current merchant and, on success, goes straight to
		// sign-in. This uses its own loading dialog helper.
		DialogLoading_sina.showLoadingDialog(activity);
		new NetHelperNormal(activity) {

			@Override
			public void onComplete(String json) throws JSONException {
				JSONObject jo = new JSONObject(json).getJSONObject("pagination");
				int code = jo.getInt("code");
				String result = jo.getString("result");
				if (code == 0) {// 成功
					// The result is split on a literal "|": part 0 is the terminal code and part 1
					// is the initial password.
					String tmpString[] = result.split(Pattern.quote("|"));
					UserServer.getUser().setTermCode(tmpString[0]);
					BusinessUtils.termInfo_initPwd = tmpString[1];
					// Sets the bind status to the value that means bound to this merchant,
					// matching the status the server would now report.
					BusinessUtils.bind_key="2";
					Utils.ShowToastCustom(activity, "设备绑定成功");
					requestNetDate_login();
				} else if (code == 1) {

				}else if (code == 2) {//token
					// Code 2 opens the login screen and ends this one. Code 1 does nothing apart
					// from hiding the loading dialog below.
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
					activity.finish();
				}else{
					// Any other code shows the server text. Confirming ends the screen, and the
					// second button only closes the dialog.
					Utils_Dialog.ShowTips(activity, result, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				}
				OnFinish();
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
				String tokenTimeMobile = UserServer.getUser().getToken() + BusinessUtils.server_time;
				tokenTimeMobile += UserServer.getUser().getUserName();
				String sign = Md5Util.getMd5Code(tokenTimeMobile+BusinessUtils.insCd).toUpperCase();
				map.add(new BasicNameValuePair("termSnNo", BusinessUtils.id_device));
				map.add(new BasicNameValuePair("termModel", BusinessUtils.termModel));
				map.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
				map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				map.add(new BasicNameValuePair("sign", sign));
				return ApiConfig.SERVER_MERCHANT_HOST + "deviceBindToMerchant";

			}

			public void OnError(String StatusCode) {
				OnFinish();
			};

			void OnFinish() {
				DialogLoading_sina.dismissLoadingDialog();
			}
		}.volley_post();
	}

	/**
	 * Fetches the reader keys for keyNum. It derives masterkey for track decoding and loads
	 * TDK_KEY into the reader through updateKey, whose completion triggers onUpdateKey.
	 */
	void requestNetData_getDeviceKey(final String keyNum) {

		new NetHelperNormal(this) {
			@Override
			public void onComplete(String json) throws JSONException {
				JSONObject jo = new JSONObject(json).getJSONObject("pagination");
				int code = jo.getInt("code");

				if (code == 0) {
					JSONObject result = jo.getJSONObject("result");					
					// Each key string has its last 4 characters removed first. For example, a
					// 40-character value keeps 36.
					BusinessUtils.MAIN_KEY = result.getString("MAIN_KEY").substring(0, result.getString("MAIN_KEY").length()-4);
					BusinessUtils.TRANS_KEY = result.getString("TRANS_KEY").substring(0, result.getString("TRANS_KEY").length()-4);
					// Next, MAIN_KEY without its last 8 characters is decoded with TRANS_KEY to
					// get the main key, and TDK_KEY without its last 8 is decoded with that to get
					// masterkey. The reader itself receives the 4-trimmed TDK_KEY in all three
					// slots.
					BusinessUtils.TDK_KEY = result.getString("TDK").substring(0, result.getString("TDK").length()-4);
					
					//MAIN_KEY 解密 得到主密钥
					String MAIN_KEY_TRUE = BbposEncodeUtil.decodeDes(BusinessUtils.MAIN_KEY.substring(0, BusinessUtils.MAIN_KEY.length()-8), BusinessUtils.TRANS_KEY);//主密钥 
					//用主密钥 解密得到临时主密钥 用来解密 bbpos 密钥
					masterkey = BbposEncodeUtil.decodeDes(BusinessUtils.TDK_KEY.substring(0, BusinessUtils.TDK_KEY.length()-8), MAIN_KEY_TRUE);
					
					//初始化 调用密钥
					mZxbManager.updateKey(BusinessUtils.TDK_KEY, BusinessUtils.TDK_KEY, BusinessUtils.TDK_KEY);

				} else {
					// On a non-zero code the result is read as a string and shown; confirming ends
					// the screen before any card can be read.
					String title = jo.getString("result");
					Utils_Dialog.ShowTips(activity, title, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							finish();
						}
					}, null);
				}
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
				// Same sign recipe as the binding-status request; keyNum is added as its own form
				// field.
				String tokenTimeMobile = UserServer.getUser().getToken() + BusinessUtils.server_time;
				tokenTimeMobile += UserServer.getUser().getUserName();
				String sign = Md5Util.getMd5Code(tokenTimeMobile+BusinessUtils.insCd).toUpperCase();

				map.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
				map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
				map.add(new BasicNameValuePair("keyNum", keyNum));
				map.add(new BasicNameValuePair("sign", sign));
				return ApiConfig.SERVER_MERCHANT_HOST + "getDeviceKey";
			}
		}.volley_post();
	}
	
}
