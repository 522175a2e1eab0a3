/*
 * Runs in the background to identify a card reader on the headphone jack and ask the merchant
 * server about it. After a 500 ms delay it starts the reader controller and requests the KSN. The
 * listener's onReturnKsn keeps the first 16 characters of the csn as the terminal serial.
 * requestNetData_getDeviceKey then fetches a master key and, on success,
 * requestNetDate_viewDeviceBoundStatus fetches the binding state. Results go into static
 * BusinessUtils fields and onto the logged-in UserServer user, and the bound-status step ends by
 * stopping the reader and broadcasting MESSAGE_CHECK_DEVICE_COMPLETE with flag 0 or -1.
 */
package com.minedex.bbpos;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;

import com.app.ApiConfig;
import com.app.AppConfig;
import com.app.util.Utils;
import com.app.util.Utils_Dialog;
import com.app.util.Utils_Log;
import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;
import com.minedex.bbpos.utils.Md5Util;
import com.minedex.bbpos.utils.NetHelperNormal;
import com.minedex.bbpos.utils.UserServer;
import com.minedex.bbpos.utils.BusinessUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service {
	private static String TAG = "MyService";
    CountDownTimer countdowntimer;
    EmvSwipeController emvSwipeController;
    /**
     * Keeps a reference to the service for the anonymous classes below, where plain this means the
     * inner object.
     */
    MyService service = this;
    /**
     * Stays empty until onReturnKsn receives a csn of at least 16 characters; the retry timer
     * treats an empty value as "reader not identified yet".
     */
    String termSnNo = "";// 设备序列号，16位
    /**
     * Created on the thread that builds the service, so the delayed start runs there too;
     * onDestroy clears its queue so a pending start cannot create a controller after shutdown.
     */
    Handler handler = new Handler();
    
    /**
     * Defers reader start-up by 500 ms; any exception during start-up is only printed, leaving the
     * controller possibly null, which the later null checks tolerate.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Utils_Log.e(TAG,"onCreate");
        
        handler.postDelayed(new Runnable() {
			public void run() {
				try {
					emvSwipeController = EmvSwipeController.getInstance(service,new MyEmvSwipeControllerListener());
					// Start the headphone jack reader
				    emvSwipeController .startAudio();
				    // 开启设备插拔检测
				    emvSwipeController .setDetectDeviceChange(true);
				    // The KSN answer arrives asynchronously in onReturnKsn, which drives the whole
				    // identify-and-query chain.
				    emvSwipeController.getKsn();
				    Utils_Log.e(TAG,"startAudio");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);	
	    
    }
    
    /**
     * Pending callbacks are removed before the device is stopped, so the delayed start cannot run
     * after the controller has been released.
     */
    @Override
    public void onDestroy() {
    	Utils_Log.e(TAG,"onDestroy");
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (countdowntimer != null)
        	countdowntimer.cancel();
        StopEmvSwipeDevice();
    }
    

    /**
     * Shared by onDestroy and the end of the bound-status request; after the first call the field
     * is null, so a second call does nothing.
     */
    void StopEmvSwipeDevice(){
    	Utils_Log.e(TAG,"stopAudio");
    	// 停止
        if(emvSwipeController !=null){
        	emvSwipeController.stopAudio();
        	emvSwipeController.resetEmvSwipeController();
        	// Clearing the field makes the timer and retry code skip the controller once it has
        	// been released.
        	emvSwipeController = null;
        }
    }
    
    /**
     * Only the KSN, device-info, plug and error callbacks do any work; every other controller
     * event is received and ignored.
     */
    class MyEmvSwipeControllerListener implements EmvSwipeController.EmvSwipeControllerListener {

        @Override
        public void onWaitingForCard(EmvSwipeController.CheckCardMode checkCardMode) {
        	Utils_Log.e(TAG,"onWaitingForCard");
        }

        @Override
        public void onReturnApduResult(boolean arg0, String arg1, int arg2) {

        }

        @Override
        public void onReturnApduResultWithPkcs7Padding(boolean arg0, String arg1) {

        }

        @Override
        public void onReturnEmvCardBalance(boolean arg0, String arg1) {

        }


        @Override
        public void onBatchDataDetected() {

        }
        
        @Override
        public void onOnlineProcessDataDetected() {

        }
        
        @Override
        public void onReversalDataDetected(){
        
        }

        @Override
        public void onReturnBatchData(String tlv) {

        }
        
        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> data) {
        	// Each missing key falls back to an empty string, so the text built below never
        	// contains "null".
        	String isSupportedTrack1 = (data.get("isSupportedTrack1") == null ? ""
    				: data.get("isSupportedTrack1"));
    		String isSupportedTrack2 = (data.get("isSupportedTrack2") == null ? ""
    				: data.get("isSupportedTrack2"));
    		String isSupportedTrack3 = (data.get("isSupportedTrack3") == null ? ""
    				: data.get("isSupportedTrack3"));
    		String bootloaderVersion = (data.get("bootloaderVersion") == null ? ""
    				: data.get("bootloaderVersion"));
    		String firmwareVersion = (data.get("firmwareVersion") == null ? "" : data.get("firmwareVersion"));
    		String isUsbConnected = (data.get("isUsbConnected") == null ? "" : data.get("isUsbConnected"));
    		String isCharging = (data.get("isCharging") == null ? "" : data.get("isCharging"));
    		String batteryLevel = (data.get("batteryLevel") == null ? "" : data.get("batteryLevel"));
    		String batteryPercentage = (data.get("batteryPercentage") == null ? ""
    				: data.get("batteryPercentage"));
    		String hardwareVersion = (data.get("hardwareVersion") == null ? "" : data.get("hardwareVersion"));
    		String pinKsn = (data.get("pinKsn") == null ? "" : data.get("pinKsn"));
    		String trackKsn = (data.get("trackKsn") == null ? "" : data.get("trackKsn"));
    		String emvKsn = (data.get("emvKsn") == null ? "" : data.get("emvKsn"));
    		String tmpuid = (data.get("uid") == null ? "" : data.get("uid"));
    		String csn = (data.get("csn") == null ? "" : data.get("csn"));
    		String formatId = (data.get("formatID") == null ? "" : data.get("formatID"));

    		String message = "";

    		message += getString(R.string.bootloader_version)
    				+ bootloaderVersion + "\n";
    		message += getString(R.string.firmware_version)
    				+ firmwareVersion + "\n";
    		message += getString(R.string.usb) + isUsbConnected + "\n";
    		message += getString(R.string.charge) + isCharging
    				+ "\n";
    		message += getString(R.string.battery_level) + batteryLevel
    				+ "\n";
    		message += getString(R.string.battery_percentage)
    				+ batteryPercentage + "\n";
    		message += getString(R.string.hardware_version)
    				+ hardwareVersion + "\n";
    		message += getString(R.string.track_1_supported)
    				+ isSupportedTrack1 + "\n";
    		message += getString(R.string.track_2_supported)
    				+ isSupportedTrack2 + "\n";
    		message += getString(R.string.track_3_supported)
    				+ isSupportedTrack3 + "\n";

    		message += getString(R.string.pin_ksn) + pinKsn + "\n";
    		message += getString(R.string.track_ksn) + trackKsn
    				+ "\n";
    		message += getString(R.string.emv_ksn) + emvKsn + "\n";
    		message += getString(R.string.uid) + tmpuid + "\n";
    		message += getString(R.string.csn) + csn + "\n";
    		message += getString(R.string.format_id) + formatId
    				+ "\n";
        }
        
        /**
         * Each KSN answer also asks for full device info, which comes back through
         * onReturnDeviceInfo.
         */
        @Override
        public void onReturnKsn(Hashtable<String, String> ksnTable) {
        	
        	emvSwipeController.getDeviceInfo();
        	
        	String pinKsn = (ksnTable.get("pinKsn") == null ? ""
				: ksnTable.get("pinKsn"));
		String trackKsn = (ksnTable.get("trackKsn") == null ? ""
				: ksnTable.get("trackKsn"));
		String emvKsn = (ksnTable.get("emvKsn") == null ? "" : ksnTable
				.get("emvKsn"));
		String tmpuid = (ksnTable.get("uid") == null ? "" : ksnTable
				.get("uid"));
		String csn = (ksnTable.get("csn") == null ? "" : ksnTable
				.get("csn"));
		String message = "";
		message += getString(R.string.pin_ksn) + pinKsn + "\n";
		message += getString(R.string.track_ksn) + trackKsn + "\n";
		message += getString(R.string.emv_ksn) + emvKsn + "\n";
		message += getString(R.string.uid) + tmpuid + "\n";
		message += getString(R.string.csn) + csn + "\n";
		Utils_Log.e(TAG, message);
		// Too short a csn leaves termSnNo empty, so an active countdown keeps asking for the KSN.
		if (csn.length() < 16)
			return;// 没有序列号，无法识别设备
		// Example: a 20-character csn keeps only its first 16 characters as the serial, which also
		// becomes BusinessUtils.id_device.
		termSnNo = csn.substring(0,16);
		BusinessUtils.id_device = termSnNo;
		// The key number sent to the server is the first four characters of the 16-character
		// serial.
		String bindKey = BusinessUtils.id_device.substring(0, 4);
		requestNetData_getDeviceKey(bindKey);
        }

        @Override
        public void onError(EmvSwipeController.Error error) {
        	
        	Utils_Log.e(TAG,"onError: "+error);
        }

        @Override
        public void onRequestOnlineProcess(String tlv) {

        }
        
        @Override
        public void onAutoConfigProgressUpdate(double percentage) {

        }
        
        @Override
        public void onAutoConfigCompleted(boolean isDefaultSettings, String arg1) {

        }
        
        @Override
        public void onAutoConfigError(EmvSwipeController.AutoConfigError autoConfigError) {

        }

        /**
         * Without a logged-in user the service stops itself. Otherwise it starts at most one
         * countdown while the field is set.
         */
        @Override
        public void onDevicePlugged() {
        	Utils_Log.e(TAG,"MyService onDevicePlugged");
        	
        	if ( !UserServer.isLogin() ){
        		Utils_Log.e(TAG,AppConfig.PACK_NAME+"应用已经崩溃,service不再检测设备");
        		MyService.this.stopSelf();
        	}else if(countdowntimer == null){
        		Utils_Log.e(TAG,"countdowntimer start ");
    			// A 6000 ms countdown with 2000 ms ticks gives about three chances to read the KSN
    			// before onFinish.
    			countdowntimer = new CountDownTimer(6000, 2000) {

    			    public void onTick(long millisUntilFinished) {
    			    	Utils_Log.e(TAG,"countdowntimer onTick "+millisUntilFinished);
    			        // Once a serial is known, ticks stop re-requesting, but the timer still
    			        // runs to its end.
    			        if( termSnNo.isEmpty() && emvSwipeController !=null )
    			        	emvSwipeController.getKsn();   
    			    }

    			    public void onFinish() {
    			    	Utils_Log.e(TAG,"countdowntimer onFinish ");
    			    	// If no serial arrived, the audio link is fully restarted and the timer
    			    	// field cleared so the next plug event can start a fresh countdown; when a
    			    	// serial was found the field stays set and later plugs start no new timer.
    			    	if( termSnNo.isEmpty()){
    			    		if(emvSwipeController != null){
		    			    	emvSwipeController.stopAudio();
		                    	emvSwipeController.resetEmvSwipeController();
		                    	emvSwipeController.startAudio();
		                    }
    			    		
    			    		MyService.this.countdowntimer = null;
    			    	}
    			    }
    			};
    			countdowntimer.start();
        	}
        }
        
        
        @Override
        public void onDeviceUnplugged() {
        	Utils_Log.e(TAG,"onDeviceUnplugged");
        	
        }

        @Override
        public void onDeviceHere(boolean isHere) {

        }

        @Override
        public void onBatteryLow(EmvSwipeController.BatteryStatus arg0) {

        }

        @Override
        @Deprecated
        public void onReturnStartEmvResult(EmvSwipeController.StartEmvResult arg0, String arg1) {

        }

        @Override
        public void onReturnUpdateTerminalSettingResult(EmvSwipeController.TerminalSettingStatus arg0) {

        }

        @Override
        @Deprecated
        public void onRequestAdviceProcess(String tlv) {

        }

        @Override
        public void onRequestCheckServerConnectivity() {

        }

        @Override
        public void onRequestClearDisplay() {

        }

        @Override
        public void onRequestDisplayText(EmvSwipeController.DisplayText arg0) {

        }

        @Override
        public void onRequestFinalConfirm() {

        }

        @Override
        public void onRequestPinEntry() {

        }

        @Override
        @Deprecated
        public void onRequestReferProcess(String tlv) {

        }

        @Override
        public void onRequestSelectApplication(ArrayList<String> arg0) {

        }

        @Override
        public void onRequestSetAmount() {

        }

        @Override
        public void onRequestTerminalTime() {

        }

        @Override
        public void onRequestVerifyID(String arg0) {

        }

        @Override
        public void onReturnCancelCheckCardResult(boolean isSuccess) {

        }

        @Override
        public void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult,
                Hashtable<String, String> decodeData) {

        }
        
        @Override
        public void onReturnReadTerminalSettingResult(
                EmvSwipeController.TerminalSettingStatus arg0, String arg1) {

        }

        @Override
        public void onPowerDown() {

        }

        @Override
        public void onNoDeviceDetected() {

        }

        @Override
        public void onReturnPowerOffIccResult(boolean isSuccess) {

        }

        @Override
        public void onReturnPowerOnIccResult(boolean isSuccess, String ksn,
                String atr, int atrLen) {

        }

        @Override
        public void onReturnNfcDataResult(EmvSwipeController.NfcDataExchangeStatus arg0, String arg1, int arg2) {

        }

        @Override
        public void onReturnPowerOffNfcResult(boolean arg0) {

        }

        @Override
        public void onReturnPowerOnNfcResult(boolean arg0, String arg1, int arg2) {

        }

        @Override
        @Deprecated
        public void onReturnTransactionLog(String arg0) {

        }

        @Override
        public void onReturnTransactionResult(EmvSwipeController.TransactionResult arg0,
                Hashtable<String, String> arg1) {

        }

        @Override
        @Deprecated
        public void onReturnTransactionResult(EmvSwipeController.TransactionResult arg0) {

        }

        @Override
        public void onReturnReversalData(String arg0) {

        }

        @Override
        public void onReturnUpdateCAPKResult(boolean arg0) {

        }

        @Override
        public void onReturnViposExchangeApduResult(String arg0) {

        }

		@Override
		public void onReturnViposBatchExchangeApduResult(
				Hashtable<Integer, String> arg0) {
			
		}

		@Override
		public void onReturnCAPKDetail(CAPK arg0) {
			
		}

		@Override
		public void onReturnCAPKList(List<CAPK> arg0) {
			
		}

		@Override
		public void onReturnCAPKLocation(String arg0) {
			
		}

		@Override
		public void onReturnEmvCardDataResult(boolean arg0, String arg1) {
			
		}

		@Override
		public void onReturnEmvCardNumber(String arg0) {
			
		}

		@Override
		public void onReturnEmvReport(String arg0) {
			
		}

		@Override
		public void onReturnEmvTransactionLog(String[] arg0) {
			
		}

		@Override
		public void onReturnEncryptPinResult(Hashtable<String, String> arg0) {
			
		}

		@Override
		public void onReturnEmvLoadLog(String[] arg0) {
			
		}

		@Override
		public void onReturnEmvReportList(Hashtable<String, String> reportList) {
			
		}

		@Override
		public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data) {
			
		}
        
    }
    
    /**
     * Second request in the chain, sent with the same signature scheme; it sets bind_key and
     * termModel and, for an own binding, stores terminal details on the user.
     */
    void requestNetDate_viewDeviceBoundStatus() {
    	System.out.println("MyService_viewDeviceBoundStatus");
		NetHelperNormal helper = new NetHelperNormal(this) {// 查设备
			@Override
			public void  onComplete(String responseText) throws JSONException {
				 
				JSONObject json = new JSONObject(responseText);
				JSONObject pagination = json.getJSONObject("pagination");
				int code = pagination.getInt("code");
				String result = pagination.getString("result");
				String hint = "";
				// The result is "key-value"; key 1 means unbound, 2 bound to this user and 3 bound
				// to someone else.
				if (code == 0) {
					//			 result格式是  "1/2/3-终端号|设备初始密码|批次号"
					String[] result_array = result.split("-");
					String key = result_array[0];
					String value = result_array[1];//  value 有特殊用法  （key为2时，value为设备初始密码等）
					
					BusinessUtils.bind_key = key;
					BusinessUtils.termModel = "aishua";
					if (key.equals("1")) {// 设备未绑定
						hint =  getResources().getString(R.string.device_statues_unbind);
					} else if (key.equals("2")) {
						
						// String.split takes a regex, and an unquoted "|" would split between
						// every character; quoting splits the value into terminal code, initial
						// password and batch code.
						String[] term_array = value.split(Pattern.quote("|"));
						String term_key=term_array[0];
						String term_value=term_array[1];
						String batch_code=term_array[2];
						UserServer.getUser().setTermCode(term_key);
						UserServer.getUser().setPassword_init(term_value);
						UserServer.getUser().setBatchCode(batch_code);
						BusinessUtils.termInfo_initPwd = term_value;
						hint =  getResources().getString(R.string.device_statues_bind_myself);
						Utils.ShowToastCustom(service, hint);
					} else if (key.equals("3")) {
						hint =  getResources().getString(R.string.device_statues_bind_otherself);
						Utils.ShowToastCustom(service, hint);
					}
					
					// When this flag is set the hint is shown again, so keys 2 and 3 give two
					// toasts and key 1 gives its only one.
					if (BusinessUtils.TIPS_BIND_DEVICE) {
						Utils.ShowToastCustom(service, hint);
						
					}
					
				}else{
					Utils_Dialog.ServiceShowTips(service, "查询设备信息异常");
				}
				
				// Reached for both zero and nonzero codes, so a parsed response always ends with
				// flag 0.
				OnFinal(0);
			}
			// A network failure reports flag -1 through the same finishing path.
			@Override
			public void OnError(String StatusCode) {
					Utils_Dialog.ServiceShowTips(service, "网络连接异常");
					OnFinal(-1);
			}
			
			// Stops the reader before announcing completion, so receivers of the broadcast see it
			// already released.
			void OnFinal(int flag){
					//===== 自动检测设备时,停止检测 和通知
					StopEmvSwipeDevice();
					Utils_Log.e(TAG,"sendBroadcast flag: "+flag);
					Intent intent = new Intent(); 
			        intent.setAction("MESSAGE_CHECK_DEVICE_COMPLETE");
			        intent.putExtra("flag", flag);
			        service.sendBroadcast(intent);
			}
			
			// The sign is the uppercase MD5 of token, server time, user name and institution code
			// joined in that order; the server must build the same string for it to match.
			@Override
			public String init( ArrayList<BasicNameValuePair> pairs) {
				String token = UserServer.getUser().getToken();
				String str = token + BusinessUtils.server_time;
				String androidID = UserServer.getUser().getUserName();
				//动态加密
				str =str + androidID + BusinessUtils.insCd;
				str= Md5Util.getMd5Code(str).toUpperCase();
				
				pairs.add(new BasicNameValuePair("termSnNo",termSnNo));
				pairs.add(new BasicNameValuePair("insCode",BusinessUtils.insCd));
				pairs.add(new BasicNameValuePair("mobile",UserServer.getUser().getUserName()));
				pairs.add(new BasicNameValuePair("sign",str));
				return ApiConfig.SERVER_MERCHANT_HOST+"viewDeviceBoundStatus";
			}
		};
		helper.volley_post();
	}
	/**
	 * Only started, never bound, so no binder is offered.
	 */
	@Override
	public IBinder onBind(Intent paramIntent) {
		return null;
	}

	
	/**
	 * First network step; on code 0 it stores the master key and chains straight into the
	 * bound-status query.
	 */
	void requestNetData_getDeviceKey(String keyNum) {
		System.out.println("MyService requestNetData_getDeviceKey" );
		NetHelperNormal helper = new NetHelperNormal(this) {

			@Override
			public void onComplete(String responseText) throws JSONException {
				JSONObject json = new JSONObject(responseText);
				JSONObject pagination = json.getJSONObject("pagination");
				int code = pagination.getInt("code");
				String result = pagination.getString("result");
				if (code == 0) {
					// The last four characters of the result are dropped; for example a
					// 36-character result leaves a 32-character master key.
					BusinessUtils.masterKey = result.substring(0, result.length() - 4);
					requestNetDate_viewDeviceBoundStatus();
				} else {
					// On a nonzero code the result text is shown as a toast, and no completion
					// broadcast is sent.
					Utils.ShowToastCustom(service, result);
				}

			}

			// Same signature as the bound-status request, with keyNum carrying the first four
			// characters of the serial.
			@Override
			public String init(ArrayList<BasicNameValuePair> pairs) {

				String token = UserServer.getUser().getToken();
				String str = token + BusinessUtils.server_time;
				String androidID = UserServer.getUser().getUserName();
				//动态加密
				str =str + androidID + BusinessUtils.insCd;
				str= Md5Util.getMd5Code(str).toUpperCase();

			
				pairs.add(new BasicNameValuePair("mobile",UserServer.getUser().getUserName()));
				pairs.add(new BasicNameValuePair("insCode",BusinessUtils.insCd));
				pairs.add(new BasicNameValuePair("keyNum", keyNum));
				pairs.add(new BasicNameValuePair("sign",str));
				String url = ApiConfig.SERVER_MERCHANT_HOST+"getDeviceKey";
				return url;
			}

		};
		helper.volley_post();
	}
}
