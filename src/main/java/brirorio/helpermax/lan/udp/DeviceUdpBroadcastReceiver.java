/*
 * Listens on UDP port 9000 on its own thread and answers three kinds of packets from hosts:
 * discovery packets, connect requests and heartbeats. Each host that sends a discovery packet is
 * stored in hostIpMap with its source port. On a battery change, a DeviceStateChangeMsg goes to
 * every stored host, each on its own thread. Subclasses decide through onHostReceived and
 * onHostRequestConnect how to react to a new host and whether to accept its TCP connection. All
 * replies use the listening socket, so nothing is sent once the socket has been closed.
 */
package brirorio.helpermax.lan.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import brirorio.AppComm;
import brirorio.helpermax.util.DeviceUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.MyBatteryManager;
import brirorio.helpermax.util.NetworkUtil;
import brirorio.helpermax.util.tools.ApplicationException;
import brirorio.helpermax.widget.BatteryView;
import brirorio.wvp.lanmessage.DeviceBroadcastResponse;
import brirorio.wvp.lanmessage.DeviceStateChangeMsg;
import brirorio.wvp.lanmessage.TcpConnectResponse;
import brirorio.wvp.messages40.HeartbeatResponse;
import brirorio.wvp.messages40.WvpMessage;
import brirorio.wvp.messages40.WvpMessageHelper;

public abstract class DeviceUdpBroadcastReceiver extends Thread {
    private final String TAG = DeviceUdpBroadcastReceiver.class.getSimpleName();
    DatagramSocket mSocket = null;
    //记录接收到广播的主机地址，key为ip，value为端口号
    Map<String, Integer> hostIpMap = new HashMap<>();
    private static final int DEVICE_FIND_PORT = 9000;// 设备搜索端口号
    private boolean mIsWorking;
    /**
     * Built once in the constructor. The power callback updates only its battery field, so later
     * discovery replies carry the latest level.
     */
    DeviceBroadcastResponse mDeviceBroadcastResponse;
    HeartbeatResponse mHeartbeatResponse;
    private BatteryView batteryView;

    public DeviceUdpBroadcastReceiver() {
        initDeviceBroadcastResponse();
        mHeartbeatResponse = new HeartbeatResponse();
    }

    //初始化广播内容
    protected void initDeviceBroadcastResponse() {
        mDeviceBroadcastResponse = new DeviceBroadcastResponse();//对端设备回应信息
        // IP, app version, OS and model are read once here and are not refreshed afterwards.
        mDeviceBroadcastResponse.deviceIp = NetworkUtil.getIpAddressString();
        mDeviceBroadcastResponse.appVersion = AppComm.getAppVersionName();
        mDeviceBroadcastResponse.operatingSystem = "Android " + DeviceUtil.getDeviceSystemVersion();
        mDeviceBroadcastResponse.deviceName = DeviceUtil.getDeviceModel();

        final MyBatteryManager myBatteryManager = MyBatteryManager.getInstance(AppComm.getContext());
        myBatteryManager.setPowerChangeCallback(new MyBatteryManager.PowerChangeCallback() {
            @Override
            public void onPowerChange(int battery) {
                mDeviceBroadcastResponse.battery = battery;
                LogUtil.e(TAG, "电量改变" + battery);
                final DeviceStateChangeMsg deviceStateChangeMsg = new DeviceStateChangeMsg();
                deviceStateChangeMsg.deviceName = DeviceUtil.getDeviceModel();
                deviceStateChangeMsg.battery = battery;
                // Only hosts that have already sent a discovery packet get the update. In each
                // thread, only the log line reports an exception.
                for (Map.Entry<String, Integer> entry : hostIpMap.entrySet()) {
                    final String ip = entry.getKey();
                    final int port = entry.getValue();
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                send(deviceStateChangeMsg.toFullMessageBytes(), ip, port);
                            } catch (Exception e) {
                                LogUtil.e(TAG, "发送异常");
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void onPowerConnected(int battery) {
                LogUtil.e(TAG, "电源接入" + battery);

            }

            @Override
            public void onPowerDisConnected(int battery) {
                LogUtil.e(TAG, "电源断开" + battery);
            }
        });

    }

    @Override
    public void run() {
        try {
            mIsWorking = true;

            // If port 9000 is already bound, the IOException ends run and the finally block runs.
            mSocket = new DatagramSocket(DEVICE_FIND_PORT);
            // Datagram bytes beyond 1024 are discarded by receive, so longer messages arrive
            // truncated.
            byte[] data = new byte[1024];// 创建接收数据缓冲区
            DatagramPacket pack = new DatagramPacket(data, data.length);
            while (mIsWorking) {
                // A timeout of 0 blocks receive indefinitely. When stopWork closes the socket, the
                // blocked receive throws and the loop ends through the catch.
                mSocket.setSoTimeout(0);//阻塞
                mSocket.receive(pack);
                parsePack(pack);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
        }
    }

    public void stopWork() {
        mIsWorking = false;
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }

    }

    private void parsePack(DatagramPacket pack) {
        if (pack == null || pack.getAddress() == null) {
            return;
        }
        String ip = pack.getAddress().getHostAddress();
        int port = pack.getPort();
        int dataLen = pack.getLength();
        // Datagrams shorter than 2 bytes are dropped before any WvpMessage check.
        if (dataLen < 2) {
            return;
        }
        byte[] receiveBuffer = new byte[dataLen];
        // Copies only this datagram's bytes, starting at the packet offset, so parsing never sees
        // the rest of the 1024-byte buffer.
        System.arraycopy(pack.getData(), pack.getOffset(), receiveBuffer, 0, dataLen);
        if (WvpMessage.isWvpMessage(receiveBuffer)) {
            WvpMessage wvpMessage = null;
            try {
                wvpMessage = WvpMessageHelper.ConvertToWvpMessage(receiveBuffer);
            } catch (ApplicationException e) {
                e.printStackTrace();
            }
            // A conversion failure is printed and leaves wvpMessage null, so the packet is
            // dropped.
            if (wvpMessage == null) {
                return;
            }

            // Every discovery packet is answered at the sender's IP and source port.
            // onHostReceived fires only the first time an IP is seen, while the stored port is
            // refreshed on each packet.
            if (wvpMessage.messageType == 10001) {
                send(mDeviceBroadcastResponse.toFullMessageBytes(), ip, port);
                if (hostIpMap.get(ip) == null) {
                    LogUtil.e(TAG, "收到主机广播，ip:" + ip);
                    onHostReceived(ip);
                }
                hostIpMap.put(ip, port);
                LogUtil.e(TAG, "收到广播");
            } else if (wvpMessage.messageType == 10003) {
                // A reply is sent only on refusal, with resultCode 2. When the subclass accepts,
                // nothing is sent from here.
                if (!onHostRequestConnect(ip)) {
                    TcpConnectResponse tcpConnectResponse = new TcpConnectResponse();
                    tcpConnectResponse.resultCode = 2;
                    tcpConnectResponse.reason = "已与其他设备建立连接";
                    send(tcpConnectResponse.toFullMessageBytes(), ip, port);
                    LogUtil.e(TAG, "DeviceWaitingSearch收到TcpConnectRequest");
                }
            } else if (wvpMessage.messageType == 12) {
                //收到心跳后做出响应
                send(mHeartbeatResponse.toFullMessageBytes(), ip, port);
                LogUtil.e(TAG, "waitingSearch收到心跳");
            }
        }

    }


    public abstract void onHostReceived(String ip);

    //接收到TcpConnectRequest时回调，返回是否同意主机的tcp连接请求，不同意时回复拒绝
    public abstract boolean onHostRequestConnect(String hostIP);

    /**
     * Drops the message silently once the socket is null or closed. The address is resolved on
     * every call, and send errors are only printed.
     */
    private void send(byte[] sendBuffer, String ip, int port) {
        if (mSocket == null || mSocket.isClosed()) {
            return;
        }
        try {
            InetAddress netAddress = InetAddress.getByName(ip);
            DatagramPacket packet = new DatagramPacket(sendBuffer, 0, sendBuffer.length, netAddress, port);
            mSocket.send(packet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
