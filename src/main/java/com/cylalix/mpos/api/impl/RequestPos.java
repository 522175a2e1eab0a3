/*
 * Drives a Bluetooth card terminal through a request/callback pair. Each request method builds a
 * byte command, sends it through the shared AndroidDeviceApi or the static PSamCardApi calls,
 * checks the trailing two-byte status word (0x90 0x00 means success), and reports results or error
 * codes to the single ICallBackPosInteface. setCallBack must run before any request that reports,
 * and requestOpenDevice must succeed first, because every request checks the static Bluetooth
 * connection flag. Card-reading methods share one swipe frame layout and TLV parsing, and most end
 * the device-side transaction with emvStop.
 */
package com.cylalix.mpos.api.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.cylalix.bluetooth.util.BlueToothConfig;
import com.cylalix.bluetooth.util.BlueToothUtil;
import com.cylalix.bluetoothsdk.util.Utils;
import com.cylalix.device.inter.AndroidDeviceApi;
import com.cylalix.mpos.api.ICallBackPosInteface;
import com.cylalix.mpos.api.IRequestPosInteface;
import com.cylalix.pSamCardLib.PSamCardApi;
import com.cylalix.pSamCardLib.TLV;
import com.cylalix.pSamCardLib.TLVParser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestPos implements IRequestPosInteface {

	/**
	 * Receiver of every result and error. Until setCallBack assigns it, any path that reports
	 * throws a NullPointerException.
	 */
	private ICallBackPosInteface callBack;
	/**
	 * Transport for the framed commands sent with transCommand. It is created and initialised once
	 * in the constructor and reused for every request.
	 */
	private AndroidDeviceApi deviceApi;
	private Context context;
	private String tag = RequestPos.class.getSimpleName();
	/**
	 * Used only to hand the device API to PSamCardApi. The later PSamCardApi calls in this class
	 * are static calls on the class.
	 */
	private PSamCardApi samCardApi;

	/**
	 * Builds the transport and links it to the PSAM card API. No connection is made here;
	 * requestOpenDevice does that.
	 */
	public RequestPos(Context context) {
		this.context = context;
		this.deviceApi = new AndroidDeviceApi();
		// The single argument array selects the Bluetooth device type for this transport.
		this.deviceApi.init(this.context, new Object[]{"BlueToothDevice"});
		this.samCardApi = new PSamCardApi();
		this.samCardApi.setDeviapi(this.deviceApi);
	}

	@Override
	public void setCallBack(ICallBackPosInteface callBack) {
		this.callBack = callBack;
	}

	/**
	 * Only type 1 (Bluetooth) is handled; dev is passed as the remote device address. On failure,
	 * onReceiveOpenDevice(false) comes before the "05" error, so listeners see both callbacks.
	 */
	@Override
	public void requestOpenDevice(int type, String dev, int timeOut) {
		if (type == 1) {
			// BluetoothAdapter.getRemoteDevice throws IllegalArgumentException when dev is not a
			// valid hardware address string, so a malformed address escapes this method.
			BluetoothDevice device = BlueToothConfig.mBluetoothAdapter
					.getRemoteDevice(dev);
			if (deviceApi.connect(device)) {
				Log.d(tag, "蓝牙连接成功");
				callBack.onReceiveOpenDevice(true);
			} else {
				Log.d(tag, "蓝牙连接失败");
				callBack.onReceiveOpenDevice(false);
				callBack.onReceiveError("05", 1,
						"打开设备失败");
			}
		} else {
			// Any type other than 1 reports failure at once, without touching the device.
			callBack.onReceiveOpenDevice(false);
			callBack.onReceiveError("05", 1,
					"打开设备失败,当前只支持蓝牙连接");
		}
	}

    /**
     * Reads a static flag, so the connection state is shared by all instances rather than kept per
     * object.
     */
    public boolean isDeviceConnected(){
         return (BlueToothUtil.ACL_BT_CONN_STATE);
    }
	
	/**
	 * Reports nothing through the callback; the outcome appears only in the log.
	 */
	@Override
	public void requestCloseDevice() {
		if(! isDeviceConnected()){
			Log.e(tag, "当前无连接，无需做断开连接操作");
			return;
		}
		if (this.deviceApi.disConnect()) {
			Log.d(tag, "断开连接成功");
		} else {
			Log.d(tag, "断开连接失败");
		}
	}

	/**
	 * Gets the card serial number, then reads the merchant/terminal block and returns the terminal
	 * ID as text. Both lookups can fail separately. The final callback still fires, with "null" in
	 * place of any value that was not obtained, because null + "" gives the string "null".
	 */
	@Override
    public void requestDeviceInfo(int type, int timeOut){
		
		if(! isDeviceConnected()){
			Log.e(tag, "无设备连接，无法通讯！");
			return;
		}

		String terminalID = null;
		String macID = PSamCardApi.Return_CSN();

		// The "F3" error is reported but execution continues, so the caller may get both an error
		// and a device-info callback.
		if (macID == null) {
			callBack.onReceiveError("F3", 2,
					"该版本不支持此指令");
		}
		// 取商户号，终端号的指令
		byte[] dataBack = PSamCardApi.DeviceGetTNO();
		if (dataBack != null) {
			Log.d(tag, "getMerchantIDTerminalID指令返回"
					+ Utils.bytesToHexString(dataBack, dataBack.length));
			// 调取成功,取商户号，终端号
			if ((dataBack[dataBack.length - 2] == (byte) 0x90 && dataBack[dataBack.length - 1] == (byte) 0x00)) {
				// 商户号占前15字节
				byte[] merchantIDTmp = new byte[15];
				// 终端号占其后8字节
				byte[] terminalIDTmp = new byte[8];
				// The merchant ID is copied out but never reported; only the eight terminal-ID
				// bytes go on.
				System.arraycopy(dataBack, 0, merchantIDTmp, 0, 15);
				System.arraycopy(dataBack, 15, terminalIDTmp, 0, 8);
				// The terminal ID bytes are read as character codes, not hex. For example, bytes
				// 0x31 0x32 become "12".
				terminalID = hexByteToStr(terminalIDTmp);
			}
		} else {
			Log.e(tag, "getMerchantIDTerminalID指令返回数据有误");
			callBack.onReceiveError("F3", 2,
					"该版本不支持此指令");
		}
		// With no 0x9000 status, terminalID stays null and is sent as the text "null".
		callBack.onReceiveDeviceInfo( macID + "", terminalID + "");
    }

	/**
	 * mKey must be exactly 120 characters: three 40-character slices for key slots 1, 2 and 0,
	 * logged as PIN, MAC and TDK. Each update is sent only after the previous one returned 0x9000,
	 * and onReceiveSignUp(true) fires only when all three succeed. A null mKey throws before the
	 * try block.
	 */
	@Override
    public void requestPosSignUp(int type, int keyidx,  String mKey, String randpin, int timeOut){
		
		if(! isDeviceConnected()){
			Log.e(tag, "无设备连接，无法通讯！");
			return;
		}
		
		//密钥控制
		if(mKey.length() != 120){
			Log.e(tag, "工作秘钥参数格式错误");
			callBack.onReceiveSignUp(false);
			callBack.onReceiveError("06", 3, "工作秘钥长度错误");
			return;
		}
		
		// Any exception during BCD conversion or the device exchange is mapped to the "08"
		// failure.
		try {			
			//更新PIN秘钥
			byte[] bt = PSamCardApi.DeviceUpdatePin(
					1,
					PSamCardApi.str2Bcd(mKey.substring(0, 40)));			
			if(bt == null)
			{
				Log.e(tag, "设备无响应,更新pin秘钥失败");
				callBack.onReceiveSignUp(false);
				callBack.onReceiveError("F3", 3, "该版本不支持此指令");
			}
			else if((bt[bt.length - 2] == (byte) 0x90 && bt[bt.length - 1] == (byte) 0x00)){
				Log.d(tag, "updatePinKey返回:" + Utils.bytesToHexString(bt, bt.length));
				//更新MAC秘钥
				bt = PSamCardApi.DeviceUpdatePin(2,
						PSamCardApi.str2Bcd(mKey.substring(40, 80)));
				// A null reply and a non-0x9000 status are treated alike as failure; the reply is
				// logged only when present.
				if(bt == null || !(bt[bt.length - 2] == (byte) 0x90 && bt[bt.length - 1] == (byte) 0x00)){
					Log.e(tag, "更新MAC秘钥失败");
					if(bt != null)
						Log.d(tag,"updateMacKey指令返回" + Utils.bytesToHexString(bt, bt.length));
					callBack.onReceiveSignUp(false);
					callBack.onReceiveError("08",3, "工作秘钥更新失败");
				}
				else{
					Log.d(tag, "updateMacKey指令返回" + Utils.bytesToHexString(bt, bt.length));
			    	
					//设置TDK秘钥
					bt = PSamCardApi.DeviceUpdatePin(0,
							PSamCardApi.str2Bcd(mKey.substring(80)));
					// substring(80) is the last 40 characters, because the length was fixed at 120
					// above.
					if(bt == null || !(bt[bt.length - 2] == (byte) 0x90 && bt[bt.length - 1] == (byte) 0x00)){
						Log.e(tag, "更新TDK秘钥失败");
						if(bt != null)
							Log.d(tag,"updateTDKKey指令返回" + Utils.bytesToHexString(bt, bt.length));
						callBack.onReceiveSignUp(false);
						callBack.onReceiveError("08",3, "工作秘钥更新失败");
				     }
					else{
						Log.d(tag, "更新TDK秘钥成功");
						callBack.onReceiveSignUp(true);
					}
					
				 }
				
			}
			else{
				Log.d(tag, "updatePinKey指令返回" + Utils.bytesToHexString(bt, bt.length));
				Log.e(tag, "更新pin秘钥失败,不继续执行mac秘钥更新，TDK秘钥更新！");
				callBack.onReceiveError("08",3, "工作秘钥更新失败");
			}
			
		} catch (Exception e) {
			// The stack trace goes to standard error, not to Log.
			e.printStackTrace();
			callBack.onReceiveSignUp(false);
			callBack.onReceiveError("08", 3, "工作秘钥更新失败");
		}
    }

	/**
	 * Swipe flow with a fixed trade time and transaction type: doTime is used as the amount,
	 * psamId as the random data appended to the frame. psamId may be null, empty, 3 or 8 bytes.
	 * Connection loss, a bad device reply, or a non-magnetic card produce only log lines, with no
	 * callback.
	 */
	@Override
    public void requestCardSwiper(int type, byte[] psamId, String doTime, int timeOut){
		
		if(! isDeviceConnected()){
			Log.e(tag, "无设备连接，无法通讯！");
			return;
		}
		
		//参数检查 
		if(!(psamId == null || psamId.length == 0 || psamId.length == 3 || psamId.length == 8))
		{
			// Fires for any non-null psamId whose length is not 0, 3 or 8; null passes and is
			// treated as length 0.
			Log.e(tag, "传入的随机数不对！");
			callBack.onReceiveError("F4", 4, "传入的随机数长度不对！");
			return;
		}
		
		// Fields not found in the reply are reported as empty strings.
		String track2 = "";
		String track3 = "";
		String cardNumber = "";
		String expiryDate = "";
		//设备卡片序列号
		String macID = PSamCardApi.Return_CSN();
		String terminalID = "";
		
		//取商户号，终端号的指令
		byte[] dataBack = PSamCardApi.DeviceGetTNO();
		// The terminal ID is optional here. If the block is missing or its status is not 0x9000,
		// the swipe still runs with an empty terminalID.
		if(dataBack != null && (dataBack[dataBack.length - 2] == (byte) 0x90 && dataBack[dataBack.length - 1] == (byte) 0x00)){
			Log.d(tag,"getMerchantIDTerminalID指令返回" + Utils.bytesToHexString(dataBack,  dataBack.length));
			//商户号占前15字节
			byte[] merchantIDTmp = new byte[15];
			//终端号占其后8字节
			byte[] terminalIDTmp = new byte[8];
			System.arraycopy(dataBack,0,merchantIDTmp,0,15);
			System.arraycopy(dataBack, 15, terminalIDTmp, 0, 8);
			Utils.bytesToHexString(terminalIDTmp, terminalIDTmp.length);
			terminalID = hexByteToStr(terminalIDTmp);
		}
		else {
			Log.d(tag,"getMerchantIDTerminalID指令返回数据有误");
		}
		
		//金额
		String amount = paddingLeft(String.valueOf(doTime));
		byte[]  amounts = PSamCardApi.getAmountBytes(amount);
		
		//交易时间
		byte[] tradeTime = PSamCardApi.str2Bcd("141201111111");
		// The random-data length decides both the params size and the frame size below.
		int psamIdlen = 0;
		if(psamId != null)
		{
			psamIdlen = psamId.length;
		}
		
		//组请求指令
		byte[] params = new byte[14+ psamIdlen];
		// Params layout: bytes 0–5 amount, 6–11 trade time as BCD, 12 transaction type, 13 a fixed
		// value, then the random data from byte 14.
		System.arraycopy(amounts, 0, params, 0, 6);
		System.arraycopy(tradeTime, 0, params, 6, 6);
		//交易类型
		params[12] = 0x31;
		// The transaction type in byte 12 is fixed in this method; checkCard takes it from svrCode
		// instead.
		params[13] = 0x64;
		if(psamIdlen != 0){
			System.arraycopy(psamId, 0, params, 14,psamIdlen);
		}
		// Replies longer than 300 bytes cannot fit this buffer.
		byte[] returnData = new  byte[300];
		byte[] requestData = new byte[19];
		// The frame header is F0 F0 00 00 followed by a length byte; params start at byte 5.
		requestData[0] = (byte) 0xF0;
		requestData[1] = (byte) 0xF0;
		requestData[4] = (byte) 0x0E;
		// The frame is the 19-byte base plus the random data. For example, with 8 random bytes: 27
		// bytes, which equals 5 header bytes plus 22 params bytes.
		byte[] cardCMD = new byte[psamIdlen + requestData.length];
		// Overwrites the 0x0E written just above with the real params length, e.g. 14 + 8 = 22.
		requestData[4] = (byte) params.length;
		System.arraycopy(requestData, 0, cardCMD, 0, requestData.length);
		// Copied after the header so params overwrite the zero tail of requestData from byte 5.
		System.arraycopy(params, 0, cardCMD, 5, params.length);
		// Blocks up to 3000 ms and returns the reply length; zero or less means no usable reply.
		int retLen = deviceApi.transCommand(cardCMD,cardCMD.length,returnData,3000L);
		if(retLen <= 0){
			Log.e(tag,"刷卡指令返回错误");
		}
		else{
			byte[] cardRevBytes = new byte[retLen];
			System.arraycopy(returnData, 0, cardRevBytes, 0, retLen);
			Log.d(tag,"刷卡指令返回"+statusWord(cardRevBytes));
			// The last two bytes are the status word; only 0x9000 leads to card-data parsing.
			if((cardRevBytes[cardRevBytes.length -2] ==(byte) 0x90 && cardRevBytes[cardRevBytes.length -1] ==(byte)0x00)){
				// Byte 0 of the reply is the card type, so the TLV body starts at byte 1 and stops
				// before the status word.
				byte[] data = new byte[cardRevBytes.length -2];
				System.arraycopy(cardRevBytes,1,data,0,cardRevBytes.length -3);
			
				//刷卡
				if(cardRevBytes[0] == 0x00){
					// The parser is built with this fixed tag list; IC replies elsewhere use a
					// longer list up to 12.
					TLVParser parser = new TLVParser(new byte[]{1,2,3,4,5,6,7,8,9,10});
					TLV[] allTlv = parser.getTLVs(data);
					String pin = "";
					String randomData = "11111(hard code)";
					// Fewer than five TLVs means the reply is treated as incomplete, and empty
					// fields with the default random data are reported.
					if(allTlv != null && allTlv.length >= 5){
						// Six TLVs: card number, track 2, track 3, expiry, then random data at
						// index 5.
						if(allTlv.length == 6){
							
							//卡号
							if(allTlv[0].getData() !=null && allTlv[0].getData().length>0){
								cardNumber = Utils.bytesToHexString(allTlv[0].getData(), allTlv[0].getData().length);
								Log.d(this.tag,"checkCard cardNumber:"+masked(cardNumber));
							}
							
							//二磁道数据
							if(allTlv[1].getData() !=null &&allTlv[1].getData().length >0){
								track2 = Utils.bytesToHexString(allTlv[1].getData(), allTlv[1].getData().length);
								Log.d(tag,"checkCard encTrack2Ex:"+masked(track2));
							}
							
							//三磁道数据
							if(allTlv[2].getData() !=null && allTlv[2].getData().length>0){
								track3 = Utils.bytesToHexString(allTlv[2].getData(), allTlv[2].getData().length);
								Log.d(tag,"checkCard encTrack3Ex:"+masked(track3));
							}
							
							//有效期
							if(allTlv[3].getData() !=null && allTlv[3].getData().length > 0){
								expiryDate = Utils.bytesToHexString(allTlv[3].getData(), allTlv[3].getData().length);
								Log.d(tag,"checkCard expiryDate:"+masked(expiryDate));
							}
							
							//随机数
							if(allTlv[5].getData() !=null && allTlv[5].getData().length>0){
								randomData = Utils.bytesToHexString(allTlv[5].getData(), allTlv[5].getData().length);
								Log.d(tag,"checkCard randomNum:"+randomData);
							}
							
						}else if(allTlv.length == 5){
							
							//卡号
							if(allTlv[0].getData() !=null && allTlv[0].getData().length>0){
								// Five TLVs carry no track 3: card number, track 2, expiry, then
								// random data at index 4.
								cardNumber = Utils.bytesToHexString(allTlv[0].getData(), allTlv[0].getData().length);
								Log.d(this.tag,"checkCard cardNumber:"+masked(cardNumber));
							}
							//二磁道数据
							if(allTlv[1].getData() !=null &&allTlv[1].getData().length >0){
								track2 = Utils.bytesToHexString(allTlv[1].getData(), allTlv[1].getData().length);
								Log.d(tag,"checkCard encTrack2Ex:"+masked(track2));
							}
							//有效期
							if(allTlv[2].getData() !=null && allTlv[2].getData().length > 0){
								expiryDate = Utils.bytesToHexString(allTlv[2].getData(), allTlv[2].getData().length);
								Log.d(tag,"checkCard expiryDate:"+masked(expiryDate));
							}
							//随机数
							if(allTlv[4].getData() !=null && allTlv[4].getData().length>0){
								randomData = Utils.bytesToHexString(allTlv[4].getData(), allTlv[4].getData().length);
								Log.d(tag,"checkCard randomNum:"+randomData);
							}
						}
						// 去掉卡号末尾的填充位
						if(cardNumber.indexOf("f")>0)
							cardNumber = cardNumber.substring(0,cardNumber.length()-1);
						
						//单独发起输入密码的命令
						byte[] cmd = new byte[5];
						// PIN request frame F0 F1 00 00 00, sent after the card data is read. The
						// cardholder PIN is read as a separate command.
						cmd[0] = (byte) 0xF0;
						cmd[1] = (byte) 0xF1;
						
						// A null reply leaves pin empty and the card info is still reported.
						byte[] rePin = PSamCardApi.TRANSCOMMAND(cmd);
						if(rePin != null){
							Log.d(tag, "requestPIN指令返回" + statusWord(rePin));
							// A 0x9000 reply yields the bytes before the status word as hex; any
							// other status leaves pin empty.
							if(rePin[rePin.length-2] ==(byte)0x90 && rePin[rePin.length-1] ==(byte)0x00){
								pin = Utils.bytesToHexString(rePin, rePin.length - 2);
							}
						}
					}else{
						Log.d(tag,"checkCard返回信息不全！");
					}
					// Called after parsing whether or not the TLVs were complete, so missing
					// fields arrive as empty strings.
					callBack.onReceiveCardInfo("此参数保留", macID, terminalID, "", track2, track3, pin, randomData, cardNumber, expiryDate, "");
				}
				else{//非磁条卡
					Log.e(tag,"检测到非磁条卡刷卡动作");
				}
				// Runs for magnetic and non-magnetic results alike, to end the device-side
				// transaction after any 0x9000 swipe reply.
				emvStop();
			}else{			
				Log.e(tag,"刷卡指令数据返回不正确");
			}
		}
    }

	/**
	 * Left-pads with zeros to the next multiple of 12 characters. "100": 3 % 12 = 3, so 9 zeros
	 * are added. An empty string or any length divisible by 12 is returned unchanged. A
	 * 13-character string becomes 24 characters.
	 */
	public String paddingLeft(String str) {

		int len = 12;
		// The remainder, not the length itself, sets the padding, so inputs over 12 characters pad
		// to 24, 36 and so on.
		int strlen = str.length() % len;
		String extarStr = "";
		int padLen = len - strlen;
		// padLen equals len only when the remainder is 0, which means the string is already
		// aligned and needs no zeros.
		if (padLen != len) {
			for (int i = 0; i < padLen; i++) {
				extarStr += "0";
			}
			str = extarStr + str;
		}
		return str;
	}
	
	/**
	 * Full card-read request. doTime is the amount, the 12-character cardType string is
	 * BCD-encoded as the trade time, and svrCode fills the transaction-type byte. Magnetic results
	 * go to onReceiveCardInfo followed by emvStop. IC results with six TLVs go to
	 * onReceiveEMVStartResult.
	 */
	@Override
	public void checkCard(int type, byte[] psamId, String doTime,String cardType,byte svrCode){
		/*
		 * 参数检查 
		 * 1.随机数长度只能为0、3或8 byte
		 * 2.金额不超过12位
		 * 3.交易时间为12位
		 */
		if(! isDeviceConnected()){
			Log.e(tag, "无设备连接，无法通讯！");
			return;
		}
		
		if(!(psamId == null || psamId.length == 0 || psamId.length == 3 || psamId.length == 8))
		{
			Log.e(tag, "传入的随机数不对！");
			callBack.onReceiveError("F4", 4, "传入的随机数长度不对！");
			return;
		}
		// The 12-digit limit matches the 6-byte amount slot in params; longer values are rejected
		// rather than padded to 24.
		if(doTime.length()>12){
			Log.e(tag, "传入的交易金额长度不对！");
			callBack.onReceiveError("01", 4, "传入的交易金额长度不对！");
			return;
		}
		// cardType must be exactly 12 characters, because it is packed into the 6-byte trade-time
		// slot.
		if(cardType.length()!=12){
			Log.e(tag, "传入的交易时间不对！");
			callBack.onReceiveError("01", 4, "传入的交易时间长度不对！");
			return;
		}
		
		String pin = "";
		String cardNumber = "";
		String expiryDate = "";
		//设备卡片序列号
		String macID = PSamCardApi.Return_CSN();
		// Default reported when the device reply carries no random-data TLV.
		String randomData = "11111(hard code)";
		String terminalID = "";
		
		//取商户号，终端号的指令
		byte[] dataBack = PSamCardApi.DeviceGetTNO();
		if(dataBack != null && (dataBack[dataBack.length - 2] == (byte) 0x90 && dataBack[dataBack.length - 1] == (byte) 0x00)){
			Log.d(tag,"getMerchantIDTerminalID指令返回" + Utils.bytesToHexString(dataBack,  dataBack.length));
			//商户号占前15字节
			byte[] merchantIDTmp = new byte[15];
			//终端号占其后8字节
			byte[] terminalIDTmp = new byte[8];
			System.arraycopy(dataBack,0,merchantIDTmp,0,15);
			System.arraycopy(dataBack, 15, terminalIDTmp, 0, 8);
			Utils.bytesToHexString(terminalIDTmp, terminalIDTmp.length);
			terminalID = hexByteToStr(terminalIDTmp);
		}
		else {
			Log.d(tag,"getMerchantIDTerminalID指令返回数据有误");
		}
		
		//金额
		String amount = paddingLeft(String.valueOf(doTime));
		byte[]  amounts = PSamCardApi.getAmountBytes(amount);
		//交易时间
		byte[] tradeTime = PSamCardApi.str2Bcd(cardType);
		// psamId was already checked to be null, empty, 3 or 8 bytes, so params is 14, 17 or 22
		// bytes.
		int psamIdlen = 0;
		if(psamId != null)
		{
			psamIdlen = psamId.length;
		}
		
		//组请求指令
		byte[] params = new byte[14+ psamIdlen];
		System.arraycopy(amounts, 0, params, 0, 6);
		System.arraycopy(tradeTime, 0, params, 6, 6);
		//交易类型
		params[12] = svrCode;
		// Only byte 12 comes from the caller; byte 13 is the same fixed value used by every swipe
		// command here.
		params[13] = 0x64;
		if(psamIdlen != 0){
			System.arraycopy(psamId, 0, params, 14,psamIdlen);
		}
		byte[] returnData = new  byte[300];
		byte[] requestData = new byte[19];
		requestData[0] = (byte) 0xF0;
		requestData[1] = (byte) 0xF0;
		requestData[4] = (byte) 0x0E;
		byte[] cardCMD = new byte[psamIdlen + requestData.length];
		requestData[4] = (byte) params.length;
		System.arraycopy(requestData, 0, cardCMD, 0, requestData.length);
		System.arraycopy(params, 0, cardCMD, 5, params.length);
		int retLen = deviceApi.transCommand(cardCMD,cardCMD.length,returnData,3000L);
		// Unlike requestCardSwiper, a missing reply is reported as the "01" timeout error.
		if(retLen <= 0){
			Log.e(tag,"刷卡指令返回错误");
			callBack.onReceiveError("01", 4, "指令执行超时");
		}
		else{
			byte[] cardRevBytes = new byte[retLen];
			System.arraycopy(returnData, 0, cardRevBytes, 0, retLen);
			Log.d(tag,"刷卡指令返回"+statusWord(cardRevBytes));
			// A 0x9000 status means card data follows; other statuses are mapped to cancel or
			// timeout errors in the else branch.
			if((cardRevBytes[cardRevBytes.length -2] ==(byte) 0x90 && cardRevBytes[cardRevBytes.length -1] ==(byte)0x00)){
				byte[] data = new byte[cardRevBytes.length -2];
				System.arraycopy(cardRevBytes,1,data,0,cardRevBytes.length -3);
	    	
				//磁条卡
				if(cardRevBytes[0] == 0x00){
					// Magnetic-card path: card-type byte 0x00.
					String track2 = "";
					String track3 = "";
					TLVParser parser = new TLVParser(new byte[]{1,2,3,4,5,6,7,8,9,10});
					TLV[] allTlv = parser.getTLVs(data);
					if(allTlv != null && allTlv.length >= 5){
						if(allTlv.length == 6){
							
							//卡号
							if(allTlv[0].getData() !=null && allTlv[0].getData().length>0){
								cardNumber = Utils.bytesToHexString(allTlv[0].getData(), allTlv[0].getData().length);
								Log.d(this.tag,"checkCard cardNumber:"+masked(cardNumber));
							}
							
							//二磁道数据
							if(allTlv[1].getData() !=null &&allTlv[1].getData().length >0){
								track2 = Utils.bytesToHexString(allTlv[1].getData(), allTlv[1].getData().length);
								Log.d(tag,"checkCard encTrack2Ex:"+masked(track2));
							}
							
							//三磁道数据
							if(allTlv[2].getData() !=null && allTlv[2].getData().length>0){
								track3 = Utils.bytesToHexString(allTlv[2].getData(), allTlv[2].getData().length);
								Log.d(tag,"checkCard encTrack3Ex:"+masked(track3));
							}
							
							//有效期
							if(allTlv[3].getData() !=null && allTlv[3].getData().length > 0){
								expiryDate = Utils.bytesToHexString(allTlv[3].getData(), allTlv[3].getData().length);
								Log.d(tag,"checkCard expiryDate:"+masked(expiryDate));
							}
							
							//随机数
							if(allTlv[5].getData() !=null && allTlv[5].getData().length>0){
								randomData = Utils.bytesToHexString(allTlv[5].getData(), allTlv[5].getData().length);
								Log.d(tag,"checkCard randomNum:"+randomData);
							}
							
						}else if(allTlv.length == 5){
							
							//卡号
							if(allTlv[0].getData() !=null && allTlv[0].getData().length>0){
								cardNumber = Utils.bytesToHexString(allTlv[0].getData(), allTlv[0].getData().length);
								Log.d(this.tag,"checkCard cardNumber:"+masked(cardNumber));
							}
							//二磁道数据
							if(allTlv[1].getData() !=null &&allTlv[1].getData().length >0){
								track2 = Utils.bytesToHexString(allTlv[1].getData(), allTlv[1].getData().length);
								Log.d(tag,"checkCard encTrack2Ex:"+masked(track2));
							}
							//有效期
							if(allTlv[2].getData() !=null && allTlv[2].getData().length > 0){
								expiryDate = Utils.bytesToHexString(allTlv[2].getData(), allTlv[2].getData().length);
								Log.d(tag,"checkCard expiryDate:"+masked(expiryDate));
							}
							//随机数
							if(allTlv[4].getData() !=null && allTlv[4].getData().length>0){
								randomData = Utils.bytesToHexString(allTlv[4].getData(), allTlv[4].getData().length);
								Log.d(tag,"checkCard randomNum:"+randomData);
							}
						}
						// 去掉卡号末尾的填充位
						if(cardNumber.indexOf("f")>0)
							cardNumber = cardNumber.substring(0,cardNumber.length()-1);
						
						//单独发起输入密码的命令
						byte[] cmd = new byte[5];
						cmd[0] = (byte) 0xF0;
						cmd[1] = (byte) 0xF1;	
						
						byte[] rePin = PSamCardApi.TRANSCOMMAND(cmd);
						if(rePin != null){
							Log.d(tag, "requestPIN指令返回" + statusWord(rePin));
							// Success with a body gives the encrypted PIN hex. A bare 0x9000 is
							// replaced by sixteen F characters.
							if(rePin[rePin.length-2] ==(byte)0x90 && rePin[rePin.length-1] ==(byte)0x00){
								// 只有状态字时表示未输入密码
								pin = rePin.length == 2 ? "FFFFFFFFFFFFFFFF"
										: Utils.bytesToHexString(rePin, rePin.length - 2);
							}
							// 0x8005 from the PIN step is reported as a user cancel. It ends the
							// transaction and returns without sending card info.
							if(rePin[rePin.length-2] ==(byte)0x80 && rePin[rePin.length-1] ==(byte)0x05){
								callBack.onReceiveError("0E", 4, "用户取消操作");
								emvStop();
								return;
							}
							// 0x8004 is reported as a PIN timeout, but the card info below is
							// still sent, with pin left empty.
							if(rePin[rePin.length-2] ==(byte)0x80 && rePin[rePin.length-1] ==(byte)0x04){
								callBack.onReceiveError("01", 4, "用户输入超时");
							}
						}
					}else{
						Log.d(tag,"checkCard返回信息不全！");
						callBack.onReceiveError("81", 4, "磁卡数据读取不完整");
					}
					// Reached both with parsed data and after the incomplete-data error, so an
					// "81" error may be followed by card info with empty fields.
					callBack.onReceiveCardInfo("此参数保留", macID, terminalID, "", track2, track3, pin, randomData, cardNumber, expiryDate, "");
					// Ends the device transaction after magnetic card info is reported.
					emvStop();
				}
				//IC卡
				else if(cardRevBytes[0] == 0x01){
					// IC-card path: card-type byte 0x01, parsed with a 12-tag list.
					String track2 = "";
					String cardSeqNum = "";
					String icData = "";
					TLVParser parser = new TLVParser(new byte[]{1,2,3,4,5,6,7,8,9,10,11,12});
					TLV[] allTlv = parser.getTLVs(data);
					if(allTlv != null && allTlv.length >= 5){
						// Only a six-TLV reply is reported here. Five TLVs pass the check above
						// but produce no callback.
						if(allTlv.length == 6){
							//卡序列号
							if(allTlv[0].getData() !=null && allTlv[0].getData().length>0){
								// A "0" is prefixed to the sequence number hex. For example, a
								// one-byte 0x01 becomes "001".
								cardSeqNum = "0" + Utils.bytesToHexString(allTlv[0].getData(), allTlv[0].getData().length);
								Log.d(tag,"checkCard ic cardSeqNum:"+cardSeqNum);
							}
							//卡号
							String icCardNumber;
							if(allTlv[1].getData() !=null && allTlv[1].getData().length>0){
								icCardNumber = Utils.bytesToHexString(allTlv[1].getData(), allTlv[1].getData().length);
								// Removes one trailing padding character when a lowercase f
								// appears after the first position. For example, 20 hex characters
								// ending in f become 19 digits.
								if(icCardNumber.indexOf("f")>0)
									icCardNumber = icCardNumber.substring(0,icCardNumber.length()-1);
								Log.d(tag,"checkCard ic cardNumber:"+masked(icCardNumber));
							}else{
								icCardNumber = "";
							}
							//IC卡数据
							if(allTlv[2].getData() !=null && allTlv[2].getData().length>0){
								icData = Utils.bytesToHexString(allTlv[2].getData(), allTlv[2].getData().length);
								Log.d(tag,"checkCard ic icData:"+masked(icData));
							}
							//二磁道数据
							if(allTlv[3].getData() !=null && allTlv[3].getData().length>0){
								track2 = Utils.bytesToHexString(allTlv[3].getData(), allTlv[3].getData().length);
								Log.d(tag,"checkCard ic encTrack2Ex:"+masked(track2));
							}
							//随机数
							if(allTlv[4].getData() !=null && allTlv[4].getData().length>0){
								randomData = Utils.bytesToHexString(allTlv[4].getData(), allTlv[4].getData().length);
								Log.d(tag,"checkCard randomNum:"+randomData);
							}
							//有效期
							if(allTlv[5].getData() !=null && allTlv[5].getData().length>0){
								expiryDate = Utils.bytesToHexString(allTlv[5].getData(), allTlv[5].getData().length);
								Log.d(tag,"checkCard expiryDate:"+masked(expiryDate));
							}
							
							//单独发起输入密码的命令
							byte[] cmd = new byte[5];
							cmd[0] = (byte) 0xF0;
							cmd[1] = (byte) 0xF1;
							// Same PIN request frame as the magnetic path, with the same status
							// mapping.
							byte[] rePin = PSamCardApi.TRANSCOMMAND(cmd);
							if(rePin != null){
								Log.d(tag, "requestPIN指令返回" + statusWord(rePin));
								if(rePin[rePin.length-2] ==(byte)0x90 && rePin[rePin.length-1] ==(byte)0x00){
									pin = rePin.length == 2 ? "FFFFFFFFFFFFFFFF"
											: Utils.bytesToHexString(rePin, rePin.length - 2);
								}
								if(rePin[rePin.length-2] ==(byte)0x80 && rePin[rePin.length-1] ==(byte)0x05){
									callBack.onReceiveError("0E", 4, "用户取消操作");
									emvStop();
									return;
								}
								if(rePin[rePin.length-2] ==(byte)0x80 && rePin[rePin.length-1] ==(byte)0x04){
									callBack.onReceiveError("01", 4, "用户输入超时");
									// After a PIN timeout the transaction is ended, but the EMV
									// result below is still sent with an empty pin.
									emvStop();
								}
							}
							// This IC path sends no emvStop on success.
							callBack.onReceiveEMVStartResult(macID, terminalID, track2, pin, randomData, expiryDate, icCardNumber, cardSeqNum, icData);
						}
					}else{
						Log.d(tag,"checkCard返回信息不全！");
					}
				}
			}else{			
				Log.e(tag,"刷卡指令数据返回不正确");
				// Non-0x9000 swipe statuses: 0x8005 maps to a user cancel and 0x8027 to a command
				// timeout. Any other status produces only a log line.
				if(cardRevBytes[cardRevBytes.length -2] ==(byte) 0x80 && cardRevBytes[cardRevBytes.length -1] ==(byte)0x05){
					callBack.onReceiveError("0E", 4, "用户按了取消键");
				}
				if(cardRevBytes[cardRevBytes.length -2] ==(byte) 0x80 && cardRevBytes[cardRevBytes.length -1] ==(byte)0x27){
					callBack.onReceiveError("01", 4, "命令执行超时");
				}
			}
		}
	}
/*-------------------------------
 *     获取卡号
  --------------------------------*/

	@Override
	public void requestGetCardCode(int cardType, int timeOut){
		
		// Reads just the card number, using a zero amount, a fixed trade time and a fixed
		// transaction type, with no random data. emvStop always runs once a reply arrives, and
		// onReceiveCardCode then sends the number or an empty string.
		if(! isDeviceConnected()){
			Log.e(tag, "无设备连接，无法通讯！");
			return;
		}
		
		String cardId = "";  
		
		//金额
		String amount = paddingLeft(String.valueOf("000000000000"));
		// "000000000000" is already 12 characters, so paddingLeft leaves it unchanged.
		byte[]  amounts = PSamCardApi.getAmountBytes(amount);
		//交易时间
		byte[] tradeTime = PSamCardApi.str2Bcd("141201111111");
		
		//组请求指令
		byte[] params = new byte[14];
		System.arraycopy(amounts, 0, params, 0, 6);
		System.arraycopy(tradeTime, 0, params, 6, 6);
		//交易类型
		params[12] = 0x31;
		params[13] = 0x64;
		byte[] returnData = new  byte[300];
		byte[] requestData = new byte[19];
		requestData[0] = (byte) 0xF0;
		requestData[1] = (byte) 0xF0;
		requestData[4] = (byte) 0x0E;
		// There is no random data, so the frame is exactly the 19-byte base, with params at bytes
		// 5–18.
		byte[] cardCMD = new byte[requestData.length];
		requestData[4] = (byte) params.length;
		System.arraycopy(requestData, 0, cardCMD, 0, requestData.length);
		System.arraycopy(params, 0, cardCMD, 5, params.length);
		int retLen = deviceApi.transCommand(cardCMD,cardCMD.length,returnData,3000L);
		if(retLen <= 0){
			Log.e(tag,"刷卡指令返回错误");
			// A missing reply is reported as "F3" and ends the transaction; no card-code callback
			// follows.
			callBack.onReceiveError("F3", 5,
					"该版本不支持此指令");
			//结束交易
			emvStop();
		}
		else{
			byte[] cardRevBytes = new byte[retLen];
			System.arraycopy(returnData, 0, cardRevBytes, 0, retLen);
			Log.d(tag,"刷卡指令返回"+statusWord(cardRevBytes));
			if((cardRevBytes[cardRevBytes.length -2] ==(byte) 0x90 && cardRevBytes[cardRevBytes.length -1] ==(byte)0x00)){
				byte[] data = new byte[cardRevBytes.length -2];
				System.arraycopy(cardRevBytes,1,data,0,cardRevBytes.length -3);
	    	
				TLVParser parser = new TLVParser(new byte[]{1,2,3,4,5,6,7,8,9,10});
				TLV[] allTlv = parser.getTLVs(data);
				String cardNumber = "";
				// Four TLVs are enough here, because only the card number is needed.
				if(allTlv != null && allTlv.length >= 4){
					//磁条卡
					if(cardRevBytes[0] == 0x00){
						// The card number is TLV 0 for magnetic cards (type 0x00) and TLV 1 for IC
						// cards (type 0x01). Any other type leaves it empty.
						if(allTlv[0].getData() !=null && allTlv[0].getData().length>0){
							cardNumber = Utils.bytesToHexString(allTlv[0].getData(), allTlv[0].getData().length);
							Log.d(this.tag,"checkCard cardNumber:"+masked(cardNumber));
						}else {
							Log.e(tag, "卡号读取失败!");
						}
					}
					
					//IC卡
					if(cardRevBytes[0] == 0x01){
						if(allTlv[1].getData() !=null && allTlv[1].getData().length>0){
							cardNumber = Utils.bytesToHexString(allTlv[1].getData(), allTlv[1].getData().length);
							Log.d(this.tag,"checkCard cardNumber:"+masked(cardNumber));
						}else {
							Log.e(tag, "卡号读取失败!");
						}
					}
					// Strips one trailing padding character, using the same rule as the other card
					// paths.
					if(cardNumber.indexOf("f")>0)
						cardNumber = cardNumber.substring(0,cardNumber.length()-1);
					
					cardId = cardNumber;
				}else{
					Log.d(tag,"checkCard返回信息不全！");
				}
			}
			
			// Timeout and cancel statuses raise errors, but the empty card code is still reported
			// after emvStop.
			if ((cardRevBytes[cardRevBytes.length - 2] == (byte) 0x80 && cardRevBytes[cardRevBytes.length - 1] == (byte) 0x27)) {
				callBack.onReceiveError("01", 5, "刷卡超时");
			}
			if ((cardRevBytes[cardRevBytes.length - 2] == (byte) 0x80 && cardRevBytes[cardRevBytes.length - 1] == (byte) 0x05)) {
				callBack.onReceiveError("0E", 5, "用户按了取消键");
			}
			//结束交易
			emvStop();
			callBack.onReceiveCardCode(cardId + "");
		}
	}
	
	/**
	 * Frames encData after an F0 A6 header and returns the device reply, minus its status word, as
	 * hex through onReceiveMacDataEnc. Only encData is sent.
	 */
	@Override
	public void requestMacDataEnc(byte[] macData,byte[] encData, int timeOut){
		
		if(! isDeviceConnected()){
			Log.e(tag, "无设备连接，无法通讯！");
			return;
		}
		
		byte[] header;
		int MacSize = encData.length;
		// Lengths under 256 fit in header byte 4 of the 5-byte header.
		if (MacSize <256){
			header = new byte[5];
			header[0] = (byte)0xF0;
			header[1] = (byte)0xA6;
			header[4] = (byte)encData.length;
			
		}else {
			// Longer data uses a 7-byte header with the length big-endian in bytes 5–6. For
			// example, 300 gives 0x01 0x2C.
			header = new byte[7];
			header[0] = (byte)0xF0;
			header[1] = (byte)0xA6;
			header[5] = (byte)(MacSize/256);
			header[6] = (byte)(MacSize%256);
			
		}
		
		byte[] payload = new byte[header.length+encData.length];
		System.arraycopy(header, 0, payload, 0, header.length);
		System.arraycopy(encData, 0, payload, header.length, encData.length);
		
		// Sent through the static PSamCardApi path rather than deviceApi.transCommand.
		byte[] revData = PSamCardApi.TRANSCOMMAND(payload);
		
		if (revData !=null){
			System.out.println(Utils.bytesToHexString(revData, revData.length));
			// A non-null reply that is not 0x9000 maps to "0C"; a null reply maps to "F3".
			if (revData[revData.length-2] == (byte)0x90 && revData[revData.length-1] == 0){
				callBack.onReceiveMacDataEnc(Utils.bytesToHexString(revData, revData.length-2), null);
			} else{
				callBack.onReceiveError("0C", 6,"终端加密失败");
			}
		}else {
			callBack.onReceiveError("F3", 6,"该版本不支持此指令");
		}

	}

	/**
	 * No printer is supported: every call reports failure and the "42" error, even with no device
	 * connected.
	 */
	@Override
	public void requestPrintData(String[] printDatas, int timeOut){
		callBack.onReceivePrintOver(false);
		callBack.onReceiveError("42", 7, "打印失败:没有打印机");
	}
///////////////////////////////EMV 指令接口//////////////////////////////////////	

	@Override
	public void emvUpdateParam(int type, int intType, byte[] datas,
			int timeOut) {

			// intType 0 sends AID data and intType 1 sends RID data. Both use header F0 A3, and
			// byte 2 of the header tells them apart. Exceptions map to a generic "01" failure.
			try {
				if(! isDeviceConnected()){
					Log.e(tag, "无设备连接，无法通讯！");
					return;
				}
				
				int MacSize = datas.length;
				// The payload is sized for a 5-byte header plus datas.
				byte[] payload = new byte[MacSize + 5];
				if(intType == 0){
					byte[] header = new byte[5];
					header[0] = (byte) 0xF0;
					header[1] = (byte) 0xA3;
					// The length is stored in one byte, so datas of 256 bytes or more is recorded
					// modulo 256.
					header[4] = (byte) datas.length;
					
					System.arraycopy(header, 0, payload, 0, header.length);
					System.arraycopy(datas, 0, payload, header.length, datas.length);
					
				}
				if(intType == 1){
					byte[] header = new byte[5];
					header[0] = (byte) 0xF0;
					header[1] = (byte) 0xA3;
					// Byte 2 set to 0x01 is the only difference between the RID header and the AID
					// header.
					header[2] = (byte) 0x01;
					header[4] = (byte) datas.length;
				
					System.arraycopy(header, 0, payload, 0, header.length);
					System.arraycopy(datas, 0, payload, header.length, datas.length);
					
				}
				
				byte[] revData = null;
				if (intType == 0) {
					Log.d(tag, "准备更新AID参数");
					revData = PSamCardApi.TRANSCOMMAND(payload);
				} else if (intType == 1) {
					Log.d(tag, "准备更新RID参数");
					revData = PSamCardApi.TRANSCOMMAND(payload);
				} else {
					// For any other intType, revData stays null, so the null-reply branch below
					// also runs after these callbacks.
					Log.e(tag, "POS参数类型不对");
					callBack.onReceiveUpdateParam(false);
					callBack.onReceiveError("FC", 8, "传入的POS参数类型不对");
				}
				
				// On success only onReceiveUpdateParam(true) fires. On a bad status only the "01"
				// error fires, with no false result callback.
				if (revData != null) {
					Log.d(tag, "emvUpdateParam指令返回"
							+ Utils.bytesToHexString(revData, revData.length));
					if (revData[revData.length - 2] == (byte) 0x90
							&& revData[revData.length - 1] == 0) {
						
						Log.d(tag, "参数更新成功！");
						callBack.onReceiveUpdateParam(true);
					} else {
						Log.e(tag, "更新AID/RID失败");
						callBack.onReceiveError("01", 8, "参数更新失败");
					}
				} else {
					Log.e(tag, "emvUpdateParam指令返回null");
					Log.e(tag, "更新AID/RID失败");
					callBack.onReceiveUpdateParam(false);
					callBack.onReceiveError("F3", 8, "该版本不支持此指令");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(tag, "更新AID/RID失败");
				callBack.onReceiveUpdateParam(false);
				callBack.onReceiveError("01", 8, "未知原因导致的参数更新失败");
			}

	}


	/**
	 * Starts an IC transaction using the current clock as trade time and amount as the amount. The
	 * device reply must report card type 0x01 with six TLVs. A non-IC card or a bad status ends
	 * the transaction with a "01" error. A missing reply is only logged.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void emvStart(int type, int channel, String doTime, String stime,
			String amount, String randomNu, boolean pin, int timeOut) {

			if(! isDeviceConnected()){
				Log.e(tag, "无设备连接，无法通讯！");
				return;
			}
			
    		String cardNumber = "";
    		String cardSeqNum = "";
    		String icData = "";
    		//设备卡片序列号
    		String macID = PSamCardApi.Return_CSN();
    		String terminalID = "";

    		//取商户号，终端号的指令
    		byte[] dataBack = PSamCardApi.DeviceGetTNO();
    		if(dataBack != null && (dataBack[dataBack.length - 2] == (byte) 0x90 && dataBack[dataBack.length - 1] == (byte) 0x00)){
    			Log.d(tag,"getMerchantIDTerminalID指令返回" + Utils.bytesToHexString(dataBack,  dataBack.length));
    			//商户号占前15字节
    			byte[] merchantIDTmp = new byte[15];
    			//终端号占其后8字节
    			byte[] terminalIDTmp = new byte[8];
    			System.arraycopy(dataBack,0,merchantIDTmp,0,15);
    			System.arraycopy(dataBack, 15, terminalIDTmp, 0, 8);
    			Utils.bytesToHexString(terminalIDTmp, terminalIDTmp.length);
    			terminalID = hexByteToStr(terminalIDTmp);
    		}
    		else {
    			Log.d(tag,"getMerchantIDTerminalID指令返回数据有误");
    		}
    		
    		//金额
    		String money = amount;
    		// The amount is padded to 12 digits before encoding, e.g. "1" becomes eleven zeros
    		// followed by 1.
    		amount = paddingLeft(money);
    		//交易时间
    		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");//设置日期格式
    		// The yyMMddHHmmss pattern gives exactly 12 digits for the 6-byte BCD time slot.
    		String time = sdf.format(new Date());
    		byte[]  amounts = PSamCardApi.getAmountBytes(amount);
    		byte[] tradeTime = PSamCardApi.str2Bcd(time);
    		
    		//组请求指令
    		byte[] params = new byte[14];
    		System.arraycopy(amounts, 0, params, 0, 6);
    		System.arraycopy(tradeTime, 0, params, 6, 6);
    		//交易类型
    		params[12] = 0x31;
    		params[13] = 0x64;
    		byte[] returnData = new  byte[300];
    		byte[] requestData = new byte[19 ];
    		requestData[0] = (byte) 0xF0;
    		requestData[1] = (byte) 0xF0;
    		requestData[4] = (byte) 0x0E;
    		byte[] cardCMD = new byte[requestData.length];
    		requestData[4] = (byte) params.length;
    		System.arraycopy(requestData, 0, cardCMD, 0, requestData.length);
    		System.arraycopy(params, 0, cardCMD, 5, params.length);
    		// The caller's timeOut is used here instead of the fixed 3000 ms used by other
    		// requests.
    		int retLen = deviceApi.transCommand(cardCMD,cardCMD.length,returnData,timeOut);
    		if(retLen <= 0){
    			Log.e(tag,"刷卡指令返回错误");
    		}
    		else{
    			byte[] cardRevBytes = new byte[retLen];
    			System.arraycopy(returnData, 0, cardRevBytes, 0, retLen);
    			Log.d(tag,"刷卡指令返回"+statusWord(cardRevBytes));
    			if((cardRevBytes[cardRevBytes.length -2] ==(byte) 0x90 && cardRevBytes[cardRevBytes.length -1] ==(byte)0x00)){
    				byte[] data = new byte[cardRevBytes.length -2];
    				System.arraycopy(cardRevBytes,1,data,0,cardRevBytes.length -3);
    				
    				//IC卡
    				if(cardRevBytes[0] == 0x01){
    					// IC replies use a 12-tag parser list, in the same order as checkCard's IC
    					// path: sequence number, card number, IC data, track 2, random data,
    					// expiry.
    					TLVParser parser = new TLVParser(new byte[]{1,2,3,4,5,6,7,8,9,10,11,12});
    					TLV[] allTlv = parser.getTLVs(data);
    					if(allTlv != null && allTlv.length >= 5){
    						if(allTlv.length == 6){
    							//卡序列号
    							if(allTlv[0].getData() !=null && allTlv[0].getData().length>0){
    								// Unlike checkCard, no "0" is prefixed to the sequence number
    								// here.
    								cardSeqNum = Utils.bytesToHexString(allTlv[0].getData(), allTlv[0].getData().length);
    								Log.d(tag,"checkCard ic cardSeqNum:"+cardSeqNum);
    							}
    							//卡号
    							if(allTlv[1].getData() !=null && allTlv[1].getData().length>0){
    								cardNumber = Utils.bytesToHexString(allTlv[1].getData(), allTlv[1].getData().length);
    								if(cardNumber.indexOf("f")>0)
    									cardNumber = cardNumber.substring(0,cardNumber.length()-1);
    								Log.d(tag,"checkCard ic cardNumber:"+masked(cardNumber));
    							}
    							//IC卡数据
    							if(allTlv[2].getData() !=null && allTlv[2].getData().length>0){
    								icData = Utils.bytesToHexString(allTlv[2].getData(), allTlv[2].getData().length);
    								Log.d(tag,"checkCard ic icData:"+masked(icData));
    							}
    							//二磁道数据
    							String track2;
    							if(allTlv[3].getData() !=null && allTlv[3].getData().length>0){
    								track2 = Utils.bytesToHexString(allTlv[3].getData(), allTlv[3].getData().length);
    								Log.d(tag,"checkCard ic encTrack2Ex:"+masked(track2));
    							}else{
    								track2 = "";
    							}
    							//随机数
    							String randomNum;
    							if(allTlv[4].getData() !=null && allTlv[4].getData().length>0){
    								randomNum = Utils.bytesToHexString(allTlv[4].getData(), allTlv[4].getData().length);
    								Log.d(tag,"checkCard randomNum:"+randomNum);
    							}else{
    								randomNum = "";
    							}
    							//有效期
    							String expiryDate;
    							if(allTlv[5].getData() !=null && allTlv[5].getData().length > 0){
    								expiryDate = Utils.bytesToHexString(allTlv[5].getData(), allTlv[5].getData().length);
    								Log.d(tag,"checkCard expiryDate:"+masked(expiryDate));
    							}else{
    								expiryDate = "";
    							}
    							
    							//单独发起输入密码的命令
    							byte[] cmd = new byte[5];
    							cmd[0] = (byte) 0xF0;
    							cmd[1] = (byte) 0xF1;
    							byte[] rePin = PSamCardApi.TRANSCOMMAND(cmd);
    							String pin1;
    							if(rePin != null){
    								Log.d(tag, "requestPIN指令返回" + statusWord(rePin));
    								if(rePin[rePin.length-2] ==(byte)0x90 && rePin[rePin.length-1] ==(byte)0x00){
    									pin1 = Utils.bytesToHexString(rePin, rePin.length - 2);
    								}else{
    									pin1 = "";
    								}
    							}else{
    								pin1 = "";
    							}
    							// A bare 0x9000 PIN reply gives an empty pin here, not the sixteen
    							// F characters that checkCard uses.
    							callBack.onReceiveEMVStartResult(macID, terminalID, track2, pin1, randomNum, expiryDate, cardNumber, cardSeqNum, icData);
    						}
    					}else{
    						Log.d(tag,"checkCard返回信息不全！");
    					}
    				}
    				else{
    					// The transaction is ended before the error is reported.
    					emvStop();
    					Log.e(tag,"检测到非IC卡刷卡动作");
    					callBack.onReceiveError("01", 9, "检测到非IC卡刷卡动作");
    				}
    			}else{
    				// Any non-0x9000 swipe status is reported as the same generic "01" error.
    				emvStop();
    				Log.e(tag,"设备响应刷卡指令有误!");
    				callBack.onReceiveError("01", 9, "设备响应刷卡指令有误");
    			}
    		}
		}
	
	/**
	 * Reports two nulls whenever a device is connected; arpc is not sent to the device.
	 */
	@Override
	public void emvOnlineDataProcess(int type, String arpc,
			int timeOut) {

			if(! isDeviceConnected()){
				Log.e(tag, "无设备连接，无法通讯！");
				return;
			}
			callBack.onReceiveEMVOnlineDataProcessResult(null, null);
	}


	/**
	 * Sends the result-confirm command that ends a device-side transaction. Card-reading methods
	 * call it, and it reports only to the log, never through the callback.
	 */
	@Override
	public void emvStop() {

			if(! isDeviceConnected()){
				Log.e(tag, "无设备连接，无法通讯！");
				return;
			}
			
			// A null reply means the device did not answer; both success and failure statuses are
			// only logged.
			byte[] revData = PSamCardApi.DeviceResultConfirm();
			if(revData == null){
				Log.e(tag,"设备无响应");
			}
			else{
				Log.d(tag, "结束交易指令返回" + Utils.bytesToHexString(revData,
						revData.length));
				if (revData[revData.length - 2] == (byte) 0x90
						&& revData[revData.length - 1] == (byte) 0x00) {
					Log.d(tag,"结束交易指令执行成功");
				} else {
					Log.e(tag,"结束交易指令执行失败");
				}
			}
	}
	
	/**
	 * Converts each byte to one character by its code. Bytes 0x41 0x42 give "AB", and an empty
	 * array gives "".
	 */
	public static String hexByteToStr(byte[] data) {

		String str = "";
		for (int i = 0; i < data.length; i++) {
			// The byte is sign-extended before narrowing, so values 0x80–0xFF become characters
			// U+FF80–U+FFFF, not U+0080–U+00FF.
			char temp = (char) data[i];
			str += temp;
		}
		return str;
	}

	/**
	 * Hides sensitive values in logs, keeping only the length. For example, a 16-character card
	 * number logs as "***(16)".
	 */
	private static String masked(String value) {
		return value == null ? "null" : "***(" + value.length() + ")";
	}

	/**
	 * Returns the last two bytes as hex for logging, or "" when the reply is null or shorter than
	 * two bytes.
	 */
	private static String statusWord(byte[] response) {
		if (response == null || response.length < 2) {
			return "";
		}
		return Utils.bytesToHexString(new byte[] { response[response.length - 2], response[response.length - 1] }, 2);
	}

	/**
	 * Sends the F0 B1 open-card command. The boolean result and the onOpenCard callback always
	 * carry the same value.
	 */
	@Override
        public boolean openCard(){
            if(! isDeviceConnected()){
                    Log.e(tag, "无设备连接，无法通讯！");
                    callBack.onOpenCard(false);
                    return false;
            }else{
                byte[] cmd = new byte[5];
                cmd[0] = (byte) 0xF0;
                cmd[1] = (byte) 0xB1;
                // Byte 3 is 0x03 and byte 4 is zero, in the same layout as closeCard and
                // resetCard.
                cmd[3] = 0x03;
                byte[] dtb = new byte[300];
                int len = deviceApi.transCommand(cmd, cmd.length, dtb, 3000L);
                if(len <= 0){
                    Log.e(tag, "数据返回长度:！"+len);
                    callBack.onOpenCard(false);
                    return false;
                }else{
                    byte[] data = new byte[len];
                    System.arraycopy(dtb, 0, data, 0, len);
                    Log.d(tag, "打开卡指令返回:"+Utils.bytesToHexString(data, data.length));
                    if(data[data.length-2] == (byte)0x90 && data[data.length-1] == (byte)0x00){
                        Log.d(tag, "打开卡指令执行成功");
                        callBack.onOpenCard(true);
                        return true;
                    }else{
                        Log.e(tag, "打开卡指令执行失败");
                        callBack.onOpenCard(false);
                        return false;
                    }
                }
            }
    }

    /**
     * Same framing as openCard with instruction B2; reports through onCloseCard and returns the
     * same result.
     */
    @Override
    public boolean closeCard(){
        if(! isDeviceConnected()){
                Log.e(tag, "无设备连接，无法通讯！");
                callBack.onCloseCard(false);
                return false;
        }else{
            byte[] cmd = new byte[5];
            cmd[0] = (byte) 0xF0;
            cmd[1] = (byte) 0xB2;
            cmd[3] = 0x03;
            byte[] dtb = new byte[300];
            int len = deviceApi.transCommand(cmd, cmd.length, dtb, 3000L);
            if(len <= 0){
                Log.e(tag, "数据返回长度:！"+len);
                callBack.onCloseCard(false);
                return false;
            }else{
                byte[] data = new byte[len];
                System.arraycopy(dtb, 0, data, 0, len);
                Log.d(tag, "关闭卡指令返回:"+Utils.bytesToHexString(data, data.length));
                if(data[data.length-2] == (byte)0x90 && data[data.length-1] == (byte)0x00){
                    Log.d(tag, "关闭卡指令执行成功");
                    callBack.onCloseCard(true);
                    return true;
                }else{
                    Log.e(tag, "关闭卡指令执行失败");
                    callBack.onCloseCard(false);
                    return false;
                }
            }
        }
    }
    /**
     * Same framing as openCard with instruction C2; reports through onResetCard and returns the
     * same result.
     */
    @Override
    public boolean resetCard(){
        if(! isDeviceConnected()){
                Log.e(tag, "无设备连接，无法通讯！");
                callBack.onResetCard(false);
                return false;
        }else{
            byte[] cmd = new byte[5];
            cmd[0] = (byte) 0xF0;
            cmd[1] = (byte) 0xC2;
            cmd[3] = 0x03;
            byte[] dtb = new byte[300];
            int len = deviceApi.transCommand(cmd, cmd.length, dtb, 3000L);
            if(len <= 0){
                Log.e(tag, "数据返回长度:！"+len);
                callBack.onResetCard(false);
                return false;
            }else{
                byte[] data = new byte[len];
                System.arraycopy(dtb, 0, data, 0, len);
                Log.d(tag, "卡片复位指令返回:"+Utils.bytesToHexString(data, data.length));
                if(data[data.length-2] == (byte)0x90 && data[data.length-1] == (byte)0x00){
                    Log.d(tag, "卡片复位指令执行成功");
                    callBack.onResetCard(true);
                    return true;
                }else{
                    Log.e(tag, "卡片复位指令执行失败");
                    callBack.onResetCard(false);
                    return false;
                }
            }
        }
    }

    /**
     * Passes a raw APDU of at least 5 bytes to the device. It returns the reply hex without the
     * status word only on 0x9000, and sends the same value to onSendAPDU. Every failure returns
     * null and calls back with null.
     */
    @Override
    public String sendAPDU(byte[] cmdApdu){
        if(! isDeviceConnected()){
                Log.e(tag, "无设备连接，无法通讯！");
                callBack.onSendAPDU(null);
                return null;
        }else{
            if(cmdApdu.length < 5){
                Log.e(tag, "发送的指令不正确！");
                callBack.onSendAPDU(null);
                return null;
            }else if(cmdApdu[0] == (byte)0xF0 || cmdApdu[0] == (byte)0xFE){
                Log.e(tag, "不允许发送F0或者FE开头的数据！");
                callBack.onSendAPDU(null);
                return null;
            }else{
                byte[] dtb = new byte[300];
                int len = deviceApi.transCommand(cmdApdu, cmdApdu.length, dtb, 3000L);
                if(len <= 0){
                    Log.e(tag, "数据返回长度:"+len);
                    callBack.onSendAPDU(null);
                    return null;
                }else{
                    byte[] data = new byte[len];
                    System.arraycopy(dtb, 0, data, 0, len);
                    Log.d(tag, "sendAPDU指令返回:"+Utils.bytesToHexString(data, data.length));
                    if(data[data.length-2] == (byte)0x90 && data[data.length-1] == (byte)0x00){
                        Log.d(tag, "sendAPDU指令执行成功");
                        // The hex conversion is done twice, once for the callback and once for the
                        // return value.
                        callBack.onSendAPDU(Utils.bytesToHexString(data, data.length-2));
                        return Utils.bytesToHexString(data, data.length-2);
                    }else{
                        Log.e(tag, "sendAPDU指令执行失败");
                        callBack.onSendAPDU(null);
                        return null;
                    }
                }
            }
        }
    }

}
