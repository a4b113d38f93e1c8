package brirorio.helpermax.flirdevice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentetor.flironesdk.Device;
import com.zentetor.flironesdk.Frame;
import com.zentetor.flironesdk.FrameProcessor;
import com.zentetor.flironesdk.RenderedImage;

import java.util.EnumSet;

import brirorio.AppComm;
import brirorio.helpermax.util.LogUtil;

/**
 * Joins a FLIR thermal camera to the camera manager: keeps USB discovery running between register
 * and unregister, and while open shows the blended thermal image in the given layout and hands each
 * frame, scaled to the preview size, as NV21 to the frame callback.
 */
public class FlirDeviceManager implements Device.Delegate, Device.StreamDelegate {
    private static final String TAG = "FlirDeviceManager";

    public interface FrameCallback {
        void onFrameAvailable(byte[] data);
    }

    private static FlirDeviceManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private volatile Device device;
    private FrameProcessor frameProcessor;
    private volatile FrameCallback frameCallback;
    private RelativeLayout parentLayout;
    private ImageView imageView;
    private int previewWidth;
    private int previewHeight;
    private volatile boolean streaming;
    private boolean discovering;

    private FlirDeviceManager() {
    }

    public static synchronized FlirDeviceManager getInstance() {
        if (instance == null) {
            instance = new FlirDeviceManager();
        }
        return instance;
    }

    /** 开始搜索 USB 连接的热成像设备 */
    public synchronized void register(Context context) {
        this.context = context.getApplicationContext();
        if (discovering) {
            return;
        }
        try {
            Device.startDiscovery(this.context, this);
            discovering = true;
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "discovery already running: " + e.getMessage());
        }
    }

    public synchronized void unregister() {
        close();
        Device.stopDiscovery();
        discovering = false;
        device = null;
    }

    /** Where to show the image, the preview size of the frames and who receives them. */
    public void init(Activity activity, RelativeLayout parentLayout, int previewWidth, int previewHeight, FrameCallback frameCallback) {
        if (context == null) {
            context = activity.getApplicationContext();
        }
        this.parentLayout = parentLayout;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.frameCallback = frameCallback;
    }

    /** Starts streaming; false when no device is connected or the image pipeline is unavailable. */
    public synchronized boolean open() {
        Device connected = device;
        if (connected == null || context == null) {
            LogUtil.e(TAG, "no FLIR device connected");
            return false;
        }
        if (frameProcessor == null) {
            try {
                frameProcessor = new FrameProcessor(context, new FrameProcessor.Delegate() {
                    @Override
                    public void onFrameProcessed(RenderedImage renderedImage) {
                        handleImage(renderedImage);
                    }
                }, EnumSet.of(RenderedImage.ImageType.BlendedMSXRGBA8888Image));
            } catch (LinkageError | RuntimeException e) {
                LogUtil.e(TAG, "thermal image pipeline unavailable: " + e);
                return false;
            }
        }
        showImageView();
        streaming = true;
        connected.startFrameStream(this);
        return true;
    }

    public synchronized void close() {
        Device connected = device;
        if (streaming && connected != null) {
            connected.stopFrameStream();
        }
        streaming = false;
        frameCallback = null;
        final ImageView view = imageView;
        imageView = null;
        if (view != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        parent.removeView(view);
                    }
                }
            });
        }
    }

    private void showImageView() {
        if (parentLayout == null || imageView != null) {
            return;
        }
        final ImageView view = new ImageView(parentLayout.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView = view;
        final RelativeLayout parent = parentLayout;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                parent.addView(view, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                view.bringToFront();
            }
        });
    }

    @Override
    public void onFrameReceived(Frame frame) {
        FrameProcessor processor = frameProcessor;
        if (streaming && processor != null) {
            processor.processFrame(frame);
        }
    }

    private void handleImage(RenderedImage image) {
        if (!streaming || image.width() <= 0 || image.height() <= 0) {
            return;
        }
        final Bitmap bitmap = Bitmap.createBitmap(image.width(), image.height(), Bitmap.Config.ARGB_8888);
        try {
            image.copyToBitmap(bitmap);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "cannot copy the thermal image: " + e.getMessage());
            return;
        }
        FrameCallback callback = frameCallback;
        if (callback != null && previewWidth > 0 && previewHeight > 0) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, previewWidth, previewHeight, true);
            callback.onFrameAvailable(argbToNv21(scaled));
        }
        final ImageView view = imageView;
        if (view != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.setImageBitmap(bitmap);
                }
            });
        }
    }

    /** BT.601 limited-range RGB to NV21. */
    private static byte[] argbToNv21(Bitmap bitmap) {
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight() & ~1;
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        int uvIndex = width * height;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int color = argb[row * width + col];
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                nv21[row * width + col] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((row & 1) == 0 && (col & 1) == 0) {
                    nv21[uvIndex++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uvIndex++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    @Override
    public void onDeviceConnected(Device connected) {
        LogUtil.e(TAG, "FLIR device connected");
        device = connected;
        AppComm.baseSet.isFlirCameraAttach = true;
    }

    @Override
    public void onDeviceDisconnected(Device disconnected) {
        LogUtil.e(TAG, "FLIR device disconnected");
        if (device == disconnected) {
            device = null;
            AppComm.baseSet.isFlirCameraAttach = false;
            streaming = false;
        }
    }

    @Override
    public void onTuningStateChanged(Device.TuningState tuningState) {
        // The stream has to be restarted once the camera reports it is tuned.
        Device connected = device;
        if (tuningState == Device.TuningState.Tuned && streaming && connected != null) {
            connected.startFrameStream(this);
        }
    }

    @Override
    public void onAutomaticTuningChanged(boolean isEnabled) {
        LogUtil.e(TAG, "automatic tuning " + (isEnabled ? "on" : "off"));
    }
}
