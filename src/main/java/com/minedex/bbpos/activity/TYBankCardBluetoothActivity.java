/*
 * Runs a bank-card balance query or payment through a Bluetooth card reader. It finds and opens
 * the reader, checks how the device is bound to the merchant, logs in to get working keys, reads
 * the card, and then posts an encrypted request whose decoded reply is shown in a dialog.
 * DialogHandler handles scan and selection messages and opens the device. MyHandler handles reader
 * callbacks and moves the flow forward, and each network callback starts the next step. The order
 * matters: login stores SRND, TDK and TPK in BusinessUtils, and every later request encrypts with
 * them. BusinessUtils.type_operator picks balance or pay at each branch, and BusinessUtils.order
 * carries the card data from the reader callbacks into the request builders.
 */
package com.minedex.bbpos.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.app.ApiConfig;
import com.app.dialog.DialogLoading_sina;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.BbposEncodeUtil;
import com.minedex.bbpos.utils.BlueToothDeviceReceiver;
import com.minedex.bbpos.utils.CallBackPos;
import com.minedex.bbpos.utils.DeviceDialogUtil;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.SerialNo;
import com.minedex.bbpos.utils.TraceNo;
import com.minedex.bbpos.utils.UserServer;
import com.minedex.bbpos.utils.BusinessUtils;
import com.cylalix.bluetooth.util.BlueToothUtil;
import com.cylalix.mpos.api.ICallBackPosInteface;
import com.cylalix.mpos.api.IRequestPosInteface;
import com.cylalix.mpos.api.impl.RequestPos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 蓝牙刷卡器：银行卡余额查询与支付
 * 
 * ***/
public class TYBankCardBluetoothActivity extends Activity {
	/**
	 * Lets the anonymous listeners, tasks and inner handlers pass this activity as a Context
	 * without qualifying this.
	 */
	private TYBankCardBluetoothActivity activity = this;

	/**
	 * Receives the reader callbacks that CallBackPos posts; MyHandler.dispatchMessage uses them to
	 * move the card flow forward.
	 */
	private Handler mHandler;
	private ICallBackPosInteface callBackPos;
	/**
	 * The reader API; calls on it are made from worker threads or AsyncTasks, never directly from
	 * the handlers' thread.
	 */
	private IRequestPosInteface posInstance;

	/**
	 * Registered on the application context in initView and unregistered from that same context in
	 * onDestroy; the two calls must use the same context.
	 */
	private BlueToothDeviceReceiver receiver = null;

	private String mDeviceName;
	private String mDeviceAddress;
	private BluetoothDevice currentDevice;
	/**
	 * Shows the picker of found devices; it reports the choice back to DialogHandler.
	 */
	private DeviceDialogUtil devicedialog = null;

	private DialogHandler dialogHandler;

	/**
	 * Set true when the reader reports a successful connection and false on DialogHandler message
	 * 100; finish and onDestroy close the device only while it is true.
	 */
	private boolean deviceConnected = false;

	/**
	 * Decoded track and PIN data, filled in MyHandler just before it is written back into
	 * BusinessUtils.order for the request builders.
	 */
	private String decodeTrack2 = "";
	private String decodePin = "";
	private String decodeTrack3 = "";
	/**
	 * Amount in minor units, money times 100 rounded, set by balance_and_pay and by the pay branch
	 * of login.
	 */
	private int money_i;

	/**
	 * Sends an IC-card read to the balance query or the payment request, chosen by
	 * BusinessUtils.type_operator; any other value sends nothing. Callers must first put the
	 * decoded track 2 and PIN into BusinessUtils.order, because both builders read them from
	 * there.
	 */
	void icc_balance_and_pay(String ICDAT, String ICSEQ, String ICVLDT) {
		if (BusinessUtils.type_operator.equals(BusinessUtils.TYPE_BALANCE)) {
			requestNetDate_balance_icc(BusinessUtils.order.getCardNum(),
					BusinessUtils.order.getTrack2(), ICDAT, ICSEQ, ICVLDT,
					BusinessUtils.TDK);

		} else if (BusinessUtils.type_operator
				.equals(BusinessUtils.TYPE_PAY)) {

			// Copies card number, amount, current trace number and device serial into shared
			// BusinessUtils fields before the payment request is sent.
			BusinessUtils.pay_card_no = BusinessUtils.order
					.getCardNum();
			BusinessUtils.pay_money = BusinessUtils.order
					.getMoney();

			/**
			 * 当前交易流水号
			 */
			BusinessUtils.pay_trace_no = TraceNo.getInstance(
					getFilesDir()).getCurrentTN();// 获取系统流水号

			/***
			 * sn
			 **/
			BusinessUtils.pay_sn_no = SerialNo.getSN(activity);

			// Converts the decimal amount string to minor units. For 12.34 the float product is
			// slightly under 1234, so Math.round gives 1234 where a cast would give 1233. A
			// non-numeric amount throws NumberFormatException here.
			float money = Float
					.valueOf(BusinessUtils.order.getMoney());

			int money_i = Math.round(money * 100);

			/**
			 * IC卡支付请求参数设置
			 * */
			requestNetDate_pay_icc(BusinessUtils.order.getCardNum(),
					BusinessUtils.order.getTrack2(), ICDAT, ICSEQ, ICVLDT,
					BusinessUtils.TDK, "" + money_i);

		}
	}

	
	/***
	 * IC卡 支付请求
	 * ***/
	void requestNetDate_pay_icc(final String cardNO, final String track2,
			final String ICDAT, final String ICSEQ, final String ICVLDT,
			final String tdk, final String money) {

		// The loading dialog is shown on the calling thread before the task starts, and
		// onPostExecute dismisses it.
		Utils.showLoadingDialog(activity, R.string.msg_loading);

		// doInBackground builds, encrypts and posts the request off the main thread; onPostExecute
		// passes the raw reply to pay_result_query on the main thread.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPostExecute(String str) {

				Utils.dismissLoadingDialog();

				System.out.println("str: " + str);

				pay_result_query(str);

			}

			@Override
			protected String doInBackground(Void... arg0) {

				// Transaction date and time come from the phone clock, formatted as MMdd and
				// HHmmss.
				Date date = new Date();
				SimpleDateFormat sdf_mmdd = new SimpleDateFormat("MMdd");
				SimpleDateFormat sdf_hhmmss = new SimpleDateFormat("HHmmss");
				String TXNDATE = sdf_mmdd.format(date);
				String TXNTIME = sdf_hhmmss.format(date);
				// Track 2 is encrypted with the TDK that login decrypted and stored.
				String TRACK2 = BbposEncodeUtil.encodeTrack2(track2, tdk);

				// Replaces the order's decoded PIN with its encrypted form, keyed by card number
				// and TPK. The order must hold the decoded PIN from MyHandler when this runs.
				BusinessUtils.order.setCpwd(BbposEncodeUtil
						.encodePin(BusinessUtils.order.getCpwd(),
								BusinessUtils.order.getCardNum(),
								BusinessUtils.TPK));

				// The IC payment body carries track 2 and the ICDAT, ICSEQ and ICVLDT values from
				// the order, but no TRACK3.
				String body = "<BODY>"
						+ "<SUBSERCODE>CONSUME</SUBSERCODE>"
						+ "<TRACENO>"
						+ TraceNo.getInstance(getFilesDir()).getTN()
						+ "</TRACENO>"
						+ "<CARDNO>" + cardNO + "</CARDNO>"
						+ "<AMT>" + money + "</AMT>"
						+ "<CNYCODE>156</CNYCODE>"
						+ "<CPWD>" + BusinessUtils.order.getCpwd()
						+ "</CPWD>" + "<TXNDATE>" + TXNDATE
						+ "</TXNDATE>" + "<TXNTIME>" + TXNTIME
						+ "</TXNTIME>" + "<RTEGRP>APP</RTEGRP>"
						+ "<CONSUMETYPE>"
						+ BusinessUtils.order.getType()
						+ "</CONSUMETYPE>" + "<TRACK2>"
						+ TRACK2 + "</TRACK2>"
						+ "<ICDAT>" + ICDAT
						+ "</ICDAT>" + "<ICSEQ>" + ICSEQ
						+ "</ICSEQ>" + "<ICVLDT>" + ICVLDT
						+ "</ICVLDT>" + "</BODY>";

				// The header is built from the finished body, the service code and the device
				// serial. Header and body are then wrapped in DEV and encrypted as one string.
				String head = BusinessUtils.returnHead(body,
						"CONSUME",
						SerialNo.getSN(activity));

				String content = "<DEV>" + head
						+ body + "</DEV>";
				/***
				 * 加密
				 * **/

				content = BbposEncodeUtil.encodeByteDesFillStr(
						content, BusinessUtils.DRND + BusinessUtils.SRND);

				Log.e("加密请求：", "" + content);

				// Only the data parameter is encrypted; the merchant and terminal codes are
				// appended to the form body unencrypted.
				String value = "data=" + content;

				value += "&mercode=" + UserServer.getUser().getMerCode()
						+ "&devid=" + UserServer.getUser().getTermCode();

				/***
				 * 发送请求
				 * ***/
				String str = BusinessUtils.doPost(
						ApiConfig.SERVER_UNION_PAY_HOST,
						value, "gbk");

				return str;

			}
		}.execute();

	}


	/**
	 * Closes the reader on a worker thread if it is still connected, then unregisters the
	 * receiver.
	 */
	@Override
	public void onDestroy() {
		if (deviceConnected == true) {
			new Thread() {
				public void run() {
					// 断开连接
					posInstance.requestCloseDevice();

				}
			}.start();
		}

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this relies on initView having registered it in onCreate.
		getApplicationContext().unregisterReceiver(receiver);

		super.onDestroy();
	}

	
	
	/**
	 * Overridden so that every exit path calling finish, such as the back button or a result
	 * dialog, also closes an open reader connection on a worker thread.
	 */
	@Override
	// 退出后释放资源
	public void finish() {
		super.finish();
		if (deviceConnected == true) {
			new Thread() {
				public void run() {
					// 断开连接
					posInstance.requestCloseDevice();
					

				}
			}.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card_bluetooth);

		Button btn_left = (Button) findViewById(R.id.btn_left);
		// The title bar's left button leaves through finish, which also disconnects the reader.
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		initView();
	}

	/**
	 * Links the reader API to MyHandler through CallBackPos, and the Bluetooth receiver and device
	 * picker to DialogHandler. Nothing is opened here; connection starts only when DialogHandler
	 * receives message 97 or 99.
	 */
	void initView() {
		mHandler = new MyHandler();

		posInstance = new RequestPos(getApplicationContext());
		callBackPos = new CallBackPos(mHandler);

		posInstance.setCallBack(callBackPos);
		// Keeps the screen on while the reader and network steps run.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		dialogHandler = new DialogHandler();

		devicedialog = new DeviceDialogUtil(dialogHandler);
		receiver = new BlueToothDeviceReceiver(dialogHandler);
		IntentFilter filter = new IntentFilter();
		// Found, bond, scan mode, adapter state and ACL connect and disconnect broadcasts all go
		// to BlueToothDeviceReceiver, which reports to DialogHandler.
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);// 连接失效
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.setPriority(IntentFilter.SYSTEM_LOW_PRIORITY);
		// Registered on the application context, so onDestroy must unregister from the application
		// context too.
		getApplicationContext().registerReceiver(receiver, filter);// 注册广播

	}

	/**
	 * Handles reader callbacks. Message 31 carries a status string in obj, and its exact text
	 * selects the next step. Message 32 carries an error string that is only logged and shown.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		/**
		 * Overrides dispatchMessage rather than handleMessage; the superclass dispatch runs first,
		 * then the switch.
		 */
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 31:
				String show_msg = (String) msg.obj;
				Toast.makeText(activity,
						show_msg, Toast.LENGTH_LONG).show();
				Log.e("sb.toString():",
						 "    " + show_msg);
				// The exact text match decides the step: after a connection, device info is
				// requested on a worker thread.
				if (show_msg.equals("连接设备成功！")) {
					deviceConnected = true;
					new Thread(new Runnable() {

						@Override
						public void run() {
							posInstance.requestDeviceInfo(1, 3000);// 获取设备信息
						}
					}).start();

				} else if (show_msg.equals("获取设备信息成功！")) {

				
						// Once device info arrives, the binding check starts the chain: bind if
						// needed, then login, then checkCard.
						requestNetDate_viewDeviceBoundStatus();


				} else if (show_msg.equals("onReceiveEMVStartResult")) {
					// 停止emv流程
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Stops the EMV flow on a worker thread while the card data already
							// stored in the order is processed below; deviceConnected stays true
							// so leaving still closes the reader.
							posInstance.emvStop();
							deviceConnected = true;// 只停了 emv，设备仍连着，离开时要断开
						}
					}).start();

					// Track 2 and the PIN are decoded with getCardNO, and the PIN text is then
					// decoded against getCardNum. The decoded values replace the raw ones in the
					// order.
					decodeTrack2 = BbposEncodeUtil
							.decodeTyTrack(
									BusinessUtils.order.getTrack2(),
									BusinessUtils.order.getCardNO());

					decodePin = BbposEncodeUtil.decodePinTxt(
							BbposEncodeUtil
									.decodeTyTrack(
											BusinessUtils.order
													.getCpwd(),
											BusinessUtils.order
													.getCardNO()),
							BusinessUtils.order.getCardNum());
					BusinessUtils.order.setCpwd(decodePin);
					// Track 2 is cut to at most 37 characters. A 40-character decode keeps its
					// first 37; a 20-character one stays whole.
					BusinessUtils.order.setTrack2(decodeTrack2.substring(0, Math.min(37, decodeTrack2.length())));

					// The IC path forwards the ICDAT, ICSEQ and ICVLDT values the reader stored in
					// the order.
					icc_balance_and_pay(BusinessUtils.order.getICDAT(),
							BusinessUtils.order.getICSEQ(),
							BusinessUtils.order.getICVLDT());

				}
				// CARDINFO
				else if (show_msg.equals("onReceiveCardInfo")) {

					// 停止emv流程
					new Thread(new Runnable() {
						@Override
						public void run() {
							posInstance.emvStop();
							deviceConnected = true;// 只停了 emv，设备仍连着，离开时要断开
						}
					}).start();

					decodeTrack2 = BbposEncodeUtil
							.decodeTyTrack(
									BusinessUtils.order.getTrack2(),
									BusinessUtils.order.getCardNO());
					decodeTrack3 = BbposEncodeUtil
							.decodeTyTrack(
									BusinessUtils.order.getTrack3(),
									BusinessUtils.order.getCardNO());
					
					decodePin = BbposEncodeUtil.decodePinTxt(
							BbposEncodeUtil
									.decodeTyTrack(
											BusinessUtils.order
													.getCpwd(),
											BusinessUtils.order
													.getCardNO()),
							BusinessUtils.order.getCardNum());
					BusinessUtils.order.setCpwd(decodePin);
					BusinessUtils.order.setTrack2(decodeTrack2.substring(0, Math.min(37, decodeTrack2.length())));
					if(decodeTrack3.length()>0){
						// Track 3 is cut to at most 104 characters; an empty decode is stored as
						// an empty string.
						BusinessUtils.order.setTrack3(decodeTrack3.substring(0, Math.min(104, decodeTrack3.length())));
					}else{
						BusinessUtils.order.setTrack3("");
					}
					balance_and_pay();
				}

				break;

			// Reader errors are logged and shown as a long toast; the flow does not move on.
			case 32:
				String error_msg = (String) msg.obj;
				Log.e("decodePin    ", error_msg);

				Toast.makeText(activity,
						error_msg, Toast.LENGTH_LONG).show();

				break;
			}

		}

	}

	/**
	 * Handles messages from the Bluetooth receiver and the device picker. Message 97 inspects
	 * BlueToothUtil.items, 99 opens the BluetoothDevice in obj, 98 and 95 only show toasts, and
	 * 100 clears deviceConnected.
	 */
	class DialogHandler extends Handler {

		public DialogHandler() {
		}

		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 97:
				// If an earlier reader address is saved and appears in the found list, the list is
				// cleared and that reader is opened directly, skipping the picker.
				int num = BlueToothUtil.items.size();// 接收到搜索到的蓝牙数据
				if (num > 0 && (!BusinessUtils.TY_BLUE_TOOTH_ADDRESS.isEmpty())) {// 如果蓝牙列表里面有数据，列表已更新
					for (int i = 0; i < num; i++) {
						if (BlueToothUtil.items.get(i).getDevice().getAddress()
								.equals(BusinessUtils.TY_BLUE_TOOTH_ADDRESS)) {
							BlueToothUtil.items.clear();
							new Thread() {
								public void run() {
									posInstance.requestOpenDevice(1, BusinessUtils.TY_BLUE_TOOTH_ADDRESS, 3000);
								}
							}.start();
							// This break leaves only the for loop. Since items was just cleared,
							// the isEmpty check below then skips the picker.
							break;
						}
					}
					// The list is still non-empty here only when the saved address was not among
					// the found devices, so the picker is shown.
					if (!BlueToothUtil.items.isEmpty()) devicedialog.listDevice(activity);// 上次的刷卡器不在，列出找到的

				} else {// 如果蓝牙列表里面没有有数据，列表没有更新

				// No devices found, or no saved address: the picker is shown either way.
				devicedialog.listDevice(activity);
				}
				break;
			case 99:
				currentDevice = (BluetoothDevice) msg.obj;// 接收到搜索到的蓝牙数据
				mDeviceName = currentDevice.getName();// 通过找到的蓝牙设备得到蓝牙名字
				mDeviceAddress = currentDevice.getAddress();// 通过找到的蓝牙设备得到蓝牙地址
				
				// Saved in BusinessUtils so that a later message 97 can reconnect to this reader
				// without the picker.
				BusinessUtils.TY_BLUE_TOOTH_ADDRESS=mDeviceAddress;
				
				Log.e("mDeviceAddress", ""+mDeviceAddress);
				
				/*************** 开始设备连接 ***************/

				if (deviceConnected == true) {
					// A second reader is not opened while one is connected; only a toast is shown.
					Toast.makeText(activity,
							"当前已有设备连接:" + mDeviceName, Toast.LENGTH_SHORT)
							.show();
				} else {

					Toast.makeText(activity,
							"正在连接中...请等候！" + mDeviceName, Toast.LENGTH_SHORT)
							.show();

					BluetoothAdapter btAdapter = BluetoothAdapter
							.getDefaultAdapter();
					// Discovery is cancelled before connecting; Android advises against connecting
					// while a scan is running.
					btAdapter.cancelDiscovery();

					if (mDeviceAddress != null && mDeviceAddress.length() > 0) {
						new Thread() {
							public void run() {
								// Only devices whose name starts with the prefix checked here are
								// opened; any other choice is ignored with no message beyond the
								// earlier toast.
								if (mDeviceName != null && mDeviceName.startsWith("Suppay")) {
									posInstance.requestOpenDevice(1,
											mDeviceAddress, 3000);
								}
							}
						}.start();
					} else {
						Toast.makeText(activity, "请先扫描选择设备后再连接！"
								+ mDeviceName, Toast.LENGTH_SHORT).show();
					}

				}
				break;

			case 98:

				Toast.makeText(activity,
						"当前无设备连接，请重新扫描设备连接", Toast.LENGTH_SHORT)
						.show();

				break;

			case 95:

				Toast.makeText(activity, "未选择设备", Toast.LENGTH_SHORT)
						.show();
				break;
			case 100:
				Log.e("Device_Disconnected","Device_Disconnected");
				// Cleared so that finish and onDestroy skip closing a reader that has already
				// disconnected.
				deviceConnected = false;
				break;

			}
		}
	}
	
	
	/**
	 * Magnetic-stripe counterpart of icc_balance_and_pay, chosen by the same type_operator values.
	 * It stores the amount in the money_i field and logs the payment fields.
	 */
	void balance_and_pay() {

		if (BusinessUtils.type_operator.equals(BusinessUtils.TYPE_BALANCE)) {
			requestNetDate_balance(BusinessUtils.order.getCardNum(),
					BusinessUtils.order.getTrack2(),
					BusinessUtils.order.getTrack3(), BusinessUtils.TDK);

		} else if (BusinessUtils.type_operator.equals(BusinessUtils.TYPE_PAY)) {

			BusinessUtils.pay_card_no = BusinessUtils.order.getCardNum();
			BusinessUtils.pay_money = BusinessUtils.order.getMoney();

			/**
			 * 当前交易流水号
			 */
			BusinessUtils.pay_trace_no = TraceNo.getInstance(getFilesDir())
					.getCurrentTN();// 获取系统流水号

			/***
			 * sn
			 **/
			BusinessUtils.pay_sn_no = SerialNo.getSN(activity);

			Log.e("g.pay_money:  ", "" + BusinessUtils.pay_money);
			Log.e("g.pay_trace_no:  ", "" + BusinessUtils.pay_trace_no);
			Log.e(" g.pay_sn_no:  ", "" + BusinessUtils.pay_sn_no);

			float money = Float.valueOf(BusinessUtils.order.getMoney());

			// Same conversion as the IC path: 0.1 gives a float product just above 10, which
			// rounds to 10.
			money_i = Math.round(money * 100);

			Log.e("money_i", "    " + money_i);

			/**
			 * 调用请求支付参数接口
			 * */
			requestNetDate_pay(BusinessUtils.order.getCardNum(),
					BusinessUtils.order.getTrack2(),
					BusinessUtils.order.getTrack3(), BusinessUtils.TDK, ""
							+ money_i);

		}

	}

	
	
	/***
	 * 磁条卡 支付请求
	 * ***/
	void requestNetDate_pay(final String cardNO, final String track2,
			final String track3, final String tdk, final String money) {

		// Builds a magnetic-stripe CONSUME request. Unlike the IC payment it sends TRACK3 and
		// ICVLDDT in place of ICDAT, ICSEQ and ICVLDT.
		Utils.showLoadingDialog(activity, R.string.msg_loading);

		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPostExecute(String str) {

				Utils.dismissLoadingDialog();

				pay_result_query(str);
				
				
			

			}

			@Override
			protected String doInBackground(Void... arg0) {

				Date date = new Date();
				SimpleDateFormat sdf_mmdd = new SimpleDateFormat("MMdd");
				SimpleDateFormat sdf_hhmmss = new SimpleDateFormat("HHmmss");
				String TXNDATE = sdf_mmdd.format(date);
				String TXNTIME = sdf_hhmmss.format(date);
				String TRACK2 = BbposEncodeUtil.encodeTrack2(track2, tdk);
				// Track 3 is encrypted with the same TDK as track 2.
				String TRACK3 = BbposEncodeUtil.encodeTrack3(track3, tdk);

				BusinessUtils.order.setCpwd(BbposEncodeUtil
						.encodePin(BusinessUtils.order.getCpwd(),
								BusinessUtils.order.getCardNum(),
								BusinessUtils.TPK));

				String body = "<BODY>"
						+ "<SUBSERCODE>CONSUME</SUBSERCODE>"
						+ "<TRACENO>"
						+ TraceNo.getInstance(getFilesDir()).getTN()
						+ "</TRACENO>" + "<AMT>" + money + "</AMT>"
						+ "<CARDNO>" + cardNO + "</CARDNO>" + "<CPWD>"
						+ BusinessUtils.order.getCpwd() + "</CPWD>"
						+ "<CNYCODE>156</CNYCODE>" + "<TXNDATE>"
						+ TXNDATE + "</TXNDATE>" + "<TXNTIME>" + TXNTIME
						+ "</TXNTIME>" + "<RTEGRP>APP</RTEGRP>"
						+ "<CONSUMETYPE>"
						+ BusinessUtils.order.getType()
						+ "</CONSUMETYPE>" + "<TRACK2>" + TRACK2
						+ "</TRACK2>" + "<TRACK3>" + TRACK3 + "</TRACK3>"
						+ "<ICVLDDT>"
						+ BusinessUtils.order.getICVLDT()
						+ "</ICVLDDT>" + "</BODY>";

				// When encrypted track 3 is empty, the body is rebuilt without TRACK3 and ICVLDDT,
				// and the field order changes slightly.
				if (TRACK3.isEmpty()) {
					body = "<BODY>"
							+ "<SUBSERCODE>CONSUME</SUBSERCODE>"
							+ "<TRACENO>"
							+ TraceNo.getInstance(getFilesDir())
									.getTN()
							+ "</TRACENO>" + "<AMT>" + money
							+ "</AMT>" + "<CARDNO>" + cardNO
							+ "</CARDNO>" + "<CPWD>"
							+ BusinessUtils.order.getCpwd()
							+ "</CPWD>" + "<CNYCODE>156</CNYCODE>"
							+ "<RTEGRP>APP</RTEGRP>"
							+ "<CONSUMETYPE>"
							+ BusinessUtils.order.getType()
							+ "</CONSUMETYPE>" + "<TXNDATE>" + TXNDATE
							+ "</TXNDATE>" + "<TXNTIME>" + TXNTIME
							+ "</TXNTIME>" + "<TRACK2>" + TRACK2
							+ "</TRACK2>" + "</BODY>";
				}
				// The header is derived from the body, so it is computed only after the TRACK3
				// choice has fixed the body.
				String head = BusinessUtils.returnHead(body,
						"CONSUME", SerialNo
								.getSN(activity));

				String content = "<DEV>" + head
						+ body + "</DEV>";

				/***
				 * 加密
				 * **/
				
				
				content = BbposEncodeUtil.encodeByteDesFillStr(
						content, BusinessUtils.DRND + BusinessUtils.SRND);
				
				
				
				Log.e("====加密：", "" + content);

				String value = "data=" + content;

				value += "&mercode=" + UserServer.getUser().getMerCode()
						+ "&devid=" + UserServer.getUser().getTermCode();

				/***
				 * 发送请求
				 * ***/

				String str = BusinessUtils.doPost(
						ApiConfig.SERVER_UNION_PAY_HOST,
						value, "gbk");

				return str;

			}
		}.execute();

	}

	/***
	 * 磁条卡 余额查询
	 * ***/
	void requestNetDate_balance(final String cardNO, final String track2,
			final String track3, final String tdk) {

		// Magnetic-stripe balance query. Unlike the pay requests, it shows its loading dialog in
		// onPreExecute.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				Utils.showLoadingDialog(activity, "请稍后~");

			}

			@Override
			protected void onPostExecute(String
					str) {
				Utils.dismissLoadingDialog();
				
				balance_result_query(str);
				
				
			}

			@Override
			protected String doInBackground(Void... arg0) {

				
				Date date = new Date();
				SimpleDateFormat sdf_mmdd = new SimpleDateFormat("MMdd");
				SimpleDateFormat sdf_hhmmss = new SimpleDateFormat("HHmmss");
				String TXNDATE = sdf_mmdd.format(date);
				String TXNTIME = sdf_hhmmss.format(date);
				
				String TRACK2 = BbposEncodeUtil.encodeTrack2(track2,
						tdk);
				String TRACK3 = BbposEncodeUtil.encodeTrack3(track3,
						tdk);

				// The PIN is encrypted with the cardNO argument and TPK and written back into the
				// order, the same as in the payment requests.
				BusinessUtils.order.setCpwd(BbposEncodeUtil
						.encodePin(BusinessUtils.order.getCpwd(),
								cardNO, BusinessUtils.TPK));

				// BALQRY body with an empty AMOUNT element; the whole body has no amount value.
				String body = "<BODY>"
						+ "<SUBSERCODE>BALQRY</SUBSERCODE>"
						+ "<TRACENO>"
						+ TraceNo.getInstance(getFilesDir()).getTN()
						+ "</TRACENO>"
						+ "<CARDNO>" + cardNO + "</CARDNO>"
						+ "<CNYCODE>156</CNYCODE>" + "<CPWD>"
						+ BusinessUtils.order.getCpwd()
						+ "</CPWD>" + "<TXNDATE>" + TXNDATE
						+ "</TXNDATE>" + "<TXNTIME>" + TXNTIME
						+ "</TXNTIME>" + "<AMOUNT></AMOUNT>"
						+ "<TRACK2>" + TRACK2 + "</TRACK2>"

						+ "<TRACK3>" + TRACK3 + "</TRACK3>"

						+ "</BODY>";
				// Empty encrypted track 3 leads to a body without the TRACK3 element.
				if (TRACK3.isEmpty()) {
					body = "<BODY>"
							+ "<SUBSERCODE>BALQRY</SUBSERCODE>"
							+ "<TRACENO>"
							+ TraceNo.getInstance(getFilesDir())
									.getTN()
							+ "</TRACENO>"
							+ "<CARDNO>" + cardNO + "</CARDNO>"
							+ "<CNYCODE>156</CNYCODE>"
							+ "<CPWD>"
							+ BusinessUtils.order.getCpwd()
							+ "</CPWD>" + "<TXNDATE>" + TXNDATE
							+ "</TXNDATE>" + "<TXNTIME>"
							+ TXNTIME + "</TXNTIME>"
							+ "<AMOUNT></AMOUNT>"
							+ "<TRACK2>" + TRACK2 + "</TRACK2>"

							+ "</BODY>";
				}

				String head = BusinessUtils.returnHead(body,
						"BALQRY", SerialNo
								.getSN(activity));

				String content = "<DEV>" + head
						+ body + "</DEV>";

				content = BbposEncodeUtil.encodeByteDesFillStr(
						content, BusinessUtils.DRND + BusinessUtils.SRND);
				Log.e("====加密：", "" + content);

				String value = "data=" + content;

				value += "&mercode="
						+ UserServer.getUser().getMerCode() + "&devid="
						+ UserServer.getUser().getTermCode();

				/***
				 * 发送请求
				 * ***/
				String str = BusinessUtils.doPost(
						ApiConfig.SERVER_UNION_PAY_HOST,
						value, "gbk");

				return str;

			}
		}.execute();

	}
	
	
	/**
	 * Takes the encrypted payload between "data=" and the first "&" of the reply, decrypts it with
	 * DRND plus SRND as GBK text, and reads SYSCODE, SYSMSG and RETCODE. Example: "data=XYZ&k=v"
	 * gives pos 0, pos_end 8 and payload XYZ.
	 */
	void balance_result_query(String str){
		
		int pos=str.indexOf("data=");
		int pos_end=str.indexOf("&");
		// If either marker is missing, a tip is shown whose button closes the activity, and
		// parsing stops.
		if(pos==-1||pos_end==-1){
			Utils_Dialog.ShowTips(activity, "返回值异常", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0,
						int arg1) {
					finish();
				
				}
				

			}, null, false);
			return;
		}
		String content_des=str.substring(pos+"data=".length(), pos_end);
		String content_raw=BbposEncodeUtil.decodeByteDes(content_des, BusinessUtils.DRND+BusinessUtils.SRND, "gbk");
		
		String SYSCODE=BusinessUtils.getXMLTagValue(content_raw, "SYSCODE");
		String SYSMSG=BusinessUtils.getXMLTagValue(content_raw, "SYSMSG");
		
		String RETCODE=BusinessUtils.getXMLTagValue(content_raw, "RETCODE");
		// Only SYSCODE 0000 goes on to RETCODE; any other value shows SYSMSG and finishes the
		// activity on confirm.
		if (SYSCODE.equals("0000")) {// 成功

			if (RETCODE.equals("00")) {



				String BALANCE= BusinessUtils.getXMLTagValue(content_raw, "BALANCE");
				
				// BALANCE from the reply is formatted by balance_change before it is shown.
				String balance = BusinessUtils.balance_change(BALANCE);
				
				Utils_Dialog.ShowTips(activity, "查询成功: "+balance,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								activity.finish();

							}

						}, null, false);

			} else if (RETCODE.equals("51")) {

				// For RETCODE 51, 96 and any other non-00 code, the dialog's button does nothing,
				// so the activity stays open; only success and the SYSCODE failure finish it.
				Utils_Dialog.ShowTips(activity, "账户余额不足",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {

								
							}

						}, null, false);

			} else if (RETCODE.equals("96")) {
				Utils_Dialog.ShowTips(activity, "银联处理中心系统异常",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {

								
							}

						}, null, false);
			} else {
				Utils_Dialog.ShowTips(activity, "查询失败,错误代码：" + RETCODE,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {

								
							}

						}, null, false);
			}
		} else {
			
			Utils_Dialog.ShowTips(activity, SYSMSG, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0,
						int arg1) {
					finish();
				
				}
				

			}, null, false);
		}
}
	

	
	
	/**
	 * Parses the payment reply the same way as balance_result_query. On RETCODE 00 it stores time,
	 * voucher, reference and a note in BusinessUtils, then opens BankCardPayOrderPaySignActivity.
	 * Every outcome's dialog finishes this activity on confirm.
	 */
	void pay_result_query(String str){
		// pay_term_id is set before parsing, so it holds id_device whatever the reply.
		BusinessUtils.pay_term_id=BusinessUtils.id_device;
		int pos=str.indexOf("data=");
		int pos_end=str.indexOf("&");
		if(pos==-1||pos_end==-1){
			Utils_Dialog.ShowTips(activity, "返回值异常", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0,
						int arg1) {
					finish();
				
				}
				

			}, null, false);
		}else{
		String content_des=str.substring(pos+"data=".length(), pos_end);
		
		String content_raw=BbposEncodeUtil.decodeByteDes(content_des, BusinessUtils.DRND+BusinessUtils.SRND, "gbk");
	
		String SYSCODE=BusinessUtils.getXMLTagValue(content_raw, "SYSCODE");
		String SYSMSG=BusinessUtils.getXMLTagValue(content_raw, "SYSMSG");
		
		String RETCODE=BusinessUtils.getXMLTagValue(content_raw, "RETCODE");
		if (SYSCODE.equals("0000")) {// 成功

			if (RETCODE.equals("00")) {



				// 成功，直接支付成功
				BusinessUtils.pay_time = BusinessUtils
						.getXMLTagValue(content_raw, "TXNTM");

				BusinessUtils.pay_voucher_no = BusinessUtils
						.getXMLTagValue(content_raw, "TRACENO");

				BusinessUtils.pay_reference_no = BusinessUtils
						.getXMLTagValue(content_raw, "REFNUM");

				String TXNDATE=BusinessUtils.getXMLTagValue(content_raw, "TXNDT");
				// The reply's TXNDT is prefixed with the first four characters of server_time;
				// server_time needs at least four characters or substring throws.
				String txnDate=BusinessUtils.server_time.substring(0, 4)+TXNDATE;


				// pay_note joins merchant code, txnDate, terminal code and voucher number with no
				// separators.
				BusinessUtils.pay_note = UserServer.getUser().getMerinfo().getMerCode()
						+ txnDate

						+ UserServer.getUser().getTermCode()
						+ BusinessUtils.pay_voucher_no;

				Utils_Dialog.ShowTips(activity, "支付成功",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								// On confirm the sign screen starts and this activity finishes,
								// which also closes the reader.
								Intent intent = new Intent(
										activity,
										BankCardPayOrderPaySignActivity.class);
								startActivity(intent);

								finish();
							}

						}, null, false);

			} else if (RETCODE.equals("51")) {

				Utils_Dialog.ShowTips(activity, "账户余额不足",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {

								finish();
							}

						}, null, false);

			} else if (RETCODE.equals("96")) {
				Utils_Dialog.ShowTips(activity, "银联处理中心系统异常",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {

								finish();
							}

						}, null, false);
			} else {
				Utils_Dialog.ShowTips(activity, "支付失败,错误代码：" + RETCODE,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {

								finish();
							}

						}, null, false);
			}
		} else {
			
			Utils_Dialog.ShowTips(activity, SYSMSG, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0,
						int arg1) {
					finish();
				
				}
				

			}, null, false);
		}
		}
	}

	/**
	 * 注册设备
	 * */
	void requestNetDate_deviceBindToMerchant() {
		// 开始网络请求
		DialogLoading_sina.showLoadingDialog(activity);
		// NetHelperNormal calls init to get the URL and form fields, then calls onComplete with
		// the response text or OnError with a status code.
		NetHelperNormal volley_normal = new NetHelperNormal(this) {

			@Override
			public void onComplete(String message) throws JSONException {
				JSONObject json_object = new JSONObject(message);
				// The reply's pagination object holds an int code and a string result.
				json_object = json_object.getJSONObject("pagination");
				int code = json_object.getInt("code");
				String result = json_object.getString("result");

				if (code == 0) {
					// On code 0, result is split on a literal "|" (quoted because split takes a
					// regex). The first part becomes the terminal code and the second the initial
					// password that login uses; "T1|P1" gives T1 and P1.
					String[] array = result.split(Pattern.quote("|"));
					UserServer.getUser().setTermCode(array[0]);
					BusinessUtils.termInfo_initPwd = array[1];
					// Set to "2", the same key viewDeviceBoundStatus uses for a device bound to
					// this user.
					BusinessUtils.bind_key = "2";// 当前自己绑定设备
					Utils.ShowToastCustom(activity, "设备绑定成功");
					requestNetDate_login();// 请求登录

				} else if (code == 1) {
				} else if (code == 2) {
					// Code 2 sends the user to the login screen; code 1 does nothing.
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
					activity.finish();
				} else {// 绑定失败，或者其他请求失败
					// Other codes show result in a two-button dialog. The first button finishes
					// the activity; the second does nothing.
					Utils_Dialog.ShowTips(activity, result,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									activity.finish();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

				}
				OnFinish();
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> map) {

				// sign is the uppercase MD5 hex of token, server_time, user name and insCd joined
				// in that order; any change to the order changes the signature.
				String token = UserServer.getUser().getToken();
				String content = token + BusinessUtils.server_time;
				String sign = content + UserServer.getUser().getUserName();
				sign = Md5Util.getMd5Code(sign + BusinessUtils.insCd)
						.toUpperCase();

				map.add(new BasicNameValuePair("insCode",
						BusinessUtils.insCd));
				// The device serial and the termModel set by viewDeviceBoundStatus are sent with
				// the binding request.
				map.add(new BasicNameValuePair("termSnNo",
						BusinessUtils.id_device));
				map.add(new BasicNameValuePair("termModel",
						BusinessUtils.termModel));
				map.add(new BasicNameValuePair("mobile", UserServer.getUser()
						.getUserName()));
				map.add(new BasicNameValuePair("sign", sign));

				String url = ApiConfig.SERVER_MERCHANT_HOST
						+ "deviceBindToMerchant";
				return url;

			}

			@Override
			public void OnError(String StatusCode) {
				OnFinish();
			}

			void OnFinish() {
				DialogLoading_sina.dismissLoadingDialog();
			}
		};
		volley_normal.volley_post();// 开始volley请求
	}
	
	
	
	
	/**
	 * Asks the merchant server how this device is bound, then binds, logs in or only informs,
	 * depending on the key in the reply.
	 */
	void requestNetDate_viewDeviceBoundStatus() {
		// 开始网络请求
		Utils.showLoadingDialog(activity, "查询设备状态", true);
		NetHelperNormal volley_normal = new NetHelperNormal(this) {

			@Override
			public void onComplete(String message) throws JSONException {
				Log.e("requestNetDate_logi", "onComplete");
				int code_f = -1;
				JSONObject json_object = new JSONObject(message);
				json_object = json_object.getJSONObject("pagination");
				int code = json_object.getInt("code");
				String result = json_object.getString("result");
				String msg = "";
				Log.e("requestNetDate_logi",
						"onComplete" + json_object);
				Log.e("requestNetDate_logi", "onComplete" + code);
				Log.e("requestNetDate_logi", "onComplete" + result);
				if (code == 0) {
					// Result is split on "-" into key and value; it must contain a "-" or reading
					// result_array[1] throws, even for keys that ignore the value.
					String[] result_array = result.split("-");

					String key = result_array[0];
					String value = result_array[1];
					BusinessUtils.bind_key = key;
					// termModel is set here for the binding request that may follow.
					BusinessUtils.termModel="BLEPOS";
					// 未绑定
					if (key.equals("1")) {
						msg = getResources().getString(
								R.string.device_statues_unbind);
						// Key 1: confirming starts the binding request; the other button finishes
						// the activity.
						Utils_Dialog.ShowTips(activity, "当前设备未绑定，将被绑定！",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										requestNetDate_deviceBindToMerchant();// 后台请求绑定

									}
								}, new DialogInterface.OnClickListener() {


									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										finish();
									
									}
								});

					} else if (key.equals("2")) {// 自己绑定设备
						// Key 2: the value holds terminal code, initial password and batch code
						// separated by "|", so "T|P|B" gives all three. Login follows immediately.
						String[] term_array = value.split(Pattern.quote("|"));
						String term_key = term_array[0];
						String term_value = term_array[1];
						String batch_code = term_array[2];
						UserServer.getUser().setTermCode(term_key);// 设备终端号
						UserServer.getUser().setPassword_init(term_value);// 设备口令
						UserServer.getUser().setBatchCode(batch_code);// 批次号
						BusinessUtils.termInfo_initPwd = term_value;// 初始化终端密码

						msg = getResources()
								.getString(R.string.device_statues_bind_myself);

						requestNetDate_login();

					} 
				
					else if (key.equals("3")) {
						msg = getResources().getString(
								R.string.device_statues_bind_otherself);
						// Key 3 only shows a toast; the flow stops here.
						Utils.ShowToastCustom(activity,msg);
					}

					// When TIPS_BIND_DEVICE is set, msg is shown for every key, on top of the key
					// 3 toast above.
					if (BusinessUtils.TIPS_BIND_DEVICE) {
						Utils.ShowToastCustom(activity, msg);
					}
					code_f = 0;

				}
				OnFinal(code_f);
			}

			@Override
			public void OnError(String StatusCode) {
				OnFinal(-1);
			}

			void OnFinal(int i) {
				Utils.dismissLoadingDialog();
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
				// Same signature as the binding request; the field set differs only in having no
				// termModel.
				String token = UserServer.getUser().getToken();
				String content = token + BusinessUtils.server_time;
				String sign = content + UserServer.getUser().getUserName();
				sign = Md5Util.getMd5Code(sign + BusinessUtils.insCd)
						.toUpperCase();

				map.add(new BasicNameValuePair("termSnNo",
						BusinessUtils.id_device));
				map.add(new BasicNameValuePair("insCode",
						BusinessUtils.insCd));
				map.add(new BasicNameValuePair("mobile", UserServer.getUser()
						.getUserName()));
				map.add(new BasicNameValuePair("sign", sign));

				String url = ApiConfig.SERVER_MERCHANT_HOST
						+ "viewDeviceBoundStatus";
				return url;
			}
		};
		volley_normal.volley_post();// 开始volley请求
	}
	
	
	/***
	 * 登录
	 * */
	void requestNetDate_login() {

		// Logs in with the terminal password and DRND, stores the returned SRND, TDK and TPK, and
		// then starts the card read that leads to MyHandler's card-data messages.
		DialogLoading_sina.showLoadingDialog(activity);

		new AsyncTask<String, Integer, String>() {

			@Override
			protected void onProgressUpdate(Integer... values) {

			}

			@Override
			protected void onPostExecute(String result) {
				
				
				
				Log.e(" result   ", ""+result);
				
				// An empty reply shows a tip, but parsing still continues below.
				if(result.isEmpty()){
					Utils_Dialog.ShowTips(activity, "服务器异常");
				}

				if (BusinessUtils.getXMLTagValue(result, "SYSCODE")
						.equals("0000")) {// 成功

					// SRND is stored as returned. TDK and TPK arrive encrypted and are decrypted
					// with DRND plus SRND, the same key later used for request payloads.
					BusinessUtils.SRND = BusinessUtils.getXMLTagValue(result,
							"SRND");// 明文
					BusinessUtils.TDK = BusinessUtils.getXMLTagValue(result,
							"TDK");
					BusinessUtils.TPK = BusinessUtils.getXMLTagValue(result,
							"TPK");

					/***
					 * 解密密钥
					 * */

					BusinessUtils.TDK = BbposEncodeUtil.decodeDes(
							BusinessUtils.TDK,
							BusinessUtils.DRND + BusinessUtils.SRND);
					BusinessUtils.TPK = BbposEncodeUtil.decodeDes(
							BusinessUtils.TPK,
							BusinessUtils.DRND + BusinessUtils.SRND);

					// Terminal time in yyMMddHHmmss, captured as final for the checkCard tasks.
					SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
					final String terminalTime = format.format(new Date());
					
					/***
					 * 登录成功，调用刷卡接口，进行刷卡
					 * **/
					if (BusinessUtils.type_operator
							.equals(BusinessUtils.TYPE_BALANCE)) {
						Log.e("TYPE_BALANCE:", ""
								+ BusinessUtils.type_operator);

						// checkCard runs in its own AsyncTask. The card data comes back through
						// callBackPos to MyHandler, not as this task's result.
						new AsyncTask<String, Integer, String>() {

							@Override
							protected String doInBackground(String... params) {

								// The balance read passes amount "0" and mode byte 0x31.
								posInstance.checkCard(1, new byte[] { 1,
										2, 3 }, "0",
										terminalTime,
										(byte) 0x31);
								return null;
							}

						}.execute();
						

					} else if (BusinessUtils.type_operator
							.equals(BusinessUtils.TYPE_PAY)) {
						Log.e("TYPE_PAY:  ", ""
								+ BusinessUtils.type_operator);
						BusinessUtils.pay_money = BusinessUtils.order
								.getMoney();
						float money;
							money = Float.valueOf(BusinessUtils.order
							.getMoney());
						
						// The pay read passes the amount in minor units and mode byte 0; "8.5"
						// becomes 850 and is sent as "850".
						money_i = Math.round(money * 100);
						
						final String amount=String.valueOf(money_i).trim();
	
						Log.e("money_i  ",""
								+"posInstance        "+money_i);
						
						new AsyncTask<String, Integer, String>() {

							@Override
							protected String doInBackground(String... params) {
								posInstance.checkCard(1, new byte[] { 1,
										2, 3 },amount,
										terminalTime,
										(byte) 0);
								return null;
							}

						}.execute();

						

					}

				} else {
					// Any SYSCODE other than 0000 shows a tip whose button opens MainActivity and
					// finishes this one.
					String str = getResources()
							.getString(
									R.string.status_unionpay_statues_exption);

					Utils_Dialog.ShowTips(activity, str,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent intent = new Intent(activity,
											MainActivity.class);
									startActivity(intent);
									activity.finish();
								}
							}, null);

				}

				DialogLoading_sina.dismissLoadingDialog();
			}

			@Override
			protected String doInBackground(String... arg0) {

				
				// The login password is built from the initial terminal password, the terminal
				// code and DRND.
				String pwd = BbposEncodeUtil.encodeLoginPwd(
						BusinessUtils.termInfo_initPwd, UserServer.getUser().getTermCode(),
						BusinessUtils.DRND);


				String body = "<BODY>"
						+ "<SUBSERCODE>LOGIN</SUBSERCODE>"
						+ "<TRACENO>"
						+ TraceNo.getInstance(activity
								.getFilesDir()).getTN()
						+ "</TRACENO>"
						+ "<PWD>" + pwd + "</PWD>"
						+ "<DRND>" + BusinessUtils.DRND + "</DRND>"
						+ "</BODY>";

				
				String head = BusinessUtils.returnHead(body,
						"LOGIN", SerialNo
								.getSN(activity));
				
						// The login payload is not encrypted, because the payload key needs SRND,
						// which only this reply supplies; the "data=" prefix is added here
						// directly.
						String content ="data="+"<DEV>"+head + body
								+ "</DEV>";

				String value = ""+content;
				
				/***
				 * 附加商户号和设备号
				 * **/
				value += "&mercode=" + UserServer.getUser().getMerCode()
						+ "&devid=" + UserServer.getUser().getTermCode();
				/***
				 * 发送请求
				 * **/
			String result	= BusinessUtils.doPost(
						ApiConfig.SERVER_UNION_PAY_HOST,
						value, "gbk");

				return result;

			}

		}.execute();

	}
	
	
	
	/***
	 * IC卡 余额查询
	 * ***/
	void requestNetDate_balance_icc(final String cardNO, final String track2,
			final String ICDAT,final String ICSEQ,final String ICVLDT,
			final String tdk) {

		// IC-card balance query. It sends track 2 and the IC fields without TRACK3 or AMOUNT, and
		// hands its reply to the same balance_result_query as the stripe path.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				Utils.showLoadingDialog(activity, "请稍后~");

			}

			@Override
			protected void onPostExecute(
					String str) {
				Utils.dismissLoadingDialog();
				
				Log.e("str:    ", "" + str);
				balance_result_query(str);
				
			}

			@Override
			protected String doInBackground(Void... arg0) {

				
				Date date = new Date();
				SimpleDateFormat sdf_mmdd = new SimpleDateFormat("MMdd");
				SimpleDateFormat sdf_hhmmss = new SimpleDateFormat("HHmmss");
				String TXNDATE = sdf_mmdd.format(date);
				String TXNTIME = sdf_hhmmss.format(date);
				
				String TRACK2 = BbposEncodeUtil.encodeTrack2(track2,
						tdk);
			

				// The PIN is encrypted with cardNO and TPK and stored back in the order, so the
				// order must hold the decoded PIN from MyHandler before this runs.
				BusinessUtils.order.setCpwd(BbposEncodeUtil
						.encodePin(BusinessUtils.order.getCpwd(),
								cardNO, BusinessUtils.TPK));

				String body = "<BODY>"
						+ "<SUBSERCODE>BALQRY</SUBSERCODE>"
						+ "<TRACENO>"
						+ TraceNo.getInstance(getFilesDir()).getTN()
						+ "</TRACENO>"
						+ "<CARDNO>" + cardNO + "</CARDNO>"
						+ "<CNYCODE>156</CNYCODE>" + "<CPWD>"
						+ BusinessUtils.order.getCpwd()
						+ "</CPWD>" + "<TXNDATE>" + TXNDATE
						+ "</TXNDATE>" + "<TXNTIME>" + TXNTIME
						+ "</TXNTIME>"
						+ "<TRACK2>" + TRACK2 + "</TRACK2>"

						+ "<ICDAT>" + ICDAT + "</ICDAT>"
						+ "<ICSEQ>" + ICSEQ + "</ICSEQ>"
						+ "<ICVLDT>" + ICVLDT + "</ICVLDT>"
						+ "</BODY>";
						

				
				// The header covers the finished IC body and uses the BALQRY service code, the
				// same as the stripe balance query.
				String head = BusinessUtils.returnHead(body,
						"BALQRY", SerialNo
								.getSN(activity));

				String content = "<DEV>" + head
						+ body + "</DEV>";

				content = BbposEncodeUtil.encodeByteDesFillStr(
						content, BusinessUtils.DRND + BusinessUtils.SRND);
				Log.e("====加密：", "" + content);

				String value = "data=" + content;

				value += "&mercode="
						+ UserServer.getUser().getMerCode() + "&devid="
						+ UserServer.getUser().getTermCode();

				/***
				 * 发送请求
				 * ***/
				String str = BusinessUtils.doPost(
						ApiConfig.SERVER_UNION_PAY_HOST,
						value, "gbk");

				return str;

			}
		}.execute();

	}

}
