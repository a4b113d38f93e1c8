/*
 * Drives a thermal sensor built into the phone, reached through native methods, together with the
 * phone's back-facing colour camera, reached through the camera2 API. The constructor loads the
 * native libraries via deviceExists, prepares the native side, feeds an unpacked calibration zip
 * to FrameProcessor and builds a VisibleCameraModule sized by model. startFrameStream starts the
 * colour camera and then the native thermal stream on a worker thread, guarded by the static
 * frameStreamPending flag that stopFrameStream clears. Each colour frame goes from the ImageReader
 * listener through VisibleCameraDelegate into nativeReceivedVisualFrame, with a timestamp
 * converted to wall-clock milliseconds.
 */
package com.zentetor.flironesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.zip.ZipInputStream;

/**
 * Built-in thermal camera device, combined with the phone's back-facing visible camera.
 */

public class EmbeddedDevice extends Device {
    final static String LOG_TAG = EmbeddedDevice.class.getSimpleName();

    /**
     * Static, so shared by all instances. It is set when a start is requested and cleared by
     * stopFrameStream or when the start worker ends, so a stop made between the worker's steps
     * makes it skip the remaining ones.
     */
    private static volatile boolean frameStreamPending = false;

    /**
     * Passed to VisibleCameraModule, which picks the camera's auto-exposure fps range closest to
     * this value.
     */
    final static int PREVIEW_TARGET_FPS = 30;


    public static boolean isExternal() { return false; }
    public boolean hasBattery() {
        return false;
    }
    public void setPowerUpdateDelegate(PowerUpdateDelegate powerUpdateDelegate) {
        Log.i(LOG_TAG, "NOTICE: internal device, no battery");
    }
    public boolean hasTorch() {
        return true;
    }
    /**
     * The module's close already stops streaming and releases the camera, so inside
     * stopFrameStream the same calls only log or do nothing; its native stop still runs.
     */
    public void close() {
        visibleCameraModule.close();
        stopFrameStream();
    }
    public native void performTuning();
    public native void setAutomaticTuning(boolean automatic);
    public native String getSerialNumber();


    /**
     * The delegate is called on a new thread, so open returns before the callback runs; the
     * delegate is set by the public constructor.
     */
    void open() {
        final EmbeddedDevice embeddedDevice = this;
        new Thread(new Runnable(){
            @Override
            public void run() {
                delegate.onDeviceConnected((Device)embeddedDevice);
            }
        }).start();
    }

    /**
     * Both accuracy bounds are given in kelvin.
     */
    public float getUpperAccuracyBound() {
        return 393.15f; // 120 degrees C
    }
    public float getLowerAccuracyBound() {
        return 273.15f; // 0 degrees C
    }
    /**
     * Width and height give 60 x 80 = 4800 thermal pixels per frame.
     */
    int getThermalFrameWidth() { return 60; }
    int getThermalFrameHeight() { return 80; }

    /**
     * A call is ignored while a start is already pending. The worker starts the visible camera
     * before the native thermal stream and rechecks the flag before each step, so a
     * stopFrameStream call made in between skips the later step. The synchronized lock only covers
     * setting the flag, not the worker's steps.
     */
    public synchronized void startFrameStream(final StreamDelegate delegate) {
        Log.d("SFS", "startFrameStream called, frameStreamPending = " + frameStreamPending);
        if(!frameStreamPending) {
            frameStreamPending = true;
            // start the visible camera stream first, then the thermal stream
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(frameStreamPending) {
                        visibleCameraModule.startStreaming();
                    }
                    if(frameStreamPending) {
                        startFrameStreamNative(delegate);
                    }
                    // Cleared when the worker ends, so the flag marks only the window in which a
                    // start is running, not whether streaming is active, and a later call can
                    // start again.
                    frameStreamPending = false;
                }
            }).start();
        }
    }

    /**
     * Clearing the flag first makes a start worker still in progress skip its remaining steps.
     * Closing the module also releases the camera device, so the next start reopens it through
     * initCam.
     */
    public synchronized void stopFrameStream() {
        frameStreamPending = false;
        visibleCameraModule.stopStreaming();
        visibleCameraModule.close();
        stopFrameStreamNative();
    }

    public void setTorchMode(boolean mode) {
        setTorchModeNative(mode);
    }

    /**
     * Only an exact build model of "S60" gets the first name; every other model, including unknown
     * ones, gets the second.
     */
    public String getModelName() {
        if("S60".equals(android.os.Build.MODEL))
            return "Cat S60";
        else
            return "Cat S61";
    }

    private VisibleCameraModule visibleCameraModule;
    /**
     * Forwards each colour frame's Y, U and V plane buffers, the Y row stride and the millisecond
     * timestamp straight to the native side.
     */
    private VisibleCameraDelegate visibleCameraDelegate = new VisibleCameraDelegate() {
        @Override
        public void receivedVisualFrameWithTimestamp(int width, int height, ByteBuffer y, ByteBuffer u, ByteBuffer v, int stride, long timestamp) {
            nativeReceivedVisualFrame(width, height, y, u, v, stride, timestamp);
        }
    };

    /**
     * Order matters: deviceExists loads the native libraries, so no native method can run before
     * it, and initNative and initNativeBridge run before the native copyCalibrationZip writes the
     * zip. On a platform without the library a RuntimeException is thrown and nothing else is set
     * up.
     */
    protected EmbeddedDevice() throws Exception {
        if(!deviceExists())
            throw new RuntimeException(getClass().getName() + " not supported on this platform");
        initNative();

        initNativeBridge(null);

        // unpack calibration file
        String zipDestination = cachedContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + "cf.zip";
        // The native call writes the zip as cf.zip under the app's external files directory; it is
        // read just below and deleted at the end of the constructor.
        copyCalibrationZip(zipDestination);

        // process the calibration zip and remove it afterwards
        File calibrationFilesZip = new File(zipDestination);
        FileInputStream calibrationFilesInputStream = new FileInputStream(calibrationFilesZip);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(calibrationFilesInputStream));
        FrameProcessor.updateCameraFiles(zis);

        // On O and later the serial stays empty unless READ_PHONE_STATE is granted; before O the
        // static Build.SERIAL is read directly. The value is only logged.
        String serial="";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String permName = Manifest.permission.READ_PHONE_STATE;
            if (ContextCompat.checkSelfPermission(cachedContext, permName) == PackageManager.PERMISSION_GRANTED) {
                serial = Build.getSerial();
            }
        } else {
            serial = Build.SERIAL;
        }
        Log.e("TAG", "serial: " + serial);

        Log.e("TAG", "serial: " + Build.MODEL);

        // Logs the model name and the native serial number after a five-second wait on its own
        // thread, so construction does not block on it.
        Thread t = new Thread(new Runnable() {
            public void run()
            {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.e("TAG", "sn and model: " + getModelName() + ", " + getSerialNumber());
            }
        });
        t.start();

        // The colour frame size defaults to 640x480 and becomes 1440x1080 when getModelName
        // returns its non-S60 name, which happens for any build model other than "S60".
        int visualWidth = 640;
        int visualHeight = 480;
        if("Cat S61".equals(getModelName())) {
            visualWidth = 1440;
            visualHeight = 1080;
        }

        visibleCameraModule = new VisibleCameraModule(visibleCameraDelegate,
                cachedContext,
                visualWidth,
                visualHeight,
                PREVIEW_TARGET_FPS);
        // The delete runs only after every earlier step succeeded; an exception thrown before this
        // line leaves the zip file on disk.
        calibrationFilesZip.delete();
    }

    /**
     * Runs the full setup in the protected constructor, then stores the delegate that open reports
     * to.
     */
    public EmbeddedDevice(Device.Delegate delegate) throws Exception {
        this();
        this.delegate = delegate;
    }

    /**
     * Returns true only if mbwrapper loads. The two helper libraries are tried first, and a
     * failure to load them is tolerated. Loading is attempted again on each call.
     */
    static boolean deviceExists() {
        try {
            System.loadLibrary("c++_custom");
            System.loadLibrary("backtrace_custom");
        } catch (UnsatisfiedLinkError ignored) {
            // ignored, it may not be loaded by some implementations
        }
        try {
            System.loadLibrary("mbwrapper");
            return true; // presence of device verified if this lib loads OK
        } catch (UnsatisfiedLinkError ignored) {
            // ignored, we fall through to next statement and return false
        }
        Log.i(LOG_TAG, "Embedded Device does not exist.");
        return false; // presence of device could not be verified
    }


    private native void initNative();
    private synchronized native void startFrameStreamNative(StreamDelegate delegate);
    private synchronized native void stopFrameStreamNative();
    private native void setTorchModeNative(boolean mode);
    private native void copyCalibrationZip(String calibrationPath);
    /**
     * Receives every colour frame from visibleCameraDelegate on the main-looper thread that
     * delivers the ImageReader callbacks.
     */
    native void nativeReceivedVisualFrame(int width, int height, ByteBuffer y, ByteBuffer u, ByteBuffer v, int stride, long timestamp);

    interface VisibleCameraDelegate {
        void receivedVisualFrameWithTimestamp(int width, int height, ByteBuffer y, ByteBuffer u, ByteBuffer v, int stride, long timestamp);
    }

    /**
     * Owns the back-facing colour camera. initCam creates the ImageReader and opens the camera,
     * onOpened calls setupCapture, whose session callback calls createCaptureRequest to start
     * repeating capture, and each image goes to mDelegate. All locking uses the class object, so
     * every instance shares one lock. Stopping only closes the session and keeps the CameraDevice
     * for reuse; close releases the device.
     */
    private class VisibleCameraModule implements AutoCloseable {
        final static String LOG_TAG = "vis_cam";

        /**
         * Limit on reopen attempts after disconnects or errors; the 600 ms wait is used before
         * every disconnect retry and before error retries only for ERROR_CAMERA_IN_USE.
         */
        final static int CAMERA_MAX_RETRIES = 9;
        final static int CAMERA_RETRY_DELAY = 600; // milliseconds


        /**
         * Whether frames are wanted. It is read from camera callbacks and retry threads, hence
         * volatile, and decides whether capture is set up, a retry is made or an image is
         * forwarded.
         */
        private volatile boolean mStreaming;

        /**
         * Wall-clock milliseconds minus the sensor timestamp in milliseconds, refreshed on each
         * capture start and added to image timestamps before they are forwarded.
         */
        private long mSystemTimeOffsetMillis;

        /**
         * The fps range chosen in initCam and applied to the repeating request in
         * createCaptureRequest.
         */
        private int mMinFPS;
        private int mMaxFPS;

        private Handler mHandler;


        CameraDevice mOpenCamera;
        CameraCaptureSession mCameraCaptureSession;
        private CaptureRequest.Builder mRequestBuilder;

        ImageReader mCameraImageReader;

        private VisibleCameraDelegate mDelegate;

        private int mTargetFPS;
        private int mVisWidth;
        private int mVisHeight;
        /**
         * Shared by the disconnect and error paths; it is reset to 0 only when onError gives up.
         */
        private int mCameraRetryCount = 0;

        private Context mContext;

        public VisibleCameraModule(VisibleCameraDelegate delegate, Context context, int width, int height, int targetFPS) {
            mDelegate = delegate;
            mContext = context;
            Log.v(LOG_TAG, "camera module created for " + width + "x" + height + " at " + targetFPS + " fps");

            mVisWidth = width;
            mVisHeight = height;
            mTargetFPS = targetFPS;
        }

        /**
         * With no open camera, initCam opens one and onOpened then sets up capture; otherwise a
         * new session is built on the kept device. A second call while streaming only logs a
         * warning.
         */
        public void startStreaming() {
            synchronized (VisibleCameraModule.class) {
                if(!mStreaming) {
                    mStreaming = true;
                    if (null == mOpenCamera) {
                        initCam(mContext);
                    } else {
                        setupCapture();
                    }
                } else {
                    Log.w(LOG_TAG, "camera module already started");
                }
            }
        }

        public void stopStreaming() {
            synchronized (VisibleCameraModule.class) {
                if(mStreaming) {
                    // we don't close the actual device here, because we can typically reuse it if
                    // the user wants to start it again, just shut down the capture session until
                    // that point (saves us having to setup the device again)
                    mStreaming = false;
                    // Closing the session also ends its repeating request, so no further images
                    // reach the listener.
                    if (null != mCameraCaptureSession) {
                        try {
                            mCameraCaptureSession.close();
                        } catch (Exception ignored) {
                            // failures while closing the session are only logged
                            ignored.printStackTrace();
                        }
                    }
                } else {
                    Log.w(LOG_TAG, "camera module already stopped");
                }
            }
        }

        /**
         * stopStreaming runs first under its own lock; the device is then closed and cleared so
         * the next startStreaming goes through initCam.
         */
        public void close() {
            stopStreaming();
            synchronized (VisibleCameraModule.class) {
                if(null != mOpenCamera) {
                    Log.v(LOG_TAG, "closing camera object");
                    mOpenCamera.close();
                    mOpenCamera = null;
                }
            }
        }

        /**
         * These callbacks run on mHandler, the main looper, because openCamera is given that
         * handler.
         */
        private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(final CameraDevice camera) {
                Log.v(LOG_TAG, "found camera, opened it for streaming");
                synchronized (VisibleCameraModule.class) {
                    mOpenCamera = camera;
                    // Capture is set up only if a start is still wanted; if stopStreaming ran
                    // while the camera was opening, the device is just kept for later reuse.
                    if (mStreaming) {
                        setupCapture();
                    }
                }
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
                Log.e(LOG_TAG, "cam device disconnected");
                synchronized (VisibleCameraModule.class) {
                    mOpenCamera = null;

                    // The post-increment compares the count before increasing it, so with a limit
                    // of 9 retries happen while the count is 0 through 8. Each retry waits 600 ms
                    // on a new thread before calling initCam.
                    if (mStreaming && mCameraRetryCount++ < CAMERA_MAX_RETRIES) {
                        // attempt recovery from the disconnection while still streaming
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(CAMERA_RETRY_DELAY);
                                    initCam(mContext);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void onError(CameraDevice camera, final int error) {
                Log.e(LOG_TAG, "error opening cam device, " + error);
                synchronized (VisibleCameraModule.class)
                {
                    // Gives up when the camera is disabled by policy or when the pre-incremented
                    // count exceeds the limit, turning streaming off and resetting the count.
                    // Example: a count of 9 becomes 10, which is above 9, so streaming stops.
                    if (CameraDevice.StateCallback.ERROR_CAMERA_DISABLED == error
                            || ++mCameraRetryCount > CAMERA_MAX_RETRIES) {
                        // give up, user will have to manually re-activate
                        mStreaming = false;

                        mCameraRetryCount = 0;
                    }
                    mOpenCamera = null;

                    // Reached also when not giving up, and this check raises the count again, so
                    // each non-fatal error uses two counts. Example: count 0 becomes 1 at the
                    // first check and 2 here; the retry thread then reopens the camera if
                    // streaming is still wanted.
                    if(mStreaming && mCameraRetryCount++ < CAMERA_MAX_RETRIES) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (CameraDevice.StateCallback.ERROR_CAMERA_IN_USE == error) {
                                        Thread.sleep(CAMERA_RETRY_DELAY);
                                    }
                                    if (mStreaming) {
                                        initCam(mContext);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
        };

        private final CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
                super.onCaptureStarted(session, request, timestamp, frameNumber);

                // The sensor timestamp is in nanoseconds, so dividing by 1,000,000 gives
                // milliseconds. Example: a current time of 1,000,500 ms and a timestamp of
                // 500,000,000 ns give an offset of 1,000,000 ms.
                mSystemTimeOffsetMillis = System.currentTimeMillis() - timestamp / 1000000;
            }
        };

        /*
        This queue is used to "nap" images from the image queue so that we can be sure we are providing
        the data before it's freed. We use a queue so that we can free old images but keep the most
        recent one.
         */
        private final Queue<Image> imageQueue = new ArrayDeque<Image>(3);

        /**
         * Each new image is queued. At three queued images the oldest is removed and forwarded;
         * otherwise the head is forwarded and stays queued. Trace: callbacks 1 and 2 both forward
         * image A, which stays open; callback 3 polls A, forwards it and closes it; from then on
         * each callback forwards and closes the image two places behind the newest. Two images are
         * held between callbacks plus one newly acquired, which matches the reader's maximum of 3.
         */
        private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                if (mStreaming && null != mDelegate) {
                    Image image = mCameraImageReader.acquireLatestImage();
                    if (image == null) {
                        return;
                    }

                    imageQueue.add(image);
                    if (imageQueue.size() == 3)
                    {
                        image = imageQueue.poll();
                    }
                    else
                    {
                        image = imageQueue.peek();
                    }
                    final Image.Plane[] planes = image.getPlanes();

                    Log.e("TAG", "size: " + image.getWidth() + ", " + image.getHeight());
                    // Planes 0, 1 and 2 of YUV_420_888 are Y, U and V; only the Y row stride is
                    // passed. The timestamp is turned into wall-clock milliseconds with the offset
                    // from onCaptureStarted.
                    mDelegate.receivedVisualFrameWithTimestamp(image.getWidth(), image.getHeight(), planes[0].getBuffer(), planes[1].getBuffer(), planes[2].getBuffer(), planes[0].getRowStride(), image.getTimestamp()/1000000 + mSystemTimeOffsetMillis);

                    // Only an image that has left the queue is closed; a peeked head stays open
                    // for later callbacks.
                    if (imageQueue.peek() != image)
                    {
                        image.close();
                    }
                } else {
                    Log.i(LOG_TAG, "frame captured but not streaming to delegate");
                }
            }
        };

        /**
         * Replaces the ImageReader on every call. The old reader and its queued images are
         * released by a task posted to the main-looper handler, the same thread that runs image
         * callbacks. Only the first back-facing camera found is used; with none, nothing is
         * opened. Every exception is caught and printed.
         */
        private void initCam(final Context context) {
            try {
                mHandler = new Handler(context.getMainLooper());
                final ImageReader oldReader = mCameraImageReader;
                if (null != oldReader) {
                    // release the previous reader and its queued images on the handler thread
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageQueue.clear();
                            oldReader.close();
                        }
                    });
                }

                mCameraImageReader = ImageReader.newInstance(mVisWidth, mVisHeight, ImageFormat.YUV_420_888, 3);
                mCameraImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mHandler);
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

                for (String id : manager.getCameraIdList()) {
                    Log.i(LOG_TAG, "found vis cam: " + id);
                    // open the first back-facing camera
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                    if (CameraCharacteristics.LENS_FACING_BACK == characteristics.get(CameraCharacteristics.LENS_FACING)) {
                        // pick the fps range closest to mTargetFPS
                        int bestErrorMetric = 0;
                        int bestMinFPS = 0;
                        int bestMaxFPS = 0;

                        int min;
                        int max;
                        int error;

                        Range<Integer>[] fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                        for (Range<Integer> range : fpsRanges) {
                            Log.i(LOG_TAG, "found fps range: " + range.getLower() + "," + range.getUpper());
                            // take sum of either side some mTargetFPS as an error metric
                            min = range.getLower();
                            max = range.getUpper();
                            error = Math.abs(min - mTargetFPS) + Math.abs(max - mTargetFPS);
                            if ((0 == bestMinFPS && 0 == bestMaxFPS) || error < bestErrorMetric) {
                                bestMinFPS = min;
                                bestMaxFPS = max;
                                bestErrorMetric = error;
                                Log.i(LOG_TAG, range.getLower() + "," + range.getUpper() + " is best so far");
                            }
                            if (0 == error) {
                                Log.i(LOG_TAG, range.getLower() + "," + range.getUpper() + " is perfect");
                                break;
                            }
                        }
                        mMinFPS = bestMinFPS;
                        mMaxFPS = bestMaxFPS;
                        // Without the permission, a request is made, the camera is not opened and
                        // streaming is marked off, so a later startStreaming call opens it.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            mStreaming = false;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(context instanceof Activity) {
                                        ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.CAMERA}, 0);
                                    } else {
                                        Log.e(LOG_TAG, "Camera permission requires Activity context!");
                                    }
                                }
                            });
                        } else {
                            manager.openCamera(id, mStateCallback, mHandler);
                        }
                        // The loop ends after the first back-facing camera whether or not it was
                        // opened.
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Needs mOpenCamera and mCameraImageReader to be set; the session outputs only to the
         * reader's surface. If configuration fails, the device is closed and cleared under the
         * shared lock.
         */
        private void setupCapture() {
            List<Surface> outputSurfaces = new LinkedList<>();
            outputSurfaces.add(mCameraImageReader.getSurface());
            try {
                mOpenCamera.createCaptureSession(outputSurfaces, new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        mCameraCaptureSession = session;
                        Log.v(LOG_TAG, "creating capture request");
                        createCaptureRequest();
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        Log.e(LOG_TAG, "failed to create capture session");
                        synchronized (VisibleCameraModule.class)
                        {
                            if (null != mOpenCamera) {
                                mOpenCamera.close();
                                mOpenCamera = null;
                            }
                        }
                    }
                }, mHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds a preview request with continuous autofocus and the chosen fps range, then
         * repeats it on the session stored in onConfigured. The null handler makes capture
         * callbacks use the calling thread's looper, the main looper here.
         */
        private void createCaptureRequest() {
            try {
                synchronized(VisibleCameraModule.class) {
                    mRequestBuilder = mOpenCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    mRequestBuilder.addTarget(mCameraImageReader.getSurface());
                    mRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    mRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(mMinFPS, mMaxFPS));
                    mRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, 0);
                    Log.v(LOG_TAG, "starting repeated frame capture");
                    mCameraCaptureSession.setRepeatingRequest(mRequestBuilder.build(), mCaptureCallback, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
