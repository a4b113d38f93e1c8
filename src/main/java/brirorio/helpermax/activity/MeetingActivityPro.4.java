package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.hzw.graffiti.TouchGestureDetector;
import com.brirorio.helpermaxsdk.R;
import java.util.ArrayList;

import brirorio.AppComm;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.adapter.MessageListViewAdapter;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.annotion.TranslucentImgBar;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.dialog.ObdDialog;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.mvp.view.IMeetingTimeoutView;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.camera.MyCameraManager;
import brirorio.helpermax.video.ui.BrirorioRect;
import brirorio.helpermax.widget.BatteryView;
import brirorio.helpermax.widget.GlassBottomPart;
import brirorio.helpermax.widget.HorizontalListView;
import brirorio.helpermax.widget.ImportantMsgLayout;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.helpermax.widget.MyPopupWindow;
import brirorio.helpermax.widget.VerticalSeekBar;
import brirorio.helpermax.widget.adapter.MeetingUserListAdapter;
import brirorio.helpermax.worker.MediaWorker;

@TranslucentImgBar
@BindEventBus
public class MeetingActivityPro extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, WvpChannel.IChannelEventCallback, View.OnTouchListener, IMeetingTimeoutView {

    private LinearLayout noSignalLayout; // 无信号状态背景
    private TextView traficText; // 流量显示控件
    private TextView decodeTraficText;

    private Chronometer videoChronometer; // 录制计时控件
    private Chronometer decodeVideoChronometer;

    private BatteryView batteryView;
    private BatteryView decodeBatteryView;
    private TextView bitratePercentTv; // 码率调节显示控件
    private ImageView switchCameraImg; // 切换摄像头按钮
    private ImageView lightImg; // 电筒按钮
    private ImageView recorderImg; // 录像按钮
    private ImageView decodeAudioRecorder;
    private ImageView messageLvCloseBtn;
    private ImageView newMessageMarkIv;
    private boolean isRecorderopen = true;

    private ImageView videoCover;
    private ImageView recImg;
    private ImageView decodeRecImg;
    private ImageView statusBarControlBtn;
    private ImageView decodeLightImg;
    private LinearLayout decodeBottomPartLayout;
    private LinearLayout decodeHeaderPartLayout;
    private ImageView decodeSwitchCameraImg;
    private ImageView decodeTakePic;
    private ImageView decodeZoomOut;
    private ImageView decodeZoomIn;
    private EditText decodeSendMsg;
    private ImageView markImg;

    private SurfaceView usbSurfaceView;
    private ImageView takePicBtn; // 截屏按钮
    private ImageView stopVideoBtn; // 停止录制按钮
    private TextView zoomLevelTv;

    private RelativeLayout msgCoverLayout;
    private VerticalSeekBar zoomBar;
    private EditText sendTxtEdt; // 发送文本的框
    private Button jimoEnter;

    private TextView netWorkStateTv;
    private RelativeLayout meetingLayout;
    private RelativeLayout parentLayout;
    private HorizontalListView meetingUserLv; // 参会人员列表
    private MeetingUserListAdapter meetingUserListAdapter;
    /**
     * 在线人员列表的悬浮框
     */
    private MyPopupWindow onlineUsersPopupWindow;

    private ListView messageLv; // 消息列表
    private ImageView messageLvOpenBtn; // 消息列表的打开按钮
    private LinearLayout messageLvLayout; // 消息列表的父控件
    private ImportantMsgLayout importantMsgLayout;

    // 截屏右边预览并分享
    private RelativeLayout receivedPicLayout;
    private ImageView receivedPicIV;
    private ImageView winCloseBtn; // 关闭图片按钮
    private ArrayList<String> msgListData; // 消息列表的数据源
    private MessageListViewAdapter msgLvAdapter;
    private LinearLayout bottomPartLayout;

    // 标记
    LinearLayout imgLayout;
    LinearLayout colorLayout;
    LinearLayout paintControlPart;
    private LinearLayout rightControlPart;
    private ImageView effectsControlIV;
    private ImageView paintBtn;
    private ImageView picCancelBtn;
    private TextView picOkBtn;
    private TouchGestureDetector mTouchGestureDetector;

    private LinearLayout glassRightPart;
    private ImageView glassStopVideoBtn;
    private GlassBottomPart glassBottomPart;

    private LinearLayout offlineChronometerLayout;

    private ImageView uploadSpeedIv;
    private ImageView offlineRecImg;
    private Chronometer offlineChronometer;
    private CheckBox offlineRecordBtn;
    private CheckBox offlineFlashBtn;
    private ImageView offlineSwitchCameraBtn;
    private FrameLayout onlineRightControlPart;
    private FrameLayout offlineRightControlPart;
    private FrameLayout rootFrameLayout;

    // 手动对焦
    private BrirorioRect brirorioRect;
    private boolean isShowingDeskVideo;
    MyDecodeVideoView myDeskVideoView;

    private RelativeLayout asyncScreenOnLayout;

    private ObdDialog obdDialog;
    private MediaWorker mediaWorker;
    private MyCameraManager myCameraManager;
    private int curRecordMode;
    @SuppressLint("HandlerLeak")
    private Handler handler;
    String curGroupID;
    private Camera.AutoFocusCallback focus;
    private BatteryView.PowerChangeCallback powerChangeCallback;

    /**
     * Finds and wires every view of the meeting screen. Several listeners set up here read fields
     * that are assigned further down (glassBottomPart, handler, msgLvAdapter, myCameraManager).
     * They only run on user input, so those fields must be set before the screen accepts input.
     * Fields that are fetched only under a model or mode check stay null everywhere else.
     */
    private void initView() {
        netWorkStateTv = (TextView) findViewById(R.id.netWorkStateTv);
        meetingLayout = (RelativeLayout) findViewById(R.id.meetingLayout);
        msgCoverLayout = (RelativeLayout) findViewById(R.id.msgCoverLayout);
        parentLayout = (RelativeLayout) findViewById(R.id.parentView);
        // The Enter button is shown only on the JIMO model; on other models it is hidden if it was
        // already bound.
        if (DeviceModelUtil.isMODEL_JIMO()) {
            jimoEnter = (Button) findViewById(R.id.jimoEnter);
            jimoEnter.setVisibility(View.VISIBLE);
            jimoEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200() || DeviceModelUtil.isMODEL_JIMO()) {
                        if (glassBottomPart.isVisiable()) {
                            glassBottomPart.dissmiss();
                        } else {
                            // A non-null tag on parentLayout is used as a state flag and is passed
                            // on to show().
                            glassBottomPart.show(parentLayout.getTag() != null);
                        }
                    }
                }
            });
        } else if (null != jimoEnter) {
            jimoEnter.setVisibility(View.GONE);
        }
        // This surface is created in code rather than taken from the layout.
        usbSurfaceView = new SurfaceView(this);
        zoomLevelTv = (TextView) findViewById(R.id.zoom_level_tv);
        parentLayout.setOnTouchListener(this);
        meetingUserLv = (HorizontalListView) findViewById(R.id.meetingUserLv);
        meetingUserLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Each list item carries its UserInfo in the tag_user_info tag. The entry with id
                // "-1" is not a real participant: it toggles the online user popup. Any other
                // entry starts that user's desk video by id and route.
                UserInfo userInfo = (UserInfo) view.getTag(R.id.tag_user_info);
                if (userInfo.getId().equals("-1")) {
                    // The popup is opened when it was never created or is not showing, and closed
                    // otherwise, so repeated taps toggle it.
                    if (null ==onlineUsersPopupWindow || !onlineUsersPopupWindow.isShowing()) {
                        getOnlineUserListData(curGroupID);
                        showOnlineUserDialog(view);
                    } else {
                        dismissOnlineUserDialog();
                    }
                } else {
                    startDeskVideo(userInfo.getId(), userInfo.getRouteID());
                }
            }
        });
        meetingUserLv.setAdapter(meetingUserListAdapter);
        switchCameraImg = (ImageView) findViewById(R.id.switchCameraImg);
        lightImg = (ImageView) findViewById(R.id.lightImg);
        recorderImg = (ImageView) findViewById(R.id.recorderImg);

        // 截屏后处理
        receivedPicIV = (ImageView) findViewById(R.id.received_pic_iv);
        receivedPicLayout = (RelativeLayout) findViewById(R.id.received_picture_layout);
        receivedPicLayout.setOnClickListener(this);
        winCloseBtn = (ImageView) findViewById(R.id.win_close_btn);
        winCloseBtn.setOnClickListener(this);
        videoCover = (ImageView) findViewById(R.id.videoCover);
        sendTxtEdt = (EditText) findViewById(R.id.sendTextEdt);
        messageLv = (ListView) findViewById(R.id.messageLv);
        if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelLenoveC220() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200()) {
            messageLv.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    msgLvAdapter.notifyDataSetChanged();
                    // The delayed message 124 is cleared and posted again on every key, so it
                    // fires 10 seconds after the last key press, not the first.
                    handler.removeMessages(124);
                    handler.sendEmptyMessageDelayed(124, 10 * 1000);
                    messageLv.setFastScrollAlwaysVisible(true);
                    return false;
                }
            });
        } else if (DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200()) {
            messageLv.setFastScrollAlwaysVisible(false);
        }

        messageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object tag = view.getTag(R.id.tag_second);
                if (null != tag && tag.toString().startsWith("IMG")) {
                    // Image items are tagged "IMG:" followed by the path; the path is the text
                    // between the first and second colon.
                    String path = tag.toString().split(":")[1];

                    showImgView(path, false, false);
                }
            }
        });
        messageLvOpenBtn = (ImageView) findViewById(R.id.messageLvOpen);
        newMessageMarkIv = (ImageView) findViewById(R.id.newMessageMark);
        messageLvCloseBtn = (ImageView) findViewById(R.id.messageLvClose);
        messageLvLayout = (LinearLayout) findViewById(R.id.messageLvLayout);
        messageLvLayout.setVisibility(View.GONE);
        messageLvCloseBtn.setOnClickListener(this);
        messageLvOpenBtn.setOnClickListener(this);
        traficText = (TextView) findViewById(R.id.traficText);
        // Both traffic counters start at zero until the first update arrives.
        traficText.setText("0.00KB");
        decodeTraficText = (TextView) findViewById(R.id.decode_traficText);
        decodeTraficText.setText("0.00KB");
        batteryView = (BatteryView) findViewById(R.id.batteryView);
        decodeBatteryView = (BatteryView) findViewById(R.id.decodeBatteryView);
        // Both battery views report through the same callback.
        batteryView.setPowerChangeCallback(powerChangeCallback);
        decodeBatteryView.setPowerChangeCallback(powerChangeCallback);
        videoChronometer = (Chronometer) findViewById(R.id.videoChronometer);
        decodeVideoChronometer = (Chronometer) findViewById(R.id.decode_videoChronometer);
        bitratePercentTv = (TextView) findViewById(R.id.bitratePercent);
        takePicBtn = (ImageView) findViewById(R.id.screenCutImg);
        switchCameraImg.setOnClickListener(this);
        takePicBtn.setOnClickListener(this);
        lightImg.setOnClickListener(this);
        stopVideoBtn = (ImageView) findViewById(R.id.recordVideo);
        stopVideoBtn.setOnClickListener(this);
        recorderImg.setOnClickListener(this);
        sendTxtEdt.setOnClickListener(this);

        sendTxtEdt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // 隐藏软键盘
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The soft keyboard is hidden through the window token of the view that
                    // currently has focus.
                    im.hideSoftInputFromWindow(MeetingActivityPro.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String content = sendTxtEdt.getText().toString();
                    // Empty text is not sent, but the field is cleared on Enter in either case.
                    if (!"".equals(content))
                        sendRouteMsg(content);
                    sendTxtEdt.setText("");
                }

                // Returning false leaves the key event unconsumed, so the EditText still runs its
                // own handling.
                return false;
            }
        });

        zoomBar = (VerticalSeekBar) findViewById(R.id.zoomBar);
        // Progress runs from 0 to maxZoom and goes straight to setZoom as the zoom level.
        zoomBar.setMax(AppComm.baseSet.maxZoom);
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 画面聚焦
                myCameraManager.startCameraFocus(focus, 0, 0, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Runs for every progress change, including changes made by code, not only by the
                // user.
                myCameraManager.setZoom(progress, handler);
            }
        });

        // 底部控制栏
        bottomPartLayout = (LinearLayout) findViewById(R.id.bottomPart);
        recImg = (ImageView) findViewById(R.id.recImg);
        decodeRecImg = (ImageView) findViewById(R.id.decode_recImg);
        statusBarControlBtn = (ImageView) findViewById(R.id.statusBarControlBtn);
        statusBarControlBtn.setOnClickListener(this);
        decodeBottomPartLayout = (LinearLayout) findViewById(R.id.decode_bottomPart);
        decodeHeaderPartLayout = (LinearLayout) findViewById(R.id.decode_headerPart);
        // A non-zero deviceModelType shows the decode header; zero hides it.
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
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(MeetingActivityPro.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String content = decodeSendMsg.getText().toString();
                    // Same rule as the main text field: empty text is not sent, and the field is
                    // always cleared.
                    if (!"".equals(content))
                        sendRouteMsg(content);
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

        // 标记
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

        mTouchGestureDetector = new TouchGestureDetector(this, new GraffitiGestureListener());

        rightControlPart = (LinearLayout) findViewById(R.id.rightPart);

        initPaintColorView();

        noSignalLayout = (LinearLayout) findViewById(R.id.no_single_bg);
        // 设置眼镜模式按钮隐藏
        if (AppComm.loginSettings.deviceModelType != 0) {
            initGlassView();
            if (DeviceModelUtil.isMODEL_JIMO()) {
                rightControlPart.setVisibility(View.VISIBLE);
            } else {
                rightControlPart.setVisibility(View.GONE);
            }
        }

        // Only touch-pad glasses get the extra right-hand stop button.
        if (DeviceModelUtil.isTouchPadGlass()) {
            glassRightPart = (LinearLayout) findViewById(R.id.glassRightPart);
            glassRightPart.setVisibility(View.VISIBLE);
            glassStopVideoBtn = (ImageView) findViewById(R.id.glassStopVideo);
            glassStopVideoBtn.setOnClickListener(this);
        }

        uploadSpeedIv = (ImageView) findViewById(R.id.uploadSpeedIv);
        // With VBR switched off, the upload indicator shows a fixed icon.
        if (!AppComm.videoSetting.vbrSwitcher) {
            uploadSpeedIv.setBackground(getResources().getDrawable(R.drawable.isee_upload_speed_icon));
        }

        rootFrameLayout = (FrameLayout) findViewById(R.id.rootFrameLayout);
        initDeskVideoView();

        asyncScreenOnLayout = (RelativeLayout) findViewById(R.id.asyncScreenOnLayout);
        // 锁屏布局
        if (DeviceModelUtil.isModelDefault()
                && !DeviceModelUtil.isModelBrirorioPDA()
                && !DeviceModelUtil.isModelBRIRORIOTachograph()) {
            initScreenLockLayout();
        }
        // glassBottomPart is created only on these glass models and stays null on all others.
        if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelLenoveC220() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelGlxss() || DeviceModelUtil.isModelG200() || DeviceModelUtil.isMODEL_JIMO()) {
            glassBottomPart = new GlassBottomPart(this, bottomPartLayout, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                    switch (position) {
                        case 0:// 拍照
                            takePicSend("主动点击拍照");
                            break;
                        case 1:// 切换摄像头
                            // The same parentLayout tag decides the direction: when it is set the
                            // view zooms in, otherwise it zooms out with 5.
                            if (parentLayout.getTag() != null) {
                                surfaceViewZoomIn(true);
                            } else {
                                surfaceViewZoomOut(5);
                            }
                            break;
                        case 2:// 消息
                            // The list opens only when there is history; a null or empty list
                            // shows a toast instead.
                            if (null != msgListData && msgListData.size() > 0) {
                                messageLvLayout.setVisibility(View.VISIBLE);
                                // Posts message 124 ten seconds after the message list is opened
                                // from the glass menu.
                                handler.sendEmptyMessageDelayed(124, 10 * 1000);
                                glassBottomPart.dissmiss();
                            } else {
                                ToastUtil.showSimpleToast(MeetingActivityPro.this, getResources().getString(R.string.no_history_msg), true);
                            }
                            break;
                        case 3:// 录像
                            setRecorderState();
                            // Keeps the glass menu's record icon in step with isRecorderopen after
                            // the toggle.
                            glassBottomPart.setRecordOpen(isRecorderopen);
                            break;
                        case 4:
                            // 弹出obd界面
                            if (null != obdDialog && obdDialog.isShowing()) {
                                obdDialog.dismiss();
                                obdDialog.stopUploadMsgToServer();
                            } else if (null != obdDialog) {
                                obdDialog.show();
                                obdDialog.startUploadMsgToServer(mediaWorker);
                            }
                        default:
                            break;
                    }
                }
            });
        }

        // 离线录像模式
        if (curRecordMode == 50300) {
            offlineRecordBtn = (CheckBox) findViewById(R.id.offlineRecordBtn);
            onlineRightControlPart = (FrameLayout) findViewById(R.id.onlineControlPartLayout);

            offlineRightControlPart = (FrameLayout) findViewById(R.id.offlineControlPartLayout);
            offlineChronometer = (Chronometer) findViewById(R.id.offline_videoChronometer);
            offlineChronometerLayout = (LinearLayout) findViewById(R.id.offline_chronometer_layout);
            offlineChronometerLayout.setVisibility(View.VISIBLE);
            offlineRecImg = (ImageView) findViewById(R.id.offline_recImg);
            onlineRightControlPart.setVisibility(View.GONE);
            offlineRightControlPart.setVisibility(View.VISIBLE);
            recorderImg.setVisibility(View.GONE);
            offlineRecordBtn.setVisibility(View.VISIBLE);
            offlineSwitchCameraBtn = (ImageView) findViewById(R.id.offlineSwitchCamera);
            offlineFlashBtn = (CheckBox) findViewById(R.id.offlineFlashLight);
            offlineFlashBtn.setOnClickListener(this);
            offlineSwitchCameraBtn.setOnClickListener(this);
            offlineRecordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A CheckBox has already toggled its checked state when onClick runs, so
                    // checked here means the user just turned recording on.
                    if (offlineRecordBtn.isChecked()) {
                        startOfflineWork();
                    } else {
                        stopWork();
                    }
                }
            });
        }
        importantMsgLayout = (ImportantMsgLayout) findViewById(R.id.importantMsgLayout);
        brirorioRect = (BrirorioRect) findViewById(R.id.displayRect);
        brirorioRect.setVisibleStateCallback(new BrirorioRect.VisibleStateCallback() {
            @Override
            public void onInVisible() {
                // Showing the focus rectangle zooms the surface in, and hiding it zooms back out
                // with 5. On dual-screen glasses this always happens. Otherwise it happens only
                // while a desk video is shown, and that video is hidden while the rectangle is up.
                if (DeviceModelUtil.isDualScreenGlass()) {
                    surfaceViewZoomOut(5);
                } else if (isShowingDeskVideo) {
                    surfaceViewZoomOut(5);
                    myDeskVideoView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onVisible() {
                if (DeviceModelUtil.isDualScreenGlass()) {
                    surfaceViewZoomIn(true);
                } else if (isShowingDeskVideo) {
                    surfaceViewZoomIn(true);
                    myDeskVideoView.setVisibility(View.GONE);
                } else if (imgLayout.getVisibility() == View.VISIBLE) {
                    hideImgView();
                }
            }
        });

        effectsControlIV = (ImageView) findViewById(R.id.effectsControlImg);
        effectsControlIV.setOnClickListener(this);
        // The effects button stays at its layout visibility unless image filters are enabled.
        if (AppComm.videoSetting.isEnableImageFilter) {
            effectsControlIV.setVisibility(View.VISIBLE);
        }

        // With a USB camera attached, the camera switch button is hidden.
        if (AppComm.baseSet.isUsbCameraAttach) {
            switchCameraImg.setVisibility(View.GONE);
        }
    }
}
