/*
 * Drives a Bluetooth card-reader payment screen. It finds and opens a reader, asks the merchant
 * server whether the reader is bound, binds it if needed, signs the terminal in, then has the
 * reader read a card and sends a consume request whose reply decides the next screen. Bluetooth
 * broadcasts and the device picker post to DialogHandler, while reader callbacks post status text
 * to MyHandler, which advances the flow one step per message. Network work runs through AsyncTask
 * background work or NetHelperNormal subclasses. Session keys, the order being paid and receipt
 * fields live in static BusinessUtils state shared with other screens, so the sign-in reply must
 * arrive before card data is encoded or a pay reply is decoded.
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

/**
 * Each reader call is made on a worker thread, and UI reactions happen in the two Handler
 * subclasses, which initView creates on the main thread so their messages are dispatched there.
 */
public class TYBankCardBluetoothImpActivity extends Activity {
	/**
	 * Kept so anonymous listeners and tasks can pass the activity itself as a Context without
	 * writing the qualified this.
	 */
	private TYBankCardBluetoothImpActivity activity = this;
	private BlueToothDeviceReceiver receiver = null;// 蓝牙设备广播接收对象
	private DeviceDialogUtil devicedialog = null;// 选择设备对象
	/**
	 * Receives messages from both the Bluetooth broadcast receiver and the device picker;
	 * DialogHandler lists the codes it acts on.
	 */
	private DialogHandler dialogHandler;
	/**
	 * Amount in hundredths, rounded from the order's decimal money string; balance_and_pay and the
	 * sign-in reply both write it before a request or card check uses it.
	 */
	private int money_i;
	/**
	 * Last device picked from the list; the connect thread started in DialogHandler reads
	 * mDeviceName and mDeviceAddress after the handler has returned, so they must stay set until
	 * that thread runs.
	 */
	private BluetoothDevice currentDevice;
	private String mDeviceName;
	private String mDeviceAddress;
	/**
	 * Bridges reader events into mHandler; it is set on posInstance once, in initView.
	 */
	private ICallBackPosInteface callBackPos;
	private Handler mHandler;

	/**
	 * Reader API shared by all threads here; open, device info, card check, EMV stop and close are
	 * all started on worker threads rather than the main thread.
	 */
	private IRequestPosInteface posInstance;
	/**
	 * True from a successful open until the disconnect broadcast; it blocks a second open in
	 * DialogHandler and makes finish and onDestroy close the reader.
	 */
	private boolean deviceConnected = false;
	/**
	 * Plain-text card data recovered from the reader's output, written back into the order so the
	 * requests can re-encode it with the session keys.
	 */
	private String decodeTrack2 = "", decodePin = "",decodeTrack3="";
	
	/**
	 * Chip-card path: snapshots the order into the static pay_* fields used later by receipt
	 * screens, converts the amount to hundredths and sends the request that carries the IC data
	 * fields.
	 */
	void icc_balance_and_pay(String ICDAT,String ICSEQ,String ICVLDT) {
		//银联-消费: 银联处理
		BusinessUtils.pay_card_no = BusinessUtils.order.getCardNum();
		BusinessUtils.pay_money = BusinessUtils.order.getMoney();
		BusinessUtils.pay_trace_no = TraceNo.getInstance(getFilesDir()).getCurrentTN();
		BusinessUtils.pay_sn_no = SerialNo.getSN(activity);
		
		// Example: "12.34" parses to about 12.34f, times 100 gives about 1234.0, and Math.round
		// yields 1234, so float error below half a unit is absorbed.
		float money = Float.valueOf(BusinessUtils.order.getMoney());
		int money_i = Math.round(money * 100);
		
		// The amount is passed as decimal text without separators, e.g. "1234", and the track and
		// key come from static state that the sign-in reply filled in.
		requestNetDate_pay_icc(BusinessUtils.order.getCardNum(),BusinessUtils.order.getTrack2(), ICDAT, ICSEQ, ICVLDT, BusinessUtils.TDK, money_i + "");
	}
	
	/**
	 * Shows the loading dialog, builds and posts the request on a background thread, then hands
	 * the raw reply to pay_result_query on the main thread.
	 */
	void requestNetDate_pay_icc(final String cardNO,final String track2,final String ICDAT,final String ICSEQ,final String ICVLDT,final String tdk,
			final String money) {
		//消费
		Utils.showLoadingDialog(activity, R.string.msg_loading);
		new AsyncTask<Void,Void,String>(){
			// Runs on the main thread after the post returns; the loading dialog is dismissed
			// before the reply is parsed so result dialogs are not hidden behind it.
			protected void onPostExecute(String str) {
				Utils.dismissLoadingDialog();
				Log.e("str   ", str+ "");
				pay_result_query(str);
				
			}
			@Override
			protected String doInBackground(Void... arg0) {
				String TXNDATE,TXNTIME,TRACK2,SOURCEDATA,RC,REQDATA,REQURL,RESULT_VALUE;
				String SUBSERCODE;
				SUBSERCODE = "CONSUME";
				Date date = new Date();
				// Both formatters read the same Date, so TXNDATE and TXNTIME describe the same
				// instant; they carry month-day and hour-minute-second only, with no year.
				SimpleDateFormat sdf_mmdd = new SimpleDateFormat("MMdd");
				SimpleDateFormat sdf_hhmmss = new SimpleDateFormat("HHmmss");
				TXNDATE = sdf_mmdd.format(date);
				TXNTIME = sdf_hhmmss.format(date);
				// Track 2 is re-encoded with TDK, which the sign-in reply decoded; this must
				// follow a successful sign-in or TDK is not set for this session.
				TRACK2 = BbposEncodeUtil.encodeTrack2(track2, tdk);
				// The PIN held in the order is replaced in place by its form encoded under TPK and
				// keyed also by the card number, so after this line the order no longer holds the
				// plain PIN.
				BusinessUtils.order.setCpwd(BbposEncodeUtil.encodePin(BusinessUtils.order.getCpwd(), BusinessUtils.order.getCardNum(), BusinessUtils.TPK));
				System.out.println("TRACK2: "+TRACK2);
				
				// Body tags are concatenated without escaping, so every inserted value must
				// already be free of XML markup characters; TRACENO comes from the trace counter
				// kept in the files directory.
				SOURCEDATA = "<BODY><SUBSERCODE>CONSUME</SUBSERCODE><TRACENO>"+ TraceNo.getInstance(getFilesDir()).getTN()+"</TRACENO><CARDNO>"
						+ cardNO
						+ "</CARDNO><AMT>"
						+ money
						+ "</AMT><CNYCODE>156</CNYCODE><CPWD>"
						+ BusinessUtils.order.getCpwd()
						+ "</CPWD><RTEGRP>"
						+ BusinessUtils.order.getMerchantId()
						+ "</RTEGRP><CONSUMETYPE>"
						+ BusinessUtils.order.getType()
						+ "</CONSUMETYPE><TXNDATE>"
						+ TXNDATE
						+ "</TXNDATE><TXNTIME>"
						+ TXNTIME
						+ "</TXNTIME><TRACK2>"
						+ TRACK2
						+ "</TRACK2><ICDAT>"
						+ ICDAT
						+ "</ICDAT><ICSEQ>"
						+ ICSEQ
						+ "</ICSEQ><ICVLDT>"
						+ ICVLDT + "</ICVLDT></BODY>";
				
				// The header is derived from the body, the sub-service code and the device serial
				// number, so it must be built after SOURCEDATA is final.
				String head = BusinessUtils.returnHead(SOURCEDATA,
						SUBSERCODE, SerialNo.getSN(activity));
				// Session key: DRND and SRND joined as one string; pay_result_query decodes the
				// reply with the same concatenation, so both values must stay unchanged until that
				// reply is handled.
				RC = BusinessUtils.DRND + BusinessUtils.SRND;
				
				REQDATA = "<DEV>" + head + SOURCEDATA + "</DEV>";
				// Only the DEV envelope is encoded; the merchant code and terminal id appended
				// below travel as plain form fields.
				REQDATA = BbposEncodeUtil.encodeByteDesFillStr(REQDATA, RC );
				Log.e("加密请求：", REQDATA+"");
				REQDATA = "data=" + REQDATA;
				REQDATA = REQDATA + "&mercode=" + UserServer.getUser().getMerCode()
						+ "&devid=" + UserServer.getUser().getTermCode();
				REQURL = ApiConfig.SERVER_UNION_PAY_HOST;
				// Posted as a GBK form body; the raw reply text is returned, and pay_result_query
				// expects the encoded payload between "data=" and the first "&".
				RESULT_VALUE = BusinessUtils.doPost(REQURL, REQDATA, "gbk");	
               
				return RESULT_VALUE;
			}}.execute();
	}
	/**
	 * Closes the reader on a worker thread if it is still marked connected, then unregisters the
	 * receiver from the application context, the same context initView registered it with.
	 */
	@Override
	public void onDestroy() {
		if(deviceConnected){
			new Thread() {
				public void run() {
					posInstance.requestCloseDevice();
				}
			}.start();
			
		}
		getApplicationContext().unregisterReceiver(receiver); 
		
		super.onDestroy();
	}
	/**
	 * Closes the reader as soon as the page is asked to finish, without waiting for onDestroy;
	 * deviceConnected is not cleared here, so onDestroy also issues a close when it runs.
	 */
	@Override
	public void finish() {
		super.finish();
		if(deviceConnected){
			new Thread() {
				public void run() {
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
		
        // The left header button leaves the page through finish, which also closes the reader.
        Button btn_left = (Button) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
				
			}});
        
		// initView must run after setContentView and before any Bluetooth broadcast is handled,
		// because the receiver and handlers it creates are what react to scanning.
		initView();
	}
	//初始化页面
	void initView(){
		//初始化
		mHandler = new MyHandler();
		//POS连接初始化
		posInstance = new RequestPos(getApplicationContext());
		
		// Reader events flow CallBackPos to mHandler to MyHandler.dispatchMessage, so mHandler
		// must exist before the callback is built.
		callBackPos = new CallBackPos(mHandler);
		posInstance.setCallBack(callBackPos);
		// Keeps the screen on while the reader and network steps run.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialogHandler = new DialogHandler();
		
		// The picker posts the chosen device to dialogHandler, where case 99 opens it.
		devicedialog = new DeviceDialogUtil(dialogHandler);
		
		// 注册蓝牙设备广播接收器
		receiver = new BlueToothDeviceReceiver(dialogHandler);
		// Listens for discovery results, bond, scan-mode and adapter state changes, plus ACL
		// connect and disconnect, all handed to the receiver, which posts to dialogHandler.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.bluetooth.device.action.FOUND");
		filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		filter.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
		filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		//设备连接断开
		filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
		//设备连接连接
		filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
		filter.setPriority(IntentFilter.SYSTEM_LOW_PRIORITY);
		getApplicationContext().registerReceiver(receiver, filter);
	}
	
	//余额&消费
	void balance_and_pay() {

		// Non-chip path: records the same pay_* snapshot as icc_balance_and_pay, but keeps the
		// amount in the money_i field and sends track 2 and track 3 instead of IC data.
		BusinessUtils.pay_card_no = BusinessUtils.order.getCardNum();
		BusinessUtils.pay_money = BusinessUtils.order.getMoney();
		BusinessUtils.pay_trace_no = TraceNo.getInstance(getFilesDir()).getCurrentTN();
		BusinessUtils.pay_sn_no = SerialNo.getSN(activity);
		Log.e("g.pay_money:  ", BusinessUtils.pay_money + "");
		Log.e("g.pay_trace_no:  ", BusinessUtils.pay_trace_no + "");
		Log.e(" g.pay_sn_no:  ", BusinessUtils.pay_sn_no + "");
		float money = Float.valueOf(BusinessUtils.order.getMoney());
		money_i = Math.round(money * 100);
		Log.e("money_i", "    " + money_i);
		requestNetDate_pay(BusinessUtils.order.getCardNum(),BusinessUtils.order.getTrack2(), BusinessUtils.order.getTrack3(), BusinessUtils.TDK, money_i + "");
	}
	
	/**
	 * Same envelope, key and reply handling as requestNetDate_pay_icc; only the body differs, and
	 * it takes one of two shapes depending on whether track 3 encodes to an empty string.
	 */
	void requestNetDate_pay(final String cardNO,final String track2,final String track3,final String tdk,
			final String money) {
		//消费
		Utils.showLoadingDialog(activity, R.string.msg_loading);
		new AsyncTask<Void,Void,String>(){
			protected void onPostExecute(String str) {
				Utils.dismissLoadingDialog();				
				pay_result_query(str);
				
			}
			@Override
			protected String doInBackground(Void... arg0) {
				String TXNDATE,TXNTIME,TRACK2,TRACK3;
				String SOURCEDATA,RC,REQDATA,REQURL,RESULT_VALUE;
				String SUBSERCODE;
				SUBSERCODE = "CONSUME";
				Date date = new Date();
				SimpleDateFormat sdf_mmdd = new SimpleDateFormat("MMdd");
				SimpleDateFormat sdf_hhmmss = new SimpleDateFormat("HHmmss");
				TXNDATE = sdf_mmdd.format(date);
				TXNTIME = sdf_hhmmss.format(date);
				TRACK2 = BbposEncodeUtil.encodeTrack2(track2, tdk);
				// Encoded with the same TDK as track 2; the emptiness of this result, not of the
				// input, picks the body shape below.
				TRACK3 = BbposEncodeUtil.encodeTrack3(track3, tdk);
				BusinessUtils.order.setCpwd(BbposEncodeUtil.encodePin(BusinessUtils.order.getCpwd(), BusinessUtils.order.getCardNum(), BusinessUtils.TPK));
				System.out.println("TRACK2: "+TRACK2);
				System.out.println("TRACK3: "+TRACK3);
				// Full body: includes TRACK3 and the card validity from the order under the
				// ICVLDDT tag.
				SOURCEDATA = "<BODY><SUBSERCODE>CONSUME</SUBSERCODE><TRACENO>"
						+ TraceNo.getInstance(getFilesDir()).getTN()
						+ "</TRACENO><AMT>"
						+ money
						+ "</AMT><CARDNO>"
						+ cardNO
						+ "</CARDNO><CPWD>"
						+ BusinessUtils.order.getCpwd()
						+"</CPWD><CNYCODE>156</CNYCODE><TXNDATE>"
						+TXNDATE
						+ "</TXNDATE><TXNTIME>" + TXNTIME
						+ "</TXNTIME><RTEGRP>"
						+ BusinessUtils.order.getMerchantId()
						+ "</RTEGRP><CONSUMETYPE>"
						+ BusinessUtils.order.getType()
						+ "</CONSUMETYPE><TRACK2>"
						+ TRACK2 
						+ "</TRACK2><TRACK3>"
						+ TRACK3
	
					+ "</TRACK3><ICVLDDT>"	
					+ BusinessUtils.order.getICVLDT()
					+ "</ICVLDDT></BODY>";
				// When track 3 encodes to nothing, the body is rebuilt without TRACK3 and ICVLDDT
				// and with TXNTIME moved after CONSUMETYPE; the header below is computed from
				// whichever body remains.
				if(TRACK3.isEmpty()){
					SOURCEDATA = "<BODY><SUBSERCODE>CONSUME</SUBSERCODE><TRACENO>"
							+ TraceNo.getInstance(getFilesDir()).getTN()
							+ "</TRACENO><AMT>"
							+ money
							+ "</AMT><CARDNO>"
							+ cardNO
							+ "</CARDNO><CPWD>"
							+ BusinessUtils.order.getCpwd()
							+"</CPWD><CNYCODE>156</CNYCODE><TXNDATE>"
							+TXNDATE
							+ "</TXNDATE><RTEGRP>"
							+ BusinessUtils.order.getMerchantId()
							+ "</RTEGRP><CONSUMETYPE>"
							+ BusinessUtils.order.getType()
							+ "</CONSUMETYPE><TXNTIME>" + TXNTIME
									+ "</TXNTIME><TRACK2>"
									+ TRACK2 
									+ "</TRACK2></BODY>";
				}
				
				String head = BusinessUtils.returnHead(SOURCEDATA,
						SUBSERCODE, SerialNo.getSN(activity));
				RC = BusinessUtils.DRND + BusinessUtils.SRND;
				
				REQDATA = "<DEV>" + head + SOURCEDATA + "</DEV>";
				REQDATA = BbposEncodeUtil.encodeByteDesFillStr(REQDATA, RC );
				Log.e("====加密：", REQDATA+"");
				REQDATA = "data=" + REQDATA;
				REQDATA = REQDATA + "&mercode=" + UserServer.getUser().getMerCode()
						+ "&devid=" + UserServer.getUser().getTermCode();
				REQURL = ApiConfig.SERVER_UNION_PAY_HOST;
				RESULT_VALUE = BusinessUtils.doPost(REQURL, REQDATA, "gbk");	
				
				return RESULT_VALUE;
			}}.execute();
	}
	
	//余额查询结果返回
	void balance_result_query(String str) {
		
		// Parses a balance reply: cuts the encoded payload out of the reply text, decodes it with
		// DRND+SRND, then shows the balance or an error chosen by SYSCODE first and RETCODE
		// second.
		final String SYSCODE, SYSMSG, RETCODE, BALANCE, balance;
		String content_raw, content_des;
		// Example: "data=ABC&mercode=1" gives pos 0 and pos_end 8; pos moves to 5 and the payload
		// is "ABC". If either marker is absent, the malformed-reply tip is shown and OK closes the
		// page.
		int pos = str.indexOf("data=");
		int pos_end = str.indexOf("&");
		if (pos != -1 && pos_end != -1) {
			pos += "data=".length();
			content_des = str.substring(pos, pos_end);

		} else {
			Utils_Dialog.ShowTips(activity, "返回值异常", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			},null,false);
			return;
		}
		
		content_raw = BbposEncodeUtil.decodeByteDes(content_des, BusinessUtils.DRND + BusinessUtils.SRND, "gbk");
		System.out.println(content_raw);
		SYSCODE = BusinessUtils.getXMLTagValue(content_raw, "SYSCODE");
		SYSMSG = BusinessUtils.getXMLTagValue(content_raw, "SYSMSG");
		RETCODE = BusinessUtils.getXMLTagValue(content_raw, "RETCODE");

		// Any SYSCODE other than "0000" shows SYSMSG and closes the page, whatever RETCODE says.
		if (SYSCODE.equals("0000")) {
			if (RETCODE.equals("00")) {
				BALANCE = BusinessUtils.getXMLTagValue(content_raw, "BALANCE");
				// balance_change formats the raw BALANCE tag for display; only this success branch
				// and the SYSCODE failure close the page, while the RETCODE error branches leave
				// it open.
				balance = BusinessUtils.balance_change(BALANCE);
				Utils_Dialog.ShowTips(activity, "查询成功: " + balance, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				},null,false);
			} else if (RETCODE.equals("51")) {
				Utils_Dialog.ShowTips(activity, "账户余额不足", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				},null,false);
			} else if (RETCODE.equals("96")) {
				Utils_Dialog.ShowTips(activity, "银联处理中心系统异常", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				},null,false);
			} else {
				Utils_Dialog.ShowTips(activity, "查询失败,错误代码：" + RETCODE, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				},null,false);
			}
		} else {
			Utils_Dialog.ShowTips(activity, SYSMSG, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			},null,false);
		}
	}
	
	
	//消费结果返回
	void pay_result_query(String str) {
		
		// Handles a consume reply with the same payload extraction and decoding as
		// balance_result_query; every outcome ends in a dialog whose OK button closes this page.
		final String SYSCODE, SYSMSG, RETCODE;
		String content_raw, content_des;
			
		// Set before parsing, so pay_term_id holds the device id even when the reply is malformed
		// or declined.
		BusinessUtils.pay_term_id = BusinessUtils.id_device;
		int pos = str.indexOf("data=");
		int pos_end = str.indexOf("&");
		if (pos != -1 && pos_end != -1) {
			pos += "data=".length();
			content_des = str.substring(pos, pos_end);
		} else {
			Utils_Dialog.ShowTips(activity, "返回值异常", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			},null,false);
			return;
		}
		
		//数据解密
		content_raw = BbposEncodeUtil.decodeByteDes(content_des, BusinessUtils.DRND + BusinessUtils.SRND, "gbk");

		SYSCODE = BusinessUtils.getXMLTagValue(content_raw, "SYSCODE");
		SYSMSG = BusinessUtils.getXMLTagValue(content_raw, "SYSMSG");
		RETCODE = BusinessUtils.getXMLTagValue(content_raw, "RETCODE");

		// "0000" with RETCODE "00" is the only success; "51" and "96" get dedicated messages, and
		// any other code is shown as is.
		if (SYSCODE.equals("0000")) {
			if (RETCODE.equals("00")) {
				// Receipt fields for the signature screen are copied into static state before the
				// dialog, so they are ready when BankCardPayOrderPaySignActivity starts.
				BusinessUtils.pay_time = BusinessUtils.getXMLTagValue(content_raw, "TXNTM");
				BusinessUtils.pay_voucher_no = BusinessUtils.getXMLTagValue(content_raw, "TRACENO");
				BusinessUtils.pay_reference_no = BusinessUtils.getXMLTagValue(content_raw, "REFNUM");
				
				String txnDate = BusinessUtils.getXMLTagValue(content_raw, "TXNDT");
				// TXNDT is prefixed with the first four characters of server_time, which must
				// therefore hold at least four characters or substring throws.
				txnDate = BusinessUtils.server_time.substring(0, 4) + txnDate;
				
				// Merchant code, prefixed date, terminal code and voucher number are joined
				// without separators, e.g. "M", "D", "T", "V" give "MDTV".
				BusinessUtils.pay_note = UserServer.getUser().getMerinfo().getMerCode()+ txnDate
						+ UserServer.getUser().getTermCode()
						+ BusinessUtils.pay_voucher_no;
				
				Utils_Dialog.ShowTips(activity, "支付成功", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity,
								BankCardPayOrderPaySignActivity.class);
						// The signature screen is started before this page finishes, so it comes
						// up in its place.
						startActivity(intent);
						finish();
					}
				},null,false);
			} else if (RETCODE.equals("51")) {
				Utils_Dialog.ShowTips(activity, "账户余额不足", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				},null,false);
			} else if (RETCODE.equals("96")) {
				Utils_Dialog.ShowTips(activity, "银联处理中心系统异常", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				},null,false);
			} else {
				Utils_Dialog.ShowTips(activity, "支付失败,错误代码：" + RETCODE, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				},null,false);
			}
		} else {
			Utils_Dialog.ShowTips(activity, SYSMSG, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			},null,false);
		}
	}

	/**
	 * Asks the merchant server about the reader whose serial is id_device; the reply's result has
	 * the form key-value, and the key picks binding, sign-in or a toast.
	 */
	void requestNetDate_viewDeviceBoundStatus() {
		Utils.showLoadingDialog(activity, "查询设备状态", true);
		class NetData extends NetHelperNormal {

			NetData() {
				super(TYBankCardBluetoothImpActivity.this);
			}

			@Override
			public void onComplete(String json) throws JSONException {
				Log.e("requestNetDate_logi", "onComplete");
				int value_message = -1;
				JSONObject data = new JSONObject(json);
				JSONObject pagination = data.getJSONObject("pagination");
				int code = pagination.getInt("code");
				String result = pagination.getString("result");
				String msg = "";
				Log.e("requestNetDate_logi", "onComplete" + pagination);
				Log.e("requestNetDate_logi", "onComplete" + code);
				Log.e("requestNetDate_logi", "onComplete" + result);
				// Only code 0 is acted on; any other code just dismisses the loading dialog
				// through OnFinal.
				if (code == 0) {
					// Example: "2-T01|pw|B7" splits into key "2" and value "T01|pw|B7".
					String[] result_array = result.split("-");
					String key = result_array[0];//1;2;3
					String value = result_array[1];
					//value: term_id|termInfo_initPwd|batchCode
					BusinessUtils.bind_key = key;
					// termModel is set here because the bind request sends it.
					BusinessUtils.termModel = "BLEPOS";
					//1为设备未绑定，2为当前商户设备，3为其他商户设备
					if (key.equals("1")) {
						msg = getResources().getString(R.string.device_statues_unbind);
						// One button binds the reader to this merchant and the other leaves the
						// page; the bind reply then continues to sign-in.
						Utils_Dialog.ShowTips(activity, "当前设备未绑定，将被绑定！", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								//设备绑定
								requestNetDate_deviceBindToMerchant();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						
					} else if (key.equals("2")) {
						// split takes a regex, so the bar is quoted; a bare "|" would match the
						// empty string and split between every character. "T01|pw|B7" gives term
						// code T01, initial password pw and batch B7.
						String[] term_array = value.split(Pattern.quote("|"));
						String term_key = term_array[0];
						String term_value = term_array[1];
						String batch_code = term_array[2];
						// Term code and initial password are stored before requestNetDate_login
						// runs, because the sign-in request encodes that password together with
						// the term code.
						UserServer.getUser().setTermCode(term_key);
						UserServer.getUser().setPassword_init(term_value);
						UserServer.getUser().setBatchCode(batch_code);
						BusinessUtils.termInfo_initPwd = term_value;
						msg = getResources().getString(R.string.device_statues_bind_myself);
						//设备登签
						requestNetDate_login();
						
					} else if (key.equals("3")) {
						msg = getResources().getString(R.string.device_statues_bind_otherself);
						Utils.ShowToastCustom(activity, msg);
					}
					
					// With TIPS_BIND_DEVICE on, the status text is also shown as a toast; for key
					// 3 this means the same text is toasted twice.
					if(BusinessUtils.TIPS_BIND_DEVICE){
						Utils.ShowToastCustom(activity, msg);
					}
					
					value_message = 0;
				}

				OnFinal(value_message);
			}

			@Override
			public void OnError(String StatusCode) {
				OnFinal(-1);
			}

			/**
			 * Single exit for both the success and the error path, dismissing the loading dialog
			 * opened at the start.
			 */
			void OnFinal(int i) {
					Utils.dismissLoadingDialog();
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
				String wrong_tag = "viewDeviceBoundStatus";
				String token = UserServer.getUser().getToken();
				String content = token + BusinessUtils.server_time;
				String sign = content + UserServer.getUser().getUserName();
				sign = Md5Util.getMd5Code(sign+BusinessUtils.insCd).toUpperCase();
				
				map.add(new BasicNameValuePair("termSnNo",
						BusinessUtils.id_device));
				map.add(new BasicNameValuePair("insCode",
						BusinessUtils.insCd));
				
				
				map.add(new BasicNameValuePair("mobile",
						UserServer.getUser().getUserName()));
				map.add(new BasicNameValuePair("sign",
						sign));
				
				return ApiConfig.SERVER_MERCHANT_HOST + wrong_tag;
			}
		}
		new NetData().volley_post();
	}
	//设备绑定到商户
	void requestNetDate_deviceBindToMerchant() {

		// Binds the reader serial to the current merchant; on code 0 the result "term|pwd"
		// supplies term code and initial password, and the flow moves on to sign-in.
		DialogLoading_sina.showLoadingDialog(activity);
		class NetData extends NetHelperNormal {

			NetData() {
				super(TYBankCardBluetoothImpActivity.this);
			}

			@Override
			public void onComplete(String json) throws JSONException {

				JSONObject data = new JSONObject(json);
				JSONObject pagination = data.getJSONObject("pagination");
				int code = pagination.getInt("code");
				String result = pagination.getString("result");
				// Code 1 takes no branch and only dismisses the loading dialog; code 2 sends the
				// user to the login page; any other nonzero code shows the server text, where the
				// first listener closes this page and the second does nothing.
				if(code == 0){
					String[] array = result.split(Pattern.quote("|"));
					UserServer.getUser().setTermCode(array[0]);
					BusinessUtils.termInfo_initPwd = array[1];
					// Sets bind_key to the value the status query uses for a reader bound to this
					// merchant.
					BusinessUtils.bind_key ="2";
					Utils.ShowToastCustom(activity, "设备绑定成功");
					//设备登签
					requestNetDate_login();
				} else if (code != 1 && code != 2) {
					Utils_Dialog.ShowTips(activity, result, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				} else if (code == 2) {
					//自动跳转到登录页
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
					finish();
				}
				OnFinish();
			}

			public String init(ArrayList<BasicNameValuePair> map) {
				String wrong_tag = "deviceBindToMerchant";
				String token = UserServer.getUser().getToken();
				String content = token + BusinessUtils.server_time;
				String sign = content + UserServer.getUser().getUserName();
				// Same sign construction as the status query; termModel carries the value set
				// there before this request.
				sign = Md5Util.getMd5Code(sign+BusinessUtils.insCd).toUpperCase();
				
				map.add(new BasicNameValuePair("insCode",
						BusinessUtils.insCd));
				map.add(new BasicNameValuePair("termSnNo",
						BusinessUtils.id_device));
				map.add(new BasicNameValuePair("termModel",
						BusinessUtils.termModel));
				map.add(new BasicNameValuePair("mobile",
						UserServer.getUser().getUserName()));
				map.add(new BasicNameValuePair("sign",
						sign));
				
				return ApiConfig.SERVER_MERCHANT_HOST
						+ wrong_tag;
			}

			@Override
			public void OnError(String StatusCode) {
				OnFinish();
			}

			void OnFinish() {
				DialogLoading_sina.dismissLoadingDialog();
			}
		}
		new NetData().volley_post();
	}
	//设备获取init_pwd后，设备登签
	void requestNetDate_login(){
		// Signs the terminal in: sends the encoded initial password and DRND, takes SRND, TDK and
		// TPK from the reply, decodes both keys with DRND+SRND, then starts a card check whose
		// mode follows type_operator.
		DialogLoading_sina.showLoadingDialog(activity);
		new AsyncTask<String, Integer, String>() {
			@Override
			protected void onProgressUpdate(Integer... values) {}

			@Override
			protected void onPostExecute(String result) {
				Log.e(" result   ", "" + result);
				if(result.isEmpty()){
					Utils_Dialog.ShowTips(activity, "服务器异常");
				}
				String SYSCODE = BusinessUtils.getXMLTagValue(result,
						"SYSCODE");
				
				// Only "0000" stores the keys; any other code shows a dialog that returns to
				// MainActivity.
				if (SYSCODE.equals("0000")) {
					BusinessUtils.SRND = BusinessUtils.getXMLTagValue(result,
							"SRND");
					BusinessUtils.TDK = BusinessUtils.getXMLTagValue(result, "TDK");
					BusinessUtils.TPK = BusinessUtils.getXMLTagValue(result,
							"TPK");
					
					// TDK and TPK arrive encoded and are decoded in place with DRND plus the SRND
					// just read, so these steps must follow the SRND assignment.
					BusinessUtils.TDK = BbposEncodeUtil.decodeDes(
							BusinessUtils.TDK, BusinessUtils.DRND
									+ BusinessUtils.SRND);
					BusinessUtils.TPK = BbposEncodeUtil.decodeDes(
							BusinessUtils.TPK, BusinessUtils.DRND
									+ BusinessUtils.SRND);
					//终端时间
					SimpleDateFormat format=new SimpleDateFormat("yyMMddHHmmss");
					// Twelve digits in yyMMddHHmmss form, passed to the reader's card check as
					// terminal time.
					final String terminalTime=format.format(new Date());
					
					// Balance mode checks the card with amount "0"; pay mode passes the order
					// amount in hundredths, e.g. "12.34" becomes "1234". Each card check runs in
					// its own AsyncTask so the reader call stays off the main thread.
					if (BusinessUtils.type_operator.equals(BusinessUtils.TYPE_BALANCE)) {
						Log.e("TYPE_BALANCE:", BusinessUtils.type_operator+ "");
						 //余额查询: 检卡
						 new AsyncTask<String,Integer,String>() {
								@Override
								protected String doInBackground(String... params) {
									posInstance.checkCard(1,new byte[]{1,2,3},"0",terminalTime,(byte)'1');
			                        return null;
								}
							}.execute();           
					} else if (BusinessUtils.type_operator.equals(BusinessUtils.TYPE_PAY)) {

						Log.e("TYPE_PAY:  ", BusinessUtils.type_operator+ "");
						//银联-消费: 银联处理
				
						BusinessUtils.pay_money = BusinessUtils.order.getMoney();
						float money = Float.valueOf(BusinessUtils.order.getMoney());
						money_i = Math.round(money * 100);
						final String amount = String.valueOf(money_i).trim();
						Log.e("money_i  ", "posInstance        "+money_i);
						new AsyncTask<String,Integer,String>() {
							@Override
							protected String doInBackground(String... params) {
								posInstance.checkCard(1,new byte[]{1,2,3},amount,terminalTime,(byte)0);
		                        return null;
							}
						}.execute();           
					}

				} else {
					String str = getResources().getString(R.string.status_unionpay_statues_exption);
					
					Utils_Dialog.ShowTips(activity, str,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//跳转到主页
							
							Intent intent = new Intent(activity, MainActivity.class);
							startActivity(intent);
							activity.finish();
						}
					},null);
				}
				// The loading dialog is dismissed last, after whichever branch ran.
				DialogLoading_sina.dismissLoadingDialog();
			}

			@Override
			protected String doInBackground(String... arg0) {
				
				// Encoded from the initial password, the term code and DRND, so the bound-status
				// or bind reply must have set termInfo_initPwd and the term code first.
				String TPWD = BbposEncodeUtil.encodeLoginPwd(
						BusinessUtils.termInfo_initPwd, UserServer.getUser().getTermCode(),BusinessUtils.DRND);
				
				String	SOURCEDATA = "<BODY><SUBSERCODE>LOGIN</SUBSERCODE><TRACENO>"
							+ TraceNo.getInstance(activity.getFilesDir()).getTN()
							+ "</TRACENO><PWD>"
							+ TPWD
							+ "</PWD><DRND>"
							+ BusinessUtils.DRND + "</DRND></BODY>";
				
				String head = BusinessUtils.returnHead(SOURCEDATA, "LOGIN", SerialNo.getSN(activity));
				// Unlike pay requests, this DEV envelope is sent without encodeByteDesFillStr;
				// this reply supplies the SRND that later requests combine with DRND.
				String URL="data=<DEV>" + head + SOURCEDATA + "</DEV>&mercode=" + UserServer.getUser().getMerCode()
						+ "&devid=" + UserServer.getUser().getTermCode();
				String	RESULT_VALUE = BusinessUtils.doPost(ApiConfig.SERVER_UNION_PAY_HOST, URL,"gbk");	
			
				return RESULT_VALUE;
			}
		}.execute();
	}
	
	// 自定义handler，用来接收线程消息
	class MyHandler extends Handler {
		/**
		 * super runs any posted Runnable or handleMessage first; the switch then reacts to reader
		 * callbacks. Code 31 carries a status string that picks the next step, and code 32 a
		 * string that is only shown.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
            case 31:
				String	  show_msg = (String) msg.obj;
				Toast.makeText(activity, show_msg, Toast.LENGTH_LONG).show();
				Log.e("sb.toString():", "    " + show_msg);
				
				// Exact string equality drives the flow from connect success to device info to the
				// bound-status query, so the reader's text must match these literals.
				if(show_msg.equals("连接设备成功！")){
					deviceConnected = true;
					//连接设备成功后获取设备信息
					new Thread(new Runnable() {
						public void run() {
							// The device info request gets 3000 as its timeout argument.
							int timeout = 3000;
							posInstance.requestDeviceInfo(1,timeout);  	
						}
					}).start();
					return;
				}
				
				
				if(show_msg.equals("获取设备信息成功！")){
					
					// With device info received, the server is asked whether this reader is bound;
					// that request sends BusinessUtils.id_device as the serial.
					requestNetDate_viewDeviceBoundStatus();
					return;
				}
				
				if(show_msg.equals("onReceiveEMVStartResult")){
					new Thread(new Runnable() {
						public void run() {
							posInstance.emvStop();
							deviceConnected = true;// 只停了 emv，设备仍连着，离开时要断开
						}
					}).start();
					//银联-消费: 银联处理	
					decodeTrack2 = BbposEncodeUtil.decodeTyTrack(BusinessUtils.order.getTrack2(), BusinessUtils.order.getCardNO());
					decodePin = BbposEncodeUtil.decodePinTxt(BbposEncodeUtil.decodeTyTrack(BusinessUtils.order.getCpwd(), BusinessUtils.order.getCardNO()),BusinessUtils.order.getCardNum());
                    BusinessUtils.order.setCpwd(decodePin);
                    BusinessUtils.order.setTrack2(decodeTrack2.substring(0, Math.min(37, decodeTrack2.length())));

					// After the IC request is sent, execution reaches the next comparison, which
					// does not match this text, and then the return below.
					icc_balance_and_pay(	BusinessUtils.order.getICDAT(),BusinessUtils.order.getICSEQ(),BusinessUtils.order.getICVLDT());
					
				}
				
				if(show_msg.equals("onReceiveCardInfo")){
					new Thread(new Runnable() {
						public void run() {
							posInstance.emvStop();
							deviceConnected = true;// 只停了 emv，设备仍连着，离开时要断开
						}
					}).start();
					//银联-消费: 银联处理	
					decodeTrack2 = BbposEncodeUtil.decodeTyTrack(BusinessUtils.order.getTrack2(), BusinessUtils.order.getCardNO());
					Log.e("g.order.getTrack3()", BusinessUtils.order.getTrack3()+"");
					// Track 3 is decoded the same way; an empty result is stored as "" and
					// anything else is cut to at most 104 characters.
					decodeTrack3 = BbposEncodeUtil.decodeTyTrack(BusinessUtils.order.getTrack3(), BusinessUtils.order.getCardNO());
				
					decodePin = BbposEncodeUtil.decodePinTxt(BbposEncodeUtil.decodeTyTrack(BusinessUtils.order.getCpwd(), BusinessUtils.order.getCardNO()),BusinessUtils.order.getCardNum());
                    BusinessUtils.order.setCpwd(decodePin);
                    BusinessUtils.order.setTrack2(decodeTrack2.substring(0, Math.min(37, decodeTrack2.length())));
                    if(decodeTrack3.length()>0){
                    	 BusinessUtils.order.setTrack3(decodeTrack3.substring(0, Math.min(104, decodeTrack3.length())));
                    }else{
                    	 BusinessUtils.order.setTrack3("");
                    }
                    
					//余额&支付 返回后处理
					balance_and_pay();
				}
				
				return;
			case 32:
				show_msg = (String) msg.obj;
				Log.e("decodePin    ", show_msg);
				Toast.makeText(activity, show_msg,
						Toast.LENGTH_LONG).show();
				return;

			}
		}
	}
	
	/**
	 * Reacts to receiver and picker messages: 95 and 98 only show a toast, 97 starts a connect or
	 * shows the device list after a scan, 99 connects the chosen device, and 100 clears
	 * deviceConnected.
	 */
	class DialogHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 95:
				Toast.makeText(activity,"未选择设备", Toast.LENGTH_SHORT).show();
				break;
				
			case 97:
				// 显示设备选择列表
				//如果设置过蓝牙地址就去配对
				
				int num =BlueToothUtil.items.size();
				if(num>0 && !BusinessUtils.TY_BLUE_TOOTH_ADDRESS.isEmpty()){
					for(int i=0;i<num;i++){
						if(BlueToothUtil.items.get(i).getDevice().getAddress().equals(BusinessUtils.TY_BLUE_TOOTH_ADDRESS)){
							BlueToothUtil.items.clear();
							new Thread() {
								public void run() {
									posInstance.requestOpenDevice(1,BusinessUtils.TY_BLUE_TOOTH_ADDRESS,3*1000);	
								}
							}.start();
							break;
						}
					}
					if (!BlueToothUtil.items.isEmpty()) devicedialog.listDevice(activity);// 上次的刷卡器不在，列出找到的
				} else {
					devicedialog.listDevice(activity);
				}
				break;
				
			case 98:
				Toast.makeText(activity, "当前无设备连接，请重新扫描设备连接", Toast.LENGTH_SHORT).show();
				break;
			case 99:
				// 配对设备
				currentDevice = (BluetoothDevice) msg.obj;
				mDeviceName = currentDevice.getName();
				mDeviceAddress = currentDevice.getAddress();
				//设置页面显示的地址&用于下次再次链接
				BusinessUtils.TY_BLUE_TOOTH_ADDRESS = mDeviceAddress;
				Log.e("mDeviceAddress", mDeviceAddress+"");
				//判断当前是否有连接设备
				if(deviceConnected){
					Toast.makeText(activity,"当前已有设备连接:" + mDeviceName , Toast.LENGTH_SHORT).show();
					break;
				}
				Toast.makeText(activity,"正在连接中...请等候！" + mDeviceName , Toast.LENGTH_SHORT).show();
				// 为了配对的时候快点就关闭扫描
				BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
				btAdapter.cancelDiscovery();
				// The open is skipped when the address is empty; the name-prefix check runs on the
				// worker thread, so a device whose name does not match is not opened and no
				// message says so.
				if ((mDeviceAddress != null && mDeviceAddress.length() > 0)) {
					new Thread() {
						public void run() {
							//仅连接名称以Suppay开头的设备
							if(mDeviceName != null && mDeviceName.startsWith("Suppay")){
								posInstance.requestOpenDevice(1,mDeviceAddress,3*1000);	
							}
						}
					}.start();
				} else {
					Toast.makeText(activity,"请先扫描选择设备后再连接！" + mDeviceName ,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 100:
				Log.e("Device_Disconnected", "Device_Disconnected");
				// Clearing the flag lets case 99 open a new reader and stops finish and onDestroy
				// from closing one that is gone.
				deviceConnected = false;
				break;
				
			
			}
		}
	}
	
}
