/*
 * Keeps a framed WVP message connection over one socket, with optional encryption of the message
 * body. Each channel runs two threads. The read thread parses incoming messages and answers
 * heartbeats, handles Bye, and queues every other message. The switch thread takes queued
 * messages, decrypts type 14 messages, and passes them to the callback. Writes go through send,
 * which serialises on a mutex and encrypts according to the channel's type. A static registry and
 * one checker thread close channels that have been silent too long, and closeChannel shuts the
 * socket, wakes both threads and reports the reason once.
 */
package brirorio.helpermax.channel;

import com.brirorio.encrypt.EncryptUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.channels.ClosedByInterruptException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.util.AES256Encryption;
import brirorio.helpermax.util.LogUtil;
import brirorio.wvp.messages40.Bye;
import brirorio.wvp.messages40.EncryptionMessage;
import brirorio.wvp.messages40.HeartbeatResponse;
import brirorio.wvp.messages40.WvpMessage;
import brirorio.wvp.messages40.WvpMessageHead;
import brirorio.wvp.messages40.WvpMessageHelper;

public class WvpChannel {

    private static final String TAG = "WvpChannel";
    /**
     * Idle limit in milliseconds. It is not final, and WvpLocalChannel lowers it to 10 s. Each
     * channel copies it into liveTimeout when it is built, so a change only reaches channels
     * created afterwards.
     */
    public static int CHANNELS_DEFAULT_HEART_BEAT_TIME_OUT = 20 * 1000;
    // 每多久检测channel是否活着
    public static int CHANNELS_DEFAULT_LIVE_CHECK_SECONDS = 10 * 1000;


    /**
     * Registry of open channels keyed by a random UUID, scanned by checkLiveChannels. Constructors
     * register under the map's own lock, and the checker holds the same lock while it iterates.
     */
    protected static Map<String, WvpChannel> LIVE_CHANNELS = new ConcurrentHashMap<>();

    static {
        // 启动一个线程检测Channels的死活
        Thread checkChannels = new Thread(new Runnable() {
            @Override
            public void run() {
                checkLiveChannels();
            }
        });
        checkChannels.setName("checkLiveChannels");
        checkChannels.start();
    }

    // 关闭channel表识
    protected boolean m_IsRemove = false;

    /**
     * Heartbeat reply serialised once and reused for every heartbeat request received.
     */
    protected byte[] m_HeartbeatBuffer = new HeartbeatResponse().toFullMessageBytes();
    /**
     * Starts on the default key, and it is re-keyed by every constructor and by setEncryptKey so
     * that it matches m_EncryptKey.
     */
    protected AES256Encryption m_AES = new AES256Encryption(Defines.getDefaultKey());
    private byte[] m_EncryptKey = Defines.getDefaultKey();

    protected String m_ChannelID;
    private String m_ChannelName;
    /**
     * Selects the body cipher: 0 sends plain bytes, 11 uses m_AES, 255 uses EncryptUtils with
     * m_EncryptKey.
     */
    protected int m_EncryptType = 0;

    protected int liveTimeout = CHANNELS_DEFAULT_HEART_BEAT_TIME_OUT;

    protected IChannelEventCallback m_ChannelEventCallback;

    protected Socket m_Socket;
    protected DataOutputStream m_OutputStream;
    protected DataInputStream m_InputStream;

    protected Thread m_AsyncReadThread;
    protected Thread m_AsyncSwitchMessageThread;

    /**
     * Volatile because the loops in the two worker threads poll it while closeChannel clears it on
     * another thread.
     */
    protected volatile boolean m_IsWorking = true;

    // 最后接收到通讯数据的时间
    protected long m_LastReadedTime;
    /**
     * Time of the last successful write. It is recorded here but is not used by the liveness
     * check.
     */
    long lastSendTime;

    /**
     * Unbounded hand-off queue: the read thread puts messages and the switch thread blocks on
     * take(), so slow callbacks never stall socket reads.
     */
    protected LinkedBlockingQueue<WvpMessage> m_WvpMessageQueue = new LinkedBlockingQueue<WvpMessage>();

    public String getM_ChannelID() {
        return m_ChannelID;
    }

    /**
     * Re-keys both the raw key used by type 255 and the AES instance used by type 11, keeping the
     * two in step.
     */
    public void setEncryptKey(byte[] key) throws Exception {
        m_EncryptKey = key;
        m_AES.resetKey(key);
    }

    public int getEncryptType() {
        return m_EncryptType;
    }

    public void setEncryptType(int m_EncryptType) {
        this.m_EncryptType = m_EncryptType;
    }

    public String getChannelName() {
        return m_ChannelName;
    }

    public void setChannelName(String m_ChannelName) {
        this.m_ChannelName = m_ChannelName;
    }

    public WvpChannel() {

    }

    /**
     * Opens an outgoing connection through AppComm, registers the channel, then wraps the socket
     * streams and starts both threads. The channel is registered before the streams are opened, so
     * the checker can already see it if a later step throws.
     */
    public WvpChannel(String channelName, String host, int port, int encryptType, byte[] key,
            IChannelEventCallback callback) throws Exception {
        this.m_ChannelName = channelName;
        this.m_ChannelID = UUID.randomUUID().toString();
        this.m_ChannelEventCallback = callback;
        this.m_LastReadedTime = System.currentTimeMillis();
        this.m_Socket = AppComm.createSocketConnWithParam(host, port);
        this.m_EncryptType = encryptType;
        this.m_EncryptKey = key;
        this.m_AES.resetKey(key);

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
                        callOnError(WvpChannel.this, e);
                        // Only IOExceptions close the channel, with reason 4. Other failures are
                        // reported and reading resumes on the next loop.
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
                        callOnReadMessage(WvpChannel.this, message);
                    } catch (Exception e) {
                        //打印异常信息
                        LogUtil.e(TAG, "消息拆分异常" +e.toString());
                        callOnError(WvpChannel.this, e);
                        e.printStackTrace();
                    }
                }
            }
        };
        // Threads are named only when a name is given; otherwise they keep the default JVM names.
        if (null != channelName) {
            this.m_AsyncReadThread.setName("read" + channelName);
            this.m_AsyncSwitchMessageThread.setName("switch" + channelName);
        }
        this.m_AsyncReadThread.start();
        this.m_AsyncSwitchMessageThread.start();
    }

    /**
     * Wraps an already connected socket, for example one accepted by a server. Its thread names
     * use the channel ID because no name is supplied.
     */
    public WvpChannel(Socket socket, int encryptType, byte[] key, IChannelEventCallback callback)
            throws Exception {
        this.m_ChannelID = UUID.randomUUID().toString();
        this.m_ChannelEventCallback = callback;
        this.m_LastReadedTime = System.currentTimeMillis();
        this.m_Socket = socket;
        this.m_EncryptType = encryptType;
        this.m_EncryptKey = key;
        this.m_AES.resetKey(key);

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
                        callOnError(WvpChannel.this, e);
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
                        callOnReadMessage(WvpChannel.this, message);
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
     * Each pass removes entries already marked m_IsRemove and closes any channel whose last read
     * is at least liveTimeout old. With the defaults (20 s timeout, 10 s pass), a channel that
     * falls silent is closed between 20 and 30 s after its last message.
     */
    private static void checkLiveChannels() {
        while (true) {
            Iterator<Map.Entry<String, WvpChannel>> entries =
                    LIVE_CHANNELS.entrySet().iterator();
            synchronized (LIVE_CHANNELS) {
                while (entries.hasNext()) {
                    Map.Entry<String, WvpChannel> entry = entries.next();
                    WvpChannel channel = entry.getValue();
                    if (channel.m_IsRemove) {
                        entries.remove();
                    } else if (System.currentTimeMillis() - channel.m_LastReadedTime >= channel.liveTimeout) {
                        //长时间没有收到心跳就关闭掉这个连接
                        try {
                            channel.closeChannel(4);
                            // The entry is removed only if closeChannel returns normally.
                            // Otherwise the m_IsRemove flag set inside it lets the next pass drop
                            // the entry.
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

    /**
     * 关闭通道
     *
     * @param reason 关闭原因 2=收到Bye，3=发送异常，4=长时间无通信(包括无心跳)
     */
    public synchronized void closeChannel(int reason) {
        // 避免多次触发
        if (!m_IsWorking || m_IsRemove) {
            return;
        }
        m_IsRemove = true;
        if (m_Socket != null) {
            try {
                // Bye goes out before m_IsWorking is cleared, because send drops everything once
                // that flag is false. If this send fails, its nested closeChannel(3) returns early
                // because m_IsRemove is already set.
                send(new Bye(), false);
                m_IsWorking = false;
                m_InputStream.close();
                m_OutputStream.close();
                // Close failures are ignored, so the steps below still run.
                m_Socket.close();
            } catch (Exception e) {
            }
            m_Socket = null;
        }
        m_IsWorking = false;
        if (m_AsyncReadThread != null) {
            // Wakes the read thread if it is blocked, so its loop sees m_IsWorking false and
            // exits. The switch thread is woken the same way from its queue wait.
            m_AsyncReadThread.interrupt();
        }
        if (m_AsyncSwitchMessageThread != null) {
            m_AsyncSwitchMessageThread.interrupt();
        }
        // The callback is cleared after onClosed, so later send, read or error events from either
        // thread reach nobody.
        this.callOnClosed(this, reason);
        m_ChannelEventCallback = null;
    }


    /**
     * Serialises writes so that messages from the heartbeat thread, the read thread and callers
     * are never interleaved on the stream.
     */
    protected Object mutex = new Object();

    public void send(WvpMessage msg, boolean throwsError) throws Exception {
        send(msg.toFullMessageBytes(), throwsError);
    }

    /**
     * Returns silently once the channel has stopped working. On a write error it reports the
     * error, releases the mutex, closes with reason 3 and rethrows only if asked. With an
     * encryption type other than 0, 11 or 255, nothing is written, yet onSendMessage still fires.
     */
    public void send(byte[] buffer, boolean throwsError) throws Exception {
        Exception error = null;
        synchronized (mutex) {
            if (!m_IsWorking) {
                return;
            }
            try {
                // 0 = 不加密，11 = AES256，255 = EncryptUtils
                switch (m_EncryptType) {
                    case 255:
                        this.m_OutputStream.write(doEncrypt(buffer));
                        break;
                    case 11:
                        this.m_OutputStream.write(doEncrypt(buffer));
                        break;
                    case 0:
                        this.m_OutputStream.write(buffer);
                        break;
                }
                callOnSend(this, buffer);
                lastSendTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
                callOnError(WvpChannel.this, e);
                error = e;
            }
        }
        if (error != null) {
            closeChannel(3);
            if (throwsError) {
                throw error;
            }
        }
    }


    // 执行加密
    private byte[] doEncrypt(byte[] data) throws Exception {
        // Types 7, 21, 12 and 13 go out as they are, so Bye and heartbeats stay readable. Any
        // other message is split into head and body. The original head is kept in the clear, and a
        // type 14 envelope is returned that carries the encryption type and the encrypted body.
        byte[] newData = null;

        int messageTypeID = WvpMessageHead.getMessageType(data);
        // 检测是否为免加密类型
        if (messageTypeID == 7
                || messageTypeID == 21
                || messageTypeID == 12
                || messageTypeID == 13) {
            newData = data;
        } else {
            // 拆分
            List<byte[]> bufferList = WvpMessage.splitHeadBody(data);
            byte[] headBuffer = bufferList.get(0);
            byte[] bodyBuffer = bufferList.get(1);
            EncryptionMessage em = new EncryptionMessage();
            em.messageType = 14;
            em.encryptionType = m_EncryptType;
            em.headBuffer = headBuffer;

            // 加密
            switch (m_EncryptType) {
                case 255:
                    em.bodyBuffer = EncryptUtils.encrypt(m_EncryptKey, bodyBuffer);
                    break;
                case 11:
                    em.bodyBuffer = m_AES.encrypt(bodyBuffer);
                    break;
            }
            newData = em.toFullMessageBytes();
        }
        return newData;
    }

    // 执行解密
    protected WvpMessage doDecrypt(WvpMessage message) {
        EncryptionMessage em = (EncryptionMessage) message;
        int msgType = WvpMessageHead.getMessageType(em.headBuffer);
        // 解密
        byte[] bodyBuffer = null;
        try {
            switch (em.encryptionType) {
                case 255:
                    bodyBuffer = EncryptUtils.decrypt(m_EncryptKey, em.bodyBuffer);
                    break;
                case 11:
                    bodyBuffer = m_AES.decrypt(em.bodyBuffer);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            //记录解析异常
            LogUtil.e(TAG, e.toString());

        }

        WvpMessage curMsg = null;
        if (null != bodyBuffer) {
            curMsg = WvpMessage.fromBytes(msgType, bodyBuffer);
        } else {
            //记录为null情况
            LogUtil.e(TAG, "解密异常");
        }
        return curMsg;
    }

    /**
     * Blocks in WvpMessageHelper.ReadMessage until a message arrives. A null result returns
     * without refreshing the timestamp.
     */
    protected void readMessage() throws Exception {
        if (!m_IsWorking) {
            return;
        }
        long curTm = System.currentTimeMillis();

        WvpMessage message = WvpMessageHelper.ReadMessage(m_InputStream);
        if (null == message) {
            return;
        }
        // Any message counts as a sign of life, including a heartbeat reply, which is otherwise
        // dropped.
        m_LastReadedTime = System.currentTimeMillis();

        switch (message.messageType) {
            // 心跳请求
            case 12:
                // The reply is sent with throwsError false, so a failed write closes the channel
                // through send and does not break out of the read loop.
                send(m_HeartbeatBuffer, false);
                //记录接收到心跳并回复
                LogUtil.e(TAG, m_ChannelID + ":收到心跳，并回复");
                break;
            // 心跳回复
            case 13:
                break;
            // Bye
            case 7:
                //主动关闭
                closeChannel(2);
                break;
            default:
                // 移交给其他消息线程处理
                this.m_WvpMessageQueue.put(message);
                break;
        }
    }


    /**
     * Each helper reads the callback field into a local variable once, so a concurrent
     * closeChannel nulling the field cannot cause a null dereference between the check and the
     * call.
     */
    private void callOnClosed(WvpChannel channel, int reason) {
        IChannelEventCallback callback = m_ChannelEventCallback;
        if (null != callback) {
            callback.onClosed(channel, reason);
        }
    }

    private void callOnSend(WvpChannel channel, byte[] buffer) {
        IChannelEventCallback callback = m_ChannelEventCallback;
        if (null != callback) {
            callback.onSendMessage(channel, buffer);
        }
    }

    protected void callOnError(WvpChannel channel, Exception error) {
        IChannelEventCallback callback = m_ChannelEventCallback;
        if (null != callback) {
            callback.onError(channel, error);
        }
    }

    protected void callOnReadMessage(WvpChannel channel, WvpMessage message) {
        IChannelEventCallback callback = m_ChannelEventCallback;
        if (null != callback) {
            callback.onReadMessage(channel, message);
        }
    }

    public interface IChannelEventCallback {
        void onClosed(WvpChannel channel, int reason);

        void onSendMessage(WvpChannel channel, byte[] message);

        void onError(WvpChannel channel, Exception error);

        void onReadMessage(WvpChannel channel, WvpMessage message);
    }

    /**
     * Adapter with empty handlers for every event except onReadMessage, so subclasses must
     * implement only that one.
     */
    public abstract static class ChannelEventCallback implements IChannelEventCallback {
        @Override
        public void onClosed(WvpChannel channel, int reason) {

        }

        @Override
        public void onSendMessage(WvpChannel channel, byte[] message) {

        }

        @Override
        public void onError(WvpChannel channel, Exception error) {

        }

        @Override
        abstract public void onReadMessage(WvpChannel channel, WvpMessage message);
    }
}
