/*
 * Stand-in for the BBPOS audio-jack card reader SDK (com.bbpos.emvswipe), which can't be had here.
 * It holds only the members the app calls. The reader is "plugged" by the phone's (sticky) headset
 * broadcast; its "name" extra picks the audio reader of stubs/data/readers.json (the first when
 * absent), whose CSN and KSN it answers.
 */
package com.bbpos.emvswipe;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;


import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EmvSwipeController {

	/**
	 * Apart from CheckCardResult, these enums have no constants, and CheckCardResult has only NONE
	 * and MCR. The SDK's enums also list chip results, errors and battery states, so none of those
	 * can reach a listener here.
	 */
	public enum AutoConfigError {}
	public enum BatteryStatus {}
	public enum CheckCardMode {}
	public enum CheckCardResult { NONE, MCR }
	public enum DisplayText {}
	public enum Error {}
	public enum NfcDataExchangeStatus {}
	public enum StartEmvResult {}
	public enum TerminalSettingStatus {}
	public enum TransactionResult {}

	public interface EmvSwipeControllerListener {
		void onWaitingForCard(CheckCardMode checkCardMode);
		void onReturnApduResult(boolean arg0, String arg1, int arg2);
		void onReturnApduResultWithPkcs7Padding(boolean arg0, String arg1);
		void onReturnEmvCardBalance(boolean arg0, String arg1);
		void onBatchDataDetected();
		void onOnlineProcessDataDetected();
		void onReversalDataDetected();
		void onReturnBatchData(String tlv);
		void onReturnDeviceInfo(Hashtable<String, String> data);
		void onReturnKsn(Hashtable<String, String> ksnTable);
		void onError(Error error);
		void onRequestOnlineProcess(String tlv);
		void onAutoConfigProgressUpdate(double percentage);
		void onAutoConfigCompleted(boolean isDefaultSettings, String arg1);
		void onAutoConfigError(AutoConfigError autoConfigError);
		void onDevicePlugged();
		void onDeviceUnplugged();
		void onDeviceHere(boolean isHere);
		void onBatteryLow(BatteryStatus arg0);
		void onReturnStartEmvResult(StartEmvResult arg0, String arg1);
		void onReturnUpdateTerminalSettingResult(TerminalSettingStatus arg0);
		void onRequestAdviceProcess(String tlv);
		void onRequestCheckServerConnectivity();
		void onRequestClearDisplay();
		void onRequestDisplayText(DisplayText arg0);
		void onRequestFinalConfirm();
		void onRequestPinEntry();
		void onRequestReferProcess(String tlv);
		void onRequestSelectApplication(ArrayList<String> arg0);
		void onRequestSetAmount();
		void onRequestTerminalTime();
		void onRequestVerifyID(String arg0);
		void onReturnCancelCheckCardResult(boolean isSuccess);
		void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
		void onReturnReadTerminalSettingResult( TerminalSettingStatus arg0, String arg1);
		void onPowerDown();
		void onNoDeviceDetected();
		void onReturnPowerOffIccResult(boolean isSuccess);
		void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLen);
		void onReturnNfcDataResult(NfcDataExchangeStatus arg0, String arg1, int arg2);
		void onReturnPowerOffNfcResult(boolean arg0);
		void onReturnPowerOnNfcResult(boolean arg0, String arg1, int arg2);
		void onReturnTransactionLog(String arg0);
		void onReturnTransactionResult(TransactionResult arg0, Hashtable<String, String> arg1);
		void onReturnTransactionResult(TransactionResult arg0);
		void onReturnReversalData(String arg0);
		void onReturnUpdateCAPKResult(boolean arg0);
		void onReturnViposExchangeApduResult(String arg0);
		void onReturnViposBatchExchangeApduResult( Hashtable<Integer, String> arg0);
		void onReturnCAPKDetail(CAPK arg0);
		void onReturnCAPKList(List<CAPK> arg0);
		void onReturnCAPKLocation(String arg0);
		void onReturnEmvCardDataResult(boolean arg0, String arg1);
		void onReturnEmvCardNumber(String arg0);
		void onReturnEmvReport(String arg0);
		void onReturnEmvTransactionLog(String[] arg0);
		void onReturnEncryptPinResult(Hashtable<String, String> arg0);
		void onReturnEmvLoadLog(String[] arg0);
		void onReturnEmvReportList(Hashtable<String, String> reportList);
		void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data);
	}

	private static EmvSwipeController instance;
	private final Context context;
	private EmvSwipeControllerListener listener;

	private EmvSwipeController(Context context, EmvSwipeControllerListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static EmvSwipeController getInstance(Context context, EmvSwipeControllerListener listener) {
		if (instance == null) {
			instance = new EmvSwipeController(context, listener);
		}
		instance.listener = listener;
		return instance;
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private JSONObject reader;

	/** Starts listening: a plugged reader is reported. */
	public void startAudio() {
		Intent plug = context.registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		reader = plug != null && plug.getIntExtra("state", 0) == 1 ? reader(plug.getStringExtra("name")) : null;
		if (reader != null) {
			main.post(new Runnable() {
				public void run() {
					listener.onDevicePlugged();
				}
			});
		}
	}

	public void stopAudio() {
		reader = null;
	}

	/**
	 * The flag is ignored here, and plugging is read only when startAudio runs. The SDK uses this
	 * call to switch plug and unplug detection.
	 */
	public void setDetectDeviceChange(boolean detect) {}

	/** Answers onReturnKsn with the plugged reader's CSN and KSNs, or onNoDeviceDetected. */
	public void getKsn() {
		final JSONObject r = reader;
		main.post(new Runnable() {
			public void run() {
				if (r == null) {
					listener.onNoDeviceDetected();
					return;
				}
				Hashtable<String, String> ksn = new Hashtable<String, String>();
				ksn.put("csn", r.optString("csn"));
				ksn.put("pinKsn", r.optString("ksn"));
				ksn.put("trackKsn", r.optString("ksn"));
				ksn.put("emvKsn", r.optString("ksn"));
				ksn.put("uid", r.optString("csn"));
				listener.onReturnKsn(ksn);
			}
		});
	}

	public void getDeviceInfo() {
		final JSONObject r = reader;
		if (r == null) return;
		main.post(new Runnable() {
			public void run() {
				Hashtable<String, String> info = new Hashtable<String, String>();
				info.put("firmwareVersion", r.optString("firmware"));
				info.put("csn", r.optString("csn"));
				info.put("isSupportedTrack2", "true");
				info.put("isSupportedTrack3", "true");
				listener.onReturnDeviceInfo(info);
			}
		});
	}

	/** Reads the card of the "card" setting: onReturnCheckCardResult(MCR) with its tracks encrypted. */
	public void checkCard() {
		final JSONObject r = reader;
		main.post(new Runnable() {
			public void run() {
				listener.onReturnCheckCardResult(r == null ? CheckCardResult.NONE : CheckCardResult.MCR,
						r == null ? new Hashtable<String, String>() : stubsdk.Reader.swipe(r.optString("csn"), r.optString("ksn")));
			}
		});
	}

	public void resetEmvSwipeController() {
		reader = null;
	}

	/** The audio reader of that name in stubs/data/readers.json, or the first one. */
	static JSONObject reader(String name) {
		try {
			JSONArray all = stubsdk.Reader.readers().getJSONArray("readers");
			JSONObject first = null;
			for (int i = 0; i < all.length(); i++) {
				JSONObject r = all.getJSONObject(i);
				if (!r.getString("kind").equals("audio")) continue;
				if (first == null) first = r;
				if (r.getString("name").equals(name)) return r;
			}
			return first;
		} catch (org.json.JSONException e) {
			throw new IllegalStateException("stubs/data/readers.json: " + e, e);
		}
	}
}
