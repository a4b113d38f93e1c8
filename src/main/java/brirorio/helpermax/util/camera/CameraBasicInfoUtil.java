/*
 * Probes each camera once and stores what it finds in AppComm settings: the expected preview
 * resolution, max zoom, continuous video focus support and whether an assist camera exists. It
 * uses the camera2 path through DeviceManager and Camera2Util when isSupportCamera2 is set, and
 * otherwise opens each legacy Camera in turn. It then saves and reloads the video settings. The
 * listener gets true when every step worked and false for each camera that failed to open or be
 * queried on the legacy path.
 */
package brirorio.helpermax.util.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.camera.camera2utils.Camera2Util;
import brirorio.helpermax.util.camera.camera2utils.DeviceManager;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CameraBasicInfoUtil {
    private String TAG="CameraBasicInfoUtil";
    /**
     * Holds the camera being probed on the legacy path; the finally block releases it after each
     * index, so only one camera is open at a time.
     */
    private Camera _currentCamera;
    /**
     * Must be set before getCamereSettingInfo, which calls it without a null check.
     */
    private Defines.OnCameraOperationListener cameraOperationListener;
    public void setOpenCameraListener(Defines.OnCameraOperationListener cameraOpenListener){
        this.cameraOperationListener=cameraOpenListener;
    }
    public void getCamereSettingInfo(Context context) {
        boolean successInitCameraInfo = true;
        if(AppComm.videoSetting.isSupportCamera2) {
            DeviceManager manager=new DeviceManager(context);
            String[] cameraIdList = manager.getCameraIdList();
            // On this path a failure only skips the final success callback; the listener is never
            // told false.
            if(cameraIdList.length<1) {
                successInitCameraInfo =false;
                LogUtil.e(TAG,"Camera list < 0");
            }
            for (int i=0; i<cameraIdList.length; i++) {
                String cameraId=cameraIdList[i];
                StreamConfigurationMap configMap = manager.getConfigMap(cameraId);
                List<CameraSize> supportPreviewSize = Camera2Util.getPreviewSizeList(configMap);
                // A null size list ends the loop, so any cameras after it get no expected preview
                // resolution.
                if(supportPreviewSize==null) {
                    break;
                }
                // The camera id is parsed as an int, so a non-numeric id throws
                // NumberFormatException out of this method.
                AppComm.videoSetting.getExpectPreviewResolution(Integer.parseInt(cameraId),supportPreviewSize);
            }
            // The camera2 branch of getMaxZoom reads every camera by itself, so no parameters or
            // index are needed.
            getMaxZoom(null,0);
        } else {
             int g_NumberOfCameras = Camera.getNumberOfCameras();
            // Two or more cameras mean an assist camera exists.
            if(g_NumberOfCameras>=2){
                AppComm.baseSet.hasAssistCamera=true;
            }else{
                AppComm.baseSet.hasAssistCamera=false;
            }
            for (int i = 0; i < g_NumberOfCameras; i++) {
                try {
                    _currentCamera = Camera.open(i);
                    getCameraBasicData(i);
                } catch (Exception e) {
                    // The loop goes on to the next camera, so the listener can get false once per
                    // failing camera, and the closing true is skipped.
                    successInitCameraInfo = false;
                    cameraOperationListener.onOpenCameraResult(false);
                } finally {
                    if (_currentCamera != null) {
                        _currentCamera.release();
                        _currentCamera = null;
                    }
                }
            }
        }
        // Settings are saved and reloaded on both paths, whether or not probing succeeded.
        AppComm.videoSetting.save();
        AppComm.videoSetting.loadCameraData(context);
        if (successInitCameraInfo)
            cameraOperationListener.onOpenCameraResult(true);
    }

    private void getCameraBasicData(int index){
        Camera.Parameters cameraParamterobj = getCameraParam();
        List<Camera.Size> cameraPreviewList = cameraParamterobj.getSupportedPreviewSizes();
        getMaxZoom(cameraParamterobj,index);
        // Continuous video focus support is recorded only for camera 0.
        if(index==0){
            boolean isSupportContiniousFocus = cameraParamterobj.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            AppComm.baseSet.isSupportContiniousFocus = isSupportContiniousFocus;
        }
        AppComm.videoSetting.getExpectPreviewResolution(index,toCameraSize(cameraPreviewList));
    }

    private List<CameraSize> toCameraSize(List<Camera.Size> list) {
        List<CameraSize> sizeList=new ArrayList<>();
        for (Camera.Size size : list) {
            CameraSize cameraSize=new CameraSize(size.width,size.height);
            sizeList.add(cameraSize);
        }
        return sizeList;
    }

    private Camera.Parameters getCameraParam() {
        Camera.Parameters cameraParamterobj = _currentCamera.getParameters();
        List<Integer> supportList = cameraParamterobj.getSupportedPictureFormats();
        // JPEG is preferred; RGB_565 is used only when JPEG is not supported.
        if (supportList.contains(ImageFormat.JPEG)) {
            cameraParamterobj.setPictureFormat(ImageFormat.JPEG);
        } else {
            cameraParamterobj.setPictureFormat(ImageFormat.RGB_565);
        }
        return cameraParamterobj;
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private int getMaxZoom(Camera.Parameters cameraPara,int index) {
        int maxzoom = 0;
        if (AppComm.videoSetting.isSupportCamera2) {
            CameraManager manager = (CameraManager) AppComm.getContext().getSystemService(Context.CAMERA_SERVICE);
            try {
                for (String cameraId : manager.getCameraIdList()) {
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                    // The camera2 max digital zoom is a float ratio, scaled by 10 and truncated;
                    // for example 4.0 gives 40 and 7.99 gives 79.
                    maxzoom = (int) (characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) * 10);
                    // Id "0" is the main camera; every other id writes assistMaxZoom, so with
                    // several extra cameras the last one listed wins, and the return value is the
                    // last camera's zoom.
                    if(cameraId.equals("0")) {
                        AppComm.baseSet.maxZoom = maxzoom;
                    }else {
                        AppComm.baseSet.assistMaxZoom = maxzoom;
                    }
                }
            } catch (Exception e) { }

        } else {
            maxzoom = cameraPara.getMaxZoom();
            if(index==0) {
                AppComm.baseSet.maxZoom = maxzoom;
            }else {
                AppComm.baseSet.assistMaxZoom = maxzoom;
            }

        }
        // Saved on every call, which means once per camera on the legacy path.
        AppComm.baseSet.Save();
        return maxzoom;
    }
}
