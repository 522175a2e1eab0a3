/*
 * Takes a card payment through a Bluetooth card reader, from choosing the reader to posting the
 * consume request and showing the result. InitView lists readers whose name contains "ZXB".
 * Choosing one connects to it, reads the device serial, fetches device keys from the merchant
 * server and loads them into the reader. It then checks the device binding, creating one if
 * needed, and signs in to the payment host. After a successful sign-in the card reader opens: a
 * swiped card goes through onReadTrackData and requestNetDate_pay, a chip card through
 * onGetPbocTradeData and requestNetDate_pay_icc, each after a PIN dialog. The steps hand over
 * through reader callbacks and static BusinessUtils fields (order, keys, server time), so each
 * step relies on the earlier ones having filled them.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.minedex.bbpos.utils.BusinessUtils;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.SerialNo;
import com.minedex.bbpos.utils.TraceNo;
import com.minedex.bbpos.utils.UserServer;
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
 * Screen that owns the reader manager and its listener. Reader callbacks and network replies
 * either start the next step of the chain or end it with a dialog or toast.
 */
public class ZftBankCardBluetoothImpActivity extends BaseActivity {
    private Button btn_left;
    /**
     * Explicit outer reference for the anonymous classes below, where this would mean the inner
     * object.
     */
    ZftBankCardBluetoothImpActivity activity = this;
    /**
     * Latest text from the PIN grid. It is overwritten on each change and read when OK is tapped.
     */
    private String pin = "";
    /**
     * Plain track text from the last decryption. The values actually sent are the ones stored in
     * BusinessUtils.order.
     */
    private String decodeTrack2 = "";
    private String decodeTrack3 = "";
    /**
     * Holds the reader list dialog first and the PIN dialog later. dismissDialog nulls it, while
     * the PIN buttons dismiss it directly.
     */
    private Dialog dialog;
    Handler handler = new Handler();

    private ZxbManager mZxbManager;
    private BluetoothDevice mDevice;
    protected ArrayAdapter<String> arrayAdapter;
    /**
     * Names go into arrayAdapter and devices into this list in the same call, so list position n
     * maps to foundDevices.get(n).
     */
    protected List<BluetoothDevice> foundDevices = new ArrayList<>();
    /**
     * Track decryption key. It is set in requestNetData_getDeviceKey just before the key upload
     * that leads on to card reading, and is used by both track callbacks.
     */
    String masterkey = "";

    @Override
    protected void onDestroy() {
        // Disconnects and releases the reader manager, which InitView creates, before the
        // framework teardown.
        mZxbManager.disconnect();
        mZxbManager.destroy();
        super.onDestroy();
    }

    @Override
    public int InitLayout() {
        return R.layout.activity_bank_card_bluetooth;
    }

    @Override
    public void InitView() {
        btn_left = (Button) findViewById(R.id.btn_left);

        mZxbManager = ZxbManager.getInstance(this);
        // The listener is attached before discovery starts so that onDeviceFound results reach
        // addFoundDeviceView.
        mZxbManager.setZxbListener(mListener);
        mZxbManager.setDebug(true);

        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.bluetooth_2_device_list_dialog);
        dialog.setTitle(R.string.bluetooth_devices);

        arrayAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1);
        ListView listView2 = (ListView) dialog.findViewById(R.id.deviceList);
        listView2.setAdapter(arrayAdapter);
        listView2.setOnItemClickListener(new LinkDevices());
        // Cancel stops the scan, closes the list and leaves the screen.
        dialog.findViewById(R.id.cancelButton).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mZxbManager.cancelDiscovery();
                        dismissDialog();
                        finish();
                    }
                });

        // Not cancelable, so the list can only be left by picking a reader or by Cancel.
        dialog.setCancelable(false);
        dialog.show();

        // Discovery is requested before the Bluetooth check. If the adapter was off,
        // onStateChanged starts discovery again once it reports STATE_ON.
        mZxbManager.startDiscovery();

        if (!mZxbManager.isEnabled()) {
            mZxbManager.openBluetooth();
        }
    }

    /**
     * Dismisses and forgets the current dialog. The null check makes a second call do nothing.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void InitListener() {
        btn_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    public void InitProcess() {
    }

    private void addFoundDeviceView(BluetoothDevice device) {
        // Keeps only devices with a non-null name containing "ZXB". There is no duplicate check,
        // so a device reported twice is listed twice.
        if (device.getName() != null && device.getName().contains("ZXB")) {
            arrayAdapter.add(device.getName());
            foundDevices.add(device);
            arrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * List item handler: stops the scan, connects to the device at the tapped position and closes
     * the list. Connection progress arrives in onConnectStateChanged.
     */
    class LinkDevices implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            mZxbManager.cancelDiscovery();
            mZxbManager.connect(foundDevices.get(position));
            dismissDialog();
        }
    }

    private String getTradeDate() {
        // Local time as a four-digit year followed by two digits each for month, day, 24-hour
        // hour, minute and second. It is passed to getPbocTradeData.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(
                System.currentTimeMillis()));
    }

    /**
     * Reader callbacks. Only the state, device-found, connection, device-info, key-update,
     * open-reader, track-data and chip-data callbacks act; the others have empty bodies.
     */
    private ZxbListener mListener = new ZxbListener() {

        @Override
        public void onStateChanged(int state) {
            switch (state) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    break;
                case BluetoothAdapter.STATE_ON:
                    // Starts the scan once the adapter reports on, which covers the case where
                    // InitView had to call openBluetooth().
                    mZxbManager.startDiscovery();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    break;
                case BluetoothAdapter.STATE_OFF:
                    break;
            }
        }

        @Override
        public void onDeviceFound(BluetoothDevice device, short rssi) {
            addFoundDeviceView(device);
        }

        @Override
        public void onDiscoveryStarted() {
        }

        @Override
        public void onDiscoveryFinished() {
        }

        @Override
        public void onBondStateChanged(BluetoothDevice device, int state) {
        }

        @Override
        public void onConnectStateChanged(BluetoothDevice device, int state) {
            switch (state) {
                case BluetoothAdapter.STATE_CONNECTED: // 已连接
                    Log.e("device", "" + device.getAddress());
                    Log.e("device", "" + device.getName());
                    // Connected. The serial in the device-info reply starts the key download.
                    mZxbManager.getDeviceInfo();
                    break;
            }
        }

        @Override
        public void onError(int errorCode) {
        }

        // 设备信息
        @Override
        public void onGetDeviceInfo(String deviceVersion, String firmwareVersion, String deviceSn, int adc) {
            // The serial is kept in BusinessUtils.id_device. It is later sent as termSnNo and
            // copied into pay_term_id.
            BusinessUtils.id_device = deviceSn;
            // "ZFT" is sent as keyNum to getDeviceKey.
            requestNetData_getDeviceKey("ZFT");
        }

        @Override
        public void onUpgradeProgress(int index) {
        }

        @Override
        public void onUpgradeFirmware(boolean isSuccess, String statusCode) {
        }

        @Override
        public void onUpdateKey() {
           // The keys are now in the reader, so the binding check comes next.
           requestNetDate_viewDeviceBoundStatus();
        }

        @Override
        public void onSetFactor() {
        }

        @Override
        public void onCloseCardReader() {
        }

        @Override
        public void onReadCardNumber(String random, String encryptCardNumber) {

        }

        @Override
        public void onEncryptPin(String random, String encryptPin) {
        }

        @Override
        public void onCalculateMac(String random, String mac) {
        }

        @Override
        public void onChangeToUpgradeMode() {
        }

        @Override
        public void onWriteDeviceId() {
        }

        @Override
        public void onWriteMainKey() {
        }

        @Override
        public void onTestCommunicate() {
        }

        @Override
        public void onGetCheckcode(String checkcode) {
        }

        @Override
        public void onOpenCardReader(final String statusCode) {
            // Dispatches on the reader status. "00" and "01" read track data; "02" and "04" show a
            // toast and reopen the reader with the same arguments; "03" shows a toast and
            // finishes; "05" requests chip trade data. Any other value takes no action.
            if (statusCode.equals("00")) {
                Log.e("statusCode", "00");
                mZxbManager.readTrackData();
            } else if (statusCode.equals("01")) {
                Log.e("statusCode", "01");
                mZxbManager.readTrackData();
            } else if (statusCode.equals("02")) {
                Log.e("statusCode", "02");
                ShowToast("刷卡失败,请重新刷卡");
                mZxbManager.openCardReader(30, 0x00);
            } else if (statusCode.equals("03")) {
                Log.e("statusCode", "03");
                ShowToast("刷卡超时!");
                activity.finish();
            } else if (statusCode.equals("04")) {
                Log.e("statusCode", "04");
                ShowToast("IC卡读卡失败,请重新插卡");
                mZxbManager.openCardReader(30, 0x00);
            } else if (statusCode.equals("05")) {
                Log.e("statusCode", "05");
                mZxbManager.getPbocTradeData("1", getTradeDate(), 60);
            }
        }

        @Override
        public void onReadTrackData(String cardNumber, String random, String track2, String track3) {
            // The trimmed card number goes into both card fields. balance_and_pay sends
            // getCardNum, while the PIN block is built from getCardNO.
            BusinessUtils.order.setCardNO(cardNumber.trim());
            BusinessUtils.order.setCardNum(cardNumber.trim());

            Log.e("encryptTrack2", "" + track2);
            // deTrack gives the cipher part of the track. It is decrypted with masterkey and
            // replace swaps it back into the original string, so the surrounding characters stay
            // as received.
            String track = BbposEncodeUtil.deTrack(track2);
            decodeTrack2 = BbposEncodeUtil.decodeDes(track.trim(), masterkey);
            String resultTrack2 = track2.replace(track, decodeTrack2);
            // A trailing "F" is dropped, e.g. "ABCF" becomes "ABC". The last-character check needs
            // a non-empty string.
            if (resultTrack2.substring(resultTrack2.length() - 1, resultTrack2.length()).equals("F")) {
                BusinessUtils.order.setTrack2(resultTrack2.substring(0, resultTrack2.length() - 1));
            } else {
                BusinessUtils.order.setTrack2(resultTrack2);
            }

            // Track 3 is handled only when present; otherwise setTrack3 is not called.
            if (!track3.isEmpty()) {
                Log.e("encryptTrack3", "" + track3);
                String track_3 = BbposEncodeUtil.deTrack(track3);
                decodeTrack3 = BbposEncodeUtil.decodeDes(track_3, masterkey);
                String resultTrack3 = track3.replace(track_3, decodeTrack3);
                if (resultTrack3.substring(resultTrack3.length() - 1, resultTrack3.length()).equals("F")) {
                    BusinessUtils.order.setTrack3(resultTrack3.substring(0, resultTrack3.length() - 1));
                } else {
                    BusinessUtils.order.setTrack3(resultTrack3);
                }
            }


            // PIN dialog. Back-press and outside-touch cancel are turned off, so it closes only
            // through OK or Cancel.
            dialog = new Dialog(activity, R.style.Theme_HalfTranslucent);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            View convertView = activity.getLayoutInflater().inflate(R.layout.layout_enter_password, null);
            dialog.setContentView(convertView);

            final GridPasswordView et_pin = (GridPasswordView) convertView.findViewById(R.id.et_pin);
            final Button btn_ok = (Button) convertView.findViewById(R.id.btn_ok);
            // OK starts disabled and is enabled once at least six characters are entered.
            btn_ok.setEnabled(false);
            Button btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);

            et_pin.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

                @Override
                public void onMaxLength(String psw) {
                }

                @Override
                public void onChanged(String psw) {
                    if (psw.length() >= 6) {
                        btn_ok.setEnabled(true);
                    } else {
                        btn_ok.setEnabled(false);
                    }
                    // Each change overwrites the shared pin field, so OK reads the current text.
                    pin = psw;
                }
            });

            btn_ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Encrypts the PIN with the card number and TPK into the order, then starts
                    // the swipe payment. The dialog is dismissed in both branches.
                    if (!Utils.isEmpty(pin)) {
                        Utils.hideKeybord(activity);
                        BusinessUtils.order.setCpwd(BbposEncodeUtil.encodePin(pin, BusinessUtils.order.getCardNO(), BusinessUtils.TPK));
                        balance_and_pay();
                    } else {
                        Utils.showToastShort(activity, "请输入有效密码.");
                    }
                    dialog.dismiss();
                }
            });

            btn_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Cancel ends the whole payment screen.
                    activity.finish();
                }
            });

            dialog.show();
            // The focus request runs on the main-thread handler 500 ms after show().
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    et_pin.forceInputViewGetFocus();
                }
            }, 500);
        }

        @Override
        public void onGetPbocTradeData(String resultCode, String tradeDate,
                                       String counter, String cardNumber, String cardSn, String endDate,
                                       String tracktwoData, String IC55) {

            // Chip path: decrypts the track-two data the same way as onReadTrackData, stores card,
            // expiry, IC55 and sequence in the order, then shows the same PIN dialog. Its OK
            // button leads to icc_balance_and_pay.
            Log.e("data55", "" + IC55);

            String track = BbposEncodeUtil.deTrack(tracktwoData);
            Log.e("track2", "" + track);
            decodeTrack2 = BbposEncodeUtil.decodeDes(track.trim(), masterkey);
            String resultTrack2 = tracktwoData.replace(track, decodeTrack2);
            if (resultTrack2.substring(resultTrack2.length() - 1, resultTrack2.length()).equals("F")) {
                BusinessUtils.order.setTrack2(resultTrack2.substring(0, resultTrack2.length() - 1));
            } else {
                BusinessUtils.order.setTrack2(resultTrack2);
            }

            BusinessUtils.order.setCardNO(cardNumber.trim());
            BusinessUtils.order.setCardNum(cardNumber.trim());
            // ICVLDT takes the first four characters of endDate; a shorter value throws
            // StringIndexOutOfBoundsException.
            BusinessUtils.order.setICVLDT(endDate.substring(0, 4));
            BusinessUtils.order.setICDAT(IC55);
            // The sequence gets a leading zero, e.g. cardSn "01" becomes "001".
            BusinessUtils.order.setICSEQ("0" + cardSn);


            dialog = new Dialog(activity, R.style.Theme_HalfTranslucent);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            View convertView = activity.getLayoutInflater().inflate(R.layout.layout_enter_password, null);
            dialog.setContentView(convertView);

            final GridPasswordView et_pin = (GridPasswordView) convertView.findViewById(R.id.et_pin);
            final Button btn_ok = (Button) convertView.findViewById(R.id.btn_ok);
            btn_ok.setEnabled(false);
            Button btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);

            et_pin.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

                @Override
                public void onMaxLength(String psw) {
                }

                @Override
                public void onChanged(String psw) {
                    if (psw.length() >= 6) {
                        btn_ok.setEnabled(true);
                    } else {
                        btn_ok.setEnabled(false);
                    }
                    pin = psw;
                }
            });

            btn_ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!Utils.isEmpty(pin)) {
                        Utils.hideKeybord(activity);
                        BusinessUtils.order.setCpwd(BbposEncodeUtil.encodePin(pin, BusinessUtils.order.getCardNO(), BusinessUtils.TPK));
                        // The IC fields are read back from the order filled above.
                        icc_balance_and_pay(BusinessUtils.order.getICDAT(), BusinessUtils.order.getICSEQ(), BusinessUtils.order.getICVLDT());
                    } else {
                        Utils.showToastShort(activity, "请输入有效密码.");
                    }
                    dialog.dismiss();
                }
            });

            btn_cancel.setOnClickListener(new OnClickListener() {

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
        public void onExecutePbocSecondAuth(String result, String tradeDate, String random, String tradeData, String mac) {

        }
    };

    /**
     * Records card, amount, current trace number and serial for later screens. It then turns the
     * amount string into an integer of hundredths and posts the swipe consume request.
     */
    void balance_and_pay() {
        BusinessUtils.pay_card_no = BusinessUtils.order.getCardNum();
        BusinessUtils.pay_money = BusinessUtils.order.getMoney();
        BusinessUtils.pay_trace_no = TraceNo.getInstance(getFilesDir()).getCurrentTN();
        BusinessUtils.pay_sn_no = SerialNo.getSN(activity);
        Log.e("g.pay_card_no:  ", "" + BusinessUtils.pay_card_no);
        Log.e("g.pay_money:  ", "" + BusinessUtils.pay_money);
        Log.e("g.pay_trace_no:  ", "" + BusinessUtils.pay_trace_no);
        Log.e(" g.pay_sn_no:  ", "" + BusinessUtils.pay_sn_no);

        // "12.34" becomes 12.34f × 100, which Math.round turns into 1234, sent as "1234". A
        // non-numeric amount throws NumberFormatException.
        float money = Float.valueOf(BusinessUtils.order.getMoney());
        money_i = Math.round(money * 100);
        Log.e("money_i", "    " + money_i);

        requestNetDate_pay(BusinessUtils.order.getCardNum(), BusinessUtils.order.getTrack2(),
                BusinessUtils.order.getTrack3(), BusinessUtils.TDK, "" + money_i);
    }

    /**
     * Last amount sent by balance_and_pay. icc_balance_and_pay uses a local variable of the same
     * name and leaves this field unchanged.
     */
    private int money_i;

    /**
     * Shows the loader and builds and posts the request on a background thread. Back on the main
     * thread it hides the loader and passes the raw reply to pay_result_query.
     */
    void requestNetDate_pay(final String cardNO, final String track2,
                            final String track3, final String tdk, final String money) {
        Utils.showLoadingDialog(activity, R.string.msg_loading);
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPostExecute(String result) {
                Utils.dismissLoadingDialog();
                pay_result_query(result);
            }

            @Override
            protected String doInBackground(Void... params) {
                Date date = new Date();

                // Date and time are both formatted from one Date, so TXNDATE (MMdd) and TXNTIME
                // (HHmmss) describe the same moment.
                SimpleDateFormat sdf_mmdd = new SimpleDateFormat("MMdd");
                SimpleDateFormat sdf_hhmmss = new SimpleDateFormat("HHmmss");
                String TXNDATE = sdf_mmdd.format(date);
                String TXNTIME = sdf_hhmmss.format(date);
                // The tracks are re-encrypted with the TDK received at sign-in.
                String TRACK2 = BbposEncodeUtil.encodeTrack2(track2, tdk);
                String TRACK3 = BbposEncodeUtil.encodeTrack3(track3, tdk);
                String BODY = "<BODY><SUBSERCODE>CONSUME</SUBSERCODE><TRACENO>"
                        + TraceNo.getInstance(getFilesDir()).getTN()
                        + "</TRACENO><AMT>" + money + "</AMT>"
                        + "<CARDNO>" + cardNO + "</CARDNO><CPWD>"
                        + BusinessUtils.order.getCpwd() + "</CPWD>"
                        + "<CNYCODE>156</CNYCODE>"
                        + "<TXNDATE>" + TXNDATE + "</TXNDATE><TXNTIME>" + TXNTIME + "</TXNTIME>"
                        + "<RTEGRP>" + BusinessUtils.order.getMerchantId() + "</RTEGRP><CONSUMETYPE>"
                        + BusinessUtils.order.getType() + "</CONSUMETYPE>"
                        + "<TRACK2>" + TRACK2 + "</TRACK2><TRACK3>" + TRACK3 + "</TRACK3>"
                        + "</BODY>";
                // Without track 3 the body is rebuilt with no TRACK3 element. In this variant
                // RTEGRP and CONSUMETYPE come before TXNDATE.
                if (TRACK3.isEmpty()) {
                    BODY = "<BODY><SUBSERCODE>CONSUME</SUBSERCODE><TRACENO>"
                            + TraceNo.getInstance(getFilesDir()).getTN()
                            + "</TRACENO><AMT>" + money + "</AMT>"
                            + "<CARDNO>" + cardNO + "</CARDNO><CPWD>"
                            + BusinessUtils.order.getCpwd() + "</CPWD>"
                            + "<CNYCODE>156</CNYCODE>"
                            + "<RTEGRP>" + BusinessUtils.order.getMerchantId() + "</RTEGRP><CONSUMETYPE>"
                            + BusinessUtils.order.getType()
                            + "</CONSUMETYPE><TXNDATE>" + TXNDATE + "</TXNDATE><TXNTIME>" + TXNTIME + "</TXNTIME>"
                            + "<TRACK2>" + TRACK2 + "</TRACK2>"
                            + "</BODY>";
                }
                // The head is computed from the final BODY, so it must come after any rebuild
                // above.
                String HEAD = BusinessUtils.returnHead(BODY, "CONSUME", SerialNo.getSN(activity));
                String str = "<DEV>" + HEAD + BODY + "</DEV>";

                // The whole DEV envelope is encrypted with DRND + SRND. SRND is assigned from the
                // sign-in reply, so sign-in has to come first.
                str = BbposEncodeUtil.encodeByteDesFillStr(str, BusinessUtils.DRND + BusinessUtils.SRND);
                Log.e("====加密：", "" + str);
                // Form body of data, mercode and devid, posted in GBK.
                String data = "data=" + str;
                data += "&mercode=" + UserServer.getUser().getMerCode() + "&devid=" + UserServer.getUser().getTermCode();
                String result = BusinessUtils.doPost(ApiConfig.SERVER_UNION_PAY_HOST, data, "gbk");
                return result;
            }
        }.execute();
    }

    /**
     * Chip-card variant of requestNetDate_pay. The body has no TRACK3 and adds ICDAT, ICSEQ and
     * ICVLDT; head, encryption, post and reply handling are the same.
     */
    private void requestNetDate_pay_icc(final String cardNO, final String track2,
                                        final String ICDAT, final String ICSEQ,
                                        final String ICVLDT, final String tdk,
                                        final String money) {
        Utils.showLoadingDialog(activity, R.string.msg_loading);
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPostExecute(String str) {
                Utils.dismissLoadingDialog();
                Log.e("str   ", "" + str);
                pay_result_query(str);
            }

            @Override
            protected String doInBackground(Void... params) {
                Date date = new Date();

                SimpleDateFormat sdf_mmdd = new SimpleDateFormat("MMdd");
                SimpleDateFormat sdf_hhmmss = new SimpleDateFormat("HHmmss");
                String TXNDATE = sdf_mmdd.format(date);
                String TXNTIME = sdf_hhmmss.format(date);

                String TRACK2 = BbposEncodeUtil.encodeTrack2(track2, tdk);
                String BODY = "<BODY><SUBSERCODE>CONSUME</SUBSERCODE><TRACENO>"
                        + TraceNo.getInstance(getFilesDir()).getTN()
                        + "</TRACENO>"
                        + "<CARDNO>" + cardNO + "</CARDNO>"
                        + "<AMT>" + money + "</AMT><CNYCODE>156</CNYCODE>"
                        + "<CPWD>" + BusinessUtils.order.getCpwd() + "</CPWD>"
                        + "<TXNDATE>" + TXNDATE + "</TXNDATE><TXNTIME>" + TXNTIME + "</TXNTIME>"
                        + "<RTEGRP>" + BusinessUtils.order.getMerchantId() + "</RTEGRP><CONSUMETYPE>"
                        + BusinessUtils.order.getType() + "</CONSUMETYPE>"
                        + "<TRACK2>" + TRACK2 + "</TRACK2>"
                        + "<ICDAT>" + ICDAT + "</ICDAT><ICSEQ>" + ICSEQ + "</ICSEQ><ICVLDT>" + ICVLDT + "</ICVLDT>"
                        + "</BODY>";
                String HEAD = BusinessUtils.returnHead(BODY, "CONSUME", SerialNo.getSN(activity));
                String str = "<DEV>" + HEAD + BODY + "</DEV>";
                str = BbposEncodeUtil.encodeByteDesFillStr(str, BusinessUtils.DRND + BusinessUtils.SRND);
                Log.e("加密请求：", "" + str);
                String data = "data=" + str;
                data += "&mercode=" + UserServer.getUser().getMerCode() + "&devid=" + UserServer.getUser().getTermCode();
                String result = BusinessUtils.doPost(ApiConfig.SERVER_UNION_PAY_HOST, data, "gbk");
                return result;
            }
        }.execute();
    }

    /**
     * Takes the text between "data=" and the first "&", decrypts it with DRND + SRND as GBK, then
     * reads SYSCODE, SYSMSG and RETCODE.
     */
    private void pay_result_query(String str) {
        // Copies the reader serial into pay_term_id for later screens.
        BusinessUtils.pay_term_id = BusinessUtils.id_device;
        Log.e("g.pay_term_id:    ", "" + BusinessUtils.pay_term_id);
        int pos = str.indexOf("data=");
        int pos_end = str.indexOf("&");
        // Both markers must exist, or a tip is shown and the screen closes. For "data=AB12&x=1"
        // the positions are 0 and 9; skipping the five marker characters leaves the payload
        // "AB12".
        if (pos == -1 || pos_end == -1) {
            Utils_Dialog.ShowTips(activity, "返回值异常", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            }, null, false);
            return;
        }
        pos += "data=".length();
        String my_result = str.substring(pos, pos_end);
        String result_raw = BbposEncodeUtil.decodeByteDes(my_result, BusinessUtils.DRND + BusinessUtils.SRND, "gbk");
        String SYSCODE = BusinessUtils.getXMLTagValue(result_raw, "SYSCODE");
        String SYSMSG = BusinessUtils.getXMLTagValue(result_raw, "SYSMSG");
        String RETCODE = BusinessUtils.getXMLTagValue(result_raw, "RETCODE");

        // Only SYSCODE "0000" goes on to RETCODE; any other value shows SYSMSG and finishes.
        if (SYSCODE.equals("0000")) {
            // RETCODE "00" saves the receipt fields and, after the tip, opens
            // BankCardPayOrderPaySignActivity. "51", "96" and any other code show a message, then
            // finish.
            if (RETCODE.equals("00")) {
                BusinessUtils.pay_time = BusinessUtils.getXMLTagValue(result_raw, "TXNTM");
                BusinessUtils.pay_voucher_no = BusinessUtils.getXMLTagValue(result_raw, "TRACENO");
                BusinessUtils.pay_reference_no = BusinessUtils.getXMLTagValue(result_raw, "REFNUM");
                String txnDate = BusinessUtils.getXMLTagValue(result_raw, "TXNDT");
                // TXNDT is prefixed with the first four characters of BusinessUtils.server_time.
                txnDate = BusinessUtils.server_time.substring(0, 4) + txnDate;
                // pay_note joins merchant code, the extended date, terminal code and trace number.
                BusinessUtils.pay_note = UserServer.getUser().getMerinfo().getMerCode() + txnDate + UserServer.getUser().getTermCode() + BusinessUtils.pay_voucher_no;

                Utils_Dialog.ShowTips(activity, "支付成功", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(activity, BankCardPayOrderPaySignActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, null, false);
            } else if (RETCODE.equals("51")) {
                Utils_Dialog.ShowTips(activity, "账户余额不足", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }, null, false);
            } else if (RETCODE.equals("96")) {
                Utils_Dialog.ShowTips(activity, "银联处理中心系统异常", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }, null, false);
            } else {
                Utils_Dialog.ShowTips(activity, "支付失败,错误代码：" + RETCODE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }, null, false);
            }
        } else {
            Utils_Dialog.ShowTips(activity, SYSMSG, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            }, null, false);
        }
    }

    /**
     * Same bookkeeping as balance_and_pay, but pay_card_no comes from getCardNO. It then posts the
     * chip request with the IC fields passed in.
     */
    private void icc_balance_and_pay(String ICDAT, String ICSEQ, String ICVLDT) {
        BusinessUtils.pay_card_no = BusinessUtils.order.getCardNO();
        BusinessUtils.pay_money = BusinessUtils.order.getMoney();
        BusinessUtils.pay_trace_no = TraceNo.getInstance(getFilesDir()).getCurrentTN();
        BusinessUtils.pay_sn_no = SerialNo.getSN(activity);

        float float_money = Float.valueOf(BusinessUtils.order.getMoney());
        Log.e("float_money", "" + float_money);
        // The amount is scaled by 1000, truncated to int, then integer-divided by 10. "12.34"
        // gives 12340, then 1234; "0.5" gives 500, then 50.
        int money_i = (int) (float_money * 1000);
        money_i = money_i / 10;
        Log.e("money_i", "" + money_i);

        requestNetDate_pay_icc(BusinessUtils.order.getCardNum(), BusinessUtils.order.getTrack2(),
                ICDAT, ICSEQ, ICVLDT, BusinessUtils.TDK, "" + money_i);
    }

    /**
     * Opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing MainActivity in the task
     * comes forward and the activities above it close.
     */
    void redictToMain() {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Asks the merchant server how id_device is bound. It also sets termModel to "BLEPOS" for a
     * later bind call.
     */
    private void requestNetDate_viewDeviceBoundStatus() {
        Utils.showLoadingDialog(activity, "查询设备状态", true);
        new NetHelperNormal(this) {

            @Override
            public void onComplete(String message)
                    throws JSONException {
                JSONObject pagination = new JSONObject(message)
                        .getJSONObject("pagination");
                int code = pagination.getInt("code");
                String result = pagination.getString("result");
                String str = "";
                if (code == 0) {
                    // The result is "key-value". For example, "2-A|B|C" gives key "2" and value
                    // "A|B|C", and the value is only read for key "2". A code 0 result needs a "-"
                    // for result_array[1] to exist.
                    String[] result_array = result.split("-");
                    String key = result_array[0];
                    String value = result_array[1];
                    BusinessUtils.bind_key = key;
                    BusinessUtils.termModel = "BLEPOS";
                    // Key "1": the positive button of the confirm dialog binds the device, and the
                    // negative one finishes.
                    if (key.equals("1")) {
                        str = getResources().getString(R.string.device_statues_unbind);
                        Utils_Dialog.ShowTips(activity, "当前设备未绑定，将被绑定！", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestNetDate_deviceBindToMerchant();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    } else if (key.equals("2")) {  //绑定当前用户
                        // Pattern.quote is needed because a bare "|" regex matches the empty
                        // string and would split between every character. "A|B|C" gives term code
                        // A, initial password B and batch code C.
                        String[] term_array = value.split(Pattern.quote("|"));
                        String term_key = term_array[0];
                        String term_value = term_array[1];
                        String batch_code = term_array[2];
                        UserServer.getUser().setTermCode(term_key);
                        UserServer.getUser().setPassword_init(term_value);
                        UserServer.getUser().setBatchCode(batch_code);
                        BusinessUtils.termInfo_initPwd = term_value;
                        str = getResources().getString(R.string.device_statues_bind_myself);
                        // Already bound to this user, so sign-in follows directly.
                        requestNetDate_login();
                    } else if (key.equals("3")) {
                        str = getResources().getString(R.string.device_statues_bind_otherself);
                        Utils.ShowToastCustom(activity, str);
                        activity.finish();
                    }
                    // With this flag set, the status text is shown as a toast. It stays empty for
                    // keys other than 1, 2 and 3.
                    if (BusinessUtils.TIPS_BIND_DEVICE) {
                        Utils.ShowToastCustom(activity, str);
                    }
                }
                // The loader closes on both the success and error paths through OnFinal.
                OnFinal();
            }

            @Override
            public void OnError(String Error) {
                OnFinal();
            }

            void OnFinal() {
                Utils.dismissLoadingDialog();
            }

            @Override
            public String init(ArrayList<BasicNameValuePair> to) {
                String token = UserServer.getUser().getToken();
                String str = token + BusinessUtils.server_time;
                str += UserServer.getUser().getUserName();
                str = Md5Util.getMd5Code(str + BusinessUtils.insCd).toUpperCase();
                to.add(new BasicNameValuePair("termSnNo", BusinessUtils.id_device));
                to.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
                to.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
                to.add(new BasicNameValuePair("sign", str));

                String URL = ApiConfig.SERVER_MERCHANT_HOST + "viewDeviceBoundStatus";
                return URL;
            }
        }.volley_post();
    }

    /**
     * Signs the terminal in to the payment host. The LOGIN envelope carries the trace number, the
     * initial password encoded with term code and DRND, and DRND itself. Unlike the consume
     * requests, it is posted without envelope encryption.
     */
    private void requestNetDate_login() {
        Log.e("银联签到", "111111111");

        new AsyncTask<String, Integer, String>() {

            @Override
            protected void onProgressUpdate(Integer... values) {

            }

            @Override
            protected void onPostExecute(String result) {
                if (result.isEmpty()) {
                    Utils_Dialog.ShowTips(activity, "服务器异常");
                }

                String SYSCODE = BusinessUtils.getXMLTagValue(result, "SYSCODE");
                // On "0000", SRND is stored and TDK and TPK are decrypted with DRND + SRND; the
                // payment requests and PIN dialogs use these keys. The reader is then opened,
                // which leads to onOpenCardReader.
                if (SYSCODE.equals("0000")) {
                    BusinessUtils.SRND = BusinessUtils.getXMLTagValue(result, "SRND");
                    BusinessUtils.TDK = BusinessUtils.getXMLTagValue(result, "TDK");
                    BusinessUtils.TPK = BusinessUtils.getXMLTagValue(result, "TPK");
                    BusinessUtils.TDK = BbposEncodeUtil.decodeDes(BusinessUtils.TDK, BusinessUtils.DRND + BusinessUtils.SRND);
                    BusinessUtils.TPK = BbposEncodeUtil.decodeDes(BusinessUtils.TPK, BusinessUtils.DRND + BusinessUtils.SRND);

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
                    Log.e("银联签到", "成功");

                    mZxbManager.openCardReader(30, 0x00);
                    ShowToast("请刷卡/插卡");

                } else {
                    // Other codes show a tip whose button opens MainActivity and closes this
                    // screen.
                    String str = getResources().getString(R.string.status_unionpay_statues_exption);
                    Utils_Dialog.ShowTips(activity, str, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(activity, MainActivity.class);
                            startActivity(intent);
                            activity.finish();
                        }
                    }, null);
                }
            }

            @Override
            protected String doInBackground(String... arg0) {
                // The password comes from termInfo_initPwd, set by the bind-status or bind reply,
                // so one of those must run first.
                String SPWD = BbposEncodeUtil.encodeLoginPwd(BusinessUtils.termInfo_initPwd, UserServer.getUser().getTermCode(), BusinessUtils.DRND);
                String BODY = "<BODY><SUBSERCODE>LOGIN</SUBSERCODE><TRACENO>" + TraceNo.getInstance(activity.getFilesDir()).getTN() + "</TRACENO><PWD>" + SPWD + "</PWD><DRND>" + BusinessUtils.DRND + "</DRND>"
                        + "</BODY>";
                String HEAD = BusinessUtils.returnHead(BODY, "LOGIN", SerialNo.getSN(activity));
                String str = "<DEV>" + HEAD + BODY + "</DEV>";

                String data = "data=" + str;
                data += "&mercode=" + UserServer.getUser().getMerCode() + "&devid=" + UserServer.getUser().getTermCode();
                String result = BusinessUtils.doPost(ApiConfig.SERVER_UNION_PAY_HOST, data, "gbk");
                return result;
            }

        }.execute();
    }

    /**
     * Binds id_device with termModel to the user's merchant. Code 0 stores term code and password,
     * sets bind_key to "2" and signs in; code 2 opens LoginActivity; code 1 does nothing; other
     * codes show the result text.
     */
    private void requestNetDate_deviceBindToMerchant() {
        DialogLoading_sina.showLoadingDialog(activity);
        new NetHelperNormal(this) {

            @Override
            public void onComplete(String message)
                    throws JSONException {
                JSONObject pagination = new JSONObject(message).getJSONObject("pagination");
                int code = pagination.getInt("code");
                String result = pagination.getString("result");
                if (code == 0) {
                    // "A|B" gives term code A and initial password B.
                    String[] array = result.split(Pattern.quote("|"));
                    UserServer.getUser().setTermCode(array[0]);
                    BusinessUtils.termInfo_initPwd = array[1];
                    BusinessUtils.bind_key = "2";
                    Utils.ShowToastCustom(activity, "设备绑定成功");
                    requestNetDate_login();
                } else if (code == 1) {

                } else if (code == 2) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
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

                }
                // Dismisses the loader after every branch of a parsed reply.
                OnFinish();
            }

            @Override
            public String init(ArrayList<BasicNameValuePair> to) {
                String token = UserServer.getUser().getToken();
                String str = token + BusinessUtils.server_time;
                str += UserServer.getUser().getUserName();
                str = Md5Util.getMd5Code(str + BusinessUtils.insCd).toUpperCase();
                to.add(new BasicNameValuePair("termSnNo", BusinessUtils.id_device));
                to.add(new BasicNameValuePair("termModel", BusinessUtils.termModel));
                to.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
                to.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
                to.add(new BasicNameValuePair("sign", str));

                String URL = ApiConfig.SERVER_MERCHANT_HOST + "deviceBindToMerchant";
                return URL;
            }

            @Override
            public void OnError(String Error) {
                OnFinish();
            }

            void OnFinish() {
                DialogLoading_sina.dismissLoadingDialog();
            }
        }.volley_post();
    }

    /**
     * Fetches the device keys for keyNum and loads them into the reader. The reader's onUpdateKey
     * callback then continues with the binding check.
     */
    void requestNetData_getDeviceKey(final String keyNum) {

        new NetHelperNormal(this) {

            @Override
            public void onComplete(String message)
                    throws JSONException {
                JSONObject pagination = new JSONObject(message).getJSONObject("pagination");
                int code = pagination.getInt("code");
                if (code == 0) {

                    JSONObject result = pagination.getJSONObject("result");

                    // Each key string loses its last four characters, so a 40-character value
                    // keeps 36.
                    BusinessUtils.MAIN_KEY = result.getString("MAIN_KEY").substring(0, result.getString("MAIN_KEY").length() - 4);
                    BusinessUtils.TRANS_KEY = result.getString("TRANS_KEY").substring(0, result.getString("TRANS_KEY").length() - 4);
                    BusinessUtils.TDK_KEY = result.getString("TDK").substring(0, result.getString("TDK").length() - 4);

                    // Decryption drops eight more characters: MAIN_KEY is decrypted with
                    // TRANS_KEY, and that result decrypts TDK_KEY into masterkey. With 36 kept
                    // characters, the first 28 are decrypted.
                    String MAIN_KEY_TRUE = BbposEncodeUtil.decodeDes(BusinessUtils.MAIN_KEY.substring(0, BusinessUtils.MAIN_KEY.length() - 8), BusinessUtils.TRANS_KEY);
                    masterkey = BbposEncodeUtil.decodeDes(BusinessUtils.TDK_KEY.substring(0, BusinessUtils.TDK_KEY.length() - 8), MAIN_KEY_TRUE);
                    // The reader receives TDK_KEY as kept above, including its last eight
                    // characters, in all three arguments.
                    mZxbManager.updateKey(BusinessUtils.TDK_KEY, BusinessUtils.TDK_KEY, BusinessUtils.TDK_KEY);

                } else {
                    // A non-zero code shows the result text, and OK finishes the screen.
                    String result = pagination.getString("result");
                    Utils_Dialog.ShowTips(activity, result, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    }, null);
                }
            }

            @Override
            public String init(ArrayList<BasicNameValuePair> to) {
                String token = UserServer.getUser().getToken();
                String str = token + BusinessUtils.server_time;
                str += UserServer.getUser().getUserName();
                str = Md5Util.getMd5Code(str + BusinessUtils.insCd).toUpperCase();
                to.add(new BasicNameValuePair("mobile", UserServer.getUser().getUserName()));
                to.add(new BasicNameValuePair("insCode", BusinessUtils.insCd));
                to.add(new BasicNameValuePair("keyNum", keyNum));
                to.add(new BasicNameValuePair("sign", str));

                String URL = ApiConfig.SERVER_MERCHANT_HOST + "getDeviceKey";
                return URL;
            }
        }.volley_post();
    }
}
