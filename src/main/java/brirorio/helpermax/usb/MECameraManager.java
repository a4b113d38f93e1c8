/*
 * Holds the preview surface, size and callbacks for a camera, and gates startup on runtime
 * permissions. On API 23 and above, init runs the bind step only when write-storage and
 * record-audio are both already granted. Below API 23 it binds directly. release runs the unbind
 * step, which calls disconnectGlxssCamera. The connect and disconnect methods here do no device
 * work: connect returns true and disconnect has an empty body.
 */
package brirorio.helpermax.usb;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceView;

import androidx.annotation.RequiresApi;

import brirorio.Defines;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.camera.camera2utils.DeviceManager;

public class MECameraManager {
    private DeviceManager mDeviceManager;
    private Activity mContext;
    private SurfaceView mSurfaceView;
    private int previewWidth;
    private int previewHeight;

    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 101;//写存储卡权限
    private static final int REQUEST_PERMISSION_AUDIO_RECORDING = 102;//录音权限

    private final String TAG = "MECameraManager";
    // 工作状态回调接口
    private Defines.OnWorkStateListener mWorkStateListener;
    //纹理和surface是否已经被添加
    private boolean isSurfaceAdded;
    private Camera.PreviewCallback mPreviewCallback;
    private boolean DEBUG = true;

    public MECameraManager(Activity context, SurfaceView surfaceView, int previewWidth, int previewHeight, Defines.OnWorkStateListener workStateListener, Camera.PreviewCallback previewCallback) {
        this.mContext = context;
        this.mSurfaceView = surfaceView;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.mWorkStateListener = workStateListener;
        mPreviewCallback = previewCallback;
    }

    /**
     * If permissions are missing, init only shows the request and returns without binding. Binding
     * then happens on a later call to init, once both permissions have been granted.
     */
    public void init() {
        // 6.0及以上需先动态检查并申请权限
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkWriteStorageAndAudioPermission())
                bindMEService();
        } else {
            bindMEService();
        }
    }

    public void release() {
        unbindMEService();
    }

    /**
     * 绑定远程监听智能服务
     */
    private void bindMEService() {
        DeviceModelUtil.isModelDefault();
    }

    /**
     * 解绑远程智能服务
     */
    private void unbindMEService() {
        // Unbinding consists of nothing but the disconnect call below.
        disconnectGlxssCamera();
    }

    /**
     * Reports success without touching any device.
     */
    public boolean connectGlxssCamera() {
        return true;
    }

    public void disconnectGlxssCamera() {
    }

    /**
     * Returns true only when both permissions are already granted. Otherwise it asks for both in
     * one system dialog with request code 103 and returns false, so the user's answer arrives
     * through the Activity's permission-result callback, not through this return value.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean checkWriteStorageAndAudioPermission() {
        //检查是否已经给了权限
        int storagePermission = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int audioPermission = mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        if (PackageManager.PERMISSION_GRANTED == storagePermission && PackageManager.PERMISSION_GRANTED == audioPermission) return true;
        //弹出对话框提示用户授权
        mContext.requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO},
                103);
        return false;
    }
}
