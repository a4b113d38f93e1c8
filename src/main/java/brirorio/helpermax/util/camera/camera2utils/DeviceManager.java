package brirorio.helpermax.util.camera.camera2utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;

import brirorio.helpermax.util.LogUtil;

/**
 * Thin wrapper of the Camera2 CameraManager: camera ids and their stream configurations.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DeviceManager {
    private static final String TAG = "DeviceManager";
    private final CameraManager cameraManager;

    public DeviceManager(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /** 相机 id 列表，出错时为空数组 */
    public String[] getCameraIdList() {
        if (cameraManager == null) {
            return new String[0];
        }
        try {
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException | RuntimeException e) {
            LogUtil.e(TAG, "getCameraIdList failed: " + e.getMessage());
            return new String[0];
        }
    }

    public CameraCharacteristics getCharacteristics(String cameraId) {
        if (cameraManager == null) {
            return null;
        }
        try {
            return cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException | RuntimeException e) {
            LogUtil.e(TAG, "getCameraCharacteristics(" + cameraId + ") failed: " + e.getMessage());
            return null;
        }
    }

    /** 相机的输出流配置，取不到时为 null */
    public StreamConfigurationMap getConfigMap(String cameraId) {
        CameraCharacteristics characteristics = getCharacteristics(cameraId);
        if (characteristics == null) {
            return null;
        }
        return characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
    }
}
