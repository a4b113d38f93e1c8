/*
 * Runs the meeting screen. It joins a meeting either as the side that shoots and uploads camera
 * video or as the side that decodes and shows a remote stream, or it records offline when record
 * mode 50300 is passed in. onCreate reads intent extras in initData, binds views in initView,
 * builds the encoder and the camera manager, and then startWork joins the meeting through a
 * MediaWorker on its own thread. Work-state codes, channel replies, EventBus messages, keys and
 * touches all end up in the shared handler or on the UI thread. Shared fields tie camera, encoder
 * and layout code together: previewWidth/previewHeight, parentLayout's tag (non-null while the
 * live view is shrunk) and AppComm.baseSet.nowUsingCameraId.
 */
package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import cn.easyar.Engine;
import cn.hzw.graffiti.GraffitiListener;
import cn.hzw.graffiti.GraffitiParams;
import cn.hzw.graffiti.GraffitiSelectableItem;
import cn.hzw.graffiti.GraffitiView;
import cn.hzw.graffiti.TouchGestureDetector;
import com.alibaba.fastjson.JSON;
import com.brirorio.helpermaxsdk.R;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.activity.uicontrol.MeetingActivityHelper;
import brirorio.helpermax.activity.uicontrol.MeetingActivityProUiControl;
import brirorio.helpermax.adapter.MessageListViewAdapter;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.annotion.TranslucentImgBar;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.dialog.AlarmControllerDialog;
import brirorio.helpermax.dialog.EffectsControlorDialog;
import brirorio.helpermax.dialog.FaceInfoTestDialog;
import brirorio.helpermax.dialog.ObdDialog;
import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.entity.LoginSettings;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.externalcameraar.ArUtil;
import brirorio.helpermax.glass.barcode.simpledecode.SimpleDecodeThread;
import brirorio.helpermax.glass.barcode.zxing.ScanListener;
import brirorio.helpermax.glass.util.ListViewUtil;
import brirorio.helpermax.listener.MyFaceDetectListener;
import brirorio.helpermax.mvp.view.IMeetingTimeoutView;
import brirorio.helpermax.util.AvcEncoder;
import brirorio.helpermax.util.BitmapUtil;
import brirorio.helpermax.util.CpuControlThread;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.FaceRectEncoder;
import brirorio.helpermax.util.FileUtil;
import brirorio.helpermax.util.GLEncoder;
import brirorio.helpermax.util.GyroscopeObserver;
import brirorio.helpermax.util.HttpUtils;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.MyLog;
import brirorio.helpermax.util.NewCoreConnectionTestUtil;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.VBRControler;
import brirorio.helpermax.util.X264Encoder;
import brirorio.helpermax.util.audio.AudioHelper;
import brirorio.helpermax.util.audio.DorleRexManager;
import brirorio.helpermax.util.camera.CameraParamters;
import brirorio.helpermax.util.camera.MyCameraManager;
import brirorio.helpermax.util.camera.SensorControler;
import brirorio.helpermax.util.dialog.MyProgressDialog;
import brirorio.helpermax.util.grafika.CameraGLESRenderer;
import brirorio.helpermax.util.grafika.bean.MyFace;
import brirorio.helpermax.util.tools.Util;
import brirorio.helpermax.video.ui.BrirorioRect;
import brirorio.helpermax.widget.BatteryView;
import brirorio.helpermax.widget.CountDownDialog;
import brirorio.helpermax.widget.DownloadPopupWindow;
import brirorio.helpermax.widget.GlassBottomPart;
import brirorio.helpermax.widget.HorizontalListView;
import brirorio.helpermax.widget.ImportantMsgLayout;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.helpermax.widget.MyPopupWindow;
import brirorio.helpermax.widget.VerticalSeekBar;
import brirorio.helpermax.widget.adapter.MeetingUserListAdapter;
import brirorio.helpermax.worker.DeskVideoWorker;
import brirorio.helpermax.worker.MediaWorker;
import brirorio.helpermax.worker.OfflineWorker;
import brirorio.iflytech.FlyTecManager;
import brirorio.wvp.messages40.ChannelDisconnectRequest;
import brirorio.wvp.messages40.FileUploadResponse;
import brirorio.wvp.messages40.GetMeetingInfoResponse;
import brirorio.wvp.messages40.MarkerRectangleMessage;
import brirorio.wvp.messages40.MeetingEndResponse;
import brirorio.wvp.messages40.MeetingInviteResponse;
import brirorio.wvp.messages40.StreamBlock;
import brirorio.wvp.messages40.WvpMessage;
import brirorio.yunnantaian.RequestManager;
import brirorio.yunnantaian.bean.CheckItem;
import brirorio.yunnantaian.bean.FireEnginInfo;
import brirorio.yunnantaian.dialog.SelfCheckNotifyDialog;

/**
 * 会议画面
 */
@TranslucentImgBar
@BindEventBus
public class MeetingActivityPro extends BaseActivity implements
        View.OnClickListener, SurfaceHolder.Callback,
        WvpChannel.IChannelEventCallback, View.OnTouchListener,
        IMeetingTimeoutView {

    // 倒计时结束后将受邀用户从邀请列表中移除
    /**
     * 自定义CountDownTimer,倒计时结束后将被邀请用户从邀请列表中移除
     */
    public class MyCountDownTimer extends CountDownTimer{

        /**
         * ID of the invited user whose pending entry onFinish removes from the meeting user list
         * adapter.
         */
        private String mUserID;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval, String userID, int targetDeviceType) {
            // inviteUser passes 10000 for both the span and the interval, so onFinish runs ten
            // seconds after start() unless cancel() comes first.
            super(millisInFuture, countDownInterval);
            mUserID = userID;
        }

        //计时过程显示
        @Override
        public void onTick(long millisUntilFinished) {
            
        }

        //计时完毕时触发
        @Override
        public void onFinish() {
            // Runs only if the timer was not cancelled first. Handler message 204 and EventBus
            // code 1 cancel it, while inviteUser calls onFinish itself before it replaces an older
            // timer.
            MeetingActivityPro.this.meetingUserListAdapter.removeInvitedUserInMap(mUserID);
        }
    }

    /**
     * Static reference to the live activity, set in onCreate and set back to null in onDestroy.
     */
    public static MeetingActivityPro instance;
    private static final String TAG = MeetingActivityPro.class.getSimpleName();
    /**
     * Creation time in ms. Remote desk-share command 10 is handled at once only when at least 2000
     * ms have passed since then, and EventBus code 21001 is ignored during the first 5000 ms.
     */
    private long activityCreateTimeMillis;
    //扫码alamr
    private AlarmControllerDialog alarmControllerDialog;
    private RelativeLayout asyncScreenOnLayout;
    private AvcEncoder avcEncoder;
    private BatteryView batteryView;
    private TextView bitratePercentTv; // 码率调节显示控件
    private Animation bottomInAnim;
    private Animation bottomOutAnim;
    private LinearLayout bottomPartLayout;
    LinearLayout colorLayout;
    private CountDownDialog countDownDialog;
    private CpuControlThread cpuControl; // CPU守护进程
    private String curAnchorID;
    private String curAnchorName;
    // 当前高度
    private int curPicHeight;
    // 当前宽度
    private int curPicWidth;
    /**
     * 当前桌面共享路由ID
     */
    private String curRoutID;
    /**
     * 桌面共享所属者
     */
    private String curRoutOwnerID;
    private ImageView decodeAudioRecorder;
    private BatteryView decodeBatteryView;
    private LinearLayout decodeBottomPartLayout;
    private Animation decodeHeaderInAnim;
    private Animation decodeHeaderOutAnim;
    private LinearLayout decodeHeaderPartLayout;
    private ImageView decodeLightImg;
    private ImageView decodeRecImg;
    private EditText decodeSendMsg;
    private ImageView decodeSwitchCameraImg;
    private ImageView decodeTakePic;
    private TextView decodeTraficText;
    private Chronometer decodeVideoChronometer;
    /**
     * Size of the decoded remote video, reported through work-state code 30071.
     * getRelativeLocation reads it and ignores taps while the width is still 0.
     */
    private int decodeVideoHeight;
    MyDecodeVideoView decodeVideoView;
    private int decodeVideoWidth;
    private ImageView decodeZoomIn;
    private ImageView decodeZoomOut;
    private DeskVideoWorker deskVideoWorker;
    int downX;
    int downY;
    private DownloadPopupWindow downloadPopupWindow;// 下载图片进度条窗口
    private ImageView effectsControlIV;
    private EffectsControlorDialog effectsControlorDialog;
    private FaceInfoTestDialog faceInfoTestDialog;
    private GLEncoder glEncoder;
    private GLSurfaceView glSurfaceView;
    private LinearLayout glassBottomNotify;
    private GlassBottomPart glassBottomPart;
    private TextView glassNofiticationTxt;// 通知文本
    private LinearLayout glassRightPart;
    private ImageView glassStopVideoBtn;
    // 标记
    LinearLayout imgLayout;
    private ImportantMsgLayout importantMsgLayout;//消息布局
    /**
     * Toggled by changeBackGround when back is pressed on the Xloong model. True means the live
     * view is shrunk and the header and glass right part are hidden.
     */
    private boolean isDark; //背景是否是黑色
    /**
     * When true, the graffiti view's touch listener returns false, so the view's own drawing
     * handles the touch. When false, the gesture detector pans and zooms the picture instead.
     */
    private boolean isPaintMode;
    /**
     * Read by toggleControlPartVisilablity and updateRoomUserList. Each touch-to-focus flips it,
     * and onCreate forces it to false when a USB camera is attached.
     */
    private boolean isRightControlPartVisable;//右侧控制区域是否显示
    // 是否正在显示共享桌面画面
    //否的话,是解码画面
    private boolean isShowingDeskVideo;//是否在显示桌面视频 true-是 false-否
    private boolean isSurfaceAdded;
    //是否正在切换摄像头
    private boolean isSwitchingCamera = false;// 是否正在切换相机
    /**
     * Set by surfaceViewZoomOut, surfaceViewZoomIn and hideGlSurface just before they change the
     * layout. surfaceChanged clears it and skips the GL encoder camera reset for that one resize,
     * and surfaceCreated returns early while it is set.
     */
    private boolean isZoomingWindow;//是否正在小窗口化或大窗口化
    private Button jimoEnter;
    /**
     * Shared by back(), the camera key and the enter key, and each compares the gap since the
     * previous press. For example, two back presses 300 ms apart on the glasses branch end the
     * call because 300 < 500.
     */
    private long lastClickTime; //为了双击事件，记录上一次按键的时间
    /**
     * Product width*height of the last picture resolution given to the camera. parserPictureCmd
     * skips a command with the same product, and switchCamera resets this to 0 so the next command
     * is applied to the new camera.
     */
    private long lastSetResulotion;//上一次设置的拍照分辨率
    /**
     * switchCamera ignores any call made within 2000 ms of this time.
     */
    private long lastSwitchTimeMillis = 0;// 上次切换相机的时间
    int lastX;
    int lastY;
    private ImageView lightImg; // 电筒按钮
    private ImageView lockBtn;
    GraffitiView mGraffitiView;
    private MaterialDialog mMaterialDialog;
    private TouchGestureDetector mTouchGestureDetector;
    private ImageView markImg;
    private MediaWorker mediaWorker;//媒体数据提供者
    private RelativeLayout meetingLayout;
    private MeetingUserListAdapter meetingUserListAdapter;
    private HorizontalListView meetingUserLv; // 参会人员列表
    private ListView messageLv; // 消息列表
    private ImageView messageLvCloseBtn;
    private LinearLayout messageLvLayout; // 消息列表的父控件
    private ImageView messageLvOpenBtn; // 消息列表的打开按钮
    /**
     * Horizontal distance of the latest ACTION_MOVE on the Glxss touchpad path. ACTION_UP zooms
     * when it is beyond plus or minus 100 px.
     */
    int moveX;
    private RelativeLayout msgCoverLayout;
    /**
     * Lines shown in the message list, created on the first message. Picture entries are written
     * as IMG:name:path:width:height.
     */
    private ArrayList<String> msgListData; // 消息列表的数据源
    private MessageListViewAdapter msgLvAdapter;
    private MyCameraManager myCameraManager;
    /**
     * At most one pending invite timer exists, because inviteUser finishes and cancels the old one
     * before it starts a new one.
     */
    private MyCountDownTimer myCountDownTimer;
    //--------桌面共享相关的变量————————————————————————————————
    MyDecodeVideoView myDeskVideoView;//桌面共享解码VIEW
    private MyProgressDialog myProgressDialog;
    private TextView netWorkStateTv;
    private ImageView networkMarkTv;
    private ImageView newMessageMarkIv;
    private LinearLayout noSignalLayout; // 无信号状态背景
    private ObdDialog obdDialog;
    private Chronometer offlineChronometer;
    private LinearLayout offlineChronometerLayout;
    private CheckBox offlineFlashBtn;
    private ImageView offlineRecImg;
    private CheckBox offlineRecordBtn;
    private FrameLayout offlineRightControlPart;
    private ImageView offlineSwitchCameraBtn;
    private OfflineWorker offlineWorker;// 用于离线录制
    private FrameLayout onlineRightControlPart;
    private TextView onlineUserCountTv;
    /**
     * 在线人员列表的悬浮框
     */
    private MyPopupWindow onlineUsersPopupWindow;
    private int originalHeight;
    private int originalWidth;
    private ImageView paintBlueBtn;
    private ImageView paintBtn;
    LinearLayout paintControlPart;
    private ImageView paintGreenBtn;
    private ImageView paintPinkBtn;
    private ImageView paintPurpleBtn;
    private ImageView paintRedBtn;
    private ImageView paintRepealBtn;
    private ImageView paintYellowBtn;
    private RelativeLayout parentLayout;
    private ImageView picCancelBtn;
    private TextView picOkBtn;
    private int previewHeight;
    private int previewWidth;
    private TextView realWearExitTv;
    private TextView realWearLightOffTv;
    private TextView realWearLightOnTv;
    private TextView realWearTakePicBtn;
    private TextView realWearZoomInTv;
    private TextView realWearZoomOutTv;
    private LinearLayout realwearBottomLayout;
    private ImageView recImg;
    private ImageView receivedPicIV;
    // 截屏右边预览并分享
    private RelativeLayout receivedPicLayout;
    private ImageView recorderImg; // 录像按钮
    private LinearLayout rightControlPart;
    private FrameLayout rootFrameLayout;
    private RelativeLayout screenCoverLayout;
    private SelfCheckNotifyDialog selfCheckNotifyDialog;
    private EditText sendTxtEdt; // 发送文本的框
    private SensorControler sensorControler;
    //扫二维码
    /**
     * 条码识别线程
     */
    // 扫码解码线程
    SimpleDecodeThread simpleDecodeThread;
    // 手动对焦
    private BrirorioRect brirorioRect;
    private ImageView statusBarControlBtn;
    private ImageView stopVideoBtn; // 停止录制按钮
    private SurfaceHolder surfaceHolder;
    private ImageView switchCameraImg; // 切换摄像头按钮
    private ImageView takePicBtn; // 截屏按钮
    //设备状态信息
    private TextView traficText; // 流量显示控件
    private ImageView unlockBtn;
    private TextView unlockNotification;
    private ImageView uploadSpeedIv;
    private SurfaceView usbSurfaceView;
    private VBRControler vbrControler;
    private Chronometer videoChronometer; // 录制计时控件
    private ImageView videoCover;
    private ImageView winCloseBtn; // 关闭图片按钮
    private X264Encoder x264Encoder;
    private VerticalSeekBar zoomBar;
    private TextView zoomLevelTv;
    // 每次缩放的步长：最大缩放级别的十分之一
    private int stepProgress = (int) (AppComm.baseSet.maxZoom * 0.1F);
    /**
     * Zoom bar position used by remote commands 104 and 105. Only those commands change it;
     * dragging the bar does not.
     */
    private int curProgress = 0;
    /**
     * Blink phase of the recording icon. Each chronometer tick shows the icon when this is true
     * and hides it when false, then flips the value.
     */
    private boolean isChrometerChange = true;
    /**
     * Holds the state that the next setRecorderState or setDecodeRecorderState call applies; those
     * calls then flip it. The first call from initMediaWorker turns recording on and leaves this
     * false.
     */
    private boolean isRecorderopen = true;
    private boolean isLightOn = false;
    private boolean isFullWindow = false;//是否全屏
    /**
     * Private what-codes for the activity handler. The handler also accepts raw numeric codes such
     * as 1078, 30089, 30091 and 90118, which callbacks and objects given the handler post.
     */
    private final int GET_ONLINE_USER_LIST_FINISHED = 101;//在线用户

    private final int GET_MEETING_USER_LIST_FINISHED = 102;

    private final int SEND_FILE_FINISHED = 103;

    private final int DELAY_START_CPU_CONTROL = 104; // 延时启动CPU降频线程

    private final int DELAY_JOIN_MEETING = 105; // 延时加入会议

    private final int UPDATE_UPLOAD_ICON = 108; // 更新上传中的图标

    private final int UPDATE_NET_SPEED = 110; // 更新网络实时速度

    private final int CLOSE_ACTIVITY = 111; // 关闭Activity

    private final int SAVE_PIC_FINISHED = 120;

    private final int DELAY_START_DESK_SHARE = 121;

    private final int DELAY_PAUSE_ENCODER = 122;

    private final int DELAY_START_PREVIEW = 123; // 延时开启预览

    private final int DELAY_HIDE_MSG_LISTVIEW = 124; // 延时隐藏消息列表

    private final int ZOOM_VIDEO_VIEW = 125; // 将视频放大至最大

    private final int HIDE_IMPORTANT_MSG = 126; // 隐藏重要消息

    private final int SHOW_SELF_CHECK_DIALOG = 127; // 显示异常警告提示

    private final int ZOOM_OUT_VIDEO_VIEW = 128; // 缩小视频
    private boolean isLigthOn = false;
    private boolean isMarkMode = false;
    private boolean isShootingMode = false;// 是否是拍照模式

    private final int COLOR_RED = 12;

    private final int COLOR_YELLOW = 13;

    private final int COLOR_GREEN = 14;

    private final int COLOR_BLUE = 15;

    private final int COLOR_PURPLE = 16;

    private final int COLOR_PINK = 17;

    /**
     * Set true by remote command 10 and false by command 11. hideImgView on the listed glasses
     * starts the desk video again while it is still true.
     */
    private boolean isDeskShareStreamOn = false;//是否在看桌面共享的视频
    //-------------------------------------------------------

    private Map<String, Boolean> controlPermitIdsMap = new HashMap<>();//存储控制权限的idMap

    /**
     * Remembered answers to remote picture requests (type 110), keyed by sender user ID. True
     * sends without asking and false ignores the request. Entries are written only when the
     * dialog's remember checkbox is ticked; the control map beside it works the same way for
     * control commands.
     */
    private Map<String, Boolean> takePicPermitIdsMap = new HashMap<>();//存储拍照权限的idMap

    /**
     * Reset to false each time showAlertDialog runs, and updated by the dialog checkbox listener.
     */
    private boolean isCheckBoxChecked = false;//是否记住权限

    private boolean isShowNetLevel = false;

    //记录当前的视频录制模式
    private int curRecordMode = 50301;//当前工作模式
    /**
     * 记录usb摄像头是否接入
     */
    private boolean mIsUSBCameraAttach = false;//是否接入了USB摄像机

    /**
     * meetingActivity全局Handler实例
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the main thread, so callbacks from worker, channel and camera threads post here
        // before touching views. Some cases post themselves again; for example, UPDATE_NET_SPEED
        // repeats every 1000 ms until stopWork removes it.
        @Override
        public void handleMessage(Message msg) {
            // Separator for the "fileID,extension" payload that sendData's upload callback builds.
            final String spaceChar = ",";
            switch (msg.what) {
                // meeting user list received
                case 1078:
                    // Raw user list string from the GetMeetingInfoResponse read in onReadMessage.
                    // updateRoomUserList parses it with MeetingActivityHelper.
                    String curUserList = (String) msg.obj;
                    updateRoomUserList(curUserList);
                    break;
                case GET_ONLINE_USER_LIST_FINISHED:
                    if (onlineUsersPopupWindow != null) {
                        onlineUsersPopupWindow.setData(onlineUsers);
                        onlineUsersPopupWindow.notifyDataSetChanged();
                    }
                    break;
                case SEND_FILE_FINISHED:
                    String msgStr = (String) msg.obj;
                    // For example, "f12,.jpeg" gives route ID "f12" and extension ".jpeg".
                    // sendFileRoutMsg then sends it as an image message.
                    String routID = msgStr.split(spaceChar)[0];
                    String extensionStr = msgStr.split(spaceChar)[1];
                    sendFileRoutMsg(routID, extensionStr);
                    break;
                case DELAY_JOIN_MEETING:
                    joinMeeting();
                    break;
                case UPDATE_UPLOAD_ICON:
                    if (isShowNetLevel) {
                        netWorkStateTv.setText("Level:" + msg.arg1);
                    }
                    MeetingActivityProUiControl.updateUploadSpeedLevel(MeetingActivityPro.this, msg.arg1, uploadSpeedIv);
                    break;
                case UPDATE_NET_SPEED:
                    // Shows the speed counted since the last tick, sets the worker's speed to -1
                    // and posts itself again. The traffic text therefore refreshes once a second
                    // while work runs.
                    updataUINetSpeed(mediaWorker.getCurrentSpeedStr());
                    mediaWorker.setCurrentSpeed(-1);
                    handler.sendEmptyMessageDelayed(UPDATE_NET_SPEED, 1000);
                    break;
                // work started
                case 30089:
                    // Work has started. The view is fitted to the preview, both timers start, the
                    // progress dialog from startMeeting is closed and meeting info is requested
                    // again.
                    setProperSurfaceViewSize();
                    UIChangeOnStartWork(getString(R.string.start_upload_video));
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    getMeetingInfo(meetingID);
                    // Only the uploading side starts bitrate control, the encoder and the OBD
                    // upload here. On the listed glasses models, a 10 s countdown then shrinks the
                    // live view through ZOOM_OUT_VIDEO_VIEW.
                    if (isShootingMode) {
                        startVbrControler();
                        startEncoder();
                        if (obdDialog != null) {
                            obdDialog.startUploadMsgToServer(mediaWorker);
                        }
                        if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200() || DeviceModelUtil.isMODEL_JIMO()) {
                            countDownDialog.show(10 * 1000, getResources().getString(R.string.video_count_down_zoom_out_notify), new CountDownDialog.CountFininshListener() {
                                @Override
                                public void onCountFinish() {
                                    handler.sendEmptyMessage(ZOOM_OUT_VIDEO_VIEW);
                                }
                            });
                        }
                    }
                    break;
                // show the decoded video view
                case 30091:
                    // Acts only the first time; later 30091 messages find the decode view visible
                    // and do nothing. joinMeeting's viewing path emptied parentLayout, so the view
                    // returned by takeDisplayViewFromParent becomes child 0 and gets centred
                    // MATCH_PARENT params. It is sized for 1280x720 until code 30071 reports the
                    // real size.
                    if (decodeVideoView.getVisibility() != View.VISIBLE) {
                        decodeVideoView.setVisibility(View.VISIBLE);
                        setDecodeVideoViewLayoutParams(1280, 720);
                        parentLayout.addView(decodeVideoView.takeDisplayViewFromParent());
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        parentLayout.getChildAt(0).setLayoutParams(layoutParams);
                    }
                    break;
                // invite report
                case 204:
                    // Invite reply with result code 204, posted by onReadMessage. The pending
                    // timer is cancelled and the invitee's pending entry is removed now instead of
                    // after ten seconds.
                    String targetID = (String) msg.obj;
                    if (myCountDownTimer != null) {
                        myCountDownTimer.cancel();
                        myCountDownTimer = null;
                    }
                    if (targetID != null) {
                        meetingUserListAdapter.removeInvitedUserInMap(targetID);
                    }
                    break;
                // received picture
                case 30046:
                    showReceivedPic((Bitmap) msg.obj);
                    break;
                // decoded video dimension changed, "width:height"
                case 30071:
                    // Payload is "width:height", for example "1920:1080". The size is stored and
                    // passed to setDecodeVideoViewLayoutParams, which also replaces previewWidth
                    // and previewHeight.
                    String[] resulotionArray = msg.obj.toString().split(":");
                    int decodeWidth = Integer.parseInt(resulotionArray[0]);
                    int decodeHeight = Integer.parseInt(resulotionArray[1]);
                    decodeVideoWidth = decodeWidth;
                    decodeVideoHeight = decodeHeight;
                    setDecodeVideoViewLayoutParams(decodeWidth, decodeHeight);
                    break;
                case SAVE_PIC_FINISHED:
                    String filePath = (String) msg.obj;
                    // Only the default phone-style model lists its own saved picture in the
                    // message list here.
                    if (DeviceModelUtil.isModelDefault()) {
                        setSystemMsg("IMG:" + AppComm.loginSettings.displayName + ":" + filePath + ":" + curPicWidth + ":" + curPicHeight);
                    }
                    break;
                // desk video started
                case 90116:
                    showDeskVideoView();
                    break;
                // desk video stopped
                case 90117:
                    hideDeskVideoView();
                    break;
                case DELAY_START_DESK_SHARE:
                    // Posted 800 ms after remote command 10 woke the screen. The route owner and
                    // route ID were already stored in curRoutOwnerID and curRoutID, and the video
                    // starts from those fields.
                    UserInfo userInfo = (UserInfo) msg.obj;
                    meetingUserListAdapter.updateSharingState(userInfo.getId(), userInfo.getRouteID(), true);
                    // Force close image
                    if (!DeviceModelUtil.isModelDefault()) {
                        if (imgLayout.getVisibility() == View.VISIBLE) {
                            hideImgView();
                        }
                        if (myDeskVideoView != null && myDeskVideoView.getVisibility() == View.VISIBLE) {
                            hideDeskVideoView();
                        }
                        startDeskVideo(curRoutOwnerID, curRoutID);
                    } else {
                        showAlertDialog(30058, userInfo.getDisplayName() + " " + getResources().getString(R.string.dialog_content_screen_share));
                    }
                    break;
                case DELAY_PAUSE_ENCODER:
                    // The GL encoder is paused only for camera IDs 2 and 4, the external sources.
                    if ((AppComm.baseSet.nowUsingCameraId == 2 || AppComm.baseSet.nowUsingCameraId == 4) && glEncoder != null) {
                        glEncoder.onPause();
                    }
                    break;
                case DELAY_START_PREVIEW:
                    // Posted one second after onCreate moved to an external camera and put
                    // usbSurfaceView into parentLayout.
                    myCameraManager.startPreview(AppComm.baseSet.nowUsingCameraId);
                    break;
                case DELAY_HIDE_MSG_LISTVIEW:
                    messageLvLayout.setVisibility(View.GONE);
                    break;
                // zoom level changed
                case 90118:
                    // Zoom ratio in arg1. A ratio of 1 hides the label and any other value shows
                    // it; for example, 3 shows "3x".
                    int zoom = msg.arg1;
                    if (zoom == 1) {
                        zoomLevelTv.setVisibility(View.GONE);
                    } else {
                        zoomLevelTv.setVisibility(View.VISIBLE);
                        zoomLevelTv.setText(zoom + "x");
                    }
                    break;
                case ZOOM_VIDEO_VIEW:
                    // Toggles the live view. A non-null parentLayout tag means it is shrunk, so it
                    // is restored; otherwise it is shrunk to the right, unless the focus rectangle
                    // is showing.
                    if (parentLayout.getTag() != null) {
                        surfaceViewZoomIn(true);
                    } else if (brirorioRect.getVisibility() != View.VISIBLE) {
                        surfaceViewZoomOut(Gravity.RIGHT);
                    }
                    break;

                case ZOOM_OUT_VIDEO_VIEW:
                    // Shrinks only when the view is not already shrunk, so the work-start
                    // countdown does nothing if the view is already small.
                    if (parentLayout.getTag() == null) {
                        surfaceViewZoomOut(Gravity.RIGHT);
                    }
                    break;
                case HIDE_IMPORTANT_MSG:
                    importantMsgLayout.setVisibility(View.GONE);
                    break;
                case SHOW_SELF_CHECK_DIALOG:
                    // A second self-check reply is dropped while the dialog from the first one is
                    // still showing.
                    if (selfCheckNotifyDialog != null && selfCheckNotifyDialog.isShowing()) {
                        return;
                    }
                    // null means fastjson could not build a CheckItem from the reply. Every path
                    // here that shows no dialog calls reScan on the decode thread.
                    CheckItem checkItem = (CheckItem) msg.obj;
                    if (checkItem == null) {
                        simpleDecodeThread.reScan();
                        ToastUtil.showSimpleToast(MeetingActivityPro.this, "json解析异常", true);
                        return;
                    }
                    if (checkItem.isSuccess()) {
                        if (alarmControllerDialog.isShowing()) {
                            alarmControllerDialog.dismiss();
                        }
                        selfCheckNotifyDialog = new SelfCheckNotifyDialog(MeetingActivityPro.this);
                        selfCheckNotifyDialog.setData(checkItem);
                        selfCheckNotifyDialog.setOwnerActivity(MeetingActivityPro.this);
                        selfCheckNotifyDialog.show();
                    } else {
                        simpleDecodeThread.reScan();
                        ToastUtil.showSimpleToast(MeetingActivityPro.this, checkItem.getMessage(), true);
                    }
                    break;
                case CLOSE_ACTIVITY:
                    if (DorleRexManager.isWorking()) {
                        // When DorleRexManager reports it is working, the whole process is killed
                        // instead of calling finish().
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(-1);
                    } else {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called by SensorControler. A focus pass starts only when the camera lacks auto focus, at
     * point (0,0) like the other triggers in this class.
     */
    SensorControler.CameraFocusListener focusListener = new SensorControler.CameraFocusListener() {
        @Override
        public void onFocus() {
            LogUtil.e(TAG, "陀螺仪对焦回调");
            if (myCameraManager != null && !myCameraManager.isSupportAutoFocus()) {
                myCameraManager.startCameraFocus(focus, 0, 0, false);
            }
        }
    };

    /**
     * Intent extras read in initData. meetingID keys every meeting request, route message and
     * upload in this class.
     */
    String targetID = null;
    String targetDisplayName = null;
    String sourceUserID = null;
    String meetingID = null;
    String curGroupID = null;
    /**
     * Reused by every showImgView call, which sets paint size 10 and the save folder each time
     * before it builds a new GraffitiView.
     */
    GraffitiParams mGraffitiParams = new GraffitiParams();

    private Defines.OnWorkStateListener workStateListener = new Defines.OnWorkStateListener() {
        @Override
        public void onWorkState(final int result, final Object extra) {
            // Locks the listener object itself, and that lock only covers posting the Runnable.
            // The switch runs later on the UI thread, outside the lock.
            synchronized (this) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        switch (result) {
                            // work started
                            case 30089:
                                // Work started: the handler does the layout and the encoder start,
                                // and the once-a-second speed refresh loop begins.
                                handler.sendEmptyMessage(30089);
                                handler.sendEmptyMessage(UPDATE_NET_SPEED);
                                break;
                            case 30091:
                                handler.sendEmptyMessage(30091);
                                break;
                            // decoded video dimension changed
                            case 30071:
                                Message msg = Message.obtain();
                                msg.what = 30071;
                                msg.obj = extra;
                                handler.sendMessage(msg);
                                break;
                            // water mark mode received
                            case 30072:
                                if (glEncoder != null) {
                                    // The watermark text is the user name with the display name in
                                    // brackets, plus the title, for example "user1(Ann)". The
                                    // align code is also stored in
                                    // Defines.WATER_MARKER_ALIGEN_CODE.
                                    Defines.WATER_MARKER_ALIGEN_CODE = mediaWorker.getWaterMarkAlign();
                                    glEncoder.setWaterMarkInfo(AppComm.loginSettings.userName + "(" + AppComm.loginSettings.displayName + ")", AppComm.loginSettings.title, mediaWorker.getWaterMarkMode(), mediaWorker.getWaterMarkAlign());
                                }
                                break;
                            // marker rectangle received
                            case 30073:
                                MarkerRectangleMessage markerRectm = (MarkerRectangleMessage) extra;
                                float x = markerRectm.x;
                                float y = markerRectm.y;
                                // For camera 1 the rectangle is reflected across the preview
                                // width. With preview width 1280, x 100 and width 200, the new x
                                // is 1280 - 100 - 200 = 980.
                                if (AppComm.baseSet.nowUsingCameraId == 1) {
                                    x = previewWidth - x - markerRectm.width;
                                }
                                brirorioRect.notifyDisplayRectChange(x, y, markerRectm.width, markerRectm.height);
                                brirorioRect.setVisibility(View.VISIBLE, 1000);
                                break;
                            case 30061:
                                showAlertDialog(30061, extra.toString());
                                break;
                            case 30064:
                                showAlertDialog(30064, extra.toString());
                                break;
                            case 30063:
                                ToastUtil.showSimpleToast(MeetingActivityPro.this, extra.toString(), true);
                                // Code 30063 shows the extra text, stops work and closes the
                                // screen without a dialog.
                                stopWork();
                                finish();
                                break;
                            case 50202:
                                if (glEncoder != null) {
                                    glEncoder.onPause();
                                }
                                break;
                            case 50205:
                                // A camera change can alter the preview size, so the size is read
                                // again before the encoder is rebuilt; it is restarted only while
                                // the online or the offline worker runs, as the work's start
                                // starts it otherwise.
                                previewWidth = myCameraManager.getPreviewWidth();
                                previewHeight = myCameraManager.getPreviewHeight();
                                stopEncoder();

                                if (isWorkerWorking()) {
                                    startEncoder();
                                }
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
     * 相机对焦回调
     */
    private Camera.AutoFocusCallback focus = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {

        }
    };

    private MyFaceDetectListener faceDetectListener = new MyFaceDetectListener() {

        @Override
        public void onFaceDetection(MyFace[] faces, int width, int height) {
            // Face rectangles go to the media worker only when at least one face is found, encoded
            // relative to the frame size. The GL encoder receives every array, empty ones
            // included.
            if (mediaWorker != null && faces.length > 0) {
                mediaWorker.inQueueFaceRectData(FaceRectEncoder.encodeCameraPercentFace(faces, width, height));
            }
            if (glEncoder != null) {
                glEncoder.setFace2(faces);
            }
        }
    };

    private BatteryView.PowerChangeCallback powerChangeCallback = new BatteryView.PowerChangeCallback() {
        @Override
        public void onPowerChange(int curBatteryValue) {
            // At 5 or below the call stops and the screen closes. Both battery views share this
            // callback.
            if (curBatteryValue <= 5) {
                ToastUtil.showSimpleToast(MeetingActivityPro.this, "Low Power", true);
                stopWork();
                finish();
            }
        }

        @Override
        public void onPowerConnected(int curBatteryValue) {

        }

        @Override
        public void onPowerDisConnected(int curBatteryValue) {

        }
    };

    private boolean isFirstTime = true;//是否初次启动该界面
    private byte[] tempYUVdata = null;

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Keeps the newest preview buffer for the AR tracker in updateDisplayRect. The same
            // array is handed back to the camera at the end of this method.
            tempYUVdata = data;
            // Barcode scanning is fed from this callback only when the Camera2 setting is on and
            // camera parameters exist. The decode size is set again on every frame from the
            // current parameters.
            if (AppComm.videoSetting.isSupportCamera2 && myCameraManager.getmCameraParameters() != null) {
                simpleDecodeThread.updataYUVSize(myCameraManager.getmCameraParameters().size().data[0], myCameraManager.getmCameraParameters().size().data[1]);
                simpleDecodeThread.addData(data);
            }
            ArUtil.getInstance().onPreviewFrame(data, myCameraManager.getmCameraParameters(), myCameraManager.getmPixelFormat());
            // Raw frames feed an encoder only while a worker runs. Hardware coding (codingForm 1)
            // sends them to AvcEncoder only for cameras other than 0 and 1, because those two are
            // encoded on the GL path; codingForm 0 sends every frame to x264.
            if (isWorkerWorking()) {
                if (AppComm.videoSetting.codingForm == 1) {
                    if (AppComm.baseSet.nowUsingCameraId != 0 && AppComm.baseSet.nowUsingCameraId != 1) {
                        LogUtil.e(TAG, "ADD YUV");
                        if (avcEncoder != null) {
                            avcEncoder.addYuvData(data);
                        }
                    }
                } else {
                    if (AppComm.videoSetting.codingForm == 0)
                        x264Encoder.addYuvData(data);
                }

            }
            // Hands the array back to the camera so it can be reused as a callback buffer.
            if (camera != null)
                camera.addCallbackBuffer(data);
        }
    };

    private CameraGLESRenderer.RenderCallback renderCallback = new CameraGLESRenderer.RenderCallback() {
        @Override
        public void onSurfaceCreated(SurfaceTexture mSurfaceTexture) {
            // Once the GL surface texture exists, the preview starts on it. On success the sensor
            // orientation is stored and the settings are saved.
            if (myCameraManager.startPreview(mSurfaceTexture)) {
                AppComm.videoSetting.sensorOrientation = myCameraManager.getSensorOrientation();
                AppComm.baseSet.Save();
            }
        }
    };

    private WvpChannel meetingChannel = null;
    private List<UserInfo> onlineUsers = new ArrayList<UserInfo>();

    private Camera.PictureCallback pictureEdit = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Decoding, rotating and saving run on the UI thread. The two listed models get the
            // picture turned by 180 degrees first.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //拍摄编辑图片
                    byte[] finalData = data;
                    if (DeviceModelUtil.isModelBrirorioPDA()) {
                        Bitmap mRawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        Bitmap finalBitmap = BitmapUtil.rotateBitmap(mRawBitmap, 180);
                        finalData = BitmapUtil.getBytesByBitmap(finalBitmap);
                    } else if (DeviceModelUtil.isModelBRIRORIOTachograph()) {

                        Bitmap mRawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        Bitmap finalBitmap = BitmapUtil.rotateBitmap(mRawBitmap, 180);
                        finalData = BitmapUtil.getBytesByBitmap(finalBitmap);
                    }
                    // The saved file opens in the editor, loaded at 1920x1080, and is not sent
                    // automatically.
                    String filePath = FileUtil.saveFile(finalData, finalData.length, ".jpeg");
                    showImgView(filePath, false, true);
                }
            });
            // Android stops the preview after a picture is taken, so it is restarted here, with
            // face detection when enabled. unlockFocus releases the lock taken in
            // takePicEditAfterFocus.
            if (camera != null) {
                camera.startPreview();
                if (AppComm.baseSet.isActiveFaceDetection) {
                    camera.startFaceDetection();
                }
            }
            sensorControler.unlockFocus();
        }
    };

    private Camera.PictureCallback pictureSend = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            //直接发送抓拍图片
            byte[] finalData = null;
            // Unlike pictureEdit, this runs without runOnUiThread, and only the PDA model rotates
            // by 180 degrees. The bytes are uploaded, saved locally and, on deviceModelType 0,
            // listed as IMG:name:path:width:height.
            if (DeviceModelUtil.isModelBrirorioPDA()) {
                Bitmap mRawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Bitmap finalBitmap = BitmapUtil.rotateBitmap(mRawBitmap, 180);
                finalData = BitmapUtil.getBytesByBitmap(finalBitmap);
            } else {
                finalData = data;
            }
            sendData(finalData, ".jpeg", finalData.length);
            String path = FileUtil.saveFile(finalData, finalData.length, ".jpeg");
            if (AppComm.loginSettings.deviceModelType == 0) {
                setSystemMsg("IMG:" + AppComm.loginSettings.displayName + ":" + path + ":" + curPicWidth + ":" + curPicHeight);
            }
            if (camera != null) {
                camera.startPreview();
                if (AppComm.baseSet.isActiveFaceDetection) {
                    camera.startFaceDetection();
                }
            }
            sensorControler.unlockFocus();
        }
    };

    String tempFilePath = null;

    /**
     * Used when a remote picture needs permission. The shot is only saved here; its path in
     * tempFilePath is sent later, if the user permits in dialog 40170.
     */
    private Camera.PictureCallback picturePause = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            byte[] finalData = null;
            if (DeviceModelUtil.isModelBrirorioPDA()) {
                Bitmap mRawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Bitmap finalBitmap = BitmapUtil.rotateBitmap(mRawBitmap, 180);
                finalData = BitmapUtil.getBytesByBitmap(finalBitmap);
            } else {
                finalData = data;
            }
            tempFilePath = FileUtil.saveFile(finalData, finalData.length, ".jpeg");

            if (camera != null) {
                camera.startPreview();
                if (AppComm.baseSet.isActiveFaceDetection) {
                    camera.startFaceDetection();
                }
            }
            sensorControler.unlockFocus();
        }
    };

    /**
     * ID from the latest FileUploadResponse. The upload-finished message pairs it with the file
     * extension.
     */
    String fileID = null;
    private final float mMaxScale = 4f;
    private final float mMinScale = 1f;

    /**
     * 视频数据回调函数
     **/
    private DeskVideoWorker.VideoDataCallback deskVideoCallBack = new DeskVideoWorker.VideoDataCallback() {
        @Override
        public void onStart() {
            // Only onStart acts: it posts 90116 so showDeskVideoView runs on the handler.
            handler.sendEmptyMessage(90116);
        }

        @Override
        public void onSuccess(byte[] data, int width, int height) {

        }

        @Override
        public void onFailed(int errorCode, String reason) {

        }
    };

    private Defines.OnOut246DataCallback m264DataCallback = new Defines.OnOut246DataCallback() {
        @Override
        public void onOut246Data(byte[] h264Data) {
            // Every encoder built here gets this callback, so H.264 output from the GL, AVC and
            // x264 encoders all ends up in inQueueVideoData.
            inQueueVideoData(h264Data);
        }
    };

    /**
     * Path of the last face picture downloaded through EventBus code 800. The same path is not
     * uploaded again while the face dialog is still showing.
     */
    private String lastFilePath = "";

    /**
     * barcode扫描结果回调
     */
    ScanListener barcodeScanListener = new ScanListener() {
        @Override
        public void scanResult(Result rawResult, Bundle bundle) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // QR codes are routed by content. Text starting with TAIAN asks for fire
                    // engine info, text ending with &235 asks for a self-check list, and anything
                    // else is treated as a download URL. Other barcode formats open a local
                    // picture named after the code.
                    if (rawResult.getBarcodeFormat() == BarcodeFormat.QR_CODE) {
                        EventBus.getDefault().post(new EventBusMsg<>(4001, "识别到二维码"));
                        if (rawResult.getText().startsWith("TAIAN")) {
                            RequestManager.excuteMethod(new HttpUtils.CallBack() {
                                @Override
                                public void onRequestComplete(String result) throws JSONException {
                                    // The reply is parsed here, and the dialog work is posted back
                                    // with runOnUiThread.
                                    final FireEnginInfo fireEnginInfo = JSON.parseObject(result, FireEnginInfo.class);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (fireEnginInfo == null) {
                                                simpleDecodeThread.reScan();
                                                ToastUtil.showSimpleToast(MeetingActivityPro.this, "json解析异常", true);
                                                return;
                                            }
                                            if (fireEnginInfo.isSuccess()) {
                                                alarmControllerDialog.show();
                                                alarmControllerDialog.updateFireEnginInfo(fireEnginInfo);
                                            } else {
                                                simpleDecodeThread.reScan();
                                                ToastUtil.showSimpleToast(MeetingActivityPro.this, fireEnginInfo.getMessage(), true);
                                            }
                                        }
                                    });
                                }
                            }, rawResult.getText().trim());
                        } else if (rawResult.getText().endsWith("&235")) {
                            // The self-check reply goes to the handler as SHOW_SELF_CHECK_DIALOG
                            // with the parsed CheckItem, which may be null.
                            RequestManager.selfCheckList(new HttpUtils.CallBack() {
                                @Override
                                public void onRequestComplete(String result) throws JSONException {
                                    CheckItem checkItem = JSON.parseObject(result, CheckItem.class);
                                    Message msg = new Message();
                                    msg.what = SHOW_SELF_CHECK_DIALOG;
                                    msg.obj = checkItem;
                                    handler.sendMessage(msg);
                                }
                            }, rawResult.getText().trim());
                        } else {
                            showDownloadDialog(meetingLayout, rawResult.getText());
                        }
                    } else {
                        // barcode: show the matching local image
                        String filePath = Environment.getExternalStorageDirectory() + "/brirorio/barcode/img/" + rawResult.getText() + ".jpg";
                        showImgView(filePath, true, false);
                    }
                }
            });
        }

        @Override
        public void scanError(Exception e) {
            // A scan error is only shown as a toast.
            ToastUtil.showSimpleToast(MeetingActivityPro.this, e.toString(), true);
        }
    };

    @Override
    @TargetApi(21)
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. initData runs before initView because initView reads
        // meetingUserListAdapter and curRecordMode. initView runs before initEncoder because
        // initGlview adds to parentLayout. initEncoder runs before the camera manager is built
        // because initGlEncoder may change the preview size that CameraParamters copies.
        super.onCreate(savedInstanceState);
        // These two models are forced to hardware coding (codingForm 1), and the choice is saved.
        if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isMODEL_JIMO()) {
            AppComm.videoSetting.codingForm = 1;
            AppComm.baseSet.Save();
        }
        // App mode 80103 turns on AR, barcode detection and spoken text before any view is built.
        if (Defines.APP_MODE == 80103) {
            AppComm.videoSetting.isArModeOn = true;
            AppComm.baseSet.isActiveBarcodeDetection = true;
            AppComm.baseSet.isTxtVoiceSpeakOpen = true;
        }
        activityCreateTimeMillis = System.currentTimeMillis();
        instance = this;
        // Initialize the EasyAR engine when AR mode is on
        if (AppComm.videoSetting.isArModeOn && !Engine.initialize(this, "YOUR_EASYAR_LICENSE_KEY")) {
            LogUtil.e("HelloAR", "Initialization Failed.");
        }

        myProgressDialog = MyProgressDialog.getInstance(this);
        Window win = getWindow();
        // Keeps the screen on and shows the meeting over the lock screen. FLAG_SECURE also blocks
        // screenshots of this window.
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The two portrait models use portrait orientation and their own layouts below; every
        // other model is landscape.
        if (DeviceModelUtil.isModelBrirorioPDA()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (DeviceModelUtil.isModelBRIRORIOTachograph()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Every meeting starts on camera 0; external cameras are chosen further down.
        AppComm.baseSet.nowUsingCameraId = 0;
        // Any non-zero deviceModelType gets the glasses layout, the portrait models included.
        if (AppComm.loginSettings.deviceModelType != 0) {
            setContentView(R.layout.glass_activity_meeting_pro_layout);
        } else if (DeviceModelUtil.isModelBrirorioPDA()) {
            setContentView(R.layout.activity_meeting_pro_layout_port);
        } else if (DeviceModelUtil.isModelBRIRORIOTachograph()) {
            setContentView(R.layout.activity_meeting_pro_layout_portrec);
        } else {
            setContentView(R.layout.activity_meeting_pro_layout);
        }
        initData();
        initView();

        faceInfoTestDialog = new FaceInfoTestDialog(this, meetingLayout);

        DeviceModelUtil.isModelSFG_400();
        alarmControllerDialog = new AlarmControllerDialog(this, meetingLayout);
        initEncoder();
        myCameraManager = new MyCameraManager(this, workStateListener, glSurfaceView, usbSurfaceView, parentLayout);
        // The camera gets the preview size, which initGlEncoder may have replaced, and a fixed
        // 1920x1080 picture size until a picture command changes it.
        CameraParamters paramters = new CameraParamters();
        paramters.previewWidth = previewWidth;
        paramters.previewHeight = previewHeight;
        paramters.previewCallback = previewCallback;
        paramters.faceDetectionListener = faceDetectListener;
        paramters.pictrueHeight = 1080;//1080
        paramters.pictrueWidth = 1920;//1920
        myCameraManager.setCameraParamters(paramters);
        myCameraManager.init();

        initDecodeVideoView();
        initRealWearPart();

        sensorControler = SensorControler.getInstance();
        sensorControler.setCameraFocusListener(focusListener);
        AppComm.hideBottomState(MeetingActivityPro.this);
        // Built with the final preview size. startMediaWorker starts it only when barcode
        // detection is on.
        simpleDecodeThread = new SimpleDecodeThread(previewWidth, previewHeight, barcodeScanListener, this);
        // An attached USB, FLIR or other external camera replaces the built-in preview. The layout
        // is cleared and only the USB surface view is kept, and message DELAY_START_PREVIEW is posted one second
        // later.
        if (AppComm.baseSet.isUsbCameraAttach && isShootingMode) {
            AppComm.baseSet.nowUsingCameraId = 2;
            parentLayout.removeAllViews();
            parentLayout.addView(usbSurfaceView);
            showUSBSurface();

            handler.sendEmptyMessageDelayed(DELAY_START_PREVIEW, 1000);
        } else if (AppComm.baseSet.isFlirCameraAttach && isShootingMode) {
            AppComm.baseSet.nowUsingCameraId = 4;
            parentLayout.removeAllViews();
            parentLayout.addView(usbSurfaceView);
            showUSBSurface();
            // This source always uses 1440x1080 for the preview and for the H.264 encoder built
            // right after.
            previewWidth = 1440;
            previewHeight = 1080;
            initH264Encoder();
            handler.sendEmptyMessageDelayed(DELAY_START_PREVIEW, 1000);
        } else if (AppComm.baseSet.isMeCameraAttach && isShootingMode) {
            AppComm.baseSet.nowUsingCameraId = 3;
            parentLayout.removeAllViews();
            parentLayout.addView(usbSurfaceView);
            initH264Encoder();
            handler.sendEmptyMessageDelayed(DELAY_START_PREVIEW, 1000);
        }
        // Joins the meeting unless the screen is in offline record mode.
        startWork();
        if (AppComm.baseSet.isUsbCameraAttach) {
            isRightControlPartVisable = false;
        }
    }

    private void startWork() {
        // Offline record mode (50300) joins nothing; recording starts when the user ticks
        // offlineRecordBtn.
        if (curRecordMode != 50300) {
            if (DeviceModelUtil.isModelM100()) {
                // On M100 the join is posted as message DELAY_JOIN_MEETING one second later instead of running at
                // once; the meeting info request is still sent immediately.
                handler.sendEmptyMessageDelayed(DELAY_JOIN_MEETING, 1000);
            } else {
                joinMeeting();
            }
            getMeetingInfo(meetingID);
        }
    }

    private void startOfflineWork() {
        // Starts local recording at the current preview size, then the encoder, then the blinking
        // timer, and hides the camera switch button while recording. An exception is only printed,
        // leaving the UI as it was.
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
        // Only deviceModelType MODEL_REALWEAR binds these text buttons and swaps the glasses
        // notification bar for them. glassBottomNotify comes from initGlassView, which initView
        // runs for non-zero model types.
        if (AppComm.loginSettings.deviceModelType != DeviceModelUtil.MODEL_REALWEAR) {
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
        // Shooting side: a new MediaWorker uploads the camera. Viewing side: every encoder is
        // released or paused, parentLayout is emptied and the decode view is handed to the worker
        // before it starts.
        unpdateViewType();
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
        // The progress dialog stays up until handler code 30089 dismisses it, with different text
        // for the two sides. The worker itself starts on a separate thread.
        if (isShootingMode) {
            myProgressDialog.show(this, getResources().getString(R.string.request_time_out), true);
        } else {
            myProgressDialog.show(this, getResources().getString(R.string.no_video_signal), true);
        }
        startMediaWorker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The gyroscope observer and the AR helper follow the activity's foreground state.
        GyroscopeObserver.getInstance().register(this);
        ArUtil.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        GyroscopeObserver.getInstance().unRegister();
        ArUtil.getInstance().onPause();
    }

    private void initEncoder() {
        // The viewing side builds no encoder. The uploading side always creates the GL surface,
        // then a GL encoder for codingForm 1 or an x264 encoder for any other value.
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

    private void releaseEncoder() {
        // An exception from any release is caught and ignored, and onDestroy carries on with the
        // rest of its cleanup.
        try {
            releaseX264Encoder();
            releaseH264Encoder();
            releaseGlEncoder();
        } catch (Exception e) {

        }
    }

    /** Whether the online or the offline worker runs, that is, whether an encoder is fed. */
    private boolean isWorkerWorking() {
        return mediaWorker != null && mediaWorker.isWorking() || offlineWorker != null && offlineWorker.isWorking();
    }

    private void startEncoder() {
        // The GL encoder takes over when hardware coding is used with camera 0 or 1; any other
        // camera uses the AVC encoder under hardware coding, and every camera uses the x264
        // encoder otherwise.
        if (AppComm.videoSetting.codingForm == 1 && (AppComm.baseSet.nowUsingCameraId == 0 || AppComm.baseSet.nowUsingCameraId == 1)) {
            glEncoder.startEncoding();
        } else {
            if (AppComm.videoSetting.codingForm == 1) {
                if (avcEncoder != null) {
                    avcEncoder.start();
                    // Returns so that x264 is not started as well when an AVC encoder exists;
                    // without one, the x264 encoder is tried.
                    return;
                }
            }
            if (x264Encoder != null) {
                x264Encoder.start();
            }
        }
    }

    private void stopEncoder() {
        // Makes the same choice as startEncoder. The AVC and x264 paths rebuild their encoder at
        // the current preview size right after stopping, so the next startEncoder gets a new one;
        // the GL encoder is only told to stop.
        if (AppComm.videoSetting.codingForm == 1 && (AppComm.baseSet.nowUsingCameraId == 0 || AppComm.baseSet.nowUsingCameraId == 1)) {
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
        // A new GLSurfaceView fills parentLayout, and its holder reports surface events to this
        // activity. For any codingForm other than 1, GLEncoder.setGlParam sets it up with no
        // callback; on the hardware path, initGlEncoder sets it up instead.
        glSurfaceView = new GLSurfaceView(this);
        if (AppComm.videoSetting.codingForm != 1) {
            GLEncoder.setGlParam(glSurfaceView, null);
        }
        parentLayout.addView(glSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setSurfaceHolder();
    }

    @Override
    public void onBackPressed() {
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
        // Closing the meeting channel and clearing the local image folder run on a background
        // thread, so onDestroy does not wait for them.
        new Thread() {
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
            cpuControl.setCurCpuMode(203);
        }
        if (obdDialog != null) {
            obdDialog.dismiss();
            obdDialog.stopUploadMsgToServer();
        }
        if (faceInfoTestDialog != null) {
            faceInfoTestDialog.dismiss();
        }
    }

    private void initView() {
        // Binds the views the layouts share and wires their listeners. Views found in only some
        // layouts are bound under model checks, so their fields stay null on other models.
        netWorkStateTv = (TextView) findViewById(R.id.netWorkStateTv);
        meetingLayout = (RelativeLayout) findViewById(R.id.meetingLayout);
        msgCoverLayout = (RelativeLayout) findViewById(R.id.msgCoverLayout);
        parentLayout = (RelativeLayout) findViewById(R.id.parentView);
        // Only this model shows the enter button. It toggles the glasses bottom menu and tells it
        // whether the live view is currently shrunk.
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
                            glassBottomPart.show(parentLayout.getTag() != null);
                        }
                    }
                }
            });
        } else if (null != jimoEnter) {
            jimoEnter.setVisibility(View.GONE);
        }
        // Created in code, not taken from the layout. It enters parentLayout only when an external
        // camera is chosen.
        usbSurfaceView = new SurfaceView(this);
        zoomLevelTv = (TextView) findViewById(R.id.zoom_level_tv);
        parentLayout.setOnTouchListener(this);
        meetingUserLv = (HorizontalListView) findViewById(R.id.meetingUserLv);
        meetingUserLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // The entry with ID "-1" toggles the online user picker, which fetches that
                // group's users first when it opens. Any other entry starts that user's desk-share
                // video on its route.
                UserInfo userInfo = (UserInfo) view.getTag(R.id.tag_user_info);
                if (userInfo.getId().equals("-1")) {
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
        // 长按回显框：打开收到的图片列表，选中的图片由 onActivityResult 的请求码 15 显示
        receivedPicLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivityForResult(new Intent(MeetingActivityPro.this, ImageViewGridDisplayActivity.class)
                        .putExtra("msg", new Gson().toJson(msgListData != null ? msgListData : new ArrayList<String>())), 15);
                return true;
            }
        });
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
                    // The delayed message DELAY_HIDE_MSG_LISTVIEW is cleared and posted again on every key, so it
                    // fires 10 seconds after the last key press, not the first.
                    handler.removeMessages(DELAY_HIDE_MSG_LISTVIEW);
                    handler.sendEmptyMessageDelayed(DELAY_HIDE_MSG_LISTVIEW, 10 * 1000);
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
                // Item tags starting with IMG open a picture, using the second colon-separated
                // field as the path; for example, "IMG:/x/a.jpg" opens /x/a.jpg.
                Object tag = view.getTag(R.id.tag_second);
                if (null != tag && tag.toString().startsWith("IMG")) {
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
        traficText.setText("0.00KB");
        decodeTraficText = (TextView) findViewById(R.id.decode_traficText);
        decodeTraficText.setText("0.00KB");
        batteryView = (BatteryView) findViewById(R.id.batteryView);
        decodeBatteryView = (BatteryView) findViewById(R.id.decodeBatteryView);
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
                // onKey runs for both key down and key up. After the first event clears the box,
                // the second finds it empty and sends nothing. Non-empty text is sent to the
                // meeting and echoed in the local list.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // 隐藏软键盘
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(MeetingActivityPro.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String content = sendTxtEdt.getText().toString();
                    if (!"".equals(content))
                        sendRouteMsg(content);
                    sendTxtEdt.setText("");
                }

                return false;
            }
        });

        zoomBar = (VerticalSeekBar) findViewById(R.id.zoomBar);
        // The bar spans 0..maxZoom. Every progress change zooms the camera at once, and releasing
        // the bar starts a focus pass.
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
                // Runs for user drags and also for setProgress calls made by remote zoom commands
                // 104 and 105.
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
        // The decode header is shown only on glasses layouts, where deviceModelType is non-zero.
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

        // Pans and zooms the edited picture while paint mode is off; see GraffitiGestureListener.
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

        if (DeviceModelUtil.isTouchPadGlass()) {
            glassRightPart = (LinearLayout) findViewById(R.id.glassRightPart);
            glassRightPart.setVisibility(View.VISIBLE);
            glassStopVideoBtn = (ImageView) findViewById(R.id.glassStopVideo);
            glassStopVideoBtn.setOnClickListener(this);
        }

        uploadSpeedIv = (ImageView) findViewById(R.id.uploadSpeedIv);
        // With bitrate control off, the upload icon stays fixed; with it on, the icon follows the
        // UPDATE_UPLOAD_ICON levels.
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
        if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelLenoveC220() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelGlxss() || DeviceModelUtil.isModelG200() || DeviceModelUtil.isMODEL_JIMO()) {
            // The listed glasses models run the call from a bottom menu. Positions 0 to 4 map to
            // picture, window size, messages, recording and the ObdDialog panel.
            glassBottomPart = new GlassBottomPart(this, bottomPartLayout, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                    switch (position) {
                        case 0:// 拍照
                            takePicSend("主动点击拍照");
                            break;
                        case 1:// 切换摄像头
                            if (parentLayout.getTag() != null) {
                                surfaceViewZoomIn(true);
                            } else {
                                surfaceViewZoomOut(Gravity.RIGHT);
                            }
                            break;
                        case 2:// 消息
                            if (null != msgListData && msgListData.size() > 0) {
                                messageLvLayout.setVisibility(View.VISIBLE);
                                // Posts message DELAY_HIDE_MSG_LISTVIEW ten seconds after the message list is opened
                                // from the glass menu.
                                handler.sendEmptyMessageDelayed(DELAY_HIDE_MSG_LISTVIEW, 10 * 1000);
                                glassBottomPart.dissmiss();
                            } else {
                                ToastUtil.showSimpleToast(MeetingActivityPro.this, getResources().getString(R.string.no_history_msg), true);
                            }
                            break;
                        case 3:// 录像
                            // After the call, isRecorderopen holds the state the next press will
                            // apply, and that value is what the menu receives.
                            setRecorderState();
                            glassBottomPart.setRecordOpen(isRecorderopen);
                            break;
                        case 4:
                            // 弹出obd界面
                            if (null == obdDialog) {
                                obdDialog = new ObdDialog(MeetingActivityPro.this, meetingLayout);
                            }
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
        // While the focus or marker rectangle is shown, the live view is shrunk, and it is
        // restored when the rectangle hides. This applies always on dual-screen glasses, and on
        // other models only during desk-share video, which is hidden meanwhile. A visible edited
        // picture is closed when the rectangle appears.
        brirorioRect.setVisibleStateCallback(new BrirorioRect.VisibleStateCallback() {
            @Override
            public void onInVisible() {
                if (DeviceModelUtil.isDualScreenGlass()) {
                    surfaceViewZoomOut(Gravity.RIGHT);
                } else if (isShowingDeskVideo) {
                    surfaceViewZoomOut(Gravity.RIGHT);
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
        if (AppComm.videoSetting.isEnableImageFilter) {
            effectsControlIV.setVisibility(View.VISIBLE);
        }

        // An attached USB camera hides the switch button; switching is still reachable by keys and
        // remote commands.
        if (AppComm.baseSet.isUsbCameraAttach) {
            switchCameraImg.setVisibility(View.GONE);
        }
    }

    private void initGlassView() {
        onlineUserCountTv = (TextView) findViewById(R.id.onlineUserCountsTv);
        meetingUserListAdapter.setUserChangeListener(new MeetingUserListAdapter.UserChangeListener() {
            @Override
            public void onChange(int size) {
                // Shows the count as size - 1; for example, 4 entries show 3.
                onlineUserCountTv.setText((size - 1) + "");
            }
        });
        networkMarkTv = (ImageView) findViewById(R.id.netWorkMarkIv);
        glassBottomNotify = (LinearLayout)findViewById(R.id.glassBottomPart);
        // The bottom notification bar is kept only on MODEL_GLXSS and MODEL_C100.
        if (AppComm.loginSettings.deviceModelType != DeviceModelUtil.MODEL_GLXSS && AppComm.loginSettings.deviceModelType != DeviceModelUtil.MODEL_C100) {
            glassBottomNotify.setVisibility(View.GONE);
        }
        glassNofiticationTxt = (TextView) findViewById(R.id.notification_txt);
    }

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

    private void setPaintColor(int colorType) {
        // Codes 12 to 17 match COLOR_RED through COLOR_PINK. All buttons are reset first, so only
        // the chosen one shows its selected icon; any other code changes nothing.
        switch (colorType) {
            case 12:
                setDefaultPaintView();
                paintRedBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_red_select));
                break;
            case 13:
                setDefaultPaintView();
                paintYellowBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_yellow_selected));
                break;
            case 14:
                setDefaultPaintView();
                paintGreenBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_green_selected));
                break;
            case 15:
                setDefaultPaintView();
                paintBlueBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_blue_selected));
                break;
            case 16:
                setDefaultPaintView();
                paintPurpleBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_purple_selected));
                break;
            case 17:
                setDefaultPaintView();
                paintPinkBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_pink_selected));
                break;
        }
    }

    private void setDefaultPaintView() {
        paintRedBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_red));
        paintYellowBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_yellow));
        paintGreenBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_green));
        paintBlueBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_blue));
        paintPurpleBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_purple));
        paintPinkBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_pink));
    }

    private void switchCamera() {

        // Steps through the sources by current ID. From 0 it goes to the USB camera (2) when
        // attached, or else to camera 1 if an assist camera exists and is allowed. From 1 it goes
        // to USB, then to external source 4, or else back to 0. From 2, 3 and 4 it releases the
        // camera and returns to 0. With fewer than two built-in cameras it returns at once.
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        if (System.currentTimeMillis() - lastSwitchTimeMillis < 2000) {

            return;
        }

        // Focus sensing and AR stop during the switch and start again on the handler 3000 ms
        // later.
        sensorControler.onStop();
        ArUtil.getInstance().onPause();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArUtil.getInstance().onResume();
                sensorControler.onStart();
            }
        },3000);

        lastSwitchTimeMillis = System.currentTimeMillis();
        lastSetResulotion = 0;
        isSwitchingCamera = true;
        // The flash is turned off first, unless a USB camera is attached.
        if (!AppComm.baseSet.isUsbCameraAttach) {
            myCameraManager.cameraFlash(false, lightImg);// 切换相机时关闭闪光灯
        }

        // 相机编号：2 为 USB 相机，4 为 FLIR 相机
        switch (AppComm.baseSet.nowUsingCameraId) {

            case 0:
                if (AppComm.baseSet.isUsbCameraAttach) {
                    AppComm.baseSet.nowUsingCameraId = 2;
                    parentLayout.removeAllViews();
                    parentLayout.addView(usbSurfaceView);
                    // resetCamera gets true only when neither an edited picture nor desk-share
                    // video is visible; every branch repeats this pattern.
                    if (imgLayout.getVisibility() != View.VISIBLE){
                        if (myDeskVideoView != null && myDeskVideoView.getVisibility() == View.VISIBLE) {
                            myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, false);
                        } else {
                            myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, true);
                        }
                    }else{
                        myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, false);
                    }
                    if (AppComm.baseSet.maxZoom > 0 && AppComm.baseSet.nowUsingCameraId == 0) {
                        zoomBar.setMax(AppComm.baseSet.maxZoom);
                        zoomBar.setVisibility(View.VISIBLE);
                    }

                } else if (AppComm.baseSet.hasAssistCamera) {
                    // Refused with a toast when the settings do not allow a switch to the
                    // back-facing camera.
                    if(!AppComm.videoSetting.canSwitchCamera(Camera.CameraInfo.CAMERA_FACING_BACK)){
                        ToastUtil.showSimpleToast(this,getString(R.string.assit_not_support),true);
                        return;
                    }
                    zoomBar.setVisibility(View.INVISIBLE);
                    // The GL encoder is paused before the camera changes, and resetCamera is
                    // called on it afterwards.
                    if (glEncoder != null) {
                        glEncoder.onPause();
                    }

                    AppComm.baseSet.nowUsingCameraId = 1;
                    if (imgLayout.getVisibility() != View.VISIBLE){
                        if (myDeskVideoView != null && myDeskVideoView.getVisibility() == View.VISIBLE) {
                            myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, false);
                        } else {
                            myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, true);
                        }
                    }else{
                        myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, false);
                    }

                    if (glEncoder != null) {
                        glEncoder.resetCamera();
                    }
                }

                break;
            case 1:
                if (AppComm.baseSet.isUsbCameraAttach) {
                    AppComm.baseSet.nowUsingCameraId = 2;
                    parentLayout.removeAllViews();
                    parentLayout.addView(usbSurfaceView);
                    // USB and FLIR sources feed the H.264 encoder instead of the GL encoder, so
                    // that encoder is rebuilt and started here, and glEncoder.resetCamera below is
                    // skipped for them.
                    stopEncoder();
                    startEncoder();
                } else if (AppComm.baseSet.isFlirCameraAttach) {
                    AppComm.baseSet.nowUsingCameraId = 4;
                    parentLayout.removeAllViews();
                    parentLayout.addView(usbSurfaceView);
                    stopEncoder();
                    startEncoder();
                } else {
                    // No external camera is attached, so camera 1 goes back to 0.
                    AppComm.baseSet.nowUsingCameraId = 0;
                    if (glEncoder != null) {
                        glEncoder.onPause();
                    }
                }
                if (imgLayout.getVisibility() != View.VISIBLE){
                    if (myDeskVideoView != null && myDeskVideoView.getVisibility() == View.VISIBLE) {
                        myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, false);
                    } else {
                        myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, true);
                    }
                }else{
                    myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, false);
                }

                if (glEncoder != null && !AppComm.baseSet.isUsbCameraAttach
                        && !AppComm.baseSet.isFlirCameraAttach) {
                    glEncoder.resetCamera();
                }

                if (AppComm.baseSet.maxZoom > 0 && AppComm.baseSet.nowUsingCameraId == 0) {
                    zoomBar.setMax(AppComm.baseSet.maxZoom);
                    zoomBar.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // Leaving the USB camera: its AVC encoder is stopped and released, and the GL
                // surface replaces usbSurfaceView in parentLayout.
                myCameraManager.releaseCamera();
                stopEncoder();
                releaseH264Encoder();
                parentLayout.removeAllViews();
                AppComm.baseSet.nowUsingCameraId = 0;
                parentLayout.addView(glSurfaceView);
                if (imgLayout.getVisibility() != View.VISIBLE){
                    if (myDeskVideoView != null && myDeskVideoView.getVisibility() == View.VISIBLE) {
                        myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, false);
                    } else {
                        myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, true);
                    }
                }else{
                    myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, false);
                }

                if (AppComm.baseSet.maxZoom > 0) {
                    zoomBar.setMax(AppComm.baseSet.maxZoom);
                    zoomBar.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                myCameraManager.releaseCamera();
                releaseH264Encoder();
                // Camera 3 uses showGlSurface to bring the GL surface back to full size and to the
                // front, instead of rebuilding parentLayout.
                showGlSurface();
                AppComm.baseSet.nowUsingCameraId = 0;

                if (imgLayout.getVisibility() != View.VISIBLE){
                    if (myDeskVideoView != null && myDeskVideoView.getVisibility() == View.VISIBLE) {
                        myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, false);
                    } else {
                        myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, true);
                    }
                }else{
                    myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, false);
                }

                if (AppComm.baseSet.maxZoom > 0 && AppComm.baseSet.nowUsingCameraId == 0) {
                    zoomBar.setMax(AppComm.baseSet.maxZoom);
                    zoomBar.setVisibility(View.VISIBLE);
                }
                break;

            case 4:
                myCameraManager.releaseCamera();
                releaseH264Encoder();
                parentLayout.removeAllViews();
                parentLayout.addView(glSurfaceView);
                mIsUSBCameraAttach = false;

                AppComm.baseSet.nowUsingCameraId = 0;

                if (imgLayout.getVisibility() != View.VISIBLE){
                    if (myDeskVideoView != null && myDeskVideoView.getVisibility() == View.VISIBLE) {
                        myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, false);
                    } else {
                        myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, true);
                    }
                }else{
                    myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, false);
                }

                if (AppComm.baseSet.maxZoom > 0 && AppComm.baseSet.nowUsingCameraId == 0) {
                    zoomBar.setMax(AppComm.baseSet.maxZoom);
                    zoomBar.setVisibility(View.VISIBLE);
                }
                break;
        }

        // Cleared once the switch finishes, so later surfaceCreated calls reset the camera again.
        isSwitchingCamera = false;

        if (vbrControler != null) {

            // Bitrate and frame rate are recalculated, with -1 passed, after every switch.
            vbrControler.updateBitrateAndFps(-1);
        }
        // While the live view is shrunk, the active source's surface must sit above the others.
        // From API 24 (N) it is marked as a media overlay; before that it is brought to the front.
        if (parentLayout.getTag() != null) {
            switch (AppComm.baseSet.nowUsingCameraId) {
                case 0:
                case 1:
                    if (glSurfaceView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        glSurfaceView.setZOrderMediaOverlay(true);
                        usbSurfaceView.setZOrderMediaOverlay(false);
                    } else {

                        glSurfaceView.bringToFront();
                    }
                    break;
                default:
                    if (usbSurfaceView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            && AppComm.baseSet.nowUsingCameraId == 2) {
                        usbSurfaceView.setZOrderMediaOverlay(true);
                        glSurfaceView.setZOrderMediaOverlay(false);

                    } else {
                        usbSurfaceView.bringToFront();
                    }
                    break;
            }
        }

    }

    @SuppressLint("SimpleDateFormat")
    private void setSystemMsg(final String str) {
        // Posts to the UI thread, so it may be called from camera, network or worker threads.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshMyListView(str);
            }
        });
    }

    private void refreshMyListView(final String str) {
        // null is ignored. Each line is appended and the list scrolls to it. The panel opens for
        // text lines on every model but for IMG lines only on the default model, and the glasses
        // models hide it again 10 s later.
        if (str == null) {
            return;
        }

        if (!str.startsWith("IMG") || DeviceModelUtil.isModelDefault()) {
            messageLvLayout.setVisibility(View.VISIBLE);
        }

        if (msgListData == null) {
            msgListData = new ArrayList<>();
        }
        msgListData.add(str);

        if (msgLvAdapter == null) {
            msgLvAdapter = new MessageListViewAdapter(this, msgListData,
                    messageLv);
            messageLv.setAdapter(msgLvAdapter);
        } else {
            msgLvAdapter.notifyDataSetChanged();
        }

        if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelLenoveC220() || DeviceModelUtil.isModelGlxss() || DeviceModelUtil.isModelG200() || DeviceModelUtil.isMODEL_JIMO()) {

            if (!str.startsWith("IMG")) {
                messageLvLayout.setVisibility(View.VISIBLE);
            }
            // On these glasses models the panel auto-hides: any pending DELAY_HIDE_MSG_LISTVIEW message is removed
            // first so that each new message restarts the 10000 ms countdown instead of queuing
            // several.
            handler.removeMessages(DELAY_HIDE_MSG_LISTVIEW);
            handler.sendEmptyMessageDelayed(
                    DELAY_HIDE_MSG_LISTVIEW,
                    10000);

            if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200() || DeviceModelUtil.isMODEL_JIMO()) {

                messageLv.requestFocus();
            }

            ListViewUtil.setFastScrollBarStyle(this, messageLv);

            // More than 8 lines keeps the fast-scroll bar on for three of the models; for example,
            // the 9th message turns it on.
            if (msgListData.size() > 8 && (
                    DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelLenoveC220() || DeviceModelUtil.isMODEL_JIMO())) {
                messageLv.setFastScrollAlwaysVisible(true);
            } else {
                messageLv.setFastScrollAlwaysVisible(false);
            }
        }
        messageLv.setSelection(msgListData.size() - 1);
        // The new-message mark appears when the list view itself was hidden with the close button.
        if (messageLv.getVisibility() != View.VISIBLE) {
            newMessageMarkIv.setVisibility(View.VISIBLE);
        }
        if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelLenoveC220() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200() || DeviceModelUtil.isMODEL_JIMO()) {

            messageLv.requestFocus();
        } else {

            messageLv.setFocusable(false);
        }
    }

    private void initData() {
        // 该类设备不支持CAMERA2和USBCamera
        if (DeviceModelUtil.isCyclops()) {
            AppComm.baseSet.isUsbCameraAttach = false;// 强制关闭
            AppComm.videoSetting.isSupportCamera2 = false;// 强制关闭
        }
        mIsUSBCameraAttach = AppComm.baseSet.isUsbCameraAttach;

        countDownDialog = new CountDownDialog(this);

        curRecordMode = getIntent().getIntExtra("record_mode", 50301);
        if (curRecordMode == 50300) {// 离线录制模式
            isShootingMode = true;
        }
        // Saved preview size from the settings, replaced by 1280x720 when either value is 0.
        previewWidth = AppComm.videoSetting.main_camera_previewWidth;
        previewHeight = AppComm.videoSetting.main_camera_previewHeight;

        meetingUserListAdapter = new MeetingUserListAdapter(this);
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
        isShootingMode = getIntent().getBooleanExtra("isShootingMode", isShootingMode);

        // The CPU thread exists only on SFG_400, and every later cpuControl call checks it for
        // null.
        if (DeviceModelUtil.isModelSFG_400()) {// 眼镜需要开启CPU的工作状态
            cpuControl = new CpuControlThread();
            cpuControl.start();
        }

        // The offline worker is always built, even for an online meeting.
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

        // On Glxss a hint tells the user how to close the picture.
        if (DeviceModelUtil.isModelGlxss()) {
            glassNofiticationTxt.setText(getResources().getString(R.string.glass_notify_slide_down_close));
        }

        Bitmap bmp;
        // setPicResulotion loads the file scaled for 1920x1080; otherwise the one-argument
        // overload is used. A null bitmap, for example from a missing barcode picture, restarts
        // scanning and shows nothing.
        if (setPicResulotion) {// 按大图加载
            bmp = BitmapUtil.convertToBitmap(imgPath, 1920, 1080);
        } else {
            bmp = BitmapUtil.convertToBitmap(imgPath);
        }

        if (bmp == null) {
            simpleDecodeThread.reScan();
            return;
        }

        // The live view shrinks to the right corner while the picture fills the screen.
        surfaceViewZoomOut(Gravity.RIGHT);

        imgLayout.setVisibility(View.VISIBLE);

        if (DeviceModelUtil.isModelDefault() || DeviceModelUtil.isModelXloong()) {// 原始设备可以进行图片涂鸦
            paintControlPart.setVisibility(View.VISIBLE);
            picOkBtn.setVisibility(View.VISIBLE);
        }

        mGraffitiParams.mPaintSize = 10;
        mGraffitiParams.mSavePath = Environment.getExternalStorageDirectory() + "/brirorio/img/";

        // A new GraffitiView is built for every picture and replaces any previous one in
        // imgLayout.
        mGraffitiView = new GraffitiView(MeetingActivityPro.this, bmp,
                mGraffitiParams.mEraserPath,
                mGraffitiParams.mEraserImageIsResizeable,
                new GraffitiListener() {
                    @Override
                    public void onReady() {
                        // 设置画笔大小
                        mGraffitiView.setPaintSize(mGraffitiParams.mPaintSize > 0 ? mGraffitiParams.mPaintSize
                                : mGraffitiView.getPaintSize());
                    }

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
                        // Only the parent folder is created from this path; FileUtil.saveFile
                        // below writes the JPEG itself.
                        outFilePath.getParentFile().mkdirs();

                        try {
                            Bitmap result = bitmap;
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            result.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] datas = baos.toByteArray();
                            // Encoded as JPEG at quality 100. Anything above 500*1024 = 512000
                            // bytes is compressed again by FileUtil.compressImage before upload.
                            if (datas.length > 500 * 1024) {// 如果图片大于500k就压缩
                                datas = FileUtil.compressImage(datas);
                            }
                            sendData(datas, ".jpeg", datas.length);
                            String filePath = FileUtil.saveFile(datas, datas.length,
                                    ".jpeg");
                            setSystemMsg("IMG:" + AppComm.loginSettings.displayName + ":" + filePath
                                    + ":" + curPicWidth + ":"
                                    + curPicHeight);
                            mGraffitiView.clear();
                            hideImgView();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure reaches onError, which finishes the whole activity.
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
                // In paint mode the GraffitiView handles the touch for drawing; otherwise the
                // gesture detector consumes it to pan and zoom.
                if (isPaintMode) {
                    return false;
                }
                mTouchGestureDetector.onTouchEvent(event);
                return true;
            }
        });
        mGraffitiView.setPen(GraffitiView.Pen.HAND);
        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
        imgLayout.removeAllViews();
        imgLayout.addView(mGraffitiView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Clicking the red button sets the pen colour, so each new picture starts in red. It must
        // come after mGraffitiView is assigned, because the click handler uses that field.
        paintRedBtn.performClick();

        // autoSend uploads the original file bytes, not the edited bitmap.
        if (autoSend) {// 如果选中了自动发送，就直接发给对方
            byte[] data = FileUtil.getBytesFromFile(imgPath);
            sendData(data, ".jpeg", data.length);// 设置发送数据
        }

        messageLv.clearFocus();
        imgLayout.requestFocus();
    }

    /**
     * 关闭图片编辑界面
     */
    private void hideImgView() {

        // Glxss keeps a zoomed picture (scale above 1) open, and ignores the close request until
        // it is back at scale 1.
        if (DeviceModelUtil.isModelGlxss()
                && mGraffitiView.getScale() > 1.0f) {
            return;
        } else {
            if (DeviceModelUtil.isModelGlxss()) {
                glassNofiticationTxt.setText("");
            }
        }

        // surfaceViewZoomIn(false) changes nothing, so on these glasses the live view stays
        // shrunk; they start the desk video again when sharing is still on.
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
        isPaintMode = false;
        // Scanning restarts after every close.
        simpleDecodeThread.reScan();
    }

    /**
     * 设置录音按钮的状态
     */
    private void setRecorderState() {
        // Applies isRecorderopen and then flips it. On starts speech stream listening and opens
        // the worker's recorder; off stops both.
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
        // The same toggle for the viewing side's button, without speech listening.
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
        // One dispatcher for every button. Buttons missing from the current layout leave their
        // fields null, and null never equals the clicked view.
        if (view == switchCameraImg) {
            switchCamera();
        } else if (view == takePicBtn) {// 拍照
            try {
                // The take-picture button always asks for 1920x1080, then locks focus and shoots
                // for the editor.
                parserPictureCmd("1920,1080");// 1920,1080
            } catch (Exception e) {
                ToastUtil.showSimpleToast(MeetingActivityPro.this, e.toString(), true);
            }
            takePicEditAfterFocus();
        } else if (view == lightImg) {
            // isLightOn tracks the flash state this button last set.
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
            messageLvOpenBtn.setVisibility(View.VISIBLE);
            messageLvCloseBtn.setVisibility(View.GONE);
        } else if (view == statusBarControlBtn) {// 控制底部栏
            controlBottomPart();
        } else if (view == decodeAudioRecorder) {
            setDecodeRecorderState();
        } else if (view == decodeLightImg) {
            // The viewing side sends commands to the remote device: 108 flash on, 109 flash off,
            // 112 switch camera, 110 a 1920x1080 picture, 104 and 105 zoom. These are the same
            // types that excuteRemoteControl handles on the other end.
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
            // In mark mode, taps on the video send a relative point (command 400) to the remote
            // side, and the decode view loses focus meanwhile.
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
            // Paint mode shows the colour row and lets finger strokes draw on the picture.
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
            effectsControlorDialog.show();
            controlBottomPart();
        }
    }

    /**
     * 停止工作
     */
    @SuppressLint("NewApi")
    private void stopWork() {
        // Offline mode stops the local recorder, the encoder and its timer, and shows the camera
        // switch again. Online, the encoder stops only on the shooting side, the worker is stopped
        // and the speed refresh loop is cut.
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
            // Pending messages with code UPDATE_NET_SPEED are dropped so that they cannot act after work has
            // stopped.
            handler.removeMessages(UPDATE_NET_SPEED);
        }
    }

    /**
     * 开始工作时的UI显示
     */
    private void UIChangeOnStartWork(String waterMsg) {
        // Starts both timers, so whichever layout is visible shows the elapsed time.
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
        // The timer restarts from zero. Chronometer ticks about once a second, and each tick flips
        // isChrometerChange, so img blinks.
        if (chronometer != null) {
            chronometer.setBase(SystemClock.elapsedRealtime());// 初始化时间
            chronometer.start();
            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {// 设置时间监听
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
            // The listener is removed first, so the icon stops blinking together with the timer.
            chronometer.setOnChronometerTickListener(null);
            chronometer.stop();
        }
    }

    /**
     * 停止 MediaWorker工作
     */
    private void stopMediaWorker() {
        // Does nothing if the worker is not running. The UI resets at once, and stopUploadWork
        // runs on a new thread, so the UI thread does not wait for it.
        if (mediaWorker.isWorking()) {
            // 更改UI
            UIChangeOnStopWork();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    mediaWorker.stopUploadWork();
                }
            }.start();

        }
    }

    private void initMediaWorker() {
        // A new worker is built for each join with the current preview size; the recorder call
        // right after turns recording on.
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
        // The caller's callback sees the JPEG first, then pictureSend uploads and lists the
        // picture, and focus is unlocked.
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
        // Does nothing before the decode thread exists.
        if (simpleDecodeThread != null)
            simpleDecodeThread.reScan();
    }

    private void setProperSurfaceViewSize() {
        // Fits the preview into the screen and keeps its aspect ratio. A 1280x720 preview (1.78)
        // on a 1920x1200 screen (1.6) is wider, so it gets width 1920, height 1080, centred
        // vertically. On a 2340x1080 screen (2.17) it gets height 1080, width 1920, aligned left.
        // The portrait models size from screenHeight instead.
        if (previewHeight == 0 || previewWidth == 0) return;
        // Stores 1280x720 as the saved preview size when none was saved; previewWidth itself is
        // not changed here.
        if (AppComm.videoSetting.main_camera_previewWidth == 0) {
            AppComm.videoSetting.main_camera_previewWidth = 1280;
            AppComm.videoSetting.main_camera_previewHeight = 720;
        }
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) parentLayout.getLayoutParams();
        if (DeviceModelUtil.isModelBrirorioPDA()) {
            param.width = AppComm.baseSet.screenHeight;
            param.height = (int) (param.width * previewHeight * 1.0f / previewWidth);
            param.gravity = Gravity.CENTER_VERTICAL;
        } else if (DeviceModelUtil.isModelBRIRORIOTachograph()) {
            param.width = AppComm.baseSet.screenHeight;
            param.height = (int) (param.width * previewHeight * 1.0f / previewWidth);
            param.gravity = Gravity.CENTER_VERTICAL;
        } else {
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
        // The viewing side always centres the video.
        if (!isShootingMode) {
            param.gravity = Gravity.CENTER;
        }
        parentLayout.setLayoutParams(param);
        Log.e(TAG, "parentlayout set1" + param.width + "," + param.height);
        // During desk-share video the live view is shrunk again after the resize.
        if (isShowingDeskVideo) {
            surfaceViewZoomOut(Gravity.RIGHT);
        }
        // The rectangle overlay gets the same size and gravity, so its coordinates line up with
        // the video.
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
        // Takes "width,height", for example "1920,1080". It skips the command when width*height
        // equals the last value (2073600 here). Otherwise it stores the size for IMG lines and
        // sets the camera's picture resolution, rebuilding loginSettings first if it is missing.
        int pictureTempWidth, pictureTempHeight;
        String[] arrays = cmdMessage.split(",");
        pictureTempWidth = Integer.parseInt(arrays[0]);
        pictureTempHeight = Integer.parseInt(arrays[1]);
        if (lastSetResulotion == pictureTempHeight * pictureTempWidth) {
            return;
        }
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
        // Message CLOSE_ACTIVITY goes to the activity handler after the toast is shown.
        handler.sendEmptyMessage(CLOSE_ACTIVITY);
    }

    //显示弹窗
    private void showAlertDialog(final int type,final String message) {
        // No dialog is shown while the lock cover is up. M100 shows the message as a toast and
        // ends the call; finish() makes isFinishing() true, so the check below returns before any
        // dialog is built.
        if (screenCoverLayout != null && screenCoverLayout.getVisibility() == View.VISIBLE) return;
        isCheckBoxChecked = false;
        if (DeviceModelUtil.isModelM100()) {
            ToastUtil.showSimpleToast(this, message, true);
            stopWork();
            finish();
        }
        // Only one dialog exists at a time; a new request replaces the old one.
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
                        try {
                            // The old desk video is stopped, and after a 100 ms pause on the UI
                            // thread the new one starts on the stored route.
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
                // The message starts with "name|userID:". For example, "Ann|u1:1920,1080:110"
                // gives name Ann and ID u1.
                String senderName = message.split(":")[0];
                final String userName = senderName.split("\\|")[0];
                final String userID = senderName.split("\\|")[1];
                mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification)).setMessage(userName + getResources().getString(R.string.alert_remote_take_pic));
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_PERMIT, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the picture that picturePause already took; a null path only shows
                        // a toast.
                        sendPic(tempFilePath);
                        dismissAlertDialog();
                        // On SFG_400 with the box ticked, or always on JIMO, permission is saved
                        // globally as mode 0, so later requests need no dialog. Otherwise a ticked
                        // box remembers this sender only.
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
                        // Runs the original command with powerPremit true, which passes the
                        // remembered-answer check.
                        excuteCommand(message, true);
                        dismissAlertDialog();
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
        try {
            // Checked again because the screen may be finishing by now; any exception from show()
            // is ignored.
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
        // Request 15 comes from the long press on the received picture box. The chosen path is
        // shown only on glasses layouts, after any open picture or desk video is closed.
        if (requestCode == 15 && resultCode == RESULT_OK) {
            String eventMsg = data.getStringExtra("path");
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
        // The first surface after launch starts the preview as it is; later surfaces, such as
        // after returning to the screen, reset the current camera first.
        if (this.sensorControler != null) {
            sensorControler.onSurfaceCreated();
        }

        if (isZoomingWindow || isSwitchingCamera) return;
        surfaceHolder = holder;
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
        if (isZoomingWindow) {
            isZoomingWindow = false;
            return;
        }

        // The GL encoder is reset on every real size change, except while the USB camera (2) is
        // active.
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
        // Registers this activity for the GL surface's lifecycle callbacks.
        surfaceHolder = glSurfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
    }

    private void showReceivedPic(Bitmap bm) {
        // The image is cleared before the new bitmap is set; a null bitmap leaves the box as it
        // was.
        if (bm != null) {
            receivedPicIV.invalidate();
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
        // Expands the received-picture box to nearly full screen with 28, 35 and 38 dp margins and
        // shows the video cover. winZoomOut sets it back to 158x120 dp.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) receivedPicLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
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
        // Rounds to the nearest pixel: 130 dp at density 2.0 gives 260.5, and the cast makes 260.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void inQueueVideoData(byte[] data) {
        // In offline record mode frames are stored locally; otherwise the media worker sends them.
        // null frames are dropped.
        if (curRecordMode == 50300 && data != null) {
            offlineWorker.inQueueVideoData(data);
        } else {
            if (data != null) {
                mediaWorker.inQueueVideoData(data);
            }
        }
    }

    private void initH264Encoder() {
        avcEncoder = new AvcEncoder(this, m264DataCallback);
        avcEncoder.init(previewWidth,previewHeight);
    }

    private void releaseH264Encoder() {
        if (avcEncoder != null) {
            avcEncoder.release();
            avcEncoder = null;
        }
    }

    private void initGlEncoder() {
        // Built once; later calls keep the existing encoder. With Camera2 and no USB camera,
        // videoQulity 0 to 4 replaces the preview size with 480x270, 960x540, 1280x720, 1920x1080
        // or 3840x2160; other values keep the saved size.
        if (glEncoder == null) {
            //当编码器对象为空时，创建编码器对象
            glEncoder = new GLEncoder(this, m264DataCallback);
            int tmpWidth = previewWidth;
            int tmpHeight = previewHeight;

            if (AppComm.videoSetting.isSupportCamera2 && !AppComm.baseSet.isUsbCameraAttach){
                switch (AppComm.videoSetting.videoQulity){
                    case 0:
                        previewWidth = 480;
                        previewHeight = 270;
                        tmpWidth = 480;
                        tmpHeight = 270;
                        break;
                    case 1:
                        previewWidth = 960;
                        previewHeight = 540;
                        tmpWidth = 960;
                        tmpHeight = 540;
                        break;
                    case 2:
                        previewWidth = 1280;
                        previewHeight = 720;
                        tmpWidth = 1280;
                        tmpHeight = 720;
                        break;
                    case 3:
                        previewWidth = 1920;
                        previewHeight = 1080;
                        tmpWidth = 1920;
                        tmpHeight = 1080;
                        break;
                    case 4:
                        previewWidth = 3840;
                        previewHeight = 2160;
                        tmpWidth = 3840;
                        tmpHeight = 2160;
                        break;
                    default:
                        break;
                }
            }
            glEncoder.initEncoder(glSurfaceView, tmpWidth/*视频输出宽度*/, tmpHeight/*视频输出高度*/, renderCallback);
        }
    }

    private void releaseGlEncoder() {
        if (glEncoder != null) {
            // Only pauses; the GL encoder object is kept.
            glEncoder.onPause();
        }
    }

    private void startMediaWorker() {
        Thread mediaWorkerThread = new Thread() {
            @Override
            public void run() {
                // Upload mode 0 sends media to the data service port, and any other mode to the
                // main service port.
                int port = AppComm.loginSettings.servicePort;
                if (AppComm.baseSet.uploadMode == 0) {
                    port = AppComm.loginSettings.dataServicePort;
                }
                mediaWorker.startWork(AppComm.loginSettings.serviceAddress, port,
                        meetingID, AppComm.loginSettings.userID, AppComm.baseSet.encryptionType, AppComm.baseSet.encryptKey);
            }
        };
        mediaWorkerThread.setName("MeetingEncodeWork");
        mediaWorkerThread.start();
        // The barcode thread starts together with the worker, only when barcode detection is on.
        if (AppComm.baseSet.isActiveBarcodeDetection){
            simpleDecodeThread.start();
        }
    }

    @Override
    public void onClosed(WvpChannel channel, int reason) {
        LogUtil.e(TAG, "channel关闭,closeReason:" + reason);
    }

    @Override
    public void onSendMessage(WvpChannel channel, byte[] bytes) {

    }

    @Override
    public void onError(WvpChannel channel, Exception err) {

    }

    @Override
    public void onReadMessage(WvpChannel channel, WvpMessage message) {
        // Turns channel replies into handler messages. In the default case msg.what stays 0, so
        // that text only reaches the handler's default branch and is dropped; reply 1074 posts
        // nothing.
        Message msg = new Message();
        switch (message.messageType) {
            case 1078:
                GetMeetingInfoResponse getMeetingInfoResponse = (GetMeetingInfoResponse) message;
                curAnchorID = getMeetingInfoResponse.ownerID;
                msg.what = 1078;
                msg.obj = getMeetingInfoResponse.currentUserList;
                // The meeting info channel is closed once its reply has been read.
                channel.closeChannel(1);
                break;
            case 1074:
                MeetingEndResponse meetingEndResponse = (MeetingEndResponse) message;
                if (meetingEndResponse.resultCode == 1) {
                    //会议结束，关闭会议通道
                    AppComm.newCoreUtil.closeChannel(channel);
                }
                break;
            case 1076:
                MeetingInviteResponse meetingInviteResponse = (MeetingInviteResponse) message;
                if (meetingInviteResponse.resultCode == 204) {
                    msg.what = 204;
                    msg.obj = meetingInviteResponse.targetUserID;
                }
                break;
            default:
                msg.obj = "未处理消息类型:" + message.messageType + "CHID" + channel.getM_ChannelID();
                break;
        }
        if (msg.obj != null) {
            handler.sendMessage(msg);
        }
    }

    public void sendRouteMsg(String msg) {
        // Echoes the text locally as "displayName:text" and sends it as route type 5, subtype 1.
        setSystemMsg(AppComm.loginSettings.displayName + ":" + msg);
        AppComm.newCoreUtil.sendRouteMsg(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort,
                AppComm.loginSettings.userID, meetingID, msg, 5, 1);
    }

    /**
     * 发送不带消息记录的路由消息
     */
    public void sendRoutMsgWithoutRecords(String msg) {
        AppComm.newCoreUtil.sendRouteMsg(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort,
                AppComm.loginSettings.userID, meetingID, msg, 5, 1);
    }

    /**
     * 发送控制消息
     *
     * @param filedData 发送内容
     */
    private void sendControlMsg(int msgType, String filedData) {
        // Control messages go out as route type 6 with the command code as subtype; for example,
        // 110 with "1920,1080" asks for a remote picture.
        AppComm.newCoreUtil.sendRouteMsg(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort,
                AppComm.loginSettings.userID, meetingID, filedData, 6, msgType);
    }

    private void sendFileRoutMsg(String msg, String fileExt) {
        int fileType;
        // Maps the extension to an index and then merges the indexes. .jpg, .jpeg, .bmp, .png and
        // .gif are sent as subtype 2 and anything else as 9, with the file ID as message text.
        switch (fileExt) {
            case ".jpg":
                fileType = 0;
                break;
            case ".jpeg":
                fileType = 1;
                break;
            case ".bmp":
                fileType = 2;
                break;
            case ".png":
                fileType = 3;
                break;
            case ".gif":
                fileType = 4;
                break;
            default:
                fileType = -1;
                break;
        }

        //图片类型按图片消息发送，其余按文件消息发送
        if (fileType == 0 || fileType == 1 ||
                fileType == 2 || fileType == 3 ||
                fileType == 4) {
            fileType = 2;
        } else {
            fileType = 9;
        }
        AppComm.newCoreUtil.sendRouteMsg(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort,
                AppComm.loginSettings.userID, meetingID, msg, 5, fileType);
    }

    /**
     * 显示在线用户对话框
     *
     * @param view
     */
    private void showOnlineUserDialog(View view) {
        // When groups are not cached, they are fetched in the background and pushed into the
        // window when they arrive; the window itself is built below.
        if (AppComm.g_GroupList == null || AppComm.g_GroupList.size() < 1) {
            //组列表为空时从服务端获取
            AppComm.newCoreUtil.getGroupListData(AppComm.loginSettings.serviceAddress,
                    AppComm.loginSettings.servicePort, AppComm.loginSettings.userID,
                    new NewCoreConnectionTestUtil.OnRequestCallback<GroupInfo>() {
                        @Override
                        public void onSuccess(List<GroupInfo> groupInfos) {
                            AppComm.g_GroupList = groupInfos;
                            onlineUsersPopupWindow.setGroupData(AppComm.g_GroupList);
                            onlineUsersPopupWindow.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                        }
                    });
        }
        if (onlineUsersPopupWindow == null) {
            onlineUsersPopupWindow = new MyPopupWindow(view, this, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // TYPE_GROUP is the group list view and TYPE_USER the user list view. A tap on a group
                    // switches to users and loads that group's online users.
                    if (AppComm.g_GroupList.size() > 0 && onlineUsersPopupWindow.getCurType() == MyPopupWindow.TYPE_GROUP) {
                        if (position >= AppComm.g_GroupList.size()) return;

                        String groupId = AppComm.g_GroupList.get(position).getId();
                        String groupName = AppComm.g_GroupList.get(position).getName();
                        onlineUsersPopupWindow.typeChange(MyPopupWindow.TYPE_USER, groupName);
                        //获取当前部门下所有用户列表
                        getOnlineUserListData(groupId);
                    } else if (onlineUsersPopupWindow.getCurType() == MyPopupWindow.TYPE_USER) {
                        // Positions past the current user list are ignored.
                        if (position >= onlineUsers.size()) return;

                        String userId = onlineUsers.get(position).getId();
                        String onlineTypes = onlineUsers.get(position).getOnlineDeviceTypes();
                        // Users with no online device types are reported offline, and users
                        // already in the room get a toast instead of a second invite. The picker
                        // closes after a successful invite.
                        if (onlineTypes == null || "".equals(onlineTypes)) {
                            ToastUtil.showSimpleToast(MeetingActivityPro.this, getResources().getString(R.string.notify_target_offline), true);
                            return;
                        }
                        //防止重复邀请已在会议中的用户
                        boolean isInRoom = meetingUserListAdapter.isUserInRoom(userId);
                        if (!isInRoom) {
                            // 999 is passed as the target device type.
                            inviteUser(onlineUsers.get(position).getId(), onlineUsers.get(position).getDisplayName(), 999);
                            onlineUsersPopupWindow.dismissWindow();
                        } else {
                            ToastUtil.showSimpleToast(MeetingActivityPro.this, getResources().getString(R.string.notify_target_in_room), true);
                        }
                    } else {
                        ToastUtil.showSimpleToast(MeetingActivityPro.this, "error", true);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //修改现有界面上的Bar标题并切换适配器
                    onlineUsersPopupWindow.typeChange(MyPopupWindow.TYPE_GROUP, getResources().getString(R.string.title_group_list));
                }
            });
        }
        //更新适配器用户列表显示数据
        onlineUsersPopupWindow.setGroupData(AppComm.g_GroupList);
        onlineUsersPopupWindow.setData(onlineUsers);
        onlineUsersPopupWindow.showPopupWindow();
        //修改现有界面上的Bar标题并切换适配器
        onlineUsersPopupWindow.typeChange(MyPopupWindow.TYPE_GROUP, getResources().getString(R.string.title_group_list));
    }

    private void dismissOnlineUserDialog() {
        if (onlineUsersPopupWindow != null) {
            onlineUsersPopupWindow.dismissWindow();
            onlineUsersPopupWindow = null;
        }
    }

    /**
     * 邀请用户
     */
    private void inviteUser(final String targetID, String targetName, final int targetDevType) {
        // The invited entry is added before the request thread starts, under the invitee's name,
        // and the countdown below is what takes it out again.
        meetingUserListAdapter.addInvitedUserInMap(targetName, targetID, false, false);
        new Thread("InviteUser") {
            @Override
            public void run() {
                try {
                    // useMic is 1 only when the invitee is the meeting owner, whose ID came in
                    // curAnchorID from the meeting info reply.
                    int useMic = 0;
                    if (targetID.equals(curAnchorID)) {
                        //被邀请者为主播时置1
                        useMic = 1;
                    }
                    AppComm.newCoreUtil.meetingInvite(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort,
                            AppComm.loginSettings.userID, targetID, meetingID,
                            0,
                            targetDevType, useMic, 0, MeetingActivityPro.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // An older pending invite is finished by hand, removing its entry, before a new 10 s timer
        // starts for this invitee.
        if (myCountDownTimer != null) {
            myCountDownTimer.onFinish();
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
        myCountDownTimer = new MyCountDownTimer(10000, 10000, targetID, targetDevType);
        myCountDownTimer.start();

    }

    /**
     * 获取在线用户列表数据
     *
     * @param groupID 在线用户列表部门ID
     */
    private void getOnlineUserListData(String groupID) {
        // Asks for the group's online users; an error is ignored and the previous list stays.
        AppComm.newCoreUtil.getOnlineUserListData(AppComm.loginSettings.serviceAddress,
                AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, groupID, true,
                1,
                new NewCoreConnectionTestUtil.OnRequestCallback<UserInfo>() {
                    @Override
                    public void onSuccess(List<UserInfo> userInfos) {
                        // The shared list is replaced in place, so any adapter holding this
                        // reference sees the new users. The handler message GET_ONLINE_USER_LIST_FINISHED lets the UI
                        // refresh on its own thread.
                        onlineUsers.clear();
                        onlineUsers.addAll(userInfos);
                        //成功将获取的用户数据通过handler处理
                        handler.sendEmptyMessage(GET_ONLINE_USER_LIST_FINISHED);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                });
    }

    /**
     * 切换上下两部分的显示与隐藏（带动画）
     */
    private void controlBottomPart() {
        // The shooting side toggles its bottom bar. The viewing side toggles both decode bars
        // together and shows the user list while they are hidden. The status button icon changes
        // to match.
        if (isShootingMode) {
            if (bottomPartLayout.getVisibility() == View.VISIBLE) {
                bottomPartLayout.startAnimation(bottomOutAnim);
                bottomPartLayout.setVisibility(View.GONE);
                statusBarControlBtn.setImageDrawable(getResources().getDrawable(R.drawable.isee_selector_status_bar_show_btn));
            } else {
                bottomPartLayout.startAnimation(bottomInAnim);
                bottomPartLayout.setVisibility(View.VISIBLE);
                statusBarControlBtn.setImageDrawable(getResources().getDrawable(R.drawable.isee_selector_status_bar_hide_btn));
            }
        } else {
            if (decodeBottomPartLayout.getVisibility() == View.VISIBLE) {
                meetingUserLv.setVisibility(View.VISIBLE);
                decodeBottomPartLayout.startAnimation(bottomOutAnim);
                decodeBottomPartLayout.setVisibility(View.GONE);
                decodeHeaderPartLayout.startAnimation(decodeHeaderOutAnim);
                decodeHeaderPartLayout.setVisibility(View.GONE);
                statusBarControlBtn.setImageDrawable(getResources().getDrawable(R.drawable.isee_selector_status_bar_show_btn));
            } else {
                meetingUserLv.setVisibility(View.GONE);
                decodeBottomPartLayout.startAnimation(bottomInAnim);
                decodeBottomPartLayout.setVisibility(View.VISIBLE);
                decodeHeaderPartLayout.startAnimation(decodeHeaderInAnim);
                decodeHeaderPartLayout.setVisibility(View.VISIBLE);
                statusBarControlBtn.setImageDrawable(getResources().getDrawable(R.drawable.isee_selector_status_bar_hide_btn));
            }
        }
    }

    private void initAnimation() {
        bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        decodeHeaderInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        decodeHeaderOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
    }

    /**
     * 执行远程控制
     */
    private void excuteRemoteControl(int controlType, String cmd, String userName) {
        // Runs one decoded command. userName is the "displayName|userID" sender field and cmd is
        // the content part.
        switch (controlType) {
            case 11:
                //桌面共享退出
                isDeskShareStreamOn = false;
                // The sender's ID is hashed with Util.getMd5 to match the owner IDs of the user
                // list and desk worker. The desk video closes only if it belongs to that sender.
                String shareOwnerID = userName.split("\\|")[1];
                shareOwnerID = Util.getMd5(shareOwnerID);
                meetingUserListAdapter.updateSharingState(shareOwnerID, cmd, false);
                dismissAlertDialog();

                if (deskVideoWorker != null) {
                    if (deskVideoWorker.getOwnerID().equals(shareOwnerID)) {
                        hideDeskVideoView();
                    }
                }
                break;
            //桌面共享开始
            case 10:
                isDeskShareStreamOn = true;
                String receiverName = userName.split("\\|")[0];
                String receiverID = userName.split("\\|")[1];
                receiverID = Util.getMd5(receiverID);
                curRoutID = cmd;
                curRoutOwnerID = receiverID;
                //屏幕亮起且界面已创建2秒以上时直接处理
                if (AppComm.isScreenOn() && (System.currentTimeMillis() - activityCreateTimeMillis) >= 2000) {
                    if (AppComm.loginSettings.deviceModelType!=0){
                        if (imgLayout.getVisibility()==View.VISIBLE){
                            hideImgView();
                        }
                        if (myDeskVideoView != null && myDeskVideoView.getVisibility() == View.VISIBLE) {
                            hideDeskVideoView();
                        }
                        startDeskVideo(receiverID, curRoutID);
                    }else {
                        //更新头像组内状态
                        meetingUserListAdapter.updateSharingState(receiverID, cmd, true);
                        showAlertDialog(30058,
                                receiverName + " " + getResources().getString(R.string.dialog_content_screen_share));
                    }
                } else {
                    //唤醒屏幕后延迟800ms处理
                    AppComm.wakeUp();
                    Message message = new Message();
                    message.what = DELAY_START_DESK_SHARE;
                    UserInfo userInfo = new UserInfo();
                    userInfo.setId(receiverID);
                    userInfo.setDisplayName(receiverName);
                    userInfo.setRouteID(cmd);
                    message.obj = userInfo;
                    handler.sendMessageDelayed(message, 800);
                }
                break;
            //放大
            case 104:
                // Zoom steps go through zoomBar.setProgress, whose listener zooms the camera. With
                // maxZoom 60 and step 6, 54 goes to 60 and then zooming stops.
                if (curProgress < AppComm.baseSet.maxZoom) {
                    curProgress = curProgress + stepProgress;
                    zoomBar.setProgress(curProgress);
                }
                break;
            //缩小
            case 105:
                if (curProgress > 0) {
                    curProgress = curProgress - stepProgress;
                    zoomBar.setProgress(curProgress);
                }
                break;
            //摄像头前后切换
            case 112:
                switchCamera();
                break;
            //放大指定范围
            case 400:
                updateDisplayRect(cmd);
                break;
            //手动触发对焦
            case 107:
                myCameraManager.startCameraFocus(focus, 0f, 0f, false);
                break;
            //开启闪光灯
            case 108:
                myCameraManager.cameraFlash(true, lightImg);
                break;
            case 109:
                //关闭闪光灯
                myCameraManager.cameraFlash(false, lightImg);
                break;
            case 110:
                // An optional "width,height" content sets the picture size first, except on
                // isModelTopVision devices; then focus is locked and the picture is sent.
                if (cmd!=null&&!"".equals(cmd)&&!DeviceModelUtil.isModelTopVision()){
                    parserPictureCmd(cmd);
                }
                takePicSendAfterFocus("远程控制拍照");
                break;
        }
    }

    /**
     * Runs a remote command of the form "displayName|userID:content:type", asking the user
     * for permission first when the current settings require it.
     */
    private void excuteCommand(String cmdStr, boolean powerPremit) {
        String[] cmdArray = cmdStr.split(":");
        // For example, "Ann|u1:1920,1080:110" gives type 110, content "1920,1080", display name
        // Ann and user u1.
        int type = Integer.parseInt(cmdArray[2]);
        String content = cmdArray[1];
        String senderName = cmdArray[0];
        String[] senderInfo = senderName.split("\\|");
        String senderDisplayName = senderInfo[0];
        String senderUserName = senderInfo[1];
        switch (type) {
            case 104:
            case 105:
            case 107:
            case 108:
            case 109:
            case 112:
                // Mode 0 runs control commands at once. Mode 2 runs them for remembered or
                // just-permitted senders, ignores remembered refusals and otherwise asks with
                // dialog 40169. Other modes drop them.
                if (AppComm.videoSetting.remoteControlMode == 0) {
                    excuteRemoteControl(type, content, senderName);
                } else if (AppComm.videoSetting.remoteControlMode == 2) {
                    if ((controlPermitIdsMap.containsKey(senderUserName) &&
                            controlPermitIdsMap.get(senderUserName)) || powerPremit) {
                        excuteRemoteControl(type, content, senderName);
                    } else if (controlPermitIdsMap.containsKey(senderUserName)
                            && controlPermitIdsMap.get(senderUserName) == false) {
                        // sender was denied before: ignore the command
                    } else {
                        showAlertDialog(40169, cmdStr);
                    }
                }
                break;
            case 110:
                // Picture requests follow the same rules with remoteTakePicMode. When asking, the
                // picture is taken first with picturePause, so it can be sent as soon as the user
                // permits.
                if (AppComm.videoSetting.remoteTakePicMode == 0) {
                    excuteRemoteControl(type, content, senderName);
                } else if (AppComm.videoSetting.remoteTakePicMode == 2) {
                    if ((takePicPermitIdsMap.containsKey(senderUserName) && takePicPermitIdsMap.get(senderUserName) == true) || powerPremit) {
                        excuteRemoteControl(type, content, senderName);
                    } else if (takePicPermitIdsMap.containsKey(senderUserName) && takePicPermitIdsMap.get(senderUserName) == false) {
                        // sender was denied before: ignore the command
                    } else {
                        if (content != null && !"".equals(content)) {
                            if (!DeviceModelUtil.isModelTopVision()) {
                                parserPictureCmd(content);
                            }
                        }
                        takePicPause();
                        showAlertDialog(40170, cmdStr);
                    }
                }
                break;
            default:
                // Every other type, such as desk share 10 and 11 and point 400, runs with no
                // permission check.
                excuteRemoteControl(type, content, senderName);
                break;
        }
    }

    private void updateDisplayRect(String cmdStr) {
        // cmd is "a|b|x,y" with x and y as fractions of the picture, which become screen pixels
        // for focus. A 1280x720 preview (1.78) on a 2340x1080 screen (2.17) gives x = 1.78*x*1080
        // and y = 1080*y, so (0.5, 0.5) lands near (960, 540).
        AppComm.wakeUp();
        String[] cmdStrArray = cmdStr.split("\\|");
        String contentStr = cmdStrArray[2];
        String[] positionArray = contentStr.split(",");
        float curPercentX = Float.parseFloat(positionArray[0]);
        float curPercentY = Float.parseFloat(positionArray[1]);
        int mmCameraX = 0;
        int mmCameraY = 0;
        if (previewWidth * 1.0f / previewHeight < AppComm.baseSet.screenWidth * 1.0f / AppComm.baseSet.screenHeight) {
            mmCameraX = (int) (previewWidth * 1.0f / previewHeight * curPercentX * AppComm.baseSet.screenHeight);
            mmCameraY = (int) (AppComm.baseSet.screenHeight * curPercentY);
        } else {
            mmCameraX = (int) (AppComm.baseSet.screenWidth * curPercentX);
            mmCameraY = (int) (previewHeight * 1.0f / previewWidth * curPercentY * AppComm.baseSet.screenWidth);
        }
        myCameraManager.startCameraFocus(focus, mmCameraX, mmCameraY, false);
        // In AR mode x is always mirrored, y is also mirrored for camera 1, and a tracker is added
        // on the latest preview frame. Otherwise camera 1 mirrors x and the rectangle overlay
        // shows the point.
        if (AppComm.videoSetting.isArModeOn) {
            curPercentX = 1 - curPercentX;
            if (AppComm.baseSet.nowUsingCameraId == 1) {
                curPercentY = 1 - curPercentY;
            }
            ArUtil.getInstance().addTracker(curPercentX, curPercentY, myCameraManager.getmCameraParameters().size().data[0], myCameraManager.getmCameraParameters().size().data[1], tempYUVdata);
        } else {
            if (AppComm.baseSet.nowUsingCameraId == 1) {
                curPercentX = 1 - curPercentX;
            }
            brirorioRect.setVisibility(View.VISIBLE, 5000);
            brirorioRect.bringToFront();
            brirorioRect.notifyDisplayBitmapChange(curPercentX, curPercentY, 0, 0);
        }
    }

    private void updateDrawDisplayRect(String cmdStr) {
        // Local echo for the viewing side: draws the same point on the rectangle overlay without
        // touching any camera.
        String[] cmdStrArray = cmdStr.split("\\|");
        String contentStr = cmdStrArray[2];
        String[] positionArray = contentStr.split(",");
        float curPercentX = Float.parseFloat(positionArray[0]);
        float curPercentY = Float.parseFloat(positionArray[1]);
        brirorioRect.setVisibility(View.VISIBLE, 2000);
        brirorioRect.notifyDisplayBitmapChange(curPercentX, curPercentY, 0, 0);
    }

    private void takePicSendAfterFocus(String cmdStrToSend) {

        // Focus is locked before the shot, and pictureSend unlocks it.
        sensorControler.lockFocus();
        takePicSend(cmdStrToSend);
    }

    private void takePicEditAfterFocus() {
        sensorControler.lockFocus();
        takePicEdit();
    }

    private void sendPic(String fileFullName, boolean showKankanItem) {
        // With showKankanItem false the picture is uploaded without adding an IMG line, as the
        // face download path does.
        if (fileFullName == null) {
            ToastUtil.showSimpleToast(MeetingActivityPro.this, "照片缓存失败，请检查权限", true);
        } else {
            byte[] bytes = FileUtil.getBytesFromFile(fileFullName);
            sendData(bytes, ".jpeg", bytes.length);
            if (AppComm.loginSettings.deviceModelType == 0 && showKankanItem) {
                setSystemMsg("IMG:" + AppComm.loginSettings.displayName + ":" + fileFullName + ":" + curPicWidth + ":" + curPicHeight);
            }
        }
    }

    private void sendPic(String fileFullName) {
        sendPic(fileFullName, true);
    }

    private void sendData(final byte[] data, final String fileType, final long fileSize) {
        // Opens an upload channel on a separate thread. The toast below appears as soon as the
        // thread starts, before the upload completes.
        Thread t1 = new Thread("SendData") {
            @Override
            public void run() {
                super.run();
                try {
                    AppComm.newCoreUtil.fileUpload(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.dataServicePort, meetingID, 1, fileType, fileSize, new WvpChannel.ChannelEventCallback() {
                        public void onSendMessage(WvpChannel channel, byte[] buff) {
                        }

                        public void onError(WvpChannel channel, Exception err) {
                        }

                        public void onClosed(WvpChannel channel, int reason) {
                        }

                        public void onReadMessage(WvpChannel channel, WvpMessage message) {
                            int messageType = message.messageType;
                            switch (messageType) {
                                // Reply 1084 carries the file ID and the largest block the server
                                // accepts.
                                case 1084:
                                    FileUploadResponse response = (FileUploadResponse) message;
                                    fileID = response.fileID;
                                    int maxBufferSize = response.maxStreamBlockSize;
                                    try {
                                        StreamBlock block = new StreamBlock();
                                        byte[] send = block.toFullBuffer(data, data.length);
                                        // The data is split only with encryption type 0. For
                                        // example, 2500 bytes with a maximum of 1000 give 3
                                        // packages of 1000, 1000 and 500.
                                        if (send.length > maxBufferSize && AppComm.baseSet.encryptionType == 0) {
                                            // split into packages no larger than the server's block size
                                            int totleLen = send.length;

                                            int packageNum = totleLen / maxBufferSize + 1;
                                            for (int i = 0; i < packageNum; i++) {
                                                byte[] sendPackage = new byte[maxBufferSize];
                                                if (i == packageNum - 1) {
                                                    sendPackage = new byte[send.length - (packageNum - 1) * maxBufferSize];
                                                    System.arraycopy(send, i * maxBufferSize, sendPackage, 0, sendPackage.length);
                                                } else {
                                                    System.arraycopy(send, i * maxBufferSize, sendPackage, 0, maxBufferSize);
                                                }
                                                channel.send(sendPackage, false);
                                            }
                                        } else {

                                            channel.send(send, false);
                                        }
                                        // A disconnect request follows the data. The server's 1006
                                        // reply then closes the channel and posts
                                        // SEND_FILE_FINISHED with "fileID,extension".
                                        ChannelDisconnectRequest request = new ChannelDisconnectRequest();
                                        channel.send(request.toFullMessageBytes(), false);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 1006:
                                    channel.closeChannel(1);
                                    Message m = new Message();
                                    m.what = SEND_FILE_FINISHED;
                                    m.obj = fileID + "," + fileType;
                                    handler.sendMessage(m);
                                    break;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t1.start();
        ToastUtil.showSimpleToast(MeetingActivityPro.this, MeetingActivityPro.this.getResources().getString(R.string.take_pic_finish_notify), true);
    }

    private void setUpDisplayViewData() {
        // The viewing side hands the decode view to the worker and passes no local display view.
        mediaWorker.setVideoDecodeView(null, decodeVideoView);
    }

    private void getRelativeLocation(float x, float y) {
        // Converts a tap to fractions of the decoded video shown at screen height. With 1280x720
        // video on a 1080-high screen the shown width is 1280*1080/720 = 1920, so a tap at (960,
        // 540) gives 0.5 and 0.5, sent as "0|0|0.5,0.5" with command 400 and drawn locally.
        if (decodeVideoWidth != 0) {
            float r1 = x * (1.0f / ((decodeVideoWidth * AppComm.baseSet.screenHeight) / decodeVideoHeight));
            float r2 = decodeVideoHeight * y / AppComm.baseSet.screenHeight / decodeVideoHeight;
            String deskCameraPos = "0|0|" + r1 + "," + r2;
            sendControlMsg(400, deskCameraPos);
            updateDrawDisplayRect(deskCameraPos);
        }
    }

    private void getMeetingInfo(final String roomid) {
        Thread t = new Thread("GetMeetingInfo") {
            @Override
            public void run() {
                super.run();
                try {
                    // This activity is the channel callback, so the reply comes back through
                    // onReadMessage as code 1078.
                    AppComm.newCoreUtil.getMeetingInfo(AppComm.loginSettings.serviceAddress,
                            AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, roomid, MeetingActivityPro.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    private void updateRoomUserList(String roomUserInfoList) {
        // On the default model the user strip is shown only while the right control part is
        // visible. An empty list leaves the adapter as it was.
        if (DeviceModelUtil.isModelDefault()) {
            if (isRightControlPartVisable) {
                meetingUserLv.setVisibility(View.VISIBLE);
            }
        }
        if (roomUserInfoList != null && !"".equals(roomUserInfoList)) {
            List<UserInfo> userList = MeetingActivityHelper.changeStringToList(roomUserInfoList, curAnchorID);
            curAnchorName = MeetingActivityHelper.getAnchorNameById(curAnchorID, userList);
            meetingUserListAdapter.setData(userList);
        }
    }

    private void unpdateViewType() {
        // Hides both bottom bars. The mark button is shown only on the viewing side of phone
        // layouts, and JIMO keeps its buttons.
        bottomPartLayout.setVisibility(View.GONE);
        decodeBottomPartLayout.setVisibility(View.GONE);
        if (AppComm.loginSettings.deviceModelType != 0) {
            if (!DeviceModelUtil.isMODEL_JIMO()) {
                markImg.setVisibility(View.INVISIBLE);
                statusBarControlBtn.setVisibility(View.GONE);
            }
        } else {
            if (isShootingMode) {
                if (!DeviceModelUtil.isMODEL_JIMO()) {
                    markImg.setVisibility(View.INVISIBLE);
                }
            } else {
                markImg.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        // While a picture or desk video covers the screen, touches on parentLayout drag the shrunk
        // live view and return early. Otherwise a press either sends a mark point (in mark mode)
        // or, on the shooting side with the bottom bar hidden, focuses at the touch and shows the
        // focus rectangle.
        if (v == parentLayout) {
            if (imgLayout.getVisibility() == View.VISIBLE || (myDeskVideoView != null && myDeskVideoView.getVisibility() == View.VISIBLE)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        return super.onTouchEvent(event);
                    case MotionEvent.ACTION_MOVE:
                        // drag the small window, keeping it inside the screen
                        final int x = (int) event.getRawX();
                        final int y = (int) event.getRawY();
                        int dx = x - lastX;
                        int dy = y - lastY;
                        int l = v.getLeft() + dx;
                        int b = v.getBottom() + dy;
                        int r = v.getRight() + dx;
                        int t = v.getTop() + dy;
                        // Keeps the window on screen. With screen width 1920, view width 260 and
                        // left 1700, a 50 px move gives right 2010, so right becomes 1920 and left
                        // 1660.
                        if (l < 0) {
                            l = 0;
                            r = l + v.getWidth();
                        }
                        if (r > AppComm.baseSet.screenWidth) {
                            r = AppComm.baseSet.screenWidth;
                            l = r - v.getWidth();
                        }
                        if (t < 0) {
                            t = 0;
                            b = t + v.getHeight();
                        }
                        if (b > AppComm.baseSet.screenHeight) {
                            b = AppComm.baseSet.screenHeight;
                            t = b - v.getHeight();
                        }
                        // layout() moves the view directly without changing its layout params.
                        v.layout(l, t, r, b);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        return super.onTouchEvent(event);
                    case MotionEvent.ACTION_UP:
                        int upX = (int) event.getRawX();
                        int upY = (int) event.getRawY();
                        int xsm = (upX - downX);
                        int ysm = (upY - downY);
                        return super.onTouchEvent(event);
                }
            }
        }
        if (v == parentLayout) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isMarkMode) {
                    getRelativeLocation(event.getX(), event.getY());
                } else if (isShootingMode && !DeviceModelUtil.isModelGlxss()) {
                    if (bottomPartLayout.getVisibility() != View.VISIBLE) {
                        myCameraManager.startCameraFocus(focus, event.getX(), event.getY(), false);
                        isRightControlPartVisable = !isRightControlPartVisable;
                        toggleControlPartVisilablity();
                        brirorioRect.setVisibility(View.VISIBLE, 5000);
                        brirorioRect.bringToFront();
                        brirorioRect.notifyDrawFocusRectChange(event.getX(), event.getY());
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On Glxss with no picture open, the touchpad becomes a gesture pad that consumes every
        // event before child views see it. A swipe of more than 100 px to the right zooms out,
        // more than 100 px to the left zooms in, and anything shorter focuses.
        if (!DeviceModelUtil.isMODEL_JIMO()) {
            if (DeviceModelUtil.isModelGlxss()) {
                if (imgLayout.getVisibility() != View.VISIBLE) {
                    // horizontal swipe zooms, a tap focuses
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = (int) ev.getX();
                            return true;
                        case MotionEvent.ACTION_UP:
                            if (moveX > 100) {
                                myCameraManager.zoomOut(handler);
                            } else if (moveX < -100) {
                                myCameraManager.zoomIn(handler);
                            } else {
                                myCameraManager.startCameraFocus(focus, 0, 0, false);
                            }
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            int moveNewX = (int) (ev.getX() - downX);
                            moveX = moveNewX;
                            return true;
                    }
                }
            }
            return super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    private void surfaceViewZoomOut(int gravity) {
        // Shrinks the live view into a corner window and sets parentLayout's tag, which other code
        // reads as "shrunk". The size changes only when the view is larger than a 160 dp wide
        // thumbnail; a 1280x720 preview needs more than 160 by 90 dp. Otherwise only the tag and
        // isZoomingWindow are set.
        isZoomingWindow = true;
        parentLayout.setTag(true);
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) parentLayout.getLayoutParams();
        int curParentW = parentLayout.getWidth();
        int curParentH = parentLayout.getHeight();
        // The full size is saved so that surfaceViewZoomIn can restore it.
        if (curParentW > dip2px(this, 160) && curParentH > dip2px(this, 160 * previewHeight / previewWidth)) {
            originalWidth = curParentW;
            originalHeight = curParentH;
            if (DeviceModelUtil.isModelGlxss()) {
                // Glxss hides the video in a 4 dp square instead of a thumbnail.
                params.width = dip2px(this, 4);
                params.height = dip2px(this, 4);
                params.setMargins(0, 0, 0, 0);
                params.gravity = Gravity.RIGHT;
                parentLayout.setLayoutParams(params);
                LogUtil.e(TAG, "parentlayout set2" + params.width + "," + params.height);
                parentLayout.setPadding(1, 1, 1, 1);
                parentLayout.setBackgroundResource(R.drawable.border_bg);
            } else {
                // 130 dp wide, with height from the aspect ratio, for example 130*720/1280 = 73 dp
                // after integer division. SFG_400 and JIMO use 120 dp and a fixed 46 dp top
                // margin.
                params.width = dip2px(this, 130);
                params.height = dip2px(this, 130 * previewHeight / previewWidth);
                if (!DeviceModelUtil.isModelSFG_400() && !DeviceModelUtil.isMODEL_JIMO()) {
                    if (gravity == Gravity.RIGHT) {
                        params.setMargins(0, dip2px(this, 20), dip2px(this, 20), 0);

                    } else {
                        params.setMargins(dip2px(this, 20), dip2px(this, 20), 0, 0);
                    }
                } else {
                    params.setMargins(0, dip2px(this, 46), 0, 0);
                    params.width = dip2px(this, 120);
                    params.height = dip2px(this, 120 * previewHeight / previewWidth);
                }

                msgCoverLayout.setVisibility(View.GONE);
                params.gravity = gravity;
                parentLayout.setLayoutParams(params);
                LogUtil.e(TAG, "parentlayout set3" + params.width + "," + params.height);
                parentLayout.setBackgroundResource(R.drawable.border_bg);
                parentLayout.setPadding(1, 1, 1, 1);
                parentLayout.requestFocus();
                // From API 24 the small surfaces are drawn as media overlays, so they stay above
                // the full-screen content.
                if ((glSurfaceView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                    glSurfaceView.setZOrderMediaOverlay(true);
                }
                if ((usbSurfaceView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                    if (AppComm.baseSet.nowUsingCameraId == 2) {
                        usbSurfaceView.setZOrderMediaOverlay(true);
                    }
                }
                if ((decodeVideoView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                    decodeVideoView.setZOrderMediaOverlay(true);
                }
            }
        }
    }

    private void surfaceViewZoomIn(boolean isHost) {
        // Restores the saved size only when isHost is true and the view is shrunk; with false
        // nothing changes. The shooting side returns to left-centre, the viewing side and the PDA
        // to centre, and the overlay flags are cleared.
        if (isHost && parentLayout.getTag() != null) {
            isZoomingWindow = true;
            parentLayout.setTag(null);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parentLayout.getLayoutParams();
            params.width = originalWidth;
            params.height = originalHeight;
            params.setMargins(0, 0, 0, 0);
            if (isShootingMode) {
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            } else {
                params.gravity = Gravity.CENTER;
            }
            if (DeviceModelUtil.isModelBrirorioPDA()) {
                params.gravity = Gravity.CENTER;
            }
            parentLayout.setLayoutParams(params);
            LogUtil.e(TAG, "parentlayout set4" + params.width + "," + params.height);
            parentLayout.setBackgroundResource(R.drawable.no_border_bg);
            if ((glSurfaceView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                glSurfaceView.setZOrderMediaOverlay(false);
            }
            if ((decodeVideoView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                decodeVideoView.setZOrderMediaOverlay(false);
            }
            if ((usbSurfaceView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                usbSurfaceView.setZOrderMediaOverlay(false);
            }
            msgCoverLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideGlSurface() {
        // Shrinks the GL surface to 4 dp; isZoomingWindow makes the next surfaceChanged skip the
        // encoder reset.
        isZoomingWindow = true;
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) glSurfaceView.getLayoutParams();
        params.width = dip2px(this, 4);
        params.height = dip2px(this, 4);
        params.setMargins(0, 0, 0, 0);
        glSurfaceView.setLayoutParams(params);
    }

    private void showGlSurface() {
        // Restores the GL surface to full size and puts it above its siblings in parentLayout.
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) glSurfaceView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.setMargins(0, 0, 0, 0);
        glSurfaceView.setLayoutParams(params);
        parentLayout.bringChildToFront(glSurfaceView);
        parentLayout.updateViewLayout(glSurfaceView, glSurfaceView.getLayoutParams());
    }

    // 隐藏usb视频推流的surfakeView,使不影响当前显示画面
    private void hideUSBSurface() {
        FrameLayout.LayoutParams parmas = (FrameLayout.LayoutParams) usbSurfaceView.getLayoutParams();
        parmas.width = dip2px(this, 4);
        parmas.height = dip2px(this, 4);
        parmas.setMargins(0, 0, 0, 0);
        parmas.gravity = Gravity.RIGHT;
        usbSurfaceView.setLayoutParams(parmas);
    }

    private void showUSBSurface() {
        // Expects usbSurfaceView to be a child of parentLayout already, since it reads
        // RelativeLayout params; onCreate adds it first.
        RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams) usbSurfaceView.getLayoutParams();
        parmas.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        parmas.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        parmas.setMargins(0, 0, 0, 0);

        usbSurfaceView.setLayoutParams(parmas);
    }

    // 双击获取缩放
    private void doubleTapScaleImageView() {
         // Toggles between 1x and 2x around the picture centre. At 2x the gyroscope observer
         // receives the view, and at 1x it is detached. A pinch scale above 2 is left as it is.
         if (mGraffitiView.getScale() == 2.0f) {
            mGraffitiView.setScale(1.0f, mGraffitiView.getOriginalWidth() / 2, mGraffitiView.getOriginalHeight() / 2);
            GyroscopeObserver.getInstance().setmGraffitiView(null);
            if (DeviceModelUtil.isModelGlxss()) {
                String notifyslide = getResources().getString(R.string.glass_notify_slide_down_close);
                glassNofiticationTxt.setText(notifyslide);
            }
        } else if (mGraffitiView.getScale() < 2.0f) {
            mGraffitiView.setScale(2.0f, mGraffitiView.getOriginalWidth() / 2, mGraffitiView.getOriginalHeight() / 2);
            GyroscopeObserver.getInstance().setmGraffitiView(mGraffitiView);
            if (DeviceModelUtil.isModelGlxss()) {
                String notifyzoomfunctionon = getResources().getString(R.string.glass_notify_zoom_function_on);
                glassNofiticationTxt.setText(notifyzoomfunctionon);
            }
        }
    }

    private void startDeskVideo(String imgMeetingID, String imgSessionID) {
        // Any running desk worker is stopped first. The new one decodes into myDeskVideoView and
        // reports its start through deskVideoCallBack.
        stopDeskVideo(); // 停止之前的桌面视频
        deskVideoWorker = new DeskVideoWorker(imgMeetingID, imgSessionID, deskVideoCallBack, myDeskVideoView);
        deskVideoWorker.start();
        if (null != cpuControl) {
            cpuControl.setCurCpuMode(202);
        }
    }

    private void stopDeskVideo() {
        // The field is cleared at once, so a new worker can start right away; the old one loses
        // its callback and stops on a background thread.
        if (null != deskVideoWorker) {
            final DeskVideoWorker oldWorker = deskVideoWorker;
            deskVideoWorker = null;
            //在新线程中停止
            new Thread() {
                public void run() {
                    super.run();
                    oldWorker.setVideoDataCallback(null);
                    oldWorker.stop();
                }
            }
                    .start();
        }
        if (null != cpuControl) {
            cpuControl.setCurCpuMode(201);
        }
    }

    private void initDeskVideoView() {
        myDeskVideoView = (MyDecodeVideoView) findViewById(R.id.myDecodeView);
        FrameLayout.LayoutParams parmas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Default model: full height and a 16:9 width, so 1080 gives 1920. Other models: full
        // width and a 9:16 height, so 1280 gives 720.
        if (DeviceModelUtil.isModelDefault()) {
            parmas.height = AppComm.baseSet.screenHeight;
            parmas.width = parmas.height * 16 / 9;
        } else {
            parmas.width = AppComm.baseSet.screenWidth;
            parmas.height = parmas.width * 9 / 16;
        }
        parmas.gravity = Gravity.CENTER;
        myDeskVideoView.setLayoutParams(parmas);
    }

    private void initDecodeVideoView() {
        decodeVideoView = (MyDecodeVideoView) findViewById(R.id.decodeVideoView);
    }

    private void setDecodeVideoViewLayoutParams(int width, int height) {
        // The decoded size becomes the preview size, so the fitting and rectangle math use the
        // remote video's aspect ratio.
        previewWidth = width;
        previewHeight = height;
        setProperSurfaceViewSize();
    }

    /** 显示webview文档分享画面层 */
    private void showDeskVideoView() {
        // 如果已经被系统休眠,则唤醒
        if (!AppComm.isScreenOn()) {
            AppComm.wakeUp();
            //延迟500ms后重试
            handler.sendEmptyMessageDelayed(90116, 500);
            return;
        }
        // The live view is shrunk, and the paint bar is shown over the desk video without its
        // paint button.
        surfaceViewZoomOut(Gravity.RIGHT);
        myDeskVideoView.onResume();
        myDeskVideoView.setVisibility(View.VISIBLE);

        paintControlPart.setVisibility(View.VISIBLE);
        paintControlPart.bringToFront();
        paintBtn.setVisibility(View.INVISIBLE);
        isShowingDeskVideo = true;
    }

    /** 隐藏webview文档分享画面层 */
    private void hideDeskVideoView() {
        // The picture countdown dialog is closed too. The view work runs only if desk video is
        // visible, but the flag is always cleared.
        if (countDownDialog.isShowing()) {
            countDownDialog.dismiss();
        }
        if ((myDeskVideoView != null) && (myDeskVideoView.getVisibility() == View.VISIBLE)) {
            myDeskVideoView.onPause();
            stopDeskVideo();
            myDeskVideoView.setVisibility(View.INVISIBLE);
            if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200() || DeviceModelUtil.isMODEL_JIMO()) { // JIMO跟350一样
                surfaceViewZoomIn(false);
            } else {
                surfaceViewZoomIn(true);
            }
            paintControlPart.setVisibility(View.GONE);
            paintBtn.setVisibility(View.VISIBLE);
        }
        isShowingDeskVideo = false;
    }

    private void initX264Encoder() {
        x264Encoder = new X264Encoder(this, m264DataCallback);
        x264Encoder.init(previewWidth, previewHeight);
        // YV12 uses 12 bits per pixel, so 1280x720 needs 1280*720*12/8 = 1,382,400 bytes.
        byte[] yuvBuffer_64Align = new byte[previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.YV12) / 8];
        x264Encoder.setYuvBuffer(yuvBuffer_64Align);
    }

    private void releaseX264Encoder() {
        if (x264Encoder != null) {
            x264Encoder.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware keys differ per model. Most branches fall through to the default handling,
        // while the camera key and handled volume changes return true.
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA://相机按键
                // Camera key: closes an open picture, or two presses within 1500 ms stop work and
                // close the screen 3000 ms later.
                if (imgLayout.getVisibility() == View.VISIBLE) {
                    hideImgView();
                } else if (System.currentTimeMillis() - lastClickTime < 1500L) {
                    stopWork();
                    handler.sendEmptyMessageDelayed(CLOSE_ACTIVITY, 3000L);
                    ToastUtil.showSimpleToast(this, getResources().getString(R.string.dialog_content_meeting_end), false);
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
                return true;
            case KeyEvent.KEYCODE_ENTER:
                // Enter closes a picture or ends the call on MODEL_MADGAZE. On SFG_400, C220 and
                // JIMO, two presses within 1000 ms zoom an open picture; without a picture, enter
                // toggles the bottom menu.
                if (AppComm.loginSettings.deviceModelType == DeviceModelUtil.MODEL_MADGAZE) {
                    if (imgLayout.getVisibility() == View.VISIBLE) {
                        hideImgView();
                    } else {
                        stopWork();
                        finish();
                    }
                } else if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelLenoveC220() || DeviceModelUtil.isMODEL_JIMO()) {
                    if (imgLayout.getVisibility() == View.VISIBLE) {
                        if (System.currentTimeMillis() - lastClickTime < 1000L) {
                            doubleTapScaleImageView();
                        }
                        lastClickTime = System.currentTimeMillis();
                    } else {
                        if (glassBottomPart.isVisiable()) {
                            glassBottomPart.dissmiss();
                        } else {
                            glassBottomPart.show((parentLayout.getTag() != null));
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_FOCUS:
                if (parentLayout.getTag() != null && imgLayout.getVisibility() != View.VISIBLE) {
                    surfaceViewZoomIn(true);
                    if (DeviceModelUtil.isModelGlxss()) {
                        glassNofiticationTxt.setText(""); //去掉底部字段
                    }
                }
                myCameraManager.startCameraFocus(focus, 0f, 0f, false);
                break;
            case 225:
                // Key code 225 ends the call only on MODEL_XLOONG_SINGLE, while 284 switches
                // camera on every model.
                if (AppComm.loginSettings.deviceModelType == DeviceModelUtil.MODEL_XLOONG_SINGLE) {
                    stopWork();
                    finish();
                }
                break;
            case 284: //切换摄像头
                switchCamera();
                break;
            case KeyEvent.KEYCODE_F2:
                if (DeviceModelUtil.isModelBrirorioPDA()) {
                    takePicSend("快捷键拍照");
                }
                break;
            case KeyEvent.KEYCODE_F3:
                if (DeviceModelUtil.isModelBrirorioPDA()) {
                    setRecorderState();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN://音量减
                // Volume down lowers the software gain by 0.4 while it is above 1.1. The toast
                // shows 100 + (level - 1) * 50 percent, so 1.4 shows 120%.
                if (AppComm.audioSettings.audioEnhanceLevel > 1.1f) {
                    AppComm.audioSettings.audioEnhanceLevel -= 0.4f;
                    AppComm.audioSettings.Save();
                    DorleRexManager.setOutputVolume(AppComm.audioSettings.audioEnhanceLevel);
                    int percentVol = (int) (100 + ((AppComm.audioSettings.audioEnhanceLevel - 1) * 100 * 0.5f));
                    ToastUtil.showSimpleToast(this, getString(R.string.volume_upgrade_notify) + percentVol + "%", true);
                    return true;
                }
                break;
            default:
                break;
            case KeyEvent.KEYCODE_VOLUME_UP://音量加

                // Volume up adds gain only once the system voice-call volume is at its maximum, in
                // 0.4 steps while below 3.0; for example, 2.6 goes to 3.0 (200%). Otherwise the
                // key changes the system volume as usual.
                if (AudioHelper.isNowMaxVolume(this, AudioManager.STREAM_VOICE_CALL)) {
                    if (AppComm.audioSettings.audioEnhanceLevel < 3.0f) {
                        AppComm.audioSettings.audioEnhanceLevel += 0.4f;
                        AppComm.audioSettings.Save();
                        int percentVol = (int) (100 + ((AppComm.audioSettings.audioEnhanceLevel - 1) * 100 * 0.5f));
                        ToastUtil.showSimpleToast(this, getString(R.string.volume_upgrade_notify) + percentVol + "%", true);
                        DorleRexManager.setOutputVolume(AppComm.audioSettings.audioEnhanceLevel);
                    } else {
                        ToastUtil.showSimpleToast(this, getString(R.string.volume_max_notify), true);
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (DeviceModelUtil.isModelBrirorioPDA()) {
                    myCameraManager.zoomIn(handler);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (DeviceModelUtil.isModelBrirorioPDA()) {
                    myCameraManager.zoomOut(handler);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200()) {
                    if (glassBottomPart.isVisiable()) {
                        glassBottomPart.dissmiss();
                    } else {
                        glassBottomPart.show((parentLayout.getTag() != null));
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right zoom on M100, SFG_400 and JIMO, in opposite directions between
                // them, while the menu is closed. On C220 they scroll the message list when it is
                // open.
                if (DeviceModelUtil.isModelM100()) {
                    myCameraManager.zoomIn(handler);
                } else if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isMODEL_JIMO()) {
                    if (!glassBottomPart.isVisiable()) {
                        myCameraManager.zoomOut(handler);
                    }
                } else if (DeviceModelUtil.isModelLenoveC220()) {
                    if (messageLvLayout.getVisibility() == View.VISIBLE) {
                        messageLv.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
                    } else if (!glassBottomPart.isVisiable()) {
                        myCameraManager.zoomOut(handler);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (DeviceModelUtil.isModelM100()) {
                    myCameraManager.zoomOut(handler);
                } else if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isMODEL_JIMO()) {
                    if (!glassBottomPart.isVisiable()) {
                        myCameraManager.zoomIn(handler);
                    }
                } else if (DeviceModelUtil.isModelLenoveC220()) {
                    if (messageLvLayout.getVisibility() == View.VISIBLE) {
                        messageLv.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
                    } else if (!glassBottomPart.isVisiable()) {
                        myCameraManager.zoomIn(handler);
                    }
                }

                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void back() {
        // Checks in order and acts on the first match: the countdown dialog, then the glasses
        // chain (menu, message list, picture, desk video, exit dialog, alarm dialog, double
        // press), or else the phone chain.
        if (countDownDialog.isShowing()) {
            countDownDialog.dismiss();
        } else if (DeviceModelUtil.isModelSFG_400()
                || DeviceModelUtil.isModelLenoveC220()
                || DeviceModelUtil.isModelBT350()
                || DeviceModelUtil.isModelG200()
                || DeviceModelUtil.isMODEL_JIMO()) {
            if (glassBottomPart.isVisiable()) {
                glassBottomPart.dissmiss();
            } else if (messageLvLayout.getVisibility() == View.VISIBLE) {
                messageLvLayout.setVisibility(View.GONE);
            } else if (imgLayout.getVisibility() == View.VISIBLE) {
                hideImgView();
            } else if (myDeskVideoView != null && myDeskVideoView.getVisibility() == View.VISIBLE) {
                hideDeskVideoView();
            } else if (DeviceModelUtil.isModelLenoveC220()) { //弹出确认是否退出会议对话框
                showAlertDialog(30059, getString(R.string.confrim_exit));
            } else if (alarmControllerDialog.isShowing()) {
                simpleDecodeThread.reScan();
                alarmControllerDialog.dismiss();
            } else {
                // Two back presses within 500ms hang up. The pending delayed ZOOM_VIDEO_VIEW message is
                // removed first so it is not handled after the activity finishes.
                if (System.currentTimeMillis() - lastClickTime < 500L) {
                    ToastUtil.showSimpleToast(this, getResources().getString(R.string.hang_up_video_notify), true);
                    handler.removeMessages(ZOOM_VIDEO_VIEW); // 清空计时
                    stopWork();
                    finish();
                } else if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200() || DeviceModelUtil.isMODEL_JIMO()) {
                    // A single press on these models posts ZOOM_VIDEO_VIEW after 500ms; a second press before
                    // then cancels it above.
                    handler.sendEmptyMessageDelayed(ZOOM_VIDEO_VIEW, 1000 / 2);
                }
            }
            lastClickTime = System.currentTimeMillis();
        } else {
            if (imgLayout.getVisibility() == View.VISIBLE) {
                hideImgView();
            } else if ((myDeskVideoView != null) && (myDeskVideoView.getVisibility() == View.VISIBLE)) {
                hideDeskVideoView();
            } else if (DeviceModelUtil.isModelM100() || DeviceModelUtil.isModelM300() || DeviceModelUtil.isCyclops()) {
                stopWork();
                finish();
            } else if (DeviceModelUtil.isModelXloong()) {//用back键切换界面颜色
                changeBackGround();
            } else {
                if (alarmControllerDialog.isShowing()) {
                    simpleDecodeThread.reScan();
                    alarmControllerDialog.dismiss();
                } else if (DeviceModelUtil.isModelDefault() || DeviceModelUtil.isModelXloong()) {
                    showAlertDialog(30059, getString(R.string.confrim_exit));

                } else {
                    if (DeviceModelUtil.isModelGlxss()) {
                        // On Glxss, two presses within 1000 ms hide the live view as a 4 dp square
                        // and show a hint.
                        long now = System.currentTimeMillis();
                        if (now - lastClickTime < 1000L) {
                            surfaceViewZoomOut(Gravity.LEFT);
                            if (DeviceModelUtil.isModelGlxss()) {
                                String notifytext = getResources().getString(R.string.glass_notify_video_window_hide);
                                glassNofiticationTxt.setText(notifytext);
                            }
                        } else {
                            lastClickTime = now;
                        }
                    }
                }
            }
        }
    }

    //切换背景色
    private void changeBackGround() {
        // Toggles between the full video with header and right part, and a shrunk video with both
        // hidden.
        if (isDark) {
            surfaceViewZoomIn(true);
            decodeHeaderPartLayout.setVisibility(View.VISIBLE);
            if (glassRightPart != null) {
                glassRightPart.setVisibility(View.VISIBLE);
            }
        } else {
            surfaceViewZoomOut(Gravity.RIGHT);
            decodeHeaderPartLayout.setVisibility(View.GONE);
            if (glassRightPart != null) {
                glassRightPart.setVisibility(View.GONE);
            }
        }
        isDark = !isDark;
    }

    //本地更新网络速度
    private void updataUINetSpeed(String speed) {
        traficText.setText(speed);
        decodeTraficText.setText(speed);
    }

    /**
     * 开始码流控制 VBR
     */
    private void startVbrControler() {
        // The controller is built only when vbrSwitcher is on and the model is not SFG_400 or
        // JIMO. It adjusts all three encoders, and the media worker gets a reference to it.
        if (AppComm.videoSetting.vbrSwitcher) {
            if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isMODEL_JIMO()) { // JIMO跟350一样
                AppComm.videoSetting.vbrSwitcher = true;   //该机型不启动码流控制
                AppComm.videoSetting.save();
                return;
            }

            vbrControler = new VBRControler(avcEncoder, x264Encoder, glEncoder); //申请对象
            mediaWorker.setVbrControler(vbrControler); //通知码流发送层的网络带宽测试
            vbrControler.start();
            if (vbrControler != null) {
                vbrControler.setBitrateChangeCallback(new VBRControler.OnBitrateChangeCallback() {
                    @Override
                    public void onBitrateChange(int curBitrate, int curLevel) {
                        // Runs on the controller's thread, so the level is passed to the handler
                        // as message UPDATE_UPLOAD_ICON with arg1 holding it, and the UI is changed there.
                        LogUtil.e(TAG, "curBitrate :" + curBitrate + "curLevel: " + curLevel);
                        Message msg = new Message();
                        msg.what = UPDATE_UPLOAD_ICON;
                        msg.arg1 = curLevel;
                        handler.sendMessage(msg);
                    }
                });
            }
        }
    }

    /**
     * 显示下载进度窗口
     * 下载完成后 显示图片
     *
     * @param view   activity parentview
     *
     * @param url 下载地址
     */
    private void showDownloadDialog(View view, String url) {
        // 只创建一次弹窗
        if (downloadPopupWindow == null) {
            downloadPopupWindow = new DownloadPopupWindow(view, this,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            downloadPopupWindow.dismissWindow();
                            simpleDecodeThread.reScan();
                        }
                    });
        }
        // When the download finishes, the picture opens and is sent automatically; the window's
        // close button restarts scanning.
        downloadPopupWindow.showPopupWindow(url, getResources().getString(R.string.download_popup_title), new DownloadPopupWindow.DownloadCallback() {
            @Override
            public void onFininshed(String path, String fileName) {
                showImgView(path, true, false);
                downloadPopupWindow.dismissWindow();
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMsg<Object> msg) {
        // EventBus messages arrive on the main thread. The payload is used as a String when it is
        // one and is null otherwise, so codes that expect text must receive a String.
        String str = null;
        try {
            str = (String) msg.getMessage();
        } catch (Exception e) {
        }
        switch (msg.getCode()) {
            case 1:
                // Code 1 carries "id|name" or just "id". The pending invite timer is cancelled and
                // the user is added to the list, with the last flag true only for the meeting
                // owner.
                MyCountDownTimer myCountDownTimer = this.myCountDownTimer;
                if (myCountDownTimer != null){
                    myCountDownTimer.cancel();
                    this.myCountDownTimer = null;
                }

                String[] infos = str.split("\\|");
                String sourceID = infos[0];
                String sourceDisplayName = null;
                if (infos.length > 1)
                    sourceDisplayName = infos[1];
                else
                    sourceDisplayName = infos[0];

                if (sourceID.equals(curAnchorID)) {
                    meetingUserListAdapter.addInvitedUserInMap(sourceDisplayName, sourceID, true, true);
                } else {
                    meetingUserListAdapter.addInvitedUserInMap(sourceDisplayName, sourceID, true, false);
                }

                break;

            case 2:
                if (str != null) {
                    String[] userInfo = str.split("\\|");
                    meetingUserListAdapter.removeInvitedUserInMap(userInfo[0]);
                }
                break;

            case 4://停止通话
                // Code 4: the last "|"-separated field is compared with meetingID, and only a
                // match ends the call.
                String[] stopSessioninfos = str.split("\\|");
                String deviceId = stopSessioninfos[stopSessioninfos.length - 1];
                if (meetingID.equals(deviceId)) {
                    ToastUtil.showSimpleToast(MeetingActivityPro.this, this.getResources().getString(R.string.dialog_content_meeting_end), false);
                    stopWork();
                    // On Glxss devices finishing is left to handler message CLOSE_ACTIVITY after 3000 ms
                    // instead of closing at once.
                    if (DeviceModelUtil.isModelGlxss()) {
                        handler.sendEmptyMessageDelayed(CLOSE_ACTIVITY, 3000);
                    }else {
                        finish();
                    }
                }
                break;

            case 3002:
                ToastUtil.showSimpleToast(MeetingActivityPro.this, getResources().getString(R.string.dialog_content_meeting_end), true);
                stopWork();
                finish();
                break;

            case 3004:
                ToastUtil.showSimpleToast(MeetingActivityPro.this, str, true);
                myCameraManager.zoomIn(handler);
                break;

            case 3005:
                ToastUtil.showSimpleToast(MeetingActivityPro.this, str, true);
                myCameraManager.zoomOut(handler);
                break;

            case 3006:
                ToastUtil.showSimpleToast(MeetingActivityPro.this, str, true);
                stopWork();
                finish();
                break;

            case 501:
            case 801:
                // On glasses, an IMG line wakes the screen, closes whatever is open and shows the
                // picture from its third field; "IMG:Ann:/p/a.jpg:1920:1080" shows /p/a.jpg. Four
                // models close it after a 15 s countdown. Every line also goes to the message
                // list.
                if(AppComm.loginSettings.deviceModelType != 0){
                    if (str!=null && str.startsWith("IMG")) {
                        AppComm.wakeUp();
                        if (imgLayout.getVisibility() == View.VISIBLE) {
                            hideImgView();
                        }
                        if (myDeskVideoView != null && myDeskVideoView.getVisibility() == View.VISIBLE)
                        {
                            hideDeskVideoView();
                        }
                        String ImgName = str.split(":")[2];
                        showImgView(ImgName,false,false);
                        if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelBT350()
                                || DeviceModelUtil.isModelGlxss() || DeviceModelUtil.isMODEL_JIMO()) {
                            countDownDialog.show(15000L,getResources().getString(R.string.pic_count_down_close_notify),new CountDownDialog.CountFininshListener() {
                                @Override
                                public void onCountFinish() {
                                    hideImgView();
                                }
                            });
                        }
                        setSystemMsg(str);
                    } else {
                        setSystemMsg(str);
                    }
                }else {
                    setSystemMsg(str);
                }
                break;

            case 3003:// 拍照上传
                ToastUtil.showSimpleToast(MeetingActivityPro.this, str, true);
                takePicSend("\u8bed\u97f3\u63a7\u5236\u62cd\u7167");
                break;
            case 3007:
                ToastUtil.showSimpleToast(MeetingActivityPro.this, str, true);
                myCameraManager.cameraFlash(true,lightImg);

                break;
            case 3008:
                ToastUtil.showSimpleToast(MeetingActivityPro.this, str, true);
                myCameraManager.cameraFlash(false,lightImg);

                break;
            case 3010:
                ToastUtil.showSimpleToast(MeetingActivityPro.this, str, true);
                switchCamera();
                break;
            case 21001:
                // 界面创建后5秒内忽略切换
                if (System.currentTimeMillis() - activityCreateTimeMillis > 5000) {
                    MyLog.d(TAG, "-------------------------------------111111111");
                    switchCamera();
                }
                break;

            case 21002:
                if (System.currentTimeMillis() - activityCreateTimeMillis > 5000) {
                    MyLog.d(TAG, "-------------------------------------111111110");
                }
                switchCamera();

                break;

            case 504:
                // Code 504 carries a remote command string, which goes through the permission
                // checks with no prior permit.
                excuteCommand(str,false);
                break;
            case 700:
                faceInfoTestDialog.show(null, str);
                break;
            case 800:
                if (downloadPopupWindow == null) {
                    downloadPopupWindow = new DownloadPopupWindow(meetingLayout, this, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            downloadPopupWindow.dismissWindow();
                        }

                    });
                }
                downloadPopupWindow.showPopupWindow(str, "\u6b63\u5728\u52a0\u8f7d\u4eba\u8138\u4fe1\u606f", new DownloadPopupWindow.DownloadCallback() {

                    @Override
                    public void onFininshed(String filePath, String fileName) {
                        // The face picture is uploaded and announced only when it differs from the
                        // last one or the dialog was closed; the dialog always shows it.
                        if (!filePath.equals(lastFilePath) || !faceInfoTestDialog.isShowing()) {
                            EventBus.getDefault().post(new EventBusMsg<>(4001, "\u8bc6\u522b\u5230\u4eba\u8138"));
                            // 识别到人脸声音提醒
                            AppComm.playNotifySound(AppComm.SoundBeepId, 4);
                            sendPic(filePath,false);
                        }
                        lastFilePath = filePath;
                        faceInfoTestDialog.show(filePath, null);
                        downloadPopupWindow.dismissWindow();
                    }

                });
                break;

            case 502:
                showImportantMsg(str);
                break;

            case 5001:
                stopWork();
                break;

            case 7000:
                ToastUtil.showSimpleToast(this, "\u8bc6\u522b\u6210\u529f", true);
                // Code 7000 expects selfCheckNotifyDialog to exist, that is, a self-check dialog
                // shown earlier.
                selfCheckNotifyDialog.delayZoomIn();
                if (parentLayout.getTag() != null) {
                    surfaceViewZoomIn(true);
                }
                break;
            case 10009:
                ToastUtil.showSimpleToast(this, getResources().getString(R.string.no_microphone), true);
                break;
            default:
                break;
        }
    }

    private void initScreenLockLayout() {
        // Built only on phone-style default models. A tap locks the screen and a long press
        // unlocks it.
        lockBtn = (ImageView) findViewById(R.id.lockScreenIv);
        unlockBtn = (ImageView) findViewById(R.id.unlockScreenIv);
        unlockNotification = (TextView) findViewById(R.id.unlockScreenNotificationTv);
        screenCoverLayout = (RelativeLayout) findViewById(R.id.screenCoverLayout);
        lockBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                lockScreen();
            }
        });
        unlockBtn.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                unlockScreen();
                return true;
            }
        });
    }

    private void lockScreen() {
        // The cover hides the screen, and the live view's touch listener is removed, so taps no
        // longer focus or drag. In app mode 80101 the cover is black and shows no hint.
        unlockBtn.setBackground(getResources().getDrawable(R.drawable.lock_icon));
        if (Defines.APP_MODE == 80101) {
            unlockBtn.setBackground(getResources().getDrawable(R.drawable.lock_icon_black));
            unlockNotification.setVisibility(View.GONE);
            screenCoverLayout.setBackground(getResources().getDrawable(R.color.black));
        }
        screenCoverLayout.setVisibility(View.VISIBLE);
        parentLayout.setOnTouchListener(null);
    }

    private void unlockScreen() {
        // Restores the touch listener and plays a notification sound.
        unlockBtn.setBackground(getResources().getDrawable(R.drawable.unlock_icon));
        screenCoverLayout.setVisibility(View.GONE);
        parentLayout.setOnTouchListener(this);
        AppComm.playNotifySound(0, 3);
    }

    private void showImportantMsg(String str) {
        importantMsgLayout.setText(str);
    }

    private void toggleControlPartVisilablity() {

        // Acts only while a USB camera is attached, showing or hiding the user strip and the right
        // controls together.
        if (AppComm.baseSet.isUsbCameraAttach) {

            if (isRightControlPartVisable) {

                meetingUserLv.setVisibility(View.VISIBLE);
                rightControlPart.setVisibility(View.VISIBLE);
            } else {
                meetingUserLv.setVisibility(View.INVISIBLE);
                rightControlPart.setVisibility(View.INVISIBLE);
            }

        }

    }

    private void handleCommandForGlass(int code, Object message) {
        // Forwards the command only when a USB device monitor exists.
        if(AppComm.mUsbDeviceMonitor != null)
            AppComm.mUsbDeviceMonitor.handleCommandForGlass(code, message);
    }

    private class GraffitiGestureListener extends TouchGestureDetector.OnTouchGestureListener {

        /**
         * Focus point of the previous scale event. It is null right after a pinch begins, so the
         * first event does not pan.
         */
        private Float mLastFocusX;
        private Float mLastFocusY;

        private float mTouchCentreX;
        private float mTouchCentreY;
        private float mToucheCentreXOnGraffiti;
        private float mToucheCentreYOnGraffiti;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are the old minus the new positions, so subtracting them
            // moves the picture with the finger.
            mGraffitiView.setTrans(mGraffitiView.getTransX() - distanceX, mGraffitiView.getTransY
                    () - distanceY);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mLastFocusX = null;
            mLastFocusY = null;

            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mTouchCentreX = detector.getFocusX();
            mTouchCentreY = detector.getFocusY();

            // The pinch centre is converted to picture coordinates, so zooming keeps that point in
            // place.
            mToucheCentreXOnGraffiti = mGraffitiView.toX(mTouchCentreX);
            mToucheCentreYOnGraffiti = mGraffitiView.toY(mTouchCentreY);

            //处理多点触控移动
            if (mLastFocusX != null && mLastFocusY != null) {
                final float dx = mTouchCentreX - mLastFocusX;
                final float dy = mTouchCentreY - mLastFocusY;

                mGraffitiView.setTrans(mGraffitiView.getTransX() + dx, mGraffitiView.getTransY() + dy);
            }

            // 处理缩放
            float scale = mGraffitiView.getScale() * detector.getScaleFactor();
            // 最大放大4倍
            if (scale > 4) {
                scale = 4f;
            } else if (scale < 1) {
                scale = 1f;
            }
            mGraffitiView.setScale(scale, mToucheCentreXOnGraffiti, mToucheCentreYOnGraffiti);

            mLastFocusX = mTouchCentreX;
            mLastFocusY = mTouchCentreY;

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e){
            // A double tap uses the same 1x/2x toggle as the enter key on the glasses.
            doubleTapScaleImageView();
            return true;
        }
    }
}
