package brirorio.helpermax.util.grafika;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;

import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.grafika.filter.StickFilter;
import brirorio.helpermax.util.grafika.gles.FullFrameRect;
import brirorio.helpermax.util.grafika.gles.GlUtil;

/**
 * Records the texture the preview renderer produced: on its own thread, with an EGL context shared
 * with the preview's, it draws the latest texture (plus the watermark) onto the input Surface of a
 * VideoEncoderCore, whose output goes to the EncoderConfig's callback.
 */
@SuppressLint("NewApi")
public class TextureMovieEncoder implements Runnable {
    private static final String TAG = "TextureMovieEncoder";

    private static final int MSG_START_RECORDING = 0;
    private static final int MSG_STOP_RECORDING = 1;
    private static final int MSG_FRAME_AVAILABLE = 2;
    private static final int MSG_QUIT = 3;

    /** 由 CameraGLESRenderer 在送帧前设置：水印滤镜与当前水印文字 */
    public volatile StickFilter mStickFilter;
    public volatile String waterContent;

    private volatile int mTextureId;
    private volatile EncoderHandler mHandler;
    private final Object mReadyFence = new Object();
    private boolean mReady;
    private boolean mRunning;

    // Encoder-thread state.
    private VideoEncoderCore mVideoEncoder;
    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
    private FullFrameRect mFullScreen;
    private StickFilter mPreparedStickFilter;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /**
     * What to record: the callback receiving encoded data, the MediaFormat holding width, height,
     * bit rate, frame rate and key-frame interval, and the preview's EGL context to share.
     */
    public static class EncoderConfig {
        final VideoEncoderCallback mCallback;
        final MediaFormat mFormat;
        final EGLContext mEglContext;

        public EncoderConfig(VideoEncoderCallback callback, MediaFormat format, EGLContext sharedEglContext) {
            mCallback = callback;
            mFormat = format;
            mEglContext = sharedEglContext;
        }

        @Override
        public String toString() {
            return "EncoderConfig: " + mFormat + " ctxt=" + mEglContext;
        }
    }

    /**
     * Starts the encoder thread and asks it to begin; returns once the thread is ready, and
     * isRecording() is true from then on. name only labels the log.
     */
    public void startRecording(EncoderConfig config, Context context, String name) {
        synchronized (mReadyFence) {
            if (mRunning) {
                LogUtil.e(TAG, "Encoder thread already running");
                return;
            }
            if (config == null || config.mFormat == null) {
                LogUtil.e(TAG, "no video format, recording not started");
                return;
            }
            mRunning = true;
            new Thread(this, "TextureMovieEncoder").start();
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // keep waiting
                }
            }
        }
        LogUtil.d(TAG, "startRecording for " + name + ": " + config);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECORDING, config));
    }

    /** Asks the encoder thread to finish the stream, release everything and end. */
    public void stopRecording() {
        EncoderHandler handler = mHandler;
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(MSG_STOP_RECORDING));
        handler.sendMessage(handler.obtainMessage(MSG_QUIT));
    }

    public boolean isRecording() {
        synchronized (mReadyFence) {
            return mRunning;
        }
    }

    /** The texture to record from the next frame on; it belongs to the shared context. */
    public void setTextureId(int id) {
        mTextureId = id;
    }

    /**
     * Records one frame with the SurfaceTexture's timestamp. Frames arriving before the thread is
     * ready are dropped.
     */
    public void frameAvailable(SurfaceTexture st) {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }
        long timestamp = st.getTimestamp();
        if (timestamp == 0) {
            // A zero timestamp would break the encoder's timing; use the clock instead.
            timestamp = System.nanoTime();
        }
        EncoderHandler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_FRAME_AVAILABLE,
                    (int) (timestamp >> 32), (int) timestamp));
        }
    }

    /** 动态调整码率，编码器未运行时返回 false */
    public boolean setRates(int kbps) {
        VideoEncoderCore encoder = mVideoEncoder;
        return encoder != null && encoder.setRates(kbps);
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new EncoderHandler(this);
            mReady = true;
            mReadyFence.notifyAll();
        }
        Looper.loop();
        synchronized (mReadyFence) {
            mReady = mRunning = false;
            mHandler = null;
        }
        LogUtil.d(TAG, "Encoder thread exiting");
    }

    private static class EncoderHandler extends Handler {
        private final WeakReference<TextureMovieEncoder> mWeakEncoder;

        EncoderHandler(TextureMovieEncoder encoder) {
            mWeakEncoder = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(Message msg) {
            TextureMovieEncoder encoder = mWeakEncoder.get();
            if (encoder == null) {
                return;
            }
            switch (msg.what) {
                case MSG_START_RECORDING:
                    encoder.handleStartRecording((EncoderConfig) msg.obj);
                    break;
                case MSG_STOP_RECORDING:
                    encoder.handleStopRecording();
                    break;
                case MSG_FRAME_AVAILABLE:
                    long timestamp = (((long) msg.arg1) << 32) | (((long) msg.arg2) & 0xffffffffL);
                    encoder.handleFrameAvailable(timestamp);
                    break;
                case MSG_QUIT:
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + msg.what);
            }
        }
    }

    private void handleStartRecording(EncoderConfig config) {
        try {
            mVideoEncoder = new VideoEncoderCore(config.mFormat, config.mCallback);
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "cannot create video encoder: " + e);
            config.mCallback.handleException(e);
            mVideoEncoder = null;
            return;
        }
        if (!setUpEgl(config.mEglContext)) {
            mVideoEncoder.release();
            mVideoEncoder = null;
            return;
        }
        mFullScreen = new FullFrameRect();
    }

    private void handleFrameAvailable(long timestampNanos) {
        if (mVideoEncoder == null || mEglSurface == EGL14.EGL_NO_SURFACE) {
            return;
        }
        mVideoEncoder.drainEncoder(false);

        int texture = mTextureId;
        StickFilter stickFilter = mStickFilter;
        String content = waterContent;
        if (stickFilter != null && content != null && !content.isEmpty()) {
            // The filter's framebuffer must live in this context: FBOs are not shared between
            // contexts, textures and programs are.
            if (stickFilter != mPreparedStickFilter) {
                stickFilter.onReady(mSurfaceWidth, mSurfaceHeight);
                mPreparedStickFilter = stickFilter;
            }
            texture = stickFilter.onDrawFrame(texture);
        }
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        mFullScreen.drawFrame(texture, GlUtil.IDENTITY_MATRIX);
        EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, timestampNanos);
        EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
    }

    private void handleStopRecording() {
        if (mVideoEncoder != null) {
            try {
                mVideoEncoder.drainEncoder(true);
            } catch (RuntimeException e) {
                LogUtil.e(TAG, "drain at end of stream failed: " + e);
            }
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mFullScreen != null) {
            mFullScreen.release(true);
            mFullScreen = null;
        }
        mPreparedStickFilter = null;
        releaseEgl();
    }

    private boolean setUpEgl(EGLContext sharedContext) {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (mEglDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            LogUtil.e(TAG, "unable to initialize EGL14");
            return false;
        }
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEglDisplay, attribList, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] < 1) {
            LogUtil.e(TAG, "no recordable EGL config");
            releaseEgl();
            return false;
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0],
                sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext, contextAttribs, 0);
        if (mEglContext == null || mEglContext == EGL14.EGL_NO_CONTEXT) {
            LogUtil.e(TAG, "eglCreateContext failed");
            mEglContext = EGL14.EGL_NO_CONTEXT;
            releaseEgl();
            return false;
        }
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], mVideoEncoder.getInputSurface(), surfaceAttribs, 0);
        if (mEglSurface == null || mEglSurface == EGL14.EGL_NO_SURFACE
                || !EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            LogUtil.e(TAG, "cannot make the encoder surface current");
            if (mEglSurface == null) {
                mEglSurface = EGL14.EGL_NO_SURFACE;
            }
            releaseEgl();
            return false;
        }
        int[] value = new int[1];
        EGL14.eglQuerySurface(mEglDisplay, mEglSurface, EGL14.EGL_WIDTH, value, 0);
        mSurfaceWidth = value[0];
        EGL14.eglQuerySurface(mEglDisplay, mEglSurface, EGL14.EGL_HEIGHT, value, 0);
        mSurfaceHeight = value[0];
        return true;
    }

    private void releaseEgl() {
        if (mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (mEglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            }
            if (mEglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEglDisplay);
        }
        mEglDisplay = EGL14.EGL_NO_DISPLAY;
        mEglContext = EGL14.EGL_NO_CONTEXT;
        mEglSurface = EGL14.EGL_NO_SURFACE;
    }
}
