/*
 * Implements ICamera for the main camera with no behavior of its own: every method body is empty
 * or returns null or false. Opening, preview and release calls do nothing, and setCameraParameter
 * reports false. Nothing in this class reads cameraId.
 */
package brirorio.helpermax.camera;

import com.serenegiant.usb.ICameraClientFrameCallback;

import com.serenegiant.usb.CameraParameter;
import brirorio.helpermax.camera.impl.ICamera;

/**
 * 终端大屏主摄像头（HSC）相关的操作
 */

public class MainCamera implements ICamera {

    public int cameraId = 1;

    @Override
    public Enum getCameraType() {
        return null;
    }

    @Override
    public void open(CameraParameter cameraParameter) {

    }

    @Override
    public void close() {

    }

    @Override
    public void rePriView() {

    }

    @Override
    public void release() {

    }

    @Override
    public boolean setCameraParameter(CameraParameter cameraParameter) {
        return false;
    }

    @Override
    public CameraParameter getCameraParameter() {
        return null;
    }

    @Override
    public void stopPreview() {

    }

    @Override
    public void setICameraClientFrameCallback(ICameraClientFrameCallback frameCallback) {

    }


}
