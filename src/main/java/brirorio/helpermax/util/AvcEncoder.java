/*
 * Encodes raw camera frames with an Android MediaCodec on a dedicated thread and passes each
 * encoded buffer to a Defines.OnOut246DataCallback. The caller constructs it, calls init with the
 * frame size to create and start the codec along a device-specific path, then calls startEncode.
 * Frames arrive through addYuvData into a queue, and run drains that queue at the configured frame
 * rate. encode2H264 converts each frame with an NV21Convertor, queues it, collects all ready
 * output, keeps the codec config buffer and puts it in front of every key frame. The thread
 * survives codec rebuilds through resetMediaCodec, and counts of I-frames and output bytes feed
 * the frequency and bitrate checks.
 */
package brirorio.helpermax.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.video.hw.EncoderDebugger;
import brirorio.helpermax.video.hw.NV21Convertor;

public class AvcEncoder extends Thread {
    private final String TAG = getClass().getSimpleName();

    /**
     * In microseconds, so dequeueInputBuffer waits at most five seconds for a free input buffer.
     */
    protected static final int TIMEOUT_USEC = 5000000; // 编码超时时间

    /**
     * Measured in seconds, as MediaFormat reads KEY_I_FRAME_INTERVAL, so this asks for one key
     * frame per second.
     */
    public static final int IFRAME_INTERVAL = 1; // 关键帧间隔时间

    private String MIME_TYPE = "video/avc"; // H.264 Advanced Video

    private MediaCodec mMediaCodec;
    private NV21Convertor mConvertor;
    private int mPreviewWidth;
    private float mPreviewHeight;
    /**
     * Holds the last codec config buffer seen in the output. It is empty until the codec emits
     * one, so key frames before that get nothing added in front.
     */
    private byte[] mPpsSps = new byte[0];

    /**
     * stopEncode writes this from another thread while run reads it, hence volatile.
     */
    private volatile boolean mIsWorking;

    /**
     * Together with lastEncodeTime, this tells run whether a new frame has arrived since the last
     * encode.
     */
    private long lastAddYUVTime;

    private long lastEncodeTime = 0;



    private int mFps = 15;// 帧率

    private int bitrate;

    /**
     * I帧计数
     */
    private float iframeCount;
    /**
     * 首帧时间，用于计算I帧频率和码率系数
     */
    private long firstFrameTime;

    /**
     * Time of the last sync-frame request, which keeps doSetParams to one request per second.
     */
    private long lastSetTimeStamp;

    /**
     * Bytes handed to the callback; neither releaseMediaCodec nor resetIframeFrequencyCheckData
     * clears it, and getBitrateCoefficent reads it.
     */
    private long totalLength;

    private float bitrateCoefficent;

    /**
     * mFrameRate goes into every MediaFormat, while mFps paces the run loop; setRates changes only
     * mFps.
     */
    private int mFrameRate = 25;


    public void addYuvData(byte[] data) {
        // With more than one frame pending, all pending frames are dropped and only the newest is
        // queued. For example, with two waiting, both are discarded and the queue then holds one.
        if (encodeQueue.size() > 1) {
            encodeQueue.clear();
        }
        try {
            // The deque is unbounded, so put does not wait for space.
            encodeQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        lastAddYUVTime = System.currentTimeMillis();
    }

    private Defines.OnOut246DataCallback mOut246DataCallback;

    private Context mContext;

    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that constructs the
     * encoder. run posts one message three seconds after starting. If fewer than three I-frames
     * were produced by then, forced I-frame requests are switched on and saved in the settings,
     * and doSetParams acts on that setting.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (iframeCount < 3) {
                AppComm.videoSetting.isForceGetIframe = true;
                AppComm.videoSetting.save();
            }
        }
    };
    private LinkedBlockingDeque<byte[]> encodeQueue = new LinkedBlockingDeque<>();

    /**
     * Frame rate and MIME type are read once from the stored encoder settings, at construction
     * time.
     */
    @SuppressLint("NewApi")
    public AvcEncoder(Context context, Defines.OnOut246DataCallback onOut246DataCallback) {
        this.mContext = context;
        this.mOut246DataCallback = onOut246DataCallback;
        mFps = EncoderHelper.getFps();
        mFrameRate = mFps;

        MIME_TYPE = EncoderHelper.getSettingsMimeType();
    }

    /**
     * 开始运行该线程
     */
    public void startEncode() {
        start();
    }

    /**
     * Only clears the flag; run leaves its loop the next time it checks, and the codec stays alive
     * until release.
     */
    public void stopEncode() {
        mIsWorking = false;
    }

    /**
     * Derived from the current preview size, so init sets the size fields before calling it.
     */
    public int getBitrate() {
        return EncoderHelper.getBitrate(mPreviewWidth, (int) mPreviewHeight);
    }


    public int getFps() {
        return mFps;
    }


    /**
     * 初始化编码器
     *
     * @param width  分辨率 Width
     * @param height 分辨率 Height
     */
    public void init(int width, int height) {
        // Must run before startEncode, because run encodes through mMediaCodec. The size and
        // bitrate fields are set first, since every format path below reads them.
        iframeCount = 0;
        mPreviewWidth = width;
        mPreviewHeight = height;
        bitrate = getBitrate();
        // EncoderDebugger supplies the encoder name, the color format and the matching NV21
        // converter for this size; encode2H264 uses that converter for every frame.
        EncoderDebugger debugger = EncoderDebugger.debug(mContext, width, height);
        mConvertor = debugger.getNV21Convertor();
        // Glxss devices, and Xloong or HANLANG devices, get fixed formats; all other devices get a
        // format built from the debugger's findings and the saved profile.
        if (DeviceModelUtil.isModelGlxss()) {
            setPlanGlxss(width, height);
        } else if (DeviceModelUtil.isModelXloong() || DeviceModelUtil.isModelHANLANG()) {
            try {
                setPlanXLOONG(width, height);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {



            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            setUpMediaFormat(mediaFormat, debugger);
            // A saved profile of -1 means none is set; otherwise the profile and a fixed level are
            // added to the format.
            if (EncoderHelper.getAvcProfile() != -1) {
                mediaFormat.setInteger(MediaFormat.KEY_PROFILE, EncoderHelper.getAvcProfile());
                mediaFormat.setInteger(MediaFormat.KEY_LEVEL, 0x200);
            }
            try {
                mMediaCodec = createEncoder(debugger);
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "avcEncoder Mediacodec createFailed" + e.toString());
                return;
            }
            try {
                mMediaCodec.configure(mediaFormat, null, null,
                        MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (Exception e) {
                // If the codec rejects the format, the saved profile is reset to 0, and
                // configuration is retried with a fresh format that has no profile or level.
                AppComm.videoSetting.avcProfile = 0; //修改设置项
                AppComm.videoSetting.save();
                MediaFormat mediaFormat1 = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
                setUpMediaFormat(mediaFormat1, debugger);
                mMediaCodec.configure(mediaFormat1, null, null,
                        MediaCodec.CONFIGURE_FLAG_ENCODE);
            }
            mMediaCodec.start();
        }
        try {
            // Blocks the calling thread for one second before returning; the early return after a
            // creation failure skips this.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * When CpuNameHelper reports no CPU name, or the MIME_TYPE check against "video/avc" fails,
     * the encoder is chosen by type. Otherwise the debugger's named encoder is tried first, with
     * the by-type encoder as fallback on IOException. The by-type branch for types other than the
     * hevc check also resets and saves the profile setting to 0.
     */
    private MediaCodec createEncoder(EncoderDebugger debugger) throws IOException {
        MediaCodec mediaCodec;
        if (CpuNameHelper.getCpuName() == null || MIME_TYPE != "video/avc") {
            if (MIME_TYPE == "video/hevc") {
                mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
                String name1 = mediaCodec.getName();
                LogUtil.e(TAG, "type name:" + name1);
            } else {
                mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
                String name1 = mediaCodec.getName();
                AppComm.videoSetting.avcProfile = 0; //修改设置项
                AppComm.videoSetting.save();
                LogUtil.e(TAG, "type name:" + name1);
            }
        } else {
            try {
                mediaCodec = MediaCodec.createByCodecName(debugger.getEncoderName());
                LogUtil.e(TAG, "name:" + debugger.getEncoderName());
            } catch (IOException e) {
                mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
                String name1 = mediaCodec.getName();
                LogUtil.e(TAG, "type name:" + name1);
            }
        }
        return mediaCodec;
    }

    /**
     * Used by init's default path and by its retry. VBR is requested except on HANLANG and M300
     * models, which keep the codec's default bitrate mode.
     */
    private void setUpMediaFormat(MediaFormat mediaFormat, EncoderDebugger debugger) {

        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                debugger.getEncoderColorFormat());
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        if (!DeviceModelUtil.isModelHANLANG() && !DeviceModelUtil.isModelM300()) {
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        }
    }

    /**
     * Creates the encoder by type with a plain format; on any failure it falls through to
     * setPlanB, which uses the debugger's named encoder instead.
     */
    private void setPlanA(int width,
                          int height,
                          EncoderDebugger debugger) {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                debugger.getEncoderColorFormat());
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        try {
            mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            mMediaCodec.configure(mediaFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.start();
        } catch (Exception e) {
            e.printStackTrace();
            setPlanB(width, height, debugger);
        }

    }

    /**
     * Unlike setPlanA, this calls doSetParams right after start, so a sync frame may be requested
     * at once, subject to the usual one-second and setting checks.
     */
    private void setPlanB(int width,
                          int height,
                          EncoderDebugger debugger) {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                debugger.getEncoderColorFormat());
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        try {
            mMediaCodec = MediaCodec.createByCodecName(debugger.getEncoderName());
            mMediaCodec.configure(mediaFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.start();
            doSetParams();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPlanC(int width, int height, EncoderDebugger debugger) {

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                debugger.getEncoderColorFormat());
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        // When a profile is saved, this path uses a different fixed level from init's default
        // path.
        if (EncoderHelper.getAvcProfile() != -1) {
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, EncoderHelper.getAvcProfile());
            mediaFormat.setInteger(MediaFormat.KEY_LEVEL, 0x10000);
        }
        try {
            mMediaCodec = MediaCodec.createByCodecName(debugger.getEncoderName());
        } catch (IOException e1) {
            // Falls back to the first encoder for the type when the named one cannot be created.
            try {
                mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            } catch (IOException e2) {
                e2.printStackTrace();
                LogUtil.e(TAG, "mediacodec Create异常");
            }

        }
        try {

            mMediaCodec.configure(mediaFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            e.printStackTrace();
            // On a configure failure, the saved profile is reset to 0 for later runs before
            // configure is tried again.
            AppComm.videoSetting.avcProfile = 0; //修改设置项
            AppComm.videoSetting.save();
            mMediaCodec.configure(mediaFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
        }
        mMediaCodec.start();
    }

    /**
     * Uses the surface color format and the first encoder for MIME_TYPE; any failure is printed
     * and not rethrown.
     */
    private void setPlanGlxss(int width, int height) {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        try {
            mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            mMediaCodec.configure(mediaFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the loop and frees the codec; a Java Thread cannot be started again afterwards, so
     * encoding again needs a new instance.
     */
    public void release() {

        stopEncode();
        releaseMediaCodec();
    }

    /** Releases the codec only, so resetMediaCodec keeps the encoding thread running. */
    private void releaseMediaCodec() {
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
        iframeCount = 0;
        firstFrameTime = 0;
    }

    /**
     * Keeps the thread and queue but rebuilds the codec for a new size; init's one-second sleep
     * runs on the caller's thread.
     */
    public void resetMediaCodec(int width, int height) {
        releaseMediaCodec();
        init(width, height);
    }

    /**
     * Handles one frame. It waits up to TIMEOUT_USEC for an input buffer, converts the NV21 frame
     * into it, queues it, then drains every output that is already available. If no input buffer
     * frees up in time, a message is logged and the frame is dropped; any exception is logged as
     * well, and the frame is lost.
     */
    @SuppressLint("NewApi")
    private void encode2H264(byte[] originData) {
        ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
        int inputBufferIndex = -1;
        int outputBufferIndex = -1;
        try {

            inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
            // -1 代表一直等待，0表示不需要等待 ， 0/ s

            if (inputBufferIndex >= 0) {

                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                // The size passed to queueInputBuffer is the buffer position after convert. The
                // timestamp is wall-clock milliseconds times 1000, which is microseconds.
                mConvertor.convert(originData, inputBuffer);
                //设置输入缓存器的index .第二个参数表示数据的其实位置，  第三个参数 表示数据大小 ，第四个参数表示数据开始时间戳，有的传入系统时间，有的传0
                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, inputBuffer.position(), System.currentTimeMillis() * 1000, 0);

                // Checks for a sync-frame request after every queued frame; doSetParams itself
                // limits requests to once per second.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    doSetParams();
                }

                // Get output from the Mediacodec //从编码器队列获取数据，
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // With timeout 0 only outputs that are ready now are collected; a negative index
                // ends the loop, and later outputs are collected with the next frame.
                outputBufferIndex = mMediaCodec.dequeueOutputBuffer(
                        bufferInfo, 0);

                while (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    byte[] outData = new byte[bufferInfo.size];
                    outputBuffer.get(outData);
                    // The config buffer is stored for later use, not sent. A key frame is
                    // recognised either by its flag or by AppComm.isIFrame applied to the bytes
                    // for the saved mime type.
                    if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                        mPpsSps = outData;
                    } else if ((bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) || AppComm.isIFrame(outData, AppComm.videoSetting.mimeType)) {

                        //在关键帧前面加上pps和sps数据
                        byte[] keyframe = new byte[outData.length + mPpsSps.length];
                        // For example, a 30-byte config buffer and a 5000-byte key frame give a
                        // 5030-byte array, with the config first.
                        System.arraycopy(mPpsSps, 0, keyframe, 0, mPpsSps.length);
                        System.arraycopy(outData, 0, keyframe, mPpsSps.length, outData.length);
                        outData = keyframe;
                        iframeCount++;
                    }
                    // The first output of any kind starts the clock for the frequency and bitrate
                    // checks; releaseMediaCodec and resetIframeFrequencyCheckData set it back to
                    // zero.
                    if (firstFrameTime == 0) {
                        firstFrameTime = System.currentTimeMillis();
                    }
                    // Config buffers are not forwarded on their own, only in front of key frames.
                    if (bufferInfo.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG && mOut246DataCallback != null) {
                        mOut246DataCallback.onOut246Data(outData);
                        totalLength += outData.length;
                    }
                    // Passes false because the encoder has no output surface to render to.
                    mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    outputBufferIndex = mMediaCodec.dequeueOutputBuffer(
                            bufferInfo, 0);

                }

            } else {
                LogUtil.e(TAG, "No buffer available !");
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "编码异常，e:" + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * A frame is encoded only when more than 1000 / mFps ms have passed since the last encode and
     * a frame was added after it; otherwise the loop sleeps 1 ms. The division is integer
     * division, so 15 fps gives 66 ms.
     */
    @Override
    public void run() {
        super.run();
        mIsWorking = true;
        handler.sendEmptyMessageDelayed(1, 3000);
        while (mIsWorking) {

            try {
                if (System.currentTimeMillis() - lastEncodeTime > 1000 / mFps && lastAddYUVTime > lastEncodeTime) {
                    // This normally returns at once, because a frame was added after the last
                    // encode.
                    byte[] originData = encodeQueue.take();
                    encode2H264(originData);
                    lastEncodeTime = System.currentTimeMillis();
                } else {
                    SystemClock.sleep(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        LogUtil.e(TAG, "avc encoder has been stoped");
    }

    /**
     * Asks the codec for a sync frame when forced I-frames are on in the settings, at most once
     * per second. The timestamp is updated even below API 23, where nothing is sent.
     */
    @SuppressLint("NewApi")
    private void doSetParams() {
        if (System.currentTimeMillis() - lastSetTimeStamp >= 1000 && AppComm.videoSetting.isForceGetIframe) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 1);
                mMediaCodec.setParameters(params);
            }
            lastSetTimeStamp = System.currentTimeMillis();
        }

    }

    /**
     * mFps changes the pacing in run at once. The kbps value is passed unchanged as
     * PARAMETER_KEY_VIDEO_BITRATE, and only when a codec exists on API 19 or later. The method
     * returns false only when the codec throws IllegalStateException.
     */
    @SuppressLint("NewApi")
    public boolean setRates(int kbps, int fps) {
        mFps = fps;
        try {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, kbps);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mMediaCodec != null) {
                mMediaCodec.setParameters(params);
            }
            return true;
        } catch (IllegalStateException e) {
            return false;
        }

    }

    /**
     * Always builds an AVC encoder, whatever MIME_TYPE holds, with YUV420 semi-planar input. The
     * baseline profile is forced only on Xloong, while the fixed level applies to both models. An
     * IOException from creation reaches init, which prints it.
     */
    private final void setPlanXLOONG(int width, int height) throws IOException {

        mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                width, height);
        if (DeviceModelUtil.isModelXloong()) {
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
        }
        mediaFormat.setInteger(MediaFormat.KEY_LEVEL, 0x200);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        mMediaCodec.configure(mediaFormat, null,
                null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        mMediaCodec.start();

    }

    /**
     * 判断I帧频率是否正常 1秒少于一帧 为不正常 1秒恢复几帧以内 为正常
     */
    public boolean isIframeFrequencyNormal() {
        // I-frames per second since the first output, where normal means 1 to 5. For example, 6
        // I-frames over 3000 ms gives 2.0, which is normal. With no output yet, firstFrameTime is
        // 0, deltaTime is the whole clock value, f is near 0, and the result is false.
        long deltaTime = System.currentTimeMillis() - firstFrameTime;
        float f = iframeCount * 1000.0f / deltaTime;

        LogUtil.e(TAG, "iframeCount:" + iframeCount + " 频率：" + f);
        return (f >= 1 && f <= 5) ? true : false;

    }

    /**
     * 获取码率系数，编码后的速度 可以做反馈 码率加大 减小 帧率
     */
    public float getBitrateCoefficent() {
        // The arithmetic is all in long: bytes times 1000 divided by ms times 1024, which is KB
        // per second, truncated before it becomes a float. For example, 512000 bytes over 2000 ms
        // gives 250.
        bitrateCoefficent = totalLength * 1000L / ((System.currentTimeMillis() - firstFrameTime) * 1024L);
        return bitrateCoefficent;
    }


    /**
     * Restarts the I-frame frequency window; the next output sets a new firstFrameTime.
     */
    public void resetIframeFrequencyCheckData() {
        firstFrameTime = 0;
        iframeCount = 0;
    }
}
