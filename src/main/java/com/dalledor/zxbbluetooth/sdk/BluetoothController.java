/*
 * Wraps the Android Bluetooth adapter to scan, pair and hold one RFCOMM link with a device, and to
 * run one request and response exchange at a time over it. A receiver registered in the
 * constructor passes adapter, discovery and bond broadcasts to the BluetoothListener. connect
 * starts a ConnectThread, which opens the socket and hands it to a ConnectedThread. That thread
 * assembles incoming bytes with PacketsUtils, answers each complete packet with the stored ack,
 * and posts it to the ResponseListener through ExecutorDelivery on the main looper. mState and
 * mIsRunning are shared by callers and both threads, so set both listeners before scanning or
 * connecting, and call destroy last.
 */
package com.dalledor.zxbbluetooth.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import cn.com.fmsh.util.FM_Bytes;

import com.dalledor.zxbbluetooth.sdk.utils.Logger;
import com.dalledor.zxbbluetooth.sdk.utils.PacketsUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * @description 蓝牙设备控制层
 **/
@SuppressWarnings("deprecation")
public class BluetoothController {
    // 唯一 UUID
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * 蓝牙连接尚未建立
     */
    public static final int STATE_NONE = 0;
    /**
     * 蓝牙正在尝试连接到远程设备
     */
    public static final int STATE_CONNECTING = 1;
    /**
     * 蓝牙已连接到远程设备
     */
    public static final int STATE_CONNECTED = 2;
    /**
     * Holds one of the STATE_ constants; it is written only in the constructor and setState, and
     * connect and sendRequest read it under the instance lock.
     */
    private int mState;
    private Context mContext;
    /**
     * Name prefix that ACTION_FOUND handling filters on; null means every named device is
     * reported.
     */
    private String mPrefix;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothReceiver mBluetoothReceiver;
    private BluetoothDevice mConnectedDevice;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * MAC addresses already reported in the current scan, so repeated ACTION_FOUND broadcasts for
     * one device reach the listener only once; each startDiscovery call clears it.
     */
    private ArrayList<String> mFoundDeviceList;
    private ExecutorDelivery mExecutorDelivery;
    private BluetoothListener mBluetoothListener;
    private ResponseListener mResponseListener;
    /**
     * True from the moment a request is written until a complete response is read or the
     * connection state changes; while it is true, sendRequest refuses new requests with error -5.
     */
    private boolean mIsRunning;

    /**
     * 构造方法
     *
     * @param context 上下文对象
     */
    public BluetoothController(Context context) {
        mContext = context;
        // 已发现设备列表
        mFoundDeviceList = new ArrayList<>();
        // 注册蓝牙广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mBluetoothReceiver = new BluetoothReceiver();
        // The receiver stays registered on this context until destroy unregisters it.
        context.registerReceiver(mBluetoothReceiver, intentFilter);
        // 获得蓝牙适配器
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 事件分发器
        mExecutorDelivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));
        mState = STATE_NONE;
        mIsRunning = false;
    }

    /**
     * 设置蓝牙监听
     *
     * @param bluetoothListener 接口回调
     */
    protected void setBluetoothListener(BluetoothListener bluetoothListener) {
        mBluetoothListener = bluetoothListener;
    }

    /**
     * 设置响应监听
     *
     * @param responseListener 接口回调
     */
    protected void setResponseListener(ResponseListener responseListener) {
        mResponseListener = responseListener;
    }

    /**
     * 打开蓝牙
     *
     * @return 打开是否成功, 返回false则失败
     */
    public boolean openBluetooth() {
        if (!isEnabled()) {
            // enable only starts switching the adapter on; the later states arrive as
            // ACTION_STATE_CHANGED broadcasts through the receiver.
            return mBluetoothAdapter.enable();
        }
        return true;
    }

    /**
     * 关闭蓝牙
     *
     * @return 关闭是否成功, 返回false则失败
     */
    public boolean closeBluetooth() {
        if (isEnabled()) {
            return mBluetoothAdapter.disable();
        }
        return true;
    }

    /**
     * 判断蓝牙是否开启
     *
     * @return 开启返回true, 关闭返回false
     */
    public boolean isEnabled() {
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * 判断蓝牙是否正在搜索
     *
     * @return 正在搜索返回true, 未搜索返回false
     */
    public boolean isDiscovery() {
        return mBluetoothAdapter.isDiscovering();
    }

    /**
     * 获取配对蓝牙设备列表
     *
     * @return 配对的设备
     */
    public Set<BluetoothDevice> getBondedDevices() {
        return mBluetoothAdapter.getBondedDevices();
    }

    /**
     * 开始搜索
     *
     * @return 搜索是否启动, 返回false则失败
     */
    public boolean startDiscovery() {
        // Clearing the prefix makes this overload report every named device, and clearing the list
        // lets devices from an earlier scan be reported again.
        mPrefix = null;
        mFoundDeviceList.clear();
        return mBluetoothAdapter.startDiscovery();
    }

    /**
     * 搜索某类设备
     *
     * @param prefix 设备名前缀
     * @return 搜索是否启动, 返回false则失败
     */
    public boolean startDiscovery(String prefix) {
        mPrefix = prefix;
        mFoundDeviceList.clear();
        return mBluetoothAdapter.startDiscovery();
    }

    /**
     * 取消搜索
     *
     * @return 取消是否成功, 返回false则失败
     */
    public boolean cancelDiscovery() {
        if (isDiscovery()) {
            return mBluetoothAdapter.cancelDiscovery();
        }
        return true;
    }

    /**
     * 对某个设备进行配对
     *
     * @param device 一个设备
     * @return 配对是否成功, 返回false则失败
     */
    public boolean createBond(BluetoothDevice device) {
        try {
            // The scan is stopped before pairing; createBond is called by reflection, and any
            // reflection failure is printed and returned as false.
            cancelDiscovery();
            Method createBondMethod = device.getClass().getMethod("createBond");
            // The result only says whether pairing was started; the outcome comes later as an
            // ACTION_BOND_STATE_CHANGED broadcast.
            return (boolean) createBondMethod.invoke(device);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 对某个设备进行配对
     *
     * @param address 一个设备的 MAC 地址
     * @return 配对是否成功, 返回false则失败
     */
    public boolean createBond(String address) {
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        return createBond(device);
    }

    /**
     * 对某个设备取消配对
     *
     * @param device 一个设备
     * @return 取消配对是否成功, 返回false则失败
     */
    public boolean removeBond(BluetoothDevice device) {
        try {
            cancelDiscovery();
            Logger.w("正在取消绑定 " + device.getName());
            Method removeBondMethod = device.getClass().getMethod("removeBond");
            return (boolean) removeBondMethod.invoke(device);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 对某个设备取消配对
     *
     * @param address 一个设备的 MAC 地址
     * @return 取消配对是否成功, 返回false则失败
     */
    public boolean removeBond(String address) {
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        return removeBond(device);
    }

    /**
     * 取消所有蓝牙设备配对
     */
    public void removeAllBond() {
        // The result of each removeBond call is discarded, so one failure does not stop the loop
        // over the other bonded devices.
        Set<BluetoothDevice> deviceList = getBondedDevices();
        for (BluetoothDevice device : deviceList) {
            removeBond(device);
        }
    }

    /**
     * 连接蓝牙设备
     *
     * @param device 一个设备
     */
    public void connect(BluetoothDevice device) {
        // Only the state check is locked; a call made while a connect is in progress returns
        // silently, while a call in any other state tears down the current link first.
        synchronized (this) {
            if (mState == STATE_CONNECTING) {
                return;
            }
        }
        if (device != null) {
            Logger.d("正在连接: " + device.getName());
            // Any previous link is closed first, so the controller keeps at most one ConnectThread
            // or ConnectedThread.
            disconnect();
            mConnectThread = new ConnectThread(device);
            mConnectThread.start();
            setState(device, STATE_CONNECTING);
        }
    }

    /**
     * 连接蓝牙设备
     *
     * @param address 一个设备的 MAC 地址
     */
    public void connect(String address) {
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        connect(device);
    }

    /**
     * 断开蓝牙设备
     */
    public void disconnect() {
        // No state is set here; closing the sockets makes the pending connect or read in the
        // thread fail, and that thread's catch path reports STATE_NONE.
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        if (mConnectedDevice != null) {
            Logger.e("断开连接: " + mConnectedDevice.getName());
            mConnectedDevice = null;
        }
    }

    /**
     * 发送数据请求
     *
     * @param request 请求指令
     * @param isIgnoreRunning 是否忽略执行状态强制发送
     */
    protected void sendRequest(byte[] request, boolean isIgnoreRunning) {
        // Clearing the busy flag lets this request go out even while an earlier one is still
        // unanswered.
        if (isIgnoreRunning) {
            mIsRunning = false;// 忽略运行状态
        }
        sendRequest(request);
    }

    /**
     * 发送数据请求
     *
     * @param request 请求指令
     */
    protected void sendRequest(byte[] request) {
        // The lock makes the state check, the busy check and setting the flag one step for
        // concurrent callers.
        synchronized (this) {
            if (mState == STATE_CONNECTED) {
                if (!mIsRunning) {
                    ConnectedThread r = mConnectedThread;
                    // The flag is set before writing; the reader thread clears it once a full
                    // response has been assembled.
                    mIsRunning = true;
                    r.write(request);
                } else {
                    // 上一个请求尚未完成
                    mExecutorDelivery.postError(mBluetoothListener, -5);
                }
            } else {
                // 蓝牙未连接
                mExecutorDelivery.postError(mBluetoothListener, -4);
            }
        }
    }

    /**
     * 结束蓝牙, 销毁监听
     */
    public void destroy() {
        try {
            // destroy is meant as the final call: it drops the scan data, stops any scan, closes
            // the link and unregisters the receiver.
            mPrefix = null;
            mFoundDeviceList = null;
            cancelDiscovery();
            disconnect();
            mContext.unregisterReceiver(mBluetoothReceiver);
            mContext = null;
        } catch (IllegalArgumentException e) {
            // 多次销毁, 该广播已经被取消注册
        }
    }

    /**
     * 控制台输出
     *
     * @param isDebug true打印调试信息, false关闭
     */
    public void setDebug(boolean isDebug) {
        Logger.setDebug(isDebug);
    }

    /**
     * 蓝牙广播接收器
     */
    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are delivered on the main thread, so the listener is called here directly
            // instead of through ExecutorDelivery.
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Logger.w("蓝牙已关闭");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logger.w("蓝牙已打开");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logger.w("正在关闭蓝牙");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logger.w("正在打开蓝牙");
                        break;
                    default:
                        break;
                }
                // The listener gets the raw adapter state on every change, including the
                // turning-on and turning-off states.
                mBluetoothListener.onStateChanged(state);
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getName() != null) { // skip devices without a name or already found
                    // Duplicates are detected by address. For example, with mPrefix "M", a device
                    // named "M60" is reported once per scan, while "AB" is never added to the list
                    // and so is checked again on each broadcast.
                    if (!mFoundDeviceList.contains(device.getAddress())) {
                        short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                        if (mPrefix != null) {
                            if (device.getName().startsWith(mPrefix)) {
                                Logger.d("搜索指定设备 " + device.getName() + ", RSSI:" + rssi);
                                mFoundDeviceList.add(device.getAddress());
                                mBluetoothListener.onDeviceFound(device, rssi);
                            }
                        } else {
                            Logger.d("搜索到设备 " + device.getName() + ", RSSI:" + rssi);
                            mFoundDeviceList.add(device.getAddress());
                            mBluetoothListener.onDeviceFound(device, rssi);
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Logger.d("开始搜索蓝牙设备");
                mBluetoothListener.onDiscoveryStarted();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Logger.d("搜索蓝牙设备结束");
                mBluetoothListener.onDiscoveryFinished();
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int bondState = intent.getExtras().getInt(BluetoothDevice.EXTRA_BOND_STATE);
                switch (bondState) {
                    case BluetoothDevice.BOND_NONE:
                        Logger.w("已取消绑定 " + device.getName());
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Logger.w("已绑定 " + device.getName());
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Logger.w("正在绑定 " + device.getName());
                        break;
                    default:
                        break;
                }
                // Bond changes are forwarded for any device, not only the one this controller is
                // connected to.
                mBluetoothListener.onBondStateChanged(device, bondState);
            }
        }
    }

    /**
     * 连接线程
     */
    private class ConnectThread extends Thread {
        /**
         * Device being connected; it is passed on to every setState call and to the
         * ConnectedThread.
         */
        private BluetoothDevice mDevice;
        private BluetoothSocket mSocket;

        /**
         * A socket creation failure is reported as error -2 from the caller's thread; run then
         * only resets the state to STATE_NONE.
         */
        public ConnectThread(BluetoothDevice device) {
            mDevice = device;
            BluetoothSocket tmp = null;
            try {
                tmp = createBluetoothSocket(mDevice);
            } catch (Exception e) {
                Logger.e("蓝牙Socket创建异常!");
                mExecutorDelivery.postError(mBluetoothListener, -2);
            }
            mSocket = tmp;
        }

        public void run() {
            // Cancel discovery because it will slow down the connection
            cancelDiscovery();
            if (mSocket == null) {// 创建失败已报错
                setState(mDevice, STATE_NONE);
                return;
            }

            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                // 此调用将阻止程序直到连接建立成功或出现异常
                mSocket.connect();
            } catch (IOException connectException) {
                connectException.printStackTrace();
                // Unable to connect; close the socket and exit
                try {
                    mSocket.close();
                } catch (IOException closeException) {
                    Logger.e("蓝牙Socket关闭异常!");
                }
                Logger.e("连接失败: " + mDevice.getName());
                // On failure, the socket is closed, the state goes back to STATE_NONE, and then
                // error -3 is posted.
                setState(mDevice, STATE_NONE);
                mExecutorDelivery.postError(mBluetoothListener, -3);
                return;
            }

            // Do work to manage the connection (in a separate thread)
            mConnectedDevice = mDevice;
            // Clearing this reference hands the socket to the ConnectedThread; from then on
            // disconnect closes it through that thread.
            synchronized (BluetoothController.this) {
                mConnectThread = null;
            }
            mConnectedThread = new ConnectedThread(mDevice, mSocket);
            mConnectedThread.start();
            Logger.d("已连接: " + mDevice.getName());
            // 更新蓝牙连接状态
            setState(mDevice, STATE_CONNECTED);
            // 清空发送计数
            PacketsUtils.clearPacketIndex();
        }

        /**
         * 创建 socket
         *
         * @param bluetoothDevice 一个蓝牙设备
         * @return 蓝牙 Socket
         * @throws Exception 异常
         */
        private BluetoothSocket createBluetoothSocket(BluetoothDevice bluetoothDevice) throws Exception {
            // Create a new bluetooth socket connected to the given device
            BluetoothSocket bluetoothSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);

            // Tries up to four ways: the insecure service-record call is repeated once if it
            // returns null, then the insecure and secure reflective RFCOMM methods on channel 6.
            // Reflection exceptions propagate to the constructor, which reports -2.
            if (bluetoothSocket == null) {
                bluetoothSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
                if (bluetoothSocket == null) {
                    // fall back to the hidden RFCOMM socket methods on channel 6
                    Method m = bluetoothDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[]{int.class});
                    bluetoothSocket = (BluetoothSocket) m.invoke(bluetoothDevice, 6);
                    if (bluetoothSocket == null) {
                        m = bluetoothDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                        bluetoothSocket = (BluetoothSocket) m.invoke(bluetoothDevice, 6);
                    }
                }
            }
            return bluetoothSocket;
        }

        /**
         * Will cancel an in-progress connection, and close the socket
         */
        public void cancel() {
            try {
                // Closing the socket makes a blocked connect throw, and run reports that as
                // connection failure -3.
                mSocket.close();
            } catch (IOException e) {
                Logger.e("蓝牙Socket关闭异常!");
            }
        }
    }

    /**
     * 通信线程
     */
    private class ConnectedThread extends Thread {
        private BluetoothDevice mDevice;
        private BluetoothSocket mSocket;
        private InputStream mInStream;
        private OutputStream mOutStream;
        /**
         * Collects bytes across reads until PacketsUtils reports a complete packet; it is reset
         * after each ack or response.
         */
        private ByteArrayOutputStream baos;
        private byte[] response;
        /**
         * Holds up to the first 12 bytes of the last ack packet received; this is what is written
         * back after each complete response.
         */
        private byte[] ack = new byte[12];

        public ConnectedThread(BluetoothDevice device, BluetoothSocket socket) {
            mDevice = device;
            mSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the input and output streams, using temp objects
            try {
                // If getting a stream fails, the error is only logged and the matching stream
                // field stays null.
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
                baos = new ByteArrayOutputStream();
            } catch (IOException e) {
                Logger.e("蓝牙Socket未创建!");
            }
            mInStream = tmpIn;
            mOutStream = tmpOut;
        }

        public void run() {
            // Each read returns at most 64 bytes, so a longer packet is assembled over several
            // passes of the loop.
            byte[] buffer = new byte[64];  // buffer store for the stream
            int bytes; // bytes returned from read()

            // Keep listening to the InputStream until an exception occurs
            while (true) {
                try {
                    bytes = mInStream.read(buffer);
                    // End of stream is turned into an IOException, so it takes the same path as a
                    // lost connection.
                    if (bytes == -1) throw new IOException("end of stream");
                    if (bytes != -1) {
                        baos.write(buffer, 0, bytes);
                        byte[] packets = baos.toByteArray();
                        // A buffer that is an ack packet is stored and dropped from assembly; it
                        // neither ends the request nor reaches the listener.
                        if (PacketsUtils.checkAckPackets(packets)) {
                            System.arraycopy(packets, 0, ack, 0, Math.min(packets.length, ack.length));
                            baos.reset();
                            continue;
                        } else if (!PacketsUtils.checkPacketsLength(packets)) {
                            // read more data
                            continue;
                        }
                    }
                    // send ack packets
                    mIsRunning = false;
                    // A complete packet clears the busy flag, sends the stored ack back, posts the
                    // bytes and resets the buffer. For example, if a first read of 40 bytes does
                    // not pass the length check, the loop continues; after a second read of 24
                    // bytes, all 64 buffered bytes are posted as one response.
                    mOutStream.write(ack);
                    response = baos.toByteArray();
                    Logger.d("readData = " + FM_Bytes.bytesToHexString(response));
                    mExecutorDelivery.postResponse(mResponseListener, response);
                    baos.reset();
                } catch (IOException e) {
                    Logger.e(mDevice.getName() + " connection was lost");
                    // Any read or ack-write error ends the loop and the thread, and reports
                    // STATE_NONE.
                    setState(mDevice, STATE_NONE);
                    break;
                }
            }
        }

        public void write(byte[] request) {
            try {
                Logger.d("writeData = " + FM_Bytes.bytesToHexString(request));
                mOutStream.write(request);
            } catch (IOException e) {
                // A failed write is only logged and is not reported to the listener.
                Logger.e("蓝牙发送数据异常!");
            }
        }

        /**
         * Will cancel the listening socket, and cause the thread to finish
         */
        public void cancel() {
            try {
                mSocket.close();
            } catch (IOException e) {
                Logger.e("蓝牙Socket关闭异常!");
            }
        }
    }

    /**
     * 设置当前蓝牙设备的连接状态
     *
     * @param device 一个设备
     * @param state  连接状态
     */
    private void setState(BluetoothDevice device, int state) {
        // Without this, a request left pending when a link drops would make every later
        // sendRequest fail with -5.
        mIsRunning = false;// 连接状态变动需要初始化运行状态
        Logger.d("蓝牙连接状态: " + state);
        this.mState = state;
        // Connection state changes go through ExecutorDelivery, so the listener sees them on the
        // main thread.
        mExecutorDelivery.postConnectStateChanged(mBluetoothListener, device, state);
    }

    /**
     * 返回当前蓝牙设备的连接状态
     *
     * @return 连接状态
     */
    public int getConnectState() {
        return mState;
    }
}
