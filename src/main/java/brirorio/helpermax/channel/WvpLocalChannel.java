/*
 * Channel on an existing socket that also drives heartbeats itself. A shared thread sends a
 * heartbeat request every 5 s to each registered local channel, and a second thread closes any
 * that stop answering. Local channels are registered in this class's own map, which hides the
 * parent's, so they are scanned only by these two threads. Building one also lowers the parent's
 * static timeout and check interval, which affects every channel created later.
 */
package brirorio.helpermax.channel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.channels.ClosedByInterruptException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import brirorio.helpermax.util.LogUtil;
import brirorio.wvp.messages40.HeartbeatRequest;
import brirorio.wvp.messages40.WvpMessage;

public class WvpLocalChannel extends WvpChannel {

    private static final String TAG = "WvpLocalChannel";
    public static final int CHANNELS_DEFAULT_HEART_BEAT_INTERVAL = 5 * 1000;

    /**
     * Hides WvpChannel.LIVE_CHANNELS: local channels live only here and are invisible to the
     * parent's checker.
     */
    private static Map<String, WvpLocalChannel> LIVE_CHANNELS = new ConcurrentHashMap<>();

    static {
        // 启动一个线程发送所有Channels的心跳包
        Thread beatsQueueThread = new Thread("heartBeatMaintain") {
            @Override
            public void run() {
                super.run();
                startHeartBeat();
            }
        };
        beatsQueueThread.start();
        // 启动一个线程检测WvpLocalChannel的死活
        Thread checkChannels = new Thread("LiveChannelMaintain") {
            @Override
            public void run() {
                super.run();
                checkLiveChannels();
            }
        };
        checkChannels.start();
    }

    /**
     * The implicit no-arg super constructor runs first, so field initialisers such as liveTimeout
     * have already copied the old static timeout. The 10 s value set below applies only to
     * channels built after this one. Apart from that, it registers, opens streams and starts
     * threads the same way as the parent's socket constructor.
     */
    public WvpLocalChannel(Socket socket, int encryptType, byte[] key, IChannelEventCallback callback) throws Exception {
        CHANNELS_DEFAULT_HEART_BEAT_TIME_OUT = 10 * 1000;
        // 每多久检测channel是否活着
        CHANNELS_DEFAULT_LIVE_CHECK_SECONDS = 5 * 1000;

        this.m_ChannelID = UUID.randomUUID().toString();
        this.m_ChannelEventCallback = callback;
        this.m_LastReadedTime = System.currentTimeMillis();
        this.m_Socket = socket;
        this.m_EncryptType = encryptType;
        // Goes through setEncryptKey so that both the raw key and the AES instance are set.
        super.setEncryptKey(key);

        synchronized (LIVE_CHANNELS) {
            LIVE_CHANNELS.put(this.m_ChannelID, this);
        }

        this.m_OutputStream = new DataOutputStream(this.m_Socket.getOutputStream());
        this.m_InputStream = new DataInputStream(this.m_Socket.getInputStream());

        this.m_AsyncReadThread = new Thread() {
            @Override
            public void run() {
                while (m_IsWorking) {
                    try {
                        readMessage();
                    } catch (ClosedByInterruptException e) {
                        // 被关闭的异常不需要输出
                    } catch (Exception e) {
                        e.printStackTrace();
                        callOnError(WvpLocalChannel.this, e);
                        if (e instanceof IOException) {
                            closeChannel(4);
                        }
                    }
                }
            }
        };
        this.m_AsyncSwitchMessageThread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (m_IsWorking) {
                    try {
                        WvpMessage message = m_WvpMessageQueue.take();
                        // 14 = 加密消息
                        if (message.messageType == 14) {
                            message = doDecrypt(message);
                        }
                        callOnReadMessage(WvpLocalChannel.this, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        this.m_AsyncReadThread.setName("read" + this.m_ChannelID);
        this.m_AsyncSwitchMessageThread.setName("switch" + this.m_ChannelID);
        this.m_AsyncReadThread.start();
        this.m_AsyncSwitchMessageThread.start();
    }

    /**
     * Holds the map lock for a whole pass, so new channels wait to register until every send in
     * that pass is done. A send that fails closes that channel with reason 3 and marks it for
     * removal, and the loop then moves on to the next channel.
     */
    private static void startHeartBeat() {
        while (true) {
            Iterator<Map.Entry<String, WvpLocalChannel>> entries =
                    LIVE_CHANNELS.entrySet().iterator();
            synchronized (LIVE_CHANNELS) {
                while (entries.hasNext()) {
                    Map.Entry<String, WvpLocalChannel> entry = entries.next();
                    WvpLocalChannel channel = entry.getValue();
                    try {
                        channel.send(new HeartbeatRequest(), true);
                        //记录发送了心跳
                        LogUtil.e(TAG, "send heartbeat request");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                Thread.sleep(CHANNELS_DEFAULT_HEART_BEAT_INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same sweep as the parent's, over this map. Because the constructor sets the sleep to 5 s and
     * later channels get a 10 s timeout, a silent channel of that kind is closed between 10 and 15
     * s after its last read.
     */
    private static void checkLiveChannels() {
        while (true) {
            Iterator<Map.Entry<String, WvpLocalChannel>> entries =
                    LIVE_CHANNELS.entrySet().iterator();
            synchronized (LIVE_CHANNELS) {
                while (entries.hasNext()) {
                    Map.Entry<String, WvpLocalChannel> entry = entries.next();
                    WvpChannel channel = entry.getValue();
                    if (channel.m_IsRemove) {
                        entries.remove();
                    } else if (System.currentTimeMillis() - channel.m_LastReadedTime >= channel.liveTimeout) {
                        try {
                            channel.closeChannel(4);
                            entries.remove();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            try {
                Thread.sleep(CHANNELS_DEFAULT_LIVE_CHECK_SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
