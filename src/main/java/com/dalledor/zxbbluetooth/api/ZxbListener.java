package com.dalledor.zxbbluetooth.api;

import com.dalledor.zxbbluetooth.sdk.BluetoothListener;

/**
 * @description 蓝牙POS的监听器
 **/
public interface ZxbListener extends BluetoothListener {

    // 以下方法运行于UI线程

    /**
     * 获取设备信息回调
     *
     * @param devModelNo 设备型号
     * @param sn         序列号
     * @param sam        12位sam卡号
     * @param battery    当前电池电量
     */
    void onGetDeviceInfo(String devModelNo, String sn, String sam, int battery);

    /**
     * 固件升级回调
     *
     * @param status       成功或失败
     * @param hardwareName 硬件版本，如vlog
     */
    void onUpgradeFirmware(boolean status, String hardwareName);

    /**
     * 更新主密钥回调
     */
    void onUpdateKey();

    /**
     * 获取认证密钥校验值回调
     *
     * @param checkValue 校验值
     */
    void onGetCheckcode(String checkValue);

    /**
     * 厂商透明传输回调
     */
    void onSetFactor();

    /**
     * 打开读卡器回调
     */
    void onOpenCardReader(String cardType);

    /**
     * 读取卡片信息返回
     * 1. 磁条卡、保密磁条卡都是1磁道信息（ASCII 格式）和二磁道信息（ASCII 格式）组成；
     * 2. Pboc 卡和非接触卡返回的是二磁道信息（ASCII 格式）和卡序列号组成；
     *
     * @param trackInfo   磁道信息
     * @param cardSequence 卡序列号 仅针对 PBOC 卡和非接触卡
     */
    void onReadCardNumber(String trackInfo, String cardSequence);

    /**
     * 读取磁道数据回调
     *
     * @param track1 磁道信息1
     * @param track2 磁道信息2
     * @param track3 磁道信息3
     * @param secret 加密信息
     */
    void onReadTrackData(String track1, String track2, String track3, String secret);

    /**
     * 关闭读卡器回调
     */
    void onCloseCardReader();

    /**
     * 获取PBOC交易数据回调
     *
     * @param cardSequence 卡序列号
     * @param cardUse      卡产品
     * @param track2Equ    等效二磁道数据
     * @param authRequest  授权请求密文
     * @param icCardNumber IC卡号
     * @param secret       加密信息
     * @param icCardType   IC卡类型
     * @param extend       扩展字段
     */
    void onGetPbocTradeData(String cardSequence, String cardUse, String track2Equ, String authRequest, String icCardNumber, String secret, String icCardType, String extend);

    /**
     * 执行PBOC二次授权回调
     *
     * @param authResponse  授权响应密文
     * @param chdOfSpecFile 特定文件的信息
     * @param eleCashDate   电子现金余额
     * @param trade         交易日志
     * @param field_55      55域数据
     */
    void onExecutePbocSecondAuth(String authResponse, String chdOfSpecFile, String eleCashDate, String trade, String field_55);

    /**
     * PIN加密回调
     *
     * @param pinCipher PIN密文
     * @param pinKsn    PIN加密KSN密钥序列号
     */
    void onEncryptPin(String pinCipher, String pinKsn);

    /**
     * 计算MAC回调
     *
     * @param mac    mac密文
     * @param macKsn mac加密KSN密钥序列号
     */
    void onCalculateMac(String mac, String macKsn);

    /**
     * 从固件开发商确保状态切换到升级模式回调
     */
    void onChangeToUpgradeMode();

    /**
     * 从固件开发商确保写入设备ID（序列号）回调
     */
    void onWriteDeviceId();

    /**
     * 从固件开发商确保写入主密钥回调
     */
    void onWriteMainKey();

    /**
     * 从固件开发商确保测试通讯回调
     */
    void onTestCommunicate();

    /**
     * 固件升级进度回调
     *
     * @param progresses 进度
     */
    void onUpgradeProgress(int progresses);
}
