/*
 * Owns a USBMonitor that watches devices matching the uvc_device_filter resource. It turns attach,
 * permission and connect events into an opened UVCCamera, exposed through the public muvcCamera
 * field, plus attach flags in AppComm.baseSet. Attaching a non-ME device requests permission, and
 * the resulting onConnect opens the camera at 640x480 and publishes it. Disconnect, cancel and
 * detach clear it. Connect and detach are broadcast on EventBus with codes 21001 and 21002,
 * throttled by a shared timestamp. As an IDeviceStateListener, it also updates video settings and
 * flags on glasses state changes and signals a Handler.
 */
package brirorio.helpermax.usb;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;

import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.brirorio.helpermaxsdk.R;
import com.brirorio.usbcamera.IDeviceStateListener;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import brirorio.AppComm;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.ToastUtil;

/**
 * 监控USB设备状态
 */
public class UsbDeviceMonitor implements IDeviceStateListener {

    private final int START_SCREEN_DISPLAY = 101;
    private final int STOP_SCREEN_DISPLAY = 102;
    private final int MODE_SYNC = 1001;
    private final int MODE_ASYNC = 1002;
    private int mode = MODE_ASYNC;

    private Context mContext;

    //usb wjr pid for lock
    private final int USB_WJR_40 = 0x64AB;
    private final int USB_WJR_39 = 0x8507;
    //siluat screen pid for lock
    private final int XLOONG_SCREEN = 0x5730;
    private final int XLOONG_SCREEN_AUDIO = 0x01C2;
    //xl_screen
    private final int GLXSS_ME = 0x2E09;
    private final int USB_DEVICE_YUYV = 0x00F8;

    //flir FLIR DEVICE
    private final int FLIR_DEVICE = 0x1996;
    private Activity mActivity;
    public UVCCamera muvcCamera;
    public USBMonitor mUsbMonitor;
    private boolean isOpened;
    private Display mDisplay;
    private final String TAG = "UsbDeviceMonitor";
    //小脑设备PRODUCTID_ID:63035
    public static int PRODUCTID_ID_AR9 = 0xF63B;
    public static int PRODUCTID_ID_AR9_AUDIO = 0x2485;
    //小脑设备PRODUCTID_ID:0x5730
    public static int PRODUCTID_ID_AR8 = 0x5730;
    public static int PRODUCTID_ID_AR8_AUDIO = 0x5880;

    /**
     * Field initializers, including the connect listener below, run before this body, so the
     * listener passed to USBMonitor is already built. The monitor is given the filters and then
     * registered for USB events.
     */
    public UsbDeviceMonitor(Context context) {
        mContext = context;
        if (mUsbMonitor == null) {
            mUsbMonitor = new USBMonitor(context, mOnDeviceConnectListener);
            List<DeviceFilter> filters = DeviceFilter.getDeviceFilters(context, R.xml.uvc_device_filter);
            mUsbMonitor.setDeviceFilter(filters);
            mUsbMonitor.register();
        } else {
            mUsbMonitor.destroy();
            List<DeviceFilter> filters = DeviceFilter.getDeviceFilters(context, R.xml.uvc_device_filter);
            mUsbMonitor.setDeviceFilter(filters);
            mUsbMonitor.register();
        }
    }

    public void destroy() {
    }

    /**
     * Time of the last EventBus post from either onConnect or onDettach. Because both share it, a
     * detach within two seconds of a connect post is not posted.
     */
    private long lastSendMessageTime;

    /**
     * USB摄像头连接结果监听器
     */
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        // Every attached device that passes the filter triggers a permission request; onConnect
        // follows once it is granted. The ME camera is opened by MECameraManager instead.
        @Override
        public void onAttach(UsbDevice device) {
            // Devices are matched by product id alone. The vendor id is not compared.
            if (device.getProductId() == GLXSS_ME) {
                AppComm.baseSet.isMeCameraAttach = true;
                return;
            }
            AppComm.baseSet.isUsbCameraAttach = true;
            mUsbMonitor.requestPermission(device);
        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            ToastUtil.showSimpleToast(mContext,"usb onConnect",true);
            AppComm.baseSet.isUsbCameraAttach = true;
            // Any failure here, including errors thrown by open or size queries, is swallowed,
            // leaving muvcCamera unchanged and posting nothing.
            try {
                // The open-and-publish sequence is serialized on this monitor object.
                synchronized (UsbDeviceMonitor.this) {
                    UVCCamera uvcCamera = new UVCCamera();
                    uvcCamera.open(ctrlBlock);
                    List<Size> sizes = uvcCamera.getSupportedSizeList();
                    String str = uvcCamera.getSupportedSize();
                    Log.v(TAG, "onDeviceOpen:" + str);
                    Log.v(TAG, "onDeviceOpen:" + sizes.toString());

                    // Connecting a UVC camera switches AR mode off in the shared video settings.
                    if (AppComm.videoSetting.isArModeOn) {
                        AppComm.videoSetting.isArModeOn = false;
                    }

                    // Tries 640x480 with frame-format argument 1, then with 0 if the camera
                    // rejects it. If both attempts throw, the camera is destroyed and the method
                    // returns without publishing it or posting an event.
                    try {
                        uvcCamera.setPreviewSize(640, 480, 1);
                    } catch (IllegalArgumentException e) {
                        try {
                            uvcCamera.setPreviewSize(640, 480, 0);
                        } catch (IllegalArgumentException e1) {
                            uvcCamera.destroy();
                            return;
                        }
                    }

                    // The camera is published only after a preview size has been accepted.
                    muvcCamera = uvcCamera;
                }
                // Posts only if more than 2000 ms have passed since the last post. For example, a
                // last post at 10,000 ms and a connect at 11,500 ms give a gap of 1,500, so
                // nothing is sent and the timestamp is kept.
                if (System.currentTimeMillis() - lastSendMessageTime > 2 * 1000) {
                    EventBus.getDefault().post(new EventBusMsg<String>(21001, ""));
                    lastSendMessageTime = System.currentTimeMillis();
                }
            } catch (Throwable e) {
                // 打开摄像头失败时忽略
            }
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            LogUtil.e(TAG, "usb onDisconnect");
            // Clears the published camera reference and the USB attach flag. Nothing is posted on
            // EventBus for a disconnect.
            AppComm.baseSet.isUsbCameraAttach = false;
            muvcCamera = null;
            ToastUtil.showSimpleToast(mContext,"usb onDisconnect",true);

        }

        @Override
        public void onCancel(UsbDevice device) {
            // Handled like a disconnect: the camera reference and the USB attach flag are both
            // cleared.
            LogUtil.e(TAG, "usb onCancel");
            muvcCamera = null;
            AppComm.baseSet.isUsbCameraAttach = false;
            ToastUtil.showSimpleToast(mContext,"onCancel",true);
        }

        @Override
        public void onDettach(UsbDevice device) {
            LogUtil.e(TAG, "usb onDettach");
            ToastUtil.showSimpleToast(mContext,"onDettach",true);
             // Clears both attach flags, including the ME flag that onAttach sets. It then posts
             // 21002 under the same two-second throttle as onConnect.
             AppComm.baseSet.isUsbCameraAttach = false;
            AppComm.baseSet.isMeCameraAttach = false;
            muvcCamera = null;

            if (System.currentTimeMillis() - lastSendMessageTime > 2 * 1000) {
                EventBus.getDefault().post(new EventBusMsg<String>(21002, ""));
                lastSendMessageTime = System.currentTimeMillis();
            }
        }
    };

    @Override
    public void onDeviceStateChange(UsbState usbState) {
        switch (usbState) {
            case CONNECTED:
                AppComm.baseSet.isAlphaLongDeviceAttach = true;
                AppComm.videoSetting.videoQulity = 3;
                AppComm.videoSetting.save();
                AppComm.videoSetting.loadCameraData(mContext);

                if (mActivity != null) {
                    mHandler.sendEmptyMessage(START_SCREEN_DISPLAY);
                }
                break;
            case DETTACH:
                LogUtil.e(TAG, "眼镜连接已经关闭");
                isOpened = false;
                AppComm.baseSet.isAlphaLongDeviceAttach = false;
                mHandler.sendEmptyMessage(STOP_SCREEN_DISPLAY);
                break;
            case FAILED:
            case PERMISSIONREJECT:
                LogUtil.e(TAG, "眼镜连接打开失败");
                AppComm.baseSet.isAlphaLongDeviceAttach = false;
                break;
            default:
                break;
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this monitor. START_SCREEN_DISPLAY only sets isOpened.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_SCREEN_DISPLAY:
                    if (!isOpened) {
                        isOpened = true;
                    }
                    break;
            }
        }
    };

    public void handleCommandForGlass(int cmd, Object data) {
    }

    public void setActivity(Activity act) {
        this.mActivity = act;
    }
    /**
     * Registers only when the USBMonitor exists and is not already registered, so repeated calls
     * do not register twice.
     */
    public void register() {

        if (mUsbMonitor != null&&!mUsbMonitor.isRegistered()) {
            mUsbMonitor.register();
        }
    }
    /**
     * Unlike the UVCCameraManager method of the same name, any exception from getDeviceList
     * propagates to the caller instead of being caught. A missing monitor or missing filters still
     * yield null.
     */
    public List<UsbDevice> getUsbDeviceList() throws IOException {
        List<DeviceFilter> deviceFilters = DeviceFilter.getDeviceFilters(mContext, com.jiangdg.libusbcamera.R.xml.device_filter);
        if (mUsbMonitor == null || deviceFilters == null)
            return null;
        List<UsbDevice> usbDevicelist = null;

        usbDevicelist = mUsbMonitor.getDeviceList(deviceFilters);

        return usbDevicelist;
    }

}
