package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.brirorio.helpermaxsdk.R;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.annotion.TranslucentImgBar;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.entity.LoginSettings;
import brirorio.helpermax.glass.barcode.simpledecode.SimpleDecodeThread;
import brirorio.helpermax.mvp.view.IMeetingTimeoutView;
import brirorio.helpermax.util.AvcEncoder;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.GLEncoder;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.camera.MyCameraManager;
import brirorio.helpermax.util.camera.SensorControler;
import brirorio.helpermax.video.ui.BrirorioRect;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.helpermax.worker.MediaWorker;
import brirorio.helpermax.worker.OfflineWorker;

@BindEventBus
@TranslucentImgBar
public class MeetingActivityPro extends BaseActivity implements View.OnClickListener,SurfaceHolder.Callback,
        WvpChannel.IChannelEventCallback ,View.OnTouchListener,IMeetingTimeoutView {
    private static final String TAG = MeetingActivityPro.class.getSimpleName();
    private RelativeLayout screenCoverLayout;
    private boolean isFullWindow = false;//是否全屏
    private boolean isShowingDeskVideo;//是否在显示桌面视频 true-是 false-否
    private MediaWorker mediaWorker;//媒体数据提供者

    private SurfaceHolder surfaceHolder;
    private int previewWidth, previewHeight;
    MyDecodeVideoView myDeskVideoView;
    private SensorControler sensorControler;
    private int curPicWidth, curPicHeight;
    private long lastSetResulotion;//上一次设置的拍照分辨率
    private Map<String, Boolean> controlPermitIdsMap;//存储控制权限的idMap
    private Map<String, Boolean> takePicPermitIdsMap;//存储拍照权限的idMap
    private boolean isCheckBoxChecked;//是否记住权限
    private int curRecordMode;//记录当前的视频录制模式
    private OfflineWorker offlineWorker;
    private boolean isZoomingWindow;//是否正在小窗口化或大窗口化
    private boolean isSwitchingCamera;//是否正在切换摄像头

    private AvcEncoder avcEncoder;
    private GLSurfaceView glSurfaceView;
    private GLEncoder glEncoder;
    private boolean isShootingMode;

    private String curRoutID;
    private String curRoutOwnerID;
    LinearLayout imgLayout;
    private MyCameraManager myCameraManager;
    private RelativeLayout parentLayout;
    private ImageView receivedPicIV;
    private RelativeLayout receivedPicLayout;
    SimpleDecodeThread simpleDecodeThread;
    private BrirorioRect brirorioRect;
    private ImageView videoCover;
    private Defines.OnWorkStateListener workStateListener;

    @SuppressLint("HandlerLeak")
    private Handler handler;
    private MaterialDialog mMaterialDialog;
    private boolean isFirstTime;//是否初次启动该界面

    private void initMediaWorker() {
        mediaWorker = new MediaWorker(this, workStateListener, previewWidth, previewHeight, isShootingMode);
        if (isShootingMode) {
            setRecorderState();
        } else {
            setDecodeRecorderState();
        }
    }
    //调用拍照,结果交给pictureSend处理
    private void takePicSend(String from) {
        myCameraManager.takePictrue(pictureSend);
    }
    //调用拍照,结果交给picturePause处理
    private void takePicPause() {
        myCameraManager.takePictrue(picturePause);
    }
    //调用拍照,结果交给pictureEdit处理
    private void takePicEdit() {
        myCameraManager.takePictrue(pictureEdit);
    }

    //拍照后先交给传入的回调，再按pictureSend处理，最后解锁对焦
    public void takePicSave(final Camera.PictureCallback callback) {
        myCameraManager.takePictrue(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                callback.onPictureTaken(data, camera);
                pictureSend.onPictureTaken(data, camera);
                sensorControler.unlockFocus();
            }
        });
    }
    //重新开始扫码
    public void restoreScanBarcode() {
        if (simpleDecodeThread != null)
            simpleDecodeThread.reScan();
    }

    private void setProperSurfaceViewSize() {
        // A zero preview size would divide by zero below, so the layout is left untouched until
        // both sizes are known.
        if (previewHeight == 0 || previewWidth == 0) return;
        // A zero main camera size in the shared settings defaults to 1280x720.
        if (AppComm.videoSetting.main_camera_previewWidth == 0) {
            AppComm.videoSetting.main_camera_previewWidth = 1280;
            AppComm.videoSetting.main_camera_previewHeight = 720;
        }
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) parentLayout.getLayoutParams();
        if (DeviceModelUtil.isModelBrirorioPDA()) {
            param.width = AppComm.baseSet.screenHeight;
            // These device models size the view from the screen height and keep the preview aspect
            // ratio. With screenHeight 720 and a 1280x720 preview, width is 720 and height is
            // 720*720/1280 = 405.
            param.height = (int) (param.width * previewHeight * 1.0f / previewWidth);
            param.gravity = Gravity.CENTER_VERTICAL;
        } else if (DeviceModelUtil.isModelBRIRORIOTachograph()) {
            param.width = AppComm.baseSet.screenHeight;
            param.height = (int) (param.width * previewHeight * 1.0f / previewWidth);
            param.gravity = Gravity.CENTER_VERTICAL;
        } else {
            // When the preview is wider than the screen, it fills the screen width and is centred
            // vertically. Otherwise it fills the screen height and sits at the left. For example,
            // a 1280x720 preview on an 800x1280 screen gives 1.78 > 0.625, so the width is 800 and
            // the height is 800*720/1280 = 450.
            if ((previewWidth * 1.0f / previewHeight) > (AppComm.baseSet.screenWidth * 1.0f / AppComm.baseSet.screenHeight)) {
                param.width = AppComm.baseSet.screenWidth;
                param.height = (int) (AppComm.baseSet.screenWidth * previewHeight * 1.0f / previewWidth);
                param.gravity = Gravity.CENTER_VERTICAL;
            } else {
                param.height = AppComm.baseSet.screenHeight;
                param.width = (int) (AppComm.baseSet.screenHeight * previewWidth * 1.0f / previewHeight);
                param.gravity = Gravity.LEFT;
            }
        }
        // In decode mode, centring overrides the gravity chosen above. This runs before the
        // overlay is sized, so the overlay gets the same gravity.
        if (!isShootingMode) {
            param.gravity = Gravity.CENTER;
        }
        parentLayout.setLayoutParams(param);
        Log.e(TAG, "parentlayout set1" + param.width + "," + param.height);
        if (isShowingDeskVideo) {
            surfaceViewZoomOut(Gravity.RIGHT);
        }
        // The rect overlay must match the final size and gravity of parentLayout so that its
        // reference frame maps to the preview size.
        initDisplayRectView(param.width,param.height,param.gravity);
    }

    private void initDisplayRectView(int width, int height, int gravity) {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)brirorioRect.getLayoutParams();
        param.width = width;
        param.height = height;
        param.gravity = gravity;
        brirorioRect.setLayoutParams(param);
        brirorioRect.setCankao(0,0,width, height, previewWidth, previewHeight);
    }

    //解析照片命令
    protected void parserPictureCmd(String cmdMessage) {
        int pictureTempWidth, pictureTempHeight;
        String[] arrays = cmdMessage.split(",");
        pictureTempWidth = Integer.parseInt(arrays[0]);
        pictureTempHeight = Integer.parseInt(arrays[1]);
        // Skips the camera call when the requested width times height equals the last one, so
        // "1280,720" twice in a row changes nothing. A different size with the same area, such as
        // "720,1280" after "1280,720", is also skipped. Malformed input (fewer than two parts or
        // non-numeric text) throws before any state changes.
        if (lastSetResulotion == pictureTempHeight * pictureTempWidth) {
            return;
        }
        // The area is stored before the camera call, so a repeat of this size returns early even
        // if setPictureResolution then fails.
        lastSetResulotion = pictureTempHeight * pictureTempWidth;
        curPicWidth = pictureTempWidth;
        curPicHeight = pictureTempHeight;
        if (AppComm.loginSettings == null) {
            ToastUtil.showSimpleToast(this, "appcomm", true);
            AppComm.loginSettings = new LoginSettings(this, true);
        }
        myCameraManager.setPictureResolution(pictureTempWidth, pictureTempHeight);
    }

    @Override
    public void onMeetingTimeout() {
        ToastUtil.showSimpleToast(this, getResources().getString(R.string.dialog_content_meeting_end), true);
        // Message 111 goes to the activity handler after the toast is shown.
        handler.sendEmptyMessage(111);
    }

    //显示弹窗
    private void showAlertDialog(final int type,final String message) {
        // No dialog is shown while the screen cover is visible. The request is dropped, not
        // queued.
        if (screenCoverLayout != null && screenCoverLayout.getVisibility() == View.VISIBLE) return;
        isCheckBoxChecked = false;
        // M100 devices show the message as a toast and end the meeting. The code still goes on to
        // build a dialog, but the isFinishing check below stops it.
        if (DeviceModelUtil.isModelM100()) {
            ToastUtil.showSimpleToast(this, message, true);
            stopWork();
            finish();
        }
        // Only one dialog exists at a time. A new request replaces and dismisses the one already
        // open.
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
            mMaterialDialog=null;
        }
        //避免当界面不存在时弹出异常
        if (isFinishing()) return;
        mMaterialDialog = new MaterialDialog(this, DeviceModelUtil.isModelSFG_400());
        switch (type) {
            case 30062: //存储卡
                mMaterialDialog.setTitle(getString(R.string.sdcard)).setMessage(message);
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopWork();
                        dismissAlertDialog();
                        finish();
                    }
                });
                break;
            case 30058: //屏幕共享
                mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_screen_share)).setMessage(message);
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideDeskVideoView();
                        // A short pause after hiding the current desk video before starting the
                        // new one. It blocks the UI thread for 100 ms.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        startDeskVideo(curRoutOwnerID, curRoutID);
                        dismissAlertDialog();
                    }
                });
                mMaterialDialog.setNegativeButton(Defines.ALERT_BTN_NO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                    }
                });
                mMaterialDialog.setDialogWidth(500);
                break;
            case 30061: //摄像头错误
                mMaterialDialog.setTitle(getString(R.string.camera_error)).setMessage(message);
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_EXIT, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                        finish();
                    }
                });
                break;
            case 30064: //录制异常
                mMaterialDialog.setTitle(getString(R.string.recording_abnormal)).setMessage(message);
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_CANCEL, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopWork();
                        dismissAlertDialog();
                        finish();
                    }
                });
                mMaterialDialog.setNegativeButton(getString(R.string.ignore), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                    }
                });
                break;
            case 30059: //通知，确认后退出
                mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification)).setMessage(message);
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopWork();
                        dismissAlertDialog();
                        finish();
                    }
                });
                mMaterialDialog.setNegativeButton(Defines.ALERT_BTN_NO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                    }
                });
                break;
            case 40170: //远程拍照请求
                // The message is expected as "name|id:..."; text before the first ':' is split on
                // '|'. If there is no '|', index 1 throws ArrayIndexOutOfBoundsException.
                String senderName = message.split(":")[0];
                final String userName = senderName.split("\\|")[0];
                final String userID = senderName.split("\\|")[1];
                mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification)).setMessage(userName + getResources().getString(R.string.alert_remote_take_pic));
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_PERMIT, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendPic(tempFilePath);
                        dismissAlertDialog();
                        // When "remember" is checked on SFG_400, or always on JIMO, permission is
                        // saved globally by setting the mode to 0. Otherwise a checked box only
                        // remembers this sender id for this session.
                        if ((isCheckBoxChecked && DeviceModelUtil.isModelSFG_400())||DeviceModelUtil.isMODEL_JIMO()) {
                            AppComm.videoSetting.remoteTakePicMode = 0;
                            AppComm.videoSetting.save();
                        } else {
                            if (isCheckBoxChecked)
                                takePicPermitIdsMap.put(userID, true);
                        }
                    }
                });
                mMaterialDialog.setNegativeButton(Defines.ALERT_BTN_DECLINE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                        if (isCheckBoxChecked)
                            takePicPermitIdsMap.put(userID, false);
                    }
                });
                mMaterialDialog.setCheckBoxChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isCheckBoxChecked = isChecked;
                    }
                });
                break;
            case 40169: { //远程控制请求
                String senderName2 = message.split(":")[0];
                final String userName2 = senderName2.split("\\|")[0];
                final String userID2 = senderName2.split("\\|")[1];
                mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification)).setMessage(userName2 + getResources().getString(R.string.alert_remote_control));
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_PERMIT, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        excuteCommand(message, true);
                        dismissAlertDialog();
                        // Same rule as the photo request: a global save for SFG_400 with the box
                        // checked, or for JIMO, and a per-sender map entry otherwise.
                        if ((isCheckBoxChecked && DeviceModelUtil.isModelSFG_400())||DeviceModelUtil.isMODEL_JIMO()) {
                            AppComm.videoSetting.remoteControlMode = 0;
                            AppComm.videoSetting.save();
                        } else {
                            if (isCheckBoxChecked)
                                controlPermitIdsMap.put(userID2, true);
                        }
                    }
                });
                mMaterialDialog.setNegativeButton(Defines.ALERT_BTN_DECLINE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                        if (isCheckBoxChecked)
                            controlPermitIdsMap.put(userID2, false);
                    }
                });
                mMaterialDialog.setCheckBoxChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isCheckBoxChecked = isChecked;
                    }
                });
            }
            break;
            default:
                break;
        }
        // The activity can finish between building and showing the dialog. Exceptions from show
        // are swallowed so that a closing window does not crash.
        try {
            if (isFinishing()) return;
            mMaterialDialog.show();
        }catch (Exception ignore){

        }

    }

    private void dismissAlertDialog() {
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
            mMaterialDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 15 && resultCode == RESULT_OK) {
            String eventMsg = data.getStringExtra("path");
            // Device model type 0 ignores the returned image path.
            if (AppComm.loginSettings.deviceModelType == 0) {
                return;
            }
            AppComm.wakeUp();
            //隐藏之前的，重新进行查看
            if (imgLayout.getVisibility() == View.VISIBLE) {
                hideImgView();
            }
            //如果正在显示视频桌面，关闭
            if (myDeskVideoView != null && myDeskVideoView.getVisibility() == View.VISIBLE)
                hideDeskVideoView();
            String path = eventMsg;
            showImgView(path, false,false);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (this.sensorControler != null) {
            sensorControler.onSurfaceCreated();
        }

        // Surface events caused by resizing the window or switching the camera must not restart
        // the camera, so they return here. The sensor still gets the surface notice above.
        if (isZoomingWindow || isSwitchingCamera) return;
        surfaceHolder = holder;
        // The first surface creation keeps the camera as it is. Later creations, such as after
        // returning to the screen, reset the camera before preview restarts.
        if (isFirstTime) {
            isFirstTime = false;
        } else {
            this.myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, true);
        }
        if (isShootingMode) {
            myCameraManager.startPreview(AppComm.baseSet.nowUsingCameraId);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // isZoomingWindow is consumed by one surfaceChanged call. The first change after a zoom
        // skips the encoder reset and clears the flag.
        if (isZoomingWindow) {
            isZoomingWindow = false;
            return;
        }

        // Camera id 2 skips the GL encoder reset on surface change.
        if (glEncoder != null && AppComm.baseSet.nowUsingCameraId != 2) {
            glEncoder.resetCamera();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.sensorControler != null) {
            sensorControler.onSurfaceDestoryed();
        }

        if(glEncoder!=null)
            glEncoder.onPause();
    }

    private void setSurfaceHolder() {
        surfaceHolder = glSurfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
    }

    private void showReceivedPic(Bitmap bm) {
        if (bm != null) {
            receivedPicIV.invalidate();
            // Clearing the bitmap before setting the new one makes the view drop its old image
            // even when the same bitmap object is passed again.
            receivedPicIV.setImageBitmap(null);
            receivedPicIV.setImageBitmap(bm);
            receivedPicIV.setVisibility(View.VISIBLE);
            receivedPicLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideReceivedPic() {
        receivedPicIV.invalidate();
        receivedPicIV.setImageBitmap(null);
        receivedPicIV.setVisibility(View.GONE);
        receivedPicLayout.setVisibility(View.GONE);
    }

    private void winZoomIn() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) receivedPicLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Full-window mode keeps small margins on three sides and shows the cover over the video.
        // winZoomOut undoes both.
        params.setMargins(dip2px(this, 28), dip2px(this, 35), dip2px(this, 38), 0);
        receivedPicLayout.setLayoutParams(params);
        videoCover.setVisibility(View.VISIBLE);
        isFullWindow = true;
    }

    private void winZoomOut() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) receivedPicLayout.getLayoutParams();
        params.width = dip2px(this, 158);
        params.height = dip2px(this, 120);
        params.setMargins(dip2px(this, 10), dip2px(this, 30), 0, 0);
        receivedPicLayout.setLayoutParams(params);
        videoCover.setVisibility(View.GONE);
        isFullWindow = false;
    }

    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5 rounds to the nearest pixel. For example, 158dp at density 1.5 gives 237.5,
        // which becomes 237.
        return (int) (dpValue * scale + 0.5f);
    }

    private void inQueueVideoData(byte[] data) {
        // Record mode 50300 sends frames to the offline worker, and every other mode sends them to
        // the media worker. Null frames are dropped in both cases.
        if (curRecordMode == 50300 && data != null) {
            offlineWorker.inQueueVideoData(data);
        } else {
            if (data != null) {
                mediaWorker.inQueueVideoData(data);
            }
        }
    }

    private Defines.OnOut246DataCallback m264DataCallback;

    private void initH264Encoder() {
        avcEncoder = new AvcEncoder(this, m264DataCallback);
        avcEncoder.init(previewWidth,previewHeight);
    }

    private void releaseH264Encoder() {
        if (avcEncoder != null) {
            // Setting the encoder to null after release makes repeated calls harmless.
            avcEncoder.release();
            avcEncoder = null;
        }
    }

    String tempFilePath;

    private Camera.PictureCallback pictureSend;
    private Camera.PictureCallback picturePause;
    private Camera.PictureCallback pictureEdit;

}
