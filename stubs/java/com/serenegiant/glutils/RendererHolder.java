// Stand-in for the USB camera library's renderer: getSurface() is the surface a camera draws into,
// and each frame drawn there is reported with onFrameAvailable. The library copies the frames to the
// added display surfaces with OpenGL; the stand-in has no GL renderer and only keeps them.
package com.serenegiant.glutils;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class RendererHolder {
    private final RenderHolderCallback callback;
    private final Map<Integer, Surface> displays = new HashMap<>();
    private SurfaceTexture texture;
    private Surface surface;

    public RendererHolder(int width, int height, RenderHolderCallback callback) {
        this.callback = callback;
        texture = new SurfaceTexture(0);
        texture.setDefaultBufferSize(width, height);
        texture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                if (RendererHolder.this.callback != null) {
                    RendererHolder.this.callback.onFrameAvailable();
                }
            }
        });
        surface = new Surface(texture);
        if (callback != null) {
            callback.onCreate(surface);
        }
    }

    public synchronized Surface getSurface() {
        return surface;
    }

    public synchronized void resize(int width, int height) {
        if (texture != null) {
            texture.setDefaultBufferSize(width, height);
        }
    }

    public synchronized void addSurface(int id, Surface display, boolean isRecordable) {
        displays.put(id, display);
    }

    public synchronized void removeSurface(int id) {
        displays.remove(id);
    }

    public void release() {
        synchronized (this) {
            if (surface == null) {
                return;
            }
            displays.clear();
            surface.release();
            texture.release();
            surface = null;
            texture = null;
        }
        if (callback != null) {
            callback.onDestroy();
        }
    }
}
