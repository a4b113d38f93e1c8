/*
 * Wraps a UVCCamera as an ICamera, holding the context, orientation and camera passed to the
 * three-argument constructor. Only some methods do work: getSupportedSizeList and stopPreview call
 * the wrapped UVCCamera, and setCameraParameter and setICameraClientFrameCallback just store their
 * argument. The other methods are empty or return null.
 */
package brirorio.helpermax.camera;

import android.content.Context;

import com.serenegiant.usb.ICameraClientFrameCallback;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.UVCCamera;

import java.util.List;

import com.serenegiant.usb.CameraParameter;
import brirorio.helpermax.camera.impl.ICamera;

/**
 * USB摄像头相关操作  使用UVCCamera对象调方法
 */

public class UsbCamera implements ICamera {


    public UVCCamera mUVCCamera;//USB摄像机对象
    public Context mContext;
    public static final int DEFAULT_PREVIEW_WIDTH = 640;
    public static final int DEFAULT_PREVIEW_HEIGHT = 480;
    public int orientation;//方向
    public boolean isPreView = false;

    public ICameraClientFrameCallback frameCallback;
    public CameraParameter mCameraParameter;

    /**
     * Leaves mUVCCamera null, so getSupportedSizeList and stopPreview need the other constructor,
     * or an assignment to the public field, first.
     */
    public UsbCamera(){}

    public UsbCamera(Context mContext, int ori, UVCCamera usbCamera) {
        this.orientation = ori; //方向
        this.mUVCCamera = usbCamera;
        this.mContext = mContext;
    }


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

    /**
     * USB摄像头支持的大小 {USB摄像头直接调mUVCCamera.getSupportedSizeList()}
     */
    public List<Size> getSupportedSizeList() {
        List<Size> sizes = mUVCCamera.getSupportedSizeList();
        return sizes;
    }

    @Override
    public boolean setCameraParameter(CameraParameter cameraParameter) {

        this.mCameraParameter = cameraParameter;
        // The parameter is kept in mCameraParameter, yet the result is false in every case.
        return false;
    }

    @Override
    public CameraParameter getCameraParameter() {
        return null;
    }

    @Override
    public void stopPreview() {
        // The flag is cleared before the library call, so it reads false even if stopPreview on
        // the UVCCamera throws.
        isPreView = false;
        mUVCCamera.stopPreview(); //停止USB摄像机的预览
    }

    @Override
    public void setICameraClientFrameCallback(ICameraClientFrameCallback frameCallback) {
        this.frameCallback = frameCallback;

    }
}
