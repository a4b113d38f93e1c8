/*
 * Holds a detected face as a box whose edges are fractions of the frame's width and height, built
 * from either a Camera1 or a Camera2 face. For camera id 1 each constructor mirrors the box
 * horizontally, except on one device model where it flips it vertically instead.
 */
package brirorio.helpermax.util.grafika.bean;

import android.hardware.Camera;
import android.hardware.camera2.params.Face;
import android.os.Build;

import androidx.annotation.RequiresApi;

import brirorio.helpermax.util.DeviceModelUtil;

public class MyFace {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public MyFace(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Camera.Face rectangles use a -1000 to 1000 range on each axis, which is remapped here to 0
     * to 1.
     */
    public MyFace(Camera.Face camera1face, int cameraID, int width, int height) {

        // Example: width 1280 and rect.left -500 give 640 * 0.5 = 320, and then left1 = 320 / 1280
        // = 0.25; width / 2 is integer division and the int cast truncates.
        int resultx = (int) (width / 2 * (1 + (float) camera1face.rect.left / 1000));
        int resulty = (int) (height / 2 * (1 + (float) camera1face.rect.top / 1000));
        int resultx1 = (int) (width / 2 * (1 + (float) camera1face.rect.right / 1000));
        int resulty1 = (int) (height / 2 * (1 + (float) camera1face.rect.bottom / 1000));
        float left1 = resultx / (float) width;
        float top1 = resulty / (float) height;
        float right1 = resultx1 / (float) width;
        float bottom1 = resulty1 / (float) height;
        // Mirroring swaps edges, so the box stays ordered: a box from 0.2 to 0.4 becomes 0.6 to
        // 0.8.
        if (cameraID == 1) {
            if (DeviceModelUtil.isNexus6()) {
                this.left = left1;
                this.right = right1;
                this.top = 1 - bottom1;
                this.bottom = 1 - top1;
            } else {
                this.left = 1 - right1;
                this.right = 1 - left1;
                this.top = top1;
                this.bottom = bottom1;
            }
        } else {
            this.left = left1;
            this.right = right1;
            this.bottom = bottom1;
            this.top = top1;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyFace(Face camera2face, int cameraID, int width, int height) {
        float left1 = (camera2face.getBounds().left * 1.0f / width);
        float top1 = (camera2face.getBounds().top * 1.0f / height);
        float right1 = (camera2face.getBounds().right *1.0f / width);
        float bottom1 = (camera2face.getBounds().bottom *1.0f / height);
        if (cameraID == 1) {
            if (DeviceModelUtil.isNexus6()) {
                this.left = left1;
                this.right = right1;
                this.top = 1 - bottom1;
                this.bottom = 1 - top1;
            } else {
                this.left = 1 - right1;
                this.right = 1 - left1;
                this.top = top1;
                this.bottom = bottom1;
            }
        } else {
            this.left = left1;
            this.right = right1;
            this.bottom = bottom1;
            this.top = top1;
        }
    }
}
