/*
 * Runs one audio session on a DorleRexEngine engine with a single DorleRexStream. The engine
 * captures microphone audio and passes each buffer to the registered IMediaWorker, and incoming
 * MediaPackageAudio packets are decoded or passed through before they play on the stream. All
 * state lives in static fields that every method shares, and the mutex object guards part of it.
 * The expected order is initEngine, then getInstance to create the stream and capture callback,
 * then startAudio to pick an output and start. stop tears everything down and arms a two-second
 * check that exits the process if the engine stop has not returned by then.
 */
package brirorio.helpermax.util.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.dorlerex.sdk.DorleRexEngine;
import com.dorlerex.sdk.DorleRexOutput;
import com.dorlerex.sdk.DorleRexStream;
import com.dorlerex.sdk.QttCaptureCallbak;
import com.dorlerex.sdk.QttException;
import com.brirorio.helpermaxsdk.R;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.opus.OpusUtils;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.OSHelper;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.helpermax.util.tools.Util;
import brirorio.helpermax.worker.IMediaWorker;
import brirorio.iflytech.FlyTecManager;
import brirorio.wvp.messages40.MediaPackageAudio;

/**
 * All fields are static, so the static methods work without the instance; the instance only marks
 * that the one-time stream setup in the constructor has run.
 */
public class DorleRexManager {
    /**
     * stop sets this back to null, so the next getInstance call builds a new stream.
     */
    private static DorleRexManager m_DorleRexManager = null;
    private static AudioManager m_SystemAudioManager;
    /**
     * Volatile because restart's background thread and caller threads both read and write it;
     * playAudio, pauseRecorder, resumeRecorder and routeTo do nothing while it is false.
     */
    private static volatile boolean mIsWorking;
    private static Context m_Context;
    private static String m_Mine;
    private static int m_Channel;
    private static int m_Samplerate;
    private static int m_Bitrate;
    /**
     * When false, the capture callback drops captured audio while the engine keeps running.
     */
    private static boolean isRecordOpen = true;
    private static IMediaWorker mediaWorkerListener;
    private static DorleRexStream mAudioStream;
    /**
     * Stays true from restart until its worker thread has called startAudio; while it is set, stop
     * first sleeps five seconds.
     */
    private static boolean mIsRestarting;

    private static String TAG = "_DorleRexManager";
    /**
     * playAudio drops packets until the clock passes this time; restartStream sets it one second
     * ahead.
     */
    private static long restartTimeMillis = 0;
    private static String appKey = Defines.QTT_AUDIO_KEY;
    /**
     * -1 means no opus decoder exists yet; decodeOpusData creates one on first use and stop
     * destroys it.
     */
    private static long opusHandle = -1;
    /**
     * Serializes playback, stop, restartStream and the free/init sequence in restartEngin.
     */
    private static Object mutex = new Object();

    /**
     * The AudioManager is fetched before init because isWiredHeadsetOn depends on it. On a
     * GlxssPro with no wired headset, the constructor posts event 10009 and creates no stream, so
     * later calls that check mAudioStream simply return.
     */
    private DorleRexManager(Activity context, String rtp, int channel, int samplerate, int bitrate) {
        m_Context = context;
        m_Mine = rtp;
        m_Channel = channel;
        m_Samplerate = samplerate;
        m_Bitrate = bitrate;
        m_SystemAudioManager = (AudioManager) AppComm.getContext().getSystemService(Context.AUDIO_SERVICE);
        // GlxssPro 只有插入有线耳机时才能使用麦克风
        if (DeviceModelUtil.isModelGlxssPro()) {
            boolean wiredHeadsetOn = isWiredHeadsetOn();
            if (wiredHeadsetOn) {
                init(rtp, channel, samplerate, bitrate);
            } else {
                EventBus.getDefault().post(new EventBusMsg<>(10009, context.getResources().getString(R.string.no_microphone)));
            }
        } else {
            init(rtp, channel, samplerate, bitrate);
        }
    }

    static TimerTask task;
    static Timer timer;
    private static boolean isEnginStoped = false;

    /**
     * Schedules one check 2000 ms ahead; if isEnginStoped is still false then, it logs and ends
     * the process with status 1.
     */
    private static void startEngineErrorCheck() {
        task = new TimerTask() {
            @Override
            public void run() {
                if (!isEnginStoped) {
                    Log.e(TAG, "Qtt audio engin error ,Restart app");
                    System.exit(1);
                    throw new RuntimeException("Qtt audio engin error ,Restart app");
                }
            }
        };

        timer = new Timer();
        timer.schedule(task, 2000);
    }

    /**
     * startAudio calls this so a check armed by an earlier stop cannot end a session that has
     * since restarted.
     */
    private static void stopEnginErrorCheck() {
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Only the first call uses the codec arguments; later calls return the existing instance but
     * always replace the worker listener, which may be null.
     */
    public static DorleRexManager getInstance(Activity context, String rtp, int channel, int samplerate, int bitrate, IMediaWorker worker) {
        if (m_DorleRexManager == null) {
            m_DorleRexManager = new DorleRexManager(context, rtp, channel, samplerate, bitrate);
        }
        mediaWorkerListener = worker;
        return m_DorleRexManager;
    }

    /**
     * If the first createStream returns null, the engine is initialized once and creation is
     * retried. Mic codec params and the capture callback are set on the engine either way. Any
     * exception is only logged, which can leave mAudioStream null.
     */
    private static void init(String rtp, int channel, int samplerate, int bitrate) {
        try {
            mAudioStream = DorleRexEngine.me().createStream();

            if (mAudioStream != null) {
                mAudioStream.setCodecParams(rtp, channel, samplerate, bitrate);
                LogUtil.e(TAG, "完成");
            } else {
                initEngine(m_Context);
                LogUtil.e(TAG, "再次尝试初始化引擎");
                mAudioStream = DorleRexEngine.me().createStream();
                if (mAudioStream != null) {
                    mAudioStream.setCodecParams(rtp, channel, samplerate, bitrate);
                }
            }
            DorleRexEngine.me().setMicCodecParams(rtp, channel, samplerate, bitrate);
            DorleRexEngine.me().setMicCaptureCb(qttCaptureCallback, null);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
    }


    /**
     * Copies exactly len bytes into a new array for the worker queue; status, remote and obj are
     * ignored.
     */
    static QttCaptureCallbak qttCaptureCallback = new QttCaptureCallbak() {
        @Override
        public void onCapture(byte[] buffer, int len, int status, long remote, Object obj) {
            if (isRecordOpen) {
                byte[] bufferTemp = new byte[len];
                System.arraycopy(buffer, 0, bufferTemp, 0, len);

                if (mediaWorkerListener != null) {
                    mediaWorkerListener.inQueueAudioData(bufferTemp);
                }

                if (AppComm.baseSet.isVoiceAssistantOpen) {
                }
            }
        }
    };

    /**
     * With no explicit output, a wired headset wins, then Bluetooth A2DP, then the speaker. The
     * noise gate is enabled only when the ANS setting is on and the device is not in the listed
     * models; otherwise the gate threshold is set to 0. Nothing happens when there is no stream.
     */
    public static void startAudio(DorleRexOutput routeTo) {
        if (mAudioStream == null) {
            return;
        }
        //未指定输出时自动选择路由
        if (routeTo == null) {
            //若有耳机连接 则切换到耳机
            if (isWiredHeadsetOn()) {
                DorleRexEngine.me().routeAudioTo(DorleRexOutput.HEADPHONE);
            } else if (isBluetoothHeadsetOn()) {
                //若有蓝牙连接 则切换回蓝牙
                LogUtil.e(TAG, "蓝牙已连接，切换到蓝牙");
                DorleRexEngine.me().routeAudioTo(DorleRexOutput.BLUETOOTH);
            } else {
                //否则切换到扬声器
                if (!isWiredHeadsetOn()) {
                    DorleRexEngine.me().routeAudioTo(DorleRexOutput.SPEAKER);
                }
            }

        } else {
            DorleRexEngine.me().routeAudioTo(routeTo);
        }
        // The check is cancelled and the flag cleared before the engine starts, so an earlier
        // stop's pending check finds nothing to act on.
        stopEnginErrorCheck();
        isEnginStoped = false;
        if (AppComm.audioSettings.isAnsOn) {
            if (OSHelper.isMIUI() || DeviceModelUtil.isModelRealwear() || DeviceModelUtil.isModelTopVision() || DeviceModelUtil.isMate9Pro() || DeviceModelUtil.isModelGlxss() || DeviceModelUtil.isModelAMG() || DeviceModelUtil.isModelLenoveC220() || DeviceModelUtil.isHonorV8()) {
                enableNoiseGate(false);
            } else {
                enableNoiseGate(true);
            }
        } else {
            enableNoiseGate(false);
        }


        // The engine starts before the stream. Output volume comes from the enhance level in the
        // settings, and mIsWorking goes true only once everything has started.
        DorleRexEngine.me().start();
        if (mAudioStream != null) {
            mAudioStream.start();
        }
        mAudioStream.setOutputVolume(AppComm.audioSettings.audioEnhanceLevel);
        mIsWorking = true;
    }

    /**
     * Stops only the engine, not the stream, and only while a session is running.
     */
    public static void pauseRecorder() {
        if (mIsWorking) {
            DorleRexEngine.me().stop();
        }
    }

    public static void resumeRecorder() {
        if (mIsWorking) {
            DorleRexEngine.me().start();
        }
    }

    /**
     * Runs on a new thread so the caller is not blocked while the mutex is held; mAudioStream is
     * left as it is.
     */
    public static void restartEngin(final Context context) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                synchronized (mutex) {
                    freeEngine();
                    initEngine(context);
                }
            }
        }.start();
    }

    public static boolean isWorking() {
        return mIsWorking;
    }

    public void setRecordState(boolean record) {
        isRecordOpen = record;
    }

    /**
     * 是否静音
     *
     * @param val 是否静音
     */
    public void mute(boolean val) {
        mAudioStream.mute(val);
    }

    public void setInputVolume(float f) {

    }

    public static void setOutputVolume(float f) {
        if (mAudioStream != null) {
            mAudioStream.setOutputVolume(f);
        }
    }

    /**
     * Packets are dropped during a restart window, when there is no stream, or when no session is
     * running. Encode types 5, 29 and 30 play as they are, type 20 is AMR-decoded first, and any
     * other type is dropped.
     */
    public void playAudio(MediaPackageAudio audio) {
        synchronized (mutex) {
            if (System.currentTimeMillis() < restartTimeMillis) {
                return;
            }

            if (mAudioStream == null) {
                return;
            }
            if (!mIsWorking) {
                return;
            }
            byte[] data = audio._sampleData;
            switch (audio._encodeType) {
                case 5:
                    break;
                case 20:
                    // AMR 每帧 32 字节，解码为 160 个采样
                    int num = data.length / 32;
                    short[] samples = new short[num * 160];
                    for (int i = 0; i < num; i++) {
                        short[] tmpSmp = new short[160];
                        AmrCodec.getInstance().AmrDecode(data, i * 32, 32, tmpSmp);
                        System.arraycopy(tmpSmp, 0, samples, i * 160, 160);
                    }
                    data = toByteArray(samples);
                    mAudioStream.playBuffer(data, 0, data.length);
                    return;
                case 29:
                case 30:
                    break;
                default:
                    return;
            }
            mAudioStream.playBuffer(data, 0, data.length);
        }
    }

    private static final int CHECK_STOP_STATE = 100;

    /**
     * Locks on both the class and the mutex. The listener is cleared first so no more capture
     * reaches the worker.
     */
    public static synchronized void stop() {
        synchronized (mutex) {
            mediaWorkerListener = null;
            if (mIsRestarting) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mIsWorking = false;

            // The check is armed before the engine stop, and isEnginStoped is set only after that
            // stop returns, so a stop lasting over two seconds ends the process.
            startEngineErrorCheck();
            if (mAudioStream != null) {
                mAudioStream.setCaptureCb(null, null);
                mAudioStream.stop();
                if (mAudioStream != null) {
                    mAudioStream.free();
                }
                mAudioStream = null;
            }
            // Clearing these makes the next getInstance rebuild, and isWiredHeadsetOn returns
            // false until then.
            m_DorleRexManager = null;
            m_SystemAudioManager = null;
            LogUtil.e(TAG, "STOP audio play");
            DorleRexEngine.me().setMicCaptureCb(null, null);
            DorleRexEngine.me().stop();
            LogUtil.e(TAG, "STOP audio record");
            isEnginStoped = true;
            // 释放opus解码器
            if (opusHandle != -1) {
                OpusUtils.getInstance().destroyDecoder(opusHandle);
            }

            LogUtil.e(TAG, "STOP");
        }
    }

    /**
     * Opens a one-second window in which playAudio drops packets while the stream is stopped and
     * started again.
     */
    public static void restartStream() {
        synchronized (mutex) {
            restartTimeMillis = System.currentTimeMillis() + 1000;
            if (mAudioStream != null) {
                mAudioStream.stop();
                mAudioStream.start();
            }
        }
    }

    /**
     * HANLANG devices skip engine setup entirely. App type 70103 uses the alternate key. After a
     * QttException, event 51004 is posted and init is retried once; in SDK mode a 2002 broadcast
     * reports the failure.
     */
    public static void initEngine(Context context) {
        if (DeviceModelUtil.isModelHANLANG()) {
            return;
        }

        if (Defines.APP_TYPE == 70103) {
            appKey = Defines.QTT_AUDIO_KEY_SOONMEET;
        }

        try {
            DorleRexEngine.me().init(context, appKey);
            // The HANLANG check here never matches, since that model already returned above; only
            // Mate9Pro and M300 enable compatibility mode.
            if (DeviceModelUtil.isModelHANLANG() || DeviceModelUtil.isMate9Pro() ||
                    DeviceModelUtil.isModelM300()) {
                enableAudioCompatibilityMode(true);
            }
        } catch (QttException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new EventBusMsg<>(51004, e.toString()));
            try {
                DorleRexEngine.me().init(context, appKey);
            } catch (QttException e1) {
                EventBus.getDefault().post(new EventBusMsg<>(51004, e.toString()));
                e1.printStackTrace();
            }
            if (AppComm.isModeSDK()) {
                AppComm.sendBroadcastByType("ACTION_BROADCAST_SDK_GLOBAL_INFO", 2002, "qttinit failed appkey error");
            }
        }
    }

    public static void freeEngine() {
        DorleRexEngine.me().free();
    }

    //-----------------------------------------------------------------
    public static void setMode(int mode) {

        // Takes a fresh AudioManager each time, so it works before construction or after stop;
        // failures are only printed.
        try {
            AudioManager localAudioManager = (AudioManager) AppComm.getContext().getSystemService(Context.AUDIO_SERVICE);
            localAudioManager.setMode(mode);
        } catch (Exception localException) {
            localException.printStackTrace();
        }

    }

    /**
     * Returns false whenever no AudioManager is cached, that is, before construction or after
     * stop.
     */
    public static boolean isWiredHeadsetOn() {
        if (m_SystemAudioManager != null) {
            return m_SystemAudioManager.isWiredHeadsetOn();
        }
        return false;
    }

    public static boolean isBluetoothHeadsetOn() {

        AudioManager localAudioManager = (AudioManager) AppComm.getContext().getSystemService(Context.AUDIO_SERVICE);
        localAudioManager.isBluetoothScoOn();
        localAudioManager.isBluetoothA2dpOn();
        // The result reflects only the A2DP state.
        return localAudioManager.isBluetoothA2dpOn();


    }

    /**
     * Enabling sets AGC level 0 and NS level 2 without touching the threshold; disabling only sets
     * the threshold to 0.
     */
    public static void enableNoiseGate(boolean val) {
        if (val) {
            DorleRexEngine.me().setAgcLevel(0);
            DorleRexEngine.me().setNsLevel(2);
        } else {
            setNoiseGateThres(0f);
        }
    }

    public static void setNoiseGateThres(float val) {
        DorleRexEngine.me().setNoiseGateThres(val);
    }

    public static synchronized void detectEcho() {
        //记录已检测到回声
        SharedPreferencesManager.putBoolean("is_echo_detected", true);
    }

    /**
     * HANLANG devices are routed through MyAudioManager even with no session running. Otherwise
     * the stream restarts, which opens the one-second drop window, and the engine is rerouted on a
     * new thread, 1200 ms later for Bluetooth.
     */
    public static void routeTo(final DorleRexOutput output) {

        if (DeviceModelUtil.isModelHANLANG()) {
            MyAudioManager.routeAudioTo(output);
        }


        if (mIsWorking == false) {
            return;
        }
        restartStream();
        new Thread() {
            public void run() {
                super.run();
                try {
                    if (DorleRexOutput.BLUETOOTH.equals(output)) {
                        Thread.sleep(1200);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DorleRexEngine.me().routeAudioTo(output);
            }
        }.start();
    }

    /**
     * Clearing mIsWorking makes playAudio drop packets, and mIsRestarting makes stop wait. The
     * worker waits one second, stops stream and engine, waits millis more if positive, then calls
     * startAudio with a fixed output, which sets mIsWorking again. For example, restart(500,
     * false) with no headset gives about 1.5 s of silence, then the speaker.
     */
    public static synchronized void restart(final long millis, final boolean useBluetoothBeforeStart) {
        if (mIsWorking == false) {
            LogUtil.e("qzj", "AUDIO stream restart called ,isworking== false");
            return;
        }

        System.out.println("qzj AUDIO stream restart called");
        mIsWorking = false;
        mIsRestarting = true;
        new Thread() {
            public void run() {
                super.run();
                LogUtil.e("qzj", "AUDIO stream restart begin");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mAudioStream != null) {
                    mAudioStream.stop();
                }
                DorleRexEngine.me().stop();
                if (millis > 0) {
                    try {
                        Thread.sleep(millis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (useBluetoothBeforeStart) {
                    startAudio(DorleRexOutput.BLUETOOTH);
                } else if (isWiredHeadsetOn()) {
                    startAudio(DorleRexOutput.HEADPHONE);
                } else {
                    startAudio(DorleRexOutput.SPEAKER);
                }
                mIsRestarting = false;
                LogUtil.e("qzj", "AUDIO stream restart success");
            }
        }.start();
    }


    public static void enableAudioCompatibilityMode(boolean bEnable) {

        DorleRexEngine.me().enableAudioCompatibilityMode(bEnable);
    }

    /**
     * Writes each sample low byte first, so 0x1234 becomes 0x34 then 0x12, and the output is twice
     * the length of the input.
     */
    public byte[] toByteArray(short[] src) {
        int count = src.length;
        byte[] dest = new byte[count << 1];
        for (int i = 0; i < count; i++) {
            dest[i * 2] = (byte) src[i];
            dest[i * 2 + 1] = (byte) (src[i] >> 8);
        }
        return dest;
    }

    /**
     * Raises the alarm and voice-call streams to their maximum only when they are below it; flag 1
     * is AudioManager.FLAG_SHOW_UI. This needs the AudioManager cached by the constructor.
     */
    public static void setCallVolumeMax() {

        int p;
        p = m_SystemAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        if (m_SystemAudioManager.getStreamVolume(AudioManager.STREAM_ALARM) < p) {
            m_SystemAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, p, 1);
        }

        //正常电话音量
        p = m_SystemAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int cv = m_SystemAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        if (cv < p) {
            m_SystemAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, p, 1);
        }
    }

    /**
     * 解码opus数据，然后发送给讯飞模块
     *
     * @param opusData opus数据
     */
    private static void decodeOpusData(byte[] opusData) {
        // At most 1000 samples are decoded per call. A non-positive decode result sends nothing,
        // and a positive count copies just that many samples before they are queued as bytes.
        short[] pcm = new short[1000];
        if (opusHandle == -1) {
            opusHandle = OpusUtils.getInstance().createDecoder(OpusUtils.DEFAULT_AUDIO_SAMPLE_RATE, OpusUtils.DEFAULT_OPUS_CHANNEL);
        }
        int i = OpusUtils.getInstance().decode(opusHandle, opusData, pcm);
        if (i > 0) {
            short[] realPcm = new short[i];
            System.arraycopy(pcm, 0, realPcm, 0, i);
            byte[] bytes = Util.shortArr2byteArr(realPcm, realPcm.length);
            try {
                FlyTecManager.getInstance().inQueuePcmData(bytes);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
