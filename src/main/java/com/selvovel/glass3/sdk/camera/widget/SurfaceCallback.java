package com.selvovel.glass3.sdk.camera.widget;

import android.view.Surface;

/**
 * Lifecycle of the Surface that CameraTextureView wraps around its SurfaceTexture.
 */
public interface SurfaceCallback {
    void onSurfaceCreated(Surface surface);

    void onSurfaceChanged(Surface surface, int width, int height);

    void onSurfaceDestroy(Surface surface);

    void onSurfaceUpdate(Surface surface);
}
