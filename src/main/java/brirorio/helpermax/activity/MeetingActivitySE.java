/*
 * Runs one meeting screen in one of two modes: in encode mode it captures camera preview frames,
 * throttles them to a frame rate, passes them to AvcEncoderPro and queues the resulting H.264 data
 * into MediaWorker for upload; in decode mode it shows the remote video that MediaWorker decodes
 * into a DisplayManagerView. Server requests (meeting info, user lists, invites, file uploads,
 * text and control route messages) run on short-lived threads through AppComm.newCoreUtil, and
 * their channel callbacks post Messages to a UI-thread Handler that updates the views. Remote
 * control commands arrive as EventBus code 504 and become camera actions such as focus, torch,
 * zoom and photo capture. The camera, mediaWorker, meetingChannel, invitedUserMap and flags such
 * as isEncodeMode and isPreview are shared between the UI thread and those worker and callback
 * threads. The camera is opened while the views are built, before joinMeeting, and mediaWorker
 * must exist before any preview frame can be encoded.
 */
package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.brirorio.helpermaxsdk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseFragmentActivity;
import brirorio.helpermax.adapter.MessageListViewAdapter;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.entity.LoginSettings;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.util.AvcEncoderPro;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.FileUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.video.entity.VideoSetting;
import brirorio.helpermax.video.ui.BrirorioRect;
import brirorio.helpermax.widget.MyPopupWindow;
import brirorio.helpermax.widget.VerticalSeekBar;
import brirorio.helpermax.widget.openjl.DisplayManagerView;
import brirorio.helpermax.widget.openjl.DisplayView;
import brirorio.helpermax.worker.MediaWorker;
import brirorio.wvp.messages40.ChannelDisconnectRequest;
import brirorio.wvp.messages40.ChannelDisconnectResponse;
import brirorio.wvp.messages40.FileUploadResponse;
import brirorio.wvp.messages40.GetMeetingInfoResponse;
import brirorio.wvp.messages40.GetUserListResponse;
import brirorio.wvp.messages40.MeetingEndResponse;
import brirorio.wvp.messages40.MeetingEvent;
import brirorio.wvp.messages40.MeetingInviteResponse;
import brirorio.wvp.messages40.NackPackage;
import brirorio.wvp.messages40.StreamBlock;
import brirorio.wvp.messages40.UserInfoMessage;
import brirorio.wvp.messages40.WvpMessage;

@BindEventBus
public class MeetingActivitySE extends BaseFragmentActivity implements View.OnClickListener, SurfaceHolder.Callback, WvpChannel.IChannelEventCallback, OnItemClickListener {
    private static final String TAG = "MeetingActivitySE";
    private RelativeLayout meetingLayout;
    private RelativeLayout msgCoverLayout;
    private SurfaceView surfaceView;
    private RelativeLayout receivedPicLayout;
    private RelativeLayout serverVideoLayout; //被控端视频区域
    private TextView sourceUserNameTv;
    private TextView target1Tv;
    private ImageView target1Iv;
    private LinearLayout target1Layout;
    private TextView target2Tv;
    private TextView target3Tv;
    private LinearLayout target2Layout;
    private LinearLayout target3Layout;
    private ImageView target2Iv;
    private ImageView target3Iv;
    private ImageView lightImg;
    private ImageView winCloseBtn;
    private ImageView recorderImg;
    private ImageView switchCameraImg;
    private ImageView recImg;
    private TextView videoBatteryText;
    private TextView traficText;
    private ImageView takePicBtn;
    private ImageView stopVideoBtn;
    private EditText sendTxtEdt;
    private EditText decodeSendMsg;
    private ListView messageLv;
    private LinearLayout userInviteBtn;
    private ImageView receivedPicIV;
    private Chronometer videoChronometer;
    private Chronometer decodeVideoChronometer;
    private ImageView target1SharingBtn;
    private ImageView target2SharingBtn;
    private ImageView target3SharingBtn;
    private ImageView anchorSharingBtn;
    private MyPopupWindow onlineUsersPopupWindow;

    private LinearLayout bottomPartLayout;
    public static final String KEY_IMAGE_PATH = "key_image_path";
    public static final String KEY_PARAMS = "key_graffiti_params";

    private ImageView decodeRecImg;
    private LinearLayout decodeBottomPartLayout;
    private VerticalSeekBar zoomBar;

    private LinearLayout decodeHeaderPartLayout;
    private LinearLayout glassRightPart;

    private LinearLayout glassBottomLayout;
    private TextView onlineUserCountTv;
    private ImageView networkMarkTv;

    private ProgressBar progressbar;
    private LinearLayout loadinglayout;
    private TextView previewStatusText;

    /**
     * Starts at 10% of the configured zoom maximum; getCameraInstance later replaces it with 10%
     * of the opened camera's own maximum, for example 3 when the maximum is 30.
     */
    private int stepProgress = (int) (0.1f * AppComm.baseSet.maxZoom);
    private String curAnchorID;
    private String curAnchorName;
    private String curRoutID;
    private TextView decodeTraficText;
    private TextView decodeVideoBatteryText;
    /**
     * Flipped on every chronometer tick so the recording dot blinks: shown on one tick, hidden on
     * the next.
     */
    private boolean isChrometerChange = true;
    private boolean isDecodeChrometerChange = true;
    private LinearLayout anchorLayout;
    /**
     * A single flag drives both the encode-side and the decode-side recorder buttons, so toggling
     * either one changes the state for both.
     */
    private boolean isRecorderopen = true;

    private int bitrate;
    private boolean isLightOn = false;
    private LinearLayout noSignalLayout;
    private TextView takePicTv;
    private TextView zoomInTv;
    private TextView zoomOutTv;
    private TextView lightOnTv;
    private TextView lightOffTv;
    private TextView exitTv;

    private LinearLayout realwearBottomLayout;
    private ImageView glassRecordVideoBtn;
    private ImageView markImg;
    private ImageView decodeAudioRecorder;
    private ImageView decodeLightImg;
    /**
     * Stays false until the first onResume has run, so the preview restart in onResume is skipped
     * on the resume that follows onCreate and only happens on later resumes.
     */
    private boolean isSecondPreiview;
    private ImageView decodeSwitchCameraImg;
    /**
     * Tracks the light state that the decode side has asked the remote device for, and is kept
     * apart from isLightOn, which is this device's own torch.
     */
    private boolean isLigthOn = false;
    private ImageView decodeTakePic;
    private ImageView decodeZoomIn;
    private ImageView decodeZoomOut;
    private ImageView uploadSpeedIv;
    private String sourceDisplayName;
    private String meetingServiceAddress = "";
    private boolean isExit = false;
    private boolean isMarkMode = false;
    private boolean isEncodeMode = false;
    /**
     * The encode or decode choice is made from the first meeting info response only; later
     * responses leave isEncodeMode alone.
     */
    private boolean isFirstTimeGetInfo = true;
    private ImageView newMessageMarkIv;
    private ImageView messageLvOpenBtn;
    private ImageView messageLvCloseBtn;
    String curTargetName;
    String curTargetDisplayName;
    String curTargetID;
    String[] curOnlineTypesArray;
    private Camera camera;
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy.
     */
    public static MeetingActivitySE meetingActivitySE;
    private int previewWidth;
    private int previewHeight;
    private int videoWidth;
    private int videoHeight;
    /**
     * Minimum milliseconds between two frames handed to the encoder; 0 until setMaxFps runs, which
     * would let every preview frame through.
     */
    private int frameInterval = 0;
    private AvcEncoderPro avcEncoderPro;
    private SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

    /**
     * Converts a rate to a gap with integer division: 20 fps gives 1000 / 20 = 50 ms and 3 fps
     * gives 333 ms. A rate of 0 throws ArithmeticException.
     */
    private void setMaxFps(int fpsIn) {
        frameInterval = 1000 / fpsIn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e(TAG, "MeetingAc oncreate");
        meetingActivitySE = this;
        Window win = getWindow();
        // Lets the meeting show over the lock screen, dismiss the keyguard and wake the display
        // when it starts.
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Each meeting starts on camera 0; initView passes this id on to initCameraData, which
        // opens that camera.
        AppComm.baseSet.nowUsingCameraId = 0;
        setContentView(R.layout.activity_meeting_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // FLAG_SECURE stops screenshots and keeps the window content off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setMaxFps(20);
        // initData must come first: it sets the 640x480 preview size that initView uses to size
        // the surface and the display rectangle, and it reads meetingID from the intent for the
        // meeting requests.
        initData();
        initView();
        initDisplayManagerView();
        // A second meeting info request is sent by startWork; every response goes through
        // onReadMessage and then the handler's 1078 case.
        getMeetingInfo(meetingID);
        //开始会议视频
        isEncodeMode = true;
        // Set before joinMeeting runs, so the first join always takes the encode branch; the
        // handler's first 1078 response then sets the mode from the meeting owner.
        initRealWearPart();
        startWork();
    }

    private void initRealWearPart() {
        // The voice-control bottom bar replaces the glass bottom bar only on RealWear devices; it
        // reuses glassBottomLayout, which initView fills in only when deviceModelType is nonzero.
        if (AppComm.loginSettings.deviceModelType != DeviceModelUtil.MODEL_REALWEAR) {
            return;
        }
        zoomInTv = (TextView) findViewById(R.id.zoomInTv);
        zoomOutTv = (TextView) findViewById(R.id.zoomOutTv);
        lightOnTv = (TextView) findViewById(R.id.lightOnTv);
        lightOffTv = (TextView) findViewById(R.id.lightOffTv);
        takePicTv = (TextView) findViewById(R.id.takePicTv);
        exitTv = (TextView) findViewById(R.id.exitTv);
        realwearBottomLayout = (LinearLayout) findViewById(R.id.realWearBottomPart);
        zoomInTv.setOnClickListener(this);
        zoomOutTv.setOnClickListener(this);
        lightOnTv.setOnClickListener(this);
        lightOffTv.setOnClickListener(this);
        takePicTv.setOnClickListener(this);
        exitTv.setOnClickListener(this);
        glassBottomLayout.setVisibility(View.GONE);
        realwearBottomLayout.setVisibility(View.VISIBLE);
    }

    private void joinMeeting() {
        // meetingID comes from the launching intent's "meetingID" extra; without it nothing is
        // joined, so no media worker is ever created.
        if (meetingID == null) {
            return;
        }
        // The local display name is the default anchor name until the meeting info or the user
        // list supplies the real owner's name.
        curAnchorName = AppComm.loginSettings.displayName;
        unpdateViewType();
        LogUtil.e(TAG, "JOIN MEETING" + isEncodeMode);
        if (isEncodeMode) {
            LogUtil.e(TAG, "JOIN MEETING");
            // The preview starts before the worker exists, but previewCallback only feeds the
            // encoder once mediaWorker reports it is working. initMediaWorker must run before
            // startMeetingEncodeWork, whose thread calls mediaWorker.startWork.
            startPreview(AppComm.baseSet.nowUsingCameraId);
            initMediaWorker();
            startMeetingEncodeWork();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // displayRectView was looked up by initDisplayView when initView sized the surface, so
            // it is set here and is pinned to the left edge.
            lp.gravity = Gravity.LEFT;
            displayRectView.setLayoutParams(lp);
        } else {
            // Decode branch: the local preview is hidden and stopped (the camera stays open) and
            // the no-signal panel is shown until the first decoded frame arrives through
            // setUpDisplayViewData.
            noSignalLayout.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.GONE);
            zoomBar.setVisibility(View.INVISIBLE);
            _displayManager.setFocusable(false);
            stopPreview();
            initMediaWorker();
            //入会解码
            setUpDisplayViewData();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The broadcast receiver and preview are paused with the activity; onResume registers the
        // receiver again and can restart the preview.
        _displayManager.onPause();
        unregisterCommonRCVR();
        stopPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh encoder is built on every resume using the current preview size;
        // releaseAvcEncoder only stops recording on the old instance before it is replaced. On the
        // first resume there is no old encoder yet.
        if (avcEncoderPro != null) {
            releaseAvcEncoder();
        }
        initAvcEncoder();
        _displayManager.onResume();
        registerCommonRCVR();
        // The preview is restarted only on a later resume, in encode mode, once a surface holder
        // exists and AR mode is off, so that the camera draws to the surface again after a pause.
        if (surfaceHolder != null && isEncodeMode && isSecondPreiview && !AppComm.videoSetting.isArModeOn) {
            stopPreview();
            startPreview(AppComm.baseSet.nowUsingCameraId);
        }
        isSecondPreiview = true;
    }

    @Override
    public void onBackPressed() {
        // Upload is stopped before finish so the worker thread is told to stop while the activity
        // still exists.
        stopWork();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: the camera is released first so no more preview frames reach the
        // encoder, then timers stop, the upload stops, the encoder stops, and the meeting channel
        // closes with reason 1.
        meetingActivitySE = null;
        releaseCamera();
        stopChrometer();
        stopWork();
        releaseAvcEncoder();
        if (meetingChannel != null) {
            meetingChannel.closeChannel(1);
        }
    }

    private void initView() {
        meetingLayout = (RelativeLayout) findViewById(R.id.meetingLayout);
        msgCoverLayout = (RelativeLayout) findViewById(R.id.msgCoverLayout);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.setOnClickListener(this);
        // Registers the surface callbacks before the camera is opened below, so surfaceHolder is
        // known by the time startPreview needs it.
        setSurfaceHolder();
        switchCameraImg = (ImageView) findViewById(R.id.switchCameraImg);
        lightImg = (ImageView) findViewById(R.id.lightImg);
        stopVideoBtn = (ImageView) findViewById(R.id.recordVideo);
        recorderImg = (ImageView) findViewById(R.id.recorderImg);
        receivedPicIV = (ImageView) findViewById(R.id.received_pic_iv);
        receivedPicLayout = (RelativeLayout) findViewById(R.id.received_picture_layout);
        receivedPicLayout.setOnClickListener(this);
        winCloseBtn = (ImageView) findViewById(R.id.win_close_btn);
        winCloseBtn.setOnClickListener(this);
        videoCover = (ImageView) findViewById(R.id.videoCover);
        sendTxtEdt = (EditText) findViewById(R.id.sendTextEdt);
        messageLv = (ListView) findViewById(R.id.messageLv);
        messageLvOpenBtn = (ImageView) findViewById(R.id.messageLvOpen);
        newMessageMarkIv = (ImageView) findViewById(R.id.newMessageMark);
        messageLvCloseBtn = (ImageView) findViewById(R.id.messageLvClose);
        messageLvOpenBtn.setVisibility(View.GONE);
        messageLvCloseBtn.setVisibility(View.GONE);
        messageLvCloseBtn.setOnClickListener(this);
        messageLvOpenBtn.setOnClickListener(this);

        setRecorderState();
        traficText = (TextView) findViewById(R.id.traficText);
        traficText.setText("0.00KB");
        decodeTraficText = (TextView) findViewById(R.id.decode_traficText);
        decodeTraficText.setText("0.00KB");
        videoBatteryText = (TextView) findViewById(R.id.videoBatteryText);
        decodeVideoBatteryText = (TextView) findViewById(R.id.decode_videoBatteryText);
        videoChronometer = (Chronometer) findViewById(R.id.videoChronometer);
        decodeVideoChronometer = (Chronometer) findViewById(R.id.decode_videoChronometer);
        takePicBtn = (ImageView) findViewById(R.id.screenCutImg);
        switchCameraImg.setOnClickListener(this);
        takePicBtn.setOnClickListener(this);
        lightImg.setOnClickListener(this);
        stopVideoBtn.setOnClickListener(this);
        recorderImg.setOnClickListener(this);
        sourceUserNameTv = (TextView) findViewById(R.id.sourceUserName);
        target1Tv = (TextView) findViewById(R.id.target1Tv);
        target1Iv = (ImageView) findViewById(R.id.target1Iv);
        target1Layout = (LinearLayout) findViewById(R.id.target1Layout);
        target2Tv = (TextView) findViewById(R.id.target2Tv);
        target3Tv = (TextView) findViewById(R.id.target3Tv);
        target2Layout = (LinearLayout) findViewById(R.id.target2Layout);
        target3Layout = (LinearLayout) findViewById(R.id.target3Layout);
        target2Iv = (ImageView) findViewById(R.id.target2Iv);
        target3Iv = (ImageView) findViewById(R.id.target3Iv);

        //共享桌面按钮
        anchorSharingBtn = (ImageView) findViewById(R.id.anchorSharingBtn);
        target1SharingBtn = (ImageView) findViewById(R.id.target1SharingBtn);
        target2SharingBtn = (ImageView) findViewById(R.id.target2SharingBtn);
        target3SharingBtn = (ImageView) findViewById(R.id.target3SharingBtn);
        // Any locale whose language does not start with "en" gets the _zh desk-share drawables;
        // English keeps the layout's default images.
        if (!Locale.getDefault().getLanguage().startsWith("en")) {
            target1SharingBtn.setImageDrawable(getResources().getDrawable(R.drawable.desk_share_bg_zh));
            target2SharingBtn.setImageDrawable(getResources().getDrawable(R.drawable.desk_share_bg_zh));
            target3SharingBtn.setImageDrawable(getResources().getDrawable(R.drawable.desk_share_bg_zh));
            anchorSharingBtn.setImageDrawable(getResources().getDrawable(R.drawable.desk_share_bg_zh));
        }

        userInviteBtn = (LinearLayout) findViewById(R.id.userInviteBtn);
        userInviteBtn.setOnClickListener(this);
        sendTxtEdt.setOnClickListener(this);
        // The listener does not check the key action, so Enter runs this for both key down and key
        // up; by the second call the field is already cleared and the empty check skips sending.
        // Returning false lets the key event go on to its default handling.
        sendTxtEdt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String content = sendTxtEdt.getText().toString();
                    if (!"".equals(content)) {
                        sendRouteMsg(content);
                    }
                    sendTxtEdt.setText("");
                }
                return false;
            }
        });
        zoomBar = (VerticalSeekBar) findViewById(R.id.zoomBar);
        // The bar's range comes from the configured maximum, while setZoom clamps each value to
        // the camera's real maximum.
        zoomBar.setMax(AppComm.baseSet.maxZoom);
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Focus is triggered only when the drag ends, not on every progress step.
                startCameraFocus();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setZoom(progress);
            }
        });

        // The camera is opened here, before joinMeeting, so startPreview finds it and does not
        // open it a second time.
        initCameraData(AppComm.baseSet.nowUsingCameraId);
        setProperSurfaceViewSize();

        bottomPartLayout = (LinearLayout) findViewById(R.id.bottomPart);
        recImg = (ImageView) findViewById(R.id.recImg);
        decodeRecImg = (ImageView) findViewById(R.id.decode_recImg);
        statusBarControlBtn = (ImageView) findViewById(R.id.statusBarControlBtn);
        statusBarControlBtn.setOnClickListener(this);
        decodeBottomPartLayout = (LinearLayout) findViewById(R.id.decode_bottomPart);
        decodeHeaderPartLayout = (LinearLayout) findViewById(R.id.decode_headerPart);
        // deviceModelType 0 hides the decode header; any other model shows it.
        if (AppComm.loginSettings.deviceModelType != 0) {
            decodeHeaderPartLayout.setVisibility(View.VISIBLE);
        } else {
            decodeHeaderPartLayout.setVisibility(View.GONE);
        }

        markImg = (ImageView) findViewById(R.id.markImg);
        markImg.setOnClickListener(this);
        decodeAudioRecorder = (ImageView) findViewById(R.id.decode_recorderImg);
        decodeAudioRecorder.setOnClickListener(this);
        decodeLightImg = (ImageView) findViewById(R.id.decode_lightImg);
        decodeLightImg.setOnClickListener(this);
        decodeSendMsg = (EditText) findViewById(R.id.decode_sendTextEdt);
        decodeSendMsg.setOnClickListener(this);
        decodeSendMsg.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String content = decodeSendMsg.getText().toString();
                    if (!"".equals(content)) {
                        sendRouteMsg(content);
                    }
                    decodeSendMsg.setText("");
                }
                return false;
            }
        });
        decodeSwitchCameraImg = (ImageView) findViewById(R.id.decode_switchCameraImg);
        decodeSwitchCameraImg.setOnClickListener(this);
        decodeTakePic = (ImageView) findViewById(R.id.decode_screenCutImg);
        decodeTakePic.setOnClickListener(this);
        decodeZoomIn = (ImageView) findViewById(R.id.decode_zoonInImg);
        decodeZoomIn.setOnClickListener(this);
        decodeZoomOut = (ImageView) findViewById(R.id.decode_zoomOutImg);
        decodeZoomOut.setOnClickListener(this);

        imgLayout = (LinearLayout) findViewById(R.id.imageLayout);
        imgLayout.setVisibility(View.GONE);
        colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
        colorLayout.setVisibility(View.GONE);
        paintControlPart = (LinearLayout) findViewById(R.id.paintControlPart);
        paintControlPart.setVisibility(View.GONE);
        paintBtn = (ImageView) findViewById(R.id.paintIv);
        paintBtn.setOnClickListener(this);
        picOkBtn = (TextView) findViewById(R.id.picOkTv);
        picOkBtn.setVisibility(View.GONE);
        picOkBtn.setOnClickListener(this);
        picCancelBtn = (ImageView) findViewById(R.id.picCancelIv);
        picCancelBtn.setOnClickListener(this);
        initPaintColorView();
        anchorLayout = (LinearLayout) findViewById(R.id.anchorLayout);
        noSignalLayout = (LinearLayout) findViewById(R.id.no_single_bg);

        // Nonzero device models use the glass views and hide the standard right-hand control
        // column.
        if (AppComm.loginSettings.deviceModelType != 0) {
            initGlassView();
            findViewById(R.id.rightPart).setVisibility(View.GONE);
        }
        if (DeviceModelUtil.isModelXloong() || DeviceModelUtil.isModelBT350()) {
            glassRightPart = (LinearLayout) findViewById(R.id.glassRightPart);
            glassRightPart.setVisibility(View.VISIBLE);
            glassRecordVideoBtn = (ImageView) findViewById(R.id.glassStopVideo);
        }
        uploadSpeedIv = (ImageView) findViewById(R.id.uploadSpeedIv);
    }

    private void initGlassView() {
        onlineUserCountTv = (TextView) findViewById(R.id.onlineUserCountsTv);
        networkMarkTv = (ImageView) findViewById(R.id.netWorkMarkIv);
        glassBottomLayout = (LinearLayout) findViewById(R.id.glassBottomPart);
    }

    private ImageView paintRedBtn;
    private ImageView paintYellowBtn;
    private ImageView paintGreenBtn;
    private ImageView paintBlueBtn;
    private ImageView paintPurpleBtn;
    private ImageView paintPinkBtn;
    private ImageView paintRepealBtn;
    private ImageView paintBtn;
    private ImageView picCancelBtn;
    private ImageView videoCover;
    private TextView picOkBtn;
    LinearLayout colorLayout;
    LinearLayout imgLayout;
    LinearLayout paintControlPart;
    private boolean isPaintMode;

    private void initPaintColorView() {
        paintRedBtn = (ImageView) findViewById(R.id.paintRedBtn);
        paintRedBtn.setOnClickListener(this);
        paintYellowBtn = (ImageView) findViewById(R.id.paintYellowBtn);
        paintYellowBtn.setOnClickListener(this);
        paintGreenBtn = (ImageView) findViewById(R.id.paintGreenBtn);
        paintGreenBtn.setOnClickListener(this);
        paintBlueBtn = (ImageView) findViewById(R.id.paintBlueBtn);
        paintBlueBtn.setOnClickListener(this);
        paintPurpleBtn = (ImageView) findViewById(R.id.paintPurpleBtn);
        paintPurpleBtn.setOnClickListener(this);
        paintPinkBtn = (ImageView) findViewById(R.id.paintPinkBtn);
        paintPinkBtn.setOnClickListener(this);
        paintRepealBtn = (ImageView) findViewById(R.id.repealBtn);
        paintRepealBtn.setOnClickListener(this);
    }

    /**
     * Updates the icon and, once a worker exists, pushes the flag into it; initMediaWorker calls
     * this again so a newly created worker gets the current value.
     */
    private void setRecorderState() {
        if (isRecorderopen) {
            recorderImg.setImageResource(R.drawable.isee_recorder_on);
        } else {
            recorderImg.setImageResource(R.drawable.isee_recorder_off);
        }
        if (mediaWorker != null) {
            mediaWorker.setRecorderOpen(isRecorderopen);
        }
    }

    private void setDecodeRecorderState() {
        if (isRecorderopen) {
            decodeAudioRecorder.setImageResource(R.drawable.isee_recorder_on);
        } else {
            decodeAudioRecorder.setImageResource(R.drawable.isee_recorder_off);
        }
    }

    /**
     * Does nothing in AR mode, on BT350, or when the torch is already in the requested state. Only
     * camera 0 on a device with a flash is changed. A failed setParameters is ignored, yet the
     * flag and icon still switch.
     */
    private void cameraFlash(boolean open) {
        if (AppComm.videoSetting.isArModeOn) {
            return;
        }
        if (open == isLightOn || DeviceModelUtil.isModelBT350()) {
            return;
        }
        // 前置摄像头无法控制闪光灯
        if (AppComm.baseSet.nowUsingCameraId == 0
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            Camera.Parameters parameter = camera.getParameters();
            if (!isLightOn) {
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                try {
                    camera.setParameters(parameter);
                } catch (Exception e) {
                }
                isLightOn = true;
                lightImg.setImageResource(R.drawable.isee_flash_on);
            } else {
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                try {
                    camera.setParameters(parameter);
                } catch (Exception e) {
                }
                isLightOn = false;
                lightImg.setImageResource(R.drawable.isee_flash_off);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view identity; several buttons, such as switch camera, stop video and
        // status bar, have no action here.
        if (v == switchCameraImg) {
        } else if (v == takePicBtn) {
            takePicture();
        } else if (v == lightImg) {
            cameraFlash(!isLightOn);
        } else if (v == stopVideoBtn) {
        } else if (v == recorderImg) {
            isRecorderopen = !isRecorderopen;
            setRecorderState();
        } else if (v == winCloseBtn) {
            hideReceivedPic();
        } else if (v == receivedPicLayout) {
            // Tapping the received picture toggles it between the full window and the small corner
            // thumbnail.
            if (isFullWindow) {
                winZoomOut();
            } else {
                winZoomIn();
            }
        } else if (v == messageLvOpenBtn) {
            newMessageMarkIv.setVisibility(View.GONE);
            messageLv.setVisibility(View.VISIBLE);
            messageLvOpenBtn.setVisibility(View.GONE);
            messageLvCloseBtn.setVisibility(View.VISIBLE);
        } else if (v == messageLvCloseBtn) {
            messageLv.setVisibility(View.GONE);
            messageLvOpenBtn.setVisibility(View.VISIBLE);
            messageLvCloseBtn.setVisibility(View.GONE);
        } else if (v == statusBarControlBtn) {
        } else if (v == decodeAudioRecorder) {
            isRecorderopen = !isRecorderopen;
            setDecodeRecorderState();
        } else if (v == decodeLightImg) {
            // Sends the control codes that excuteRemoteControl maps on the receiving side: 109
            // turns the torch off when it is thought to be on, 108 turns it on otherwise. The
            // local state then flips without waiting for any reply.
            if (isLigthOn) {
                sendControlMsg(109, "");
                decodeLightImg.setImageDrawable(getResources().getDrawable(R.drawable.isee_selector_flash_off_btn));
            } else {
                sendControlMsg(108, "");
                decodeLightImg.setImageDrawable(getResources().getDrawable(R.drawable.isee_selector_flash_on_btn));
            }
            isLigthOn = !isLigthOn;
        } else if (v == decodeSwitchCameraImg) {
            sendControlMsg(112, "");
        } else if (v == decodeTakePic) {
            // 110 asks the remote side for a photo; the "1920,1080" parameter is parsed there by
            // parserPictureCmd as the picture size.
            sendControlMsg(110, "1920,1080");
        } else if (v == decodeZoomIn) {
            sendControlMsg(104, "");
        } else if (v == decodeZoomOut) {
            sendControlMsg(105, "");
        } else if (v == markImg) {
            // Turning mark mode on makes the video display non-focusable; turning it off makes it
            // focusable again.
            if (isMarkMode) {
                _displayManager.setFocusable(true);
                markImg.setImageDrawable(getResources().getDrawable(R.drawable.isee_selector_mark_btn));
            } else {
                _displayManager.setFocusable(false);
                markImg.setImageDrawable(getResources().getDrawable(R.drawable.isee_selector_mark_btn_on));
            }
            isMarkMode = !isMarkMode;
        } else if (v == zoomOutTv) {
            zoomOut();
        } else if (v == zoomInTv) {
            zoomIn();
        } else if (v == lightOnTv) {
            cameraFlash(true);
        } else if (v == lightOffTv) {
            cameraFlash(false);
        } else if (v == exitTv) {
            //退出activity
            stopWork();
            finish();
        } else if (v == takePicTv) {
            remoteTakePic();
        } else if (v == paintBtn) {
            isPaintMode = !isPaintMode;
            if (isPaintMode) {
                //开启涂鸦
                colorLayout.setVisibility(View.VISIBLE);
                paintBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_btn_pressed));
            } else {
                //关闭涂鸦
                colorLayout.setVisibility(View.GONE);
                paintBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_btn));
            }
        }
    }

    private void startWork() {
        // The meeting info request is sent after joining; its 1078 response sets curAnchorID,
        // which the user-list and invite code relies on.
        joinMeeting();
        getMeetingInfo(meetingID);
    }

    private void UIChangeOnStartWork(String msg) {
        playSound(true);
        startChrometer();
    }

    private void UIChangeOnStopWork() {
        // Expects mediaWorker to exist; stopWork only calls this after checking that.
        if (mediaWorker.isWorking()) {
            playSound(false);
        }
        stopChrometer();
        stopVideoBtn.setVisibility(View.VISIBLE);
        traficText.setText("0.00KB");
        decodeTraficText.setText("0.00KB");
    }

    private void startChrometer() {
        // Both chronometers count from now. The tick listener runs once per second and toggles the
        // recording dot, so the dot blinks with a two-second period.
        videoChronometer.setBase(SystemClock.elapsedRealtime());
        videoChronometer.start();
        videoChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {
                if (isChrometerChange) {
                    recImg.setVisibility(View.VISIBLE);
                } else {
                    recImg.setVisibility(View.INVISIBLE);
                }
                isChrometerChange = !isChrometerChange;
            }
        });
        decodeVideoChronometer.setBase(SystemClock.elapsedRealtime());
        decodeVideoChronometer.start();
        decodeVideoChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {
                if (isDecodeChrometerChange) {
                    decodeRecImg.setVisibility(View.VISIBLE);
                } else {
                    decodeRecImg.setVisibility(View.INVISIBLE);
                }
                isDecodeChrometerChange = !isDecodeChrometerChange;
            }
        });
    }

    private void stopChrometer() {
        videoChronometer.setOnChronometerTickListener(null);
        videoChronometer.stop();
        decodeVideoChronometer.setOnChronometerTickListener(null);
        decodeVideoChronometer.stop();
    }

    private void stopWork() {
        // mediaWorker is created only in joinMeeting. If the activity finishes before that, there
        // is nothing to stop.
        if (mediaWorker != null && mediaWorker.isWorking()) {
            UIChangeOnStopWork();
            // stopUploadWork runs on its own thread so that stopping the upload does not block the
            // UI thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    mediaWorker.stopUploadWork();
                }
            }.start();
        }
    }

    private void playSound(boolean startUpload) {
    }

    private MediaWorker mediaWorker;
    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread; the channel callbacks and decoder callbacks post here
     * from their own threads.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_ONLINE_USER_LIST_FINISHED:
                    // The list callback fills tempOnlineUsers on a channel thread; the copy into
                    // onlineUsers happens here on the UI thread, after the list is complete.
                    onlineUsers.clear();
                    onlineUsers.addAll(tempOnlineUsers);
                    if (onlineUsersPopupWindow != null) {
                        onlineUsersPopupWindow.setData(onlineUsers);
                        onlineUsersPopupWindow.notifyDataSetChanged();
                    }
                    break;
                // Posted by onReadMessage when an invite response has result code 204; the invitee
                // is dropped from the member slots.
                case 204:
                    //邀请的用户未加入
                    String targetID = (String) msg.obj;
                    if (targetID != null) {
                        removeInvitedUserInMap(targetID);
                    }
                    break;
                case 1078:
                    //获取会议信息成功
                    String currentUserList = (String) msg.obj;
                    // curAnchorID was set in onReadMessage before this message was posted; the
                    // local user becomes the encoder only if it owns the meeting.
                    if (isFirstTimeGetInfo) {
                        isFirstTimeGetInfo = false;
                        if (curAnchorID.equals(AppComm.loginSettings.userID)) {
                            isEncodeMode = true;
                        } else {
                            isEncodeMode = false;
                        }
                    }
                    break;
                // These cases come from meeting events, whose event type onReadMessage copies into
                // msg.what; a Bitmap payload is shown as the received picture.
                case 30046:
                    if (msg.obj instanceof Bitmap) {
                        showReceivedPic((Bitmap) msg.obj);
                    }
                    break;
                // 30081 and 30089 both start the recording timers and ask for meeting info again.
                case 30081:
                    UIChangeOnStartWork(getString(R.string.start_upload_video));
                    getMeetingInfo(meetingID);
                    break;
                case 30089:
                    UIChangeOnStartWork(getString(R.string.start_upload_video));
                    getMeetingInfo(meetingID);
                    break;
                case SEND_FILE_FINISHED:
                    // The payload is "fileID,extension" built in sendData, for example "f1,.jpeg"
                    // gives fileID "f1" and extension ".jpeg".
                    String msgStr = (String) msg.obj;
                    String fileID = msgStr.split(",")[0];
                    String extensionName = msgStr.split(",")[1];
                    sendFileRoutMsg(fileID, extensionName);
                    break;
                case RESEND_NACK_TO_SERVER:
                    NackPackage nackPackage = (NackPackage) msg.obj;
                    sendNackData(nackPackage);
                    break;
                // Posted once when the first decoded frame arrives; the surface and the display
                // rectangle are resized using the preview size that frame set.
                case 90112:
                    //收到解码画面，显示视频区域
                    noSignalLayout.setVisibility(View.GONE);
                    _displayManager.setVisibility(View.VISIBLE);
                    serverVideoLayout.setVisibility(View.VISIBLE);
                    setProperSurfaceViewSize();
                    break;
                case 90113:
                    _displayManager.setVisibility(View.GONE);
                    serverVideoLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Switches to one-shot auto focus and starts it; the focus callback restores continuous focus
     * and takes a pending picture. In AR mode, with no camera, or on BT350 it returns early, so no
     * focus callback and no capture follow.
     */
    private void startCameraFocus() {
        if (AppComm.videoSetting.isArModeOn) {
            return;
        }
        if (camera == null) {
            return;
        } else {
            if (DeviceModelUtil.isModelBT350()) {
                return;
            }
            if (!DeviceModelUtil.isModelGlxss()) {
                ToastUtil.showSimpleToast(this, getResources().getString(R.string.focusing), true);
            }
            Camera.Parameters param = camera.getParameters();
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            try {
                camera.setParameters(param);
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
            try {
                camera.autoFocus(focus);
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    /**
     * Handler message ids. The handler also receives raw codes such as 204, 1078 and meeting event
     * types in the same switch, so a new id must not clash with those.
     */
    private final int GET_ONLINE_USER_LIST_FINISHED = 101;
    private final int SEND_FILE_FINISHED = 103;
    private final int RESEND_NACK_TO_SERVER = 104;
    private final int DELAY_START_PREVIEW = 107;
    private SystemBroadcastRCVR systemRCVR;
    private IntentFilter intentFilter;
    /**
     * A single decode display, labelled "Ch: 1" in initDisplayManagerView.
     */
    private int _displayNum = 1;
    private DisplayManagerView _displayManager;
    private BrirorioRect displayRectView;

    /**
     * Receives MediaWorker states and local failure reports, and moves them to the UI thread:
     * 30062 stops the timers and shows the extra text, 30063 closes the activity, and others,
     * including the 30061 camera failures, have no UI effect.
     */
    private Defines.OnWorkStateListener workStateListener = new Defines.OnWorkStateListener() {
        @Override
        public void onWorkState(final int result, final Object extra) {
            synchronized (this) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (result) {
                            case 30062:
                                stopChrometer();
                                ToastUtil.showSimpleToast(MeetingActivitySE.this, extra.toString(), true);
                                break;
                            case 30063:
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    };
    /**
     * Encoder output: each H.264 chunk from AvcEncoderPro is queued into the media worker for
     * upload.
     */
    private Defines.OnOut246DataCallback m264DataCallback = new Defines.OnOut246DataCallback() {
        @Override
        public void onOut246Data(byte[] h264Data) {
            inQueueVideoData(h264Data);
        }
    };

    /**
     * Frames only reach the encoder while mediaWorker is working, so the worker is set by the time
     * encoded data arrives here.
     */
    private void inQueueVideoData(byte[] data) {
        if (data != null) {
            mediaWorker.inQueueVideoData(data);
        }
    }

    private void putNackDataToFec(byte[] data) {

    }

    private boolean isFullWindow = false;
    /**
     * The temp lists are filled by channel callbacks; the UI-facing lists are replaced only on the
     * UI thread once filling is complete.
     */
    private List<UserInfo> onlineUsers = new ArrayList<>();
    private List<UserInfo> meetingUsers = new ArrayList<>();
    private List<UserInfo> tempOnlineUsers = new ArrayList<>();
    private List<UserInfo> tempMeetingUsers = new ArrayList<>();

    /**
     * Expected number of users from the list header; reduced by one when the local user's own
     * entry arrives.
     */
    private int onlineUserCount = 0;
    private int meetingUserCount = 0;

    /**
     * The upload runs on its own named thread with a Looper, since startWork may need one for
     * handlers. Upload mode 0 sends to the data port; any other mode sends to the service port.
     * The meeting channel that route messages are sent on is connected first.
     */
    private void startMeetingEncodeWork() {
        // If the connect fails the exception is only printed and meetingChannel stays null, so
        // text, file and control route messages are skipped while the media upload still starts.
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    meetingChannel = AppComm.newCoreUtil.Connect("meeting", AppComm.loginSettings.serviceAddress,
                            AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, MeetingActivitySE.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int port = AppComm.loginSettings.servicePort;
                if (AppComm.baseSet.uploadMode == 0) {
                    port = AppComm.loginSettings.dataServicePort;
                }
                mediaWorker.startWork(AppComm.loginSettings.serviceAddress, port,
                        meetingID, AppComm.loginSettings.userID, AppComm.baseSet.encryptionType, AppComm.baseSet.encryptKey);
            }
        };
        t.setName("MeetingEncodeWork");
        t.start();
    }

    /**
     * Keyed by user id, so adding the same id again replaces the earlier entry. Every change
     * refreshes the member slots.
     */
    private Map<String, UserInfo> invitedUserMap = new HashMap<>();
    private void addInvitedUserInMap(String displayName, String userID, boolean hasJoined) {
        UserInfo userInfo = new UserInfo();
        userInfo.setId(userID);
        userInfo.setDisplayName(displayName);
        userInfo.setHasJoined(hasJoined);
        invitedUserMap.put(userID, userInfo);
        updateRoomMemeber();
    }

    /**
     * The user id must already be in the map; an unknown id gives a null entry.
     */
    private void updateSharingState(String userID, String routeID, boolean isSharing) {
        UserInfo userInfo = invitedUserMap.get(userID);
        userInfo.setIsSharingDesk(isSharing);
        userInfo.setRouteID(routeID);
        invitedUserMap.put(userID, userInfo);
        updateRoomMemeber();
    }

    /**
     * Refreshes the slots only when the id was present. The anchor check needs curAnchorID, which
     * is only set by a meeting info response.
     */
    private void removeInvitedUserInMap(String userID) {
        if (invitedUserMap.containsKey(userID)) {
            invitedUserMap.remove(userID);
            updateRoomMemeber();
        }
        if (curAnchorID.equals(userID)) {
            anchorLayout.setVisibility(View.GONE);
        }
    }

    private void getOnlineUserListData(String groupID) {
        if (groupID == null) {
            return;
        }
        // Runs off the UI thread; results come back through getUserListEventCallback, which closes
        // the channel and posts GET_ONLINE_USER_LIST_FINISHED.
        new Thread("GetOnlineUserListData") {
            @Override
            public void run() {
                try {
                    AppComm.newCoreUtil.getUserList(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID,
                            groupID, true, 1, getUserListEventCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private ArrayList<String> msgListData;
    private MessageListViewAdapter adapter;

    /**
     * Parses "id,displayName,loginName,types" entries joined by "|". For example
     * "u1,Ann,ann,0|u2,Bob,bob,1" with u1 as anchor sets curAnchorName to "Ann" and returns only
     * Bob. An entry with fewer than four fields throws ArrayIndexOutOfBoundsException.
     */
    private List<UserInfo> changeStringToList(String userInfoList) {
        List<UserInfo> roomUserList = new ArrayList<>();
        String[] userListArray = userInfoList.split("\\|");
        for (int i = 0; i < userListArray.length; i++) {
            String userInfoStr = userListArray[i];
            String[] userInfoArray = userInfoStr.split(",");
            UserInfo userInfo = new UserInfo();
            userInfo.setId(userInfoArray[0]);
            userInfo.setDisplayName(userInfoArray[1]);
            userInfo.setLoginName(userInfoArray[2]);
            userInfo.setOnlineDeviceTypes(userInfoArray[3]);
            if (userInfo.getId().equals(curAnchorID)) {
                curAnchorName = userInfo.getDisplayName();
            } else {
                roomUserList.add(userInfo);
            }
        }
        return roomUserList;
    }

    private void updateRoomUserMap(String userInfoList) {
        // A null or empty list returns early and leaves the current map as it is.
        if (userInfoList == null || "".equals(userInfoList))
            return;
        List<UserInfo> roomUserList = changeStringToList(userInfoList);

        // The map is rebuilt from scratch and every listed user is marked as joined; each add
        // refreshes the slots, and a final refresh follows.
        invitedUserMap.clear();
        for (int i = 0; i < roomUserList.size(); i++) {
            UserInfo userInfo = roomUserList.get(i);
            if (curAnchorID.equals(userInfo.getId())) {
                curAnchorName = userInfo.getDisplayName();
            } else if (!invitedUserMap.containsKey(userInfo.getId())) {
                addInvitedUserInMap(userInfo.getDisplayName(), userInfo.getId(), true);
            }
        }
        updateRoomMemeber();
    }

    /**
     * Shows at most three non-anchor members in fixed slots, in HashMap iteration order, so which
     * member lands in which slot can change between refreshes. The glass counter is the map size
     * plus one for the anchor.
     */
    private void updateRoomMemeber() {
        if (AppComm.loginSettings.deviceModelType != 0) {
            //再次刷新在线用户数
            onlineUserCountTv.setText("" + (invitedUserMap.size() + 1));
        }
        sourceUserNameTv.setText(curAnchorName);
        target1Layout.setVisibility(View.GONE);
        target2Layout.setVisibility(View.GONE);
        target3Layout.setVisibility(View.GONE);
        userInviteBtn.setVisibility(View.VISIBLE);

        Iterator<Map.Entry<String, UserInfo>> entries = invitedUserMap.entrySet().iterator();
        // Each slot is reset to the joining animation before the loop; the cast to
        // AnimationDrawable requires that drawable to be an animation.
        target1Iv.setImageDrawable(getResources().getDrawable(R.drawable.user_doing_join_in));
        target2Iv.setImageDrawable(getResources().getDrawable(R.drawable.user_doing_join_in));
        target3Iv.setImageDrawable(getResources().getDrawable(R.drawable.user_doing_join_in));
        AnimationDrawable anim1 = (AnimationDrawable) target1Iv.getDrawable();
        AnimationDrawable anim2 = (AnimationDrawable) target2Iv.getDrawable();
        AnimationDrawable anim3 = (AnimationDrawable) target3Iv.getDrawable();
        int i = 0;
        while (entries.hasNext()) {
            Map.Entry<String, UserInfo> entry = entries.next();
            UserInfo userInfo = entry.getValue();
            String targetName = userInfo.getDisplayName();
            if (curAnchorID.equals(userInfo.getId())) {
            } else {
                if (i == 0) {
                    target1Layout.setVisibility(View.VISIBLE);
                    target1Tv.setText(targetName);
                    if (userInfo.isSharingDesk()) {
                        target1SharingBtn.setVisibility(View.VISIBLE);
                        target1SharingBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } else {
                        target1SharingBtn.setOnClickListener(null);
                        target1SharingBtn.setVisibility(View.GONE);
                    }
                    // A joined member gets the static online icon and its animation stops; a
                    // member still invited keeps the animation running.
                    if (userInfo.isHasJoined()) {
                        target1Iv.setImageDrawable(getResources().getDrawable(R.drawable.isee_call_online_user_default_icon));
                        if (anim1.isRunning()) {
                            anim1.stop();
                        }
                    } else {
                        anim1.start();
                    }
                }
                if (i == 1) {
                    target2Layout.setVisibility(View.VISIBLE);
                    target2Tv.setText(targetName);
                    if (userInfo.isSharingDesk()) {
                        target2SharingBtn.setVisibility(View.VISIBLE);
                        target2SharingBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } else {
                        target2SharingBtn.setVisibility(View.GONE);
                        target2SharingBtn.setOnClickListener(null);
                    }
                    if (userInfo.isHasJoined()) {
                        target2Iv.setImageDrawable(getResources().getDrawable(R.drawable.isee_call_online_user_default_icon));
                        if (anim2.isRunning()) {
                            anim2.stop();
                        }
                    } else {
                        anim2.start();
                    }
                }
                if (i == 2) {
                    target3Layout.setVisibility(View.VISIBLE);
                    target3Tv.setText(targetName);
                    if (userInfo.isSharingDesk()) {
                        target3SharingBtn.setVisibility(View.VISIBLE);
                        target3SharingBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } else {
                        target3SharingBtn.setVisibility(View.GONE);
                        target3SharingBtn.setOnClickListener(null);
                    }
                    if (userInfo.isHasJoined()) {
                        target3Iv.setImageDrawable(getResources().getDrawable(R.drawable.isee_call_online_user_default_icon));
                        if (anim3.isRunning()) {
                            anim3.stop();
                        }
                    } else {
                        anim3.start();
                    }
                    // With the third slot filled there is no room left, so the invite button is
                    // hidden.
                    userInviteBtn.setVisibility(View.INVISIBLE);
                }
                i++;
            }
        }
    }

    /**
     * 发送文件路由信息
     *
     * @param fileID
     */
    private void sendFileRoutMsg(String fileID, String extensionName) {
        // Image extensions, matched case-sensitively, become route message type 2 and anything
        // else type 9, both in category 5. For example ".png" gives i = 3 and type 2, while ".JPG"
        // or ".mp4" gives type 9.
        String content = fileID;
        int i = -1;
        switch (extensionName) {
            case ".jpg":
                i = 0;
                break;
            case ".jpeg":
                i = 1;
                break;
            case ".bmp":
                i = 2;
                break;
            case ".png":
                i = 3;
                break;
            case ".gif":
                i = 4;
                break;
            default:
                break;
        }
        int routeMessageType;
        if (i == 0 || i == 1 || i == 2 || i == 3 || i == 4) {
            routeMessageType = 2;
        } else {
            routeMessageType = 9;
        }
        if (meetingChannel != null) {
            AppComm.newCoreUtil.sendRouteMsg(meetingChannel, AppComm.loginSettings.userID, meetingID, content, 5, routeMessageType, this);
        }
    }

    private void sendRouteMsg(String txt) {
        // Plain text goes out as route message category 5, type 1; without a meeting channel
        // nothing is sent.
        if (meetingChannel != null) {
            AppComm.newCoreUtil.sendRouteMsg(meetingChannel, AppComm.loginSettings.userID, meetingID, txt, 5, 1, this);
        }
    }

    private WvpChannel meetingChannel = null;

    private void inviteUser(final String targetDisplayName, final String targetID, final int targetDevType) {
        // The invitee is shown at once as not yet joined, so its slot plays the joining animation
        // while the request is in flight.
        addInvitedUserInMap(targetDisplayName, targetID, false);

        new Thread("InviteUser") {
            @Override
            public void run() {
                try {
                    AppComm.newCoreUtil.meetingInvite(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID,
                            targetID, meetingID, 0, targetDevType, 0, 0, MeetingActivitySE.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // Only one pending invite is tracked: the earlier timer's onFinish is run by hand, which
        // removes the earlier invitee, before it is cancelled.
        if (myCountDownTimer != null) {
            myCountDownTimer.onFinish();
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
        // Both times are 10 s, so there are no ticks before onFinish; after 10 s the invited user
        // id is removed from the map.
        myCountDownTimer = new MyCountDownTimer(10000, 10000, targetID, targetDevType);
        myCountDownTimer.start();
    }

    /**
     * Registered in onResume and unregistered in onPause, both with the system and with
     * AppComm.broadcastManager when one exists. The home key, and an image capture intent on
     * HANLANG devices, stop the upload and close the meeting.
     */
    private class SystemBroadcastRCVR extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        // Home键
                        stopWork();
                        finish();
                    }
                }
            } else if (action.equals("ACTION_BROADCAST_NORMAL")) {

            } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                if (DeviceModelUtil.isModelHANLANG()) {
                    stopWork();
                    finish();
                }
            }
        }
    }

    private void showReceivedPic(Bitmap bitmap) {
        if (bitmap != null) {
            // The old bitmap is cleared before the new one is set, so the view does not keep
            // drawing the previous picture.
            receivedPicIV.invalidate();
            receivedPicIV.setImageBitmap(null);
            receivedPicIV.setImageBitmap(bitmap);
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
        // Expands the picture to fill the parent, with 28/35/38 dp margins, and shows the cover
        // over the video behind it.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) receivedPicLayout.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.setMargins(dip2px(this, 28.0f), dip2px(this, 35.0f), dip2px(this, 38.0f), 0);
        receivedPicLayout.setLayoutParams(params);
        videoCover.setVisibility(View.VISIBLE);
        isFullWindow = true;
    }

    private void winZoomOut() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) receivedPicLayout.getLayoutParams();
        params.width = dip2px(this, 158.0f);
        params.height = dip2px(this, 120.0f);
        params.setMargins(dip2px(this, 10.0f), dip2px(this, 30.0f), 0, 0);
        receivedPicLayout.setLayoutParams(params);
        videoCover.setVisibility(View.GONE);
        isFullWindow = false;
    }

    /**
     * Rounds to the nearest pixel: 35 dp at density 1.5 gives 52.5 + 0.5 = 53 px.
     */
    private static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The list response 1068 resets the temp list and gives the expected count; each message 15
     * adds one user until the count is reached, and the local user only lowers the count. When the
     * sizes match, the channel closes and the UI is notified. A count of 0 with no user messages
     * never posts.
     */
    WvpChannel.ChannelEventCallback getUserListEventCallback = new WvpChannel.ChannelEventCallback() {
        @Override
        public void onSendMessage(WvpChannel channel, byte[] data) {
        }

        @Override
        public void onReadMessage(WvpChannel channel, WvpMessage wvpMessage) {
            switch (wvpMessage.messageType) {
                case 1068:
                    tempOnlineUsers.clear();
                    GetUserListResponse userListResponse = (GetUserListResponse) wvpMessage;
                    onlineUserCount = userListResponse.count;
                    break;
                case 15:
                    UserInfoMessage userInfoMsg = (UserInfoMessage) wvpMessage;
                    //用户列表未遍历完成时，将user加入列表
                    if (tempOnlineUsers.size() < onlineUserCount) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setDisplayName(userInfoMsg.displayName);
                        userInfo.setDescription(userInfoMsg.description);
                        userInfo.setId(userInfoMsg.ID);
                        userInfo.setOnlineDeviceTypes(userInfoMsg.onlineDeviceTypes);
                        userInfo.setOnline(userInfoMsg.isOnline);
                        userInfo.setLoginName(userInfoMsg.loginName);
                        //如果是当前登录账户不添加到列表中并减去此用户在线数
                        if (userInfo.getId().equals(AppComm.loginSettings.userID)) {
                            onlineUserCount--;
                        } else {
                            tempOnlineUsers.add(userInfo);
                        }
                    }
                    if (tempOnlineUsers.size() == onlineUserCount) {
                        channel.closeChannel(1);
                        handler.sendEmptyMessage(GET_ONLINE_USER_LIST_FINISHED);
                    }
                    break;

            }
        }

        @Override
        public void onError(WvpChannel channel, Exception err) {
        }

        @Override
        public void onClosed(WvpChannel channel, int closeReason) {
        }
    };

    @Override
    public void onError(WvpChannel channel, Exception ex) {

    }

    @Override
    public void onClosed(WvpChannel channel, int closeReason) {
        LogUtil.e(TAG, "channel关闭,closeReason:" + closeReason);
    }

    private boolean takePictureFinished = true;
    private boolean isTakePicAfterFocus = false;
    private boolean isRemoteTakePic = false;

    @Override
    public void onSendMessage(WvpChannel channel, byte[] data) {
    }

    /**
     * Runs on the channel's thread. It builds one Message and posts it only when obj has been set.
     * Some cases leave msg.what at 0 (disconnect results and unhandled types), and the handler
     * ignores those.
     */
    @Override
    public void onReadMessage(WvpChannel channel, WvpMessage wvpMessage) {
        Message msg = new Message();
        switch (wvpMessage.messageType) {
            case 1078:
                GetMeetingInfoResponse getMeetingInfoResponse = (GetMeetingInfoResponse) wvpMessage;
                // curAnchorID is written here, before the post, so the handler and
                // removeInvitedUserInMap see it. The info channel is closed after this single
                // response.
                curAnchorID = getMeetingInfoResponse.ownerID;
                if (AppComm.loginSettings.userID.equals(curAnchorID)) {
                    curAnchorName = AppComm.loginSettings.displayName;
                }
                msg.what = 1078;
                msg.obj = getMeetingInfoResponse.currentUserList;
                channel.closeChannel(1);
                break;
            case 21:
                NackPackage nackPackage = (NackPackage) wvpMessage;
                putNackDataToFec(nackPackage.nackData);
                break;
            case 1074:
                MeetingEndResponse meetingEndResponse = (MeetingEndResponse) wvpMessage;
                // A meeting end response with result code 1 closes that channel.
                if (meetingEndResponse.resultCode == 1) {
                    AppComm.newCoreUtil.closeChannel(channel);
                }
                break;
            case 1006:
                ChannelDisconnectResponse channelDisconnectResponse = (ChannelDisconnectResponse) wvpMessage;
                msg = new Message();
                if (channelDisconnectResponse.resultCode == 1) {
                    msg.obj = "Disconnect成功";
                    channel.closeChannel(1);
                } else {
                    msg.obj = channelDisconnectResponse.tag;
                }
                break;
            case 17:
                MeetingEvent meetingEvent = (MeetingEvent) wvpMessage;
                // Meeting events are handed on with their event type as the handler code, for
                // example 30046 for a picture.
                msg.obj = meetingEvent;
                msg.what = meetingEvent.eventType;
                break;
            case 1076:
                MeetingInviteResponse inviteResponse = (MeetingInviteResponse) wvpMessage;
                // Only a 204 invite result is posted; other results leave obj null and nothing is
                // sent.
                if (inviteResponse.resultCode == 204) {
                    msg.what = 204;
                    msg.obj = inviteResponse.targetUserID;
                }
                break;
            default:
                msg.obj = "未处理消息类型:" + wvpMessage.messageType + "CHID" + channel.getM_ChannelID();
                break;
        }
        if (msg.obj != null) {
            handler.sendMessage(msg);
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            // The frame callback is cleared first so no frame reaches the encoder while the camera
            // is being stopped and released; camera is then set to null so startPreview opens it
            // again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Closes and reopens the given camera, resizes the surface when asked, then starts the preview
     * on it.
     */
    private void resetCamera(int cameraId, boolean refreshView) {
        releaseCamera();
        initCameraData(cameraId);
        if (refreshView)
            setProperSurfaceViewSize();
        startPreview(cameraId);
    }

    public void startPreview(final int cameraId) {
        // previewWidth and previewHeight are set to 640x480 in initData, so video settings are
        // reloaded only if they were zeroed.
        if (previewWidth == 0 || previewHeight == 0) {
            AppComm.videoSetting = new VideoSetting(this, true);
        }
        if (camera == null) {
            initCameraData(cameraId);
        }
        try {
            // Sets a 1920x1080 picture size before each preview; a bad value only shows a toast
            // and the preview still starts.
            parserPictureCmd("1920,1080");
        } catch (Exception e) {
            ToastUtil.showSimpleToast(this, e.toString(), true);
        }
        try {
            // On M100 all of the parameter and preview setup is skipped.
            if (!DeviceModelUtil.isModelM100()) {
                Camera.Parameters parame;
                try {
                    parame = camera.getParameters();
                } catch (Exception e) {
                    // getParameters can fail just after the camera opens, so it is retried once
                    // after 300 ms.
                    Thread.sleep(300);
                    parame = camera.getParameters();
                }
                parame.setPreviewSize(previewWidth, previewHeight);
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                int orientation = info.orientation;
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    int settingOrientation = AppComm.videoSetting.assistCameraOrientation;
                    // Display rotation = (sensor orientation + user setting) % 360. For example a
                    // back sensor at 90 with a setting of 270 gives 0, which differs from 90, so
                    // the display is rotated to 0; with a setting of 0 the result matches the
                    // sensor and nothing is set.
                    settingOrientation = (info.orientation + settingOrientation) % 360;
                    if (orientation != settingOrientation) {
                        camera.setDisplayOrientation(settingOrientation);
                    }
                } else {
                    int settingOrientation = AppComm.videoSetting.mainCameraOrientation;
                    settingOrientation = (info.orientation + settingOrientation) % 360;
                    if (orientation != settingOrientation) {
                        camera.setDisplayOrientation(settingOrientation);
                    }
                }
                boolean isSupportContiniousFocus = parame.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                if (isSupportContiniousFocus) {
                    parame.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                camera.setParameters(parame);
                camera.setPreviewDisplay(surfaceHolder);
                // One YV12 buffer sized for the preview: 640 x 480 x 12 / 8 = 460800 bytes.
                // previewCallback hands this single buffer back after each frame.
                camera.addCallbackBuffer(new byte[previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.YV12) / 8]);
                camera.setPreviewCallbackWithBuffer(previewCallback);
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Preview failures are reported as 30061, which workStateListener does not act on, and
            // logged.
            workStateListener.onWorkState(30061, getString(R.string.preview_failed) + "请重试" + e.toString());
            LogUtil.e(TAG, "startpreview exception" + e.toString());
        }
    }

    private long lastEncodeTime;
    /**
     * Frames are passed on only while the worker uploads, and only when more than frameInterval ms
     * has passed since the last one: at 30 fps (about 33 ms apart) with a 50 ms interval, about
     * every other frame is encoded. The buffer must go back each time, or with one buffer the
     * camera stops delivering frames.
     */
    private Camera.PreviewCallback previewCallback =
            new Camera.PreviewCallback() {
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (mediaWorker != null && mediaWorker.isWorking()) {
                        if (System.currentTimeMillis() - lastEncodeTime > frameInterval) {
                            lastEncodeTime = System.currentTimeMillis();
                            avcEncoderPro.frameAvailableSoon();
                            avcEncoderPro.addYuvData(data);
                        }
                    }
                    //主动取回已使用的byte[]
                    camera.addCallbackBuffer(data);
                }
            };

    private void initCameraData(int cameraId) {
        getCameraInstance(cameraId);
    }

    /**
     * Ids 0 and 1 open the matching camera. Ids 2 and 3 only log and return, leaving camera as it
     * was. The zoom step is 10% of the camera's maximum, or 2% on BT350: a maximum of 99 gives 9,
     * or 1.
     */
    private void getCameraInstance(int cameraId) {
        try {
            switch (cameraId) {
                case 0:
                    camera = Camera.open(cameraId);
                    break;
                case 1:
                    camera = Camera.open(1);
                    break;
                case 2:
                    LogUtil.e(TAG, "usb camera");
                    return;
                case 3:
                    LogUtil.e(TAG, "ME camera");
                    return;
            }
            int maxZoom = camera.getParameters().getMaxZoom();
            stepProgress = (int) (0.1f * maxZoom);
            if (DeviceModelUtil.isModelBT350()) {
                stepProgress = (int) (0.02f * maxZoom);
            }
        } catch (Exception e) {
            // Failure is reported only if no camera was obtained; an error after opening, such as
            // in getParameters, is swallowed.
            if (camera == null) {
                workStateListener.onWorkState(30061, getString(R.string.get_camera_failed));
            }
        }
    }

    private int curZoomProgress;

    /**
     * Clamps the progress to 0..max, for example 66 becomes 60 when the maximum is 60. Smooth zoom
     * is preferred, with a direct setZoom if it throws. The clamped value is stored so that zoomIn
     * and zoomOut step from it.
     */
    private void setZoom(int progress) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        boolean isSmoothZoom = parameters.isSmoothZoomSupported();// 是否支持平滑缩放
        boolean isZoom = parameters.isZoomSupported();// 是否支持缩放
        int maxZoom = parameters.getMaxZoom();
        if (progress > maxZoom) {
            progress = maxZoom;
        } else if (progress < 0) {
            progress = 0;
        }
        if (isSmoothZoom) {
            try {
                camera.startSmoothZoom(progress);
            } catch (Exception e) {
                parameters.setZoom(progress);
                camera.setParameters(parameters);
            }
        } else if (isZoom) {
            parameters.setZoom(progress);// 直接缩放
            camera.setParameters(parameters);
        }
        curZoomProgress = progress;
    }

    private void zoomIn() {
        setZoom(curZoomProgress + stepProgress);
    }

    private void zoomOut() {
        setZoom(curZoomProgress - stepProgress);
    }

    /**
     * 解析远程拍照的拍照命令
     *
     * @param param 1920,1080
     */
    protected void parserPictureCmd(String param) {
        // Expects "width,height"; a missing part or a non-number throws. On Mate10 any request of
        // at least 1920x1080 pixels is capped to 1920x1080, so "3840,2160" becomes 1920x1080 while
        // "1280,720" passes through.
        String[] arrays = param.split(",");
        int pictureTempWidth = Integer.parseInt(arrays[0]);
        int pictureTempHeight = Integer.parseInt(arrays[1]);
        if (AppComm.loginSettings == null) {
            ToastUtil.showSimpleToast(this, "appcomm", true);
            LoginSettings logSet = new LoginSettings(this, true);
            AppComm.loginSettings = logSet;
        }
        if (DeviceModelUtil.isMate10() && pictureTempWidth * pictureTempHeight >= 1920 * 1080) {
            setPictureResolution(1920, 1080);
        } else {
            setPictureResolution(pictureTempWidth, pictureTempHeight);
        }
    }

    /**
     * 根据EventBus消息执行相应操作
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMsg<Object> event) {
        String eventMsg = null;
        try {
            // A message that is not a String leaves eventMsg null; only code 504 reads it.
            eventMsg = (String) event.getMessage();
        } catch (Exception e) {
        }
        switch (event.getCode()) {
            case 4:
                ToastUtil.showSimpleToast(MeetingActivitySE.this, getResources().getString(R.string.dialog_content_meeting_end), true);
                stopWork();
                finish();
                break;
            case 504:
                // Format "sender:param:type", for example "Ann:1920,1080:110" calls
                // excuteRemoteControl(110, "1920,1080", "Ann").
                String[] strs = eventMsg.split(":");
                //调用远程控制命令
                excuteRemoteControl(Integer.parseInt(strs[2]), strs[1], strs[0]);
                break;
        }
    }

    //START 视频采集以及编码部分代码
    private SurfaceHolder surfaceHolder;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The latest holder is kept for startPreview and for the restart check in onResume.
        surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
    }

    private void setSurfaceHolder() {
        surfaceHolder = surfaceView.getHolder();
        // 设置surface为推送类型
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
    }

    /**
     * 设置拍照分辨率，不支持时取面积最接近的分辨率
     *
     * @param picWidth
     * @param picHeight
     */
    private void setPictureResolution(int picWidth, int picHeight) {
        // Uses an exact match if the camera supports it, otherwise the size with the closest area.
        // For example a 1920x1080 request (2073600 px) against 1600x1200 (difference 153600) and
        // 2048x1536 (difference 1072128) picks 1600x1200; ties keep the earlier size.
        if (camera == null) return;
        Camera.Parameters params = camera.getParameters();
        boolean isResolutionSet = false;
        List<Camera.Size> sizeList = params.getSupportedPictureSizes();
        for (int i = 0; i < sizeList.size(); i++) {
            Camera.Size size = sizeList.get(i);
            if (size.width == picWidth && size.height == picHeight) {
                isResolutionSet = true;
                params.setPictureSize(size.width, size.height);
                break;
            }
        }
        if (!isResolutionSet) {
            int rightResolutionI = 0;
            long devValue = 100000000L;
            for (int i = 0; i < sizeList.size(); i++) {
                Camera.Size size = sizeList.get(i);
                int curDevValue = Math.abs(picWidth * picHeight - size.width * size.height);
                if (curDevValue < devValue) {
                    rightResolutionI = i;
                    devValue = curDevValue;
                }
            }
            Camera.Size size = sizeList.get(rightResolutionI);
            params.setPictureSize(size.width, size.height);
        }
        List<Integer> formats = params.getSupportedPictureFormats();
        // JPEG is used when supported, otherwise RGB_565; a rejected parameter set is ignored.
        if (formats.contains(ImageFormat.JPEG)) {
            params.setPictureFormat(ImageFormat.JPEG);
        } else {
            params.setPictureFormat(ImageFormat.RGB_565);
        }
        try {
            camera.setParameters(params);
        } catch (Exception e) {
        }
    }

    private void stopPreview() {
        // Stops frames but keeps the camera open; releaseCamera frees it.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private void initAvcEncoder() {
        // The encoder is sized to the current preview fields, which decoded remote frames can
        // change before the next resume.
        avcEncoderPro = new AvcEncoderPro(this, m264DataCallback);
        avcEncoderPro.init(previewWidth, previewHeight);
        avcEncoderPro.startRecording();
    }

    /**
     * 释放编码器
     */
    private void releaseAvcEncoder() {
        avcEncoderPro.stopRecording();
    }

    /**
     * The rectangle is as tall as the screen, with its width keeping the preview aspect: a 720 px
     * screen with a 640x480 preview gives 640 x 720 / 480 = 960. previewHeight must be nonzero
     * here.
     */
    private void initDisplayView() {
        if (displayRectView == null) {
            displayRectView = (BrirorioRect) findViewById(R.id.displayRect);
        }

        int height = AppComm.baseSet.screenHeight;
        int width = previewWidth * height / previewHeight;
        ViewGroup.LayoutParams param = displayRectView.getLayoutParams();
        param.width = width;
        param.height = height;
        displayRectView.setLayoutParams(param);
        displayRectView.setCankao(0, 0, width, height, previewWidth, previewHeight);
    }

    private void setProperSurfaceViewSize() {
        // An unset main-camera preview size in the video settings defaults to 640x480.
        if (AppComm.videoSetting.main_camera_previewWidth == 0) {
            AppComm.videoSetting.main_camera_previewWidth = 640;
            AppComm.videoSetting.main_camera_previewHeight = 480;
        }
        ViewGroup.LayoutParams param = surfaceView.getLayoutParams();
        // The surface is as tall as the screen, and its width keeps the preview aspect when the
        // height is known; the display rectangle is then sized to match.
        param.height = AppComm.baseSet.screenHeight;
        int width = param.width;
        if (previewHeight != 0)
            param.width = AppComm.baseSet.screenHeight * previewWidth / previewHeight;

        surfaceView.setLayoutParams(param);

        initDisplayView();
    }

    private void initData() {
        previewWidth = 640;
        previewHeight = 480;
        initSystembroadcastAndFilter();
        // meetingID is read from the intent before any meeting request is made.
        meetingID = getIntent().getStringExtra("meetingID");
    }

    private void initMediaWorker() {
        // A new worker is built from the current preview size and mode; only the matching recorder
        // icon is refreshed.
        mediaWorker = new MediaWorker(this, workStateListener, previewWidth, previewHeight, isEncodeMode);
        if (isEncodeMode) {
            setRecorderState();
        } else {
            setDecodeRecorderState();
        }

    }

    private void unpdateViewType() {
        // Both bottom bars are hidden on join; the mark button shows only on standard devices
        // (type 0) in decode mode.
        bottomPartLayout.setVisibility(View.GONE);
        decodeBottomPartLayout.setVisibility(View.GONE);
        if (AppComm.loginSettings.deviceModelType != 0) {
            markImg.setVisibility(View.GONE);
            statusBarControlBtn.setVisibility(View.GONE);
        } else if (isEncodeMode) {
            markImg.setVisibility(View.GONE);
        } else {
            markImg.setVisibility(View.VISIBLE);
        }
    }

    private ImageView statusBarControlBtn;

    private void registerCommonRCVR() {
        if (systemRCVR != null) {
            // The same receiver and filter are registered with the system and with the app's local
            // broadcast manager.
            registerReceiver(systemRCVR, intentFilter);
            if (AppComm.broadcastManager != null)
                AppComm.broadcastManager.registerReceiver(systemRCVR, intentFilter);
        }
    }

    private void unregisterCommonRCVR() {
        if (systemRCVR != null) {
            unregisterReceiver(systemRCVR);
            if (AppComm.broadcastManager != null)
                AppComm.broadcastManager.unregisterReceiver(systemRCVR);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware camera key ends the meeting and is consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
                stopWork();
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 400 and 107 both focus. For 110 an optional size is applied first; M100, C100 and BT350 take
     * the photo at once, while other devices focus first and shoot in the focus callback.
     */
    private void excuteRemoteControl(int controlTye, String param, String senderName) {
        switch (controlTye) {
            case 400:
            case 107:
                //自动聚焦
                startCameraFocus();
                break;
            case 108:
                //灯开
                cameraFlash(true);
                break;
            case 109:
                //灯关
                cameraFlash(false);
                break;
            case 110:
                //拍照
                if (param != null && !"".equals(param)) {
                    parserPictureCmd(param);
                }
                if (!DeviceModelUtil.isModelM100() && !DeviceModelUtil.isModelC100() && !DeviceModelUtil.isModelBT350()) {
                    remoteTakePic();
                } else {
                    takePicSend();
                }
                break;
            case 104:
                //变焦
                zoomIn();
                break;
            case 105:
                //变焦
                zoomOut();
                break;
        }
    }

    String meetingID;

    private void sendNackData(final NackPackage nackPackage) {
        // Sent on its own thread; with no meeting channel the send throws inside the try and is
        // only printed.
        new Thread("sendNackThread") {
            @Override
            public void run() {
                super.run();
                try {
                    meetingChannel.send(nackPackage, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private MyCountDownTimer myCountDownTimer;

    @Override
    public void onItemClick(Object o, int position) {
        // Negative positions are ignored. The position indexes curOnlineTypesArray, so that array
        // must be in the same order as the items shown.
        if (position >= 0) {
            inviteUser(curTargetDisplayName, curTargetID, Integer.parseInt(curOnlineTypesArray[position]));
        }
    }

    /**
     * Ten-second invite watchdog for one user; its onFinish drops that user from the member map.
     */
    public class MyCountDownTimer extends CountDownTimer {

        private WvpChannel mChannel;
        private String mUserID;
        private int mTargetDeviceType;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         **/
        public MyCountDownTimer(long millisInFuture, long countDownInterval, String userID, int targetDeviceType) {
            super(millisInFuture, countDownInterval);
            mUserID = userID;
            mTargetDeviceType = targetDeviceType;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            removeInvitedUserInMap(mUserID);
        }
    }

    private static final int CALL_USER_TYPE_POSITION_ZERO = 0;
    private static final int CALL_USER_TYPE_POSITION_ONE = 1;
    private static final int CALL_USER_TYPE_POSITION_TWO = 2;
    private static final int CALL_USER_TYPE_POSITION_THREE = 3;

    /**
     * Builds one item per device type only for two or three types; any other count leaves the item
     * list null. The clicked item comes back through onItemClick.
     */
    public void alertShow(String[] onlineUserTypes) {
        String[] item = null;
        if (onlineUserTypes.length == 2) {
            String item0 = getDeviceTypeName(Integer.parseInt(onlineUserTypes[0]));
            String item1 = getDeviceTypeName(Integer.parseInt(onlineUserTypes[1]));
            item = new String[]{item0, item1};
        } else if (onlineUserTypes.length == 3) {
            String item0 = getDeviceTypeName(Integer.parseInt(onlineUserTypes[0]));
            String item1 = getDeviceTypeName(Integer.parseInt(onlineUserTypes[1]));
            String item2 = getDeviceTypeName(Integer.parseInt(onlineUserTypes[2]));
            item = new String[]{item0, item1, item2};
        }
        AlertView alertView = new AlertView(getResources().getString(R.string.popup_select_device), null, getResources().getString(R.string.popup_cancel_btn), null, item, this, AlertView.Style.ActionSheet, this);
        alertView.show();
    }

    /**
     * Type 0 is mobile, 1 glass, 2 PC; 3 and any unknown value share the "other" label.
     */
    private String getDeviceTypeName(int type) {
        String typeName;
        switch (type) {
            case CALL_USER_TYPE_POSITION_ZERO:
                typeName = getResources().getString(R.string.popup_item_mobile);
                break;
            case CALL_USER_TYPE_POSITION_ONE:
                typeName = getResources().getString(R.string.popup_item_start_glass);
                break;
            case CALL_USER_TYPE_POSITION_TWO:
                typeName = getResources().getString(R.string.popup_item_pc);
                break;
            case CALL_USER_TYPE_POSITION_THREE:
            default:
                typeName = getResources().getString(R.string.popup_item_other);
                break;
        }
        return typeName;
    }

    /**
     * After one-shot focus ends, successful or not, continuous video focus is restored. A picture
     * is taken only if one is pending and the previous one has finished; takePictureFinished stays
     * false until pictureSend has run.
     */
    private Camera.AutoFocusCallback focus = new Camera.AutoFocusCallback() {
            /**
             * Camera.autoFocus  方法参数中 回调 完成
             */
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                camera.cancelAutoFocus();
                Camera.Parameters param = camera.getParameters();
                boolean isSupportContiniousFocus = param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                if (isSupportContiniousFocus) {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                try {
                    camera.setParameters(param);
                } catch (Exception e) {
                }
                if (isTakePicAfterFocus && takePictureFinished) {
                    takePictureFinished = false;
                    isTakePicAfterFocus = false;
                    if (camera != null) {
                        try {
                            isRemoteTakePic = false;
                            takePicSend();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        };

    private boolean isPreview;

    private void takePicture() {
        // Skipped for camera id 3 and in AR mode. The picture size is set, and the actual capture
        // happens in the focus callback.
        if (AppComm.baseSet.nowUsingCameraId != 3 && !AppComm.videoSetting.isArModeOn) {
            parserPictureCmd("1920,1080");
            isTakePicAfterFocus = true;
            startCameraFocus();
        }
    }

    private void remoteTakePic() {
        // Marks a remote request and starts focus; the capture then happens in the focus callback.
        isRemoteTakePic = true;
        isTakePicAfterFocus = true;
        startCameraFocus();
    }

    private Camera.ShutterCallback shutter = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {

        }
    };

    private Camera.PictureCallback pictureSend = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The JPEG bytes are both uploaded and saved locally. The preview is restarted because
            // takePicture stops it, and only then is the next capture allowed.
            sendData(data, ".jpeg", data.length);
            FileUtil.saveFile(data, data.length, ".jpeg");
            if (camera != null) {
                camera.startPreview();
            }
            takePictureFinished = true;
        }
    };

    private void takePicSend() {
        // Only a JPEG callback is given; without a camera the request is dropped and
        // takePictureFinished stays false.
        if (camera != null)
            camera.takePicture(shutter, null, null, pictureSend);
    }

    private void sendData(byte[] data, String extName, long size) {
        final byte[] afterData = data;
        final long fileSize = size;
        final String extensionName = extName;
        new Thread("SendData") {
            @Override
            public void run() {
                super.run();
                try {
                    // Upload on the data port. Response 1084 gives the file id and maximum block
                    // size, after which the data is sent and a disconnect request follows. The
                    // 1006 reply closes the channel and posts "fileID,extension" to the handler.
                    AppComm.newCoreUtil.fileUpload(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.dataServicePort, meetingID, 1, extensionName, fileSize, new WvpChannel.ChannelEventCallback() {
                        @Override
                        public void onReadMessage(WvpChannel channel, WvpMessage wvpMessage) {
                            if (wvpMessage.messageType == 1006) {
                                channel.closeChannel(1);
                                Message msg = new Message();
                                msg.what = SEND_FILE_FINISHED;
                                msg.obj = fileID + "," + extensionName;
                                handler.sendMessage(msg);
                            } else if (wvpMessage.messageType == 1084) {
                                FileUploadResponse uploadResponse = (FileUploadResponse) wvpMessage;
                                fileID = uploadResponse.fileID;
                                int maxStreamBlockSize = uploadResponse.maxStreamBlockSize;
                                try {
                                    StreamBlock sampleB = new StreamBlock();
                                    byte[] blockData = sampleB.toFullBuffer(afterData, afterData.length);
                                    if (blockData.length > maxStreamBlockSize) {
                                        //计算尾数
                                        int packageCount = blockData.length / maxStreamBlockSize + 1;
                                        for (int i = 0; i < packageCount; i++) {
                                            byte[] sendData = new byte[maxStreamBlockSize];
                                            if (i == packageCount - 1) {
                                                //最后一次传送
                                                sendData = new byte[blockData.length - (packageCount - 1) * maxStreamBlockSize];
                                                System.arraycopy(blockData, i * maxStreamBlockSize, sendData, 0, sendData.length);
                                            } else {
                                                System.arraycopy(blockData, i * maxStreamBlockSize, sendData, 0, maxStreamBlockSize);
                                            }
                                            channel.send(sendData, false);
                                        }
                                    } else {
                                        channel.send(blockData, false);
                                    }
                                    ChannelDisconnectRequest disconnectRequest = new ChannelDisconnectRequest();
                                    channel.send(disconnectRequest.toFullMessageBytes(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onSendMessage(WvpChannel channel, byte[] data) {
                        }

                        @Override
                        public void onClosed(WvpChannel channel, int closeReason) {
                        }

                        @Override
                        public void onError(WvpChannel channel, Exception err) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Written by an upload's 1084 response and read by its 1006 response; it is shared by all
     * uploads.
     */
    String fileID = null;

    private void initSystembroadcastAndFilter() {
        systemRCVR = new SystemBroadcastRCVR();
        intentFilter = new IntentFilter();
        // The literal string is the same action as MediaStore.ACTION_IMAGE_CAPTURE, which the
        // receiver compares against.
        intentFilter.addAction("ACTION_BROADCAST_NORMAL");
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction("android.media.action.IMAGE_CAPTURE");
    }
    //END视频采集以及编码部分代码

    private void initDisplayManagerView() {
        // One display with layout 1. Clicks on it go to onClick, which has no branch for it.
        _displayManager = (DisplayManagerView) findViewById(R.id.displayManagerView);
        _displayManager.setOnClickListener(this);
        serverVideoLayout = (RelativeLayout) findViewById(R.id.serverVideoLayout);
        _displayManager.setDisplayNum(_displayNum);
        _displayManager.setLayout(1);
        for (int i = 0; i < _displayNum; i++) {
            _displayManager.displayAtIndex(i).setUserData("Ch: " + (i + 1));
        }
        loadinglayout = (LinearLayout) findViewById(R.id.loadinglayout);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        previewStatusText = (TextView) findViewById(R.id.previewStatusText);
    }

    private void setUpDisplayViewData() {
        // State changes are passed to setPreviewState on the UI thread. Each decoded frame is
        // drawn and restarts the 3 s watchdog. A decode timeout shows "no signal" and hides the
        // video.
        mediaWorker.setVideoDecodedFrameCallback(new Defines.OnWorkStateListener() {
            @Override
            public void onWorkState(final int state, final Object extra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setPreviewState(state, extra.toString());
                    }
                });
            }
        }, new Defines.OnVideoFrameDecodedCallback() {
            @Override
            public void onDecodedResult(DisplayView displayview, boolean isSuccessful, byte[] frameBuffer, final int width, final int height) {
                // Runs on the decoder's thread. Only the first frame after a loss of video records
                // its size and posts 90112, since isPreview is set right after.
                if (!isPreview && !isExit) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            previewWidth = width;
                            previewHeight = height;
                            handler.sendEmptyMessage(90112);
                        }
                    });
                }
                isPreview = true;
                if (displayview != null)
                    displayview.displayVideo(frameBuffer, width, height, 0);
                timer.cancel();
                timer.start();
            }

            @Override
            public void onDecodeTimeOut(DisplayView displayview) {
                isPreview = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setPreviewState(30069, getResources().getString(R.string.noSignal));
                        _displayManager.setVisibility(View.GONE);
                        serverVideoLayout.setVisibility(View.GONE);
                    }
                });
            }
        }, _displayManager.displayAtIndex(0));

        // Started at once, so if no frame arrives within 3 s the video area is hidden.
        timer.cancel();
        timer.start();

    }

    /**
     * A CountDownTimer calls back on the thread that created it, here the main thread. Each frame
     * restarts it, so it fires only after 3 s with no frames.
     */
    CountDownTimer timer = new CountDownTimer(3000, 3000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            _displayManager.setVisibility(View.GONE);
            serverVideoLayout.setVisibility(View.GONE);
            isPreview = false;
        }
    };

    private void setPreviewState(int previewProgress, String err) {
        // 30063 closes the activity; 30069 and 30071 set the loading overlay; other states are
        // ignored.
        switch (previewProgress) {
            case 30063:
                finish();
                break;
            case 30069:
                setLoadingPreviewState(previewProgress);
                break;
            case 30071:
                setLoadingPreviewState(previewProgress);
                break;
            default:
                break;
        }
    }

    /**
     * 30069 shows "no signal" without a spinner, 30070 shows "loading" with a spinner, and 30071
     * hides the overlay.
     */
    private void setLoadingPreviewState(int previewProgress) {
        switch (previewProgress) {
            case 30069:
                loadinglayout.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.INVISIBLE);
                previewStatusText.setText("无信号");
                break;
            case 30070:
                loadinglayout.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.VISIBLE);
                previewStatusText.setText("加载中");
                break;
            case 30071:
                loadinglayout.setVisibility(View.INVISIBLE);
                previewStatusText.setText(null);
                progressbar.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 发送远程控制命令
     *
     * @param controlType 控制命令类型
     * @param dataStr     命令内容
     */
    private void sendControlMsg(final int controlType, final String dataStr) {
        if (meetingChannel != null) {
            // Control commands are route messages in category 6 with the control code as the type;
            // they are skipped without a meeting channel.
            AppComm.newCoreUtil.sendRouteMsg(meetingChannel, AppComm.loginSettings.userID, meetingID, dataStr, 6, controlType, this);
        }
    }

    private void getMeetingInfo(String meetingID) {
        final String id = meetingID;
        // Sent off the UI thread; the response arrives in onReadMessage case 1078, which closes
        // that channel.
        Thread getMeetingInfoT = new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    AppComm.newCoreUtil.getMeetingInfo(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, id, MeetingActivitySE.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        getMeetingInfoT.setName("GetMeetingInfo");
        getMeetingInfoT.start();
    }
}
