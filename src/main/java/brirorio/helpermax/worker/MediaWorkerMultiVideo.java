/*
 * Runs a live media session: captured video and audio go to a MediaChannel while isWorking is set.
 * Packets coming back from the channel go to per-stream video decoders and to one of two audio
 * players, chosen by the configured audio encode type. startWork starts the channel under the
 * object's monitor. stopWork stops it and releases the audio player and FEC state, and the next
 * start rebuilds the channel. Transfer-report replies update the speed, quality, arrival-rate and
 * delay fields that callers poll. While the traffic timer runs, received-traffic text is posted on
 * EventBus once a second.
 */
package brirorio.helpermax.worker;

import android.app.Activity;
import android.view.SurfaceView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.channel.MediaChannel;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.util.MyFecManager;
import brirorio.helpermax.util.VBRControler;
import brirorio.helpermax.util.audio.MyAudioManager;
import brirorio.helpermax.util.audio.DorleRexManager;
import brirorio.helpermax.widget.openjl.DisplayView;
import brirorio.iflytech.FlyTecManager;
import brirorio.wvp.messages40.MediaPackageAudio;
import brirorio.wvp.messages40.MediaPackageVideo;
import brirorio.wvp.messages40.TransferReportResponse;
import brirorio.wvp.messages40.WvpMessage;

/**
 * 类描述：媒体工作者
 *
 */
public class MediaWorkerMultiVideo implements IMediaWorker {
    private static final String TAG = "MediaWorkerNew";

    private Activity mActivity;
    private String mServiceAddress;
    private int mServicePort;
    private byte[] mEncryptKey;
    private int mEncryptType;
    private String mMeetingID;
    private String mUserID;
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * Volatile because capture threads read it in inQueueVideoData and inQueueAudioData while
     * start and stop change it.
     */
    private volatile boolean isWorking;
    private Defines.OnWorkStateListener workStateListener;
    private Defines.NewSwitchWorkListener p2pListener;
    private VBRControler mVbrControler;
    private float mArrivalRate;
    private int mCurrentSpeed;
    private int mReceivedQuality;
    private int mReceivedQualityTimes;
    private long mDelayTimeMillis;
    private MediaChannel mediaChannel;
    /**
     * Set by stopWork after FEC release so the next start knows it must re-initialise FEC and
     * build a new channel.
     */
    private boolean fecReleased;

    public void setVbrControler(VBRControler vbrControler) {
        mVbrControler = vbrControler;
    }

    public void setP2pListener(Defines.NewSwitchWorkListener listener) {
        p2pListener = listener;
    }

    public float getArrivalRate() {
        return mArrivalRate;
    }

    public void setArrivalRate(float arrivalRate) {
        mArrivalRate = arrivalRate;
    }

    public int getCurrentSpeed() {
        return mCurrentSpeed;
    }

    public int getReceivedQuality() {
        return mReceivedQuality;
    }

    public int getReceivedQualityTimes() {
        return mReceivedQualityTimes;
    }

    public void setCurrentSpeed(int currentSpeed) {
        mCurrentSpeed = currentSpeed;
    }

    public long getDelayTimeMillis() {
        return mDelayTimeMillis;
    }

    /**
     * FEC is initialised and the first channel is built here, so the inQueue methods and
     * getUdpTotalSendLength have a channel before startWork runs; the preview size stored here is
     * reused if the worker is later restarted.
     */
    public MediaWorkerMultiVideo(Activity activity, Defines.OnWorkStateListener listener, int previewWidth, int previewHeight) {
        this.mActivity = activity;
        this.workStateListener = listener;
        mPreviewHeight = previewHeight;
        mPreviewWidth = previewWidth;
        MyFecManager.init();
        mediaChannel = new MediaChannel(MyFecManager.getFecGroupSize(previewWidth, previewHeight),
                wvpMessageListener, mediaDataListener);
    }

    private DorleRexManager dorleRexManager;

    /**
     * 初始化 DorleRex 音频播放线程
     */
    private void initDorleRexManager(){
        // Hands the shared audio settings and this worker to the manager; startAudio and stop are
        // static, so the player is driven through the class rather than this field.
        dorleRexManager = DorleRexManager.getInstance(mActivity, AppComm.audioSettings.audioMimeType,AppComm.audioSettings.audioChannel , AppComm.audioSettings.audioSampleRate,AppComm.audioSettings.audioBitrate,this);
        DorleRexManager.startAudio(null);
        // Applies the switch value stored before start, so a setRecorderOpen call made while no
        // DorleRex manager existed still takes effect.
        dorleRexManager.setRecordState(isAudioRecordOpen);
    }
    /**
     * 释放 QttAudio音频播放线程
     */
    private void releaseDorleRexManager(){
        // Skips the static stop if this worker never created a DorleRex manager.
        if (dorleRexManager != null) {
            DorleRexManager.stop();
        }
    }


    private MyAudioManager audioManager;
    /// <summary> 初始化 audioManager 线程</summary>
    private void initAudioManager() {
        audioManager = new MyAudioManager();
        audioManager.init(this);
    }
    /// <summary> 释放 audioManager 线程</summary>
    private void releaseAudioManager() {
        // Assumes initAudioManager ran; stopWork reaches this only after a start that took the
        // same encode-type branch.
        audioManager.release();
    }
    private boolean isAudioRecordOpen = true; // 是否开启录音，默认为开启
    /// <summary> 设置录音开关</summary>
    public void setRecorderOpen(boolean isOpen){
        // Kept so initDorleRexManager can apply it at the next start; only an existing DorleRex
        // manager receives the change immediately.
        isAudioRecordOpen = isOpen;
        if (dorleRexManager != null){
            dorleRexManager.setRecordState(isOpen);
        }
    }

    public void clearReportMap() {
        // Clearing makes the next packet of each registered stream start its decoder again and
        // repost event 6001.
        reportMap.clear();
    }

    public boolean isWorking() {
        return isWorking;
    }

    public void inQueueVideoData(byte[] data) {
        // Samples captured while stopped are dropped, not queued.
        if (!isWorking) return;
        mediaChannel.inQueueVideoData(data);
    }

    @Override
    public void inQueueAudioData(byte[] data) {
        if (!isWorking) return;
        mediaChannel.inQueueAudioData(data);
    }

    private void stateCallbackToUI(int state, String description) {
        // 30061：工作被结束
        if (state == 30061) {
            // Stopping before notifying means the listener already sees isWorking as false when it
            // receives state 30061.
            stopWork();
        }
        if (workStateListener != null) {
            workStateListener.onWorkState(state, description);
        }
    }

    /**
     * The parameters are kept in fields so startUploadWork can reuse them; its result, including
     * "workingnow" on a repeated call, is not passed back to the caller.
     */
    public void startWork(String serviceAddress, int servicePort, String userID, String meetingID, int encryptType, byte[] encryptKey) {
        mEncryptKey = encryptKey;
        mEncryptType = encryptType;
        mServiceAddress = serviceAddress;
        mMeetingID = meetingID;
        mServicePort = servicePort;
        mUserID = userID;
        startUploadWork();
    }

    /**
     * 开始工作
     */
    private String startUploadWork() {
        // Synchronizing on this serialises concurrent starts, so only one caller passes the
        // isWorking check and starts the channel.
        synchronized (this) {
            String workResult = "success";
            if (isWorking) {
                return "workingnow";
            }
            FlyTecManager.getInstance().stopWakeUp();
            // After a stop, the channel is replaced by a new one sized from the stored preview
            // dimensions; a first start reuses the channel built in the constructor.
            if (fecReleased) {
                MyFecManager.init();
                mediaChannel = new MediaChannel(MyFecManager.getFecGroupSize(mPreviewWidth, mPreviewHeight),
                        wvpMessageListener, mediaDataListener);
                fecReleased = false;
            }
            // Set on every start because the channel may have just been replaced.
            mediaChannel.setWorkStateListener(this.workStateListener);
            mediaChannel.startWork(mServiceAddress, mServicePort, mUserID, mMeetingID, mPreviewWidth, mPreviewHeight, mEncryptType, mEncryptKey);
            // Set before the 30060 callback so the listener already sees the worker as working.
            isWorking = true;
            stateCallbackToUI(30060, "初始化完成");
            // 编码类型 30、29 使用 DorleRex，其余使用 MyAudioManager
            if (AppComm.audioSettings.audioEncodeType != 30 &&
                    AppComm.audioSettings.audioEncodeType != 29){
                // Encode types 30 and 29 select DorleRex; every other type uses MyAudioManager.
                // stopWork applies the same test, so the type must not change between start and
                // stop or the wrong manager is released.
                initAudioManager();
            }else{
                initDorleRexManager();
            }
            return workResult;
        }
    }

    public void stopWork() {
        // Early or repeated calls are ignored, so the channel, audio player and FEC are released
        // once per successful start.
        if (!isWorking)
            return;
        mediaChannel.stopWork();
        isWorking = false;
        if (AppComm.audioSettings.audioEncodeType != 30 &&
                AppComm.audioSettings.audioEncodeType != 29){
            releaseAudioManager();
        }else{
            releaseDorleRexManager();
        }
        // FEC state is released on every stop and re-initialised on the next start.
        MyFecManager.release();
        fecReleased = true;
    }

    public long getUdpTotalSendLength() {
        // Returns 0 when there is no channel.
        if (mediaChannel != null) {
            return mediaChannel.getTotalSendLength();
        }
        return 0;
    }

    /**
     * Only transfer-report replies (1102) are handled; every other message type is ignored.
     */
    Defines.WvpMessageListener wvpMessageListener = new Defines.WvpMessageListener() {
        @Override
        public void onFindMessage(WvpMessage message, short targetClientId) {
            // 1102：传输报告回复
            if (message.messageType == 1102) {
                TransferReportResponse tempMessage = (TransferReportResponse) message;
                mCurrentSpeed = tempMessage.currentReceiveSpeed;
                mReceivedQuality = tempMessage.receiveQuality;
                mReceivedQualityTimes = tempMessage.receiveQualityTimes;
                mArrivalRate = tempMessage.arrivalRate;
                // Delay is now minus the requestTimestamp carried in the reply, by this device's
                // clock; a request stamped 1000 ms ago gives 1000.
                mDelayTimeMillis = System.currentTimeMillis() - tempMessage.requestTimestamp;
                if (mVbrControler != null) {
                    // The quality figures reach rate control only if setVbrControler supplied a
                    // controller.
                    mVbrControler.updateReceiveQuality(mReceivedQuality, mReceivedQualityTimes);
                }
            }
        }
    };

    /**
     * 收到wvp400协议的音视频包回调
     */
    Defines.MediaDataListener mediaDataListener = new Defines.MediaDataListener() {
        @Override
        public void onReceivedVideo(MediaPackageVideo mediaPackageVideo) {
            // Packets for stream indexes with no registered decoder are dropped.
            if (decodeWorkerMap.containsKey(mediaPackageVideo.streamIndex)) {
                // Data is queued before the decoder starts, so the first packet of a stream is
                // kept for decoding.
                decodeWorkerMap.get(mediaPackageVideo.streamIndex).inQueueVideoData(mediaPackageVideo.sampleData);
                // reportMap records which streams have started: the first packet starts the
                // decoder with that packet's encode type and posts event 6001 with the stream
                // index, and later packets only queue data.
                if (!reportMap.containsKey(mediaPackageVideo.streamIndex)) {
                    reportMap.put(mediaPackageVideo.streamIndex, "");
                    decodeWorkerMap.get(mediaPackageVideo.streamIndex).start(mediaPackageVideo.encodeType);
                    EventBus.getDefault().post(new EventBusMsg<Integer>(6001, mediaPackageVideo.streamIndex));
                }
            }
        }
        @Override
        public void onReceivedAudio(MediaPackageAudio mediaPackageAudio) {
            // Each player receives the packet if its field has been assigned by its init method.
            if (dorleRexManager != null){
                dorleRexManager.playAudio(mediaPackageAudio);
            }
            if (audioManager != null){
                audioManager.playAudioData(mediaPackageAudio);
            }
        }
    };

    /**
     * Keyed by stream index and changed only by addVideoDecodeWorker and removeVideoDecodeWorker.
     */
    private Map<Integer, DecodeVideoWorker> decodeWorkerMap = new HashMap<>();
    /**
     * Used as a set: every value is an empty string and only the keys matter.
     */
    private Map<Integer, Object> reportMap = new HashMap<>();


    /**
     * 添加解码线程
     */
    public void addVideoDecodeWorker(int streamIndex, DisplayView displayView, SurfaceView surfaceView) {
        // A second call for an index already present is ignored, so the first display and surface
        // stay bound to that stream.
        if (!decodeWorkerMap.containsKey(streamIndex)) {
            // The callbacks are empty, so decoder start, frame and failure events are not reported
            // from here.
            DecodeVideoWorker worker = new DecodeVideoWorker(new DecodeVideoWorker.StateCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(byte[] framevideo, int width, int height) {
                }

                @Override
                public void onFailed(int errorCode, String description) {
                }
            }, displayView, surfaceView, 1);
            decodeWorkerMap.put(streamIndex, worker);
        }
    }

    /**
     * 移除解码线程
     */
    public void removeVideoDecodeWorker(int streamIndex) {
        if (decodeWorkerMap.containsKey(streamIndex)) {
            DecodeVideoWorker worker = decodeWorkerMap.get(streamIndex);
            // Stopping the decoder and dropping its reportMap entry means a decoder added later
            // for the same index is started and announced again by its first packet.
            worker.stop();
            decodeWorkerMap.remove(streamIndex);
            reportMap.remove(streamIndex);
        }
    }


    private Timer netTraficTimer;
    private TimerTask netTraficTask;
    private static String TRAFIC_UNIT_KB = "KB/s";
    private static String TRAFIC_UNIT_MB = "MB/s";

    private void startReceiveNetTraficWorker() {
        // Created lazily and reused; stopReceiveNetTraficWorker nulls it because a cancelled
        // java.util.Timer cannot schedule new tasks.
        if (netTraficTimer == null) {
            netTraficTimer = new Timer();
        }
        netTraficTask = new TimerTask() {
            @Override
            public void run() {
                getTraficLengthPerSecond();
            }
        };
        // First run is immediate, then every 1000 ms, so each run measures about one second of
        // received bytes.
        netTraficTimer.scheduleAtFixedRate(netTraficTask, 0, 1000);
    }

    private void stopReceiveNetTraficWorker() {
        if (netTraficTimer != null) {
            netTraficTimer.cancel();
            netTraficTimer.purge();
            netTraficTimer = null;
            netTraficTask = null;
        }
    }

    /**
     * Counter value at the previous tick; it starts at 0, so the first tick reports everything
     * received so far.
     */
    private long lastTotalTraficLength = 0;
    /**
     * Reused by every tick and emptied at the start of each one.
     */
    private StringBuilder builder = new StringBuilder();

    private void getTraficLengthPerSecond() {
        if (mediaChannel != null) {
            long totalTrafic = mediaChannel.getTotalReceivedLength();
            // Bytes since the last tick divided by 1024 give KB; integer division drops any
            // remainder under 1 KB.
            long traficLengthPerSecond = (totalTrafic - lastTotalTraficLength) / 1024;
            // A negative delta is reported as 0.
            if (traficLengthPerSecond <= 0) {
                traficLengthPerSecond = 0;
            }
            lastTotalTraficLength = totalTrafic;
            builder.delete(0, builder.length());
            String msg = "";
            // Above 1000 KB the rate is shown in MB with one decimal: 1536 KB gives 1536 / 1024 =
            // 1.5, posted as "1.5MB/s", while 800 KB is posted as "800KB/s".
            if (traficLengthPerSecond > 1000) {
                DecimalFormat df = new DecimalFormat("#.0");
                float speed = (float) ((float) traficLengthPerSecond / 1024.0);
                String realSpeed = df.format(speed);
                msg = builder.append(realSpeed).append(TRAFIC_UNIT_MB).toString();
            } else {
                msg = builder.append(traficLengthPerSecond).append(TRAFIC_UNIT_KB).toString();
            }
            // Posts the formatted rate to EventBus subscribers as message code 10008.
            EventBus.getDefault().post(new EventBusMsg<String>(10008, msg));
        }
    }

}
