package brirorio.helpermax.camera.impl;

import com.serenegiant.usb.ICameraClientFrameCallback;

import com.serenegiant.usb.CameraParameter;

/**
 * 安卓系统摄像头相关的方法接口
 */

public interface ICamera {

    /**
     * 获取自定义的摄像头类型
     */
    Enum getCameraType();

    /**
     * 打开摄像机
     *
     * @param cameraParameter 摄像机参数
     */
    void open(CameraParameter cameraParameter);

    /**
     * 关闭
     */
    void close();

    /**
     * 启动预览
     */
    void rePriView();

    /**
     * 摄像机资源释放
     */
    void release();

    /**
     * 设置摄像机参数
     *
     * @param mCameraParameter
     */
    boolean setCameraParameter(CameraParameter mCameraParameter);

    /**
     * 获取摄像机参数
     */
    CameraParameter getCameraParameter();


    /**
     * 停止预览
     */
    void stopPreview();


    /**
     * usb
     *
     * @param frameCallback callback
     */
    void setICameraClientFrameCallback(ICameraClientFrameCallback frameCallback);


}
