package brirorio.helpermax.glass.barcode.zxing;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import brirorio.helpermax.util.LogUtil;

/**
 * 相机扫码：shows the back camera on a SurfaceView, decodes the part of each preview frame that
 * lies under the crop view, and reports the first code found. After a result no frame is decoded
 * until {@link #reScan()}.
 */
public class ScanManager implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** 扫码模式：一维码 */
    public static final int BARCODE_MODE = 0x100;
    /** 扫码模式：二维码 */
    public static final int QRCODE_MODE = 0x200;
    /** 扫码模式：全部 (768) */
    public static final int ALL_MODE = 0x300;

    private static final String TAG = "ScanManager";
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000;

    private final Activity activity;
    private final SurfaceView surfaceView;
    private final View scanArea;
    private final ImageView scanLine;
    private final ScanListener listener;
    private final boolean isAutoFocus;

    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;

    private Camera camera;
    private int previewWidth, previewHeight;
    private int displayOrientation;
    private boolean hasSurface;
    private boolean resumed;
    private boolean scanning;

    /**
     * @param containerView the scan screen; its area is decoded when there is no crop view
     * @param cropView      the frame the user aims at; only this part of the preview is decoded
     * @param scanMode      {@link #BARCODE_MODE}, {@link #QRCODE_MODE} or {@link #ALL_MODE}
     * @param isAutoFocus   whether the camera keeps focusing by itself (是否支持自动调焦)
     */
    public ScanManager(Activity activity, SurfaceView surfaceView, RelativeLayout containerView,
                       RelativeLayout cropView, ImageView scanLine, int scanMode,
                       ScanListener listener, boolean isAutoFocus) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.scanArea = cropView != null ? cropView : containerView;
        this.scanLine = scanLine;
        this.listener = listener;
        this.isAutoFocus = isAutoFocus;
        reader.setHints(decodeHints(scanMode));
        decodeThread = new HandlerThread("ScanDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        surfaceView.getHolder().addCallback(this);
        hasSurface = surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid();
    }

    /**
     * zxing hints for a scan mode; shared with SimpleDecodeThread.
     */
    public static Map<DecodeHintType, Object> decodeHints(int scanMode) {
        List<BarcodeFormat> formats = new ArrayList<>();
        if ((scanMode & BARCODE_MODE) != 0) {
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.UPC_E);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.CODE_93);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.ITF);
            formats.add(BarcodeFormat.CODABAR);
        }
        if ((scanMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return hints;
    }

    public void onResume() {
        resumed = true;
        scanning = true;
        if (hasSurface) {
            openCamera(surfaceView.getHolder());
        }
        if (scanLine != null) {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.95f);
            animation.setDuration(3000);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            scanLine.startAnimation(animation);
        }
    }

    public void onPause() {
        resumed = false;
        closeCamera();
        if (scanLine != null) {
            scanLine.clearAnimation();
        }
    }

    public void onDestroy() {
        onPause();
        surfaceView.getHolder().removeCallback(this);
        decodeThread.quit();
    }

    /** 重新扫描：decode frames again after a result. */
    public void reScan() {
        scanning = true;
        requestFrame();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (resumed) {
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
            Camera.getCameraInfo(cameraId, info);
            camera = Camera.open(cameraId);
            displayOrientation = (info.orientation - displayDegrees() + 360) % 360;
            camera.setDisplayOrientation(displayOrientation);

            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(size.width, size.height);
            List<String> focusModes = parameters.getSupportedFocusModes();
            boolean periodicFocus = false;
            if (isAutoFocus && focusModes != null) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    periodicFocus = true;
                }
            }
            camera.setParameters(parameters);
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            if (periodicFocus) {
                mainHandler.post(autoFocusTask);
            }
            requestFrame();
        } catch (Exception e) {
            LogUtil.e(TAG, "open camera failed", e);
            closeCamera();
            listener.scanError(e);
        }
    }

    private void closeCamera() {
        mainHandler.removeCallbacks(autoFocusTask);
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private final Runnable autoFocusTask = new Runnable() {
        @Override
        public void run() {
            if (camera == null) {
                return;
            }
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                LogUtil.e(TAG, "autoFocus failed: " + e.getMessage());
            }
            mainHandler.postDelayed(this, AUTO_FOCUS_INTERVAL_MS);
        }
    };

    private int displayDegrees() {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The size whose aspect ratio is nearest to the surface's, largest first, at most 1920 wide.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        int w = Math.max(surfaceView.getWidth(), surfaceView.getHeight());
        int h = Math.min(surfaceView.getWidth(), surfaceView.getHeight());
        double target = (w > 0 && h > 0) ? (double) w / h : 16.0 / 9;
        Camera.Size best = sizes.get(0);
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (size.width > 1920) {
                continue;
            }
            double diff = Math.abs((double) size.width / size.height - target);
            if (diff < bestDiff - 0.01 || (diff <= bestDiff + 0.01 && size.width > best.width)) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }

    private void requestFrame() {
        if (camera != null && scanning) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (!scanning || camera == null || data == null) {
            return;
        }
        final int width = previewWidth;
        final int height = previewHeight;
        final Rect rect = frameRect(width, height);
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, width, height, rect);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!resumed || !scanning) {
                            return;
                        }
                        if (result != null) {
                            scanning = false;
                            listener.scanResult(result, new Bundle());
                        } else {
                            requestFrame();
                        }
                    }
                });
            }
        });
    }

    private Result decode(byte[] data, int width, int height, Rect rect) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    rect.left, rect.top, rect.width(), rect.height(), false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * Maps the scan area on screen to preview-frame coordinates, taking the display rotation of
     * the camera into account; the whole frame when the area is unknown.
     */
    private Rect frameRect(int pw, int ph) {
        int sw = surfaceView.getWidth();
        int sh = surfaceView.getHeight();
        if (scanArea == null || sw == 0 || sh == 0 || scanArea.getWidth() == 0) {
            return new Rect(0, 0, pw, ph);
        }
        int[] s = new int[2];
        int[] c = new int[2];
        surfaceView.getLocationInWindow(s);
        scanArea.getLocationInWindow(c);
        Rect r = new Rect(c[0] - s[0], c[1] - s[1],
                c[0] - s[0] + scanArea.getWidth(), c[1] - s[1] + scanArea.getHeight());
        Rect f;
        switch (displayOrientation) {
            case 90:
                f = new Rect(r.top * pw / sh, (sw - r.right) * ph / sw, r.bottom * pw / sh, (sw - r.left) * ph / sw);
                break;
            case 180:
                f = new Rect((sw - r.right) * pw / sw, (sh - r.bottom) * ph / sh, (sw - r.left) * pw / sw, (sh - r.top) * ph / sh);
                break;
            case 270:
                f = new Rect((sh - r.bottom) * pw / sh, r.left * ph / sw, (sh - r.top) * pw / sh, r.right * ph / sw);
                break;
            default:
                f = new Rect(r.left * pw / sw, r.top * ph / sh, r.right * pw / sw, r.bottom * ph / sh);
                break;
        }
        if (!f.intersect(0, 0, pw, ph) || f.width() < 16 || f.height() < 16) {
            f.set(0, 0, pw, ph);
        }
        return f;
    }
}
