/*
 * Drives preview of a USB (UVC) camera through a UsbDeviceMonitor that is shared app-wide via
 * AppComm, so every manager sees the same opened camera. The constructor hooks the SurfaceView's
 * lifecycle so preview follows the surface. If the monitor already holds an opened camera, the
 * constructor configures it and starts previewing at once. RePreView tears the monitor down,
 * requests permission for the first listed device, and rebinds preview and frame delivery to a new
 * surface and callback. Frames arrive as YUV420SP bytes copied out of the camera's buffer.
 */
package brirorio.helpermax.usb;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jiangdg.libusbcamera.R;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.ICameraClientFrameCallback;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.UVCCamera;

import java.nio.ByteBuffer;
import java.util.List;

import brirorio.AppComm;
import brirorio.Defines;

public class UVCCameraManager {

    private static final boolean DEBUG = true;
    private static final String TAG = UVCCameraManager.class.getSimpleName() + "1";

    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 720;
    private Activity mContext;
    /**
     * These defaults are always replaced by the constructor's arguments. The fields are public, so
     * callers can read them directly as well as through the getters.
     */
    public int mPreviewWidth = DEFAULT_WIDTH;
    public int mPreviewHeight = DEFAULT_HEIGHT;
    public UsbDeviceMonitor mUsbDeviceMonitor;
    private Surface mSurface;
    private boolean isRequest = false;
    /**
     * True between startPreview and the matching stop, so that surface destruction calls
     * stopPreview only once.
     */
    private boolean isPreview = false;
    private SurfaceView mPreviewSurfaceView;
    private ICameraClientFrameCallback mFrameCallback;

    private Defines.OnWorkStateListener onWorkStateListener;

    public UVCCameraManager(Activity context, SurfaceView surfaceView, int previewWidth, int previewHeight, Defines.OnWorkStateListener workStateListener,ICameraClientFrameCallback callback) {
        this.mContext = context;
        this.mPreviewSurfaceView = surfaceView;
        this.mPreviewWidth = previewWidth;
        this.mPreviewHeight = previewHeight;
        this.mFrameCallback = callback;
        this.onWorkStateListener = workStateListener;
        // Reuses the app-wide monitor if one exists, or creates one and publishes it. Every
        // manager instance therefore shares one USBMonitor registration and one muvcCamera.
        if (AppComm.mUsbDeviceMonitor != null) {
            mUsbDeviceMonitor = AppComm.mUsbDeviceMonitor;
        } else {
            mUsbDeviceMonitor = new UsbDeviceMonitor(mContext);
            AppComm.mUsbDeviceMonitor = mUsbDeviceMonitor;
        }
        mPreviewSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A freshly created surface is attached to the camera only if the camera is
                // already open. Otherwise the surface is just remembered.
                mSurface = holder.getSurface();
                if (mUsbDeviceMonitor.muvcCamera != null) {
                    mUsbDeviceMonitor.muvcCamera.setPreviewDisplay(mSurface);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                mSurface = holder.getSurface();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Preview is stopped only if it was running, and the flag is cleared even when the
                // camera reference has already gone null.
                if (isPreview) {
                    if (mUsbDeviceMonitor.muvcCamera != null) {
                        mUsbDeviceMonitor.muvcCamera.stopPreview();
                    }
                    isPreview = false;
                }
            }
        });
        // The surface is read immediately as well, because it may already exist, and adding a
        // callback does not replay surfaceCreated.
        mSurface = mPreviewSurfaceView.getHolder().getSurface();
        // Preview starts here only when the monitor's onConnect has already opened and published a
        // camera. Otherwise the constructor starts nothing.
        if (mUsbDeviceMonitor.muvcCamera != null) {
            mUsbDeviceMonitor.muvcCamera.setPreviewDisplay(mSurface);
            mUsbDeviceMonitor.muvcCamera.setPreviewSize(previewWidth, previewHeight);
            mUsbDeviceMonitor.muvcCamera.setFrameCallback(new IFrameCallback() {
                @Override
                public void onFrame(ByteBuffer frame) {

                    // Copies the remaining bytes into a new array for each frame before handing it
                    // on. For example, a 1280x720 YUV420SP frame is 1280*720*3/2 = 1,382,400
                    // bytes.
                    int remaining = frame.remaining();
                    byte[] yLenChroma = new byte[remaining];
                    frame.get(yLenChroma);

                    mFrameCallback.onFrameAvailable(yLenChroma);

                }
            }, UVCCamera.PIXEL_FORMAT_YUV420SP);
            mUsbDeviceMonitor.muvcCamera.setAutoFocus(true);
            mUsbDeviceMonitor.muvcCamera.startPreview();
            isPreview = true;
        }
        // Sent whether or not a camera was available. The size is formatted as "width,height", for
        // example "1280,720".
        if (onWorkStateListener != null)
            onWorkStateListener.onWorkState(50205, previewWidth + "," + previewHeight);
    }

    public int getmPreviewWidth() {
        return mPreviewWidth;
    }

    public int getmPreviewHeight() {
        return mPreviewHeight;
    }

    /**
     * Rebinds the camera to another SurfaceView and frame callback. The callback registered on the
     * constructor's view stays attached, and this one is added to the new view.
     */
    public void RePreView(SurfaceView surfaceView, int previewWidth, int previewHeight, ICameraClientFrameCallback callback) throws InterruptedException {
        destroyUvc();
        if (AppComm.mUsbDeviceMonitor != null) {
            mUsbDeviceMonitor = AppComm.mUsbDeviceMonitor;
        } else {
            mUsbDeviceMonitor = new UsbDeviceMonitor(mContext);
            AppComm.mUsbDeviceMonitor = mUsbDeviceMonitor;
        }
        // This only requests USB permission for device 0. The camera itself is opened and stored
        // in the monitor's muvcCamera later, by its onConnect callback.
        openUVCCamera(0);
        isPreview = true;
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurface = holder.getSurface();
                mUsbDeviceMonitor.muvcCamera.setPreviewDisplay(mSurface);
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                mSurface = holder.getSurface();
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (isPreview) {
                    mUsbDeviceMonitor.muvcCamera.stopPreview();
                    isPreview = false;
                }
                mSurface = null;
            }
        });
        // As in the constructor, the current surface is taken directly in case it already exists.
        mSurface = surfaceView.getHolder().getSurface();
        mUsbDeviceMonitor.muvcCamera.setPreviewDisplay(mSurface);
        mUsbDeviceMonitor.muvcCamera.setPreviewSize(previewWidth, previewHeight);
        mUsbDeviceMonitor.muvcCamera.setFrameCallback(new IFrameCallback() {
            @Override
            public void onFrame(ByteBuffer frame) {
                int remaining = frame.remaining();
                byte[] yLenChroma = new byte[remaining];
                frame.get(yLenChroma);
                callback.onFrameAvailable(yLenChroma);
            }
        }, UVCCamera.PIXEL_FORMAT_YUV420SP);
        mUsbDeviceMonitor.muvcCamera.setAutoFocus(true);
        mUsbDeviceMonitor.muvcCamera.startPreview();
        isPreview = true;
        // Blocks the calling thread for one second after preview starts, before reporting. An
        // interrupt is caught and printed rather than propagated.
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (onWorkStateListener != null)
            onWorkStateListener.onWorkState(50205, previewWidth + "," + previewHeight);
    }

    /**
     * Clears the preview flag before asking the shared monitor to tear down, so a surfaceDestroyed
     * arriving afterwards does not call stopPreview.
     */
    public void destroyUvc() {
        isPreview = false;
        mUsbDeviceMonitor.destroy();
    }

    /**
     * Returns false when there are no matching devices and throws when index is past the end. For
     * example, with two devices, index 1 requests permission for the second and index 2 throws.
     * Otherwise it returns true once permission is requested, not once the camera is open.
     */
    public boolean openUVCCamera(int index) {
        List<UsbDevice> devList = getUsbDeviceList();
        if (devList == null || devList.size() == 0) {
            return false;
        }
        int count = devList.size();
        if (index >= count) {
            throw new IllegalArgumentException("index illegal,should be < devList.size()");
        }
        if (mUsbDeviceMonitor.mUsbMonitor != null) {
            mUsbDeviceMonitor.mUsbMonitor.requestPermission(getUsbDeviceList().get(index));
        }
        return true;
    }

    public List<UsbDevice> getUsbDeviceList() {
        // Filters come from the camera library's device_filter resource, which is a different
        // resource from the uvc_device_filter that the monitor registered with.
        List<DeviceFilter> deviceFilters = DeviceFilter.getDeviceFilters(mContext, R.xml.device_filter);
        if (mUsbDeviceMonitor.mUsbMonitor == null || deviceFilters == null)
            return null;
        List<UsbDevice> usbDevicelist = null;
        // A failure while listing is printed and turned into a null return, the same result as a
        // missing monitor or missing filters.
        try {
            usbDevicelist = mUsbDeviceMonitor.mUsbMonitor.getDeviceList(deviceFilters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usbDevicelist;
    }
    private long lastSendMessageTime;
}
