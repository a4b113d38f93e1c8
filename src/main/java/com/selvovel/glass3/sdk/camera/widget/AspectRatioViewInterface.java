package com.selvovel.glass3.sdk.camera.widget;

/**
 * A camera preview view that keeps a requested width/height ratio.
 */
public interface AspectRatioViewInterface {
    void setAspectRatio(double aspectRatio);

    void onResume();

    void onPause();
}
