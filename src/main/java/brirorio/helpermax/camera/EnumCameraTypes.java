package brirorio.helpermax.camera;

/**
 * 相关的API  通过摄像头cameraID来调用
 */

public class EnumCameraTypes {

    /**
     * 主摄像头的cameraID
     */
    public static int MainCameraId = 0;
    /**
     * 内置摄像头的cameraID
     */
    public static int AssetCameraId = 1;
    /**
     * USB摄像头的cameraID
     */
    public static int UsbCameraId = 2;

}
