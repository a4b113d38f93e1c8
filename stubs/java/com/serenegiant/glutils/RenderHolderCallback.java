// Stand-in for the USB camera library's renderer callback.
package com.serenegiant.glutils;

import android.view.Surface;

public interface RenderHolderCallback {
    void onCreate(Surface surface);

    void onFrameAvailable();

    void onDestroy();
}
