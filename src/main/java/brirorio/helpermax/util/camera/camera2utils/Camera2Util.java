package brirorio.helpermax.util.camera.camera2utils;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;

import brirorio.helpermax.util.camera.CameraSize;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Util {

    /**
     * Preview sizes a SurfaceTexture output supports; null when the map is missing or lists none.
     */
    public static List<CameraSize> getPreviewSizeList(StreamConfigurationMap configMap) {
        if (configMap == null) {
            return null;
        }
        Size[] sizes = configMap.getOutputSizes(SurfaceTexture.class);
        if (sizes == null || sizes.length == 0) {
            return null;
        }
        List<CameraSize> list = new ArrayList<>(sizes.length);
        for (Size size : sizes) {
            list.add(new CameraSize(size.getWidth(), size.getHeight()));
        }
        return list;
    }
}
