package brirorio.helpermax.glass.barcode.simpledecode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import brirorio.helpermax.glass.barcode.zxing.ScanListener;
import brirorio.helpermax.glass.barcode.zxing.ScanManager;

/**
 * 会议中识别二维码/一维码：decodes camera preview frames (NV21/YUV420, only the Y plane is read)
 * handed in by {@link #addData(byte[])}. A frame is taken only while the thread is idle, at most
 * every {@link #MIN_DECODE_INTERVAL_MS}, so the video work keeps the CPU. After a result the
 * thread ignores frames until {@link #reScan()}. The listener is called on this thread. The thread
 * ends by itself once the activity passed in is finishing.
 */
public class SimpleDecodeThread extends Thread {

    private static final long MIN_DECODE_INTERVAL_MS = 200;

    private final ScanListener listener;
    private final Context context;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Object lock = new Object();

    private int width, height;
    private byte[] buffer;
    private int frameWidth, frameHeight;
    private boolean hasFrame;
    private boolean paused;
    private long lastDecodeTime;

    public SimpleDecodeThread(int width, int height, ScanListener listener, Context context) {
        super("SimpleDecodeThread");
        setDaemon(true);
        this.width = width;
        this.height = height;
        this.listener = listener;
        this.context = context;
        reader.setHints(ScanManager.decodeHints(ScanManager.ALL_MODE));
    }

    /** 更新预览帧尺寸 */
    public void updataYUVSize(int width, int height) {
        synchronized (lock) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Copies the Y plane of the frame when the thread is waiting for one; the camera may refill
     * the array afterwards.
     */
    public void addData(byte[] data) {
        if (data == null || !isAlive()) {
            return;
        }
        synchronized (lock) {
            int size = width * height;
            if (paused || hasFrame || size <= 0 || data.length < size
                    || SystemClock.elapsedRealtime() - lastDecodeTime < MIN_DECODE_INTERVAL_MS) {
                return;
            }
            if (buffer == null || buffer.length != size) {
                buffer = new byte[size];
            }
            System.arraycopy(data, 0, buffer, 0, size);
            frameWidth = width;
            frameHeight = height;
            hasFrame = true;
            lock.notify();
        }
    }

    /** 重新扫描：accept frames again after a result. */
    public void reScan() {
        synchronized (lock) {
            paused = false;
            hasFrame = false;
        }
    }

    @Override
    public void run() {
        while (!isOwnerFinishing()) {
            byte[] data;
            int w, h;
            synchronized (lock) {
                if (!hasFrame) {
                    try {
                        lock.wait(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                data = buffer;
                w = frameWidth;
                h = frameHeight;
            }
            Result result = decode(data, w, h);
            synchronized (lock) {
                lastDecodeTime = SystemClock.elapsedRealtime();
                hasFrame = false;
                if (result != null) {
                    paused = true;
                }
            }
            if (result != null) {
                listener.scanResult(result, new Bundle());
            }
        }
    }

    private boolean isOwnerFinishing() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    private Result decode(byte[] data, int w, int h) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
