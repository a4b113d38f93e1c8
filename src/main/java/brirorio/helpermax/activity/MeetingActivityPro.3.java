package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.easyar.Engine;
import com.brirorio.helpermaxsdk.R;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.annotion.TranslucentImgBar;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.dialog.AlarmControllerDialog;
import brirorio.helpermax.dialog.FaceInfoTestDialog;
import brirorio.helpermax.dialog.ObdDialog;
import brirorio.helpermax.externalcameraar.ArUtil;
import brirorio.helpermax.glass.barcode.simpledecode.SimpleDecodeThread;
import brirorio.helpermax.glass.barcode.zxing.ScanListener;
import brirorio.helpermax.listener.MyFaceDetectListener;
import brirorio.helpermax.mvp.view.IMeetingTimeoutView;
import brirorio.helpermax.util.AvcEncoder;
import brirorio.helpermax.util.CpuControlThread;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.FileUtil;
import brirorio.helpermax.util.GLEncoder;
import brirorio.helpermax.util.GyroscopeObserver;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.VBRControler;
import brirorio.helpermax.util.X264Encoder;
import brirorio.helpermax.util.camera.CameraParamters;
import brirorio.helpermax.util.camera.MyCameraManager;
import brirorio.helpermax.util.camera.SensorControler;
import brirorio.helpermax.util.dialog.MyProgressDialog;
import brirorio.helpermax.video.ui.BrirorioRect;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.helpermax.widget.VerticalSeekBar;
import brirorio.helpermax.worker.OfflineWorker;

@BindEventBus
@TranslucentImgBar
public class MeetingActivityPro extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, WvpChannel.IChannelEventCallback, View.OnTouchListener,
        IMeetingTimeoutView {
    private Chronometer videoChronometer;
    private ImageView networkMarkTv;
    private VerticalSeekBar zoomBar;
    private RelativeLayout parentLayout;
    private AlarmControllerDialog alarmControllerDialog;
    private GLSurfaceView glSurfaceView;
    private SurfaceView usbSurfaceView;
    private GLEncoder glEncoder;
    private AvcEncoder avcEncoder;
    private X264Encoder x264Encoder;
    private WvpChannel meetingChannel;
    private Chronometer decodeVideoChronometer;
    MyDecodeVideoView decodeVideoView;
    private RelativeLayout meetingLayout;
    private SensorControler sensorControler;
    private TextView realWearLightOnTv;
    private TextView realWearLightOffTv;
    private TextView realWearZoomInTv;
    private TextView realWearZoomOutTv;
    private TextView realWearTakePicBtn;
    private TextView realWearExitTv;
    private LinearLayout glassBottomNotify;
    private LinearLayout realwearBottomLayout;
    public static MeetingActivityPro instance;
    private MyCameraManager myCameraManager;
    private VBRControler vbrControler;
    private CpuControlThread cpuControl;
    private MyProgressDialog myProgressDialog;
    private ObdDialog obdDialog;
    private FaceInfoTestDialog faceInfoTestDialog;
    private boolean isRightControlPartVisable;
    private int previewHeight, previewWidth;
    private boolean isShootingMode;
    private int curRecordMode;
    private ImageView offlineRecImg;
    private Chronometer offlineChronometer;
    private ImageView offlineSwitchCameraBtn;
    @SuppressLint("HandlerLeak")
    private Handler handler;
    private long activityCreateTimeMillis;
    private LinearLayout noSignalLayout;
    private BrirorioRect brirorioRect;
    private OfflineWorker offlineWorker;
    SimpleDecodeThread simpleDecodeThread;
    SensorControler.CameraFocusListener focusListener;
    String meetingID;
    private Defines.OnWorkStateListener workStateListener;
    private MyFaceDetectListener faceDetectListener;
    private Camera.PreviewCallback previewCallback;
    ScanListener barcodeScanListener;

    @Override
    @TargetApi(21)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These two models are forced to codingForm 1, and the value is saved so it persists
        // beyond this activity.
        if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isMODEL_JIMO()) {
            AppComm.videoSetting.codingForm = 1;
            AppComm.baseSet.Save();
        }
        // In this app mode, AR, barcode detection and text-to-speech are switched on before the
        // EasyAR check below reads isArModeOn.
        if (Defines.APP_MODE == 80103) {
            AppComm.videoSetting.isArModeOn = true;
            AppComm.baseSet.isActiveBarcodeDetection = true;
            AppComm.baseSet.isTxtVoiceSpeakOpen = true;
        }
        activityCreateTimeMillis = System.currentTimeMillis();
        // This static reference is cleared in onDestroy; it stays non-null only while this
        // activity instance exists.
        instance = this;
        // Initialize the EasyAR engine when AR mode is on
        if (AppComm.videoSetting.isArModeOn && !Engine.initialize(this, "YOUR_EASYAR_LICENSE_KEY")) {
            LogUtil.e("HelloAR", "Initialization Failed.");
        }

        myProgressDialog = MyProgressDialog.getInstance(this);
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // FLAG_SECURE blocks screenshots and keeps the window out of non-secure displays.
        win.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        if (DeviceModelUtil.isModelBrirorioPDA()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (DeviceModelUtil.isModelBRIRORIOTachograph()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Camera 0 is the default. An external camera branch below may replace it with 2, 3 or 4.
        AppComm.baseSet.nowUsingCameraId = 0;
        // Any non-zero deviceModelType uses the glass layout, whatever the model checks below
        // return.
        if (AppComm.loginSettings.deviceModelType != 0) {
            setContentView(R.layout.glass_activity_meeting_pro_layout);
        } else if (DeviceModelUtil.isModelBrirorioPDA()) {
            setContentView(R.layout.activity_meeting_pro_layout_port);
        } else if (DeviceModelUtil.isModelBRIRORIOTachograph()) {
            setContentView(R.layout.activity_meeting_pro_layout_portrec);
        } else {
            setContentView(R.layout.activity_meeting_pro_layout);
        }
        // initData runs before initView and before the camera parameters are built, because
        // previewWidth, previewHeight, the listeners and isShootingMode come from there.
        initData();
        initView();

        faceInfoTestDialog = new FaceInfoTestDialog(this, meetingLayout);

        DeviceModelUtil.isModelSFG_400();
        alarmControllerDialog = new AlarmControllerDialog(this, meetingLayout);
        // initEncoder adds the GL surface view to parentLayout, so it must come after initView and
        // before the camera manager receives glSurfaceView. In viewing mode glSurfaceView stays
        // null.
        initEncoder();
        myCameraManager = new MyCameraManager(this, workStateListener, glSurfaceView, usbSurfaceView, parentLayout);
        CameraParamters paramters = new CameraParamters();
        paramters.previewWidth = previewWidth;
        paramters.previewHeight = previewHeight;
        paramters.previewCallback = previewCallback;
        paramters.faceDetectionListener = faceDetectListener;
        // Still pictures are requested at 1920x1080, separate from the preview size.
        paramters.pictrueHeight = 1080;//1080
        paramters.pictrueWidth = 1920;//1920
        myCameraManager.setCameraParamters(paramters);
        myCameraManager.init();

        initDecodeVideoView();
        initRealWearPart();

        sensorControler = SensorControler.getInstance();
        sensorControler.setCameraFocusListener(focusListener);
        AppComm.hideBottomState(MeetingActivityPro.this);
        simpleDecodeThread = new SimpleDecodeThread(previewWidth, previewHeight, barcodeScanListener, this);
        // An attached USB, FLIR or other external camera replaces the built-in preview. The layout
        // is cleared and only the USB surface view is kept, and message 123 is posted one second
        // later.
        if (AppComm.baseSet.isUsbCameraAttach && isShootingMode) {
            AppComm.baseSet.nowUsingCameraId = 2;
            parentLayout.removeAllViews();
            parentLayout.addView(usbSurfaceView);
            showUSBSurface();

            handler.sendEmptyMessageDelayed(123, 1000);
        } else if (AppComm.baseSet.isFlirCameraAttach && isShootingMode) {
            AppComm.baseSet.nowUsingCameraId = 4;
            parentLayout.removeAllViews();
            parentLayout.addView(usbSurfaceView);
            showUSBSurface();
            // The FLIR path fixes the preview at 1440x1080 before initH264Encoder runs. The camera
            // manager and the barcode decode thread were already created with the earlier size.
            previewWidth = 1440;
            previewHeight = 1080;
            initH264Encoder();
            handler.sendEmptyMessageDelayed(123, 1000);
        } else if (AppComm.baseSet.isMeCameraAttach && isShootingMode) {
            // This branch does not call showUSBSurface, unlike the USB and FLIR branches.
            AppComm.baseSet.nowUsingCameraId = 3;
            parentLayout.removeAllViews();
            parentLayout.addView(usbSurfaceView);
            initH264Encoder();
            handler.sendEmptyMessageDelayed(123, 1000);
        }
        startWork();
        if (AppComm.baseSet.isUsbCameraAttach) {
            isRightControlPartVisable = false;
        }
    }

    private void startWork() {
        // Record mode 50300 skips joining the meeting and fetching meeting info.
        if (curRecordMode != 50300) {
            if (DeviceModelUtil.isModelM100()) {
                // On M100 the join is posted as message 105 one second later instead of running at
                // once; the meeting info request is still sent immediately.
                handler.sendEmptyMessageDelayed(105, 1000);
            } else {
                joinMeeting();
            }
            getMeetingInfo(meetingID);
        }
    }

    private void startOfflineWork() {
        try {
            offlineWorker.startOfflineWork(previewWidth, previewHeight, AppComm.loginSettings.userName, AppComm.loginSettings.userID);
            startEncoder();
            startChrometer(offlineChronometer, offlineRecImg);
            offlineSwitchCameraBtn.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRealWearPart() {
        // Only deviceModelType 15 has these controls. For other models the fields stay null and
        // must not be dereferenced.
        if (AppComm.loginSettings.deviceModelType != 15) {
            return;
        }
        realWearZoomInTv = (TextView) findViewById(R.id.zoomInTv);
        realWearZoomOutTv = (TextView) findViewById(R.id.zoomOutTv);
        realWearLightOnTv = (TextView) findViewById(R.id.lightOnTv);
        realWearLightOffTv = (TextView) findViewById(R.id.lightOffTv);
        realWearTakePicBtn = (TextView) findViewById(R.id.takePicTv);
        realWearExitTv = (TextView) findViewById(R.id.exitTv);
        realwearBottomLayout = (LinearLayout) findViewById(R.id.realWearBottomPart);
        realWearZoomInTv.setOnClickListener(this);
        realWearZoomOutTv.setOnClickListener(this);
        realWearLightOnTv.setOnClickListener(this);
        realWearLightOffTv.setOnClickListener(this);
        realWearTakePicBtn.setOnClickListener(this);
        realWearExitTv.setOnClickListener(this);
        glassBottomNotify.setVisibility(View.GONE);
        realwearBottomLayout.setVisibility(View.VISIBLE);
    }

    private void joinMeeting() {
        unpdateViewType();
        // In shooting mode the local camera is sent. In viewing mode all encoders are released and
        // the preview container is emptied so the decoded remote video can be shown instead.
        if (isShootingMode) {
            initMediaWorker();
            startMeeting();
            if (AppComm.loginSettings.deviceModelType != 0) {
                networkMarkTv.setBackground(getResources().getDrawable(R.drawable.isee_upload_speed_icon));
            }
        } else {
            releaseGlEncoder();
            releaseH264Encoder();
            releaseX264Encoder();
            noSignalLayout.setVisibility(View.VISIBLE);
            zoomBar.setVisibility(View.INVISIBLE);
            parentLayout.removeAllViews();
            decodeVideoView.setFocusable(false);
            initMediaWorker();
            setUpDisplayViewData();
            startMeeting();
            if (AppComm.loginSettings.deviceModelType != 0) {
                networkMarkTv.setBackground(getResources().getDrawable(R.drawable.isee_download_speed_icon));
            }
        }
    }

    private void startMeeting() {
        if (isShootingMode) {
            // The string resource differs by mode. The dialog stays up until the media worker
            // reports progress.
            myProgressDialog.show(this, getResources().getString(R.string.request_time_out), true);
        } else {
            myProgressDialog.show(this, getResources().getString(R.string.no_video_signal), true);
        }
        startMediaWorker();
    }

    @Override
    public void onResume() {
        super.onResume();
        GyroscopeObserver.getInstance().register(this);
        ArUtil.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        GyroscopeObserver.getInstance().unRegister();
        ArUtil.getInstance().onPause();
    }

    /**
     * Encoders exist only in shooting mode. codingForm 1 selects the GL encoder and any other
     * value selects x264.
     */
    private void initEncoder() {
        if (!isShootingMode) {
            return;
        }
        initGlview();
        if (AppComm.videoSetting.codingForm == 1) {
            initGlEncoder();
        } else {
            initX264Encoder();
        }
    }

    /**
     * All three releases are tried together. An exception from one skips the ones after it and is
     * ignored.
     */
    private void releaseEncoder() {
        try {
            releaseX264Encoder();
            releaseH264Encoder();
            releaseGlEncoder();
        } catch (Exception e) {

        }
    }

    private void startEncoder() {
        // The GL encoder takes over when hardware coding is used with camera 0, and always for
        // camera 1; any other camera uses the AVC encoder under hardware coding or the x264
        // encoder otherwise.
        if ((AppComm.videoSetting.codingForm == 1 && AppComm.baseSet.nowUsingCameraId == 0) || AppComm.baseSet.nowUsingCameraId == 1) {
            glEncoder.startEncoding();
        } else {
            if (AppComm.videoSetting.codingForm == 1) {
                if (avcEncoder != null) {
                    avcEncoder.start();
                    // Returns here so the x264 encoder is not also started when an AVC encoder
                    // exists.
                    return;
                }
            }
            if (x264Encoder != null) {
                x264Encoder.start();
            }
        }
    }

    private void stopEncoder() {
        // Uses the same selection as startEncoder so the same encoder is stopped. The AVC and x264
        // branches rebuild their encoder after stopping, so a later startEncoder finds a fresh
        // instance.
        if ((AppComm.videoSetting.codingForm == 1 && AppComm.baseSet.nowUsingCameraId == 0) || AppComm.baseSet.nowUsingCameraId == 1) {
            glEncoder.stopEncoding();
        } else if (AppComm.videoSetting.codingForm == 1) {
            if (avcEncoder != null) {
                avcEncoder.stopEncode();
            }
            initH264Encoder();
        } else {
            if (x264Encoder != null) {
                x264Encoder.stopEncode();
            }
            initX264Encoder();
        }
    }

    private void initGlview() {
        glSurfaceView = new GLSurfaceView(this);
        // GL parameters are set here only when not using codingForm 1.
        if (AppComm.videoSetting.codingForm != 1) {
            GLEncoder.setGlParam(glSurfaceView, null);
        }
        // The view fills parentLayout. setSurfaceHolder runs after the view is attached.
        parentLayout.addView(glSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setSurfaceHolder();
    }

    @Override
    public void onBackPressed() {
        // Back always goes through back() instead of the default finish.
        back();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // brirorioRect and myCameraManager are dereferenced without a null check, so both must
        // have been created in onCreate.
        brirorioRect.onDestory();
        ArUtil.getInstance().onSurfaceDestroyed();
        stopChrometer(videoChronometer);
        stopChrometer(decodeVideoChronometer);
        stopWork();
        stopDeskVideo();
        releaseEncoder();
        new Thread() {
            // Runs off the main thread so closing the channel and clearing the image directory
            // cannot block teardown; the channel is read when the thread runs, so it may already
            // be null.
            @Override
            public void run() {
                super.run();
                if (meetingChannel != null) {
                    meetingChannel.closeChannel(1);
                }
                FileUtil.clearDirectory(Environment.getExternalStorageDirectory() + "/brirorio/" + "img/");
            }
        }.start();
        myCameraManager.releaseCamera();
        myCameraManager.release();
        if (vbrControler != null) {
            vbrControler.stop();
        }
        if (cpuControl != null) {
            // Mode 203 is applied to the CPU controller as the meeting ends.
            cpuControl.setCurCpuMode(203);
        }
        if (obdDialog != null) {
            obdDialog.dismiss();
            // The dialog is dismissed first, and then its upload to the server is stopped.
            obdDialog.stopUploadMsgToServer();
        }
        if (faceInfoTestDialog != null) {
            faceInfoTestDialog.dismiss();
        }
    }

}
