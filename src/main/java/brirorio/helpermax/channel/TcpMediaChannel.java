/*
 * Carries a meeting's media over a WvpChannel, reached either by joining through the server
 * (startWork) or over an already connected LAN socket (startLocalAreaWork). Outgoing video,
 * face-rect, audio and ready-made packages are wrapped in MediaChannelPackage frames and put on
 * sendQueue, which DataSendThread drains into the channel. Incoming frames arrive through
 * onReadMessage, which puts each inner buffer on receiveQueue; MessageSwitchThread then sorts the
 * buffers into WVP messages or audio, video and picture packets for the listeners. The volatile
 * isWorking flag gates both threads and every media enqueue. startTransfer must run only once the
 * channel exists, since it recreates both queues and starts the threads. Work states reach the
 * OnWorkStateListener as numeric codes.
 */
package brirorio.helpermax.channel;

import java.net.Socket;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.util.EncoderHelper;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.tools.ApplicationException;
import brirorio.helpermax.util.tools.MyLinkedBlockingQueue;
import brirorio.wvp.messages40.ChannelConnectResponse;
import brirorio.wvp.messages40.MediaChannelPackage;
import brirorio.wvp.messages40.MediaPackageAudio;
import brirorio.wvp.messages40.MediaPackagePictrue;
import brirorio.wvp.messages40.MediaPackageVideo;
import brirorio.wvp.messages40.MeetingEndRequest;
import brirorio.wvp.messages40.MeetingJoinResponse;
import brirorio.wvp.messages40.WvpMessage;
import brirorio.wvp.messages40.WvpMessageHead;
import brirorio.wvp.messages40.WvpMessageHelper;

/**
 * 媒体通道是为视频会议“流数据的传输”而存在
 * 是基于tcp协议的socket连接
 */

public class TcpMediaChannel extends IBaseChannel implements WvpChannel.IChannelEventCallback {
    private static final String TAG = "TcpMediaWvpChannel";
    /**
     * Assigned either by joinMeeting on the startWork thread or as a WvpLocalChannel in
     * startLocalAreaWork; both worker threads and both stop paths use it.
     */
    private WvpChannel dataChannel;//wvpmedia媒体传输通道 和服务器（或者其他终端）连接的socket通道

    /**
     * Filled from a successful join response (1038) and passed to leaveMeeting on stop; null until
     * then.
     */
    private String mMeetingStreamID;//会议流ID
    private String mMeetingID;
    private short mediaIndex;//序列

    /**
     * Created in the constructor so the null checks in the enqueue methods pass early, then
     * replaced by transferStart.
     */
    private MyLinkedBlockingQueue receiveQueue;//获取数据的阻塞队列
    private MyLinkedBlockingQueue sendQueue;//发送数据的阻塞队列


    /**
     * Counts payload bytes in offerData, before framing; messages queued through inQueueWvpMessage
     * are not counted.
     */
    private long totalSendLength;  //发送流的总长度Byte
    /**
     * Sums the dataBuffer lengths of type-217 frames seen in onReadMessage.
     */
    private long totalReceivedLength; //获取数据的总长度

    /**
     * 收到最后一次数据的时间
     */
    private long m_LastReadedTime;


    /**
     * Base for the int timestamps on outgoing packets; a packet queued 1500 ms after startTransfer
     * carries 1500.
     */
    private long startTimeMillis = 0;
    /**
     * volatile because the caller, the join thread and both worker threads read or write it; each
     * worker loop checks it only before taking the next item.
     */
    private volatile boolean isWorking = false;//传输标志
    private int meetingType;//会议类型
    private int waterMarkMode;
    private int waterMarkAlign;

    /**
     * Set the first time a 1052 message is passed on, so later 1052 messages are ignored; nothing
     * shown resets it.
     */
    private boolean isP2pResponed;

    /**********************************局域网**************************************/

    private boolean isLocalAreaMode = false;//是否是局域网模式


    /**********************************编码相关**************************************/


    private int mSendStreamIndex = 0;//视频流的Index

    private int mVideoEncodeType = 1;

    /**
     * Both listeners are called on MessageSwitchThread, and every use checks them for null.
     */
    private Defines.WvpMessageListener mWvpMessageListener;
    private Defines.MediaDataListener mMediaDataListener;

    /**
     * 通道工作状态回调
     */
    private Defines.OnWorkStateListener mWorkStateListener;


    /**
     * 会议状态回调
     */
    @Override
    public void setWorkStateListener(Defines.OnWorkStateListener listener) {
        mWorkStateListener = listener;
    }

    /**
     * Starts no work; the queues exist at once, but no thread runs until a join succeeds or a LAN
     * start is made.
     */
    public TcpMediaChannel(Defines.WvpMessageListener wvpMessage,
                           Defines.MediaDataListener mediaDataListener) {
        super();
        mWvpMessageListener = wvpMessage;
        mMediaDataListener = mediaDataListener;

        receiveQueue = new MyLinkedBlockingQueue();
        sendQueue =  new MyLinkedBlockingQueue();

    }

    /**
     * 开始工作  通过服务器加入会议，建立媒体流的tcp连接
     * @param serviceAddress   服务器地址
     * @param servicePort      服务端口
     * @param userID           用户号
     * @param meetingID        会议号
     * @param previewWidth     预览宽度
     * @param previewHeight    预览高度
     * @param encryptionType   加密类型
     * @param encryptionKey    加密key
     */
    @Override
    public void startWork(final String serviceAddress, final int servicePort, final String userID,
                          final String meetingID, final int previewWidth, final int previewHeight,
                          final int encryptionType,
                          final byte[] encryptionKey) {
        // isWorking becomes true only when the join response arrives, so two calls made before
        // then both start a join.
        if (isWorking) {
            return;
        }
        // Kept for leaveMeeting in stopWLANWork.
        mMeetingID = meetingID;
        // Joining runs off the caller's thread; a response of type 1038 handled in onReadMessage
        // sets isWorking and starts the transfer.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    //joinMeeting  加入会议
                    dataChannel = AppComm.newCoreUtil.joinMeeting(serviceAddress, servicePort, userID, meetingID, previewWidth,
                            previewHeight, false, TcpMediaChannel.this);
                    // Encryption can only be set once joinMeeting has returned the channel.
                    dataChannel.setEncryptType(encryptionType);
                    dataChannel.setEncryptKey(encryptionKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 30063 is the failure code used for a failed join, a failed LAN channel
                    // creation and channel close alike.
                    stateCallbackToUI(30063, "meeting join failed");
                }
            }
        }.start();

    }

    /**
     * 加入局域网查看会议（加入）
     *
     * @param socketConnection 连接上的socket
     * @param encryptionType   加密类型
     * @param encryptionKey    加密key
     */
    @Override
    public void startLocalAreaWork(Socket socketConnection, int encryptionType, final byte[] encryptionKey) {
        // Unlike the server path, working starts at once instead of waiting for a join response;
        // it is set back to false if creating the channel throws.
        isWorking = true;
        // Makes stopWork take the stopLANWork path; nothing shown clears it.
        isLocalAreaMode = true;
        try {
            dataChannel = new WvpLocalChannel(socketConnection, encryptionType, encryptionKey, this);
        } catch (Exception e) {
            e.printStackTrace();
            isWorking = false;
            stateCallbackToUI(30063, "local channel create failed");
            return;
        }

        // Runs only when WvpLocalChannel creation succeeded.
        startTransfer();
    }

    /**
     * Clears isWorking first so both worker loops end. The end request and channel close run on
     * their own thread, and any failure there is only printed. Unlike stopWLANWork, it neither
     * checks isWorking nor calls onClosed.
     */
    private void stopLANWork() {
        super.stopLocalAreaWork();
        isWorking = false;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The end request goes out before closeChannel(1), which would leave nothing
                    // to send it on.
                    dataChannel.send(new MeetingEndRequest(), false);
                    dataChannel.closeChannel(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * 传输 开始
     */
    private void startTransfer() {
        // Outgoing packet timestamps are measured from this moment.
        startTimeMillis = System.currentTimeMillis();
        transferStart();
    }

    /**
     * Returns at once if the join never succeeded. Otherwise it tells the server through
     * leaveMeeting on the caller's thread, reports 30063 through onClosed, and clears isWorking
     * last.
     */
    private void stopWLANWork() {
        if (!isWorking)
            return;
        leaveMeeting(mMeetingID, mMeetingStreamID);//离开会议 告诉服务器自己退出了会议
        onClosed(dataChannel, 1);
        isWorking = false;
    }

    /**
     * 关闭媒体通道
     */
    @Override
    public void stopWork() {
        if (isLocalAreaMode)
            stopLANWork();
        else
            stopWLANWork();
    }

    /**
     * 将视频数据缓存入队列中
     *
     * @param data
     */
    @Override
    public void inQueueVideoData(final byte[] data) {
        // Data offered while not working is dropped without notice.
        if (sendQueue == null || !isWorking) {
            return;
        }
        MediaPackageVideo mediaPackageVideo = new MediaPackageVideo();
        mediaPackageVideo.timestamp = (int) (System.currentTimeMillis() - startTimeMillis);
        mediaPackageVideo.sampleData = data;
        mediaPackageVideo.encodeType = EncoderHelper.getVideoEncodeType();
        mediaPackageVideo.index = mediaIndex;
        // streamIndex is set only when the stored index is not -1 and the server version is at
        // least 20.0402; otherwise the package keeps its default value.
        if (mSendStreamIndex != -1 && AppComm.loginSettings.serverVersion >= 20.0402F) {
            mediaPackageVideo.streamIndex = mSendStreamIndex;

        }
        // Wraps before incrementing: the packet with index 32767 goes out, the counter becomes 0
        // and then 1, so the sequence runs 0, 1 … 32767, 1, 2.
        if (mediaIndex == Short.MAX_VALUE)
            mediaIndex = 0;
        mediaIndex++;
        // Video and face rects travel as dataType 1, audio as dataType 0.
        offerData(1, mediaPackageVideo.ToBytes());

    }


    @Override
    public void inQueueFaceRectData(byte[] buf) {
        if (sendQueue == null || !isWorking) {
            return;
        }
        MediaPackageVideo mediaPackageFaceRect = new MediaPackageVideo();
        mediaPackageFaceRect.timestamp = (int) (System.currentTimeMillis() - startTimeMillis);
        mediaPackageFaceRect.sampleData = buf;
        // Face rects reuse the video package with encodeType 60 and a fixed index 0, so they take
        // no mediaIndex values and carry no streamIndex.
        mediaPackageFaceRect.encodeType = 60;
        mediaPackageFaceRect.index = 0;
        offerData(1, mediaPackageFaceRect.ToBytes());
    }


    /**
     * 将音频数据入队
     *
     * @param audioData
     */
    @Override
    public void inQueueAudioData(final byte[] audioData) {
        if (sendQueue == null || !isWorking) {
            return;
        }
        MediaPackageAudio audio = new MediaPackageAudio();
        // Audio carries only the encode type from AppComm.audioSettings, the timestamp and the
        // data, with no index.
        audio._encodeType = AppComm.audioSettings.audioEncodeType;
        audio._timestamp = (int) (System.currentTimeMillis() -  startTimeMillis);
        audio._sampleData = audioData;
        offerData(0, audio.ToBytes());
    }

    /**
     *媒体通道打包 （添加 mediaChannelPackage包头）
     * */
    @Override
    public void inQueueMediaPackageData(final byte[] buffer) {
        if (sendQueue == null || !isWorking) {
            return;
        }
        // The buffer is already a media package, so it is only framed with dataType 1.
        offerData(1, buffer);
    }

    private void offerData(int dataType, byte[] buffer) {
        totalSendLength += buffer.length;
        MediaChannelPackage mediaChannelPackage = new MediaChannelPackage();
        mediaChannelPackage.dataType = dataType;
        mediaChannelPackage.dataBuffer = buffer;
        byte[] data = mediaChannelPackage.toFullMessageBytes();
        // DataSendThread takes it from here.
        sendQueue.offer(data);
    }

    /**
     * 上层app 将消息放入发送队列 发送给服务器
     * @param wvpMessage
     */
    @Override
    public void inQueueWvpMessage(final WvpMessage wvpMessage) {
        // Only type 12 is queued, already serialized as a full message; other types are dropped,
        // and unlike the media methods this does not check isWorking.
        if(wvpMessage.messageType == 12){
            sendQueue.offer(wvpMessage.toFullMessageBytes());
        }
    }

    private void transferStart() {
        // Fresh queues replace the current ones, so anything queued before this point is not sent
        // or parsed.
        receiveQueue = new MyLinkedBlockingQueue();//建立接收和发送两个队列
        sendQueue = new MyLinkedBlockingQueue();
        new DataSendThread().start();//发送数据线程
        new MessageSwitchThread().start();//解析接收数据线程
    }


    /**
     * 消息解析线程
     * 解析 消息包 然后根据消息类型做相应的处理
     */
    public class MessageSwitchThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (isWorking) {
                byte[] data = null;
                try {
                    //队列的take()阻塞式获取数据
                    data = receiveQueue.take();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null from take() happens only after an exception; the loop waits 1 ms and
                // retries instead of dispatching.
                if (data == null) {
                    try {
                        Thread.sleep(1);//线程休息1ms
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LogUtil.e(TAG, "sleep 1");
                    continue;
                }
                m_LastReadedTime = System.currentTimeMillis();//记录收到数据的最后时间
                // A buffer is tested as a WVP message first, then as audio, video and picture
                // packets in that order; the first match wins and an unmatched buffer is dropped.
                if (WvpMessage.isWvpMessage(data)) {//是否为WVP消息
                    WvpMessage wvpMessage = null;
                    try {
                        // If conversion fails wvpMessage stays null and the data is skipped.
                        wvpMessage = WvpMessageHelper.ConvertToWvpMessage(data);
                    } catch (ApplicationException e) {
                        e.printStackTrace();
                    }
                    if (wvpMessage == null) {
                        continue;
                    }
                    // The session id read from the raw header goes to the listener along with the
                    // message.
                    short seq = WvpMessageHead.getSessionId(data);

                    switch (wvpMessage.messageType) {
                        // Only types 1102 and 1052 reach the listener; all other WVP message types
                        // are ignored here.
                        case 1102:
                            if (mWvpMessageListener != null) {
                                mWvpMessageListener.onFindMessage(wvpMessage, seq);
                            }
                            break;
                        case 1052:
                            // P2P请求只回调一次
                            if (mWvpMessageListener != null && !isP2pResponed) {
                                isP2pResponed = true;
                                mWvpMessageListener.onFindMessage(wvpMessage, seq);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (MediaPackageAudio.checkPackage(data)) {//服务器经过Media转发的音频流

                    MediaPackageAudio audioData = new MediaPackageAudio(data);
                    if (mMediaDataListener != null) {
                        mMediaDataListener.onReceivedAudio(audioData);
                    }
                } else if (MediaPackageVideo.CheckPackage(data)) {//服务器经过Media转发的视频流
                    MediaPackageVideo videoData = MediaPackageVideo.ConvertToMediaPackageVideo(data);
                    if (mMediaDataListener != null) {
                        mMediaDataListener.onReceivedVideo(videoData);
                    }
                } else if (MediaPackagePictrue.CheckPackage(data)) {//服务器经过Media转发的图片流
                    MediaPackagePictrue pictrueData = MediaPackagePictrue.ConvertToMediaPackagePictrue(data);
                    if (mMediaDataListener != null) {
                        mMediaDataListener.onReceivedPictrue(pictrueData);
                    }
                }


            }
        }
    }

    /**
     * 发送消息的 线程
     * 将发送队列中的数据发送出去
     */
    class DataSendThread extends Thread {
        @Override
        public void run() {
            super.run();
            // A failed send is printed and the loop moves on, so that item is lost.
            while (isWorking) {
                byte[] data = sendQueue.take();
                try {
                    dataChannel.send(data, true);//调用WvpChannel的send 发送queue队列中的数据
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*******************************
     * 以下是WvpChannel发过来的事件（回调）
     ****************************************/

    @Override
    public void onReadMessage(WvpChannel channel, WvpMessage message) {
        // Called by the WvpChannel for each incoming message; media frames (217) are only
        // unwrapped and queued here, so parsing happens on MessageSwitchThread.
        int messageType = message.messageType;
        switch (messageType) {
            case 217:
                // Audio frames (dataType 0) are logged, but queued like every other frame.
                MediaChannelPackage package20 = (MediaChannelPackage) message;
                if (package20.dataType == 0)
                    LogUtil.e(TAG, "收到音频mediachannelpackage");
                totalReceivedLength += package20.dataBuffer.length;
                receiveQueue.offer(package20.dataBuffer);
                break;
            case 1038:
                MeetingJoinResponse joinResponse = (MeetingJoinResponse) message;
                // resultCode 1 means the join succeeded; the stream id, stream index and watermark
                // values are stored before any state callback, so the listener can already read
                // them.
                if (joinResponse.resultCode == 1) {
                    mMeetingStreamID = joinResponse.streamID;
                    mSendStreamIndex = joinResponse.indexOfMeeting;
                    mVideoEncodeType = joinResponse.videoEncodeType;

                    waterMarkAlign = joinResponse.watermarkAlign;
                    waterMarkMode = joinResponse.watermarkMode;
                    meetingType = joinResponse.meetingType;


                    // Order: 30089 is reported, then isWorking is set, then 30072 is sent with the
                    // whole response, and startTransfer runs only after that.
                    stateCallbackToUI(30089, "meeting connect success");
                    isWorking = true;
                    stateCallbackToUI(30072, joinResponse);
                    startTransfer();
                    LogUtil.e(TAG, "channel 创建成功；channel id:" + channel.getM_ChannelID());
                } else {
                    stateCallbackToUI(30063, "meeting join failed");
                    isWorking = false;
                }
                break;
            case 1004:
                ChannelConnectResponse response = (ChannelConnectResponse) message;
                // Whatever the result code, nothing further happens here.
                if (response.resultCode != 1) {
                    return;
                }
                break;
            case 1073:
                // Meeting end is reported with the message type 1073 itself as the state code.
                stateCallbackToUI(1073, "会议结束");
                break;
            case 220:
                // Type 220 is reported as state 30073, with the message itself as the value.
                stateCallbackToUI(30073, message);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSendMessage(WvpChannel channel, byte[] buffer) {

    }

    @Override
    public void onClosed(WvpChannel channel, int closeReason) {

        // stopWLANWork also calls this, so the listener gets 30063 both on a real channel close
        // and on a local stop. The close reason is added to the text only when LogUtil.IS_DEBUG is
        // set.
        StringBuffer reason = new StringBuffer();
        reason.append("连线结束");
        if (LogUtil.IS_DEBUG)
            reason.append(",CloseReason:").append(closeReason);

        LogUtil.e(TAG, "_CloseReason:" + closeReason);

        stateCallbackToUI(30063, reason.toString());

        LogUtil.e(TAG, reason.toString());
    }

    @Override
    public void onError(WvpChannel channel, Exception err) {
        // Errors are only logged; the listener is not told and isWorking is unchanged.
        LogUtil.e(TAG, "onError:" + err.toString());
    }


    @Override
    public long getTotalSendLength() {
        return this.totalSendLength;
    }


    @Override
    public long getTotalReceivedLength() {
        return this.totalReceivedLength;
    }


    /********
     * 内部私有方法
     ******************************************/



    /**
     * 离开会议  ——》 告诉服务器自己已经离开了会议流
     *
     * @param meetingID       会议号
     * @param meetingStreamID 会议流号
     */
    private void leaveMeeting(String meetingID, String meetingStreamID) {
        // Takes the address, port and user id from AppComm.loginSettings rather than from the
        // values given to startWork. Failures are printed and swallowed, so stopping carries on.
        try {
            AppComm.newCoreUtil.leaveMeeting(AppComm.loginSettings.serviceAddress,
                    AppComm.loginSettings.servicePort,
                    AppComm.loginSettings.userID,
                    meetingID, meetingStreamID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回调给ui  工作状态   result-状态  stateObject-状态对应的值
     * @param result
     * @param stateObject
     */
    private void stateCallbackToUI(int result, Object stateObject) {
        // The listener is read once into a local, so a concurrent setWorkStateListener(null)
        // between the check and the call can't cause a NullPointerException.
        Defines.OnWorkStateListener listener = mWorkStateListener;
        if (listener != null) {
            listener.onWorkState(result, stateObject);
        }
    }


    @Override
    public int getWaterMarkMode() {
        // Both watermark values stay 0 until a successful join response sets them, so in LAN mode
        // they remain 0.
        return waterMarkMode;
    }

    @Override
    public int getWaterMarkAlign() {
        return waterMarkAlign;
    }
}
