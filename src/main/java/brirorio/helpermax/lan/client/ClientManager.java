/*
 * Runs the client side of a local-network link as a lazily created singleton. init creates the
 * TcpClient, starts a UDP broadcast receiver and holds a partial wake lock. When a host asks to
 * connect, the manager opens TCP to that host on port 1111 and wraps the socket in a
 * WvpLocalChannel. The channel reports back through onReadMessage and onClosed. Incoming messages
 * either close the channel, are reposted on EventBus, or answer a meeting invite. onClosed clears
 * the connection state so a later host request can reconnect, and release undoes init.
 */
package brirorio.helpermax.lan.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import java.net.Socket;

import org.greenrobot.eventbus.EventBus;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.LocalMeetingActivity;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.channel.WvpLocalChannel;
import brirorio.helpermax.eventbus.entity.EventLANMsg;
import brirorio.helpermax.lan.bean.TcpClient;
import brirorio.helpermax.lan.callbacks.SocketStateCallback;
import brirorio.helpermax.lan.udp.DeviceUdpBroadcastReceiver;
import brirorio.helpermax.util.LogUtil;
import brirorio.wvp.messages40.MeetingInviteRequest;
import brirorio.wvp.messages40.MeetingInviteResponse;
import brirorio.wvp.messages40.WvpMessage;

public class ClientManager implements WvpChannel.IChannelEventCallback {

    private final String TAG = this.getClass().getName();
    /**
     * Written in onConnected and onClosed and read in onHostRequestConnect; these callbacks can
     * run on different threads.
     */
    private volatile boolean isConnected = false;
    private boolean isDestroyed = false;
    private Context mContext;
    TcpClient tcpClient;
    WvpLocalChannel mWvpChannel;
    private DeviceUdpBroadcastReceiver deviceUdpBroadcastReceiver;

    private static ClientManager instance;
    private PowerManager power;
    private PowerManager.WakeLock m_WakeLock;

    private ClientManager(Context context) {
        mContext = context;
    }

    /**
     * The instance is built from AppComm's context, but tcpClient stays null until init is called,
     * so init must run before any host request arrives.
     */
    public static ClientManager getInstance() {
        synchronized (ClientManager.class) {
            if (instance == null) {
                instance = new ClientManager(AppComm.getContext());
            }
        }
        return instance;
    }

    public void init() {
        tcpClient = new TcpClient();
        startDeviceUdpBroadcastReceiver();
        acquirePowerWakeLock();
    }

    public void release() {
        if (tcpClient != null) {
            tcpClient.stopClient();
            tcpClient.release();
        }
        if (deviceUdpBroadcastReceiver != null) {
            deviceUdpBroadcastReceiver.stopWork();
        }
        releasePowerWakeLock();
    }

    @SuppressLint("InvalidWakeLockTag")
    private void acquirePowerWakeLock() {
        power = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU running while the screen is off. It is acquired without
        // a timeout, so it is held until releasePowerWakeLock.
        m_WakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        m_WakeLock.acquire();
    }

    private void releasePowerWakeLock() {
        // The isHeld check keeps release from being called on a lock that is not held, which would
        // throw.
        if (m_WakeLock != null && m_WakeLock.isHeld()) {
            m_WakeLock.release();
            m_WakeLock = null;
        }
    }

    private void startDeviceUdpBroadcastReceiver() {
        deviceUdpBroadcastReceiver = new DeviceUdpBroadcastReceiver() {
            @Override
            public void onHostReceived(String hostIp) {
            }

            @Override
            public boolean onHostRequestConnect(String hostIp) {
                Log.e(TAG, "onHostRequestConnect" + isConnected);
                // 如果已经连接 就不再连接
                boolean isStartConnect = false;
                // Returns true only when a connect attempt was started. isConnected turns true
                // only after onConnected fires, not when the attempt begins.
                if (!isConnected) {
                    // The host IP comes from the broadcast; the port is fixed at 1111.
                    tcpClient.startClient(hostIp, 1111, mSocketStateCallback);
                    isStartConnect = true;
                }
                return isStartConnect;
            }
        };
        deviceUdpBroadcastReceiver.start();
    }


    private SocketStateCallback mSocketStateCallback = new SocketStateCallback() {

        @Override
        public void onConnected(Socket socket) {
            isConnected = true;
            try {
                // This manager is passed as the channel callback, so the channel's messages and
                // its closure arrive in onReadMessage and onClosed.
                mWvpChannel = new WvpLocalChannel(socket, 0, Defines.getDefaultKey(), ClientManager.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errorCode, String errorString) {

        }
    };


    @Override
    public void onReadMessage(WvpChannel channel, WvpMessage wvpMessage) {
        // Messages are dispatched by type: 1005 closes the channel with reason 2, 1041 is reposted
        // as EventLANMsg 7101, and 1075 is a meeting invite. All other types are ignored.
        switch (wvpMessage.messageType) {
            case 1005: {
                channel.closeChannel(2);
            }
            break;
            case 1041: {
                EventBus.getDefault().post(new EventLANMsg(7101, wvpMessage));
            }
            break;
            case 1075: {
                MeetingInviteRequest invite = (MeetingInviteRequest) wvpMessage;
                // Invites with any other shootingSide value get no response.
                if (invite.shootingSide == 1) {
                    MeetingInviteResponse inviteResponse = new MeetingInviteResponse();
                    // With no meeting screen open, the invite is accepted with resultCode 1 and
                    // the screen is opened. Otherwise the reply is 206 and the open screen is
                    // finished.
                    if (LocalMeetingActivity.instance == null) {
                        inviteResponse.resultCode = 1;
                        startMeetingActivity();
                    } else {
                        inviteResponse.resultCode = 206;
                        LocalMeetingActivity.instance.finish();
                    }
                    try {
                        // A failed send is only printed; the screen has already been opened or
                        // finished above.
                        channel.send(inviteResponse, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }
    }


    /**
     * 开启会议界面
     */
    private void startMeetingActivity() {
        AppComm.wakeUp();//开启会议对屏幕的关键
        Intent intent = new Intent(mContext, LocalMeetingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isShootingSide", true);
        // The IP stored by TcpClient at connect time is passed on; it is null after stopClient.
        intent.putExtra("ipAddress", tcpClient.getConnectedIpAddress());
        mContext.startActivity(intent);
    }

    @Override
    public void onSendMessage(WvpChannel channel, byte[] bytes) {

    }

    @Override
    public void onError(WvpChannel channel, Exception e) {

    }

    @Override
    public void onClosed(WvpChannel channel, int reason) {
        LogUtil.e(TAG, "client 连接断开 reason:" + reason);
        isConnected = false;
        // Clearing both this flag and TcpClient's flag lets the next onHostRequestConnect start a
        // new connection.
        tcpClient.stopClient();
    }
}
