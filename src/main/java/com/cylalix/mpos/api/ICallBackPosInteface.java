package com.cylalix.mpos.api;

/**
 * @描述 Pos设备回调接口
 */
public interface ICallBackPosInteface {

	/**
	 * 获取设备信息回调接口
	 * 
	 * @param cmdSts
	 *            命令状态，"00"表示成功
	 * @param deviceInfo
	 *            设备信息
	 */
	void onReceiveDeviceInfo(String cmdSts, String deviceInfo);

	/**
	 * 检测磁条卡/IC卡加密回调接口
	 * 
	 * @param result
	 *            操作结果 0x20(用户取消) 0x21(操作超时)
	 * @param cardType
	 *            卡类型 02磁条卡 05 IC卡 06 NFC卡(old) 07 NFC卡(new) 缺省表示成功
	 * @param track2Data
	 *            二磁道数据 集成控件根据实际情况传入
	 * @param track3Data
	 *            三磁道数据 集成控件根据实际情况传入
	 */
	void onReceiveCardInfo(String result, String cardType, String track2Data,
			String track3Data, String cardSerialNumber, String cardInfoDatas,String field55,String nfcData, String posFlag,
			String extraInfo, String extraFlag);

	/**
	 * 获取超时时间返回的卡号回调接口
	 * 
	 * @param cardNumber
	 *            返回卡号
	 */
	void onReceiveCardCode(String cardNumber);

	/**
	 * 获取mac回调接口
	 * 
	 * @param result
	 *            操作结果
	 */
	void onReceiveMacDataEnc(String result, String macData);

	/**
	 * 注册密钥回调接口
	 * 
	 * @param cmdSts
	 *            注册密钥是否成功
	 */
	void onReceiveSignUp(boolean cmdSts);

	/**
	 * 打开设备返回回调接口
	 * 
	 * @param result
	 *            操作结果
	 */
	void onReceiveOpenDevice(boolean result);

	/**
	 * 打印结束返回回调接口
	 * 
	 * @param printResult
	 *            操作结果
	 */
	void onReceivePrintOver(boolean printResult);

	/**
	 * 更新参数返回回调接口
	 * 
	 * @param result
	 *            操作结果
	 */
	void onReceiveUpdateParam(boolean result);

	/**
	 * @param transcationResult
	 *            交易结果
	 * @param aid
	 *            aid
	 * @param arqc
	 *            arqc数据
	 * @param tvr
	 *            tvr数据
	 * @param tsi
	 *            tsi数据
	 * @param atc
	 *            atc数据
	 * @param cardSequenceNumber
	 *            卡序列号
	 * @param pan
	 *            pan
	 * @param track2Data
	 *            二磁道
	 */
	void onReceiveEMVStartResult(String transcationResult, String aid,
			String arqc, String tvr, String tsi, String atc,
			String cardSequenceNumber, String pan, String track2Data);

	/**
	 * This delivers the transaction result together with the field55 data. onReceiveCardInfo also
	 * carries field55 as a String.
	 */
	void onReceiveEMVOnlineDataProcessResult(String transcationResult,
			String field55);

	/**
	 * 
	 * @param commandID
	 *            见CommandID类
	 * @param ErrorType
	 *            ResultErrType
	 */
	void onReceiveError(String commandID, int ErrorType, String errorDesc);

	/**
	 * 打开读卡器回调
	 */
	void onOpenCard(boolean result);

	/**
	 * close操作
	 */
	void onCloseCard(boolean result);

	/**
	 * apdu操作
	 */
	void onSendAPDU(String data);

	/**
	 * This reports whether the card reset succeeded as a boolean, the same way onOpenCard and
	 * onCloseCard report their results.
	 */
	void onResetCard(boolean result);

}
