/*
 * Callback receiving detected faces along with the camera frame width and height.
 */
package brirorio.helpermax.listener;

import brirorio.helpermax.util.grafika.bean.MyFace;

public interface MyFaceDetectListener {
    void onFaceDetection(MyFace[] faces, int cameraWidth, int cameraHeight);
}
