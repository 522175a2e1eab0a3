package com.cylalix.mpos.api;

/**
 * @描述 Pos设备操作类
 */
public interface IRequestPosInteface {

	/**
	 * 请求pos获取设备信息
	 * 
	 * @param infoType C
	 *            0x43 请求Pos机返回厂商编号、终端型号、终端硬件版本号
	 * @param delaypos
	 *            超时时间 0 无超时
	 */
	void requestDeviceInfo(int infoType, int delaypos);

	/**
	 * 检测磁条卡/IC卡
	 * 
	 * @param checktype
	 *            M 要检测的卡类型 00 品字读卡器（即可以同时读SAM卡） 02磁条卡 05 IC卡 06 NFC卡(old) 07
	 *            NFC卡(new) 示例如下： ※检测ic卡：“05” 检测磁条卡：“02” 检测ic卡和磁条卡：“0502”
	 * @param amount
	 *            M 参考符合怕格式的交易金额 为6个字节bcd码(程序如果处理后金额，则传去掉小数点的金额字符串)
	 * @param date
	 *            M 表示日期 为6个字节bcd码(160101 ) (程序生成)
	 * @param time
	 *            M 表示时间 为3个字节的bcd码(235959) (程序生成)
	 * @param cardType
	 *            M 交易类型 00 TLV格式 01 定长格式
	 * 
	 */
	 void checkCard(int checktype, byte[] amount, String date, String time, byte cardType );

	/**
	 * 设置回调接口
	 */
	void setCallBack(ICallBackPosInteface callBack);

	/**
	 * 产生MAC
	 * 
	 * @param macdata
	 *            M 用于产生MAC的数据
	 * @param mackey
	 *            M 用于产生MAC的密钥，48个字节（16进制），If (data0 .. data24=0) then MAC key
	 *            index = 2 (cisco card type) 代表是用cisco卡计算mac
	 * @param macMode
	 *            M 用于指定计算MAC算法 默认传0x04
	 *            02：ANSI CRC32；03：X.25（国际标准 CCITT ） ；04：国密异或算法。
	 */
	void requestMacDataEnc(byte[] macdata, byte[] mackey, int macMode);

	/**
	 * 请求pos进行签到
	 * 
	 * @param signUpGetStatusCode
	 *            90 请求签到需要提前签到，主要为了后续的动态密码
	 * @param translation
	 *            M 跳转到画面 （00 手输卡号界面、03 刷卡界面 ）
	 * @param timeOut
	 *            M 为2个字节的bcd码（实际值），表示等待时间最大为255秒 例如：“0140” 最长等待个64秒
	 */
	 void requestPosSignUp(int signUpGetStatusCode, int mode,
			String translation, String timeOut, int flag);

	/**
	 * 请求pos机进行打印 如果是包含汉字（GBK编码）的字符串 请自行生产字符串偏发
	 * 
	 * @param printData
	 *            M 需要打印的数据(以“&” 作为打印原始串的分隔符，可以打印0-100行)
	 * @param printResultCode
	 *            91
	 */
	 void requestPrintData(String[] printData, int printResultCode);

	/**
	 * 停止
	 */
	 void requestCloseDevice();

	/**
	 * 请求打开蓝牙pos机
	 * 
	 * @param signUpGetStatusCode
	 *            90 为了获取从签到获取的结果 一般为00
	 * @param bluetoothAddress
	 *            M 设备MAC地址，不使用蓝牙时可不传
	 * @param timeout
	 *            M 为2个字节的bcd码（实际值），表示等待时间最大为255秒 例如：“0140” 最长等待个64秒
	 *            当设置为零时表示无超时，蓝牙pos机将一直执行
	 */
	 void requestOpenDevice(int signUpGetStatusCode,
			String bluetoothAddress, int timeout);

	/**
	 * 等待刷卡
	 */
	 void requestCardSwiper(int prametype, byte[] macdata,
			String translation, int timeOut);

	/**
	 * 读卡器向Pos输出终端数据
	 */
	 void emvStart(int signUpGetStatusCode, int type,
			String amount, String linejectedamount,  String transNo,  String reserDate,
			boolean qpbocResult,int timeOut);

	/**
	 * 请求获取IC卡数据
	 */
	 void emvOnlineDataProcess(int signUpGetStatusCode,
			String scripts, int cardTypeSimple);

	/**
	 * 请求更新参数
	 * 认证中心公钥、AID参数、终端模式
	 * （PBOC_EMV、PBOC_QPBOC、QPBOC、PBOC、EMV）
	 * 
	 */
	 void emvUpdateParam(int signUpGetStatusCode, int PbocQpBoc,byte[] xmlData, int updataMode);

	/**
	 * 停止EMV流程
	 */
	 void emvStop();

	/**
	 * 获取超时振动码传递cardnumber号
	 */
	 void requestGetCardCode(int getResultCode , int timeOut);
	
	/**
	 * open操作
	 */
	 boolean openCard();

	 /**
	  * This sends one APDU command and returns the reply as a String. Unlike most request methods
	  * here it returns its answer directly. ICallBackPosInteface also declares onSendAPDU with a
	  * String argument. Handling of a null or empty command is left to the implementation.
	  */
	 String sendAPDU(byte[] command);

	/**
	 * close操作
	 */
	 boolean closeCard();

	/**
	 * reset操作
	 */
	 boolean resetCard();
}
