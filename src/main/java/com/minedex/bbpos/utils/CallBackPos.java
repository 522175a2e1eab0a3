/*
 * Receives card-reader events through ICallBackPosInteface and forwards each one as an Android
 * Handler message: what 31 for status and data, and what 32 for errors, mostly with a text
 * payload. The card-reading callbacks also copy the encrypted tracks, PIN block, PAN, expiry and
 * IC data into the shared BusinessUtils.order, and the device-info callback sets
 * BusinessUtils.id_device. These fields are written before the message is posted, so a receiver
 * can read them once the message arrives. Messages go out with sendToTarget and are handled on the
 * handler's thread.
 */
package com.minedex.bbpos.utils;

import android.os.Handler;

import com.cylalix.mpos.api.ICallBackPosInteface;

/**
 * 中间类，统筹BBPos和天喻的回调方法，对外开放接口
 */
public class CallBackPos implements ICallBackPosInteface {
    /**
     * Must be non-null, because every callback dereferences it.
     */
    private Handler mHandler;

    public CallBackPos(Handler handler){
        this.mHandler = handler;
    }

    /**
     * 打开设备的回调
     * @param blnIsOpenSuc true 表示打开设备成功
     */
    @Override
    public void onReceiveOpenDevice(boolean blnIsOpenSuc) {
        if(blnIsOpenSuc){
             // Success and failure share what 31 and differ only in text, so receivers must read
             // obj to tell them apart.
             mHandler.obtainMessage(31, "连接设备成功！").sendToTarget();
        }else{
            mHandler.obtainMessage(31, "连接设备失败！").sendToTarget();
        }
    }

    /**
     * 获取设备信息的回调方法
     * @param strChipCode 安全芯片号
     * @param strTerminalNum 终端号
     */
    @Override
    public void onReceiveDeviceInfo(String strChipCode, String strTerminalNum) {
        // Only the chip code is kept; strTerminalNum is ignored.
        BusinessUtils.id_device = strChipCode;
        mHandler.obtainMessage(31, "获取设备信息成功！").sendToTarget();
    }

    /**
     * 注册回调方法
     * @param blnIsSignUpSuc  true 表示注册成功
     */
    @Override
    public void onReceiveSignUp(boolean blnIsSignUpSuc) {
        if(blnIsSignUpSuc){
            mHandler.obtainMessage(31, "更新秘钥成功!").sendToTarget();
        }else{
            mHandler.obtainMessage(31, "更新秘钥失败!").sendToTarget();
        }
    }

    /**
     @param strFormatID
     @param strChipCode
     @param strTerminalNum
     @param strEncTracks1  加密的一磁道数据
     @param strEncTracks2  加密的二磁道数据
     @param strEncTracks3  加密的三磁道数据
     @param strEncPin 加密的pin
     @param strRandomNum 生成的随机数
     @param strPAN 卡号
     @param strValidDate 卡片有效期
     @param strCardHolderName 持卡人姓名
     */
    @Override
    public void onReceiveCardInfo(String strFormatID, String strChipCode,
                                  String strTerminalNum, String strEncTracks1, String strEncTracks2,
                                  String strEncTracks3, String strEncPin, String strRandomNum,
                                  String strPAN, String strValidDate, String strCardHolderName) {
        StringBuffer sb = new StringBuffer();

        sb.append("strFormatID:\n" + strFormatID + "\n")
                .append("安全芯片号：\n" + strChipCode + "\n")
                .append("终端号：\n" + strTerminalNum + "\n")
                .append("加密的一磁道数据：\n" + strEncTracks1 + "\n")
                .append("加密的二磁道数据：\n" + strEncTracks2 + "\n")
                .append("加密的三磁道数据:\n" + strEncTracks3 + "\n")
                .append("加密的pin：\n" + strEncPin + "\n")
                .append("生成的随机数:\n" + strRandomNum + "\n")
                .append("卡号：\n" + strPAN + "\n")
                .append("卡片有效期:\n" + strValidDate + "\n")
                .append("持卡人姓名:\n" + strCardHolderName);
        // order receives the random number through setCardNO and the PAN through setCardNum; track
        // 1, the chip code and the terminal number are not stored.
        BusinessUtils.order.setCardNO(strRandomNum);
        BusinessUtils.order.setTrack3(strEncTracks3);
        BusinessUtils.order.setTrack2(strEncTracks2);
        BusinessUtils.order.setCpwd(strEncPin);
        BusinessUtils.order.setCardNum(strPAN);
        // Keeps only the first four expiry characters; a null or shorter strValidDate throws
        // before any message is sent.
        BusinessUtils.order.setICVLDT(strValidDate.substring(0, 4));
        // Sent after all order fields are set, so its arrival means order holds this card's data.
        mHandler.obtainMessage(31, "onReceiveCardInfo").sendToTarget();
    }

    /**
     * 获取卡的回调方法
     * @param strCardCode 卡号
     */
    @Override
    public void onReceiveCardCode(String strCardCode) {
        StringBuffer sb = new StringBuffer();
        sb.append("卡号：" + strCardCode);
        // The card number travels only as message text and is not stored in order.
        mHandler.obtainMessage(31, sb.toString()).sendToTarget();
    }

    /**
     * 获取pos mac 的回调方法
     * @param strEncMacData 加密的mac数据
     * @param strRandomNum 随机数
     */
    @Override
    public void onReceiveMacDataEnc(String strEncMacData, String strRandomNum) {
        // Only the MAC data is forwarded and strRandomNum is dropped; the "" + turns a null into
        // the text "null".
        mHandler.obtainMessage(31, ""+strEncMacData).sendToTarget();
    }

    /**
     * 打印完成的回调方法
     * @param blnIsPrintOk
     */
    @Override
    public void onReceivePrintOver(boolean blnIsPrintOk) {
        // Reports the unsupported-printing text whatever blnIsPrintOk holds.
        mHandler.obtainMessage(31, "设备不支持打印功能!").sendToTarget();
    }


    /**
     * 错误信息的回调方法
     * @param strStatusCode 状态码
     * @param intTradeType 交易类型
     * @param strMsgInfo 交易信息
     */
    @Override
    public void onReceiveError(String strStatusCode, int intTradeType, String strMsgInfo) {
        StringBuffer sb = new StringBuffer();
        sb.append("状态码:" + strStatusCode + "\n");
        sb.append("交易类型:" + intTradeType + "\n");
        sb.append("交易信息：" + strMsgInfo);
        // Only error reports use what 32, carrying the status code, trade type and message on
        // three lines.
        mHandler.obtainMessage(32, sb.toString()).sendToTarget();
    }

    /**
     * 升级芯片公钥、AID参数等
     * @param blnIsUpdateOK
     */
    @Override
    public void onReceiveUpdateParam(boolean blnIsUpdateOK) {
        StringBuffer sb = new StringBuffer();
        if (blnIsUpdateOK) {
            sb.append("更新AID/公钥参数成功");
        } else {
            sb.append("更新AID/公钥参数失败");
        }
        mHandler.obtainMessage(31, sb.toString()).sendToTarget();
    }

    /**
     * emv 开始回调方法
     * @param strChipCode  安全芯片号
     * @param strTerminalNum 终端号
     * @param strEncTracks2  加密的二磁道
     * @param strEncPin  加密的pin
     * @param strRandomNum  生成的随机数
     * @param strValidDate  卡片有效期
     * @param strPAN  卡号
     * @param strCardSequence 卡片序列号
     * @param resultBytes 卡片认证数据（ic卡片认证数据）
     */
    @Override
    public void onReceiveEMVStartResult(String strChipCode,
                                        String strTerminalNum, String strEncTracks2, String strEncPin,
                                        String strRandomNum, String strValidDate, String strPAN,
                                        String strCardSequence, String resultBytes) {
        // Fills order as onReceiveCardInfo does, plus IC data and the card sequence; track 3 is
        // not set here, so order keeps whatever value it already held.
        BusinessUtils.order.setCardNO(strRandomNum);
        BusinessUtils.order.setTrack2(strEncTracks2);
        BusinessUtils.order.setCpwd(strEncPin);
        BusinessUtils.order.setCardNum(strPAN);
        BusinessUtils.order.setICDAT(resultBytes);
        BusinessUtils.order.setICSEQ(strCardSequence);
        // As in onReceiveCardInfo, only the first four expiry characters are kept, and a shorter
        // value throws.
        BusinessUtils.order.setICVLDT(strValidDate.substring(0, 4));
        mHandler.obtainMessage(31, "onReceiveEMVStartResult").sendToTarget();
    }

    /**
     * emv 第二次返回服务器数据的回调方法
     * @param resultBytes
     * @param strScriptResult
     */
    @Override
    public void onReceiveEMVOnlineDataProcessResult(String resultBytes,
                                                    String strScriptResult) {
        StringBuffer sb = new StringBuffer();
        sb.append("预留接口，暂未实现");
        // Posts a bare what-31 message with no payload; neither argument reaches the receiver.
        mHandler.obtainMessage(31).sendToTarget();
    }

    /**
     * 打开卡的回调方法
     * @param openFlag true 打开卡成功
     */
    @Override
    public void onOpenCard(boolean openFlag) {
        if(openFlag){
            mHandler.obtainMessage(31, "打开卡片成功！").sendToTarget();
        }else{
            mHandler.obtainMessage(31, "打开卡片失败！").sendToTarget();
        }
    }

    /**
     * 关闭卡的回调方法
     * @param closeFlag true 关闭卡成功
     */
    @Override
    public void onCloseCard(boolean closeFlag) {
        if(closeFlag){
            mHandler.obtainMessage(31, "关闭卡片成功！").sendToTarget();
        }else{
            mHandler.obtainMessage(31, "关闭卡片失败！").sendToTarget();
        }
    }

    /**
     * 卡片复位
     * @param resetFlag true 复位成功
     */
    @Override
    public void onResetCard(boolean resetFlag) {
        if(resetFlag){
            mHandler.obtainMessage(31, "卡片复位成功！").sendToTarget();
        }else{
            mHandler.obtainMessage(31, "卡片复位失败！").sendToTarget();
        }
    }

    /**
     * 发送APDU指令
     * @param APDUOut
     */
    @Override
    public void onSendAPDU(String APDUOut) {
        // The APDU response string is forwarded unchanged, except that null becomes "null".
        mHandler.obtainMessage(31, ""+APDUOut).sendToTarget();
    }

}
