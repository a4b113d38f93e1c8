/*
 * Runs one media session: it opens a TCP or FEC-based channel to a server, pushes captured video,
 * audio, face and message data into it, and takes back received media for playback and decoding.
 * startWork saves the connection settings and calls startUploadWork, which builds the channel,
 * starts a once-a-second traffic timer, reports ready and picks a QTT or system audio path.
 * Received video goes through mediaDataListener. It is gated on I-frames and index continuity,
 * then queued for MyDecodeThread, which feeds a DecodeVideoWorker. stopUploadWork undoes each step
 * in turn, and the volatile isWorking flag gates every enqueue and the decode loop.
 */
package brirorio.helpermax.worker;

import android.app.Activity;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.channel.IBaseChannel;
import brirorio.helpermax.channel.MediaChannel;
import brirorio.helpermax.channel.TcpMediaChannel;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.MyFecManager;
import brirorio.helpermax.util.RecyleBuffer;
import brirorio.helpermax.util.VBRControler;
import brirorio.helpermax.util.audio.MyAudioManager;
import brirorio.helpermax.util.audio.DorleRexManager;
import brirorio.helpermax.util.tools.MyLinkedBlockingQueue;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.helpermax.widget.openjl.DisplayView;
import brirorio.iflytech.FlyTecManager;
import brirorio.wvp.messages40.MediaPackageAudio;
import brirorio.wvp.messages40.MediaPackagePictrue;
import brirorio.wvp.messages40.MediaPackageVideo;
import brirorio.wvp.messages40.TransferReportRequest;
import brirorio.wvp.messages40.TransferReportResponse;
import brirorio.wvp.messages40.WvpMessage;

/****
 * 处理音视频的工作类
 */
public class MediaWorker implements IMediaWorker {

    private static final  String TAG              = "MediaWorker";
    /**
     * Set only by MyDecodeThread, which writes the frame it just took from receivedVideoQueue here
     * before handing it to the decoder.
     */
    private byte[] receiveData             = null;
    private static String TRAFIC_UNIT_KB          = "KB/s";
    private static String TRAFIC_UNIT_MB          = "MB/s";
    /**
     * Starts true and is pushed to whichever audio manager exists by setRecorderOpen;
     * initDorleRexManager also applies it, so a mute set before the session starts still holds.
     */
    private        boolean isAudioRecordOpen      = true;
    private        int     mPreviewWidth;
    private        int     mPreviewHeight;
    /**
     * 当前的链接模式
     */
    private boolean                     isShootingMode;
    private Defines.OnWorkStateListener mWorkStateListener;
    private Activity                    mActivity;
    /**
     * Volatile because the decode thread and both timer threads read it while startUploadWork and
     * stopUploadWork change it.
     */
    protected volatile  boolean isWorking;
    protected IBaseChannel  mediaChannel;


    /**
     * 上图成功或失败的回调
     */
    protected Defines.OnWorkStateListener innerWorkStateListener = new Defines.OnWorkStateListener() {
        // Forwards every state from the channel straight to the outer listener; unlike
        // stateCallbackToUI it takes no action of its own on any state code.
        public void onWorkState(final int state, Object object) {
            if (mWorkStateListener != null)
                mWorkStateListener.onWorkState(state, object);
        }
    };

    /**
     * P2P传输过程的接收质量
     */
    private int    mReceivedQuality;
    /**
     * P2P统计的次数
     */
    private int    mReceivedQualityTimes;
    /**
     * P2P传输过程检测到的当前网速
     */
    private float  mCurrentSpeed;
    /**
     * P2P上传过程的到达率
     */
    private float  mArrivalRate;
    /**
     * P2P上传过程的延迟时间
     */
    private long   mDelayTimeMillis;
    /**
     * 服务器的连接地址
     */
    private String mServiceAddress;
    /**
     * 服务器的连接端口
     */
    private int    mServicePort;
    /**
     * 用户加密的Key
     */
    protected byte[] mEncryptKey;
    /**
     * 用户加密的类型
     */
    protected int    mEncryptType;
    /**
     * 用户ID
     */
    private   String mUserID;
    /**
     * 会议ID
     */
    private   String mMeetingID;

    /**
     * 视频解码成功的回调
     */
    private Defines.OnVideoFrameDecodedCallback videoDecodedFrameCallback;
    /**
     * 硬解码
     */
    private MyDecodeVideoView                   myDecodeVideoView;
    /**
     * 显示视图
     */
    private DisplayView                         displayView;
    /**
     * 系统音频处理
     */
    private MyAudioManager                      audioManager;
    /**
     * 码率控制器
     */
    private VBRControler                        mVbrControler;

    /**
     * VBR的P2P回调监听
     */
    Defines.WvpMessageListener wvpMessageListener = new Defines.WvpMessageListener() {
        @Override
        public void onFindMessage(WvpMessage message, short sessionId) {
            // Only type 1102 is handled; its object is cast to TransferReportResponse and copied
            // into the speed, quality and arrival-rate fields that the getters return.
            switch (message.messageType) {
                case 1102:
                    TransferReportResponse response = (TransferReportResponse) message;
                    mCurrentSpeed = response.currentReceiveSpeed;
                    mReceivedQuality = response.receiveQuality;
                    mReceivedQualityTimes = response.receiveQualityTimes;
                    mArrivalRate = response.arrivalRate;
                    // The response carries back the requestTimestamp set by the remote traffic
                    // timer, so this is a round trip: a request stamped at 1000 ms and handled at
                    // 1180 ms gives 180.
                    mDelayTimeMillis = System.currentTimeMillis() - response.requestTimestamp;
                    // Without a controller the quality figures are stored but no bitrate change
                    // follows.
                    if (mVbrControler != null)
                        mVbrControler.updateReceiveQuality(mReceivedQuality, mReceivedQualityTimes);

                    break;
            }
        }
    };


    /**
     * P2P传输状态监听
     */
    private Defines.NewSwitchWorkListener p2pListener;

    /**
     * 获取到达率
     *
     * @return
     */
    public float getArrivalRate() {
        return mArrivalRate;
    }

    /**
     * 设置到达率
     *
     * @param rate
     */
    public void setArrivalRate(float rate) {
        this.mArrivalRate = rate;
    }

    /**
     * 获取当前P2P传输模式的网速
     *
     * @return
     */
    public float getCurrentSpeed() {
        return mCurrentSpeed;
    }

    /**
     * 格式化后的网速
     */
    private String mCurSpeedStr = "--";

    /**
     * Recomputed only in shooting mode with uploadMode 1; in every other case it returns the last
     * string written by the local traffic timer, or "--" before any tick. Example: a speed of
     * 2097152 gives 2048 after one division, which is at least 1024, so it prints "2.00MB/s";
     * 512000 gives "500KB/s".
     */
    public String getCurrentSpeedStr() {
        if (this.isShootingMode && AppComm.baseSet.uploadMode == 1) {
            if (mCurrentSpeed == -1) {
                mCurSpeedStr = "--";
            } else if (mCurrentSpeed / 1024 >= 1024) {
                DecimalFormat df = new DecimalFormat("#.00");
                float f = mCurrentSpeed / 1024 / 1024;
                mCurSpeedStr = df.format(f) + "MB/s";
            } else {
                // This branch shows the stored speed divided by 1024 as KB and leaves the field
                // in bytes. A later 1102 response or setCurrentSpeed updates it; -1 is taken as
                // unknown and shown as "--".
                mCurSpeedStr = (int) (mCurrentSpeed / 1024) + "KB/s";
            }
        }
        return mCurSpeedStr;
    }

    /**
     * 获取当前P2P传输模式的接收质量
     *
     * @return
     */
    public int getReceivedQuality() {
        return mReceivedQuality;
    }

    /**
     * 获取当前P2P传输模式的接收质量的次数
     *
     * @return
     */
    public int getReceivedQualityTimes() {
        return mReceivedQualityTimes;
    }

    /**
     * 设置当前服务器的网速
     *
     * @param currentSpeed
     */
    public void setCurrentSpeed(int currentSpeed) {
        // Takes an int but stores it in the float field; passing -1 makes getCurrentSpeedStr show
        // "--".
        this.mCurrentSpeed = currentSpeed;
    }

    /**
     * 获取当前P2P传输模式的延迟时间
     *
     * @return
     */
    public long getDelayTimeMillis() {
        return mDelayTimeMillis;
    }

    /**
     * Only saves settings and prepares FEC; nothing connects until startWork runs.
     */
    public MediaWorker(Activity context, Defines.OnWorkStateListener workStateListener, int previewWidth, int previewHeight, boolean isShooting) {
        this.mActivity = context;
        this.mWorkStateListener = workStateListener;
        this.mPreviewWidth = previewWidth;
        this.mPreviewHeight = previewHeight;
        this.isShootingMode = isShooting;
        // 如果是P2P模式，则初始化FEC
        if (AppComm.baseSet.uploadMode == 1) {
            // Paired with MyFecManager.release in stopUploadWork, which sets isFecReleased so that
            // the next startUploadWork initialises it again.
            MyFecManager.init();
        }

        // 检查手机音量
        AppComm.checkVolumeValue(this.mActivity);
    }

    /**
     * 设置码率控制器
     *
     * @param vbrControler
     */
    public void setVbrControler(VBRControler vbrControler) {

        // Used by wvpMessageListener for each 1102 response, so a controller set mid-session gets
        // only the reports that arrive after it.
        this.mVbrControler = vbrControler;
    }

    public void setP2pListener(Defines.NewSwitchWorkListener p2pListener) {
        this.p2pListener = p2pListener;
    }

    // ==================================start QTT音频处理============================================

    private DorleRexManager             dorleRexManager;

    /***
     * 初始化QTT的音频格式
     */
    private void initDorleRexManager() {
        dorleRexManager = DorleRexManager.getInstance(
                mActivity, AppComm.audioSettings.audioMimeType,
                AppComm.audioSettings.audioChannel,
                AppComm.audioSettings.audioSampleRate,
                AppComm.audioSettings.audioBitrate, this);
        // The QTT audio manager starts once initialised; stop and setRecordState(true) in
        // releaseDorleRexManager undo it.
        DorleRexManager.startAudio(null);
        // Applies the current mute flag, so a setRecorderOpen(false) made before the session is
        // not lost when the manager is created.
        dorleRexManager.setRecordState(isAudioRecordOpen);
    }

    /**
     * 释放QTT的音频资源
     */
    private void releaseDorleRexManager() {
        if (dorleRexManager != null) {
            DorleRexManager.stop();
            dorleRexManager.setRecordState(true);
        }
    }

    // ==================================start System默认的音频处理============================================

    /**
     * 初始化系统的音频默认处理
     */
    private void initAudioManager() {
        audioManager = new MyAudioManager();
        // The manager gets this worker as its owner.
        audioManager.init(this);
    }

    /**
     * 释放系统的音频数据处理
     */
    private void releaseAudioManager() {
        if (audioManager != null)
            audioManager.release();
    }


    /***
     * 控制录音的状态
     *
     * @param isOn
     */

    public void setRecorderOpen(boolean isOn) {
        // Stores the flag first so a manager created later picks it up, then updates whichever
        // managers already exist.
        this.isAudioRecordOpen = isOn;
        if (dorleRexManager != null)
            dorleRexManager.setRecordState(isAudioRecordOpen);
        if (audioManager != null) {
            audioManager.setRecorderOpen(isAudioRecordOpen);
        }
    }

    /**
     * ----start 获取媒体数据的回调----
     */
    /***
     * 外部监听回调
     */
    private Defines.MediaDataListener outSideMediaListener;

    /**
     * 设置媒体数据的回调
     *
     * @param outSideMediaListener
     */
    public void setOutSideMediaListener(Defines.MediaDataListener outSideMediaListener) {
        this.outSideMediaListener = outSideMediaListener;
    }

    /**
     * Starts true so that every non-I-frame is dropped until the first I-frame arrives; it is set
     * true again when a sequence gap is seen.
     */
    boolean m_IsNeedIFrame        = true;
    int     m_LastVideoSampleIndex = 0;

    /**
     * 处理媒体数据的回调
     */
    Defines.MediaDataListener mediaDataListener = new Defines.MediaDataListener() {
        @Override
        public void onReceivedAudio(MediaPackageAudio audioPackage) {
            playAudio(audioPackage);
            if (outSideMediaListener != null)
                outSideMediaListener.onReceivedAudio(audioPackage);
        }

        @Override
        public void onReceivedVideo(MediaPackageVideo videoPackage) {

            // The outside listener sees every package, including those that the I-frame and
            // sequence checks below then drop.
            if (outSideMediaListener != null) {
                outSideMediaListener.onReceivedVideo(videoPackage);
            }

            int videeoEncodeMode;

            // Turns the package encodeType into the mode argument of AppComm.isIFrame: 26 gives 1,
            // while 1 and any other value give 0.
            if (videoPackage.encodeType == 1) {
                videeoEncodeMode = 0;
            } else if (videoPackage.encodeType == 26) {
                videeoEncodeMode = 1;
            } else {
                videeoEncodeMode = 0;
            }

            // 开始解码视频
            if (!isDecodeWorking && !isShootingMode) {
                // The decoder starts lazily on the first video package of a viewing session and
                // takes that package's encodeType; in shooting mode received video is never
                // decoded.
                startDecoderWork(videoPackage.encodeType);
            }

            boolean isIFrame = AppComm.isIFrame(videoPackage.sampleData, videeoEncodeMode);

            if (isIFrame) {
                LogUtil.e(TAG, "Iframe sps/pps");
            } else {
                // Drops delta frames that have no I-frame to decode against.
                if (m_IsNeedIFrame) {
                    return;
                }
                // A delta frame must carry the index after the previous one, unless its index is
                // 0x7fff: after index 5, index 6 is queued, but index 8 sets m_IsNeedIFrame and
                // drops frames until the next I-frame.
                if (videoPackage.index != 0x7fff
                        && videoPackage.index != m_LastVideoSampleIndex + 1) {
                    LogUtil.e(TAG, "index不连续");
                    m_IsNeedIFrame = true;
                    return;
                }
            }
            // Reached only by an I-frame or an in-sequence delta frame, so the chain restarts from
            // this index.
            m_IsNeedIFrame = false;
            m_LastVideoSampleIndex = videoPackage.index;

            // 放入待解码队列
            if ( videoPackage.sampleData != null &&  videoPackage.sampleData.length > 0) {
                // Empty or null sample data still advances the index but is never queued, since
                // the decode thread would hand it to the decoder.
                receivedVideoQueue.offer(videoPackage.sampleData);
            }
        }

        @Override
        public void onReceivedPictrue(MediaPackagePictrue pictruePackage) {
            if (outSideMediaListener != null)
                outSideMediaListener.onReceivedPictrue(pictruePackage);
        }
    };


    /**
     * 播放音频的回调
     *
     * @param audioPackage
     */
    private void playAudio(MediaPackageAudio audioPackage) {
        // Both managers are checked because only the one chosen by audioEncodeType in
        // startUploadWork is normally created.
        if (dorleRexManager != null)
            dorleRexManager.playAudio(audioPackage);
        if (audioManager != null)
            audioManager.playAudioData(audioPackage);
    }

    /**
     * 音频开始时的本地系统时间
     */
    private long audioStartSystemTimestamp;

    /**
     * 音频接收的第一个包的时间戳
     */
    private long audioPackageStartTimestamp;

    /**
     * 最大延迟的评判标准
     */
    private final int MAX_TIME_DELAY = 1000;

    private final int P2P_MAX_REQUEST_COUNT = 20;

    private final int P2P_REQUEST_SEND_DELAY_TIME = 50;

    /**
     * 下一个包接收的时间，用来判断当前播放是否超过一秒则忽略
     */
    private long nextPackagePlayTimestamp;

    /**
     * 检测音频是否有延迟
     *
     * @param packageTimestamp
     * @return
     */
    private boolean checkDelay(int packageTimestamp) {
        boolean isDelay = false;
        if (audioPackageStartTimestamp != 0 && audioStartSystemTimestamp != 0) {
            // 只有当前的时间比下一个时间点大的时候才去计算时间差；最大允许延时为1秒
            if (packageTimestamp > nextPackagePlayTimestamp) {
                // 包打戳的时间，等于本地包的打戳时间秒减去第一次包的打戳时间秒
                long packageInterval = packageTimestamp - audioPackageStartTimestamp;
                // 本地接收时间，等于本地播放时间秒减去第一次本地开始包播放的时间秒
                long localInterval = System.currentTimeMillis() - audioStartSystemTimestamp;
                // 如果本地数据接收时间比包总共时间长1秒，则认为就是延时比较大了
                int audioDelay = (int) (localInterval - packageInterval);
                if (audioDelay > MAX_TIME_DELAY) {
                    isDelay = true;
                    // 将下一个数据缓冲时间点设置为本地数据接收时间
                    nextPackagePlayTimestamp = packageTimestamp + audioDelay;
                    Log.e(TAG, "Audio delay ----> audioDelay = " + audioDelay);
                }
            } else {
                isDelay = true;
                Log.e(TAG, "Audio delay ----");
            }
        } else {
            audioStartSystemTimestamp = System.currentTimeMillis();
            audioPackageStartTimestamp = packageTimestamp;
        }
        return isDelay;
    }

    /**
     * ----end 获取媒体数据的回调----
     */

    /**
     * 当前的工作状态是否正确
     *
     * @return
     */
    public boolean isWorking() {
        return isWorking;
    }

    /**
     * 添加视频数据
     *
     * @param videoData
     */
    public void inQueueVideoData(byte[] videoData) {
        // Data sent before startUploadWork sets isWorking, or after stopUploadWork clears it, is
        // dropped; only this video path logs the drop.
        if (isWorking) {
            mediaChannel.inQueueVideoData(videoData);
        } else {
            Log.e(TAG, "isWorking = false;");
        }
    }

    /**
     * 添加人脸数据
     *
     * @param faceData
     */
    public void inQueueFaceRectData(byte[] faceData) {
        if (isWorking) {
            mediaChannel.inQueueFaceRectData(faceData);
        }
    }

    /**
     * 添加音频数据
     *
     * @param audioData
     */
    @Override
    public void inQueueAudioData(byte[] audioData) {
        if (isWorking) {
            mediaChannel.inQueueAudioData(audioData);
        }
    }

    /**
     * 添加媒体混合包数据
     *
     * @param mixData
     */
    public void inQueueMediaPackageData(byte[] mixData) {
        if (isWorking) {
            mediaChannel.inQueueMediaPackageData(mixData);
        }
    }

    /**
     * 添加WVP消息
     *
     * @param wvpMessage
     */
    public void inQueueWvpMessage(WvpMessage wvpMessage) {
        // Also checks for a channel because the remote traffic timer may fire a request before or
        // after the channel is in use.
        if (mediaChannel != null && isWorking) {
            mediaChannel.inQueueWvpMessage(wvpMessage);
        }

    }

    /**
     * 通知UI回调
     *
     * @param state
     * @param info
     */
    protected void stateCallbackToUI(int state, String info) {
        // State 30061 stops the session before the UI hears of it, so listeners see isWorking
        // already false.
        if (state == 30061) {
            stopUploadWork();
        }
        if (mWorkStateListener != null)
            mWorkStateListener.onWorkState(state, info);
    }

    /**
     * 开始工作
     *
     * @param address
     * @param port
     * @param meetingID
     * @param userID
     * @param mEncryptType
     * @param encryptKey
     */
    public void startWork(String address, int port, String meetingID, String userID, int mEncryptType, byte[] encryptKey) {
        // Saves all settings before startUploadWork reads them; a second call while working
        // replaces the fields, but the running channel keeps the values it was started with.
        this.mEncryptKey = encryptKey;

        this.mEncryptType = mEncryptType;
        this.mServiceAddress = address;
        this.mMeetingID = meetingID;
        this.mServicePort = port;
        this.mUserID = userID;

        startUploadWork();
    }

    /**
     * 新的远程宽带流量检测方法
     */
    private Timer     netSpeedCheckTimer;
    private TimerTask netSpeedCheckTimerTask;

    /**
     * 上传线程工作起来
     */
    private void startUploadWork() {
        // Locks on this, the same monitor as the synchronized startDecoderWork; the isWorking
        // check makes a repeated start do nothing.
        synchronized (this) {
            if (isWorking)
                return;

            // Speech wake-up is swapped for stream listening for the session; stopUploadWork swaps
            // them back.
            FlyTecManager.getInstance().stopWakeUp();
            FlyTecManager.getInstance().startStreamListenT();

            // uploadMode 0 uses the TCP channel and the local traffic timer; any other value takes
            // the FEC channel with the remote speed report.
            if (AppComm.baseSet.uploadMode == 0) {
                // TCP模式
                mediaChannel = new TcpMediaChannel(wvpMessageListener, mediaDataListener);

                // 启动本地宽带流量检测
                startLocalNetTraficWorker();
            } else {
                // The FEC manager is set up again only after a previous stop released it; the
                // first session relies on the constructor's init.
                if (AppComm.baseSet.uploadMode == 1 && isFecReleased) {
                    MyFecManager.init();
                    isFecReleased = false;
                }
                // 获取网络信道的FEC长度
                int fecGroupSize = MyFecManager.getFecGroupSize(mPreviewWidth, mPreviewHeight);
                mediaChannel = new MediaChannel(fecGroupSize, wvpMessageListener, mediaDataListener);

                // 启动远程宽带流量检测
                startRemoteNetTraficWorker();
            }

            // The listener is attached before startWork so that no state the channel reports while
            // starting is missed.
            mediaChannel.setWorkStateListener(innerWorkStateListener);
            mediaChannel.startWork(mServiceAddress, mServicePort, mUserID, mMeetingID, mPreviewWidth, mPreviewHeight, mEncryptType, mEncryptKey);

            // Set only after the channel has started, so the enqueue methods never reach a channel
            // that has not started.
            isWorking = true;
            stateCallbackToUI(30060, "初始化完成");

            // 如果是QTT格式的声音，则初始化QTT
            if (AppComm.audioSettings.audioEncodeType == 30 || AppComm.audioSettings.audioEncodeType == 29) {
                initDorleRexManager();
                LogUtil.e(TAG, "init qtt");
            } else {
                // 如果都不是，则初始化原来系统的音频格式
                initAudioManager();
                LogUtil.e(TAG, "init system audio");
            }
        }
    }

    private boolean isDecodeWorking;

    private boolean isFecReleased;

    private MyDecodeThread decodeThread;

    /**
     * 开始解码工作
     */
    private synchronized void startDecoderWork(int encodeType) {
        // The flag is set here and cleared in stopDecoderWork, so the decoder starts once per session.
        isDecodeWorking = true;
        // The view passed here is fixed for this worker, so setVideoDecodeView must run before the
        // first received video package to take effect.
        decodeVideoWorker = new DecodeVideoWorker(decodeStateCallback, myDecodeVideoView, encodeType);
        decodeVideoWorker.start();

        // 启动本地宽带流量检测
        startLocalNetTraficWorker();

        // 开始刷解码
        decodeThread = new MyDecodeThread();
        decodeThread.start();
    }

    /**
     * 停止解码工作
     */
    private void stopDecoderWork() {
        // Null checks let a shooting-mode worker, which never started decoding, call this safely.
        if (decodeVideoWorker != null)
            decodeVideoWorker.stop();
        if (decodeThread != null)
            decodeThread.interrupt();
        isDecodeWorking = false;
    }


    public void stopUploadWork() {
        if (!isWorking)
            return;

        isWorking = false;
        // isWorking is cleared before the channel stops so that enqueue calls from other threads
        // stop reaching it.
        mediaChannel.stopWork();

        // 释放manager
        if (AppComm.baseSet.uploadMode == 1) {
            // Marks FEC as released so the next startUploadWork calls init again.
            MyFecManager.release();
            isFecReleased = true;
        }

        // 释放音频资源
        if (AppComm.audioSettings.audioEncodeType == 30 || AppComm.audioSettings.audioEncodeType == 29) {
            releaseDorleRexManager();
        } else {
            releaseAudioManager();
        }

        // 拍摄模式下不停止解码工作
        if (!isShootingMode)
            stopDecoderWork();

        // Cleared so the first audio package of the next session sets fresh reference times.
        audioPackageStartTimestamp = 0;
        audioStartSystemTimestamp = 0;

        // 停止远程的宽带流量接口
        stopRemoteNetTraficWorker();

        // 停止本地宽带流量检测
        stopLocalNetTraficWorker();



        // 停止语音识别
        FlyTecManager.getInstance().stopStreamListenT();
        // Clears the speech queue after stopping stream listening and before wake-up resumes.
        FlyTecManager.getInstance().clearSpeakQueue();

        // 开始语音唤醒
        FlyTecManager.getInstance().startWakeUp();
    }

    /**
     * 获取总的上传长度
     *
     * @return
     */
    public long getUdpTotalSendLength() {
        // Returns 0 when no channel exists, so the remote report sends 0 bytes rather than
        // failing.
        if (mediaChannel != null)
            return mediaChannel.getTotalSendLength();
        return 0;
    }

    private int soureVideoWidth;

    public int getSoureVideoWidth() {
        return soureVideoWidth;
    }

    private int sourceVideoHeight;

    public int getSourceVideoHeight() {
        return sourceVideoHeight;
    }

    /**
     * 设置解码视频的回调
     *
     * @param jlDisplayView
     */
    public void setVideoDecodedFrameCallback(Defines.OnWorkStateListener onWorkStateListener, Defines.OnVideoFrameDecodedCallback videoDecodedFrameCallback, DisplayView jlDisplayView) {
        // Replaces any callback saved earlier by setVideoDecodeView, since both write the same
        // field.
        this.displayView = jlDisplayView;
        this.videoDecodedFrameCallback = videoDecodedFrameCallback;
    }

    /**
     * 设置硬解码的画图
     *
     * @param videoDecodedFrameCallback
     * @param myDecodeVideoView
     */
    public void setVideoDecodeView(Defines.OnVideoFrameDecodedCallback videoDecodedFrameCallback, MyDecodeVideoView myDecodeVideoView) {
        // Must run before decoding starts; startDecoderWork reads myDecodeVideoView only once.
        this.myDecodeVideoView = myDecodeVideoView;
        this.videoDecodedFrameCallback = videoDecodedFrameCallback;
    }

    private Timer     netTraficTimer;
    private TimerTask netTraficTask;

    /**
     * 启动本地宽带流量检测
     */
    private void startLocalNetTraficWorker() {
        // The null check makes this idempotent: in TCP viewing mode both startUploadWork and
        // startDecoderWork call it, and only one timer is created. The task runs at once and then
        // every 1000 ms.
        if (netTraficTimer == null) {
            netTraficTimer = new Timer();
            netTraficTask = new TimerTask() {
                @Override
                public void run() {
                    getTraficLengthPerSecond();
                }
            };

            // 每秒检测一次
            netTraficTimer.scheduleAtFixedRate(netTraficTask, 0, 1000);
        }
    }

    /**
     * 停止本地宽带流量检测
     */
    private void stopLocalNetTraficWorker() {
        if (netTraficTimer != null) {
            // Cancel stops further runs, purge drops the cancelled task, and the nulls let the
            // next start build a new timer.
            netTraficTimer.cancel();
            netTraficTimer.purge();
            netTraficTimer = null;
            netTraficTask = null;
        }
    }

    /**
     * 上次检测的流量总数
     */
    private long lastTotalTraficLength = 0;

    private StringBuilder builder = new StringBuilder();

    /**
     * 获取到当前的宽带流量
     */
    private void getTraficLengthPerSecond() {
        // Runs on the timer thread; with no channel it leaves the last string in place.
        if (mediaChannel != null) {

            // 如果是拍摄的模式，则取发送的数据
            long nTotalTraficLength = 0;
            // Shooting mode measures bytes sent and viewing mode bytes received; both totals are
            // cumulative, so the rate is the change since the last tick.
            if (isShootingMode)
                nTotalTraficLength = mediaChannel.getTotalSendLength();
            else
                nTotalTraficLength = mediaChannel.getTotalReceivedLength();

            // lastTotalTraficLength is not reset on stop, so a new channel whose total is lower
            // than the stored one gives a negative delta on its first tick.
            long nLength = nTotalTraficLength - lastTotalTraficLength;
            long kbLenth = nLength / 1024;
            // Clamps that negative delta, and any delta under 1 KB, to a displayed 0.
            if (kbLenth <= 0)
                kbLenth = 0;

            // 保存上次获取的字节数
            lastTotalTraficLength = nTotalTraficLength;

            // One shared builder is reused across ticks to avoid making a new one each second.
            builder.delete(0, builder.length());

            String msg;
            // Values above 1000 KB switch to MB with one decimal: a delta of 2097152 bytes is 2048
            // KB, shown as "2.0MB/s", while 500 KB stays "500KB/s".
            if (kbLenth > 1000) {
                DecimalFormat df = new DecimalFormat("#.0");
                String str = df.format((float) kbLenth / 1024);
                msg = builder.append(str).append(TRAFIC_UNIT_MB).toString();
            } else {
                msg = builder.append(kbLenth).append(TRAFIC_UNIT_KB).toString();
            }
            // Shares mCurSpeedStr with getCurrentSpeedStr, which in P2P shooting mode overwrites
            // it from the reported speed.
            mCurSpeedStr = msg;
        }
    }

    /**
     * 启动远程宽带流量检测
     */
    private void startRemoteNetTraficWorker() {
        // Not guarded like the local timer; it relies on startUploadWork's isWorking check and on
        // stopUploadWork clearing the timer before any restart.
        netSpeedCheckTimer = new Timer();
        netSpeedCheckTimerTask = new TimerTask() {
            @Override
            public void run() {
                TransferReportRequest transferReportRequest = new TransferReportRequest();
                // Each request carries the running send total and a send time; the 1102 response
                // brings the time back for the delay figure.
                transferReportRequest.totalSendBytes = getUdpTotalSendLength();
                transferReportRequest.requestTimestamp = System.currentTimeMillis();
                MediaWorker.this.inQueueWvpMessage(transferReportRequest);
            }
        };
        // The first report goes out one second after start and then every second; schedule, not
        // fixed-rate, lets a late run delay the next one.
        netSpeedCheckTimer.schedule(netSpeedCheckTimerTask, 1000, 1000);
    }

    /**
     * 停止远程宽带流量检测
     */
    private void stopRemoteNetTraficWorker() {
        // Both the timer and its task are cancelled and cleared, and the null checks make repeated
        // stops harmless.
        if (netSpeedCheckTimer != null) {
            netSpeedCheckTimer.cancel();
            netSpeedCheckTimer = null;
        }

        if (netSpeedCheckTimerTask != null) {
            netSpeedCheckTimerTask.cancel();
            netSpeedCheckTimerTask = null;
        }
    }

    public int getWaterMarkMode() {
        // Defaults to 0 when no channel has been built yet.
        if (mediaChannel != null)
            return mediaChannel.getWaterMarkMode();
        else
            return 0;
    }

    public int getWaterMarkAlign() {
        if (mediaChannel != null)
            return mediaChannel.getWaterMarkAlign();
        else
            return 0;
    }

    int lastDecodeWidth;
    int lastDecodeHeight;

    /**
     * 解码回调
     */
    private DecodeVideoWorker.StateCallback decodeStateCallback = new DecodeVideoWorker.StateCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(byte[] data, int width, int height) {
            // Starts at 0x0, so the first decoded frame always reports: a first frame of 1280x720
            // sends "1280:720" with state 30071. The values are kept across stops, so a restart at
            // the same size sends no new report.
            if (width != lastDecodeWidth || height != lastDecodeHeight) {
                lastDecodeWidth = width;
                lastDecodeHeight = height;

                // 分辨率变化时通知UI
                stateCallbackToUI(30071, lastDecodeWidth + ":" + lastDecodeHeight);

            }
        }

        @Override
        public void onFailed(int code, String msg) {
        }

    };

    class MyDecodeThread extends Thread {
        @Override
        public void run() {
            // Loops on isWorking, so stopUploadWork ends it even in viewing mode, where
            // stopDecoderWork also interrupts it.
            super.run();
            // The loop stops only when isWorking is false and take returns. stopDecoderWork
            // interrupts a blocking take on an empty queue.
            while (isWorking) {

                try {
                    // Cleared first so that when take throws, the null check below sees no stale
                    // frame from the last pass.
                    receiveData = null;
                    receiveData = receivedVideoQueue.take();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached when take was interrupted or failed; the short sleep keeps the loop from
                // spinning before it re-checks isWorking.
                if (receiveData == null) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LogUtil.e(TAG, "sleep 1");
                } else {
                    // 解码开始
                    byte[] dstData = recyleBuffer.take();
                    // The frame goes to the decoder worker, and state 30091 is then reported once
                    // per queued frame.
                    decodeVideoWorker.inQueueVideoData( receiveData);
                    recyleBuffer.recyle(dstData);
                    stateCallbackToUI(30091, "");
                }
            }
        }
    }

    private DecodeVideoWorker         decodeVideoWorker;
    /**
     * Filled by onReceivedVideo on the channel's thread and drained by MyDecodeThread; it is never
     * cleared on stop, so frames left in it stay there for a later decode thread.
     */
    private MyLinkedBlockingQueue     receivedVideoQueue = new MyLinkedBlockingQueue();
    private RecyleBuffer              recyleBuffer       = new RecyleBuffer();
}
