/*
 * Runs one media session's UDP transport. startWork only asks to join the meeting; the join
 * response on channelEventCallback supplies the stream ID and ports, and startUploadWork then
 * opens the sockets and starts the FEC splitter, senders, receivers and message parsers on the
 * shared pool. Outgoing data flows splitQueue → FecSpliter → sendQueue/subSendQueue → UdpSender,
 * and incoming datagrams flow UdpReceiver → receiveQueue/subReceiveQueue → a message switch thread
 * that answers heartbeats, passes nacks to FEC and hands media to the listeners. Audio, video and
 * face data built here, and all messages except P2PRequest, are held back until hole punching is
 * done: the main channel, and the sub channel when there is one, must each have answered a
 * P2PRequest. The outer isWorking flag is shared by the enqueue methods, the main parser and the
 * liveness watchdog; stopWork clears it and tears the session down.
 */
package brirorio.helpermax.channel;

import android.util.Log;

import java.net.DatagramSocket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.EncoderHelper;
import brirorio.helpermax.util.FecSpliter;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.MyFecManager;
import brirorio.helpermax.util.UdpReceiver;
import brirorio.helpermax.util.UdpSender;
import brirorio.helpermax.util.tools.ApplicationException;
import brirorio.helpermax.util.tools.MyLinkedBlockingQueue;
import brirorio.wvp.messages40.ChannelDisconnectResponse;
import brirorio.wvp.messages40.HeartbeatResponse;
import brirorio.wvp.messages40.MediaPackageAudio;
import brirorio.wvp.messages40.MediaPackageVideo;
import brirorio.wvp.messages40.MeetingJoinResponse;
import brirorio.wvp.messages40.NackPackage;
import brirorio.wvp.messages40.P2PRequest;
import brirorio.wvp.messages40.WvpMessage;
import brirorio.wvp.messages40.WvpMessageHead;
import brirorio.wvp.messages40.WvpMessageHelper;

/**
 * 媒体传输通道
 * 挂载FEC模块以保证数据完整性
 */
public class MediaChannel extends IBaseChannel {
    /**
     * Milliseconds without any received data after which checkLiveChannels reports state 30063.
     */
    public static final int CHANNELS_DEFAULT_HEART_BEAT_TIME_OUT = 60000;
    /**
     * This value goes to Thread.sleep, so despite the name it is 10000 ms between watchdog checks.
     * With the 60000 ms timeout, a silent link is reported between 60 and about 70 s after its
     * last packet.
     */
    public static final int CHANNELS_DEFAULT_LIVE_CHECK_SECONDS = 10000;
    private static final String TAG = "MediaChannel";

    /**
     * Upper bound on the first burst of P2PRequest sends in sendP2PRequest.
     */
    private final int P2P_MAX_REQUEST_COUNT = 20;
    /**
     * Pause in milliseconds between two sends of that burst.
     */
    private final int P2P_REQUEST_SEND_DELAY_TIME = 100;

    private String mServiceAddress; //服务器地址
    private int mUdpPort;
    /**
     * Set from the join response. Besides choosing dual-channel mode, it decides whether each
     * P2PRequest is copied to subSendQueue and whether hole punching must also wait for the sub
     * channel.
     */
    private int mSubUdpPort; //发送副通道服务端口 大于0则为双通道

    /**
     * Media timestamps are the milliseconds elapsed since this value, cast to int.
     */
    private long startTimeMillis = 0;//当前流的开始时间
    /**
     * Read by the enqueue methods, the watchdog loop and MessageSwitchThread, which sets it true
     * when it starts and clears it in stopMe. It is volatile so those threads see the change made
     * by stopWork.
     */
    private volatile boolean isWorking = false;

    private Defines.OnWorkStateListener mWorkStateListener;

    private byte[] mEncryptKey;
    private int mEncryptType; //加密类型

    private int meetingType;


    private FecSpliter fecSpliter;//数据拆分
    private MessageSwitchThread messageSwitchThread; //主通道消息解析
    private UdpSender udpSender;
    private UdpSender subUdpSender;
    private UdpReceiver udpReceiver;
    private UdpReceiver subUdpReceiver;

    private DatagramSocket m_UdpSocket = null; //主通道套接口
    private DatagramSocket m_SubUdpSocket = null;
    /**
     * Both message switch threads update this on every received item, and the watchdog resets it
     * when it starts; the watchdog measures silence against it.
     */
    private long m_LastReadedTime; //最后一次读取时间

    /**
     * Holds -1 until a join response assigns an index. Only then, and only for a new enough
     * server, is it stamped on outgoing video.
     */
    private int mSendStreamIndex = -1; // 房间内推流序号

    /**
     * FEC module handle for outgoing data, given to FecSpliter and used by putNackDataToFec.
     */
    private int senderNid;
    private int receiverNid; //FEC 模块 对主通道
    private int subReceiverNid; //副通道

    /**
     * 数据区
     */
    private MyLinkedBlockingQueue splitQueue;//发送前队列
    private MyLinkedBlockingQueue receiveQueue;
    /**
     * Created only in transferStart, so it is null until a session starts; only
     * SubMessageSwitchThread reads it.
     */
    private MyLinkedBlockingQueue subReceiveQueue;
    /**
     * transferStart replaces this queue, and the FecSpliter and UdpSender built there use the new
     * instance, so nothing offered to the constructor's queue is ever sent.
     */
    private MyLinkedBlockingQueue sendQueue;
    private MyLinkedBlockingQueue subSendQueue;
    private int waterMarkMode; //水印
    private int waterMarkAlign;

    /**
     * 回调区
     */
    private Defines.WvpMessageListener mWvpMessageListener;
    private Defines.MediaDataListener mMediaDataListener;

    /**
     * 线程池
     */
    private ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);

    /**
     * 其他变量
     */
    private String mMeetingID;
    private String mMeetingStreamID;
    private int mVideoEncodeType;
    /**
     * One instance is reused for every heartbeat reply.
     */
    private HeartbeatResponse heartbeatResponse = new HeartbeatResponse();
    /**
     * Rolling video packet counter; inQueueVideoData shows how it wraps.
     */
    private short mediaIndex;

    /**
     * Creates three FEC modules up front: the sender module with the caller's group size, and the
     * main and sub receiver modules with a fixed 20. The splitQueue created here lasts for the
     * object's whole life, because transferStart does not replace it.
     */
    public MediaChannel(int fecGroupSize, Defines.WvpMessageListener wvpMessageListener, Defines.MediaDataListener mediaDataListener) {
        mWvpMessageListener = wvpMessageListener;
        mMediaDataListener = mediaDataListener;
        senderNid = MyFecManager.createFecModule(fecGroupSize, 200);
        receiverNid = MyFecManager.createFecModule(20, 200);
        subReceiverNid = MyFecManager.createFecModule(20, 200);

        splitQueue = new MyLinkedBlockingQueue();
        receiveQueue = new MyLinkedBlockingQueue();
        sendQueue = new MyLinkedBlockingQueue();
        subSendQueue = new MyLinkedBlockingQueue();

    }

    @Override
    public void setWorkStateListener(Defines.OnWorkStateListener workStateListener) {
        mWorkStateListener = workStateListener;
    }

    @Override
    public void startWork(String serviceAddress, int port, String userID, final String meetingID, int previewWidth, int previewHeight, int encryptType, byte[] encryptKey) {
        mMeetingID = meetingID;
        mServiceAddress = serviceAddress;
        mEncryptType = encryptType;
        mEncryptKey = encryptKey;

        boolean isUseSubSendChannel = true;
        // On this device model the join request asks for no sub send channel.
        if (DeviceModelUtil.isModelSFG_400()) {
            //sfg400不使用副通道
            isUseSubSendChannel = false;
        }
        joinMeeting(meetingID, previewWidth, previewHeight, port, userID, isUseSubSendChannel);

    }

    /**
     * 在接收到会议返回之后归为执行
     *
     * @throws Exception
     */
    private void startUploadWork() throws Exception {
        // Keeps a second join response from starting a second set of workers.
        if (isWorking) {
            return;
        }

        // Created before any sender starts, because the burst in sendP2PRequest and the periodic
        // timer task both send this same object.
        p2PRequest = new P2PRequest(mMeetingStreamID);
        // The main socket uses the port from the join response. The sub socket exists only in dual
        // mode and stays null otherwise.
        m_UdpSocket = AppComm.getUdpSocket(mUdpPort, mServiceAddress);
        if (mSubUdpPort > 0) {
            m_SubUdpSocket = AppComm.getUdpSocket(mSubUdpPort, mServiceAddress);
        }

        //这个时间用来表示媒体流的流逝时间
        startTimeMillis = System.currentTimeMillis();

        // Any exception thrown here reaches onReadMessage, which reports state 30063.
        transferStart(mEncryptType, mEncryptKey, mServiceAddress);

        // Set only after the workers are submitted and before the watchdog starts, since the
        // watchdog loop ends at once while the flag is false.
        isWorking = true;

        fixedThreadPool.execute(startCheckLiveChannel());

        // Hole punching starts last, once senders and receivers exist to carry the requests and
        // their responses.
        sendP2PRequest();

    }

    @Override
    public void stopWork() {
        // Returns early if upload work never started, so a failed join does not send leaveMeeting.
        if (!isWorking) {
            return;
        }
        // Both sockets are destroyed here, and the sub message loop is told to stop.
        AppComm.destoryUdpSocket(m_UdpSocket);
        if (m_SubUdpSocket != null) {
            AppComm.destoryUdpSocket(m_SubUdpSocket);
        }
        if (subMessageSwitchThread != null) {
            subMessageSwitchThread.stopMe();
        }
        // Clearing the shared flag also ends the MessageSwitchThread loop and the watchdog loop at
        // their next check.
        isWorking = false;
        transferStop();

        // A cancelled Timer cannot be scheduled again, so this is another reason the instance
        // cannot restart.
        stopP2pSendTimer();

        //离开会议
        leaveMeeting(mMeetingID, mMeetingStreamID);

        //停止线程池
        fixedThreadPool.shutdownNow();//关闭线程池,不再接受新的任务,并中断阻塞中的任务
    }

    @Override
    public void inQueueVideoData(byte[] videoData) {
        if (splitQueue != null && isWorking && isAllP2pConnected) {
            final MediaPackageVideo mediaPackage = new MediaPackageVideo();
            // Elapsed milliseconds since startUploadWork; for example, a frame taken 2500 ms after
            // start gets timestamp 2500.
            mediaPackage.timestamp = (int) (System.currentTimeMillis() - startTimeMillis);
            mediaPackage.sampleData = videoData;
            mediaPackage.encodeType = EncoderHelper.getVideoEncodeType();
            mediaPackage.index = mediaIndex;
            // The stream index is set only when the join response assigned one and the server
            // reports version 20.0402 or later.
            if (mSendStreamIndex > -1 && AppComm.loginSettings.serverVersion >= 20.0402f) {
                mediaPackage.streamIndex = mSendStreamIndex;
            }

            // The counter starts at 0. After the packet stamped 32767 it is reset to 0 and then
            // incremented, so the next packet carries 1 and the value never goes negative.
            if (mediaIndex == Short.MAX_VALUE) {
                mediaIndex = 0;
            }

            mediaIndex++;
            splitQueue.offer(mediaPackage.ToBytes());
        }
    }

    @Override
    public void inQueueFaceRectData(byte[] faceRectData) {
        if (splitQueue != null && isWorking && isAllP2pConnected) {
            final MediaPackageVideo mediaPackage = new MediaPackageVideo();
            mediaPackage.timestamp = (int) (System.currentTimeMillis() - startTimeMillis);
            mediaPackage.sampleData = faceRectData;
            mediaPackage.encodeType = 60;
            mediaPackage.index = 0;

            splitQueue.offer(mediaPackage.ToBytes());

        }
    }

    @Override
    public void inQueueAudioData(byte[] audioData) {
        if (splitQueue != null && isWorking && isAllP2pConnected) {
            final MediaPackageAudio mediaPackage = new MediaPackageAudio();
            mediaPackage._encodeType = AppComm.audioSettings.audioEncodeType;
            mediaPackage._timestamp = (int) (System.currentTimeMillis() - startTimeMillis);
            mediaPackage._sampleData = audioData;
            splitQueue.offer(mediaPackage.ToBytes());

        }
    }

    @Override
    public void inQueueMediaPackageData(byte[] mediaData) {
        // Already-serialized packages skip the hole-punching gate; they only need the session to
        // be working.
        if (splitQueue != null && isWorking) {
            splitQueue.offer(mediaData);
        }
    }

    @Override
    public void inQueueWvpMessage(WvpMessage wvpMessage) {
        if (isAllP2pConnected || wvpMessage instanceof P2PRequest) {
            byte[] sendData = wvpMessage.toFullMessageBytes();
            sendQueue.offer(sendData);

            // In dual mode each P2PRequest goes out on both channels, so each channel can get its
            // own 1052 response.
            if (mSubUdpPort > 0 && wvpMessage instanceof P2PRequest) {
                //双通道 打洞时使用
                subSendQueue.offer(wvpMessage.toFullMessageBytes());
            }
        }


    }

    /**
     * 启动数据流
     */
    private void transferStart(int encryptType, byte[] encryptKey, String serviceAddress) throws Exception {
        receiveQueue = new MyLinkedBlockingQueue();
        subReceiveQueue = new MyLinkedBlockingQueue();
        sendQueue = new MyLinkedBlockingQueue();
        subSendQueue = new MyLinkedBlockingQueue();

        fecSpliter = new FecSpliter(splitQueue, sendQueue, subSendQueue);
        fecSpliter.setName("FecSpliter");
        // The splitter gets nackListener and the sender FEC handle, so messages it reports
        // re-enter inQueueWvpMessage.
        fecSpliter.setNackListener(nackListener);
        fecSpliter.setFecNID(senderNid);

        fixedThreadPool.execute(fecSpliter);


        // Dual mode: each channel has its own socket, port, sender and receiver, and each receiver
        // has its own FEC module.
        if (mSubUdpPort > 0) {
            //双通道启动
            udpSender = new UdpSender(m_UdpSocket, sendQueue, encryptType, encryptKey, serviceAddress, mUdpPort);
            fixedThreadPool.execute(udpSender);

            subUdpSender = new UdpSender(m_SubUdpSocket, subSendQueue, encryptType, encryptKey, serviceAddress, mSubUdpPort);
            fixedThreadPool.execute(subUdpSender);

            udpReceiver = new UdpReceiver(m_UdpSocket, receiveQueue, encryptType, encryptKey, serviceAddress, mUdpPort);
            udpReceiver.setNackListener(nackListener);
            udpReceiver.setFecNID(receiverNid);
            udpReceiver.setPriority(Thread.MAX_PRIORITY);
            fixedThreadPool.execute(udpReceiver);

            subUdpReceiver = new UdpReceiver(m_SubUdpSocket, subReceiveQueue, encryptType, encryptKey, serviceAddress, mSubUdpPort);
            subUdpReceiver.setNackListener(nackListener);
            subUdpReceiver.setFecNID(subReceiverNid);
            fixedThreadPool.execute(subUdpReceiver);
        } else {
            // Single mode: subUdpSender still runs but shares the main socket and port, so
            // anything placed on subSendQueue leaves over the main channel. No sub receiver and no
            // subReceiveQueue consumer are started.
            udpSender = new UdpSender(m_UdpSocket, sendQueue, encryptType, encryptKey, serviceAddress, mUdpPort);
            fixedThreadPool.execute(udpSender);

            subUdpSender = new UdpSender(m_UdpSocket, subSendQueue, encryptType, encryptKey, serviceAddress, mUdpPort);
            fixedThreadPool.execute(subUdpSender);

            udpReceiver = new UdpReceiver(m_UdpSocket, receiveQueue, encryptType, encryptKey, serviceAddress, mUdpPort);
            udpReceiver.setNackListener(nackListener);
            udpReceiver.setFecNID(receiverNid);
            fixedThreadPool.execute(udpReceiver);
        }


        //消息解析
        messageSwitchThread = new MessageSwitchThread();
        fixedThreadPool.execute(messageSwitchThread);

        // The sub parser exists only in dual mode, which is why stopWork checks it for null.
        if (mSubUdpPort > 0) {
            subMessageSwitchThread = new SubMessageSwitchThread();
            LogUtil.e(TAG, "开启副通道消息拆分,subPort:" + mSubUdpPort);
            fixedThreadPool.execute(subMessageSwitchThread);
        }

    }

    /**
     * Stops each transport worker and clears its field, so both byte counters return 0 afterwards.
     * The message switch threads are stopped through their isWorking flags instead.
     */
    private void transferStop() {
        if (udpSender != null) {
            udpSender.stopMe();
            udpSender = null;
        }

        if (udpReceiver != null) {
            udpReceiver.stopMe();
            udpReceiver = null;
        }

        if (subUdpSender != null) {
            subUdpSender.stopMe();
            subUdpSender = null;
        }

        if (subUdpReceiver != null) {
            subUdpReceiver.stopMe();
            subUdpReceiver = null;
        }

        if (fecSpliter != null) {
            fecSpliter.stopMe();
            fecSpliter = null;
        }

    }

    @Override
    public int getWaterMarkMode() {
        return waterMarkMode;
    }


    @Override
    public int getWaterMarkAlign() {
        return waterMarkAlign;
    }

    /**
     * Receivers and the splitter report messages through this listener. The messages re-enter
     * inQueueWvpMessage, so the hole-punching gate applies to them, and the sessionID is ignored.
     */
    private Defines.NewSwitchWorkListener nackListener = new Defines.NewSwitchWorkListener() {
        @Override
        public void OnFindMessage(WvpMessage wvpMessage, short sessionID) {
            inQueueWvpMessage(wvpMessage);
        }
    };

    /**
     * Polls rather than waiting for events. While data keeps arriving it sleeps; the first check
     * that finds 60 s of silence reports 30063 once and exits, so later traffic is no longer
     * watched.
     */
    private void checkLiveChannels() {
        //超过心跳超时时间未收到数据则通知网络超时
        while (isWorking) {
            if (System.currentTimeMillis() - m_LastReadedTime < CHANNELS_DEFAULT_HEART_BEAT_TIME_OUT) {
                try {
                    Thread.sleep(CHANNELS_DEFAULT_LIVE_CHECK_SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (mWorkStateListener != null) {
                    mWorkStateListener.onWorkState(30063, "网络超时");
                }
                break;
            }
        }
    }

    /**
     * Resets the last-read time first, because a stale or zero value would make the first check
     * report a timeout at once. The Thread here serves only as a Runnable: the pool runs it and
     * start is never called.
     */
    private Thread startCheckLiveChannel() {
        m_LastReadedTime = System.currentTimeMillis();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                checkLiveChannels();
            }
        });
        t.setName("udpcheckLiveChannel");
        return t;
    }

    @Override
    public long getTotalSendLength() {
        if (udpSender != null) {
            return udpSender.getTotalSendLength();
        } else {
            return 0;
        }

    }

    @Override
    public long getTotalReceivedLength() {
        if (udpReceiver != null) {
            return udpReceiver.getTotalReceiveLength();
        } else {
            return 0;
        }
    }

    /**
     * Passes the nack payload from a type 21 message to the sender-side FEC module identified by
     * senderNid.
     */
    public void putNackDataToFec(byte[] nackData) {
        MyFecManager.putVideoNackData(senderNid, nackData);
    }

    /**
     * Signalling callback passed to joinMeeting. Only the join response drives the media session,
     * and the signalling channel is closed once that response is handled.
     */
    private WvpChannel.IChannelEventCallback channelEventCallback = new WvpChannel.IChannelEventCallback() {
        @Override
        public void onClosed(WvpChannel channel, int closeReason) {
            LogUtil.e(TAG, "channel关闭,closeReason:" + closeReason);
        }

        @Override
        public void onSendMessage(WvpChannel channel, byte[] dataBuffer) {

        }

        @Override
        public void onError(WvpChannel channel, Exception err) {

        }

        @Override
        public void onReadMessage(WvpChannel channel, WvpMessage wvpMessage) {
            String msg;
            switch (wvpMessage.messageType) {
                // A successful join (resultCode 1) supplies the stream ID, ports and stream index.
                // State 30072 is sent with the whole response before the sockets open.
                case 1038: // MeetingJoinResponse
                    MeetingJoinResponse joinResponse = (MeetingJoinResponse) wvpMessage;
                    if (joinResponse.resultCode == 1) {
                        mMeetingStreamID = joinResponse.streamID;
                        mUdpPort = joinResponse.servicePort;
                        mSubUdpPort = joinResponse.subServicePort;
                        mSendStreamIndex = joinResponse.indexOfMeeting;
                        mVideoEncodeType = joinResponse.videoEncodeType;
                        waterMarkAlign = joinResponse.watermarkAlign;
                        waterMarkMode = joinResponse.watermarkMode;
                        meetingType = joinResponse.meetingType;

                        stateCallbackToUI(30072, joinResponse);

                        try {
                            startUploadWork();
                            LogUtil.e(TAG, "meetingjoinresponse");

                        } catch (Exception e) {
                            e.printStackTrace();
                            stateCallbackToUI(30063, "media channel start failed");
                        }

                    } else {
                        stateCallbackToUI(30063, "meeting join failed");
                    }

                    // The signalling channel is closed after the join response whether the join
                    // succeeded or not; from then on, media runs only over UDP.
                    channel.closeChannel(1);
                    break;
                case 1006: // ChannelDisconnectResponse
                    ChannelDisconnectResponse disconnectResponse = (ChannelDisconnectResponse) wvpMessage;
                    // resultCode 1 closes the channel quietly; any other code is reported as
                    // 30063.
                    if (disconnectResponse.resultCode == 1) {
                        channel.closeChannel(1);
                    } else {
                        stateCallbackToUI(30063, "channel connect failed");
                    }
                    break;
                default:
                    msg = "未处理消息类型:" + wvpMessage.messageType + "CHID" + channel.getM_ChannelID();
                    LogUtil.e(TAG, msg);
                    break;
            }
        }
    };

    /**
     * Keepalive: after hole punching, the timer resends the same P2PRequest every 1000 ms after an
     * initial 1000 ms delay, until stopP2pSendTimer cancels it. The task can be scheduled only
     * once, which isP2pTimerStarted guards.
     */
    Timer p2pScheduleTimer = new Timer();
    TimerTask p2pScheduleTask = new TimerTask() {
        @Override
        public void run() {
            inQueueWvpMessage(p2PRequest);
        }
    };

    /**
     * Sends the first burst on its own thread outside the pool. Each send passes the gate in
     * inQueueWvpMessage because the message is a P2PRequest.
     */
    private void sendP2PRequest() {
        new Thread("sendP2PRequest") {
            @Override
            public void run() {
                super.run();
                int cout = 0;
                while (cout < P2P_MAX_REQUEST_COUNT) {
                    inQueueWvpMessage(p2PRequest);
                    try {
                        Thread.sleep(P2P_REQUEST_SEND_DELAY_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The loop stops as soon as all channels have answered.
                    // If they never all answer, it gives up after P2P_MAX_REQUEST_COUNT
                    // tries. With 20 tries and a 100 ms sleep, that is about 2 seconds.
                    if (isAllP2pConnected) {
                        break;
                    }

                    cout++;
                }
            }
        }.start();
    }

    /**
     * The outcome arrives later as a 1038 message on channelEventCallback; only an exception
     * thrown by the call itself is reported here, as 30063.
     */
    private void joinMeeting(String meetingID, int previewWidth, int previewHeight, int servicePort, String userID, boolean isUseSubSendChannel) {
        try {
            AppComm.newCoreUtil.joinMeeting(mServiceAddress, servicePort, userID, meetingID, previewWidth, previewHeight, isUseSubSendChannel, channelEventCallback);
            LogUtil.e(TAG, "joinmeeting");
        } catch (Exception e) {
            e.printStackTrace();
            stateCallbackToUI(30063, "meeting join failed");
        }
    }

    /**
     * Uses the login server address and port rather than mServiceAddress. Failures are only
     * printed, so stopWork still goes on to shut down the pool.
     */
    private void leaveMeeting(String meetingID, String meetingStreamID) {
        try {
            AppComm.newCoreUtil.leaveMeeting(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, meetingID, meetingStreamID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single null-checked path for every state code sent to the UI listener.
     */
    private void stateCallbackToUI(int state, Object extra) {
        if (mWorkStateListener != null) {
            mWorkStateListener.onWorkState(state, extra);
        }
    }

    /**
     * The main and sub message switch threads set these on their first 1052 response; the shown
     * code never clears them.
     */
    private volatile boolean isMainP2pConnected;
    private volatile boolean isSubP2pConnected;
    /**
     * Gates media and non-P2P messages; it is set only inside startP2pSendTimer.
     */
    private volatile boolean isAllP2pConnected; //打洞完成
    private boolean isP2pTimerStarted;
    private P2PRequest p2PRequest;

    /**
     * Both message switch threads call this, so it is synchronized, and isP2pTimerStarted makes
     * the timer, state 30089 and the log fire once even if both threads arrive together. Dual mode
     * needs both flags; single mode needs only the main one.
     */
    private synchronized void startP2pSendTimer() {
        if (isMainP2pConnected) {
            if (mSubUdpPort > 0) {
                if (isSubP2pConnected && !isP2pTimerStarted) {
                    isP2pTimerStarted = true;
                    //双通道打洞成功
                    p2pScheduleTimer.schedule(p2pScheduleTask, 1000, 1000);
                    stateCallbackToUI(30089, "打洞成功");
                    LogUtil.e(TAG, "打洞成功");
                    // Set after the timer is scheduled, so the keepalive is already pending when
                    // media starts being accepted.
                    isAllP2pConnected = true;
                }
            } else if (!isP2pTimerStarted) {
                //单通道打洞成功
                isP2pTimerStarted = true;
                p2pScheduleTimer.schedule(p2pScheduleTask, 1000, 1000);
                stateCallbackToUI(30089, "打洞成功");
                LogUtil.e(TAG, "打洞成功");
                isAllP2pConnected = true;
            }
        }
    }

    /**
     * purge followed by cancel removes the pending keepalive; a cancelled Timer cannot be
     * scheduled again.
     */
    private void stopP2pSendTimer() {
        p2pScheduleTimer.purge();
        p2pScheduleTimer.cancel();
    }

    /**
     * Main receive loop: it takes each item from receiveQueue, refreshes the watchdog time and
     * dispatches by content.
     */
    public class MessageSwitchThread extends Thread {

        @Override
        public void run() {
            super.run();
            // Writes the outer isWorking, so starting or stopping this thread changes the flag
            // that the enqueue methods and the watchdog also read.
            isWorking = true;
            while (isWorking) {
                byte[] stackData = null;
                try {
                    stackData = receiveQueue.take();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Null means take threw or returned nothing; the 1 ms sleep keeps repeated
                // failures from spinning the loop.
                if (stackData == null) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LogUtil.e(TAG, "sleep 1");
                    continue;
                } else {
                    // Any non-null item, even one that later fails to parse, counts as activity
                    // for the watchdog.
                    m_LastReadedTime = System.currentTimeMillis();

                }

                if (WvpMessage.isWvpMessage(stackData)) {
                    WvpMessage wvpMessage = null;
                    try {
                        wvpMessage = WvpMessageHelper.ConvertToWvpMessage(stackData);
                    } catch (ApplicationException e) {
                        e.printStackTrace();
                    }
                    if (wvpMessage == null) {
                        continue;
                    }
                    // The session ID is read from the raw header and forwarded only with type
                    // 1102.
                    short sessionID = WvpMessageHead.getSessionId(stackData); // 找到消息 session
                    // Message types not listed here are ignored without logging.
                    switch (wvpMessage.messageType) {
                        case 1: // 心跳
                            // Heartbeat replies go through inQueueWvpMessage, so they are dropped
                            // before hole punching is done.
                            inQueueWvpMessage(heartbeatResponse);
                            break;
                        case 21: // nack
                            NackPackage nackPackage = (NackPackage) wvpMessage;
                            putNackDataToFec(nackPackage.nackData);
                            LogUtil.e(TAG, "收到服务器nack");
                            break;
                        case 1102:
                            if (mWvpMessageListener != null) {
                                mWvpMessageListener.onFindMessage(wvpMessage, sessionID);
                            }
                            break;
                        case 1052://0x41c p2p响应
                            // Only the first response counts; later keepalive responses change
                            // nothing.
                            if (!isMainP2pConnected) {
                                isMainP2pConnected = true;
                                LogUtil.e(TAG, "MAIN CONNECTED");

                                // Whichever thread records its response second calls
                                // startP2pSendTimer.
                                if (mSubUdpPort > 0) {
                                    //双通道
                                    if (isSubP2pConnected) {
                                        startP2pSendTimer();

                                        LogUtil.e(TAG, "主次通道打洞成功");

                                    }
                                } else {
                                    startP2pSendTimer();
                                    LogUtil.e(TAG, "主打洞成功");

                                }
                            }
                            break;
                        case 220:// 0xDC
                            // The whole message is forwarded with state 30073.
                            stateCallbackToUI(30073, wvpMessage);
                            break;
                    }
                } else if (MediaPackageAudio.checkPackage(stackData)) {
                    final MediaPackageAudio mediaPackage = new MediaPackageAudio(stackData);
                    if (mMediaDataListener != null) {
                        mMediaDataListener.onReceivedAudio(mediaPackage);
                    }
                } else if (MediaPackageVideo.CheckPackage(stackData)) {
                    final MediaPackageVideo mediaPackage = MediaPackageVideo.ConvertToMediaPackageVideo(stackData);
                    if (mMediaDataListener != null) {
                        mMediaDataListener.onReceivedVideo(mediaPackage);
                    }
                }


            }
        }

        /**
         * Clears the outer isWorking, not a field of this thread.
         */
        public void stopMe() {
            isWorking = false;
        }
    }

    private SubMessageSwitchThread subMessageSwitchThread;

    public class SubMessageSwitchThread extends Thread {
        /**
         * Shadows the outer isWorking, so stopMe here stops only this loop and leaves the session
         * flag alone.
         */
        private volatile boolean isWorking;

        @Override
        public void run() {
            super.run();
            isWorking = true;
            Log.e(TAG, "SUB msg switch start");
            while (isWorking) {
                byte[] stackData = null;
                try {
                    stackData = subReceiveQueue.take();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (stackData == null) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LogUtil.e(TAG, "sleep 1");
                    continue;
                } else {
                    // Traffic on the sub channel also keeps the watchdog from timing out.
                    m_LastReadedTime = System.currentTimeMillis();

                }

                if (WvpMessage.isWvpMessage(stackData)) {
                    WvpMessage wvpMessage = null;
                    try {
                        wvpMessage = WvpMessageHelper.ConvertToWvpMessage(stackData);
                    } catch (ApplicationException e) {
                        e.printStackTrace();
                    }
                    if (wvpMessage == null) {
                        continue;
                    }

                    switch (wvpMessage.messageType) {

                        // Mirrors the main thread: only the first response counts, and the thread
                        // that sets the second of the two flags triggers startP2pSendTimer.
                        case 1052://0x41c p2p响应
                            LogUtil.e(TAG, "SubChannel received p2pResponse");
                            if (!isSubP2pConnected) {
                                isSubP2pConnected = true;
                                LogUtil.e(TAG, "SUB");

                                if (isMainP2pConnected) {
                                    //双通道
                                    startP2pSendTimer();
                                    LogUtil.e(TAG, "sub main 打洞成功");
                                }
                            }
                            break;
                        default:
                            LogUtil.e(TAG, "副通道，未知消息，type:" + wvpMessage.messageType);
                            break;
                    }
                } else if (MediaPackageAudio.checkPackage(stackData)) {
                    final MediaPackageAudio mediaPackage = new MediaPackageAudio(stackData);
                    if (mMediaDataListener != null) {
                        mMediaDataListener.onReceivedAudio(mediaPackage);
                    }
                }
            }
        }

        /**
         * Called from stopWork when the sub parser exists.
         */
        public void stopMe() {
            isWorking = false;
        }
    }

}
