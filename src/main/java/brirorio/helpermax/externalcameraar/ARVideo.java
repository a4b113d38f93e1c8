package brirorio.helpermax.externalcameraar;

import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

import brirorio.AppComm;
import brirorio.helpermax.util.LogUtil;
import cn.easyar.DelayedCallbackScheduler;

/**
 * A looping video decoded into an external texture for a VideoRenderer: it plays while its target
 * is found and pauses while the target is lost. update() latches the newest frame and must run on
 * the GL thread that owns the texture.
 */
public class ARVideo {
    private static final String TAG = "ARVideo";

    private MediaPlayer player;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private volatile boolean frameAvailable;
    private boolean hasFrame;
    private boolean prepared;
    private boolean found;

    /** Plays a video from the app's assets. */
    public void openVideoFile(String assetPath, int texId, DelayedCallbackScheduler scheduler) {
        try {
            AssetFileDescriptor fd = AppComm.getContext().getAssets().openFd(assetPath);
            try {
                open(texId).setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                fd.close();
            }
            prepare();
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "cannot open asset video " + assetPath + ": " + e);
            dispose();
        }
    }

    /** Plays a video from a file path or URL. */
    public void openStreamingVideo(String path, int texId, DelayedCallbackScheduler scheduler) {
        try {
            open(texId).setDataSource(path);
            prepare();
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "cannot open video " + path + ": " + e);
            dispose();
        }
    }

    private MediaPlayer open(int texId) {
        dispose();
        surfaceTexture = new SurfaceTexture(texId);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                frameAvailable = true;
            }
        });
        surface = new Surface(surfaceTexture);
        player = new MediaPlayer();
        player.setSurface(surface);
        player.setLooping(true);
        return player;
    }

    private void prepare() {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (found) {
                    mp.start();
                }
            }
        });
        player.prepareAsync();
    }

    public void onFound() {
        found = true;
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void onLost() {
        found = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Latches the newest decoded frame into the texture. */
    public void update() {
        if (surfaceTexture != null && frameAvailable) {
            frameAvailable = false;
            surfaceTexture.updateTexImage();
            hasFrame = true;
        }
    }

    /** True once a frame has been latched into the texture. */
    public boolean isRenderTextureAvailable() {
        return hasFrame;
    }

    public void dispose() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        prepared = false;
        hasFrame = false;
        frameAvailable = false;
    }
}
