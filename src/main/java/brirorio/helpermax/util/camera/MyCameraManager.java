/*
 * Routes camera work to one of two built-in back ends or to one of three external sources. The
 * built-in back end is Camera2Manager or Camera1Manager, chosen once at construction from
 * AppComm.videoSetting.isSupportCamera2. AppComm.baseSet.nowUsingCameraId selects the source: ids
 * 0 and 1 use the built-in back end, 2 a UVCCameraManager, 3 an MECameraManager and 4 the
 * FlirDeviceManager. The external managers are created lazily by startPreview(int) through
 * initCameraData. Each of their frame callbacks stores the latest frame in tempYUVdata under
 * bitmapYuvLock and then forwards it to the preview callback held in the CameraParamters.
 * takePictrue for ids 2 to 4 turns that stored frame into a JPEG, so setCameraParamters must run
 * before any of these paths read the preview size.
 */
package brirorio.helpermax.util.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.zyapi.CommonApi;

import androidx.annotation.RequiresApi;

import cn.easyar.CameraParameters;

import com.serenegiant.usb.ICameraClientFrameCallback;
import com.brirorio.helpermaxsdk.R;

import java.io.ByteArrayOutputStream;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.flirdevice.FlirDeviceManager;
import brirorio.helpermax.usb.MECameraManager;
import brirorio.helpermax.usb.UVCCameraManager;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.YuvToRGB;

public class MyCameraManager {
    private final String TAG = "MyCameraManager";
    private UVCCameraManager mUvcCameraManager1;
    private MECameraManager mMeCameraManager;

    /**
     * Fixed in the constructor. When true only camera2Manager is created, otherwise only
     * camera1Manager, and every branch on this flag dereferences the matching manager.
     */
    private boolean isSupprotCamera2;
    private Camera2Manager camera2Manager;
    private Camera1Manager camera1Manager;

    private CameraParamters mCameraParamters;
    private boolean takePictureFinished = true;
    /**
     * Starts at 0. It is updated by startPreview(SurfaceTexture) only on the Camera2 path, and by
     * getSensorOrientation.
     */
    public int mSensorOrientation = 0;

    private RelativeLayout mParentLayout;
    private Activity mContext;
    private Defines.OnWorkStateListener workStateListener;
    /**
     * Holds the latest frame from the external source that is currently selected. The callbacks
     * store the array reference they receive, so getBitmapData copies it under the same lock
     * before converting.
     */
    byte[] tempYUVdata = null;
    private Object bitmapYuvLock = new Object();

    private FlirDeviceManager flirDeviceManager;
    private SurfaceView mUsbSurfaceView;

    public UVCCameraManager getUvcCameraManager() {
        return mUvcCameraManager1;
    }

    /**
     * gLSurfaceView is handed only to Camera1Manager. usbSurfaceView and relativeLayout are kept
     * for the external sources and for layout sizing.
     */
    @RequiresApi(api = 21)
    public MyCameraManager(Activity context, Defines.OnWorkStateListener workStateListener, GLSurfaceView gLSurfaceView, SurfaceView usbSurfaceView, RelativeLayout relativeLayout) {
        this.mContext = context;
        this.workStateListener = workStateListener;
        this.mUsbSurfaceView = usbSurfaceView;
        this.mParentLayout = relativeLayout;

        // The assignment both records the flag and picks the back end, so the other manager field
        // stays null for the object's lifetime.
        if (isSupprotCamera2 = isSupportCamera2()) {
            camera2Manager = new Camera2Manager(context);
        } else {
            camera1Manager = new Camera1Manager(context, workStateListener, gLSurfaceView);
        }
    }

    private boolean isSupportCamera2() {
        return AppComm.videoSetting.isSupportCamera2;
    }

    public void setCameraParamters(CameraParamters cameraParamters) {
        this.mCameraParamters = cameraParamters;
        if (isSupprotCamera2) {
            camera2Manager.setCameraParamters(cameraParamters);
        } else {
            camera1Manager.setCameraParamters(cameraParamters);
        }
    }


    public void init() {

    }

    /**
     * Turns the PDA light off with startLight 0, pairing with startLight 1 in startPreview(int).
     * The manager fields are not cleared here.
     */
    public void release() {
        if (DeviceModelUtil.isModelBrirorioPDA()) {
            CommonApi.getInstance().startLight(mContext, 0);
        }
        if (mUvcCameraManager1 != null) {
            mUvcCameraManager1.destroyUvc();
        }
        if (mMeCameraManager != null) {
            mMeCameraManager.release();
        }
        if (camera2Manager != null) {
            camera2Manager.release();
        }
    }

    /**
     * Dispatches on the current camera id. On the Camera1 path the picture is taken after a focus
     * pass, while Camera2 captures directly.
     */
    public void takePictrue(Camera.PictureCallback rawPictureCallback) {
        switch (AppComm.baseSet.nowUsingCameraId) {
            case 0:
            case 1:
                if (isSupprotCamera2) {
                    camera2Manager.takePicture(rawPictureCallback);
                } else {
                    camera1Manager.takePicAfterFocus(rawPictureCallback);
                }
                break;
            case 2://uvc摄像头
            case 3://glxss
            case 4://flir
                // Runs synchronously on the caller's thread, including the YUV to RGB conversion
                // and JPEG compression. Nothing is taken before the first frame.
                byte[] data = getBitmapData();
                if (data != null) {
                    rawPictureCallback.onPictureTaken(data, null);
                }
                break;
            default:
                LogUtil.e(TAG, "camera id error");
                break;
        }
    }


    /**
     * Returns false without focusing on TopVision or BT350 models, or while the UVC source (id 2)
     * is in use. Otherwise it shows a focusing toast when hasTip is set, except on Glxss, and
     * returns the back end's result.
     */
    public boolean startCameraFocus(Camera.AutoFocusCallback callback, float x, float y, boolean hasTip) {
        if (DeviceModelUtil.isModelTopVision() || AppComm.baseSet.nowUsingCameraId == 2) {
            return false;
        } else if (DeviceModelUtil.isModelBT350()) {
            return false;
        } else {
            //Glxss设备不显示对焦提示
            if (!DeviceModelUtil.isModelGlxss() && hasTip) {
                ToastUtil.showSimpleToast(mContext, mContext.getResources().getString(R.string.focusing), true);
            }
            if (isSupprotCamera2) {
                return camera2Manager.startCameraFocus(x, y);
            } else {
                return camera1Manager.startCameraFocus(callback, x, y);
            }
        }
    }

    /**
     * BT350 does nothing. With an AlphaLong device attached and id 2 in use, only the icon
     * changes, and it is inverted: status true shows the off icon. On devices without the flash
     * feature, neither the flash nor the icon changes.
     */
    public void cameraFlash(boolean status, ImageView lightImg) {
        if (DeviceModelUtil.isModelBT350()) {
            return;
        }
        if (AppComm.baseSet.isAlphaLongDeviceAttach && AppComm.baseSet.nowUsingCameraId == 2) {
            if (status) {
                lightImg.setImageResource(R.drawable.isee_flash_off);
            } else {
                lightImg.setImageResource(R.drawable.isee_flash_on);
            }
        } else {
            if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                if (status) {
                    if (isSupprotCamera2) {
                        camera2Manager.cameraFlash(status);
                    } else {
                        camera1Manager.cameraFlash(status);
                    }

                    lightImg.setImageResource(R.drawable.isee_flash_on);
                } else {
                    if (isSupprotCamera2) {
                        camera2Manager.cameraFlash(status);
                    } else {
                        camera1Manager.cameraFlash(status);
                    }
                    lightImg.setImageResource(R.drawable.isee_flash_off);
                }
            }

        }
    }


    /**
     * Only ids 0 and 1 zoom, and any other id leaves the result at 1. The result is returned and,
     * when a handler is given, also posted as message code 90118 with arg1 set to the result.
     */
    public int zoomIn(Handler mainHandler) {
        int zoomResult = 1;
        int nowUsingCameraId = AppComm.baseSet.nowUsingCameraId;
        switch (nowUsingCameraId) {
            case 0:
            case 1:
                if (isSupprotCamera2) {
                    zoomResult = camera2Manager.zoomIn();
                } else {
                    zoomResult = camera1Manager.zoomIn();
                }
                break;
        }
        if (mainHandler != null) {
            Message message = new Message();
            message.what = 90118;
            message.arg1 = zoomResult;
            mainHandler.sendMessage(message);
        }
        return zoomResult;
    }


    /**
     * Follows the same id rule and message posting as zoomIn.
     */
    public int zoomOut(Handler mainHandler) {
        int zoomResult = 1;
        int nowUsingCameraId = AppComm.baseSet.nowUsingCameraId;
        switch (nowUsingCameraId) {
            case 0:
            case 1:
                if (isSupprotCamera2) {
                    zoomResult = camera2Manager.zoomOut();
                } else {
                    zoomResult = camera1Manager.zoomOut();
                }
                break;
        }
        if (mainHandler != null) {
            Message message = new Message();
            message.what = 90118;
            message.arg1 = zoomResult;
            mainHandler.sendMessage(message);
        }
        return zoomResult;
    }

    /**
     * Passes zoom through unchanged to the back end for ids 0 and 1. Other ids report 1.
     */
    public int setZoom(int zoom, Handler mainHandler) {
        int zoomResult = 1;
        int nowUsingCameraId = AppComm.baseSet.nowUsingCameraId;
        switch (nowUsingCameraId) {
            case 0:
            case 1:
                if (isSupprotCamera2) {
                    zoomResult = camera2Manager.setZoom(zoom);
                } else {
                    zoomResult = camera1Manager.setZoom(zoom);
                }
                break;
        }
        if (mainHandler != null) {
            Message message = new Message();
            message.what = 90118;
            message.arg1 = zoomResult;
            mainHandler.sendMessage(message);
        }
        return zoomResult;
    }


    /**
     * The Camera2 value is truncated to int. The Camera1 path reads the stored
     * AppComm.baseSet.maxZoom instead of asking the manager.
     */
    public int getMaxZoom() {
        if (isSupprotCamera2) {
            return (int) camera2Manager.getMaxZoom();
        } else {
            return AppComm.baseSet.maxZoom;
        }
    }


    /**
     * Ids 0 and 1 need no instance here, because the built-in back end already exists. External
     * managers are built once, using the configured preview size and a frame callback.
     */
    private void getCameraInstance(int id) {
        switch (id) {
            case 0:
            case 1:
                break;
            case 2://uvc
                // A retained UVC manager, for example one left after releaseCamera, is not
                // rebuilt. RePreView attaches it to the surface again with a fresh callback.
                if (mUvcCameraManager1 == null) {
                    mUvcCameraManager1 = new UVCCameraManager(mContext, mUsbSurfaceView,
                            mCameraParamters.previewWidth, mCameraParamters.previewHeight,
                            workStateListener, new ICameraClientFrameCallback() {
                        @Override
                        public void onFrameAvailable(byte[] data) {
                            // previewCallback may be null, and then frames are dropped. The id
                            // check stops a source that is no longer selected from overwriting
                            // tempYUVdata.
                            if (mCameraParamters.previewCallback != null) {
                                if (AppComm.baseSet.nowUsingCameraId == 2) {
                                    synchronized (bitmapYuvLock) {
                                        tempYUVdata = data;
                                    }
                                    mCameraParamters.previewCallback.onPreviewFrame(data, null);
                                }
                            }
                        }
                    });
                } else {
                    try {
                        mUvcCameraManager1.RePreView(mUsbSurfaceView,
                                mCameraParamters.previewWidth, mCameraParamters.previewHeight, new ICameraClientFrameCallback() {
                                    @Override
                                    public void onFrameAvailable(byte[] data) {
                                        if (mCameraParamters.previewCallback != null) {
                                            if (AppComm.baseSet.nowUsingCameraId == 2) {
                                                synchronized (bitmapYuvLock) {
                                                    tempYUVdata = data;
                                                }
                                                mCameraParamters.previewCallback.onPreviewFrame(data, null);
                                            }
                                        }
                                    }
                                });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                // The ME manager is created and initialised once. Its connection is made later in
                // startPreview(int), not here.
                if (mMeCameraManager == null) {
                    mMeCameraManager = new MECameraManager(this.mContext, mUsbSurfaceView,
                            mCameraParamters.previewWidth, mCameraParamters.previewHeight,
                            workStateListener, new Camera.PreviewCallback() {
                        @Override
                        public void onPreviewFrame(byte[] bytes, Camera camera) {
                            if (mCameraParamters.previewCallback != null) {
                                if (AppComm.baseSet.nowUsingCameraId == 3) {
                                    synchronized (bitmapYuvLock) {
                                        tempYUVdata = bytes;
                                    }
                                    mCameraParamters.previewCallback.onPreviewFrame(bytes, null);
                                }
                            }
                        }
                    });
                    mMeCameraManager.init();
                }
                break;
            case 4:
                // The Flir manager is a singleton that is initialised when the field is null.
                // releaseCamera nulls the field, so the next start runs init again with the
                // current layout and size.
                if (flirDeviceManager == null) {
                    flirDeviceManager = FlirDeviceManager.getInstance();
                    flirDeviceManager.init(mContext, mParentLayout, mCameraParamters.previewWidth,
                            mCameraParamters.previewHeight, new FlirDeviceManager.FrameCallback() {
                        @Override
                        public void onFrameAvailable(byte[] data) {
                            if (mCameraParamters.previewCallback != null) {
                                if (AppComm.baseSet.nowUsingCameraId == 4) {
                                    synchronized (bitmapYuvLock) {
                                        tempYUVdata = data;
                                    }
                                    mCameraParamters.previewCallback.onPreviewFrame(data, null);
                                }
                            }
                        }
                    });
                }
                LogUtil.e(TAG, "flir camera");
                break;
            default:
                break;
        }
    }

    private void initCameraData(int id) {
        // HANLANG devices skip the camera-feature check. Otherwise a missing camera feature
        // reports 30061 and no instance is created, which leaves the managers for ids 2 to 4 null
        // and makes startPreview skip those sources.
        if (!checkCameraHardware(mContext) && !DeviceModelUtil.isModelHANLANG()) {
            workStateListener.onWorkState(30061, mContext.getResources().getString(R.string.camera_not_available));
        } else {
            getCameraInstance(id);
        }
    }


    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 关闭Camera占用资源
     */
    @RequiresApi(api = 21)
    public void releaseCamera() {
        if (isSupprotCamera2) {
            camera2Manager.closeCamera();
        } else {
            camera1Manager.releaseCamera();
        }

        if (flirDeviceManager != null) {
            flirDeviceManager.close();
            flirDeviceManager = null;
        }

        if (mMeCameraManager != null) {
            mMeCameraManager.disconnectGlxssCamera();
        }

        if (mUvcCameraManager1 != null) {
            mUvcCameraManager1.destroyUvc();
        }
    }


    /**
     * Each external source saves the video settings and returns as soon as it starts. If the ME
     * connect or the Flir open fails, control falls through, and on the Camera1 path
     * camera1Manager.startPreview receives that same id. On Camera2 nothing more happens here,
     * because that preview starts in startPreview(SurfaceTexture).
     */
    public void startPreview(int id) {
        if (DeviceModelUtil.isModelBrirorioPDA() && !DeviceModelUtil.isModelBRIRORIOTachograph()) {
            CommonApi.getInstance().startLight(mContext, 1);
        }
        initCameraData(id);
        LogUtil.e(TAG, "初始化相机");
        // The connect call happens only when id is 3, because the && short-circuits.
        // mMeCameraManager is null here if initCameraData reported no camera.
        if (id == 3 && mMeCameraManager != null && mMeCameraManager.connectGlxssCamera()) {//GLX-SS
            AppComm.videoSetting.save();
            return;
        }
        if (id == 2 && mUvcCameraManager1 != null) {
            // The result of openUVCCamera is not checked. bringToFront puts the USB surface over
            // its sibling views so its frames are visible.
            mUvcCameraManager1.openUVCCamera(0);
            mUsbSurfaceView.bringToFront();
            AppComm.videoSetting.save();
            return;
        }
        if (id == 4 && flirDeviceManager != null && flirDeviceManager.open()) {
            mUsbSurfaceView.bringToFront();
            AppComm.videoSetting.save();
            return;
        }
        // Exceptions from the Camera1 start are printed and swallowed, so the caller gets no
        // failure signal.
        if (!isSupprotCamera2) {
            try {
                camera1Manager.startPreview(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only ids 0 and 1 preview onto a SurfaceTexture. Any other id returns false without touching
     * a camera.
     */
    public boolean startPreview(SurfaceTexture surfaceTexture) {
        switch (AppComm.baseSet.nowUsingCameraId) {
            case 0:
            case 1:
                break;
            default:
                return false;
        }

        if (isSupprotCamera2) {
            camera2Manager.startPreview(AppComm.baseSet.nowUsingCameraId, surfaceTexture);
            // On the Camera1 path mSensorOrientation is not refreshed, so the log below shows
            // whatever value was stored last.
            mSensorOrientation = camera2Manager.getSensorOrientation();
        } else {
            camera1Manager.startPreview(surfaceTexture);
        }
        LogUtil.d(TAG, "SensorOrientation---------------->" + mSensorOrientation);
        return true;
    }

    /**
     * Chooses the manager by which one is non-null, which matches isSupprotCamera2.
     */
    public int getSensorOrientation() {
        if (camera2Manager != null) {
            mSensorOrientation = camera2Manager.getSensorOrientation();
        } else {
            mSensorOrientation = camera1Manager.getSensorOrientation();
        }
        return mSensorOrientation;
    }


    /**
     * Ids outside 0 to 4 are ignored.
     */
    public void resetCamera(int id, boolean needSetSurface) {
        switch (id) {
            case 0:
            case 1:
                if (isSupprotCamera2) {
                    camera2Manager.resetCamera(id);
                    if (needSetSurface) {
                        // On Camera2 the layout is sized from a fixed 1920x1080 ratio instead of
                        // the configured preview size.
                        setProperSurfaceViewSize(1920, 1080);
                    }
                } else {
                    camera1Manager.resetCamera(id, needSetSurface);
                    if (needSetSurface) {
                        setProperSurfaceViewSize(mCameraParamters.previewWidth, mCameraParamters.previewHeight);
                    }
                }
                break;
            case 2://uvc
            case 3://glxss
            case 4://flir
                // External sources get a full releaseCamera, which also closes the built-in back
                // end, followed by a fresh startPreview(id).
                releaseCamera();
                try {
                    startPreview(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Rejects a zero dimension, a null layout, or a layout that carries a tag, and reports code
     * 50204 in each case. The resize itself runs on the UI thread.
     */
    private void setProperSurfaceViewSize(int resolutionWidth, int resolutionHeight) {
        if (resolutionWidth == 0 || resolutionHeight == 0 || mParentLayout == null || mParentLayout.getTag() != null) {
            workStateListener.onWorkState(50204, "error resulotion");
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams param = mParentLayout.getLayoutParams();
                // PDA and tachograph models use screenHeight as the width and scale the height in
                // integer math. For example, with screenHeight 720 and 1920x1080, the height is
                // 720*1080/1920 = 405.
                if (DeviceModelUtil.isModelBrirorioPDA()) {
                    param.width = AppComm.baseSet.screenHeight;
                    param.height = AppComm.baseSet.screenHeight * resolutionHeight / resolutionWidth;
                } else if (DeviceModelUtil.isModelBRIRORIOTachograph()) {
                    param.width = AppComm.baseSet.screenHeight;
                    param.height = AppComm.baseSet.screenHeight * resolutionHeight / resolutionWidth;
                } else {
                    //预览分辨率的宽高比大于屏幕宽高比时以屏宽为准，否则以屏高为准
                    if ((resolutionWidth * 1.0f / resolutionHeight) > AppComm.baseSet.screenWidth * 1.0f / AppComm.baseSet.screenHeight) {
                        //适应宽
                        param.width = AppComm.baseSet.screenWidth;
                        param.height = (int) (AppComm.baseSet.screenWidth * resolutionHeight * 1.0f / resolutionWidth);
                    } else {
                        //适应高
                        param.height = AppComm.baseSet.screenHeight;
                        param.width = (int) (AppComm.baseSet.screenHeight * resolutionWidth * 1.0f / resolutionHeight);
                    }
                }
                mParentLayout.setLayoutParams(param);
            }
        });
    }

    public void setPictureResolution(int pictureWidth, int pictureHeight) {
        if (isSupprotCamera2) {
            camera2Manager.setPictureResolution(pictureWidth, pictureHeight);
        } else {
            camera1Manager.setPictureResolution(pictureWidth, pictureHeight);
        }
    }

    /**
     * The length is read and the copy made under the lock. Returns null until at least one
     * external frame has arrived. The frame is assumed to match the configured preview size.
     */
    public byte[] getBitmapData() {
        byte[] tempdata;
        synchronized (bitmapYuvLock) {
            if (tempYUVdata == null) {
                return null;
            }
            tempdata = new byte[tempYUVdata.length];
            System.arraycopy(tempYUVdata, 0, tempdata, 0, tempYUVdata.length);
        }
        // The conversion uses the configured preview size, so a frame of another size would be
        // read with the wrong dimensions.
        Bitmap bitmap = YuvToRGB.rawByteArray2RGBABitmap2(tempdata, mCameraParamters.previewWidth, mCameraParamters.previewHeight);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 JPEG bytes are what takePictrue passes to the picture callback for ids 2 to
        // 4.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        return byteArray;
    }

    /**
     * When the Camera2 back end is active, this returns the constant 3 instead of asking the
     * manager.
     */
    public int getmPixelFormat() {
        if (camera1Manager != null) {
            return camera1Manager.getmPixelFormat();
        }
        return 3;
    }

    /**
     * Chooses the source by whether camera1Manager exists, otherwise it reads the Camera2 manager.
     */
    public CameraParameters getmCameraParameters() {
        if (camera1Manager != null) {
            return camera1Manager.getEasyARCameraParameters();
        }
        return camera2Manager.getEasyARCameraParameters();
    }


    /**
     * The Camera2 path reports true without querying the device.
     */
    public boolean isSupportAutoFocus() {
        if (camera1Manager != null) {
            return camera1Manager.isSupportAutoFocus();
        }
        return true;
    }


    /**
     * Both branches read mCameraParamters.previewWidth, so the configured width is returned
     * whatever the camera id.
     */
    public int getPreviewWidth() {
        int previewWidth;
        if (AppComm.baseSet.nowUsingCameraId != 2) {
            previewWidth = mCameraParamters.previewWidth;
        } else {
            //uvc
            previewWidth = mCameraParamters.previewWidth;
        }
        return previewWidth;
    }

    /**
     * As with the width, both branches return mCameraParamters.previewHeight.
     */
    public int getPreviewHeight() {
        int previewHeight;
        if (AppComm.baseSet.nowUsingCameraId != 2) {
            previewHeight = mCameraParamters.previewHeight;
        } else {
            //uvc
            previewHeight = mCameraParamters.previewHeight;
        }
        return previewHeight;
    }

}
