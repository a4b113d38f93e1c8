// Stand-in for the USB camera library's UVC camera, opened on a USBMonitor control block. No camera
// descriptors can be read here, so it offers the sizes in SIZES and fixed 0..100 focus and exposure
// ranges. No device sends frames: a run hands a preview frame in with frame(data), which reaches the
// frame callback while the preview runs.
package com.serenegiant.usb;

import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UVCCamera {
    /** The frame format CameraClient asks for as 4. */
    public static final int PIXEL_FORMAT_YUV420SP = 4;

    private static final int FRAME_FORMAT_MJPEG = 1;
    private static final List<Size> SIZES = Arrays.asList(new Size(640, 480), new Size(1280, 720), new Size(1920, 1080));
    private static final int CONTROL_MIN = 0;
    private static final int CONTROL_MAX = 100;
    private static final int CONTROL_DEF = 50;

    private USBMonitor.UsbControlBlock ctrlBlock;
    private Size previewSize = SIZES.get(0);
    private int frameFormat = FRAME_FORMAT_MJPEG;
    private Surface previewDisplay;
    private IFrameCallback frameCallback;
    private boolean previewing;
    private boolean autoFocus = true;
    private boolean autoExposure = true;
    private int focus = CONTROL_DEF;
    private int exposure = CONTROL_DEF;

    public synchronized void open(USBMonitor.UsbControlBlock block) {
        if (block == null || !block.isOpen()) {
            throw new UnsupportedOperationException("device is not open");
        }
        ctrlBlock = block;
    }

    public List<Size> getSupportedSizeList() {
        return new ArrayList<>(SIZES);
    }

    public String getSupportedSize() {
        return SIZES.toString();
    }

    public void setPreviewSize(int width, int height) {
        setPreviewSize(width, height, frameFormat);
    }

    public void setPreviewSize(int width, int height, int frameFormat) {
        setPreviewSize(width, height, 1, 30, frameFormat, 1.0f);
    }

    /** Throws IllegalArgumentException for a size the camera does not offer. */
    public synchronized void setPreviewSize(int width, int height, int minFps, int maxFps, int frameFormat, float bandwidthFactor) {
        Size size = new Size(width, height);
        if (!SIZES.contains(size) || minFps > maxFps) {
            throw new IllegalArgumentException("unsupported preview " + size + " " + minFps + "-" + maxFps + "fps");
        }
        previewSize = size;
        this.frameFormat = frameFormat;
    }

    public synchronized void setPreviewDisplay(Surface surface) {
        previewDisplay = surface;
    }

    public synchronized void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        frameCallback = callback;
    }

    public synchronized void startPreview() {
        if (ctrlBlock != null) {
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        previewing = false;
    }

    public synchronized void destroy() {
        stopPreview();
        frameCallback = null;
        previewDisplay = null;
        ctrlBlock = null;
    }

    /** Hands one preview frame to the frame callback, as the device would; false when none takes it. */
    public boolean frame(byte[] data) {
        IFrameCallback callback;
        synchronized (this) {
            callback = previewing ? frameCallback : null;
        }
        if (callback == null) {
            return false;
        }
        callback.onFrame(ByteBuffer.wrap(data).asReadOnlyBuffer());
        return true;
    }

    /** Reads the control values from the device; the stand-in's values are its own, so none change. */
    public void updateCameraParams() {
    }

    public synchronized void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public synchronized boolean getAutoFocus() {
        return autoFocus;
    }

    public synchronized void setFocus(int focus) {
        this.focus = clamp(focus);
    }

    public synchronized int getFocus() {
        return focus;
    }

    public int getFocusMin() {
        return CONTROL_MIN;
    }

    public int getFocusDef() {
        return CONTROL_DEF;
    }

    public synchronized void resetFocus() {
        focus = CONTROL_DEF;
    }

    public synchronized void setExposureMode(boolean auto) {
        autoExposure = auto;
    }

    public synchronized void setExposure(int exposure) {
        this.exposure = clamp(exposure);
    }

    public int getExposureMin() {
        return CONTROL_MIN;
    }

    public int getExposureMax() {
        return CONTROL_MAX;
    }

    public int getExposureDef() {
        return CONTROL_DEF;
    }

    private static int clamp(int value) {
        return Math.max(CONTROL_MIN, Math.min(CONTROL_MAX, value));
    }
}
