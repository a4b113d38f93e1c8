/*
 * Wraps an android.hardware.Camera (the legacy camera API) for one activity. It opens a camera by
 * id, sets display and JPEG rotation, and starts a preview, either on a GLSurfaceView holder with
 * YV12-sized callback buffers or on a caller-supplied SurfaceTexture. It then offers tap-to-focus,
 * zoom, torch and still capture on that camera. A Handler runs the timed work: periodic refocus,
 * restoring continuous-video focus after a manual focus, and a capture timeout when focus never
 * reports back. mCamera, mState, the focus throttle fields and the global AppComm settings are
 * shared by all of these paths. setCameraParamters must be called before any preview or focus
 * call, because those read the preview size and callbacks from it, and releaseCamera or
 * resetCamera must run before another camera is opened.
 */
package brirorio.helpermax.util.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import cn.easyar.CameraParameters;
import cn.easyar.Vec2I;

import com.brirorio.helpermaxsdk.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.FaceRectEncoder;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.OSHelper;
import brirorio.helpermax.video.entity.VideoSetting;

public class Camera1Manager {
    /**
     * Focus-then-capture states: takePicAfterFocus sets the waiting state, and whichever of the
     * focus callback or the timeout message runs first moves it back to locked.
     */
    private final int STATE_WATING_LOCK = 200;
    private final int STATE_LOCKED = 201;
    private final String TAG = "MyCameraManager";
    private Activity mContext;
    private Camera mCamera;
    private boolean isLightOn;
    /** 拍摄结束标识 */
    private boolean takePictureFinished = true;
    private int mState = STATE_LOCKED;
    private Defines.OnWorkStateListener workStateListener;

    private int mCameraID;

    /**
     * Time of the last accepted focus request, used to drop requests that arrive less than 1500 ms
     * after it.
     */
    private long lastFocusTime;
    private boolean isSupportAutoFocus = true;
    /**
     * Guards focus requests, release and reset so a camera is not reconfigured while it is being
     * torn down; the nested lock taken in resetCamera then releaseCamera is allowed because Java
     * monitors are reentrant.
     */
    private Object lock = new Object();
    private final int DELAY_RESTORE_FOCUS_MODE = 1001;
    private final int START_FOCUS = 1002;
    private final int FOCUS_TIME_OUT = 1003;
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs this manager, which is also where the camera callbacks below touch mCamera.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // msg.obj holds a Parameters object captured in doFocus; applying it switches
                // focus back to continuous video once a manual focus has had 5 seconds.
                case DELAY_RESTORE_FOCUS_MODE:
                    if(mCamera!=null){
                        mCamera.setParameters((Camera.Parameters) msg.obj);
                    }
                    break;
                // 开始自动对焦
                case START_FOCUS:
                    // Coordinates 0,0 make startCameraFocus use the centre of the frame as the
                    // focus area.
                    startCameraFocus(new Camera.AutoFocusCallback(){

                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {

                        }
                    }, 0f,0f);
                    // Reschedules itself, so once started the camera refocuses every 10 seconds
                    // until the message is removed.
                    mHandler.sendEmptyMessageDelayed(START_FOCUS, 10 * 1000);
                    break;
                case FOCUS_TIME_OUT:
                    // Acts only while a focus-then-capture is still pending; if the autofocus
                    // callback already locked the state, the timeout does nothing, so the picture
                    // is taken once.
                    if (mState != STATE_LOCKED) {
                        takePictrue((Camera.PictureCallback) msg.obj);
                        mState = STATE_LOCKED;
                    }
                    break;
                default:break;
            }
        }
    };

    private GLSurfaceView mGlSurfaceView;

    /**
     * Last tap position in screen pixels; takePicAfterFocus reuses it so a capture refocuses where
     * the user last tapped.
     */
    private int lastFocusX = 0,lastFocusY = 0;

    /**
     * 2 when the preview format is NV21, otherwise 0; set only when AR mode is on.
     */
    private int mPixelFormat;

    private CameraParameters mEasyARCameraParameters;

    public Camera1Manager(Activity context, Defines.OnWorkStateListener _workStateListener, GLSurfaceView glSurfaceView){
        mContext = context;
        workStateListener = _workStateListener;
        mGlSurfaceView = glSurfaceView;
    }

    public boolean isSupportAutoFocus() {
        return isSupportAutoFocus;
    }

    /**
     * Uses the standard rotation formula. Example: a back camera mounted at 90 with the display at
     * ROTATION_0 gives (90 - 0 + 360) % 360 = 90. A front camera at 270 with the display at
     * ROTATION_90 gives (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0, which undoes the front
     * camera's mirroring.
     */
    private void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);

        // setRotation controls the rotation written into captured JPEGs, separate from the
        // on-screen orientation set just above; some device models get fixed values instead of the
        // computed one.
        Camera.Parameters parameter = camera.getParameters();
        if (DeviceModelUtil.isModelBrirorioPDA()) {
            parameter.setRotation(0);
        } else if (DeviceModelUtil.isModelBRIRORIOTachograph()) {
            //行车记录仪前置默认是270,后置是90
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) { //后置
                parameter.setRotation(90);
            }

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) { //前置
                parameter.setRotation(270);
            }
        } else {
            parameter.setRotation(result);
        }
        camera.setParameters(parameter);
    }

    /**
     * Supplies the preview size, preview frame callback and face listener; it must be set before
     * any preview or focus call, since those dereference it.
     */
    private CameraParamters mCameraParamters;

    public void setCameraParamters(CameraParamters cameraParamters) {
        mCameraParamters = cameraParamters;
    }

    /** default,camera1 not need it's method{init} */
    public void init(){

    }

    public void release(){

    }

    /**
     * takePictureFinished blocks a second capture until the first one's data arrives, so repeated
     * calls while a capture is in flight are dropped silently.
     */
    public void takePictrue(final Camera.PictureCallback pictureCallback) {
        if(mCamera!=null && takePictureFinished){
            takePictureFinished = false;
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    takePictureFinished = true;
                    pictureCallback.onPictureTaken(data,camera);
                }
            });
        }
    }

    public void takePicAfterFocus(final Camera.PictureCallback pictureCallback){
        mState = STATE_WATING_LOCK;

        // Clears any timeout left by an earlier request, then schedules a fallback capture after
        // 1500 ms in case the autofocus callback never arrives.
        mHandler.removeMessages(FOCUS_TIME_OUT);
        // This message carries the callback; it was queued first with the same delay, so it is
        // handled first and locks the state before the empty one is seen.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(FOCUS_TIME_OUT, pictureCallback), 1500);
        mHandler.sendEmptyMessageDelayed(FOCUS_TIME_OUT, 1500);

        if(!startCameraFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                mState = STATE_LOCKED;
                takePictrue(pictureCallback);
            }
        },lastFocusX,lastFocusY)){
            // startCameraFocus returns false when it was throttled, a capture is in progress,
            // there is no camera or autofocus is unsupported; the picture is then taken at once
            // without focusing.
            mState = STATE_LOCKED;
            takePictrue(pictureCallback);
        }
    }

    /**
     * 开始自动对焦
     */
    public boolean startCameraFocus(Camera.AutoFocusCallback focusCallback, float x, float y) {
        // Returns true only after handing off to doFocus. Every earlier exit returns false, and
        // lastFocusTime is stamped before the parameters are read, so even a failed attempt starts
        // a new 1500 ms throttle window.
        LogUtil.e(TAG, "START CAMERA FOCUS");
        synchronized (lock) {
            if(takePictureFinished && (System.currentTimeMillis() - lastFocusTime) >= 1500 && mCamera != null){

                // Cancels any focus still running so the new area replaces it.
                mCamera.cancelAutoFocus();
                lastFocusX = (int) x;
                lastFocusY = (int) y;

                boolean isSupportFocus, isSupportSetFocusAreas;
                lastFocusTime = System.currentTimeMillis();
                Camera.Parameters parameters = null;
                List<String> focusModes;
                try {
                    parameters = mCamera.getParameters();
                    isSupportFocus = AppComm.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
                    focusModes = parameters.getSupportedFocusModes();
                } catch (Exception e) {
                    return false;
                }


                if (isSupportFocus) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                        // Without focus-area support, the camera just autofocuses over its own
                        // default region.
                        isSupportSetFocusAreas = parameters.getMaxNumFocusAreas() > 0;

                        if (!isSupportSetFocusAreas) {
                            return doFocus(focusCallback);
                        }

                        // The tap is turned into a fraction of the preview as it is scaled onto
                        // the screen. Example: preview 1280x720 and screen 1920x1080 have equal
                        // ratios, so the else branch runs; a tap at (1440, 540) gives disX =
                        // 1440/1920 = 0.75 and disY = 540/(720/1280*1920) = 0.5.
                        float focusX = x;
                        float focusY = y;
                        float disX ;
                        float disY ;
                        // 单纯对比上下左右两个比是否就能判断摄像头上下左右了呢  然后横屏拍照能否上下也要调换x y的值？
                        if ((mCameraParamters.previewWidth * 1.0f / mCameraParamters.previewHeight) < (AppComm.baseSet.screenWidth * 1.0f / AppComm.baseSet.screenHeight)) {
                            disX = focusX / ((mCameraParamters.previewWidth * 1.0f / mCameraParamters.previewHeight) * AppComm.baseSet.screenHeight);
                            disY = focusY / (AppComm.baseSet.screenHeight);
                        } else {
                            disX = focusX / (AppComm.baseSet.screenWidth);
                            disY = focusY / ((mCameraParamters.previewHeight * 1.0f / mCameraParamters.previewWidth) * AppComm.baseSet.screenWidth);
                        }

                        // Maps the fraction 0..1 to the camera area range -1000..1000. Continuing
                        // the example, 0.75 becomes (0.25 * 1000 / 0.5) = 500 and 0.5 becomes 0.
                        int doubleFocusX = (int) ((disX - 0.5) * 1000.0 / 0.5);
                        int doubleFocusY = (int) ((disY - 0.5) * 1000.0 / 0.5);

                        // A call with 0,0 means no tap, so the area is centred instead of being
                        // placed in the top-left corner.
                        if(x == 0 && y == 0){
                            doubleFocusX = 0;
                            doubleFocusY = 0;
                        }

                        List<Camera.Area> list = new ArrayList<>();
                        List<Camera.Area> list1 = new ArrayList<>();
                        Rect rect = null;

                        // The area covers 400 by 600 units of the 2000-unit range. In the example
                        // it spans left 300, top -300, right 700, bottom 300.
                        int focusRegionWidth = 400;

                        int focusRegionHeight = 600;

                        int left = doubleFocusX - (focusRegionWidth / 2);

                        int top = doubleFocusY - (focusRegionHeight / 2);

                        int right = doubleFocusX + (focusRegionWidth / 2);

                        int bottom = doubleFocusY + (focusRegionHeight / 2);


                        // Each edge is clamped on its own, so a tap near a border gives a smaller
                        // area rather than a shifted one. For x = 1900, the centre is 979 and
                        // right becomes 1000 instead of 1179.
                        if (left < -1000) {
                            left = -1000;
                        }

                        if (top < -1000) {
                            top = -1000;
                        }

                        if (right > 1000) {
                            right = 1000;
                        }

                        if (bottom > 1000) {
                            bottom = 1000;
                        }

                        rect = new Rect(left, top, right, bottom);

                        if (parameters.getMaxNumFocusAreas() > 0) {
                            list.add(new Camera.Area(rect, 1000));
                        }

                        if (parameters.getMaxNumMeteringAreas() > 0) {
                            list1.add(new Camera.Area(rect, 1000));
                        }

                        // Manual focus areas are used only in FOCUS_MODE_AUTO, so that mode is
                        // chosen when the camera lists it.
                        if(parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }

                        parameters.setFocusAreas(list);

                        parameters.setMeteringAreas(list1);

                        // If the camera rejects the areas, no autofocus is started and the caller
                        // sees false.
                        try {
                            mCamera.setParameters(parameters);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }

                        return doFocus(focusCallback);
                    } else {
                        return doFocus(focusCallback);
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * 对焦
     */
    private boolean doFocus(final Camera.AutoFocusCallback callback) {
        if (mCamera != null) {
            LogUtil.i(TAG, "DoFocus");
        }

        // A restore still pending from an earlier focus would switch back to continuous mode in
        // the middle of this focus, so it is dropped first.
        mHandler.removeMessages(DELAY_RESTORE_FOCUS_MODE);

        // 手动对焦之前将对焦模式设回自动
        setFocusModeAuto(mCamera.getParameters());

        // Always returns true once autofocus has been requested; the success flag reaches the
        // caller only through the callback.
        mCamera.autoFocus(new Camera.AutoFocusCallback() {

            @Override
            public void onAutoFocus(boolean success, Camera camera) {

                // Stops the focus sweep before the caller's callback runs, so a capture started
                // from that callback does not overlap it.
                mCamera.cancelAutoFocus();

                if (callback != null) {
                    callback.onAutoFocus(success, camera);
                }

                // Schedules a switch back to continuous-video focus 5 seconds later, keeping a
                // manually focused area for that long before tracking resumes.
                if (camera != null && mCamera != null) {
                    Camera.Parameters parame = camera.getParameters();
                    if(parame.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parame.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        Message msg = Message.obtain();
                        msg.obj = parame;
                        msg.what = DELAY_RESTORE_FOCUS_MODE;
                        mHandler.sendMessageDelayed(msg, 5000);
                    }
                }
            }
        });
        return true;
    }


    public void cameraFlash(boolean lightOn) {
        // Torch control runs only for camera id 0 or the G200 model, and only when the device
        // reports a flash; otherwise the call does nothing.
        if (AppComm.baseSet.nowUsingCameraId == 0 ||
                DeviceModelUtil.isModelG200()) {
            if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                if (mCamera != null) {
                    Camera.Parameters parameter = mCamera.getParameters();
                    if (lightOn) {
                        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        try {
                            mCamera.setParameters(parameter);
                        } catch (Exception e) {
                        }
                        // isLightOn records the requested state even when setParameters threw and
                        // the exception was ignored.
                        isLightOn = true;
                    } else {
                        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        try {
                            mCamera.setParameters(parameter);
                        } catch (Exception e) {
                        }
                        isLightOn = false;
                    }
                }
            }
        }
    }
    private int curZoomProgress;//setZoom的返回值是进度+1，而画面始终显示进度+1
    /**相机支持的最大缩放比例*/
    int maxZoom;
    /**拉-松 缩放步进参数*/
    private int stepProgress;

    public int zoomIn() {
        // A step of 0 (for example when the global maxZoom is below 10) falls back to 1, so
        // zooming still moves.
        if (stepProgress == 0){
            stepProgress = 1;
        }
        // Example: with a global maxZoom of 60 the step is 6, so the first zoomIn sets progress 6
        // and returns 6 / 6 + 1 = 2.
        curZoomProgress += stepProgress;
        if (curZoomProgress > maxZoom) {
            curZoomProgress = maxZoom;
        }
        return setZoom(curZoomProgress);
    }

    public int zoomOut() {
        if (stepProgress == 0){
            stepProgress = 1;
        }
        curZoomProgress -= stepProgress;
        if (curZoomProgress < 0){
            curZoomProgress = 0;
        }

        return setZoom(curZoomProgress);
    }
    public int setZoom(int zoom){
        // Camera id 2 has no zoom here, and neither does a missing camera; both return 0.
        if (AppComm.baseSet.nowUsingCameraId != 2 && mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            boolean isSmoothZoom = params.isSmoothZoomSupported();
            boolean isZoom = params.isZoomSupported();
            // maxZoom comes from the camera parameters read when the camera was opened, so a zoom
            // request is kept within what the hardware allows.
            if (zoom > maxZoom) {
                zoom = maxZoom;
            } else if (zoom < 0) {
                zoom = 0;
            }

            // These models always set zoom through parameters; other devices prefer smooth zoom
            // and fall back to setZoom if startSmoothZoom throws.
            if(DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isMODEL_JIMO()){
                params.setZoom(zoom);
                mCamera.setParameters(params);
            }else{
                if(isSmoothZoom) {
                    try {
                        mCamera.startSmoothZoom(zoom);
                    } catch (Exception e) {
                        // 平滑缩放失败 用set方式
                        params.setZoom(zoom);
                        mCamera.setParameters(params);
                    }
                } else if(isZoom){
                    params.setZoom(zoom);
                    mCamera.setParameters(params);
                }
            }

            // Converts the zoom index back to a 1-based step number for display. This divides by
            // stepProgress, which getCameraInstance sets and zoomIn or zoomOut keep at 1 or more.
            return zoom / stepProgress + 1;
        }else{
            return 0;
        }
    }

    public  void getCameraInstance(int cameraId) {
        try {
            // 尝试打开摄像头
            switch (cameraId) {
                // Id 1 opens the front-facing camera by passing CAMERA_FACING_FRONT, whose value
                // is 1. No other id opens a camera here, so mCamera keeps whatever value it
                // already had.
                case 0:
                    mCamera = Camera.open(cameraId);// 0 后置
                    break;
                case 1:
                    mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);// 1 前置
                    break;
                default:
                    break;
            }
            if(mCamera != null){
                // The zoom step is a tenth of the global maximum zoom (a fiftieth on BT350),
                // truncated to an int.
                stepProgress = (int) (AppComm.baseSet.maxZoom * 0.1f);
                if(DeviceModelUtil.isModelBT350()){
                    stepProgress = (int) (AppComm.baseSet.maxZoom * 0.02f);
                }
            }
            // In AR mode, the preview format and default camera intrinsics are captured for the
            // EasyAR side. This reads mCameraParamters, so its preview size must be set before
            // opening.
            if(AppComm.videoSetting.isArModeOn){
                getPixelFormat(mCamera.getParameters());
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                // 设备类型: 非后置为 2, 后置为 1
                mEasyARCameraParameters = CameraParameters.createWithDefaultIntrinsics(new Vec2I(mCameraParamters.previewWidth, mCameraParamters.previewHeight),
                        cameraId != Camera.CameraInfo.CAMERA_FACING_BACK ? 2 : 1, info.orientation);
            }
            // A null camera makes this throw. The catch below reports failure only when no camera
            // was obtained; if opening succeeded but a later step failed, the error is swallowed
            // and the camera stays open.
            setCameraDisplayOrientation(mContext,cameraId,mCamera);
            Camera.Parameters params = mCamera.getParameters();
            maxZoom = params.getMaxZoom();
        } catch (Exception e) {
            // 摄像头不可用（正被占用或不存在）
            if (mCamera == null) {
                workStateListener.onWorkState(30061,mContext.getString(R.string.get_camera_failed));
            }
        }
    }

    public void initCameraData(int cameraId){
        // 设备没有摄像头
        if (!checkCameraHardware(mContext) && !DeviceModelUtil.isModelHANLANG()) {
            workStateListener.onWorkState(30061,
                    mContext.getResources().getString(R.string.camera_not_available));
        }else{
            getCameraInstance(cameraId);
        }
    }

    /**
     * 检查设备是否有摄像头.
     */
    private boolean checkCameraHardware(Context context){
        // FEATURE_CAMERA reports a back-facing camera; the HANLANG check in initCameraData
        // bypasses this test.
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 释放摄像头
     */
    public void releaseCamera() {
        synchronized (lock) {
            mState = STATE_LOCKED;
            if(mCamera != null) {
                // The frame callback is detached before stopping, so no preview frame is delivered
                // while the camera is being released.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * 启动摄像头预览
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void startPreview(int cameraId){
        // mCameraID is read by the face listener to convert face rectangles for the right camera.
        mCameraID = cameraId;
        // Cycling mode (id 3) opens camera 0 first; the cycling branch below starts from it.
        initCameraData(cameraId == 3 ? 0 : cameraId);

        // If opening failed, the failure was already reported through workStateListener, so this
        // just returns.
        if (mCamera == null) return;
        if(DeviceModelUtil.isModelBrirorioPDA()){
            mCamera.setDisplayOrientation(180);
        } else if(Defines.APP_TYPE == 70103){
            mCamera.setDisplayOrientation(90);
        }
        // In coding form 1, only parameters and buffers are set; no display surface is attached
        // and no preview is started on this path.
        if(AppComm.videoSetting.codingForm == 1){
            try{
                setCameraParam();
            }catch (Exception e){
                LogUtil.e(TAG,"setparams failed"+ e.toString());
            }
        }else{
            mGlSurfaceView.setVisibility(View.VISIBLE);
            // Cycling mode rebuilds the camera as id 0 through resetCamera, which also runs a full
            // startPreview(0). The code below then configures that new camera again.
            if(cameraId == 3){ //循环切摄像头并且默认切到0
                AppComm.baseSet.nowUsingCameraId = 0;
                resetCamera(0, false);
            }
            // When no preview size is known, a fresh VideoSetting is installed globally in place
            // of the current one.
            if(mCameraParamters.previewWidth == 0 || mCameraParamters.previewHeight == 0){
                AppComm.videoSetting = new VideoSetting(mContext,true);
            }

            try {
                // 先设置分辨率和帧率再添加显示surface

                if(!DeviceModelUtil.isModelM100()) {
                    //M100无法设置分辨率,而且camera hal出现异常会直接crash
                    Camera.Parameters parame = null;
                    try {
                        parame = mCamera.getParameters();
                    } catch (Exception e) {
                        // Retries once after 300 ms when the camera service has not yet answered
                        // with parameters; a second failure falls through to the outer catch.
                        Thread.sleep(300);
                        parame = mCamera.getParameters();
                    }
                    parame.setPreviewSize(mCameraParamters.previewWidth, mCameraParamters.previewHeight);
                    setFocusModeAuto(parame);
                    List<int[]> fpsList = parame.getSupportedPreviewFpsRange();
                    if (fpsList.size() > 0) {
                        int[] maxfps = null;
                        // Keeps the first range and replaces it only with one strictly higher at
                        // both ends. Example: [15000,15000], [7000,30000], [30000,30000] ends at
                        // [30000,30000], while [7000,30000] is skipped because its minimum is
                        // lower.
                        for (int[] fps : fpsList) {
                            if (maxfps == null) {
                                maxfps = fps;
                            } else if (maxfps[0] < fps[0] && maxfps[1] < fps[1]) {
                                maxfps = fps;
                            }
                        }
                        parame.setPreviewFpsRange(maxfps[0], maxfps[1]);
                    }
                    mCamera.setParameters(parame);

                    mCamera.setPreviewDisplay(mGlSurfaceView.getHolder());
                    // Queues six frame buffers of width*height*12/8 bytes (YV12 is 12 bits per
                    // pixel); 1280x720 gives 1,382,400 bytes each. With the buffered callback,
                    // frames are dropped when no buffer is free, so the receiver must hand each
                    // buffer back.
                    for (int index = 0; index < 6; ++index) {
                        mCamera.addCallbackBuffer(new byte[mCameraParamters.previewWidth *
                                mCameraParamters.previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.YV12) / 8]);
                    }
                    mCamera.setPreviewCallbackWithBuffer(mCameraParamters.previewCallback);

                    mCamera.setFaceDetectionListener(faceDetectionListener);

                    mCamera.setErrorCallback(errorCallback);
                    mCamera.startPreview();
                    // Face detection can only start after startPreview has run.
                    if (AppComm.baseSet.isActiveFaceDetection) {
                        mCamera.startFaceDetection();
                    }

                    setPictureResolution(1920,1080);
                }
            } catch (Exception e) {
                // Any failure in this setup is reported with code 30061 and the exception text,
                // and the camera is left open.
                e.printStackTrace();
                // 预览启动失败
                workStateListener.onWorkState(30061, mContext.getResources().getString(R.string.preview_failed) + "请重试" + e.toString());
            }
        }
    }

    public boolean startPreview(SurfaceTexture surface){
        // Only the back and front cameras can be started on a SurfaceTexture; other ids return
        // false and nothing is opened.
        if(AppComm.baseSet.nowUsingCameraId != 0 &&
                AppComm.baseSet.nowUsingCameraId != 1 ){
            //只有后置和前置才支持这样开启预览
            return false;
        }
        // The camera is opened and configured here only when none is open yet; an already-open
        // camera keeps its existing parameters.
        if(mCamera==null){
            initCameraData(AppComm.baseSet.nowUsingCameraId);
            setCameraParam();
        }
        try {
            mCamera.setPreviewTexture(surface);
        } catch (IOException ioe) {
            // IOException from attaching the texture is rethrown unchecked, so the caller never
            // gets false for that case.
            throw new RuntimeException(ioe);
        }
        mCamera.startPreview();
        if(AppComm.baseSet.isActiveFaceDetection) {
            mCamera.startFaceDetection();
        }
        // Glxss设备延时开始周期性对焦
        if(DeviceModelUtil.isModelGlxss() && !DeviceModelUtil.isModelM300()){
            // The first periodic focus runs after 4 seconds; the START_FOCUS handler then repeats
            // every 10 seconds.
            mHandler.sendEmptyMessageDelayed(START_FOCUS,4000);
        }

        setPictureResolution(1920,1080);
        // Runs one autofocus right after the preview starts; passing null means no result is
        // reported.
        doFocus(null);
        return true;
    }

    /**
     * 支持时设置为持续对焦模式
     */
    private void setFocusModeAuto(Camera.Parameters parame){
        // M100不做处理
        if(!DeviceModelUtil.isModelM100()){
            // Despite the name, this chooses continuous-video focus. It changes only the
            // Parameters passed in, so the change takes effect only if the caller then applies
            // them with setParameters.
            List<String> focusModes = parame.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) //持续对焦
            {
                parame.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                LogUtil.e(TAG, "支持自动持续对焦"+focusModes.toString());
            }else{
                // Nothing shown here sets the flag back to true, so once a camera lacks
                // continuous-video focus, isSupportAutoFocus stays false for the life of this
                // object.
                isSupportAutoFocus = false;
                LogUtil.e(TAG, "不支持自动持续对焦"+focusModes.toString());
            }
        }
    }

    public void resetCamera(int cameraId,boolean refreshView) {
        synchronized (lock) {
            // Zoom progress starts over because the new camera opens at zoom 0.
            curZoomProgress = 0;
            releaseCamera();
            // A pending restore holds Parameters from the camera just released, so it must not be
            // applied to the new one.
            mHandler.removeMessages(DELAY_RESTORE_FOCUS_MODE);
            initCameraData(cameraId);
            startPreview(cameraId);
        }
    }

    /**
     * 停止预览
     */
    private void stopPreview() {
        if(mCamera!=null) {
            // In coding form 1 the preview was never started by startPreview(int), so there is
            // nothing to stop.
            if(AppComm.videoSetting.codingForm != 1) {
                mCamera.stopPreview();
            }
        }
    }

    /**
     * 获取屏幕旋转值
     */
    public int getSensorOrientation() {
        WindowManager wm = mContext.getWindowManager();
        int rotation = wm.getDefaultDisplay().getRotation();
        // Returns the display's Surface.ROTATION_* constant (0 to 3), not degrees and not the
        // sensor mounting angle.
        return rotation;
    }

    /**
     * set Camera Parameters.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void setCameraParam(){
        // Sets preview size, frame rate, frame buffers and the face listener, but attaches no
        // surface and starts no preview; the caller must do both.
        Camera.Parameters parame = null;
        if (mCamera == null) {
            // 说明摄像头不可用
            String errorInfo = mContext.getResources().getString(R.string.camera_not_available);
            workStateListener.onWorkState(30061,errorInfo);
            return;
        }else{
            // The retry is immediate; if it throws again, the exception leaves this method.
            try {
                parame = mCamera.getParameters();
            } catch (Exception e) {
                parame = mCamera.getParameters();
            }
        }

        parame.setPreviewSize(mCameraParamters.previewWidth, mCameraParamters.previewHeight);
        List<int[]> fpsList = parame.getSupportedPreviewFpsRange();
        if(fpsList.size() > 0){
            int[] maxfps = null;
            for (int[] fps : fpsList) {
                if(maxfps == null){
                    maxfps = fps;
                }else{
                    if(maxfps[0] < fps[0] && maxfps[1] < fps[1]){
                        maxfps = fps;
                    }
                }
            }
            parame.setPreviewFpsRange(maxfps[0],maxfps[1]);
        }
        mCamera.setParameters(parame);

        for (int index = 0; index < 6; ++index) {
            mCamera.addCallbackBuffer(new byte[mCameraParamters.previewWidth *
                    mCameraParamters.previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.YV12) / 8]);
        }
        mCamera.setPreviewCallbackWithBuffer(mCameraParamters.previewCallback);

        mCamera.setFaceDetectionListener(faceDetectionListener);
    }

    /** 设置拍照分辨率 */
    public void setPictureResolution(int picWidth, int picHeight) {
        // Above API 26 the target is forced to 3840x2160, and on EMUI to 1920x1080; only on other
        // systems is the requested size used.
        if (Build.VERSION.SDK_INT > 26){
            picWidth = 3840;
            picHeight = 2160;
        } else if (OSHelper.isEMUI()) {
            picWidth = 1920;
            picHeight = 1080;
        }
        // Skipped for camera id 2 and when no camera is open.
        if(mCamera != null && AppComm.baseSet.nowUsingCameraId != 2){

            Camera.Parameters params = mCamera.getParameters();
            boolean rightResolution = false;
            int point = 0;
            List<Camera.Size> sizes = params.getSupportedPictureSizes();
            for (int i = 0; i < sizes.size(); i++) {
                Camera.Size size = sizes.get(i);

                    if (size.width == picWidth && size.height == picHeight) {
                        rightResolution = true;
                        params.setPictureSize(size.width, size.height);
                        break;
                    }

            }


            if (!rightResolution) {
                // 选择与目标分辨率最接近的分辨率
                long extremeVal = 100000000;
                long devVal = 0;
                // Picks the supported size whose pixel count is nearest the target. For 3840x2160
                // (8,294,400), 3264x2448 (diff 304,128) beats 4000x3000 (diff 3,705,600). If no
                // difference is below the 100,000,000 starting bound, the first listed size is
                // used.
                for (int i = 0; i < sizes.size(); i++) {
                    Camera.Size size = sizes.get(i);

                    if ((devVal = Math.abs(picWidth * picHeight - size.width * size.height)) < extremeVal) {
                        extremeVal = devVal;
                        point = i;
                    }

                }
                Camera.Size size = sizes.get(point);

                params.setPictureSize(size.width, size.height);
            }

            // JPEG is preferred; otherwise RGB_565 is used.
            List<Integer> formats = params.getSupportedPictureFormats();

            if (formats.contains(ImageFormat.JPEG)) {// 优先jpg格式
                params.setPictureFormat(ImageFormat.JPEG);
            } else {
                params.setPictureFormat(ImageFormat.RGB_565);
            }

            // Quality 60 makes smaller JPEG files at some loss of detail.
            params.setJpegQuality(60);

            // A rejected parameter set is ignored, so the camera keeps its previous picture size
            // and format.
            try {
                mCamera.setParameters(params);
            } catch (Exception e) {
            }
        }
    }

    /** 人脸检测监听 */
    Camera.FaceDetectionListener faceDetectionListener = new Camera.FaceDetectionListener() {
        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            // Face rectangles are converted for the current camera id and preview size before
            // being forwarded; with no listener set, the faces are dropped.
            if(mCameraParamters.faceDetectionListener!=null){
                mCameraParamters.faceDetectionListener.onFaceDetection(FaceRectEncoder.camera1FaceToPercentFace(faces,mCameraID, mCameraParamters.previewWidth, mCameraParamters.previewHeight),
                        mCameraParamters.previewWidth, mCameraParamters.previewHeight);
            }
        }

    };

    private Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int i, Camera camera) {
            // Only a dead media server triggers recovery; it rebuilds the camera for the current
            // global camera id and starts its preview again, and any other error code is ignored.
            if(i == Camera.CAMERA_ERROR_SERVER_DIED){
                try {
                    resetCamera(AppComm.baseSet.nowUsingCameraId,false);
                    startPreview(AppComm.baseSet.nowUsingCameraId);
                } catch (Exception e) {
                    LogUtil.e(TAG,"Exception restarting camera",e);
                }
            }
        }
    };
    public int getmPixelFormat() {
        return mPixelFormat;
    }

    /**
     * Null unless the camera was opened while AR mode was on.
     */
    public CameraParameters getEasyARCameraParameters() {
        return mEasyARCameraParameters;
    }

    /**
     * Feeds mPixelFormat for the AR path, reading the preview format the camera currently reports.
     */
    private void getPixelFormat(Camera.Parameters parameters){
        // 非NV21为0, NV21为2
        if(parameters.getPreviewFormat() != ImageFormat.NV21){
            mPixelFormat = 0;
        }else{
            mPixelFormat = 2;
        }
    }
}
