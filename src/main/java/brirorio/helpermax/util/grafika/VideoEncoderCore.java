/*
 * Wraps an Android MediaCodec video encoder that takes frames through an input Surface and passes
 * encoded output to a VideoEncoderCallback. The constructor reads size, bitrate, frame rate and
 * key-frame interval from the given MediaFormat, then picks a codec and format, configures and
 * starts it; one device-model check switches to a fixed, simpler setup instead. Callers draw into
 * getInputSurface and call drainEncoder repeatedly; each call pulls at most one output buffer,
 * sending codec config to writeConfig and frame data to writeEncodedFrame. setRates changes the
 * bitrate while running, and release stops the codec and ends the timed key-frame requests that
 * manualGetIFrame may start on an io thread.
 */
package brirorio.helpermax.util.grafika;

import static android.media.MediaFormat.MIMETYPE_VIDEO_AVC;
import static android.media.MediaFormat.MIMETYPE_VIDEO_HEVC;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import brirorio.AppComm;
import brirorio.helpermax.util.CpuNameHelper;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.EncoderHelper;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.video.hw.EncoderDebugger;

@SuppressLint("NewApi")
public class VideoEncoderCore {
    private static final String TAG = "VideoEncoderCore";
    private static final boolean VERBOSE = false;
    /**
     * Starts as the AVC type; the main constructor path replaces it with the type from settings,
     * while the device-model path keeps this default.
     */
    private String MIME_TYPE = "video/avc";
    private MediaCodec mEncoder;
    private int mWidth;
    private int mHeight;
    private int mBitRate;
    private int mIFrameInterval;
    private int mFrameRate;
    private Surface mInputSurface;
    private VideoEncoderCallback mCallback;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * Stays null until drainEncoder sees INFO_OUTPUT_FORMAT_CHANGED, so callbacks made before that
     * receive null.
     */
    private MediaFormat mOutputFormat = null;
    private ByteBuffer mCodecParameter = null;
    /**
     * Set true only after the main path has started the codec and set false in release; the
     * key-frame timer reads it from an io thread to decide whether to keep going.
     */
    private boolean mIsWorking = false;

    /**
     * Throws IOException when no codec can be created; a second failing configure call also
     * propagates out of here.
     */
    public VideoEncoderCore(MediaFormat mediaParameter, VideoEncoderCallback callback) throws IOException {
        if (DeviceModelUtil.isModelHANLANG()) {
            setPlanHANLANG(mediaParameter, callback);
        } else {
            MIME_TYPE = EncoderHelper.getSettingsMimeType();
            mCallback = callback;
            mWidth = mediaParameter.getInteger(MediaFormat.KEY_WIDTH);
            mHeight = mediaParameter.getInteger(MediaFormat.KEY_HEIGHT);

            // HEVC 编码时宽高向上对齐到 64
            if (MIME_TYPE == MIMETYPE_VIDEO_HEVC) {
                if (mWidth % 64 != 0) {
                    mWidth = ((mWidth / 64) + 1) * 64;
                }
                if (mHeight % 64 != 0) {
                    mHeight = ((mHeight / 64) + 1) * 64;
                }
            }
            // Every one of these keys must be present in mediaParameter, because getInteger fails
            // on a missing key; a frame rate of zero would later make drainEncoder divide by zero.
            mBitRate = mediaParameter.getInteger(MediaFormat.KEY_BIT_RATE);
            mFrameRate = mediaParameter.getInteger(MediaFormat.KEY_FRAME_RATE);
            mIFrameInterval = mediaParameter.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
            mBufferInfo = new MediaCodec.BufferInfo();
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
            // createEncoder reads MIME_TYPE and the aligned mWidth and mHeight, so it has to run
            // after they are set.
            mEncoder = createEncoder();
            setUpMediaFormat(format);
            // A fixed profile and level are used when no AVC profile is configured or the type is
            // not AVC; otherwise the configured profile is used, with a level derived from the
            // aligned size.
            if ((EncoderHelper.getAvcProfile() == -1) || (MIME_TYPE != MIMETYPE_VIDEO_AVC)) {
                format.setInteger(MediaFormat.KEY_PROFILE, 4);
                format.setInteger(MediaFormat.KEY_LEVEL, 4096);
            } else {
                format.setInteger(MediaFormat.KEY_PROFILE, EncoderHelper.getAvcProfile());
                format.setInteger(MediaFormat.KEY_LEVEL, EncoderHelper.getAvcLevel(mWidth, mHeight));
            }
            // If the codec rejects the format, the saved profile setting is cleared, and the
            // format is rebuilt with only the base keys, without profile or level, and configured
            // again.
            try {
                mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (Exception e) {
                AppComm.videoSetting.avcProfile = 0;
                AppComm.videoSetting.save();
                format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
                setUpMediaFormat(format);
                mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }
            // MediaCodec requires createInputSurface after configure and before start.
            mInputSurface = mEncoder.createInputSurface();
            mEncoder.start();
            mIsWorking = true;
            // Runs after mIsWorking is true, because the timer's takeWhile stops as soon as it
            // reads false.
            manualGetIFrame();
            LogUtil.v(TAG, "WIDTH:" + mWidth + "Height:" + mHeight);
        }
    }

    /**
     * For AVC on a device whose CPU name is known, it asks EncoderDebugger for a codec name and
     * falls back to the default codec for the type if creating that one throws IOException; HEVC
     * and every other case use the default codec for the type.
     */
    private MediaCodec createEncoder() throws IOException {
        MediaCodec encoder;
        if (CpuNameHelper.getCpuName() != null && MIME_TYPE == MIMETYPE_VIDEO_AVC) {
            EncoderDebugger debugger = EncoderDebugger.debug(AppComm.getContext(), mWidth, mHeight);
            try {
                encoder = MediaCodec.createByCodecName(debugger.getEncoderName());
                LogUtil.e(TAG, "name:" + debugger.getEncoderName());
            } catch (IOException e) {
                encoder = MediaCodec.createEncoderByType(MIME_TYPE);
                String s = encoder.getName();
                LogUtil.e(TAG, "type name:" + s);
            }
        } else if (MIME_TYPE == MIMETYPE_VIDEO_HEVC) {
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            String s = encoder.getName();
            LogUtil.e(TAG, "type name:" + s);
        } else {
            // This branch also clears and saves the AVC profile setting before returning the
            // default codec.
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            String s = encoder.getName();
            AppComm.videoSetting.avcProfile = 0;
            AppComm.videoSetting.save();
            LogUtil.e(TAG, "type name:" + s);
        }
        return encoder;
    }

    /**
     * Copies the stored bitrate, frame rate and I-frame interval into the format and selects
     * Surface input; it relies on those fields being set first.
     */
    private void setUpMediaFormat(MediaFormat format) {
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
        // Variable bitrate mode is requested except on the two device models checked here.
        if ((!DeviceModelUtil.isModelHANLANG()) && (!DeviceModelUtil.isModelM300()))
            format.setInteger(MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
    }

    /**
     * Keeps the default AVC type, applies no 64 alignment, forces a one-second I-frame interval
     * whatever the input says, and leaves mIsWorking false, so no key-frame timer runs on this
     * path.
     */
    private final void setPlanHANLANG(MediaFormat mediaParameter, VideoEncoderCallback callback) throws IOException {
        mCallback = callback;
        mWidth = mediaParameter.getInteger(MediaFormat.KEY_WIDTH);
        mHeight = mediaParameter.getInteger(MediaFormat.KEY_HEIGHT);
        mBitRate = mediaParameter.getInteger(MediaFormat.KEY_BIT_RATE);
        mFrameRate = mediaParameter.getInteger(MediaFormat.KEY_FRAME_RATE);
        mIFrameInterval = mediaParameter.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
        mBufferInfo = new MediaCodec.BufferInfo();
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_LEVEL, 512);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    /**
     * Clears mIsWorking before stopping the codec so the key-frame timer ends at its next tick;
     * any exception from stop or release is ignored, and a second call does nothing once mEncoder
     * is null.
     */
    public void release() {
        if (mEncoder != null) {
            try {
                mIsWorking = false;
                mEncoder.stop();
                mEncoder.release();
                mEncoder = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * lasttime is taken just before dequeueing, and dif holds the milliseconds that one
     * drainEncoder call took from that point.
     */
    long dif = 0L;
    long lasttime = 0L;

    /**
     * Handles at most one output buffer per call, so callers loop to keep draining; passing true
     * first signals end of input to the Surface-fed codec.
     */
    public void drainEncoder(boolean endOfStream) {
        // Waits roughly one frame period, for example 1000000 / 25 = 40000 microseconds at 25 fps.
        final int TIMEOUT_USEC = 1000000 / mFrameRate;
        if (endOfStream) {
            mEncoder.signalEndOfInputStream();
        }
        // The buffer array is fetched again on every call, and a non-negative status is an index
        // into it.
        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        lasttime = System.currentTimeMillis();
        int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);

        // On a timeout the owner is asked to re-encode a frame, unless the stream is ending.
        if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (!endOfStream) {
                Log.d(TAG, "Re-encoding a frame");
                mCallback.encodingFrameAgain();
            }
        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            mEncoder.getOutputBuffers();
        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            mOutputFormat = mEncoder.getOutputFormat();
            Log.d(TAG, "encoder output format changed: " + mOutputFormat);
        } else if (encoderStatus < 0) {
            Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                    encoderStatus);
        } else {
            ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];

            if (encodedData == null) {
                throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                        " was null");
            }

            // Config data is bounded to its offset and size and passed to writeConfig; size is
            // then zeroed so the same bytes are not also sent as a frame below.
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                encodedData.position(mBufferInfo.offset);
                encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                if (mCodecParameter == null) {
                    mCallback.writeConfig(encodedData, mBufferInfo, mOutputFormat);
                }
                mBufferInfo.size = 0;
            }
            // The buffer's position and limit are set to the payload, so a callback can read
            // exactly offset to offset + size.
            if (mBufferInfo.size != 0) {
                encodedData.position(mBufferInfo.offset);
                encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                mCallback.writeEncodedFrame(encodedData, mBufferInfo, mOutputFormat);
            }
            // The buffer goes back to the codec right after the callbacks, so they must finish
            // with encodedData before returning.
            mEncoder.releaseOutputBuffer(encoderStatus, false);
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

                if (!endOfStream) {
                    Log.w(TAG, "reached end of stream unexpectedly");
                }
            }
        }
        dif = System.currentTimeMillis() - lasttime;

    }

    /****
     * 动态调整码率
     *
     * */
    @SuppressLint("NewApi")
    public boolean setRates(int kbps) {
        // The value is passed unchanged as the bitrate parameter; false is returned only when the
        // codec throws IllegalStateException, and true also when nothing was applied because the
        // encoder is null or the SDK is below KitKat.
        try {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, kbps);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (mEncoder != null) {
                    mEncoder.setParameters(params);
                }
            }
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }

    // Android 6.0 上使用 HEVC 编码时定时主动请求关键帧
    private void manualGetIFrame() {
        // Only on API 23 with HEVC does this start a repeating sync-frame request.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            if (MIME_TYPE == MIMETYPE_VIDEO_HEVC) {
                // The first request fires after 1 second and then every mIFrameInterval seconds,
                // for example at 1, 3 and 5 seconds with an interval of 2; each tick first checks
                // mIsWorking.
                Observable.interval(1, mIFrameInterval, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).takeWhile(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Throwable {
                        return mIsWorking;
                    }
                }).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {
                        Bundle params = new Bundle();
                        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 1);
                        // The null check covers ticks that arrive after release has cleared
                        // mEncoder.
                        if (mEncoder != null) {
                            mEncoder.setParameters(params);
                        }
                        LogUtil.e(TAG, "manual get iframe");
                    }
                });
            }
        }

    }
}
