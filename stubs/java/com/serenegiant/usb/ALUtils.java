// Stand-in for the USB camera library's still-image helper: saves an NV21 (YUV420SP) frame as JPEG.
package com.serenegiant.usb;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ALUtils {
    private static final String TAG = "ALUtils";

    public static boolean saveFrameToFile(byte[] frame, int width, int height, String path) {
        if (frame == null || frame.length < width * height * 3 / 2) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            return new YuvImage(frame, ImageFormat.NV21, width, height, null)
                    .compressToJpeg(new Rect(0, 0, width, height), 90, out);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "saveFrameToFile " + path, e);
            return false;
        }
    }
}
