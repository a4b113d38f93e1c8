package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.hzw.graffiti.GraffitiParams;
import cn.hzw.graffiti.GraffitiView;
import cn.hzw.graffiti.TouchGestureDetector;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.adapter.MessageListViewAdapter;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.annotion.TranslucentImgBar;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.dialog.AlarmControllerDialog;
import brirorio.helpermax.dialog.EffectsControlorDialog;
import brirorio.helpermax.dialog.FaceInfoTestDialog;
import brirorio.helpermax.dialog.ObdDialog;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.glass.barcode.simpledecode.SimpleDecodeThread;
import brirorio.helpermax.glass.barcode.zxing.ScanListener;
import brirorio.helpermax.listener.MyFaceDetectListener;
import brirorio.helpermax.mvp.view.IMeetingTimeoutView;
import brirorio.helpermax.util.AvcEncoder;
import brirorio.helpermax.util.CpuControlThread;
import brirorio.helpermax.util.GLEncoder;
import brirorio.helpermax.util.VBRControler;
import brirorio.helpermax.util.X264Encoder;
import brirorio.helpermax.util.camera.MyCameraManager;
import brirorio.helpermax.util.camera.SensorControler;
import brirorio.helpermax.util.dialog.MyProgressDialog;
import brirorio.helpermax.util.grafika.CameraGLESRenderer;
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
import brirorio.yunnantaian.dialog.SelfCheckNotifyDialog;

@TranslucentImgBar
@BindEventBus
public class MeetingActivityPro extends BaseActivity implements
        View.OnClickListener, SurfaceHolder.Callback,
        WvpChannel.IChannelEventCallback, View.OnTouchListener,
        IMeetingTimeoutView {

    // 倒计时结束后将受邀用户从邀请列表中移除
    public class MyCountDownTimer extends CountDownTimer{

        private String mUserID;

        /**
         * millisInFuture sets when the invitation expires; countDownInterval only sets how often
         * onTick runs, and onTick does nothing here. Only userID is kept from the arguments.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval, String userID, int targetDeviceType) {
            super(millisInFuture, countDownInterval);
            mUserID = userID;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            
        }

        @Override
        public void onFinish() {
            // CountDownTimer delivers onFinish on the thread that created the timer, so the
            // adapter's invited-user map is changed from that thread. The timer itself never
            // cancels; if it is cancelled, onFinish does not run and the user stays in the map.
            MeetingActivityPro.this.meetingUserListAdapter.removeInvitedUserInMap(mUserID);
        }
    }

    /**
     * This is a static field, so it belongs to the class, not to one object. Any code that reads
     * it sees whichever activity object was last stored here, which can be null.
     */
    public static MeetingActivityPro instance;
    private static final String TAG = MeetingActivityPro.class.getSimpleName();
    private long activityCreateTimeMillis;
    private AlarmControllerDialog alarmControllerDialog;
    private RelativeLayout asyncScreenOnLayout;
    private AvcEncoder avcEncoder;
    private BatteryView batteryView;
    private TextView bitratePercentTv;
    private Animation bottomInAnim;
    private Animation bottomOutAnim;
    private LinearLayout bottomPartLayout;
    LinearLayout colorLayout;
    private CountDownDialog countDownDialog;
    private CpuControlThread cpuControl;
    private String curAnchorID;
    private String curAnchorName;
    // 当前高度
    private int curPicHeight;
    // 当前宽度
    private int curPicWidth;
    private String curRoutID;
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
    private int decodeVideoHeight;
    MyDecodeVideoView decodeVideoView;
    private int decodeVideoWidth;
    private ImageView decodeZoomIn;
    private ImageView decodeZoomOut;
    private DeskVideoWorker deskVideoWorker;
    int downX;
    int downY;
    private DownloadPopupWindow downloadPopupWindow;
    private ImageView effectsControlIV;
    private EffectsControlorDialog effectsControlorDialog;
    private FaceInfoTestDialog faceInfoTestDialog;
    private GLEncoder glEncoder;
    private GLSurfaceView glSurfaceView;
    private LinearLayout glassBottomNotify;
    private GlassBottomPart glassBottomPart;
    private TextView glassNofiticationTxt;
    private LinearLayout glassRightPart;
    private ImageView glassStopVideoBtn;
    LinearLayout imgLayout;
    private ImportantMsgLayout importantMsgLayout;
    private boolean isDark;
    private boolean isPaintMode;
    private boolean isRightControlPartVisable;
    private boolean isShowingDeskVideo;
    private boolean isSurfaceAdded;
    private boolean isSwitchingCamera;
    private boolean isZoomingWindow;
    private Button jimoEnter;
    private long lastClickTime;
    private long lastSetResulotion;
    private long lastSwitchTimeMillis;
    int lastX;
    int lastY;
    private ImageView lightImg;
    private ImageView lockBtn;
    GraffitiView mGraffitiView;
    private MaterialDialog mMaterialDialog;
    private TouchGestureDetector mTouchGestureDetector;
    private ImageView markImg;
    private MediaWorker mediaWorker;
    private RelativeLayout meetingLayout;
    private MeetingUserListAdapter meetingUserListAdapter;
    private HorizontalListView meetingUserLv;
    private ListView messageLv;
    private ImageView messageLvCloseBtn;
    private LinearLayout messageLvLayout;
    private ImageView messageLvOpenBtn;
    int moveX;
    private RelativeLayout msgCoverLayout;
    private ArrayList<String> msgListData;
    private MessageListViewAdapter msgLvAdapter;
    private MyCameraManager myCameraManager;
    private MyCountDownTimer myCountDownTimer;
    MyDecodeVideoView myDeskVideoView;
    private MyProgressDialog myProgressDialog;
    private TextView netWorkStateTv;
    private ImageView networkMarkTv;
    private ImageView newMessageMarkIv;
    private LinearLayout noSignalLayout;
    private ObdDialog obdDialog;
    private Chronometer offlineChronometer;
    private LinearLayout offlineChronometerLayout;
    private CheckBox offlineFlashBtn;
    private ImageView offlineRecImg;
    private CheckBox offlineRecordBtn;
    private FrameLayout offlineRightControlPart;
    private ImageView offlineSwitchCameraBtn;
    private OfflineWorker offlineWorker;
    private FrameLayout onlineRightControlPart;
    private TextView onlineUserCountTv;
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
    private RelativeLayout receivedPicLayout;
    private ImageView recorderImg;
    private LinearLayout rightControlPart;
    private FrameLayout rootFrameLayout;
    private RelativeLayout screenCoverLayout;
    private SelfCheckNotifyDialog selfCheckNotifyDialog;
    private EditText sendTxtEdt;
    private SensorControler sensorControler;
    SimpleDecodeThread simpleDecodeThread;
    private BrirorioRect brirorioRect;
    private ImageView statusBarControlBtn;
    private ImageView stopVideoBtn;
    private SurfaceHolder surfaceHolder;
    private ImageView switchCameraImg;
    private ImageView takePicBtn;
    private TextView traficText;
    private ImageView unlockBtn;
    private TextView unlockNotification;
    private ImageView uploadSpeedIv;
    private SurfaceView usbSurfaceView;
    private VBRControler vbrControler;
    private Chronometer videoChronometer;
    private ImageView videoCover;
    private ImageView winCloseBtn;
    private X264Encoder x264Encoder;
    private VerticalSeekBar zoomBar;
    private TextView zoomLevelTv;
    // 每次缩放的步长：最大缩放级别的十分之一
    private int stepProgress = (int) (AppComm.baseSet.maxZoom * 0.1F);
    /**
     * Zoom progress starts at 0, so the first zoom step always starts from the unzoomed level.
     */
    private int curProgress = 0;
    /**
     * Starts true, so the first state check treats the chronometer as changed.
     */
    private boolean isChrometerChange = true;
    /**
     * Starts true, so the recorder is treated as open until code sets this to false.
     */
    private boolean isRecorderopen = true;
    private boolean isLightOn = false;
    private boolean isFullWindow = false;
    /**
     * These message-code ints are final with no initializer. Java therefore requires every
     * constructor to assign each one exactly once. Otherwise the class does not compile.
     */
    private final int GET_ONLINE_USER_LIST_FINISHED;

    private final int GET_MEETING_USER_LIST_FINISHED;

    private final int SEND_FILE_FINISHED;

    private final int DELAY_START_CPU_CONTROL; // 延时启动CPU降频线程

    private final int DELAY_JOIN_MEETING; // 延时加入会议

    private final int UPDATE_UPLOAD_ICON; // 更新上传中的图标

    private final int UPDATE_NET_SPEED; // 更新网络实时速度

    private final int CLOSE_ACTIVITY; // 关闭Activity

    private final int SAVE_PIC_FINISHED;

    private final int DELAY_START_DESK_SHARE;

    private final int DELAY_PAUSE_ENCODER;

    private final int DELAY_START_PREVIEW; // 延时开启预览

    private final int DELAY_HIDE_MSG_LISTVIEW; // 延时隐藏消息列表

    private final int ZOOM_VIDEO_VIEW; // 将视频放大至最大

    private final int HIDE_IMPORTANT_MSG; // 隐藏重要消息

    private final int SHOW_SELF_CHECK_DIALOG; // 显示异常警告提示

    private final int ZOOM_OUT_VIDEO_VIEW; // 缩小视频
    /**
     * This field is separate from isLightOn above. Writing one does not update the other, so code
     * that reads one must not expect changes made to the other.
     */
    private boolean isLigthOn;
    private boolean isMarkMode;
    private boolean isShootingMode;

    /**
     * Like the message codes, these final color ints must be set once in every constructor. They
     * are not compile-time constants, so they cannot be used as switch case labels.
     */
    private final int COLOR_RED;

    private final int COLOR_YELLOW;

    private final int COLOR_GREEN;

    private final int COLOR_BLUE;

    private final int COLOR_PURPLE;

    private final int COLOR_PINK;

    private boolean isDeskShareStreamOn;

    /**
     * Maps a user ID to a flag. A missing key and a key mapped to false are distinct states, and
     * get() returns null for a missing key.
     */
    private Map<String, Boolean> controlPermitIdsMap;

    private Map<String, Boolean> takePicPermitIdsMap;

    private boolean isCheckBoxChecked;

    private boolean isShowNetLevel;

    private int curRecordMode;
    private boolean mIsUSBCameraAttach;

    /**
     * Lint warns when a Handler is declared as a non-static inner or anonymous class of an
     * activity. This annotation only silences that warning and does not change how the handler
     * behaves.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;
    SensorControler.CameraFocusListener focusListener;
    String targetID;
    String targetDisplayName;
    String sourceUserID;
    String meetingID;
    String curGroupID;
    GraffitiParams mGraffitiParams;
    private Defines.OnWorkStateListener workStateListener;
    private Camera.AutoFocusCallback focus;
    private MyFaceDetectListener faceDetectListener;
    private BatteryView.PowerChangeCallback powerChangeCallback;
    private boolean isFirstTime;
    /**
     * This byte array is a reused scratch buffer for YUV frame data. Its required length depends
     * on the preview size, so it must be resized whenever previewWidth or previewHeight changes.
     */
    private byte[] tempYUVdata;
    private Camera.PreviewCallback previewCallback;
    private CameraGLESRenderer.RenderCallback renderCallback;
    private WvpChannel meetingChannel;
    private List<UserInfo> onlineUsers;
    private Camera.PictureCallback pictureEdit;
    private Camera.PictureCallback pictureSend;
    String tempFilePath;
    private Camera.PictureCallback picturePause;
    String fileID;
    /**
     * Like the int codes, these final scale limits must be assigned in every constructor. Nothing
     * else can change them afterwards.
     */
    private final float mMaxScale;
    private final float mMinScale;
    private DeskVideoWorker.VideoDataCallback deskVideoCallBack;
    private Defines.OnOut246DataCallback m264DataCallback;
    private String lastFilePath;
    ScanListener barcodeScanListener;

}
