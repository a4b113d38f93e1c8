package brirorio.helpermax.externalcameraar;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import brirorio.AppComm;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.grafika.TextureMovieEncoder;
import brirorio.helpermax.util.grafika.filter.StickFilter;
import cn.easyar.CameraParameters;

/**
 * Bridge between the camera renderer and HelloAR in AR mode: runs HelloAR on the renderer's GL
 * thread, feeds it the camera frames, hands the AR picture to the recorder (with the watermark
 * filter) and adds or removes image markers. Without AR mode, or before the GL surface exists,
 * every call does nothing.
 */
public class ArUtil {
    private static final String TAG = "ArUtil";
    /** 远端标注生成的标记图数量，与 HelloAR 的动态标记上限一致 */
    private static final int MARK_FILES = 4;

    private static ArUtil instance;

    private Context context;
    private volatile HelloAR helloAR;
    private TextureMovieEncoder encoder;
    private StickFilter stickFilter;
    private volatile String waterMarkContent;
    private int viewWidth;
    private int viewHeight;
    private boolean paused;
    private int markIndex;

    private ArUtil() {
    }

    public static synchronized ArUtil getInstance() {
        if (instance == null) {
            instance = new ArUtil();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setEncoder(TextureMovieEncoder encoder) {
        this.encoder = encoder;
    }

    public void setStickFilter(StickFilter stickFilter) {
        this.stickFilter = stickFilter;
    }

    public void setWaterMarkContent(String content) {
        waterMarkContent = content;
    }

    /** GL thread: builds HelloAR in the new context when AR mode is on. */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        releaseHelloAR();
        if (context == null || AppComm.videoSetting == null || !AppComm.videoSetting.isArModeOn) {
            return;
        }
        HelloAR ar = new HelloAR(context);
        ar.initialize();
        if (!paused && !ar.start()) {
            LogUtil.e(TAG, "AR tracker did not start");
        }
        helloAR = ar;
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * GL thread: draws the camera image and the AR content, and gives the picture to the recorder
     * with the watermark text.
     */
    public void onDrawFrame(GL10 gl, String waterContent) {
        HelloAR ar = helloAR;
        if (ar == null) {
            return;
        }
        int texture = ar.render(viewWidth, viewHeight, getDisplayRotation(), null);
        TextureMovieEncoder movieEncoder = encoder;
        if (texture > 0 && movieEncoder != null) {
            movieEncoder.mStickFilter = stickFilter;
            movieEncoder.waterContent = waterContent != null ? waterContent : waterMarkContent;
            movieEncoder.setTextureId(texture);
        }
    }

    public void onSurfaceDestroyed() {
        releaseHelloAR();
    }

    private void releaseHelloAR() {
        HelloAR ar = helloAR;
        helloAR = null;
        if (ar != null) {
            ar.stop();
            ar.dispose();
        }
    }

    public void onResume() {
        paused = false;
        HelloAR ar = helloAR;
        if (ar != null) {
            ar.start();
        }
    }

    public void onPause() {
        paused = true;
        HelloAR ar = helloAR;
        if (ar != null) {
            ar.stop();
        }
    }

    /** Camera thread: one preview frame for tracking. */
    public void onPreviewFrame(byte[] data, CameraParameters cameraParameters, int format) {
        HelloAR ar = helloAR;
        if (ar != null && data != null && cameraParameters != null) {
            ar.onPreviewFrame(data, cameraParameters, format);
        }
    }

    /**
     * Marks the point (xRatio, yRatio) of the current camera frame (NV21, width x height): the
     * frame becomes a new image target with the point on it.
     */
    public void addTracker(float xRatio, float yRatio, int width, int height, byte[] nv21) {
        if (helloAR == null || nv21 == null || context == null) {
            return;
        }
        File dir = new File(context.getCacheDir(), "armark");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LogUtil.e(TAG, "cannot create " + dir);
            return;
        }
        // The file name becomes the target name; a few names are reused in turn.
        File file = new File(dir, "armark" + (markIndex++ % MARK_FILES) + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            new YuvImage(nv21, ImageFormat.NV21, width, height, null)
                    .compressToJpeg(new Rect(0, 0, width, height), 90, out);
        } catch (IOException | IllegalArgumentException e) {
            LogUtil.e(TAG, "cannot save the marker image: " + e);
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        addTracker(xRatio, yRatio, width, height, file.getAbsolutePath());
    }

    /** Adds the image file at path as a target and marks (xRatio, yRatio) on it. */
    public void addTracker(float xRatio, float yRatio, int width, int height, String path) {
        HelloAR ar = helloAR;
        if (ar == null || path == null) {
            return;
        }
        ar.addTracker(path);
        ar.setOffset(width, height, xRatio, yRatio);
    }

    /** Removes the targets added by addTracker. */
    public void removeTracker() {
        HelloAR ar = helloAR;
        if (ar != null) {
            ar.removeTracker();
        }
    }

    private int getDisplayRotation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager == null ? 0 : windowManager.getDefaultDisplay().getRotation() * 90;
    }
}
