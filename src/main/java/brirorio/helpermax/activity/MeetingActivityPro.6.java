package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.hzw.graffiti.GraffitiListener;
import cn.hzw.graffiti.GraffitiParams;
import cn.hzw.graffiti.GraffitiSelectableItem;
import cn.hzw.graffiti.GraffitiView;
import cn.hzw.graffiti.TouchGestureDetector;
import com.brirorio.helpermaxsdk.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

import brirorio.AppComm;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.annotion.TranslucentImgBar;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.dialog.EffectsControlorDialog;
import brirorio.helpermax.glass.barcode.simpledecode.SimpleDecodeThread;
import brirorio.helpermax.mvp.view.IMeetingTimeoutView;
import brirorio.helpermax.util.BitmapUtil;
import brirorio.helpermax.util.CpuControlThread;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.FileUtil;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.camera.MyCameraManager;
import brirorio.helpermax.widget.CountDownDialog;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.helpermax.widget.adapter.MeetingUserListAdapter;
import brirorio.helpermax.worker.MediaWorker;
import brirorio.helpermax.worker.OfflineWorker;
import brirorio.iflytech.FlyTecManager;

@TranslucentImgBar
@BindEventBus
public class MeetingActivityPro extends BaseActivity implements View.OnClickListener,SurfaceHolder.Callback,WvpChannel.IChannelEventCallback, View.OnTouchListener,IMeetingTimeoutView {

    LinearLayout imgLayout;
    GraffitiView mGraffitiView;

    private ImageView winCloseBtn;
    private ImageView messageLvOpenBtn;
    private ImageView messageLvCloseBtn;
    private ImageView statusBarControlBtn;

    private Chronometer offlineChronometer;
    private Chronometer videoChronometer;
    private Chronometer decodeVideoChronometer;

    private ImageView offlineSwitchCameraBtn;
    private ImageView switchCameraImg;
    private ImageView recorderImg;
    private ImageView lightImg;
    private ImageView takePicBtn;
    private ImageView stopVideoBtn;
    private ImageView glassStopVideoBtn;
    private ImageView recImg;
    private ImageView decodeRecImg;
    private TextView traficText;
    private TextView decodeTraficText;
    private CheckBox offlineFlashBtn;
    private ImageView effectsControlIV;
    private ImageView paintBtn;
    LinearLayout paintControlPart;
    LinearLayout colorLayout;
    private ImageView paintRepealBtn;
    private ImageView paintRedBtn;
    private ImageView paintYellowBtn;
    private ImageView paintGreenBtn;
    private ImageView paintBlueBtn;
    private ImageView paintPurpleBtn;

    private ImageView paintPinkBtn;
    private ImageView decodeAudioRecorder;
    private ImageView decodeLightImg;
    private ImageView decodeSwitchCameraImg;
    private ImageView decodeTakePic;
    private ImageView decodeZoomIn;
    private ImageView decodeZoomOut;

    private ImageView markImg;

    private TextView realWearTakePicBtn;
    private TextView realWearExitTv;
    private TextView realWearZoomOutTv;
    private TextView realWearZoomInTv;
    private TextView realWearLightOnTv;
    private TextView realWearLightOffTv;

    private RelativeLayout receivedPicLayout;

    private TextView picOkBtn;
    private ImageView picCancelBtn;

    @SuppressLint("HandlerLeak")
    private Handler handler;

    private TouchGestureDetector mTouchGestureDetector;
    private boolean isShootingMode;// 是否是拍照模式

    private MediaWorker mediaWorker;
    private MyCameraManager myCameraManager;
    String targetID;
    String targetDisplayName;
    String sourceUserID;
    String meetingID;
    String curGroupID;

    private boolean isLigthOn;
    private boolean isMarkMode;

    private ImageView newMessageMarkIv;
    private TextView glassNofiticationTxt;
    SimpleDecodeThread simpleDecodeThread;

    private boolean isChrometerChange = true;

    private boolean isRecorderopen=true;
    private boolean isLightOn=false;
    private boolean isFullWindow=false;

    private OfflineWorker offlineWorker;// 用于离线录制

    private boolean isPaintMode;
    MyDecodeVideoView decodeVideoView;
    private MeetingUserListAdapter meetingUserListAdapter;

    private ListView messageLv;

    private EffectsControlorDialog effectsControlorDialog;
    private CountDownDialog countDownDialog;

    private CpuControlThread cpuControl;

    GraffitiParams mGraffitiParams;
    private int curRecordMode;//当前工作模式

    private boolean mIsUSBCameraAttach;//是否接入了USB摄像机


    //--------桌面共享相关的变量————————————————————————————————
    MyDecodeVideoView myDeskVideoView;//桌面共享解码VIEW
    private String curRoutOwnerID;
    private String curRoutID;
    private boolean isDeskShareStreamOn;//是否在看桌面共享的视频
    //-------------------------------------------------------

    private int curPicWidth;
    private int curPicHeight;
    private int previewWidth;
    private int previewHeight;

    /**
     * Reads the launch intent and global settings into fields. It must run before any capture
     * starts, because later steps read these values.
     */
    private void initData() {
        // 该类设备不支持CAMERA2和USBCamera
        if (DeviceModelUtil.isCyclops()) {
            // This runs before mIsUSBCameraAttach is copied below. Moving it later would let these
            // devices pick up a USB camera setting they cannot use.
            AppComm.baseSet.isUsbCameraAttach = false;// 强制关闭
            AppComm.videoSetting.isSupportCamera2 = false;// 强制关闭
        }
        mIsUSBCameraAttach = AppComm.baseSet.isUsbCameraAttach;

        countDownDialog = new CountDownDialog(this);

        // 50301 is the default mode when the extra is missing. Only 50300 turns on shooting mode
        // here.
        curRecordMode = getIntent().getIntExtra("record_mode", 50301);
        if (curRecordMode == 50300) {// 离线录制模式
            isShootingMode = true;
        }
        previewWidth = AppComm.videoSetting.main_camera_previewWidth;
        previewHeight = AppComm.videoSetting.main_camera_previewHeight;

        meetingUserListAdapter = new MeetingUserListAdapter(this);
        // A zero width or height means no preview size has been saved yet, so 1280x720 is used.
        if (previewWidth == 0 || previewHeight == 0) {// 首次
            previewWidth = 1280;
            previewHeight = 720;
        }

        initAnimation();

        sourceUserID = getIntent().getStringExtra("sourceUserID");
        targetID = getIntent().getStringExtra("targetID");
        targetDisplayName = getIntent().getStringExtra("targetDisplayName");
        meetingID = getIntent().getStringExtra("meetingID");
        curGroupID = getIntent().getStringExtra("curGroupID");
        // The explicit extra wins. The mode-derived value is only the default, so an intent with
        // record_mode 50300 and isShootingMode=false ends up false.
        isShootingMode = getIntent().getBooleanExtra("isShootingMode", isShootingMode);

        if (DeviceModelUtil.isModelSFG_400()) {// 眼镜需要开启CPU的工作状态
            cpuControl = new CpuControlThread();
            cpuControl.start();
        }

        offlineWorker = new OfflineWorker(MeetingActivityPro.this, null, true);

        effectsControlorDialog = new EffectsControlorDialog(MeetingActivityPro.this, R.style.dialog);

    }

    /**
     * 显示图片编辑界面
     *
     * @param imgPath            图片路径
     * @param autoSend           是否自动发送
     * @param setPicResulotion   是否按1920x1080加载图片
     */
    private void showImgView(String imgPath, boolean autoSend, boolean setPicResulotion) {

        if (DeviceModelUtil.isModelGlxss()) {
            glassNofiticationTxt.setText(getResources().getString(R.string.glass_notify_slide_down_close));
        }

        Bitmap bmp;
        if (setPicResulotion) {// 按大图加载
            // Loads the picture bounded to 1920x1080 instead of its full size.
            bmp = BitmapUtil.convertToBitmap(imgPath, 1920, 1080);
        } else {
            bmp = BitmapUtil.convertToBitmap(imgPath);
        }

        // If the image cannot be decoded, scanning is resumed and nothing else changes, so the
        // caller stays in scanning mode.
        if (bmp == null) {
            simpleDecodeThread.reScan();
            return;
        }

        surfaceViewZoomOut(5);

        imgLayout.setVisibility(View.VISIBLE);

        if (DeviceModelUtil.isModelDefault() || DeviceModelUtil.isModelXloong()) {// 原始设备可以进行图片涂鸦
            paintControlPart.setVisibility(View.VISIBLE);
            picOkBtn.setVisibility(View.VISIBLE);
        }

        mGraffitiParams.mPaintSize = 10;
        mGraffitiParams.mSavePath = Environment.getExternalStorageDirectory() + "/brirorio/img/";

        mGraffitiView = new GraffitiView(MeetingActivityPro.this, bmp,
                mGraffitiParams.mEraserPath,
                mGraffitiParams.mEraserImageIsResizeable,
                new GraffitiListener() {
                    // Uses the configured paint size only when it is positive; otherwise the view
                    // keeps its own size.
                    @Override
                    public void onReady() {
                        // 设置画笔大小
                        mGraffitiView.setPaintSize(mGraffitiParams.mPaintSize > 0 ? mGraffitiParams.mPaintSize
                                : mGraffitiView.getPaintSize());
                    }

                    // Called after mGraffitiView.save(). It sends the edited bitmap, stores it,
                    // posts an IMG system message and closes the editor.
                    @Override
                    public void onSaved(Bitmap bitmap, Bitmap bitmapEraser) {
                        if (bitmapEraser != null) {
                            bitmapEraser.recycle();
                        }

                        // 保存图片
                        String savePath = mGraffitiParams.mSavePath;
                        boolean isDir = true;
                        File outFilePath = null;
                        if (TextUtils.isEmpty(savePath)) {
                            outFilePath = new File(
                                    Environment.getExternalStorageDirectory(),
                                    "DCIM");
                            outFilePath = new File(outFilePath, "Graffiti");
                            outFilePath = new File(outFilePath, System
                                    .currentTimeMillis() + ".jpg");
                        } else {
                            if (isDir) {
                                outFilePath = new File(savePath);
                                outFilePath = new File(outFilePath, System
                                        .currentTimeMillis() + ".jpg");
                            } else {
                                outFilePath = new File(savePath);
                            }
                        }
                        // Creates the target directory so that later file writes do not fail on a
                        // missing folder.
                        outFilePath.getParentFile().mkdirs();

                        try {
                            Bitmap result = bitmap;
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            result.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] datas = baos.toByteArray();
                            // The threshold is 500 * 1024 = 512000 bytes. The same possibly
                            // compressed bytes are both sent and saved, so both sides get
                            // identical data.
                            if (datas.length > 500 * 1024) {// 如果图片大于500k就压缩
                                datas = FileUtil.compressImage(datas);
                            }
                            sendData(datas, ".jpeg", datas.length);
                            String filePath = FileUtil.saveFile(datas, datas.length,
                                    ".jpeg");
                            // The message fields are joined with ':'. curPicWidth and curPicHeight
                            // are whatever values were last set on this activity.
                            setSystemMsg("IMG:" + AppComm.loginSettings.displayName + ":" + filePath
                                    + ":" + curPicWidth + ":"
                                    + curPicHeight);
                            mGraffitiView.clear();
                            hideImgView();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while encoding or sending ends up in onError, which
                            // closes the whole activity.
                            onError(-2, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(int i, String msg) {
                        finish();
                    }

                    @Override
                    public void onSelectedItem(GraffitiSelectableItem selectableItem,
                                               boolean selected) {
                    }

                    @Override
                    public void onCreateSelectableItem(GraffitiView.Pen pen, float x, float y) {
                    }
                });
        mGraffitiView.setIsDrawableOutside(mGraffitiParams.mIsDrawableOutside);
        mGraffitiView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In paint mode, returning false lets GraffitiView take the touch and draw.
                // Otherwise the gesture detector consumes the touch, and the view does not draw.
                if (isPaintMode) {
                    return false;
                }
                mTouchGestureDetector.onTouchEvent(event);
                return true;
            }
        });
        mGraffitiView.setPen(GraffitiView.Pen.HAND);
        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
        // Only one editor view is kept in imgLayout at a time.
        imgLayout.removeAllViews();
        imgLayout.addView(mGraffitiView, new ViewGroup.LayoutParams(-1, -1));

        // The click runs after mGraffitiView has been assigned, because the red handler calls
        // setColor on it. It resets the pen to red for every new picture.
        paintRedBtn.performClick();

        // Auto-send sends the original file bytes right away, before any drawing. An edited
        // version is only sent later, through picOkBtn and onSaved.
        if (autoSend) {// 如果选中了自动发送，就直接发给对方
            byte[] data = FileUtil.getBytesFromFile(imgPath);
            sendData(data, ".jpeg", data.length);// 设置发送数据
        }

        // Focus is moved to the image layer so that key and gesture input on glasses reach the
        // editor instead of the message list.
        messageLv.clearFocus();
        imgLayout.requestFocus();
    }

    /**
     * 关闭图片编辑界面
     */
    private void hideImgView() {

        // On Glxss a zoomed-in picture is not closed. The call returns early and leaves everything
        // visible, so the user must zoom back to scale 1 first.
        if (DeviceModelUtil.isModelGlxss()
                && mGraffitiView.getScale() > 1.0f) {
            return;
        } else {
            if (DeviceModelUtil.isModelGlxss()) {
                glassNofiticationTxt.setText("");
            }
        }

        // On these glasses models the surface is restored without the flag passed on other
        // devices. A desktop-share stream that was playing is restarted.
        if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200()
                || DeviceModelUtil.isMODEL_JIMO()) {// 眼镜缩放后恢复参数
            surfaceViewZoomIn(false);
            if (isDeskShareStreamOn) {
                startDeskVideo(curRoutOwnerID, curRoutID);
            }
        } else {
            surfaceViewZoomIn(true);
        }

        imgLayout.removeAllViews();
        imgLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        paintControlPart.setVisibility(View.GONE);
        picOkBtn.setVisibility(View.GONE);
        paintBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_btn));
        // Resets paint mode so that the next picture opens in gesture mode. Scanning is then
        // resumed.
        isPaintMode = false;
        simpleDecodeThread.reScan();
    }

    /**
     * 设置录音按钮的状态
     */
    private void setRecorderState() {
        if (isRecorderopen) {
            recorderImg.setImageResource(R.drawable.isee_recorder_on);
            FlyTecManager.getInstance().startStreamListenT();
        } else {
            recorderImg.setImageResource(R.drawable.isee_recorder_off);
            FlyTecManager.getInstance().stopStreamListenT();
        }

        if (mediaWorker != null) {
            mediaWorker.setRecorderOpen(isRecorderopen);
        }
        isRecorderopen = !isRecorderopen;
    }

    /**
     * 设置录音按钮的状态
     */
    private void setDecodeRecorderState() {
        // Changes only the icon and the worker's recorder flag. Speech listening is not touched
        // here, unlike setRecorderState.
        if (isRecorderopen) {
            decodeAudioRecorder.setImageResource(R.drawable.isee_recorder_on);
        } else {
            decodeAudioRecorder.setImageResource(R.drawable.isee_recorder_off);
        }
        if (mediaWorker != null) {
            mediaWorker.setRecorderOpen(isRecorderopen);
        }

        isRecorderopen = !isRecorderopen;
    }

    @Override
    public void onClick(View view) {
        if (view == switchCameraImg) {
            switchCamera();
        } else if (view == takePicBtn) {// 拍照
            try {
                // If the picture command fails, a toast is shown and the focus-and-capture step
                // still runs.
                parserPictureCmd("1920,1080");// 1920,1080
            } catch (Exception e) {
                ToastUtil.showSimpleToast(MeetingActivityPro.this, e.toString(), true);
            }
            takePicEditAfterFocus();
        } else if (view == lightImg) {
            // The manager is given the opposite of the current state, and the flag is flipped
            // after the call. offlineFlashBtn shares the same flag.
            myCameraManager.cameraFlash(!isLightOn, lightImg);
            isLightOn = !isLightOn;
        } else if (view == stopVideoBtn || view == glassStopVideoBtn) {// 停止视频录用
            showAlertDialog(30059, getString(R.string.confrim_exit));
        } else if (view == recorderImg) {// 设置录音
            setRecorderState();
        } else if (view == winCloseBtn) {// 关闭回显图片的小框
            hideReceivedPic();
        } else if (view == receivedPicLayout) {// 点击整个回显框
            if (isFullWindow) {
                winZoomOut();
            } else {
                winZoomIn();
            }
        } else if (view == messageLvOpenBtn) {// 打开通知栏
            newMessageMarkIv.setVisibility(View.GONE);
            messageLv.setVisibility(View.VISIBLE);
            messageLvOpenBtn.setVisibility(View.GONE);
            messageLvCloseBtn.setVisibility(View.VISIBLE);
            refreshMyListView(null);
        } else if (view == messageLvCloseBtn) {// 关闭通知栏
            messageLv.setVisibility(View.GONE);
            messageLvOpenBtn.setVisibility(View.GONE);
            messageLvCloseBtn.setVisibility(View.GONE);
        } else if (view == statusBarControlBtn) {// 控制底部栏
            controlBottomPart();
        } else if (view == decodeAudioRecorder) {
            setDecodeRecorderState();
        } else if (view == decodeLightImg) {
            // The remote light state is tracked only locally. If the remote side changes its light
            // by other means, the icon can disagree with it.
            if (isLigthOn) {
                sendControlMsg(109, "");
                decodeLightImg.setImageDrawable(getResources().getDrawable(R.drawable.isee_selector_flash_off_btn));
            } else {
                sendControlMsg(108, "");
                decodeLightImg.setImageDrawable(getResources().getDrawable(R.drawable.isee_selector_flash_on_btn));
            }
            isLigthOn = !isLigthOn;
        } else if (view == decodeSwitchCameraImg) {
            sendControlMsg(112, "");
        } else if (view == decodeTakePic) {
            sendControlMsg(110, "1920,1080");
        } else if (view == decodeZoomIn) {
            sendControlMsg(104, "");
        } else if (view == decodeZoomOut) {
            sendControlMsg(105, "");
        } else if (view == markImg) {
            // Switching mark mode on makes the decode view unfocusable, and switching it off makes
            // it focusable again.
            if (isMarkMode) {
                decodeVideoView.setFocusable(true);
                markImg.setImageDrawable(getResources().getDrawable(R.drawable.isee_selector_mark_btn));
            } else {
                decodeVideoView.setFocusable(false);
                markImg.setImageDrawable(getResources().getDrawable(R.drawable.isee_selector_mark_btn_on));
            }
            isMarkMode = !isMarkMode;
        } else if (view == realWearZoomOutTv) {
            myCameraManager.zoomOut(handler);
        } else if (view == realWearZoomInTv) {
            myCameraManager.zoomIn(handler);
        } else if (view == realWearLightOnTv) {
            myCameraManager.cameraFlash(true, lightImg);
        } else if (view == realWearLightOffTv) {
            myCameraManager.cameraFlash(false, lightImg);
        } else if (view == realWearExitTv) {
            // The exit button closes the topmost layer first: the picture, then desktop-share
            // video. Only when neither is visible does it stop work and leave the screen.
            if (imgLayout.getVisibility() == View.VISIBLE) {//隐藏图片
                hideImgView();
            } else if (myDeskVideoView != null
                    && myDeskVideoView.getVisibility() == View.VISIBLE) {
                hideDeskVideoView();
            } else {
                stopWork();
                finish();
            }
        } else if (view == realWearTakePicBtn) {
            takePicSendAfterFocus("点击菜单拍照");// 拍照并分享
        } else if (view == paintBtn) {//涂鸦控制
            // Paint mode decides whether touches on GraffitiView draw (see its touch listener).
            // The colour bar is shown only while paint mode is on.
            isPaintMode = !isPaintMode;
            if (isPaintMode) {
                colorLayout.setVisibility(View.VISIBLE);
                paintBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_btn_pressed));
            } else {
                colorLayout.setVisibility(View.GONE);
                paintBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_btn));
            }
        } else if (view == paintRepealBtn) {
            if (mGraffitiView != null) {
                mGraffitiView.undo();
            }
        } else if (view == picOkBtn) {
            if (mGraffitiView != null) {
                mGraffitiView.save();
            }
        } else if (view == picCancelBtn) {
            if (imgLayout.getVisibility() == View.VISIBLE) {//隐藏图片
                hideImgView();
            } else if (myDeskVideoView != null
                    && myDeskVideoView.getVisibility() == View.VISIBLE) {
                hideDeskVideoView();
            }
        } else if (view == paintRedBtn) {
            // setPaintColor receives an index from 12 to 17 for the selected button, while the
            // actual drawing colour comes from the colour resource. Each handler relies on
            // mGraffitiView already existing.
            setPaintColor(12);
            mGraffitiView.setColor(getResources().getColor(R.color.red));
        } else if (view == paintYellowBtn) {
            setPaintColor(13);
            mGraffitiView.setColor(getResources().getColor(R.color.yellow));
        } else if (view == paintGreenBtn) {
            setPaintColor(14);
            mGraffitiView.setColor(getResources().getColor(R.color.green));
        } else if (view == paintBlueBtn) {
            setPaintColor(15);
            mGraffitiView.setColor(getResources().getColor(R.color.blue));
        } else if (view == paintPurpleBtn) {
            setPaintColor(16);
            mGraffitiView.setColor(getResources().getColor(R.color.paint_purple));
        } else if (view == paintPinkBtn) {
            setPaintColor(17);
            mGraffitiView.setColor(getResources().getColor(R.color.paint_pink));
        } else if (view == paintRepealBtn) {
            mGraffitiView.undo();
        } else if (view == offlineSwitchCameraBtn) {
            switchCamera();
        } else if (view == offlineFlashBtn) {
            myCameraManager.cameraFlash(!isLightOn, lightImg);
            isLightOn = !isLightOn;
        } else if (view == effectsControlIV) {
            // Opening the effects dialog also calls controlBottomPart, the same action as the
            // status-bar button.
            effectsControlorDialog.show();
            controlBottomPart();
        }
    }

    /**
     * 停止工作
     */
    @SuppressLint("NewApi")
    private void stopWork() {
        // In offline mode the offline worker is stopped before its encoder, and the timer is then
        // stopped. In online mode the encoder is stopped only when shooting.
        if (curRecordMode == 50300) {// 停止离线录像
            offlineWorker.stopOfflineWork();// 停止离线录像
            stopEncoder();// 停止离线编码器
            stopChrometer(offlineChronometer);
            offlineSwitchCameraBtn.setVisibility(View.VISIBLE);
        } else {
            if (isShootingMode) {
                stopEncoder();
            }
            stopMediaWorker();
            // Pending messages with code 110 are dropped so that they cannot act after work has
            // stopped.
            handler.removeMessages(110);
        }
    }

    /**
     * 开始工作时的UI显示
     */
    private void UIChangeOnStartWork(String waterMsg) {
        startChrometer(videoChronometer, recImg);
        startChrometer(decodeVideoChronometer, decodeRecImg);
    }

    /**
     * 停止工作时的UI显示
     */
    private void UIChangeOnStopWork() {
        stopChrometer(videoChronometer);
        stopChrometer(decodeVideoChronometer);
        stopVideoBtn.setVisibility(View.VISIBLE);
        traficText.setText("0.00KB");
        decodeTraficText.setText("0.00KB");
    }

    /**
     * 开启时间闪烁的图标
     *
     * @param chronometer 计时器
     * @param img         闪烁的图标
     */
    private void startChrometer(Chronometer chronometer, final ImageView img) {
        if (chronometer != null) {
            // Setting the base to the current elapsed time makes the timer count from 00:00 on
            // each start.
            chronometer.setBase(SystemClock.elapsedRealtime());// 初始化时间
            chronometer.start();
            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {// 设置时间监听
                    // The icon blinks by alternating its visibility on every tick.
                    // isChrometerChange is one flag for all timers.
                    if (isChrometerChange) {
                        img.setVisibility(View.VISIBLE);
                    } else {
                        img.setVisibility(View.INVISIBLE);
                    }
                    isChrometerChange = !isChrometerChange;
                }
            });
        }
    }

    /**
     * 关闭计时器
     *
     * @param chronometer 计时器
     */
    private void stopChrometer(Chronometer chronometer) {
        if (chronometer != null) {
            // The tick listener is removed before stopping so that blinking ends. The icon keeps
            // whatever visibility it had on the last tick.
            chronometer.setOnChronometerTickListener(null);
            chronometer.stop();
        }
    }

    /**
     * 停止 MediaWorker工作
     */
    private void stopMediaWorker() {
        // Does nothing if the worker is not working, so repeated stop calls are harmless for the
        // UI.
        if (mediaWorker.isWorking()) {
            // 更改UI
            UIChangeOnStopWork();
            // The UI is reset first on the calling thread. stopUploadWork then runs on its own
            // thread, so a slow shutdown does not block the UI.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    mediaWorker.stopUploadWork();
                }
            }.start();

        }
    }
}
