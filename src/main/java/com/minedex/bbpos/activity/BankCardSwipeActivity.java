/*
 * Runs a card trade on an audio-jack BBPOS reader driven by EmvSwipeController. onCreate sets the
 * title and back button, then builds a CardTrade whose runnable asks the reader to check for a
 * card. The first KSN report that carries a CSN names the device, and its prefix starts the trade.
 * A magnetic swipe then goes through onSwipe, which decrypts both tracks and hands them to
 * CardTrade. The Bluetooth screen shares onSwipe.
 */
package com.minedex.bbpos.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;
import com.minedex.bbpos.Base2Activity;
import com.minedex.bbpos.R;
import com.minedex.bbpos.utils.BbposEncodeUtil;
import com.minedex.bbpos.utils.BusinessUtils;
import com.minedex.bbpos.utils.CardTrade;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Card payment or balance inquiry with the audio-jack reader, as ZftBankCardBluetoothActivity does it
 * with its reader: the reader's KSN names it, then CardTrade runs the trade.
 */
public class BankCardSwipeActivity extends Base2Activity {

	BankCardSwipeActivity activity = this;
	CardTrade trade;
	private String ksn = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		emvSwipeController = null; // the reader reports to this screen
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card_bluetooth);
		((TextView) findViewById(R.id.tv_title)).setText("刷卡");
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		trade = new CardTrade(this, new Runnable() {
			@Override
			public void run() {
				emvSwipeController.checkCard();
			}
		});
		// Marks the trade's terminal model; the Bluetooth screen sets "BBPOS" instead.
		BusinessUtils.termModel = "aishua";
	}

	@Override
	public void onReturnKsn(Hashtable<String, String> ksnData) {
		// Once a report has set a non-empty KSN, later reports are ignored, so the trade starts
		// only once. A report without a CSN is skipped, and a later one may still start the trade.
		if (!ksn.isEmpty() || ksnData.get("csn") == null) return;
		ksn = ksnData.get("pinKsn");
		// Keeps the first 16 characters of the CSN, so a 20-character CSN loses its last four. The
		// trade then uses the first four of those.
		BusinessUtils.id_device = ksnData.get("csn").substring(0, 16);
		trade.start(BusinessUtils.id_device.substring(0, 4));
	}

	@Override
	public void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
		// Only a magnetic-stripe read goes on; any other result shows a toast and asks the reader
		// to check again.
		if (checkCardResult != EmvSwipeController.CheckCardResult.MCR) {
			ShowToast("刷卡失败,请重新刷卡");
			emvSwipeController.checkCard();
			return;
		}
		onSwipe(trade, decodeData);
	}

	/** Decrypts a BBPOS reader's tracks with its work key and hands the card on. */
	static void onSwipe(CardTrade trade, Hashtable<String, String> data) {
		// The work key comes from the swipe's own ksn and randomNumber plus
		// BusinessUtils.masterKey, so each swipe is decrypted with its own key. The method is
		// static so BankCardBluetoothActivity can pass its own trade.
		String key = BbposEncodeUtil.getWorkKey(data.get("ksn"), data.get("randomNumber"), BusinessUtils.masterKey);
		// Trailing F padding is stripped after decryption, so "1234D5678FF" becomes "1234D5678".
		String track2 = BbposEncodeUtil.decodeDes(data.get("encTrack2"), key).replaceAll("F+$", "");
		String track3 = BbposEncodeUtil.decodeDes(data.get("encTrack3"), key).replaceAll("F+$", "");
		// The card number is the part of track 2 before the first "D": "1234D5678" gives "1234". A
		// track without a "D" is passed whole.
		trade.onCard(track2.split("D")[0], track2, track3);
	}

	/**
	 * From here on every reader callback has an empty body. This screen acts only on the KSN
	 * report and the check-card result.
	 */
	@Override
	public void onWaitingForCard() {
	}

	@Override
	public void onBatchDataDetected() {
	}

	@Override
	public void onOnlineProcessDataDetected() {
	}

	@Override
	public void onReversalDataDetected() {
	}

	@Override
	public void onReturnCancelCheckCardResult(boolean isSuccess) {
	}

	@Override
	public void onReturnEncryptPinResult(Hashtable<String, String> result) {
	}

	@Override
	public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> decryptData) {
	}

	@Override
	public void onReturnStartEmvResult(EmvSwipeController.StartEmvResult startEmvResult, String tlv) {
	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {
	}

	@Override
	public void onReturnCAPKList(List<CAPK> list) {
	}

	@Override
	public void onReturnCAPKDetail(CAPK capk) {
	}

	@Override
	public void onReturnCAPKLocation(String result) {
	}

	@Override
	public void onReturnUpdateCAPKResult(boolean isSuccess) {
	}

	@Override
	public void onReturnEmvReportList(Hashtable<String, String> decodeData) {
	}

	@Override
	public void onReturnEmvReport(String tlv) {
	}

	@Override
	public void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult) {
	}

	@Override
	public void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult, Hashtable<String, String> decodeData) {
	}

	@Override
	public void onReturnBatchData(String tlv) {
	}

	@Override
	public void onReturnTransactionLog(String tlv) {
	}

	@Override
	public void onReturnReversalData(String tlv) {
	}

	/**
	 * Chip and contactless power and APDU results are not acted on; this screen asks the reader
	 * only to check cards.
	 */
	@Override
	public void onReturnPowerOnIccResult(boolean isSuccess, String slotNum, String atr, int atrLen) {
	}

	@Override
	public void onReturnPowerOffIccResult(boolean isSuccess) {
	}

	@Override
	public void onReturnApduResult(boolean isSuccess, String apduResult, int apduResultLen) {
	}

	@Override
	public void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String data) {
	}

	@Override
	public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> apduResultMap) {
	}

	@Override
	public void onReturnViposExchangeApduResult(String data) {
	}

	@Override
	public void onReturnEmvCardBalance(boolean success, String balance) {
	}

	@Override
	public void onReturnEmvCardDataResult(boolean success, String data) {
	}

	@Override
	public void onReturnEmvCardNumber(String cardNo) {
	}

	@Override
	public void onReturnEmvTransactionLog(String[] Log) {
	}

	@Override
	public void onReturnEmvLoadLog(String[] Log) {
	}

	@Override
	public void onReturnPowerOnNfcResult(boolean isSuccess, String atr, int atrLen) {
	}

	@Override
	public void onReturnPowerOffNfcResult(boolean isSuccess) {
	}

	@Override
	public void onReturnNfcDataResult(EmvSwipeController.NfcDataExchangeStatus status, String data, int len) {
	}

	@Override
	public void onReturnUpdateTerminalSettingResult(EmvSwipeController.TerminalSettingStatus status) {
	}

	@Override
	public void onReturnReadTerminalSettingResult(EmvSwipeController.TerminalSettingStatus status, String data) {
	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> appList) {
	}

	/**
	 * Requests for an amount, a PIN, online processing or confirmation get no answer from this
	 * screen.
	 */
	@Override
	public void onRequestSetAmount() {
	}

	@Override
	public void onRequestPinEntry() {
	}

	@Override
	public void onRequestVerifyID(String reference) {
	}

	@Override
	public void onRequestCheckServerConnectivity() {
	}

	@Override
	public void onRequestOnlineProcess(String tlv) {
	}

	@Override
	public void onRequestTerminalTime() {
	}

	@Override
	public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {
	}

	@Override
	public void onRequestClearDisplay() {
	}

	@Override
	public void onRequestReferProcess(String reference) {
	}

	@Override
	public void onRequestAdviceProcess(String reference) {
	}

	@Override
	public void onRequestFinalConfirm() {
	}

	@Override
	public void onAutoConfigProgressUpdate(double percentage) {
	}

	@Override
	public void onAutoConfigCompleted(boolean isDefaultSettings, String autoConfigSettings) {
	}

	@Override
	public void onAutoConfigError(EmvSwipeController.AutoConfigError autoConfigError) {
	}

	@Override
	public void onBatteryLow(EmvSwipeController.BatteryStatus batteryStatus) {
	}

	/**
	 * Plugging, unplugging and reader errors are not reported to the user; the screen just waits
	 * for a KSN report.
	 */
	@Override
	public void onNoDeviceDetected() {
	}

	@Override
	public void onDevicePlugged() {
	}

	@Override
	public void onDeviceUnplugged() {
	}

	@Override
	public void onDeviceHere(boolean plugged) {
	}

	@Override
	public void onError(EmvSwipeController.Error errorState) {
	}

	@Override
	public void onPowerDown() {
	}
}
