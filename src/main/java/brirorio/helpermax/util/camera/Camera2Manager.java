package brirorio.helpermax.util.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import brirorio.AppComm;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.grafika.bean.MyFace;
import brirorio.helpermax.util.camera.camera2utils.DeviceManager;
import cn.easyar.CameraParameters;
import cn.easyar.Vec2I;

/**
 * Camera2 back-end of MyCameraManager for the phone cameras (0 back, 1 front): preview into the
 * renderer's SurfaceTexture, NV21 frames to the preview callback, face detection, focus, zoom,
 * torch and JPEG capture. Camera callbacks run on a background thread; picture callbacks are
 * posted to the main thread, as Camera1 delivers them.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Manager {
    private static final String TAG = "Camera2Manager";
    private static final int DEFAULT_PREVIEW_WIDTH = 1280;
    private static final int DEFAULT_PREVIEW_HEIGHT = 720;
    /** 手动对焦后恢复连续对焦的延时 */
    private static final long RESTORE_CONTINUOUS_FOCUS_MS = 5000;

    private final Activity mContext;
    private final CameraManager cameraManager;
    private final DeviceManager deviceManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 打开过程中持有，防止打开与关闭交错 */
    private final Semaphore cameraLock = new Semaphore(1);
    private volatile boolean isOpening;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    private CameraParamters mCameraParamters;
    private SurfaceTexture surfaceTexture;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder previewBuilder;
    private ImageReader jpegReader;
    private ImageReader yuvReader;
    private int previewWidth;
    private int previewHeight;

    private int cameraId;
    private Rect activeArray;
    private int sensorOrientation;
    private boolean isFrontCamera;
    private boolean hasFlash;
    private float maxDigitalZoom = 1f;
    private int curZoom;
    private boolean isFlashOn;
    private int pictureWidth = 1920;
    private int pictureHeight = 1080;
    private volatile Camera.PictureCallback pictureCallback;
    private CameraParameters mEasyARCameraParameters;
    private byte[] nv21Buffer;

    private final Runnable restoreContinuousFocus = new Runnable() {
        @Override
        public void run() {
            if (previewBuilder != null && captureSession != null) {
                previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                updatePreview();
            }
        }
    };

    public Camera2Manager(Activity context) {
        mContext = context;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        deviceManager = new DeviceManager(context);
    }

    /** Camera2 counts as supported when every camera is better than LEGACY. */
    public static boolean isSupprotCamera2(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        DeviceManager manager = new DeviceManager(context);
        String[] ids = manager.getCameraIdList();
        if (ids.length == 0) {
            return false;
        }
        for (String id : ids) {
            CameraCharacteristics characteristics = manager.getCharacteristics(id);
            if (characteristics == null) {
                return false;
            }
            Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            if (level == null || level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                return false;
            }
        }
        return true;
    }

    public void setCameraParamters(CameraParamters cameraParamters) {
        mCameraParamters = cameraParamters;
    }

    /** 打开 id 对应的摄像头（0 后置，1 前置）并预览到 surfaceTexture */
    public void startPreview(int id, SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
        openCamera(id);
    }

    public void resetCamera(int id) {
        curZoom = 0;
        closeCamera();
        if (surfaceTexture != null) {
            openCamera(id);
        }
    }

    public int getSensorOrientation() {
        return sensorOrientation;
    }

    public float getMaxZoom() {
        return maxDigitalZoom;
    }

    public CameraParameters getEasyARCameraParameters() {
        return mEasyARCameraParameters;
    }

    /** Picture size for the next capture session: the supported JPEG size nearest in area. */
    public void setPictureResolution(int width, int height) {
        pictureWidth = width;
        pictureHeight = height;
    }

    @SuppressLint("MissingPermission")
    private void openCamera(int id) {
        startBackgroundThread();
        String cameraIdString = findCameraId(id);
        if (cameraIdString == null) {
            LogUtil.e(TAG, "no camera for id " + id);
            return;
        }
        CameraCharacteristics characteristics = deviceManager.getCharacteristics(cameraIdString);
        if (characteristics == null) {
            return;
        }
        cameraId = id;
        Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        sensorOrientation = orientation == null ? 0 : orientation;
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        isFrontCamera = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Float zoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        maxDigitalZoom = zoom == null ? 1f : zoom;
        Boolean flash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        hasFlash = flash != null && flash;

        previewWidth = mCameraParamters != null && mCameraParamters.previewWidth > 0 ? mCameraParamters.previewWidth : DEFAULT_PREVIEW_WIDTH;
        previewHeight = mCameraParamters != null && mCameraParamters.previewHeight > 0 ? mCameraParamters.previewHeight : DEFAULT_PREVIEW_HEIGHT;
        Size jpegSize = chooseJpegSize(characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP));
        if (jpegSize != null) {
            pictureWidth = jpegSize.getWidth();
            pictureHeight = jpegSize.getHeight();
        }
        if (AppComm.videoSetting != null && AppComm.videoSetting.isArModeOn) {
            // 设备类型: 前置为 2, 后置为 1
            mEasyARCameraParameters = CameraParameters.createWithDefaultIntrinsics(new Vec2I(previewWidth, previewHeight),
                    isFrontCamera ? 2 : 1, sensorOrientation);
        }
        try {
            if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                LogUtil.e(TAG, "time out waiting to open the camera");
                return;
            }
            isOpening = true;
            cameraManager.openCamera(cameraIdString, stateCallback, backgroundHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            releaseOpenLock();
            LogUtil.e(TAG, "openCamera failed: " + e);
        } catch (InterruptedException e) {
            LogUtil.e(TAG, "interrupted while opening the camera");
        }
    }

    private String findCameraId(int id) {
        String[] ids = deviceManager.getCameraIdList();
        int wanted = id == 1 ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        for (String cameraIdString : ids) {
            CameraCharacteristics characteristics = deviceManager.getCharacteristics(cameraIdString);
            Integer facing = characteristics == null ? null : characteristics.get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == wanted) {
                return cameraIdString;
            }
        }
        return id >= 0 && id < ids.length ? ids[id] : null;
    }

    private Size chooseJpegSize(StreamConfigurationMap map) {
        if (map == null) {
            return null;
        }
        Size[] sizes = map.getOutputSizes(ImageFormat.JPEG);
        if (sizes == null || sizes.length == 0) {
            return null;
        }
        Size best = sizes[0];
        long wanted = (long) pictureWidth * pictureHeight;
        for (Size size : sizes) {
            if (Math.abs((long) size.getWidth() * size.getHeight() - wanted)
                    < Math.abs((long) best.getWidth() * best.getHeight() - wanted)) {
                best = size;
            }
        }
        return best;
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            releaseOpenLock();
            createPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            releaseOpenLock();
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            releaseOpenLock();
            camera.close();
            cameraDevice = null;
            LogUtil.e(TAG, "camera error " + error);
        }
    };

    private void releaseOpenLock() {
        if (isOpening) {
            isOpening = false;
            cameraLock.release();
        }
    }

    private void createPreviewSession() {
        if (cameraDevice == null || surfaceTexture == null) {
            return;
        }
        try {
            surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
            Surface previewSurface = new Surface(surfaceTexture);
            List<Surface> surfaces = new ArrayList<>();
            surfaces.add(previewSurface);

            jpegReader = ImageReader.newInstance(pictureWidth, pictureHeight, ImageFormat.JPEG, 2);
            jpegReader.setOnImageAvailableListener(jpegListener, backgroundHandler);
            surfaces.add(jpegReader.getSurface());

            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewBuilder.addTarget(previewSurface);
            if (mCameraParamters != null && mCameraParamters.previewCallback != null) {
                yuvReader = ImageReader.newInstance(previewWidth, previewHeight, ImageFormat.YUV_420_888, 2);
                yuvReader.setOnImageAvailableListener(yuvListener, backgroundHandler);
                surfaces.add(yuvReader.getSurface());
                previewBuilder.addTarget(yuvReader.getSurface());
            }
            previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            if (AppComm.baseSet != null && AppComm.baseSet.isActiveFaceDetection) {
                previewBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
            }
            previewBuilder.set(CaptureRequest.FLASH_MODE, isFlashOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            applyZoom(curZoom);

            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    if (cameraDevice == null) {
                        return;
                    }
                    captureSession = session;
                    updatePreview();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    LogUtil.e(TAG, "capture session configuration failed");
                }
            }, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            LogUtil.e(TAG, "cannot start preview: " + e);
        }
    }

    private void updatePreview() {
        if (captureSession == null || previewBuilder == null) {
            return;
        }
        try {
            captureSession.setRepeatingRequest(previewBuilder.build(), previewCaptureCallback, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            LogUtil.e(TAG, "setRepeatingRequest failed: " + e);
        }
    }

    private final CameraCaptureSession.CaptureCallback previewCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            if (mCameraParamters == null || mCameraParamters.faceDetectionListener == null || activeArray == null) {
                return;
            }
            Face[] faces = result.get(TotalCaptureResult.STATISTICS_FACES);
            if (faces == null) {
                return;
            }
            MyFace[] myFaces = new MyFace[faces.length];
            for (int i = 0; i < faces.length; i++) {
                myFaces[i] = new MyFace(faces[i], cameraId, activeArray.width(), activeArray.height());
            }
            mCameraParamters.faceDetectionListener.onFaceDetection(myFaces, previewWidth, previewHeight);
        }
    };

    private final ImageReader.OnImageAvailableListener yuvListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            try {
                CameraParamters params = mCameraParamters;
                if (params != null && params.previewCallback != null) {
                    // A new array per frame: the receivers keep references to the frames.
                    nv21Buffer = new byte[image.getWidth() * image.getHeight() * 3 / 2];
                    yuv420ToNv21(image, nv21Buffer);
                    params.previewCallback.onPreviewFrame(nv21Buffer, null);
                }
            } finally {
                image.close();
            }
        }
    };

    private final ImageReader.OnImageAvailableListener jpegListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireNextImage();
            if (image == null) {
                return;
            }
            final byte[] jpeg;
            try {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                jpeg = new byte[buffer.remaining()];
                buffer.get(jpeg);
            } finally {
                image.close();
            }
            final Camera.PictureCallback callback = pictureCallback;
            pictureCallback = null;
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPictureTaken(jpeg, null);
                    }
                });
            }
        }
    };

    /** Copies a YUV_420_888 image into NV21 (luma, then interleaved V and U). */
    private static void yuv420ToNv21(Image image, byte[] out) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        int pos = 0;
        ByteBuffer yBuffer = planes[0].getBuffer();
        int yRowStride = planes[0].getRowStride();
        for (int row = 0; row < height; row++) {
            yBuffer.position(row * yRowStride);
            yBuffer.get(out, pos, width);
            pos += width;
        }
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int uvRowStride = planes[1].getRowStride();
        int uvPixelStride = planes[1].getPixelStride();
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                int index = row * uvRowStride + col * uvPixelStride;
                out[pos++] = vBuffer.get(index);
                out[pos++] = uBuffer.get(index);
            }
        }
    }

    /** 拍照，结果为 JPEG，在主线程回调 */
    public void takePicture(Camera.PictureCallback callback) {
        if (cameraDevice == null || captureSession == null || jpegReader == null) {
            LogUtil.e(TAG, "takePicture: camera not ready");
            return;
        }
        try {
            pictureCallback = callback;
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(jpegReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            builder.set(CaptureRequest.FLASH_MODE, isFlashOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            builder.set(CaptureRequest.JPEG_ORIENTATION, getJpegOrientation());
            builder.set(CaptureRequest.JPEG_QUALITY, (byte) 60);
            Rect crop = previewBuilder.get(CaptureRequest.SCALER_CROP_REGION);
            if (crop != null) {
                builder.set(CaptureRequest.SCALER_CROP_REGION, crop);
            }
            captureSession.capture(builder.build(), null, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            pictureCallback = null;
            LogUtil.e(TAG, "takePicture failed: " + e);
        }
    }

    private int getJpegOrientation() {
        int rotation = mContext.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation * 90;
        if (isFrontCamera) {
            return (sensorOrientation + degrees) % 360;
        }
        return (sensorOrientation - degrees + 360) % 360;
    }

    /**
     * Focuses once on the screen point (x, y), (0, 0) meaning the centre; continuous focus returns
     * after 5 s. Returns false when the camera is not previewing.
     */
    public boolean startCameraFocus(float x, float y) {
        if (captureSession == null || previewBuilder == null || activeArray == null) {
            return false;
        }
        float fx = 0.5f;
        float fy = 0.5f;
        if ((x != 0 || y != 0) && AppComm.baseSet != null && AppComm.baseSet.screenWidth > 0 && AppComm.baseSet.screenHeight > 0) {
            // Same mapping as the Camera1 back-end: the preview fills the screen height or width.
            if ((float) previewWidth / previewHeight < (float) AppComm.baseSet.screenWidth / AppComm.baseSet.screenHeight) {
                fx = x / ((float) previewWidth / previewHeight * AppComm.baseSet.screenHeight);
                fy = y / AppComm.baseSet.screenHeight;
            } else {
                fx = x / AppComm.baseSet.screenWidth;
                fy = y / ((float) previewHeight / previewWidth * AppComm.baseSet.screenWidth);
            }
            fx = Math.max(0f, Math.min(1f, fx));
            fy = Math.max(0f, Math.min(1f, fy));
        }
        Rect crop = previewBuilder.get(CaptureRequest.SCALER_CROP_REGION);
        Rect area = crop != null ? crop : new Rect(0, 0, activeArray.width(), activeArray.height());
        int halfWidth = area.width() / 10;
        int halfHeight = area.height() / 10;
        int cx = area.left + (int) (fx * area.width());
        int cy = area.top + (int) (fy * area.height());
        Rect focusRect = new Rect(Math.max(area.left, cx - halfWidth), Math.max(area.top, cy - halfHeight),
                Math.min(area.right, cx + halfWidth), Math.min(area.bottom, cy + halfHeight));
        MeteringRectangle[] regions = {new MeteringRectangle(focusRect, MeteringRectangle.METERING_WEIGHT_MAX)};
        try {
            mainHandler.removeCallbacks(restoreContinuousFocus);
            previewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, regions);
            previewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, regions);
            previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            captureSession.capture(previewBuilder.build(), null, backgroundHandler);
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            updatePreview();
            mainHandler.postDelayed(restoreContinuousFocus, RESTORE_CONTINUOUS_FOCUS_MS);
            return true;
        } catch (CameraAccessException | IllegalStateException e) {
            LogUtil.e(TAG, "focus failed: " + e);
            return false;
        }
    }

    /** 手电筒开关 */
    public void cameraFlash(boolean lightOn) {
        isFlashOn = lightOn;
        if (!hasFlash || previewBuilder == null) {
            return;
        }
        previewBuilder.set(CaptureRequest.FLASH_MODE, lightOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        updatePreview();
    }

    /** Zoom levels run from 0 to the configured maxZoom, in tenths of magnification. */
    private int getZoomLevels() {
        int levels = AppComm.baseSet != null ? AppComm.baseSet.maxZoom : 0;
        return levels > 0 ? levels : (int) (maxDigitalZoom * 10);
    }

    private int getZoomStep() {
        return Math.max(1, (int) (getZoomLevels() * 0.1f));
    }

    public int zoomIn() {
        return setZoom(curZoom + getZoomStep());
    }

    public int zoomOut() {
        return setZoom(curZoom - getZoomStep());
    }

    /**
     * Zooms to level zoom (clamped to 0..maxZoom): magnification 1 + zoom / 10, at most the
     * camera's digital maximum. Returns the 1-based step shown to the user, as Camera1 does.
     */
    public int setZoom(int zoom) {
        int levels = getZoomLevels();
        curZoom = Math.max(0, Math.min(levels, zoom));
        if (previewBuilder != null) {
            applyZoom(curZoom);
            updatePreview();
        }
        return curZoom / getZoomStep() + 1;
    }

    private void applyZoom(int zoom) {
        if (activeArray == null || previewBuilder == null) {
            return;
        }
        float ratio = Math.min(maxDigitalZoom, 1f + zoom / 10f);
        int cropWidth = (int) (activeArray.width() / ratio);
        int cropHeight = (int) (activeArray.height() / ratio);
        int left = (activeArray.width() - cropWidth) / 2;
        int top = (activeArray.height() - cropHeight) / 2;
        previewBuilder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(left, top, left + cropWidth, top + cropHeight));
    }

    public void closeCamera() {
        try {
            cameraLock.acquire();
        } catch (InterruptedException e) {
            LogUtil.e(TAG, "interrupted while closing the camera");
            return;
        }
        try {
            mainHandler.removeCallbacks(restoreContinuousFocus);
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (jpegReader != null) {
                jpegReader.close();
                jpegReader = null;
            }
            if (yuvReader != null) {
                yuvReader.close();
                yuvReader = null;
            }
            previewBuilder = null;
        } finally {
            cameraLock.release();
        }
    }

    public void release() {
        closeCamera();
        stopBackgroundThread();
    }

    private void startBackgroundThread() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("Camera2Background");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
            } catch (InterruptedException e) {
                LogUtil.e(TAG, "interrupted while stopping the camera thread");
            }
            backgroundThread = null;
            backgroundHandler = null;
        }
    }
}
