/*
 * Runs as an Android service that starts a UDP device discovery sender and a TCP server on port
 * 1111, and keeps two maps: discovered devices keyed by IP, and open WvpLocalChannels keyed by
 * channel ID, created when a device connects over TCP. Intent commands drive it: send a meeting
 * invite, ask a device over UDP to connect, close a channel, or re-post the known devices. Device
 * and channel changes are published on EventBus with integer codes. A successful meeting-invite
 * reply records that channel as the target for routed messages that arrive as EventLANMsg code
 * 7100.
 */
package brirorio.helpermax.lan.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import brirorio.Defines;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.channel.WvpLocalChannel;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.eventbus.entity.EventLANMsg;
import brirorio.helpermax.lan.bean.DeviceBean;
import brirorio.helpermax.lan.bean.TcpServer;
import brirorio.helpermax.lan.callbacks.SocketStateCallback;
import brirorio.helpermax.lan.udp.DeviceUdpBroadcastSender;
import brirorio.helpermax.util.LogUtil;
import brirorio.wvp.lanmessage.TcpConnectRequest;
import brirorio.wvp.messages40.ChannelDisconnectRequest;
import brirorio.wvp.messages40.MeetingInviteRequest;
import brirorio.wvp.messages40.MeetingInviteResponse;
import brirorio.wvp.messages40.RouteMessageRequest;
import brirorio.wvp.messages40.WvpMessage;

/**
 * TCP服务端 服务
 */
public class ServerService extends Service implements WvpChannel.IChannelEventCallback {

    private static final String TAG = "ServerService";
    private TcpServer tcpServer;

    private DeviceUdpBroadcastSender mDeviceUdpBroadcastSender;

    /**
     * Entries are added in the TCP server's onConnected callback and removed in onClosed and in
     * closeAllChannel, which removes them through its iterator.
     */
    private Map<String, WvpLocalChannel> channelMap = new ConcurrentHashMap<>();


    /**
     * Keyed by the IP string without a leading slash. Entries come from onDeviceSearched and are
     * removed by onDeviceDisapear. onConnected expects the connecting socket's IP to be here
     * already.
     */
    private Map<String, DeviceBean> deviceMap = new HashMap<>();
    //会议的基础频道id，当会议邀请开启后，会把对应的id赋值给这个变量，用于转发消息
    private String currentMeetingBaseChannelID;

    public static final String EXTRA_WVP_CHANNEL_ID = "wvp_channel_id";
    public static final String EXTRA_DEVICE_IP = "device_ip";
    public static final int COMMAND_REQUEST_TCP_CONNECTION = 302;
    public static final int COMMAND_REQUEST_TCP_DISCONNECT = 303;
    public static final int COMMAND_MEETING_INVITE = 300;
    public static final int COMMAND_ROUTE_MESSAGE = 301;

    /**
     * The 'what' value for the delayed handler message that re-posts a meeting-invite reply.
     */
    private final int DELAY_POST_MEETING_INVITE_RESPONSE = 100;



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no command, so the service just returns the default start result.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // A missing "command" extra yields -1, which falls to the default branch and re-posts
        // every known device with code 3101.
        int command = intent.getIntExtra("command", -1);
        switch (command) {
            case COMMAND_MEETING_INVITE:
                String wvpChannelID = intent.getStringExtra(EXTRA_WVP_CHANNEL_ID);
                meetingInvite(wvpChannelID);
                break;
            case COMMAND_REQUEST_TCP_CONNECTION:
                String deviceIp = intent.getStringExtra(EXTRA_DEVICE_IP);
                // The device must already be in deviceMap from a broadcast reply; an unknown IP
                // is logged and the command is dropped.
                DeviceBean targetDevice = deviceMap.get(deviceIp);
                if (targetDevice == null) {
                    Log.e(TAG, "COMMAND_REQUEST_TCP_CONNECTION: device not found " + deviceIp);
                    break;
                }
                // Only the UDP request is sent here. The TCP link shows up later in onConnected,
                // or a failure comes back through onTcpConnectError as code 3104.
                mDeviceUdpBroadcastSender.send(new TcpConnectRequest().toFullMessageBytes(), deviceIp, targetDevice.getPort());
                Log.e(TAG, "COMMAND_REQUEST_TCP_CONNECTION");
                break;
            case COMMAND_REQUEST_TCP_DISCONNECT:
                wvpChannelID = intent.getStringExtra(EXTRA_WVP_CHANNEL_ID);
                // The close runs asynchronously. deviceMap is updated only when onClosed fires for
                // this channel.
                closeChannel(channelMap.get(wvpChannelID));
                break;
            default:
                //接收到命令后，不做处理，只做重新发送当前连接的设备
                if (deviceMap.size() > 0) {
                    for (Map.Entry<String, DeviceBean> entry : deviceMap.entrySet()) {
                        DeviceBean localDevice = entry.getValue();
                        EventBus.getDefault().post(new EventBusMsg<>(3101, localDevice));
                    }
                }
                break;
        }

        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * The invite goes out on a background thread through sendMessage. The device's answer arrives
     * in onReadMessage as message type 1076.
     */
    private void meetingInvite(String channelID) {
        MeetingInviteRequest request = new MeetingInviteRequest();
        request.shootingSide = 1;
        sendMessage(channelID, request);

    }

    @Override
    public void onCreate() {
        //启动tcp服务，udp广播
        super.onCreate();
        createUdpSearcher();
        createTcpServerListener();
        // Enables the onEvent subscriber. onDestroy unregisters it, and the two calls must stay
        // paired.
        EventBus.getDefault().register(this);

    }


    private void createUdpSearcher() {
        mDeviceUdpBroadcastSender = new DeviceUdpBroadcastSender() {
            @Override
            public void onSearchStart() {
                LogUtil.e(TAG, "deviceSearcher START");
            }

            @Override
            public void onDeviceSearched(DeviceBean deviceBean) {
                // Replaces any earlier bean for this IP, including that bean's channel ID and TCP
                // flags.
                deviceMap.put(deviceBean.getIp(), deviceBean);
                EventBus.getDefault().post(new EventBusMsg<>(3101, deviceBean));
            }

            @Override
            public void onDeviceDisapear(DeviceBean deviceBean) {
                deviceMap.remove(deviceBean.getIp());
                // Only a device that holds a non-empty channel ID has a channel to close. The
                // channel lookup uses that ID.
                if (deviceBean.getWvpChannelID() != null && !"".equals(deviceBean.getWvpChannelID())) {
                    closeChannel(channelMap.get(deviceBean.getWvpChannelID()));
                }
                EventBus.getDefault().post(new EventBusMsg<>(3102, deviceBean));
            }

            @Override
            public void onTcpConnectError(String devicIp, String reason) {
                EventBus.getDefault().post(new EventBusMsg<>(3104, devicIp, reason));
            }

            @Override
            public void onDeviceStateChange(DeviceBean deviceBean) {
                // Copies the TCP and channel fields from the stored bean onto the incoming bean,
                // so the posted event keeps the connection state. The incoming bean is not written
                // back to deviceMap.
                if (deviceMap.get(deviceBean.getIp()) != null) {
                    DeviceBean device = deviceMap.get(deviceBean.getIp());
                    deviceBean.isTcpConnected = device.isTcpConnected;
                    deviceBean.setWvpChannelID(device.getWvpChannelID());
                    deviceBean.isConnecting = device.isConnecting;
                }
                EventBus.getDefault().post(new EventBusMsg<>(3103, deviceBean));
            }
        };
        mDeviceUdpBroadcastSender.start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Channels are closed before the server stops. Each close runs on its own thread and
        // pauses 500 ms, so they can still be finishing after onDestroy returns.
        closeAllChannel();
        tcpServer.stopServer();
        mDeviceUdpBroadcastSender.stopWork();
        EventBus.getDefault().unregister(this);
    }

    private void createTcpServerListener() {
        tcpServer = new TcpServer(this);
        // Each accepted socket is wrapped in a WvpLocalChannel, with this service receiving its
        // read and close callbacks.
        tcpServer.startServer(1111, new SocketStateCallback() {
            @Override
            public void onConnected(Socket socket) {
                WvpLocalChannel wvpLocalChannel = null;
                try {
                    wvpLocalChannel = new WvpLocalChannel(socket, 0, Defines.getDefaultKey(), ServerService.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                channelMap.put(wvpLocalChannel.getM_ChannelID(), wvpLocalChannel);
                String ip = socket.getInetAddress().toString().replace("/", "");
                // Links the device to its new channel and marks it connected, then posts code 3103
                // with the updated bean.
                deviceMap.get(ip).setWvpChannelID(wvpLocalChannel.getM_ChannelID());
                deviceMap.get(ip).isTcpConnected = true;
                EventBus.getDefault().post(new EventBusMsg<>(3103, deviceMap.get(ip)));
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    @Subscribe
    public void onEvent(EventLANMsg eventLANMsg) {
        switch (eventLANMsg.getCode()) {
            case 7100:
                RouteMessageRequest routeMessageRequest = (RouteMessageRequest) eventLANMsg.getMessage();
                // Routed messages go only to the channel recorded by the last successful meeting
                // invite.
                sendMessage(currentMeetingBaseChannelID, routeMessageRequest);
                break;
            default:
                break;
        }
    }

    public void sendMessage(String channelID, WvpMessage msg) {
        // The channel is looked up on the caller's thread. The send runs on a fresh thread per
        // message, and any exception there is only printed.
        WvpLocalChannel localChannel = channelMap.get(channelID);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    localChannel.send(msg, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 关闭所有channel
     */
    private void closeAllChannel() {
        // Each entry is removed before its channel is closed, so the later onClosed remove for
        // that channel finds nothing.
        Iterator iterator = channelMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, WvpLocalChannel> entry = (Map.Entry<String, WvpLocalChannel>) iterator.next();
            WvpLocalChannel channel = entry.getValue();
            iterator.remove();
            closeChannel(channel);
        }
    }


    /**
     * 发送断开请求，稍后关闭channel
     */
    public void closeChannel(final WvpLocalChannel channel) {
        new Thread("closeChannel") {
            @Override
            public void run() {
                super.run();
                ChannelDisconnectRequest request = new ChannelDisconnectRequest();
                try {
                    channel.send(request.toFullMessageBytes(), false);
                    // The 500 ms pause lets the disconnect request go out before the channel is
                    // closed. Any failure in send or close is only printed.
                    SystemClock.sleep(500);
                    channel.closeChannel(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    @Override
    public void onReadMessage(WvpChannel channel, WvpMessage wvpMessage) {
        // Only message type 1076 is handled, and it is cast to MeetingInviteResponse. Other
        // messages are ignored.
        if (wvpMessage.messageType == 1076) {
            MeetingInviteResponse meetingInviteResponse = (MeetingInviteResponse) wvpMessage;
            if (meetingInviteResponse.resultCode == 1) {
                //邀请成功才记录该频道，用于后续转发消息
                currentMeetingBaseChannelID = channel.getM_ChannelID();
            } else {
                LogUtil.e(TAG, "会议邀请失败，resultCode" + meetingInviteResponse.resultCode);
            }

            // The reply is posted as EventLANMsg code 7102 after 1000 ms, whether the invite
            // succeeded or failed.
            Message message = mHandler.obtainMessage(DELAY_POST_MEETING_INVITE_RESPONSE, meetingInviteResponse);
            mHandler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the service, so
     * handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DELAY_POST_MEETING_INVITE_RESPONSE) {
                EventBus.getDefault().post(new EventLANMsg(7102, msg.obj));
            }
        }
    };

    @Override
    public void onClosed(WvpChannel channel, int closeReason) {
        // Drops the channel, then marks the first device holding this channel ID as disconnected
        // and posts code 3103. Its channel ID is left set.
        channelMap.remove(channel.getM_ChannelID());
        Iterator iterator = deviceMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DeviceBean> entry = (Map.Entry<String, DeviceBean>) iterator.next();
            DeviceBean deviceBean = entry.getValue();
            if (channel.getM_ChannelID() == deviceBean.getWvpChannelID()) {
                deviceBean.isTcpConnected = false;
                deviceMap.put(deviceBean.getIp(), deviceBean);
                EventBus.getDefault().post(new EventBusMsg<>(3103, deviceBean));
                break;
            }
        }

    }

    @Override
    public void onSendMessage(WvpChannel channel, byte[] message) {

    }

    @Override
    public void onError(WvpChannel channel, Exception e) {
    }


}
