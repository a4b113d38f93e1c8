/*
 * Wraps a native audio engine behind one shared instance. init copies the app.license asset into a
 * license directory and reports the device output rate and buffer size. It then creates the native
 * engine on a single-thread executor and stores its handle in nativeEnginePtr. Most instance
 * methods call native code only while that handle is not -1, so calls made before init or after
 * free do nothing. Captured microphone audio passes through the shared direct buffer
 * outPayloadByteBuf to the registered Java callback, while offline processing runs a begin/do/end
 * PCM sequence over its own direct buffer.
 */
package com.dorlerex.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DorleRexEngine {
    /**
     * Message that init puts into QttException; it is set only through setErrorMsg and starts
     * empty.
     */
    private String errorMsg = "";
    private Context mContext;
    /**
     * Bound to the main looper in init, so makeToast runs toasts on the UI thread.
     */
    private Handler mHandler;
    private String mAppkey = "";
    /**
     * Java-side copy of the speakerphone state as last set through enableSpeaker; routeAudioTo
     * does not update it.
     */
    private boolean isSpeakerOn=false;
	private QttCaptureCallbak micCaptureCb = null;
	private QttCaptureDirectCallbak micCaptureDirectCb = null;
	private Object micUserdata;
    /**
     * Handle returned by nativeInit; -1 means no engine. init treats -1 as failure and free resets
     * it to -1.
     */
    private long nativeEnginePtr = -1;
    /**
     * Direct buffer of BUFSIZE (10240) bytes given to native code by nativeSetMicCaptureCb.
     * nativeOnCaptureBuffer reads each frame from position 0, so one buffer is reused for every
     * frame.
     */
    private ByteBuffer outPayloadByteBuf = ByteBuffer.allocateDirect(BUFSIZE);
    /**
     * Heap copy for the byte-array callback, reallocated only when the frame length changes, e.g.
     * from 960 to 1920 bytes. Otherwise it is reused, so its contents are overwritten by the next
     * frame.
     */
    private byte [] buffer;
    private AudioManager mAudioManager;
    /**
     * Audio mode read in init and read again in start.
     */
    private int lastAudioMode;
    /**
     * Set by init when an installed audio effect matches a certain name, then passed to
     * nativeStart.
     */
    private boolean needTwo = false;
    /**
     * Capacity in bytes of both direct buffers: the capture buffer and the offline processing
     * buffer.
     */
    public static final int BUFSIZE=10240;
	private ByteBuffer pcmDirectBuffer;

	private QttEventCallback silenceDetectCb;
	private Object silenceUserdata;
    /**
     * Single thread on which nativeInit and nativeCreateAudioStream run; callers block on the
     * Future, so these native calls never overlap each other.
     */
    public ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Each constant's code is passed unchanged to nativeSetLinkStreamsMode by setLinkStreamsMode.
     */
    public static enum QttLinkMode{
    	SOUND_CARD_NOTHING            (0),
    	SOUND_CARD_CAPTURE            (1),
    	SOUND_CARD_PLAYBACK           (2),
    	SOUND_CARD_CAPTURE_AND_PLAYBACK (3);

    	private int code;

    	QttLinkMode(int code){
    		this.code = code;
    	}
    }

    private void setErrorMsg(String msg) {
        errorMsg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

	private static DorleRexEngine instance = null;

	private DorleRexEngine() {
	}

	/**
	 * Creates the instance on first use; the class-level lock makes concurrent first calls get the
	 * same object, and the private constructor leaves this as the only way to obtain one.
	 */
	public synchronized static DorleRexEngine me() {
	    if (instance == null)
			instance = new DorleRexEngine();
	    return instance;
	}

    /**
     * Succeeds if dir already is a directory or can be created with its parents. It throws if a
     * plain file occupies the path or creation fails. The isDirectory check, not the mkdirs
     * result, decides.
     */
    private void createDir(File dir) throws IOException {
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                throw new IOException("Can't create directory, a file is in the way");
            }
        } else {
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new IOException("Unable to create directory");
            }
        }
    }

    /**
     * Copies an asset to destFile in 1024-byte chunks, creating parent directories first and
     * overwriting any existing file.
     */
    private void copyAssetFile(Context context, String assetFileName, String destFile) throws IOException {
        File f = new File(destFile);
        createDir(f.getParentFile());
        InputStream in = context.getAssets().open(assetFileName);
        OutputStream out = new FileOutputStream(destFile);
        Log.d("qtt_debug", "copyAssetFile");
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream, and the > 0 test stops the loop there.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }

        in.close();
        out.close();
    }

    public static String mLicenseDir = null;
    public static String mUserSerial = null;
    /**
     * Static, so it can run before init; it stores the path for init and also passes it to native
     * code. init calls it with a default path when no directory has been set.
     */
    public static void setLicenseDir(String licenseDir) {
        mLicenseDir = licenseDir;
        nativeSetLicenseDir(licenseDir);
    }

    /**
     * Static, like setLicenseDir; it keeps the serial in Java and also passes it to native code.
     */
    public static void setUserSerial(String userSerial) {
        mUserSerial = userSerial;
        nativeSetUserSerial(userSerial);
    }

    public static String getAudioSerial() {
        return nativeGetAudioSerial();
    }

    /**
     * Returns at once when an engine already exists, so repeated calls keep the first context and
     * appkey. setContext reports the device audio properties and the license file is copied, both
     * before nativeInit runs. A failed copy is only logged. Throws QttException if nativeInit
     * returns -1 or any later step throws.
     */
    public void init(final Context context, String appkey) throws QttException {
        if (nativeEnginePtr != -1)
            return;

	    mContext = context;
	    mAppkey = appkey;
	    mHandler = new Handler(context.getMainLooper());
        setContext(mContext);
        final String assets_AppLicense = "app.license";
        // 如果License目录为空， 则直接使用外部Storage目录下的".dorlerex.包名"目录。
        if (mLicenseDir == null || (mLicenseDir != null && mLicenseDir.length() == 0)) {
            mLicenseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.dorlerex." + context.getPackageName();
            setLicenseDir(mLicenseDir);
        }

        String destAppLicense = mLicenseDir + "/" + assets_AppLicense;
        try {
            copyAssetFile(context, assets_AppLicense, destAppLicense);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // nativeInit runs on the executor thread, not the caller's thread; future.get blocks until
        // it ends, so init stays synchronous.
        Future<Boolean> future = executorService.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                nativeEnginePtr = nativeInit(mContext,  mAppkey);
                if (nativeEnginePtr == -1) {
                    return false;
                }
                return true;
            }
        });

        boolean ret = false;
        try {
            ret = future.get();
            if (!ret) {
                throw new QttException(getErrorMsg());
            }

            mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            lastAudioMode = mAudioManager.getMode();
            // Scans installed audio effects; a case-insensitive name match sets needTwo, which
            // start later forwards to the native engine.
            AudioEffect.Descriptor[] descriptors = AudioEffect.queryEffects();
            for (AudioEffect.Descriptor d : descriptors) {
                if (d.name.equalsIgnoreCase("DiracSound")) {
                    needTwo = true;
                    break;
                }
            }
        } catch (Exception e) {
            throw new QttException(getErrorMsg() + ", exception=" + e.getMessage());
        }
    }

	/**
	 * Releases the native engine and clears the context, handler, capture callback, event callback
	 * and their userdata, so init can create a new engine. Does nothing when no engine exists.
	 */
	public void free() {        
		if (nativeEnginePtr != -1) {
            nativeFree(nativeEnginePtr);
            nativeEnginePtr = -1;
            mContext = null;
            micCaptureCb = null;
            micUserdata = null;
            silenceDetectCb = null;
            silenceUserdata = null;
            mHandler = null;
        }
	}

	/*
    * @brief 回声检测
    *
    * @returns 延迟时间，-1表示检测失败
    */
    public synchronized int detectEcho() {
        if (nativeEnginePtr == -1)
            return -1;

        boolean oldSpeaker = isSpeakerOn;
        enableSpeaker(true);
        int oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
        int res = nativeDetechEcho(nativeEnginePtr);
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, oldVolume, 0);
        enableSpeaker(oldSpeaker);
        return res;
    }

	/*
    * @brief 设置声学回声延迟时间
    */
    public synchronized void setEchoDelay(int delay) {
        if (nativeEnginePtr == -1)
            return;

        nativeSetEchoDelay(nativeEnginePtr, delay);
    }

    /*
    * @brief 设置外放开关
    */
    public void enableSpeaker(boolean on) {
        if (nativeEnginePtr == -1)
            return;

        if (isSpeakerOn == on)
            return;
        isSpeakerOn = on;

        nativeSetSpeakerBefore(nativeEnginePtr);
        mAudioManager.setSpeakerphoneOn(on);
        nativeSetSpeakerAfter(nativeEnginePtr);
    }

    /**
     * HEADPHONE and SPEAKER stop Bluetooth SCO and then turn speakerphone off or on; BLUETOOTH
     * starts SCO and leaves speakerphone unchanged. Any other value, including null, changes
     * nothing between the two native notifications.
     */
    public void routeAudioTo(DorleRexOutput output) {
        if (nativeEnginePtr == -1)
            return;

        nativeSetSpeakerBefore(nativeEnginePtr);

        if (DorleRexOutput.HEADPHONE.equals(output)) {
            mAudioManager.stopBluetoothSco();
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.setSpeakerphoneOn(false);
        } else if (DorleRexOutput.SPEAKER.equals(output)) {
            mAudioManager.stopBluetoothSco();
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.setSpeakerphoneOn(true);
        } else if (DorleRexOutput.BLUETOOTH.equals(output)) {
            mAudioManager.startBluetoothSco();
            mAudioManager.setBluetoothScoOn(true);
        }

        nativeSetSpeakerAfter(nativeEnginePtr);
    }

    /*
    * @brief 获取外放开关状态 
    */
    public boolean isSpeakerOn() {
    	return isSpeakerOn;
    }

    public void enableAudioCompatibilityMode(boolean val) {
        if (nativeEnginePtr == -1)
            return;

        nativeEnableAudioCompatibilityMode(nativeEnginePtr, val);
    }

    /*
    * @brief 设置本地采集数据回调函数
    *
    * @param micCallback 本地采集数据回调函数
    * @note 本地采集数据回调函数所传递缓冲区为复用内存，回调函数完成后内容会被覆盖，
    */
	public void setMicCaptureCb(QttCaptureCallbak micCallback, Object userdata) {
		micCaptureCb = micCallback;
		micUserdata = userdata;
        nativeSetMicCaptureCb(nativeEnginePtr, outPayloadByteBuf);
	}

    /**
     * The callback receives outPayloadByteBuf itself, with no copy, and takes priority over the
     * byte-array callback. Both callbacks share micUserdata, so setting either one replaces the
     * userdata for both.
     */
    public void setMicCaptureDirectCb(QttCaptureDirectCallbak micDirectCallback, Object userdata) {
        micCaptureDirectCb = micDirectCallback;
        micUserdata = userdata;
        nativeSetMicCaptureCb(nativeEnginePtr, outPayloadByteBuf);
    }

    /**
     * Events reach this callback through nativeOnEvent, along with silenceUserdata.
     */
    public void setSilenceDetectCb(QttEventCallback eventCallback, Object userdata) {
	    silenceDetectCb = eventCallback;
	    silenceUserdata = userdata;
	    nativeSetSilenceDetectCb(nativeEnginePtr);
    }

	/*
    * @brief 设置本地编码参数
    *
    * @param mime 编码格式
    * @param channel 通道数
    * @param samplerate 采样率
    */
	public void setMicCodecParams(String mime, int channel, int samplerate, int bitrate) {
        if (nativeEnginePtr == -1)
            return;

        nativeSetMicCodecParams(nativeEnginePtr, mime, channel, samplerate, bitrate);
	}

	/*
    * @brief 设置麦克风输入增益
    */
	public void setMicGain(float vol) {
        if (nativeEnginePtr == -1)
            return;

        nativeSetMicGain(nativeEnginePtr, vol);
	}

	 /*
    * @brief 开关 aec 算法
    */
	public void setAecByPass(boolean val) {
        if (nativeEnginePtr == -1)
            return;

        nativeSetAecByPass(nativeEnginePtr, val);
	}

    /*
    * @brief 设置本地采集数据buf大小，单位ms
    *
    * @param size buf大小，ms
    */
    public void setCapturePcmBufSize(int size) {
        if (nativeEnginePtr == -1)
            return;
        nativeSetPcmBufSize(nativeEnginePtr, size);
    }

    /*
    * @brief 启动引擎
    */
    public int start() {
        if (nativeEnginePtr == -1)
            return -1;
        // Refreshes lastAudioMode and starts native processing; returns -1 without an engine,
        // otherwise the native result.
        lastAudioMode = mAudioManager.getMode();
        return nativeStart(nativeEnginePtr, needTwo);
    }

    /**
     * Records to the given WAV path through native code until stopRecord is called; does nothing
     * without an engine.
     */
    public void startRecord(String wavFile) {
    	if (nativeEnginePtr==-1) {
        	return;
        }
    	nativeStartRecordFile(nativeEnginePtr, wavFile);
    }
    
    public void stopRecord() {
  		if (nativeEnginePtr==-1) {
        	return;
        }
  		nativeStopRecordFile(nativeEnginePtr);
    }

    /*
    * @brief 静音无声数据包开关
    */
    public void enableDropBuf(boolean val){
        if (nativeEnginePtr == -1)
            return;
        nativeEnableDropBuf(nativeEnginePtr, val);
    }

    /*
    * @brief 停止引擎
    */
    public void stop() {
        if (nativeEnginePtr == -1)
            return;

        nativeStop(nativeEnginePtr);
    }

    /**
     * Creates a native stream on the executor thread and wraps it with the current context.
     * Returns null when no engine exists, when the native call returns -1, or when the wait is
     * interrupted or the task fails.
     */
    public DorleRexStream createStream() {
        Future<DorleRexStream> future = executorService.submit(new Callable<DorleRexStream>() {
            @Override
            public DorleRexStream call() throws Exception {
                if (nativeEnginePtr == -1)
                    return null;

                long streamPtr = nativeCreateAudioStream(nativeEnginePtr);
                if (streamPtr != -1) {
                    return new DorleRexStream(mContext, streamPtr);
                }
                return null;
            }
        });

        try {
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * mHandler is assigned in init and free() sets it to null, so this requires init to have
     * been called first.
     */
    public void makeToast(final String info) {
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext,info , Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    /**
     * Delivers one frame of len bytes held at the start of outPayloadByteBuf. The direct callback
     * gets the shared buffer and must finish with it before returning, while the byte-array path
     * copies len bytes first. Both paths reset position and limit afterwards so the next frame
     * starts again at 0. With no callback set, the frame is dropped.
     */
    private void nativeOnCaptureBuffer(int len, int timestamp, long time) {
		if (micCaptureDirectCb != null) {
			micCaptureDirectCb.onCapture(outPayloadByteBuf, len, timestamp, time, micUserdata);
            outPayloadByteBuf.position(0);
            outPayloadByteBuf.clear();
		} else if (null != micCaptureCb) {
            // Rewinds so get copies from byte 0, wherever an earlier read stopped.
            outPayloadByteBuf.position(0);
            if (buffer == null) {
                buffer = new byte[len];
            } else {
                if (buffer.length != len) {
                    buffer = new byte[len];
                }
            }
            outPayloadByteBuf.get(buffer, 0, len);
            micCaptureCb.onCapture(buffer, len, timestamp, time, micUserdata);
            outPayloadByteBuf.position(0);
            outPayloadByteBuf.clear();
		}
    }

    /**
     * Passes the event code unchanged to the registered callback.
     */
    private void nativeOnEvent(int event) {
		if (silenceDetectCb != null) {
            silenceDetectCb.onEventNotify(event, silenceUserdata);
		}
    }

    public Context getContext() {
        return mContext;
    }
    /**
     * Reads the device output frames per buffer and the output sample rate and passes them to
     * native code. Defaults of 48000 Hz and 960 frames (20 ms) apply when a property is missing or
     * not numeric. Below API level 19 nothing is sent.
     */
    private void setContext(final Object c) {
        if(c==null)
            return ;
        mContext = ( Context)c;
        mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
        mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);
        
        int samplerate=48000; int buffersize=960; 
        
        if (Build.VERSION.SDK_INT >= 19) {
            AudioManager myAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            String bufferSizeStr = myAudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            buffersize = parseInt(bufferSizeStr, buffersize);
            
            String samplerateStr = myAudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            samplerate = parseInt(samplerateStr, samplerate);
            
            setDeviceSampleRate(samplerate);
            setDeviceBufferSize(buffersize);
        }
    }

    /**
     * Calls setNsLevel(0) for either value of on.
     */
    public void enableNoiseGate(boolean on) {
        setNsLevel(0);
    }

    public void setNoiseGateThres(float val) {
        nativeSetNoiseGateThreshold(nativeEnginePtr, val);
    }

    public void setAecLevel(int level) {
        if (nativeEnginePtr == -1)
            return;

        nativeSetAecLevel(nativeEnginePtr, level);
    }

    public void setAgcLevel(int level) {
        if (nativeEnginePtr == -1)
            return;

        nativeSetAgcLevel(nativeEnginePtr, level);
    }

    public void setNsLevel(int level) {
        if (nativeEnginePtr == -1)
            return;

        nativeSetNsLevel(nativeEnginePtr, level);
    }

    public void setEqualizer(String micEQ, String speakEQ) {
        if (nativeEnginePtr == -1)
            return;

        nativeSetEQ(nativeEnginePtr, micEQ, speakEQ);
    }

	public void enableHowlingSuppression(boolean val) {
        if (nativeEnginePtr == -1)
            return;

        nativeEnableHowlingSuppression(nativeEnginePtr, val);
	}

    /**
     * Passes the mode's numeric code; a null mode throws NullPointerException when code is read.
     */
    public void setLinkStreamsMode(QttLinkMode mode) {
        nativeSetLinkStreamsMode(nativeEnginePtr, mode.code);
  	}

    /**
     * Starts an offline processing session with the given format, levels, threshold and gain. The
     * BUFSIZE direct buffer is allocated on the first call and reused later; doProcessPcm needs
     * this call first because pcmDirectBuffer starts as null.
     */
    public void beginProcessPcm(int rate, int channel, int nslevel, int agclevel, float nsThres, float gain) {
		if (pcmDirectBuffer == null) {
			pcmDirectBuffer = ByteBuffer.allocateDirect(DorleRexEngine.BUFSIZE);
		}
        nativeBeginProcessPcm(nativeEnginePtr, rate, channel, nslevel, agclevel, nsThres, gain);
    }

    /**
     * Copies len bytes from inbuf into the direct buffer and runs native processing on it. It then
     * returns a new array holding the outlen bytes read back from position 0. A len above BUFSIZE
     * (10240) makes put throw BufferOverflowException.
     */
    public byte[] doProcessPcm(byte[] inbuf, int offset, int len) {
		pcmDirectBuffer.clear();
		pcmDirectBuffer.position(0);
    	pcmDirectBuffer.put(inbuf, offset, len);
        int outlen = nativeDoProcessPcm(nativeEnginePtr, pcmDirectBuffer, len);
		byte[] result = new byte[outlen];
		pcmDirectBuffer.position(0);
		pcmDirectBuffer.get(result, 0, outlen);
        return result;
    }

	/**
	 * Ends the session begun by beginProcessPcm.
	 */
	public void endProcessPcm() {
       	nativeEndProcessPcm(nativeEnginePtr);
  	}

    /**
     * Processes one WAV file into another in a single native call, with noise suppression level,
     * AGC level and gain, and returns the native result.
     */
    public int processWav(String infile, String outfile, int nslevel, int agc, float gain) {
        return nativeProcessWav(nativeEnginePtr, infile, outfile, nslevel, agc, gain);
    }

    /**
     * Integer.parseInt throws NumberFormatException for both null and non-numeric text, so either
     * gives defaultValue; e.g. "480" gives 480, while null gives the default.
     */
    private int parseInt(String value, int defaultValue) {
        int returnedValue = defaultValue;
        try {
            returnedValue = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
        }
        return returnedValue;
    }

    private  void setAudioMode(int mode) {
        mAudioManager.setMode(mode);
    }

    /**
     * Returns the raw handle, or -1 when no engine exists.
     */
    public long getNativePtr() {
        return nativeEnginePtr;
    }

    /**
     * Instance entry points take the handle from nativeEnginePtr, while the static ones act before
     * any engine exists or without one.
     */
    private native void nativeFree(long nativeOld);
    private static native String nativeGetAudioSerial();
    private native long nativeInit(Object context, String appkey);
	private native int nativeStart(long pointer, boolean needTwo);
	private native void nativeStop(long pointer);
	private native int nativeResume(long engine);
	private native int nativePause(long engine);
	private native long nativeCreateAudioStream(long pointer);
	private static native void setDeviceSampleRate(int samplerate);
	private static native void setDeviceBufferSize(int buffsize);
	private native void nativeStartRecordFile(long pointer, String wavefile);
	private native void nativeStopRecordFile(long pointer);
	private native void nativeMuteSend(long engine, boolean enable);
	private native void nativeSetRemoteAddr(long engine, String ipaddress,int port);
	private native void nativeSetSpeakerBefore(long engine);
	private native void nativeSetSpeakerAfter(long engine);
	private native int nativeDetechEcho(long nativeptr);
	private native void nativeSetEchoDelay(long nativeptr,int delayms);
	private native boolean nativeActiveDevice(Object context, String appkey, String liceserver, String androidid,String deviceinfo);
	private native void nativeEnableNoiseGate(long nativeptr,boolean val);
    private native void nativeSetNoiseGateThreshold(long nativeptr, float threshold);
	private native void nativeSetAecLevel(long nativeptr,int level);
	private native void nativeSetAgcLevel(long nativeptr,int level);
	private native void nativeSetNsLevel(long nativeptr,int level);
	private native void nativeSetEQ(long nativeptr,String micEQ,String speakEQ);
	private native void nativeSetAecByPass(long nativeptr,boolean val);
	private native void nativeSetMicCaptureCb(long nativeptr, ByteBuffer buffer);
	private native void nativeSetMicCodecParams(long nativeptr, String mime, int channel, int samplerate, int bitrate);
	private native void nativeSetMicGain(long nativeptr, float gain);
	private native void nativeSetPcmBufSize(long nativeptr, int size);
	private native void nativeEnableHowlingSuppression(long nativeptr, boolean val);
	private native void nativeEnableAudioCompatibilityMode(long nativeptr, boolean val);
	private native void nativeSetLinkStreamsMode(long nativeptr,int type);

	private native void nativeBeginProcessPcm(long nativeptr, int rate, int channel, int nslevel, int agclevel, float nsThres, float gain);
    private native int nativeDoProcessPcm(long nativeptr,  ByteBuffer buf, int len);
	private native void nativeEndProcessPcm(long nativeptr);
	private static native void nativeSetLicenseDir(String licenseDir);
	private static native void nativeSetUserSerial(String userSerial);
	private native void nativeSetSilenceDetectCb(long nativeptr);
    private native void nativeEnableDropBuf(long nativeptr, boolean val);
    private native int nativeProcessWav(long nativeptr, String infile, String outfile, int nslevel, int agc, float gain);

    private native void nativeSetEchoNoiseLimitlevel(long nativeptr, int level);
	static {    	
    	// Loads the native library when the class is first used, before any native method can run,
    	// and clears the static license settings.
    	System.loadLibrary("DorleRex");
        mLicenseDir = null;
        mUserSerial = null;
    }
}
