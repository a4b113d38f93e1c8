/*
 * Discovers devices on the local network over UDP and tracks which stay reachable. run() builds
 * one broadcast packet per local address, starts three RxJava interval timers (broadcast every 2
 * s, expiry check and heartbeat every 1 s), then loops on receive() and hands each datagram to
 * parsePack. parsePack adds or refreshes entries in livedDevices, which the expiry timer prunes
 * and the heartbeat timer walks. The volatile isWorking flag gates the receive loop and, through
 * takeWhile, each timer; stopWork(), an IOException or the end of run() clears it. Subclasses get
 * results through the abstract callbacks.
 */
package brirorio.helpermax.lan.udp;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Predicate;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import brirorio.helpermax.lan.bean.DeviceBean;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.NetworkUtil;
import brirorio.helpermax.util.tools.ApplicationException;
import brirorio.wvp.lanmessage.DeviceBroadcastRequest;
import brirorio.wvp.lanmessage.DeviceBroadcastResponse;
import brirorio.wvp.lanmessage.DeviceStateChangeMsg;
import brirorio.wvp.lanmessage.TcpConnectResponse;
import brirorio.wvp.messages40.HeartbeatRequest;
import brirorio.wvp.messages40.WvpMessage;
import brirorio.wvp.messages40.WvpMessageHelper;

public abstract class DeviceUdpBroadcastSender extends Thread {

    private static final String TAG = DeviceUdpBroadcastSender.class.getSimpleName();
    /**
     * Destination port of every discovery broadcast; each device is then stored with the port its
     * reply came from.
     */
    private static final int DEVICE_FIND_PORT = 9000;

    private DatagramSocket hostSocket;
    /**
     * Read by the receive loop and by the takeWhile predicates on RxJava's timer threads; volatile
     * so a false written by stopWork() or the finally block is seen there.
     */
    private volatile boolean isWorking = false;

    /**
     * Known devices keyed by IP string, written by the receive thread and iterated and pruned by
     * timer threads; ConcurrentHashMap iterators tolerate such concurrent changes without
     * throwing.
     */
    private Map<String, DeviceBean> livedDevices = new ConcurrentHashMap<>();
    private HeartbeatRequest mHeartBeatRequest = new HeartbeatRequest();
    @Override
    public void run() {
        try {

            // Called before the socket exists, so a subclass is told of the start even if socket
            // creation then fails.
            onSearchStart();
            hostSocket = new DatagramSocket();
            // A timeout of 0 makes receive() block forever, so the loop below ends only when the
            // socket is closed or throws. stopWork() closes the socket to unblock it.
            hostSocket.setSoTimeout(0);
            /*初始化一个广播消息*/
            byte[] sendData = new DeviceBroadcastRequest().toFullMessageBytes();
            List<String> ipList = NetworkUtil.getLocalIpAddressList();
            final List<DatagramPacket> sendPackList = new ArrayList<>();
            for (String ip : ipList) {
                String ipPrefix = ip.substring(0,ip.lastIndexOf(".") + 1);
                String broadCastIP = (ipPrefix + "255").replace("/", "");
                InetAddress broadIP = InetAddress.getByName(broadCastIP);
                DatagramPacket sendPack = new DatagramPacket(sendData, sendData.length, broadIP, DEVICE_FIND_PORT);
                sendPackList.add(sendPack);
            }
            // Must be true before the timers start, since each takeWhile checks it on every tick
            // and a false check completes that timer at once.
            isWorking = true;

            // Interval runs on RxJava's computation scheduler, so broadcasting continues while
            // this thread blocks in receive() below.
            Observable.interval(2, TimeUnit.SECONDS)
                    .takeWhile(new Predicate<Long>() {
                        @Override
                        public boolean test(Long aLong) throws Throwable {
                            return isWorking;
                        }
                    })
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull Long aLong) {
                                 /*循坏发送广播*/
                            try {
                                for (DatagramPacket packet : sendPackList) {
                                    // A failed send is logged and ends this tick's loop; the next
                                    // tick tries every packet again.
                                    hostSocket.send(packet);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                LogUtil.e(TAG, "hostSocket SEND " + e.toString());
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            LogUtil.e(TAG, "onError" + e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });



            // Both timers are subscribed once per run(), their only caller, and stop on the first
            // tick after isWorking turns false.
            checkAlive();
            searchedDeviceRemainHeartbeat();
            // One 1024-byte buffer reused for every receive; a longer datagram is truncated to
            // fit, and parsePack copies the bytes out before the next receive overwrites them.
            byte[] receData = new byte[1024];
            DatagramPacket recePack = new DatagramPacket(receData, receData.length);
            // The flag is only re-checked after a datagram arrives, so stopWork() ends the loop by
            // closing the socket, which makes receive() throw an IOException caught below.
            while (isWorking) {
                hostSocket.receive(recePack);
                if (recePack.getLength() > 0) {
                    parsePack(recePack);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "exception " + e.toString());
        } finally {
            // Runs on every exit, closing the socket and clearing the flag so all three timers end
            // at their next tick.
            if (hostSocket != null) {
                hostSocket.close();
            }
            isWorking = false;
        }
    }


    /**
     * Closes the socket, so a blocked receive() in run() throws and run() ends.
     */
    public void stopWork(){
        // Clears the flag first, then reads hostSocket once into a local so the null check and
        // close act on the same object.
        isWorking = false;
        DatagramSocket socket = hostSocket;
        if (socket != null) {
            socket.close();
        }
    }

    /**解析数据包*/
    private void parsePack(DatagramPacket pack) {
        if (pack == null || pack.getAddress() == null) return;

        String ip = pack.getAddress().getHostAddress();
        int port = pack.getPort();
        int dataLen = pack.getLength();
        DeviceBean device = null;

        if (dataLen < 2) {
            return;
        }

        // Copies only the received bytes, starting at the packet's offset, because the backing
        // array is shared with later receives.
        byte[] receiveBuffer = new byte[dataLen];
        System.arraycopy(pack.getData(), pack.getOffset(), receiveBuffer, 0, dataLen);

        WvpMessage message = null;

        if (WvpMessage.isWvpMessage(receiveBuffer))
        {
            try {
                // A conversion error is printed and leaves message null, so the packet is ignored.
                message = WvpMessageHelper.ConvertToWvpMessage(receiveBuffer);
            } catch (ApplicationException e) {
                e.printStackTrace();
            }

            if (message == null) {
                return;
            }

            // 10002 is a broadcast reply: a device already known only gets lastAliveTime refreshed
            // and returns, so onDeviceSearched fires once per appearance; a new IP falls through
            // to be stored and reported.
            if (message.messageType == 10002){


                DeviceBroadcastResponse deviceBroadcastResponse = (DeviceBroadcastResponse) message;
                device = new DeviceBean();
                device.setName(deviceBroadcastResponse.deviceName);
                device.setIp(ip);
                device.setPort(port);
                device.lastAliveTime = System.currentTimeMillis();
                device.battery = deviceBroadcastResponse.battery;

                if (livedDevices.get(ip) != null){
                    livedDevices.get(ip).lastAliveTime = System.currentTimeMillis();
                    LogUtil.e(TAG,"收到广播回复更新活跃时间,ip:" + ip);
                    return;
                }

            } else if (message.messageType == 10004){

                // Only a resultCode other than 1 reaches onTcpConnectError; nothing is stored for
                // this type.
                TcpConnectResponse response = (TcpConnectResponse) message;
                if (response.resultCode != 1){
                    onTcpConnectError(ip,response.reason);
                }

            } else if (message.messageType == 13){

                // Type 13 only refreshes a known device and never adds an unknown one.
                if (livedDevices.get(ip) != null){
                    livedDevices.get(ip).lastAliveTime = System.currentTimeMillis();
                    LogUtil.e(TAG,"收到心跳回复更新活跃时间,ip:" + ip);
                    return;
                }

            } else if (message.messageType == 10005){

                // onDeviceStateChange fires first, the battery is copied onto any existing entry,
                // and then the fresh bean still falls through below, replacing that entry and
                // firing onDeviceSearched too.
                DeviceStateChangeMsg deviceStateChangeMsg = (DeviceStateChangeMsg) message;
                device = new DeviceBean();
                device.setName(deviceStateChangeMsg.deviceName);
                device.setIp(ip);
                device.setPort(port);
                device.lastAliveTime = System.currentTimeMillis();
                device.battery = deviceStateChangeMsg.battery;

                onDeviceStateChange(device);

                if (livedDevices.get(ip) != null){
                    livedDevices.get(ip).battery = device.battery;
                }

            }

            // Reached only for 10002 from a new IP and for every 10005; put replaces any bean
            // already held for the IP.
            if (device != null){
                livedDevices.put(device.getIp(),device);
                onDeviceSearched(device);
                LogUtil.e(TAG,"搜到设备，ip:" + ip + "," + device.toString());
            }

            return;

        } else {
            LogUtil.e(TAG,"非法消息");
            return;
        }
    }

    /**
     * Sends on a new thread per call so callers such as the heartbeat timer never block on lookup
     * or send; nothing is sent while the socket is null or closed, and failures go to
     * onTcpConnectError.
     */
    public void send(final byte[] data, final String ip, final int port) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                if (hostSocket != null && !hostSocket.isClosed()) {
                    try {
                        InetAddress netAddress = InetAddress.getByName(ip);
                        DatagramPacket packet = new DatagramPacket(data, 0, data.length, netAddress, port);
                        hostSocket.send(packet);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, "DeviceSercher send异常" + e.toString());
                        onTcpConnectError(ip,e.toString());
                    }
                }
            }
        }.start();
    }


    /**设备是否在线检测*/
    private void checkAlive(){

        // Every second, a device whose lastAliveTime is over 5000 ms old is removed and reported
        // via onDeviceDisapear; a device last seen at t=0 is dropped by the first check after
        // t=5000 ms.
        Observable.interval(1, TimeUnit.SECONDS)
                .takeWhile(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Throwable {
                        return isWorking;
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        Iterator<Map.Entry<String,DeviceBean>> iterator = livedDevices.entrySet().iterator();
                        while (iterator.hasNext()){
                            Map.Entry<String,DeviceBean> bean = iterator.next();
                            DeviceBean deviceBean = bean.getValue();
                            if (System.currentTimeMillis() - deviceBean.lastAliveTime > 5000){
                                // Removing through the iterator keeps the walk valid; a later
                                // reply from that IP creates a new bean and a new
                                // onDeviceSearched.
                                iterator.remove();
                                onDeviceDisapear(deviceBean);
                                LogUtil.e(TAG,"设备离线，ip:"+ deviceBean.getIp());
                            }
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable e) {
                        LogUtil.e(TAG, "onError" + e.getMessage());
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**发送心跳包给已搜到的设备*/
    private void searchedDeviceRemainHeartbeat(){

        // Every second, each known device gets a heartbeat at its stored IP and port, and a type
        // 13 reply refreshes its lastAliveTime before the expiry check drops it.
        Observable.interval(1, TimeUnit.SECONDS)
                .takeWhile(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Throwable {
                        return isWorking;
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        Iterator<Map.Entry<String,DeviceBean>> iterator = livedDevices.entrySet().iterator();
                        while (iterator.hasNext()){
                            Map.Entry<String,DeviceBean> bean = iterator.next();
                            DeviceBean deviceBean = bean.getValue();
                            send(mHeartBeatRequest.toFullMessageBytes(),deviceBean.getIp(),deviceBean.getPort());
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable e) {
                        LogUtil.e(TAG, "onError" + e.getMessage());
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**开始搜索*/
    public abstract void onSearchStart();
    /**设备上线回调*/
    public abstract void onDeviceSearched(DeviceBean deviceBean);
    /**设备下线回调*/
    public abstract void onDeviceDisapear(DeviceBean deviceBean);
    /**设备状态更改，例如电量*/
    public abstract void onDeviceStateChange(DeviceBean deviceBean);
    /**通道连接发生错误回调*/
    public abstract void onTcpConnectError(String ip,String message);

}
