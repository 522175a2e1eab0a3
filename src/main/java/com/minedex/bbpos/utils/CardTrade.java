/*
 * Runs a card payment or balance inquiry as a chain of asynchronous steps, each started from the
 * previous step's callback. start fetches the reader's key, viewDeviceBoundStatus checks the
 * binding and binds through deviceBindToMerchant when needed, login gets session keys from the
 * union-pay host, and then readCard asks the screen to read the card. The screen answers through
 * onCard, which takes the PIN and calls send, and result shows the outcome. State passes through
 * static BusinessUtils fields and the shared UserServer user rather than through parameters, so
 * the order of steps matters. Server errors end in fail, which closes the screen.
 */
package com.minedex.bbpos.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.app.ApiConfig;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.jungly.gridpasswordview.GridPasswordView;
import com.minedex.bbpos.R;
import com.minedex.bbpos.activity.BankCardPayOrderPaySignActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card payment or balance inquiry with a reader, as the Zft screens make it: the reader's key, its
 * binding, the union-pay LOGIN, the card read by the reader, the PIN on the phone, BALQRY or CONSUME by
 * BusinessUtils.type_operator, then the signature screen.
 */
public class CardTrade {

	/**
	 * Shows the dialogs and toasts of every step, and is finished when the trade fails or after a
	 * successful payment.
	 */
	private final Activity activity;
	/** Starts the reader's card read; the screen hands the card to onCard. */
	private final Runnable readCard;
	/** "APP", or the channel merchant of a limit-raise payment (which is always a payment). */
	public String rtegrp = "APP";

	/**
	 * readCard runs only after login has stored the session keys, and the screen must then pass
	 * the card to onCard.
	 */
	public CardTrade(Activity activity, Runnable readCard) {
		this.activity = activity;
		this.readCard = readCard;
	}

	/** Gets the reader's key (keyNum: the first 4 characters of its serial), then its binding. */
	public void start(final String keyNum) {
		Utils.showLoadingDialog(activity, "查询设备状态", false);
		new NetHelperNormal(activity) {
			@Override
			public void onComplete(String json) throws JSONException {
				JSONObject jo = new JSONObject(json).getJSONObject("pagination");
				Utils.dismissLoadingDialog();
				if (jo.getInt("code") == 0) {
					String result = jo.getString("result");
					// Drops the last four characters of result and keeps the rest as the master
					// key; a 20-character result, for example, leaves its first 16.
					BusinessUtils.masterKey = result.substring(0, result.length() - 4);
					viewDeviceBoundStatus();
				} else {
					fail(jo.getString("result"));
				}
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
				sign(map);
				map.add(new BasicNameValuePair("keyNum", keyNum));
				return ApiConfig.SERVER_MERCHANT_HOST + "getDeviceKey";
			}

			@Override
			public void OnError(String StatusCode) {
				Utils.dismissLoadingDialog();
			}
		}.volley_post();
	}

	/**
	 * Asks the server about the reader id_device. The answer is a status code, followed for status
	 * 2 by '-' and the terminal data.
	 */
	void viewDeviceBoundStatus() {
		new NetHelperNormal(activity) {
			@Override
			public void onComplete(String json) throws JSONException {
				JSONObject jo = new JSONObject(json).getJSONObject("pagination");
				if (jo.getInt("code") != 0) {
					fail(jo.getString("result"));
					return;
				}
				// For example, "2-A|B|C" gives status "2" and terminal data "A|B|C".
				String[] status = jo.getString("result").split("-");
				BusinessUtils.bind_key = status[0];
				// Status 1 means unbound: the user either agrees to bind this reader to the
				// merchant, or the screen closes.
				if (status[0].equals("1")) {
					Utils_Dialog.ShowTips(activity, "当前设备未绑定，将被绑定！", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deviceBindToMerchant();
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					});
				} else if (status[0].equals("2")) {
					// split takes a regex, so the bar must be quoted; a bare "|" would split
					// between every character.
					String[] term = status[1].split(Pattern.quote("|"));
					UserServer.getUser().setTermCode(term[0]);
					UserServer.getUser().setPassword_init(term[1]);
					UserServer.getUser().setBatchCode(term[2]);
					BusinessUtils.termInfo_initPwd = term[1];
					login();
				} else {
					// Any other status stops the trade with the device_statues_bind_otherself
					// message.
					fail(activity.getString(R.string.device_statues_bind_otherself));
				}
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
				sign(map);
				map.add(new BasicNameValuePair("termSnNo", BusinessUtils.id_device));
				return ApiConfig.SERVER_MERCHANT_HOST + "viewDeviceBoundStatus";
			}
		}.volley_post();
	}

	void deviceBindToMerchant() {
		new NetHelperNormal(activity) {
			@Override
			public void onComplete(String json) throws JSONException {
				JSONObject jo = new JSONObject(json).getJSONObject("pagination");
				String result = jo.getString("result");
				if (jo.getInt("code") == 0) {
					// Binding returns only the terminal code and the initial password; the batch
					// code keeps its earlier value.
					String[] term = result.split(Pattern.quote("|"));
					UserServer.getUser().setTermCode(term[0]);
					BusinessUtils.termInfo_initPwd = term[1];
					BusinessUtils.bind_key = "2";
					Utils.ShowToastCustom(activity, "设备绑定成功");
					login();
				} else {
					fail(result);
				}
			}

			@Override
			public String init(ArrayList<BasicNameValuePair> map) {
				sign(map);
				map.add(new BasicNameValuePair("termSnNo", BusinessUtils.id_device));
				map.add(new BasicNameValuePair("termModel", BusinessUtils.termModel));
				return ApiConfig.SERVER_MERCHANT_HOST + "deviceBindToMerchant";
			}
		}.volley_post();
	}

	void login() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Encodes the initial terminal password with the terminal code and the device
				// random DRND, which the body also carries in clear.
				String pwd = BbposEncodeUtil.encodeLoginPwd(BusinessUtils.termInfo_initPwd,
						UserServer.getUser().getTermCode(), BusinessUtils.DRND);
				String body = "<BODY><SUBSERCODE>LOGIN</SUBSERCODE><TRACENO>" + TraceNo.getInstance(activity.getFilesDir()).getTN()
						+ "</TRACENO><PWD>" + pwd + "</PWD><DRND>" + BusinessUtils.DRND + "</DRND></BODY>";
				String head = BusinessUtils.returnHead(body, "LOGIN", SerialNo.getSN(activity));
				// LOGIN goes out as plain XML because the session key that encrypts later packets
				// is only known from its answer.
				return BusinessUtils.doPost(ApiConfig.SERVER_UNION_PAY_HOST, "data=<DEV>" + head + body + "</DEV>"
						+ "&mercode=" + UserServer.getUser().getMerCode() + "&devid=" + UserServer.getUser().getTermCode(), "gbk");
			}

			@Override
			protected void onPostExecute(String result) {
				// Only SYSCODE 0000 is accepted; any other answer ends the trade.
				if (!BusinessUtils.getXMLTagValue(result, "SYSCODE").equals("0000")) {
					fail(activity.getString(R.string.status_unionpay_statues_exption));
					return;
				}
				// The session key is DRND followed by the server's SRND. SRND is kept because send
				// and result encrypt and decrypt whole packets with the same DRND+SRND, while TDK
				// later encrypts the tracks and TPK the PIN.
				String key = BusinessUtils.DRND + (BusinessUtils.SRND = BusinessUtils.getXMLTagValue(result, "SRND"));
				BusinessUtils.TDK = BbposEncodeUtil.decodeDes(BusinessUtils.getXMLTagValue(result, "TDK"), key);
				BusinessUtils.TPK = BbposEncodeUtil.decodeDes(BusinessUtils.getXMLTagValue(result, "TPK"), key);
				Utils.showToastShort(activity, "请刷卡/插卡");
				readCard.run();
			}
		}.execute();
	}

	/** The card the reader read, its tracks in clear (track 3 may be empty): asks for the PIN, then pays. */
	public void onCard(String pan, String track2, String track3) {
		BusinessUtils.order.setCardNO(pan);
		BusinessUtils.order.setCardNum(pan);
		BusinessUtils.order.setTrack2(track2);
		BusinessUtils.order.setTrack3(track3);
		final Dialog dialog = new Dialog(activity, R.style.Theme_HalfTranslucent);
		// The dialog can only be left by OK, which is enabled from six characters, or by Cancel,
		// which closes the screen.
		dialog.setCancelable(false);
		View view = activity.getLayoutInflater().inflate(R.layout.layout_enter_password, null);
		dialog.setContentView(view);
		final GridPasswordView et_pin = (GridPasswordView) view.findViewById(R.id.et_pin);
		final Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setEnabled(false);
		et_pin.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			public void onChanged(String psw) {
				btn_ok.setEnabled(psw.length() >= 6);
			}

			public void onMaxLength(String psw) {
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The PIN is turned into a block with the card number and TPK before it is sent.
				BusinessUtils.order.setCpwd(BbposEncodeUtil.encodePin(et_pin.getText().toString(),
						BusinessUtils.order.getCardNum(), BusinessUtils.TPK));
				send();
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				activity.finish();
			}
		});
		dialog.show();
		et_pin.forceInputViewGetFocus();
	}

	/** BALQRY or CONSUME with the card read, then the result. */
	void send() {
		// Treated as a payment unless it is a plain inquiry; any rtegrp other than APP makes it a
		// payment even when type_operator is TYPE_BALANCE.
		final boolean pay = !BusinessUtils.type_operator.equals(BusinessUtils.TYPE_BALANCE) || !rtegrp.equals("APP");
		// Converts yuan to rounded cents: "12.3" gives 1230 and "0.01" gives 1. A money text that
		// is not a number throws here, on the main thread.
		final String money = pay ? "" + Math.round(Float.valueOf(BusinessUtils.order.getMoney()) * 100) : "";
		if (pay) {
			BusinessUtils.pay_card_no = BusinessUtils.order.getCardNum();
			BusinessUtils.pay_money = BusinessUtils.order.getMoney();
			BusinessUtils.pay_trace_no = TraceNo.getInstance(activity.getFilesDir()).getCurrentTN();
			BusinessUtils.pay_sn_no = SerialNo.getSN(activity);
		}
		Utils.showLoadingDialog(activity, R.string.msg_loading);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				Date date = new Date();
				// If the encoded track 3 is empty, the TRACK3 tag is left out of the body.
				String track3 = BbposEncodeUtil.encodeTrack3(BusinessUtils.order.getTrack3(), BusinessUtils.TDK);
				// AMT, RTEGRP and CONSUMETYPE appear only in a payment; TXNDATE and TXNTIME come
				// from one Date so they match.
				String body = "<BODY><SUBSERCODE>" + (pay ? "CONSUME" : "BALQRY") + "</SUBSERCODE><TRACENO>"
						+ TraceNo.getInstance(activity.getFilesDir()).getTN() + "</TRACENO>"
						+ (pay ? "<AMT>" + money + "</AMT>" : "") + "<CARDNO>" + BusinessUtils.order.getCardNum()
						+ "</CARDNO><CPWD>" + BusinessUtils.order.getCpwd() + "</CPWD><CNYCODE>156</CNYCODE><TXNDATE>"
						+ new SimpleDateFormat("MMdd").format(date) + "</TXNDATE><TXNTIME>"
						+ new SimpleDateFormat("HHmmss").format(date) + "</TXNTIME>"
						+ (pay ? "<RTEGRP>" + rtegrp + "</RTEGRP><CONSUMETYPE>" + BusinessUtils.order.getType() + "</CONSUMETYPE>" : "")
						+ "<TRACK2>" + BbposEncodeUtil.encodeTrack2(BusinessUtils.order.getTrack2(), BusinessUtils.TDK) + "</TRACK2>"
						+ (track3.isEmpty() ? "" : "<TRACK3>" + track3 + "</TRACK3>") + "</BODY>";
				String head = BusinessUtils.returnHead(body, pay ? "CONSUME" : "BALQRY", SerialNo.getSN(activity));
				String content = BbposEncodeUtil.encodeByteDesFillStr("<DEV>" + head + body + "</DEV>", BusinessUtils.DRND + BusinessUtils.SRND);
				return BusinessUtils.doPost(ApiConfig.SERVER_UNION_PAY_HOST, "data=" + content + "&mercode="
						+ UserServer.getUser().getMerCode() + "&devid=" + UserServer.getUser().getTermCode(), "gbk");
			}

			@Override
			protected void onPostExecute(String str) {
				Utils.dismissLoadingDialog();
				result(str, pay);
			}
		}.execute();
	}

	void result(String str, boolean pay) {
		// The encrypted packet lies between data= and the first &, skipping the five characters of
		// data=; for example, "data=ABC&x=1" gives ABC.
		int pos = str.indexOf("data=");
		int end = str.indexOf("&");
		if (pos == -1 || end == -1) {
			fail("返回值异常");
			return;
		}
		String xml = BbposEncodeUtil.decodeByteDes(str.substring(pos + 5, end), BusinessUtils.DRND + BusinessUtils.SRND, "gbk");
		String retcode = BusinessUtils.getXMLTagValue(xml, "RETCODE");
		// SYSCODE is checked before RETCODE, so a system error reports SYSMSG whatever the return
		// code is.
		if (!BusinessUtils.getXMLTagValue(xml, "SYSCODE").equals("0000")) {
			fail(BusinessUtils.getXMLTagValue(xml, "SYSMSG"));
		} else if (retcode.equals("51")) {
			fail("账户余额不足");
		} else if (retcode.equals("96")) {
			fail("银联处理中心系统异常");
		} else if (!retcode.equals("00")) {
			fail((pay ? "支付失败" : "查询失败") + ",错误代码：" + retcode);
		} else if (!pay) {
			// A successful inquiry also ends in fail, which shows the balance and closes the
			// screen.
			fail("查询成功: " + BusinessUtils.balance_change(BusinessUtils.getXMLTagValue(xml, "BALANCE")));
		} else {
			BusinessUtils.pay_term_id = BusinessUtils.id_device;
			BusinessUtils.pay_time = BusinessUtils.getXMLTagValue(xml, "TXNTM");
			BusinessUtils.pay_voucher_no = BusinessUtils.getXMLTagValue(xml, "TRACENO");
			BusinessUtils.pay_reference_no = BusinessUtils.getXMLTagValue(xml, "REFNUM");
			// Joins the merchant code, the first four characters of server_time, TXNDT, the
			// terminal code and the voucher number, in that order.
			BusinessUtils.pay_note = UserServer.getUser().getMerinfo().getMerCode() + BusinessUtils.server_time.substring(0, 4)
					+ BusinessUtils.getXMLTagValue(xml, "TXNDT") + UserServer.getUser().getTermCode() + BusinessUtils.pay_voucher_no;
			Utils_Dialog.ShowTips(activity, "支付成功", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.startActivity(new Intent(activity, BankCardPayOrderPaySignActivity.class));
					activity.finish();
				}
			}, null, false);
		}
	}

	/** Tells the user, then closes the screen. */
	void fail(String message) {
		Utils_Dialog.ShowTips(activity, message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		}, null, false);
	}

	/**
	 * The signature is the upper-case MD5 of token, server_time, user name and institution code
	 * joined in that order; the token itself is sent only inside the digest.
	 */
	static void sign(ArrayList<BasicNameValuePair> map) {
		String sign = UserServer.getUser().getToken() + BusinessUtils.server_time + UserServer.getUser().getUserName()
				+ BusinessUtils.insCd;
		map.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
		map.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
		map.add(new BasicNameValuePair("sign", Md5Util.getMd5Code(sign).toUpperCase()));
	}
}
