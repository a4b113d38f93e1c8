/*
 * Holds picture and preview sizes plus the preview frame and face detection callbacks as one set
 * of camera settings.
 */
package brirorio.helpermax.util.camera;

import android.hardware.Camera;

import brirorio.helpermax.listener.MyFaceDetectListener;

public class CameraParamters {
    public int pictrueWidth;
    public int pictrueHeight;
    public int previewWidth;
    public int previewHeight;
    public Camera.PreviewCallback previewCallback;
    public MyFaceDetectListener faceDetectionListener;
}
