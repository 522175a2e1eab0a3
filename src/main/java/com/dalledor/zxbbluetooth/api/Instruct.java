package com.dalledor.zxbbluetooth.api;

/**
 * @description 中心设备控制设备的二级指令集
 **/
public class Instruct {
    // 设备基本服务,00 01
    public static final byte[] GET_DEVICE_INFO = new byte[]{0x01, 0x01};// 获取设备信息
    public static final byte[] UPGRADE_FIRMWARE = new byte[]{0x01, 0x0C};// 固件版本升级

    // 主密钥服务,00 02
    public static final byte[] UPDATE_KEY = new byte[]{0x02, 0x02};// 更换主密钥
    public static final byte[] GET_CHECKCODE = new byte[]{0x02, 0x03};// 获取校验值
    public static final byte[] SET_FACTOR = new byte[]{0x02, 0x04};// 厂商透明传输

    // 磁条/ PBOC 卡读取服务,00 03
    public static final byte[] OPEN_CARD_READER = new byte[]{0x03, 0x04};// 打开读取器
    public static final byte[] READ_CARD_NUMBER = new byte[]{0x03, 0x05};// 读取卡片信息
    public static final byte[] READ_TRACK_DATA = new byte[]{0x03, 0x06};// 读磁道数据

    // IC 卡/非接触卡读取服务,00 05
    public static final byte[] EXECUTE_PBOC_PROCESS = new byte[]{0x05, 0x03};// 执行 PBOC流程
    public static final byte[] CLOSE_CARD_READER = new byte[]{0x05, 0x10};// 关闭读取器

    // 数据运算服务,00 55
    public static final byte[] ENCRYPT_PIN = new byte[]{0x55, 0x01};// 加密 PIN
    public static final byte[] CALCULATE_MAC = new byte[]{0x55, 0x02};// 计算 MAC

    // 其他
    public static final byte[] CHANGE_TO_UPGRADE_MODE = new byte[]{0x77, 0x00};// 从固件开发商确保状态切换到升级模式
    public static final byte[] WRITE_DEVICE_ID = new byte[]{0x77, 0x01};// 从固件开发商确保写入设备ID（序列号）
    public static final byte[] WRITE_MAIN_KEY = new byte[]{0x77, 0x02};// 从固件开发商确保写入主密钥
    public static final byte[] TEST_COMMUNICATE = new byte[]{0x77, 0x07};// 从固件开发商确保测试通讯
}
