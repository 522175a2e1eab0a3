/*
 * Shares one card-reader controller among all activities built on this class and sends its events
 * to whichever of them is in front. The first onCreate that finds no controller builds it with a
 * listener, starts it, turns on device-change detection and asks for the KSN. Later activities
 * reuse the same static instance. onStart records the activity in currentActivity. The nested
 * listener forwards each controller callback to that activity's matching abstract method and drops
 * the event while no activity has started. Subclasses implement every abstract callback and drive
 * the reader through the protected static controller.
 */
package com.minedex.bbpos;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.BaseRawActivity;
import com.app.dialog.DialogLoading_sina;
import com.app.dialog.DialogLoading_weixin;
import com.app.util.Utils;
import com.app.util.Utils_Log;
import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Base activity for EmvSwipeController readers; callbacks are forwarded to currentActivity.
 */
public abstract class Base2Activity extends BaseRawActivity {

	/**
	 * Evaluates to the simple name of this base class, not of the running subclass, so log lines
	 * from every subclass carry the same tag.
	 */
	private String TAG = Base2Activity.class.getSimpleName();

	/**
	 * Static so that the listener, which holds no activity reference, can reach its target. It
	 * keeps pointing at the activity that started last until another one starts.
	 */
	protected static Base2Activity currentActivity;
	protected static boolean isSwitchingActivity = false;
	/**
	 * Created only while null, so one instance serves every activity built on this class for as
	 * long as the field holds it.
	 */
	protected static EmvSwipeController emvSwipeController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only an activity that finds no controller yet runs this setup. Later ones skip it and
		// keep the existing controller and its listener.
		if (emvSwipeController == null) {
			// The listener is a static nested class with no reference to this activity. It looks
			// up its target through currentActivity on each event.
			emvSwipeController = EmvSwipeController.getInstance(this,
					new MyEmvSwipeControllerListener());
			emvSwipeController.startAudio();
			emvSwipeController.setDetectDeviceChange(true);
			// Any result that comes back through a listener callback before the first onStart
			// finds currentActivity null and is discarded by the listener's check.
			emvSwipeController.getKsn();
			Utils_Log.e(TAG, "startAudio");
		}
		// Shown on every create, not only the first. onStart dismisses it, so it covers just the
		// span between creation and start.
		Utils.showLoadingDialog(this, "请稍后~", false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Setting the target here rather than in onCreate means an activity that returns to the
		// front takes events back from whichever activity started after it.
		currentActivity = this;
		Utils.dismissLoadingDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the dialogs held by Utils and by the two DialogLoading helpers when this
		// activity is destroyed.
		Utils.destoryDialog();
		DialogLoading_sina.destoryDialog();
		DialogLoading_weixin.destoryDialog();
	}

	/**
	 * Shows content as a long, centred toast built from layout_toast; only the title view receives
	 * text.
	 */
	@Override
	public void ShowToast(String content) {
		// Inflated with a null parent because the view belongs to the toast, not to this
		// activity's layout.
		View view = getLayoutInflater().inflate(R.layout.layout_toast,
				null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_percentage = (TextView) view
				.findViewById(R.id.tv_percentage);
		tv_title.setText(content);

		// Built with new and setView rather than makeText, so the custom view replaces the default
		// toast text.
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

	/**
	 * The abstract methods below match the controller callbacks one to one and are called only
	 * from the listener while currentActivity is non-null. This one gets no arguments because the
	 * listener drops the CheckCardMode it receives.
	 */
	public abstract void onWaitingForCard();

	public abstract void onBatchDataDetected();

	public abstract void onOnlineProcessDataDetected();

	public abstract void onReversalDataDetected();

	/**
	 * decodeData is the same Hashtable reference the controller handed to the listener; nothing in
	 * between reads or alters it.
	 */
	public abstract void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult,
			Hashtable<String, String> decodeData);

	public abstract void onReturnCancelCheckCardResult(boolean isSuccess);

	public abstract void onReturnEncryptPinResult(Hashtable<String, String> result);

	public abstract void onReturnEncryptDataResult(boolean isSuccess,
			Hashtable<String, String> decryptData);

	public abstract void onReturnStartEmvResult(EmvSwipeController.StartEmvResult startEmvResult,
			String tlv);

	public abstract void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData);

	public abstract void onReturnCAPKList(List<CAPK> list);

	public abstract void onReturnCAPKDetail(CAPK capk);

	public abstract void onReturnCAPKLocation(String result);

	public abstract void onReturnUpdateCAPKResult(boolean isSuccess);

	public abstract void onReturnEmvReportList(Hashtable<String, String> decodeData);

	public abstract void onReturnEmvReport(String tlv);

	/**
	 * Both transaction-result overloads are forwarded separately. A subclass must therefore
	 * implement this deprecated one as well as the two-argument version, and sees whichever one
	 * the controller calls.
	 */
	@Deprecated
	public abstract void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult);

	public abstract void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult,
			Hashtable<String, String> decodeData);

	public abstract void onReturnBatchData(String tlv);

	public abstract void onReturnTransactionLog(String tlv);

	public abstract void onReturnReversalData(String tlv);

	public abstract void onReturnPowerOnIccResult(boolean isSuccess, String slotNum,
			String atr, int atrLen);

	public abstract void onReturnPowerOffIccResult(boolean isSuccess);

	public abstract void onReturnApduResult(boolean isSuccess, String apduResult,
			int apduResultLen);

	public abstract void onReturnApduResultWithPkcs7Padding(boolean isSuccess,
			String data);

	public abstract void onReturnViposBatchExchangeApduResult(
			Hashtable<Integer, String> apduResultMap);

	public abstract void onReturnViposExchangeApduResult(String data);

	public abstract void onReturnEmvCardBalance(boolean success,
			String balance);

	public abstract void onReturnEmvCardDataResult(boolean success,
			String data);

	public abstract void onReturnEmvCardNumber(String cardNo);

	public abstract void onReturnEmvTransactionLog(String[] Log);

	public abstract void onReturnEmvLoadLog(String[] Log);

	public abstract void onReturnPowerOnNfcResult(boolean isSuccess, String atr,
			int atrLen);

	public abstract void onReturnPowerOffNfcResult(boolean isSuccess);

	public abstract void onReturnNfcDataResult(EmvSwipeController.NfcDataExchangeStatus status,
			String data, int len);

	public abstract void onReturnKsn(Hashtable<String, String> ksnData);

	public abstract void onReturnUpdateTerminalSettingResult(
			EmvSwipeController.TerminalSettingStatus status);

	public abstract void onReturnReadTerminalSettingResult(
			EmvSwipeController.TerminalSettingStatus status, String data);

	public abstract void onRequestSelectApplication(ArrayList<String> appList);

	public abstract void onRequestSetAmount();

	public abstract void onRequestPinEntry();

	/**
	 * The listener names this argument reserved and passes it on unchanged as reference. The refer
	 * and advice requests do the same.
	 */
	public abstract void onRequestVerifyID(String reference);

	public abstract void onRequestCheckServerConnectivity();

	public abstract void onRequestOnlineProcess(String tlv);

	public abstract void onRequestTerminalTime();

	public abstract void onRequestDisplayText(EmvSwipeController.DisplayText displayText);

	public abstract void onRequestClearDisplay();

	public abstract void onRequestReferProcess(String reference);

	public abstract void onRequestAdviceProcess(String reference);

	public abstract void onRequestFinalConfirm();

	public abstract void onAutoConfigProgressUpdate(double percentage);

	public abstract void onAutoConfigCompleted(boolean isDefaultSettings,
			String autoConfigSettings);

	public abstract void onAutoConfigError(EmvSwipeController.AutoConfigError autoConfigError);

	public abstract void onBatteryLow(EmvSwipeController.BatteryStatus batteryStatus);

	public abstract void onNoDeviceDetected();

	public abstract void onDevicePlugged();

	public abstract void onDeviceUnplugged();

	public abstract void onDeviceHere(boolean plugged);

	public abstract void onError(EmvSwipeController.Error errorState);

	public abstract void onPowerDown();

	/**
	 * Registered once with the shared controller. Each method checks currentActivity, then calls
	 * the abstract method of the same name with the same arguments. Events that arrive while no
	 * activity has started are discarded, not queued.
	 */
	static class MyEmvSwipeControllerListener implements EmvSwipeController.EmvSwipeControllerListener {

		@Override
		public void onWaitingForCard(EmvSwipeController.CheckCardMode checkCardMode) {
			if (currentActivity != null) {
				currentActivity.onWaitingForCard();
			}
		}

		@Override
		public void onBatchDataDetected() {
			if (currentActivity != null) {
				currentActivity.onBatchDataDetected();
			}
		}

		@Override
		public void onOnlineProcessDataDetected() {
			if (currentActivity != null) {
				currentActivity.onOnlineProcessDataDetected();
			}
		}

		@Override
		public void onReversalDataDetected() {
			if (currentActivity != null) {
				currentActivity.onReversalDataDetected();
			}
		}

		@Override
		public void onReturnCheckCardResult(
				EmvSwipeController.CheckCardResult checkCardResult,
				Hashtable<java.lang.String, java.lang.String> decodeData) {
			if (currentActivity != null) {
				currentActivity.onReturnCheckCardResult(checkCardResult, decodeData);
			}
		}

		@Override
		public void onReturnCancelCheckCardResult(boolean isSuccess) {
			if (currentActivity != null) {
				currentActivity.onReturnCancelCheckCardResult(isSuccess);
			}
		}

		@Override
		public void onReturnEncryptPinResult(
				Hashtable<java.lang.String, java.lang.String> result) {
			if (currentActivity != null) {
				currentActivity.onReturnEncryptPinResult(result);
			}
		}

		@Override
		public void onReturnEncryptDataResult(boolean isSuccess,
				Hashtable<java.lang.String, java.lang.String> decryptData) {
			if (currentActivity != null) {
				currentActivity.onReturnEncryptDataResult(isSuccess, decryptData);
			}
		}

		@Override
		public void onReturnStartEmvResult(
				EmvSwipeController.StartEmvResult startEmvResult,
				java.lang.String tlv) {
			if (currentActivity != null) {
				currentActivity.onReturnStartEmvResult(startEmvResult, tlv);
			}
		}

		@Override
		public void onReturnDeviceInfo(
				Hashtable<java.lang.String, java.lang.String> deviceInfoData) {
			if (currentActivity != null) {
				currentActivity.onReturnDeviceInfo(deviceInfoData);
			}
		}

		@Override
		public void onReturnCAPKList(List<CAPK> list) {
			if (currentActivity != null) {
				currentActivity.onReturnCAPKList(list);
			}
		}

		@Override
		public void onReturnCAPKDetail(CAPK capk) {
			if (currentActivity != null) {
				currentActivity.onReturnCAPKDetail(capk);
			}
		}

		@Override
		public void onReturnCAPKLocation(java.lang.String result) {
			if (currentActivity != null) {
				currentActivity.onReturnCAPKLocation(result);
			}
		}

		@Override
		public void onReturnUpdateCAPKResult(boolean isSuccess) {
			if (currentActivity != null) {
				currentActivity.onReturnUpdateCAPKResult(isSuccess);
			}
		}

		@Override
		public void onReturnEmvReportList(
				Hashtable<java.lang.String, java.lang.String> decodeData) {
			if (currentActivity != null) {
				currentActivity.onReturnEmvReportList(decodeData);
			}
		}

		@Override
		public void onReturnEmvReport(java.lang.String tlv) {
			if (currentActivity != null) {
				currentActivity.onReturnEmvReport(tlv);
			}
		}

		@Override
		@Deprecated
		public void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult) {
			if (currentActivity != null) {
				currentActivity.onReturnTransactionResult(transactionResult);
			}
		}

		@Override
		public void onReturnTransactionResult(
				EmvSwipeController.TransactionResult transactionResult,
				Hashtable<java.lang.String, java.lang.String> decodeData) {
			if (currentActivity != null) {
				currentActivity.onReturnTransactionResult(transactionResult, decodeData);
			}
		}

		@Override
		public void onReturnBatchData(java.lang.String tlv) {
			if (currentActivity != null) {
				currentActivity.onReturnBatchData(tlv);
			}
		}

		@Override
		public void onReturnTransactionLog(java.lang.String tlv) {
			if (currentActivity != null) {
				currentActivity.onReturnTransactionLog(tlv);
			}
		}

		@Override
		public void onReturnReversalData(java.lang.String tlv) {
			if (currentActivity != null) {
				currentActivity.onReturnReversalData(tlv);
			}
		}

		@Override
		public void onReturnPowerOnIccResult(boolean isSuccess,
				java.lang.String slotNum, java.lang.String atr, int atrLen) {
			if (currentActivity != null) {
				currentActivity.onReturnPowerOnIccResult(isSuccess, slotNum, atr,
						atrLen);
			}
		}

		@Override
		public void onReturnPowerOffIccResult(boolean isSuccess) {
			if (currentActivity != null) {
				currentActivity.onReturnPowerOffIccResult(isSuccess);
			}
		}

		@Override
		public void onReturnApduResult(boolean isSuccess, java.lang.String apduResult,
				int apduResultLen) {
			if (currentActivity != null) {
				currentActivity.onReturnApduResult(isSuccess, apduResult,
						apduResultLen);
			}
		}

		@Override
		public void onReturnApduResultWithPkcs7Padding(boolean isSuccess,
				java.lang.String data) {
			if (currentActivity != null) {
				currentActivity.onReturnApduResultWithPkcs7Padding(isSuccess, data);
			}
		}

		@Override
		public void onReturnViposBatchExchangeApduResult(
				Hashtable<java.lang.Integer, java.lang.String> apduResultMap) {
			if (currentActivity != null) {
				currentActivity.onReturnViposBatchExchangeApduResult(apduResultMap);
			}
		}

		@Override
		public void onReturnViposExchangeApduResult(java.lang.String data) {
			if (currentActivity != null) {
				currentActivity.onReturnViposExchangeApduResult(data);
			}
		}

		@Override
		public void onReturnEmvCardBalance(boolean success,
				java.lang.String balance) {
			if (currentActivity != null) {
				currentActivity.onReturnEmvCardBalance(success, balance);
			}
		}

		@Override
		public void onReturnEmvCardDataResult(boolean success,
				java.lang.String data) {
			if (currentActivity != null) {
				currentActivity.onReturnEmvCardDataResult(success, data);
			}
		}

		@Override
		public void onReturnEmvCardNumber(java.lang.String cardNo) {
			if (currentActivity != null) {
				currentActivity.onReturnEmvCardNumber(cardNo);
			}
		}

		@Override
		public void onReturnEmvTransactionLog(java.lang.String[] Log) {
			if (currentActivity != null) {
				currentActivity.onReturnEmvTransactionLog(Log);
			}
		}

		@Override
		public void onReturnEmvLoadLog(java.lang.String[] Log) {
			if (currentActivity != null) {
				currentActivity.onReturnEmvLoadLog(Log);
			}
		}

		@Override
		public void onReturnPowerOnNfcResult(boolean isSuccess,
				java.lang.String atr, int atrLen) {
			if (currentActivity != null) {
				currentActivity.onReturnPowerOnNfcResult(isSuccess, atr, atrLen);
			}
		}

		@Override
		public void onReturnPowerOffNfcResult(boolean isSuccess) {
			if (currentActivity != null) {
				currentActivity.onReturnPowerOffNfcResult(isSuccess);
			}
		}

		@Override
		public void onReturnNfcDataResult(
				EmvSwipeController.NfcDataExchangeStatus status,
				java.lang.String data, int len) {
			if (currentActivity != null) {
				currentActivity.onReturnNfcDataResult(status, data, len);
			}
		}

		@Override
		public void onReturnKsn(
				Hashtable<java.lang.String, java.lang.String> ksnData) {
			if (currentActivity != null) {
				currentActivity.onReturnKsn(ksnData);
			}
		}

		@Override
		public void onReturnUpdateTerminalSettingResult(
				EmvSwipeController.TerminalSettingStatus status) {
			if (currentActivity != null) {
				currentActivity.onReturnUpdateTerminalSettingResult(status);
			}
		}

		@Override
		public void onReturnReadTerminalSettingResult(
				EmvSwipeController.TerminalSettingStatus status,
				java.lang.String data) {
			if (currentActivity != null) {
				currentActivity.onReturnReadTerminalSettingResult(status, data);
			}
		}

		@Override
		public void onRequestSelectApplication(java.util.ArrayList<java.lang.String> appList) {
			if (currentActivity != null) {
				currentActivity.onRequestSelectApplication(appList);
			}
		}

		@Override
		public void onRequestSetAmount() {
			if (currentActivity != null) {
				currentActivity.onRequestSetAmount();
			}
		}

		@Override
		public void onRequestPinEntry() {
			if (currentActivity != null) {
				currentActivity.onRequestPinEntry();
			}
		}

		/**
		 * reserved goes straight through as the subclass's reference parameter.
		 */
		@Override
		public void onRequestVerifyID(java.lang.String reserved) {
			if (currentActivity != null) {
				currentActivity.onRequestVerifyID(reserved);
			}
		}

		@Override
		public void onRequestCheckServerConnectivity() {
			if (currentActivity != null) {
				currentActivity.onRequestCheckServerConnectivity();
			}
		}

		@Override
		public void onRequestOnlineProcess(java.lang.String tlv) {
			if (currentActivity != null) {
				currentActivity.onRequestOnlineProcess(tlv);
			}
		}

		@Override
		public void onRequestTerminalTime() {
			if (currentActivity != null) {
				currentActivity.onRequestTerminalTime();
			}
		}

		@Override
		public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {
			if (currentActivity != null) {
				currentActivity.onRequestDisplayText(displayText);
			}
		}

		@Override
		public void onRequestClearDisplay() {
			if (currentActivity != null) {
				currentActivity.onRequestClearDisplay();
			}
		}

		/**
		 * Same pass-through of reserved as in onRequestVerifyID.
		 */
		@Override
		public void onRequestReferProcess(java.lang.String reserved) {
			if (currentActivity != null) {
				currentActivity.onRequestReferProcess(reserved);
			}
		}

		@Override
		public void onRequestAdviceProcess(java.lang.String reserved) {
			if (currentActivity != null) {
				currentActivity.onRequestAdviceProcess(reserved);
			}
		}

		@Override
		public void onRequestFinalConfirm() {
			if (currentActivity != null) {
				currentActivity.onRequestFinalConfirm();
			}
		}

		@Override
		public void onAutoConfigProgressUpdate(double percentage) {
			if (currentActivity != null) {
				currentActivity.onAutoConfigProgressUpdate(percentage);
			}
		}

		@Override
		public void onAutoConfigCompleted(boolean isDefaultSettings,
				java.lang.String autoConfigSettings) {
			if (currentActivity != null) {
				currentActivity.onAutoConfigCompleted(isDefaultSettings,
						autoConfigSettings);
			}
		}

		@Override
		public void onAutoConfigError(EmvSwipeController.AutoConfigError autoConfigError) {
			if (currentActivity != null) {
				currentActivity.onAutoConfigError(autoConfigError);
			}
		}

		@Override
		public void onBatteryLow(EmvSwipeController.BatteryStatus batteryStatus) {
			if (currentActivity != null) {
				currentActivity.onBatteryLow(batteryStatus);
			}
		}

		@Override
		public void onNoDeviceDetected() {
			if (currentActivity != null) {
				currentActivity.onNoDeviceDetected();
			}
		}

		@Override
		public void onDevicePlugged() {
			if (currentActivity != null) {
				currentActivity.onDevicePlugged();
			}
		}

		@Override
		public void onDeviceUnplugged() {
			if (currentActivity != null) {
				currentActivity.onDeviceUnplugged();
			}
		}

		@Override
		public void onDeviceHere(boolean plugged) {
			if (currentActivity != null) {
				currentActivity.onDeviceHere(plugged);
			}
		}

		/**
		 * Error handling rests entirely with the subclass. This layer adds no logging or recovery,
		 * and with no current activity the error is simply lost.
		 */
		@Override
		public void onError(EmvSwipeController.Error errorState) {
			if (currentActivity != null) {
				currentActivity.onError(errorState);
			}
		}

		/**
		 * Like every forwarded event, this is lost if it arrives before any activity has run
		 * onStart.
		 */
		@Override
		public void onPowerDown() {
			if (currentActivity != null) {
				currentActivity.onPowerDown();
			}
		}
	}
}
