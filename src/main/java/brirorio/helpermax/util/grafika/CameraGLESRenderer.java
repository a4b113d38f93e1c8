/*
 * Renders camera frames from an external-texture SurfaceTexture through a chain of GL filters onto
 * a GLSurfaceView, and hands the resulting texture to a static TextureMovieEncoder shared by all
 * instances. A private looper thread started from the constructors runs RendererHandler: each
 * onFrameAvailable posts MSG_RENDERER there, which calls requestRender, so onDrawFrame later
 * latches the frame on the GL thread. onSurfaceCreated builds the texture, camera link and
 * filters, and schedules the encoder start one second later. Once started, a FrameRefresh thread
 * paces frames into the encoder at mFps. The static lock keeps the GL thread and that thread from
 * touching the SurfaceTexture and filters at once, while an RxJava interval refreshes the timed
 * watermark text.
 */
package brirorio.helpermax.util.grafika;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brirorio.helpermax.opengl.Gl2Utils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.externalcameraar.ArUtil;
import brirorio.helpermax.externalcameraar.WaterMarkerRender;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.grafika.bean.MyFace;
import brirorio.helpermax.util.grafika.filter.CameraFilter;
import brirorio.helpermax.util.grafika.filter.EffectFilter;
import brirorio.helpermax.util.grafika.filter.FaceCoverFilter;
import brirorio.helpermax.util.grafika.filter.ScreenFilter;
import brirorio.helpermax.util.grafika.filter.StickFilter;
import brirorio.helpermax.util.grafika.gles.FullFrameRect;
import brirorio.helpermax.util.grafika.gles.GlUtil;

/**
 * 录制 Preview
 * CameraFilter --> FaceCoverFilter --> EffectFilter --> ScreenFilter ---> GlSurfaceView for display,
 * the resulting texture is also handed to the encoder.
 */
@SuppressLint("NewApi")
public class CameraGLESRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener, Runnable {
    public static final String TAG = "CameraRenderer";
    /**
     * Used only when no Camera was passed in: it receives the new SurfaceTexture so the caller can
     * route its own camera output into it.
     */
    public interface RenderCallback {
        void onSurfaceCreated(SurfaceTexture surfaceTexture);
    }

    /**
     * Message codes handled by RendererHandler on the looper thread: a render request, and a
     * request to end the looper.
     */
    private static final int MSG_RENDERER = 0x00;
    private static final int MSG_QUIT = 0x01;
    /**
     * Held only while onFrameAvailable posts to mHandler.
     */
    private Object mStateMutex = new Object();
    /**
     * Volatile because it is assigned on the looper thread in run() and read from the
     * frame-available and encoder callbacks.
     */
    private volatile RendererHandler mHandler;
    /**
     * Set by release() and cleared by onSurfaceCreated; the delayed encoder start checks it so a
     * release inside the one-second delay cancels the start.
     */
    private boolean hasReleased = false;
    private FullFrameRect mFullScreen;
    private int mTextureId;
    private SurfaceTexture mSurfaceTexture;

    /**
     * Static, so every instance writes into the same array before passing it to its CameraFilter.
     */
    private static float[] mSTMatrix = new float[16];

    private MediaFormat mVideoParameter;
    private int mFps = 15;
    /**
     * Both are computed once from the initial 15 fps: 1000 / 15 = 66 ms and 15 / 11 + 1 = 2;
     * setFps does not recompute them.
     */
    private int expectFpsIntervalTime = 1000 / mFps;
    private int expectContinueCount = mFps / 11 + 1;
    /**
     * Updated after each latched frame; FrameRefresh only encodes when this is newer than
     * lastEncodeTime, so no frame is sent twice.
     */
    private long lastUpdateFrameTime;
    private long lastEncodeTime = 0L;
    private long continusFrameCount = 0L;
    /**
     * Keeps the FrameRefresh loop alive and stops a second one from starting; stopEncoder clears
     * it.
     */
    boolean isFrameControlWorking;

    /**
     * Captured on the GL thread and given to the encoder so it can share the textures made in this
     * context.
     */
    private EGLContext mSharedEglContext;
    private Camera mCamera;

    private VideoEncoderCallback mSMCallback;
    private RenderCallback mRenderCallback;

    private Context mContext;

    private boolean isWaterMarkerWorking;
    /**
     * Mirrors the static encoder's state, so a recording left running by another instance is not
     * started again.
     */
    private volatile boolean mRecordingEnabled;

    //Ar
    public static Object lock = new Object();
    private ScreenFilter mScreenFilter;
    private EffectFilter mEffectFilter;
    private CameraFilter mCameraFilter;
    private StickFilter mStickFilter;
    private FaceCoverFilter mFaceCoverFilter;
    public int mSensorOrientation = 90;
    int sensorOrientation;

    /**
     * Static, so one encoder outlives and is shared by every renderer instance.
     */
    private static TextureMovieEncoder sVideoEncoder = new TextureMovieEncoder();
    private GLSurfaceView mGLSurface;

    /**
     * Keeps the given Camera, which onSurfaceCreated previews and release() stops and releases,
     * then starts the looper thread that hosts mHandler.
     */
    @Deprecated
    public CameraGLESRenderer(GLSurfaceView surface, Camera camera, VideoEncoderCallback callback, RenderCallback rendererCallback) throws RuntimeException {
        mGLSurface = surface;
        mSMCallback = callback;
        mCamera = camera;
        mRenderCallback = rendererCallback;
        mContext = mContext;
        // Read from the shared encoder so the delayed start skips an encoder that is already
        // recording.
        mRecordingEnabled = sVideoEncoder.isRecording();
        new Thread(this, "CameraGLESRenderer").start();
    }

    /**
     * Leaves mCamera null, so onSurfaceCreated passes the SurfaceTexture to rendererCallback
     * instead of starting a preview itself.
     */
    public CameraGLESRenderer(GLSurfaceView surface,  VideoEncoderCallback callback, RenderCallback rendererCallback) throws RuntimeException {
        mGLSurface = surface;
        mSMCallback = callback;
        mRenderCallback = rendererCallback;
        mRecordingEnabled = sVideoEncoder.isRecording();
        // mHandler stays null until this thread runs run(), so frame callbacks need the thread to
        // have started its looper.
        new Thread(this, "CameraGLESRenderer").start();
    }

    /**
     * While recording, the encoder is restarted with the new format; otherwise the format is only
     * kept for the next startEncoder.
     */
    public void setVideoParameter(MediaFormat v) throws IOException {
        if (sVideoEncoder.isRecording()) {
            setVideoParameterWhenRecording(v);
        } else {
            mVideoParameter = v;
        }
    }

    /**
     * Makes the upstream filters size their buffers once, on the first onSurfaceChanged after
     * creation; release() resets it.
     */
    private boolean hasFboOnReady = false;
    /**
     * Runs on the GL thread under the static lock, so FrameRefresh cannot hand the SurfaceTexture
     * to the encoder mid-frame.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (lock) {
            if (mSurfaceTexture == null) {
                return;
            }
            // Latches the newest camera image into the external texture; it has to come before any
            // filter samples mTextureId.
            mSurfaceTexture.updateTexImage();
            // Marks that a new frame exists, letting FrameRefresh forward it once.
            lastUpdateFrameTime = System.currentTimeMillis();
            int textureId = mTextureId;
            // In AR mode ArUtil draws the whole frame and textureId stays the raw camera texture
            // for the encoder.
            if (AppComm.videoSetting.isArModeOn) {
                ArUtil.getInstance().onDrawFrame(gl,getWaterMarkContent());
            } else {
                sensorOrientation = AppComm.videoSetting.sensorOrientation;
                // For Camera2 the matrix is fitted from image and view sizes (the public
                // imgWidth/imgHeight must be set by the caller); otherwise the SurfaceTexture
                // supplies its own transform.
                if(AppComm.videoSetting.isSupportCamera2 ){
                    Gl2Utils.getCenterInsideMatrix(mSTMatrix, imgWidth, imgHeight, viewWidth, viewHeight);
                }else{
                    mSurfaceTexture.getTransformMatrix(mSTMatrix);
                }

                mCameraFilter.setMatrix(mSTMatrix);
                // Each filter returns the texture it rendered into, which becomes the input of the
                // next one.
                textureId = mCameraFilter.onDrawFrame(mTextureId);

                //Face
                if (mFaceCoverFilter != null) {
                    textureId = mFaceCoverFilter.onDrawFrame(textureId);
                }

                if (mEffectFilter != null && AppComm.videoSetting.isEnableImageFilter) {
                    textureId = mEffectFilter.onDrawFrame(textureId);
                }

                // The screen filter draws the final texture to the view with the current watermark
                // text.
                mScreenFilter.DrawFrame(textureId,getWaterMarkContent());
            }
            // The encoder receives the last texture of the chain, so recordings include face cover
            // and effect output but the watermark is applied separately through waterContent.
            sVideoEncoder.setTextureId(textureId);
        }
    }
    /**
     * Image size feeds the Camera2 center-inside matrix; view size is stored by onSurfaceChanged.
     */
    public int imgWidth;
    public int imgHeight;
    public int viewWidth;
    public int viewHeight;
    /**
     * Chooses a rotation by orientation, camera id, sensor orientation and AR mode, and writes it
     * into the shared GlUtil.IDENTITY_MATRIX, which other GL code reads as the vertex transform.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        synchronized (lock) {
            GLES20.glViewport(0, 0, width, height);
            // 0: landscape, 1: portrait
            int orSta = 0;
            // The PDA model is always treated as portrait; elsewhere a 1280x720 view gives 0
            // (landscape) and 720x1280 gives 1.
            if (DeviceModelUtil.isModelBrirorioPDA())
                orSta = 1;
            else if (width > height)
                orSta = 0;
            else
                orSta = 1;
            //analyse what orientation
            if (AppComm.videoSetting.isSupportCamera2) {
                // In landscape camera 1 turns 270 degrees in AR mode and 90 otherwise; another
                // camera does the same when its sensor reports 90.
                switch (orSta) {
                    case 0: {
                        if (AppComm.baseSet.nowUsingCameraId == 1) {
                            if (AppComm.videoSetting.isArModeOn) {
                                Matrix.setIdentityM(GlUtil.IDENTITY_MATRIX, 0);
                                Matrix.rotateM(GlUtil.IDENTITY_MATRIX, 0, 270, 0, 0, -1);
                            } else {
                                Matrix.setIdentityM(GlUtil.IDENTITY_MATRIX, 0);
                                Matrix.rotateM(GlUtil.IDENTITY_MATRIX, 0, 90, 0, 0, -1);
                            }
                        } else {
                            sensorOrientation = AppComm.videoSetting.sensorOrientation;
                            // A sensor orientation of 0 turns by 0 in AR mode and 180 otherwise;
                            // any other sensor value leaves the matrix as it was.
                            if (sensorOrientation == 90) {
                                if (AppComm.videoSetting.isArModeOn) {
                                    Matrix.setIdentityM(GlUtil.IDENTITY_MATRIX, 0);
                                    Matrix.rotateM(GlUtil.IDENTITY_MATRIX, 0, 270, 0, 0, -1);
                                } else {
                                    Matrix.setIdentityM(GlUtil.IDENTITY_MATRIX, 0);
                                    Matrix.rotateM(GlUtil.IDENTITY_MATRIX, 0, 90, 0, 0, -1);
                                }
                            } else if (sensorOrientation == 0) {
                                if (AppComm.videoSetting.isArModeOn) {
                                    Matrix.setIdentityM(GlUtil.IDENTITY_MATRIX, 0);
                                    Matrix.rotateM(GlUtil.IDENTITY_MATRIX, 0, 0, 0, 0, -1);
                                } else {
                                    Matrix.setIdentityM(GlUtil.IDENTITY_MATRIX, 0);
                                    Matrix.rotateM(GlUtil.IDENTITY_MATRIX, 0, 180, 0, 0, -1);
                                }
                            }
                        }
                    }break;
                    // Portrait under Camera2: camera 1 turns 180 degrees, any other camera gets
                    // identity.
                    case 1: {
                        if (AppComm.baseSet.nowUsingCameraId == 1) {
                            //竖屏
                            Matrix.setIdentityM(GlUtil.IDENTITY_MATRIX, 0);
                            Matrix.rotateM(GlUtil.IDENTITY_MATRIX, 0, 180, 0f, 0f, -1f);
                        } else {
                            Matrix.setIdentityM(GlUtil.IDENTITY_MATRIX, 0);
                            Matrix.rotateM(GlUtil.IDENTITY_MATRIX, 0, 0, 0f, 0f, -1f);
                        }
                    }break;
                }
            } else {
                // Without Camera2, portrait turns 270 degrees except on the PDA with a camera
                // other than 1, which turns 180; landscape gets identity.
                if (orSta == 1 && AppComm.baseSet.nowUsingCameraId == 1) {//竖屏
                    Matrix.setIdentityM( GlUtil.IDENTITY_MATRIX ,0);
                    Matrix.rotateM(GlUtil.IDENTITY_MATRIX, 0, 270, 0f, 0f, -1f);
                } else if (orSta == 1 && DeviceModelUtil.isModelBrirorioPDA()) {
                    //竖屏
                    Matrix.setIdentityM( GlUtil.IDENTITY_MATRIX ,0);
                    Matrix.rotateM(GlUtil.IDENTITY_MATRIX, 0, 180, 0f, 0f, -1f);
                }  else if (orSta == 1) {
                    //竖屏
                    Matrix.setIdentityM( GlUtil.IDENTITY_MATRIX ,0);
                    Matrix.rotateM(GlUtil.IDENTITY_MATRIX, 0, 270, 0f, 0f, -1f);
                }else {
                    Matrix.setIdentityM( GlUtil.IDENTITY_MATRIX ,0);
                }
            }
            // Applied after the choice above, this extra 180-degree turn about the X axis flips
            // the image vertically.
            if (DeviceModelUtil.isNexus6() && AppComm.baseSet.nowUsingCameraId == 1) //nexus6 比较特殊
                Matrix.rotateM(GlUtil.IDENTITY_MATRIX, 0, 180, 1f, 0f, 0f);
            // Only the first size reaches these filters; later size changes go only to the screen
            // filter until release() clears the flag.
            if(!hasFboOnReady){
                hasFboOnReady = true;
                if(mCameraFilter!= null){
                    mCameraFilter.onReady(width, height);
                }
                if(mFaceCoverFilter != null){
                    mFaceCoverFilter.onReady(width, height);
                }
                if(mEffectFilter!= null){
                    mEffectFilter.onReady(width, height);
                }
                if(mStickFilter != null){
                    mStickFilter.onReady(width, height);
                }
            }

            // The screen filter is resized on every call because it draws straight to the view.
            if (mScreenFilter != null) {
                mScreenFilter.onReady(width, height);
            }
            // Restarts the watermark after a release, since release() stopped it; it does nothing
            // if it already runs or mode is 0.
            startWaterMarker();
            ArUtil.getInstance().onSurfaceChanged(gl, width, height);
        }
    }


    private int[] mTextureID;
    /**
     * Runs on the GL thread when the EGL context is created, including again after the context was
     * lost.
     */
    @Override
    @SuppressLint("NewApi")
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Must be read on the GL thread, where this context is current.
        mSharedEglContext = EGL14.eglGetCurrentContext();

        mTextureID = new int[1];
        // Generates a single texture name that the SurfaceTexture is then bound to as its image
        // target.
        GLES20.glGenTextures(mTextureID.length, mTextureID, 0);
        mTextureId = mTextureID[0];
        // Create a SurfaceTexture, with an external texture, in this EGL context.  We don't
        // have a Looper in this thread -- GLSurfaceView doesn't create one -- so the frame
        // available messages will arrive on the main thread.
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        //camera_Filter use mSurfaceTexture to transform OES texture
        mSurfaceTexture.setOnFrameAvailableListener(this);
        // With no Camera and a callback present, the caller owns the camera and only gets the
        // SurfaceTexture; otherwise the preview is attached here.
        if (mCamera == null && mRenderCallback != null) {  // Used for SharedContext
            mRenderCallback.onSurfaceCreated(mSurfaceTexture);
        } else {
            try {
                if (mCamera != null && mSurfaceTexture != null) {
                    mCamera.setPreviewTexture(mSurfaceTexture);//Notice prepare SurfaceTexture firstly
                }
            } catch (IOException ioe) {
                throw new RuntimeException(ioe);
            }
            if (mCamera != null) {
                mCamera.startPreview();
                if (AppComm.baseSet.isActiveFaceDetection)
                    mCamera.startFaceDetection();
            }
        }
        hasReleased = false;
        // The one-second delay goes through msgHandler, whose check of hasReleased and
        // mRecordingEnabled lets a quick release or an existing recording cancel it.
        if (!mRecordingEnabled) {
            // 延迟 1 秒启动编码
            msgHandler.sendEmptyMessageDelayed(DELAY_START_ENCODER, 1000);
        }
        // Ar
        ArUtil.getInstance().onSurfaceCreated(gl, config);
        ArUtil.getInstance().setEncoder(sVideoEncoder);
        // Filters are built here because their GL programs need the current context; the AR helper
        // also gets the encoder, the stick filter and the first watermark text.
        mCameraFilter = new CameraFilter(mGLSurface.getContext());
        mScreenFilter = new ScreenFilter(mGLSurface.getContext());
        mEffectFilter = new EffectFilter(mGLSurface.getContext());
        mStickFilter = new StickFilter(mGLSurface.getContext());
        ArUtil.getInstance().setStickFilter(mStickFilter);
        ArUtil.getInstance().setWaterMarkContent(getWaterMarkContent());
        // The face cover filter exists only if face hiding was on at creation, so setFace does
        // nothing otherwise.
        if (AppComm.baseSet.isActiveFaceHide)
            mFaceCoverFilter = new FaceCoverFilter(mGLSurface.getContext());
        onSurfaceCreated = true;
    }
    private volatile boolean onSurfaceCreated;
    /**
     * Called on whatever thread delivers SurfaceTexture frames; it only asks the looper thread to
     * request a render, and the drawing itself happens in onDrawFrame.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mStateMutex) {
            mHandler.sendEmptyMessage(MSG_RENDERER);
        }
    }

    /**
     * Each call starts another looper thread whose handler replaces mHandler; a null camera throws
     * after being stored.
     */
    @Deprecated
    public void switchCamera(Camera camera) {
        mCamera = camera;
        if (camera == null)
            throw new RuntimeException("Cannot find the camera");
        mRecordingEnabled = sVideoEncoder.isRecording();
        new Thread(this, "CameraGLESRenderer").start();
    }

    /**
     * Starts a fresh looper thread, needed after release() sent MSG_QUIT to the previous one.
     */
    public void restart() {
        new Thread(this, "CameraGLESRenderer").start();
    }

    /**
     * Runs on the GL thread via quit(), under the lock so FrameRefresh cannot use the
     * SurfaceTexture while it is released.
     */
    private void release() {
        synchronized (lock) {
            hasReleased = true;
            // The camera is stopped and released only when no render callback exists, that is,
            // when this renderer owns it.
            if (mCamera != null && mRenderCallback == null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
                Log.d(TAG, "releaseCamera -- done");
            }
            if (mSurfaceTexture != null) {
                Log.d(TAG, "renderer pausing -- releasing SurfaceTexture");
                mSurfaceTexture.setOnFrameAvailableListener(null);
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
            if (mFullScreen != null) {
                mFullScreen.release(true);     // assume the GLSurfaceView EGL context is about
                mFullScreen = null;             //  to be destroyed
            }
            if(mCameraFilter != null){
                mCameraFilter.release();
            }
            if(mFaceCoverFilter != null){
                mFaceCoverFilter.release();
            }
            // Ends the looper thread; restart() is needed before frames can be requested again.
            mHandler.sendEmptyMessage(MSG_QUIT);
            // Stopping the encoder also clears isFrameControlWorking, which ends the FrameRefresh
            // loop.
            stopEncoder();
            stopWaterMarker();
            // Resetting these makes the next surface creation resize the filters and count as a
            // new start.
            hasFboOnReady = false;
            onSurfaceCreated = false;
        }
    }

    /**
     * Runs on the GL thread so the encoder can share mSharedEglContext; recording starts only if
     * it is not already on.
     */
    private void startEncoder() {
        if (!mRecordingEnabled) {
            // The encoder gets the wrapping mCallback, the stored format, the shared context and a
            // label made as "userName(displayName)".
            sVideoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(mCallback, mVideoParameter, this.mSharedEglContext), mGLSurface.getContext(), AppComm.loginSettings.userName + "(" + AppComm.loginSettings.displayName + ")");
            mRecordingEnabled = sVideoEncoder.isRecording();
        }
        // Called even when already recording, so FrameRefresh comes back after a stop; its own
        // guard blocks a second thread.
        startFrameRefresh();
    }

    /**
     * Clears mRecordingEnabled only if this renderer started recording.
     */
    private void stopEncoder() {
        if (mRecordingEnabled) {
            sVideoEncoder.stopRecording();
            mRecordingEnabled = false;
        }
        isFrameControlWorking = false;
    }

    /**
     * Queues the stop on the GL thread, waits in 1 ms steps until the encoder reports it stopped,
     * then queues the start; the wait depends on the GL thread running that stop, so this must be
     * called from another thread.
     */
    public synchronized void setVideoParameterWhenRecording(MediaFormat videoParameter) throws IOException {
        mVideoParameter = videoParameter;
        stopEncoding();
        while (sVideoEncoder.isRecording()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        startEncoding();
    }

    /**
     * Queues release() on the GL thread, where the filters and SurfaceTexture must be freed.
     */
    public void quit() {
        mGLSurface.queueEvent(new Runnable() {
            @Override
            public void run() {
                release();
            }
        });
    }

    /**
     * Body of the looper thread: it creates RendererHandler on its own looper and blocks until
     * MSG_QUIT quits it.
     */
    @Override
    public void run() {
        Looper.prepare();
        mHandler = new RendererHandler(this);
        Looper.loop();
        Log.d(TAG, "RendererHandler Thread -- done");
    }

    /**
     * Both wrappers do nothing when there is no GLSurfaceView; otherwise the work is queued to the
     * GL thread.
     */
    public void startEncoding() {
        if (mGLSurface != null) {
            mGLSurface.queueEvent(new Runnable() {
                @Override
                public void run() {
                    startEncoder();
                }
            });
        }

    }

    public void stopEncoding() {
        if (mGLSurface != null) {
            mGLSurface.queueEvent(new Runnable() {
                @Override
                public void run() {
                    stopEncoder();
                }
            });
        }

    }

    /**
     * The new fps takes effect on the next FrameRefresh pass; the bitrate result from the encoder
     * is returned.
     */
    public boolean setRates(int bit, int fps) {
        setFps(fps);
        if(sVideoEncoder != null){
           return sVideoEncoder.setRates(bit);
        }
        return false;
    }

    /**
     * Read by FrameRefresh on every loop, so it changes the encode interval at once.
     */
    public void setFps(int fps) {
        this.mFps = fps;
    }

    public int getFps() {
        return mFps;
    }

    /**
     * Handler on the looper thread that turns frame notifications into render requests.
     */
    private static class RendererHandler extends Handler {
        private boolean quitFlag = true;
        /**
         * Weak, so a queued message does not keep the renderer alive; handleMessage drops messages
         * once it is gone.
         */
        private WeakReference<CameraGLESRenderer> mWeakEncoder;

        public RendererHandler(CameraGLESRenderer encoder) {
            mWeakEncoder = new WeakReference<CameraGLESRenderer>(encoder);
        }

        /**
         * Any code other than the two constants throws.
         */
        @Override  // runs on renderer thread
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            CameraGLESRenderer encoder = mWeakEncoder.get();
            if (encoder == null) {
                Log.w(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }
            switch (what) {
                case MSG_RENDERER:
                    // GLSurfaceView then runs onDrawFrame on its GL thread.
                    encoder.mGLSurface.requestRender();
                    break;
                case MSG_QUIT:
                    // Makes Looper.loop() in run() return, ending the thread.
                    Looper.myLooper().quit();
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what = " + what);
            }
        }
    }

    /**
     * Bound to the looper of the thread that builds the renderer; it only delivers the delayed
     * encoder start.
     */
    private final int DELAY_START_ENCODER = 10;
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DELAY_START_ENCODER) {
                // Skips the start if recording already began or the renderer was released during
                // the delay.
                if (!mRecordingEnabled && !hasReleased)
                    startEncoding();
            }
        }
    };
    long dif ;

    /**
     * Starts at most one polling thread that hands frames to the encoder at about mFps.
     */
    private void startFrameRefresh() {
        if (isFrameControlWorking)
            return;
        isFrameControlWorking = true;
        new Thread("FrameRefresh") {
            @Override
            public void run() {
                super.run();
                while (isFrameControlWorking) {
                    dif = System.currentTimeMillis() - lastEncodeTime ;
                    // A frame is sent when more than 1000 / mFps ms passed since the last send, a
                    // SurfaceTexture exists, and a frame arrived since: at 15 fps, lastEncodeTime
                    // 1000, now 1067 and lastUpdateFrameTime 1050 give a send, while now 1060 does
                    // not.
                    if (System.currentTimeMillis() - lastEncodeTime > 1000 / mFps && mSurfaceTexture != null && lastUpdateFrameTime > lastEncodeTime) {
                        lastEncodeTime = System.currentTimeMillis();
                        synchronized (lock) {
                            // Checked again under the lock because release() may have cleared it
                            // after the unlocked test.
                            if (mSurfaceTexture != null) {
                                // The encoder gets the current stick filter and watermark text
                                // with each frame, since it draws them itself.
                                sVideoEncoder.mStickFilter = mStickFilter;
                                sVideoEncoder.waterContent = getWaterMarkContent();
                                sVideoEncoder.frameAvailable(mSurfaceTexture);
                            }
                        }
                    }
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Ignored unless the face cover filter was created at surface creation.
     */
    public void setFace(MyFace[] faceList) {
        if(mFaceCoverFilter!= null){
            mFaceCoverFilter.setFace(faceList);
        }
    }
    private int waterMarkMode;
    private int waterMarkAlign;
    private String waterMarkPrefix;

    /**
     * Passes the current alignment with the text and stores it in the global Defines as well.
     */
    public void setWaterMarkText(String text) {
        if(mStickFilter!= null){
            mStickFilter.setWaterMarkText(text, waterMarkAlign);
        }
        Defines.WATER_MARKER_ALIGEN_CODE = waterMarkAlign;
    }
    /**
     * Mode 0 disables the watermark without starting the timer. Modes 1, 2 and 4 use the company
     * id alone as the prefix, and modes 3 and 5 append the phone number.
     */
    public void setWaterMarkInfo(String compnayId, String phoneNumber, int mode, int textAlign) {
        this.waterMarkMode = mode;
        waterMarkAlign = textAlign;
        Defines.WATER_MARKER_ALIGEN_CODE = textAlign;
        // Mode 0 returns before the prefix is set, so waterMarkPrefix keeps its earlier value; a
        // mode outside 1 to 5 also leaves it unchanged but still starts the watermark.
        if (waterMarkMode == 0)
            return;
        if (waterMarkMode == 1 || waterMarkMode == 2 || waterMarkMode == 4)
            waterMarkPrefix = compnayId;
        else if (waterMarkMode == 3 || waterMarkMode == 5) {
            waterMarkPrefix = compnayId + "   " + phoneNumber;
        }
        startWaterMarker();
    }

    /**
     * Returns at once if already running, so a later mode change alters only the text format,
     * because getWaterMarkContent reads the mode on each tick.
     */
    private void startWaterMarker() {
        if (isWaterMarkerWorking || waterMarkMode == 0)
            return;
        isWaterMarkerWorking = true;
        // modes 2 to 5 show the time, so refresh the text every second
        if (waterMarkMode == 2 ||
                waterMarkMode == 3 || waterMarkMode == 4 || waterMarkMode == 5
        ) {
            // The first tick comes after one second; takeWhile ends the stream at the first tick
            // after stopWaterMarker clears the flag.
            Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(Schedulers.io())
                    .takeWhile(new Predicate<Long>() {
                        @Override
                        public boolean test(Long aLong) throws Throwable {
                            return isWaterMarkerWorking;
                        }
                    })
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Throwable {
                            // In AR mode the text is also pushed to ArUtil, which draws that path.
                            if(!AppComm.videoSetting.isArModeOn){
                                setWaterMarkText(getWaterMarkContent());
                            }else{
                                setWaterMarkText(getWaterMarkContent());
                                ArUtil.getInstance().setWaterMarkContent(getWaterMarkContent());
                            }


                    }});
        } else {
            // Mode 1 and other non-timed modes show fixed text, set once.
            setWaterMarkText(getWaterMarkContent());

        }
    }

    /**
     * Only clears the flag; the interval stops at its next tick.
     */
    private void stopWaterMarker() {
        isWaterMarkerWorking = false;
    }

    private WaterMarkerRender waterMarkerRender;

    /**
     * Builds the text from the mode, prefix and current time in "yyyy-MM-dd HH:mm:ss" form; modes
     * 0 and 1 give an empty string.
     */
    private String getWaterMarkContent() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        if (waterMarkMode == 2 || waterMarkMode == 3) {
            sb.append(waterMarkPrefix);
            // Modes 2 and 3 put the prefix first, then one space on the tachograph model or three
            // elsewhere, then the time.
            if (DeviceModelUtil.isModelBRIRORIOTachograph()) {
                sb.append(" ").append(simpleDateFormat.format(System.currentTimeMillis()));
            } else {
                sb.append("   ").append(simpleDateFormat.format(System.currentTimeMillis()));
            }
        } else if (waterMarkMode == 4 || waterMarkMode == 5) {
            // Modes 4 and 5 put the time first, then one space and the prefix.
            sb.append(simpleDateFormat.format(System.currentTimeMillis())).append(" ").append(waterMarkPrefix);
        } else if (waterMarkMode == 0) {
            sb.append("");
        }
        return sb.toString();
    }

    /**
     * Wraps the caller's callback; every method clears m_IsEncoding, except handleException, which
     * ignores the error.
     */
    private VideoEncoderCallback mCallback = new VideoEncoderCallback() {
        @Override
        public void writeEncodedFrame(ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo, MediaFormat videoFormat) {
            m_IsEncoding = false;
            // Encoded frames are passed on without a format; only writeConfig forwards the format.
            mSMCallback.writeEncodedFrame(byteBuf, bufferInfo, null);
        }

        @Override
        public void writeConfig(ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo, MediaFormat videoFormat) {
            m_IsEncoding = false;
            mSMCallback.writeConfig(byteBuf, bufferInfo, videoFormat);
        }

        @Override
        public void handleException(Exception e) {

        }

        @Override
        public void encodingFrameAgain() {
            m_IsEncoding = false;
            // Asks the looper thread for another render, the same path as a new camera frame.
            mHandler.sendEmptyMessage(MSG_RENDERER);
        }
    };

    /**
     * Cleared by each encoder callback.
     */
    boolean m_IsEncoding = false;


}
