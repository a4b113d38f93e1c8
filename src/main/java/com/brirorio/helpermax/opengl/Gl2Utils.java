package com.brirorio.helpermax.opengl;

import android.opengl.Matrix;

public class Gl2Utils {

    /**
     * Fills matrix with a projection that shows the whole image inside the view, keeping its
     * aspect ratio (letterbox or pillarbox). A zero size leaves the identity.
     */
    public static void getCenterInsideMatrix(float[] matrix, int imgWidth, int imgHeight, int viewWidth, int viewHeight) {
        if (imgWidth <= 0 || imgHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            Matrix.setIdentityM(matrix, 0);
            return;
        }
        float viewRatio = (float) viewWidth / viewHeight;
        float imgRatio = (float) imgWidth / imgHeight;
        float[] projection = new float[16];
        float[] camera = new float[16];
        if (imgRatio > viewRatio) {
            // Wider image: full width, bars above and below.
            Matrix.orthoM(projection, 0, -1, 1, -imgRatio / viewRatio, imgRatio / viewRatio, 1, 3);
        } else {
            Matrix.orthoM(projection, 0, -viewRatio / imgRatio, viewRatio / imgRatio, -1, 1, 1, 3);
        }
        Matrix.setLookAtM(camera, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0);
        Matrix.multiplyMM(matrix, 0, projection, 0, camera, 0);
    }
}
