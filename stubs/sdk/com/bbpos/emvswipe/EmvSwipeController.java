/*
 * Stand-in for the BBPOS audio-jack card reader SDK (com.bbpos.emvswipe), which can't be had here.
 * It holds only the members the app calls; the reader itself does nothing yet.
 */
package com.bbpos.emvswipe;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EmvSwipeController {

	public enum AutoConfigError {}
	public enum BatteryStatus {}
	public enum CheckCardMode {}
	public enum CheckCardResult {}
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

	public void startAudio() {}

	public void stopAudio() {}

	public void setDetectDeviceChange(boolean detect) {}

	public void getKsn() {}

	public void getDeviceInfo() {}

	public void resetEmvSwipeController() {}
}
