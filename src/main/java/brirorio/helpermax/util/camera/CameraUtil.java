/*
 * Tells whether the device has more than one camera, using camera2 or the legacy API depending on
 * isSupportCamera2.
 */
package brirorio.helpermax.util.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import brirorio.AppComm;

public class CameraUtil {
    /**
     * Fetched once when the class loads, so AppComm's context must already be available the first
     * time CameraUtil is used.
     */
    private static  CameraManager manager = (CameraManager) AppComm.getContext().getSystemService(Context.CAMERA_SERVICE);
    public static boolean hasFrontCamera(){
        boolean hasFrontCamera=false;
        if(AppComm.videoSetting.isSupportCamera2) {
            try {
                // Only the number of cameras is counted, not which way they face; an access error
                // leaves the result false.
                hasFrontCamera = manager.getCameraIdList().length>1?true:false;
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }else {
            hasFrontCamera = Camera.getNumberOfCameras()>1?true:false;
        }
        return hasFrontCamera;
    }
}
