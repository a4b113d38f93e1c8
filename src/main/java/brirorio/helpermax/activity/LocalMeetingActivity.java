/*
 * Runs a two-device local-network video session, with the role set by the "isShootingSide" intent
 * extra. The shooting side connects as a TCP client to the "ipAddress" extra on port 1112,
 * previews and encodes camera frames, and queues the encoded video into a LANMediaWorker. The
 * viewing side listens on port 1112 and hands MyDecodeVideoView to its LANMediaWorker for display.
 * On either side the connected socket reaches the LAN worker through mHandler, and camera commands
 * travel as RouteMessageRequest objects on EventBus before excuteRemoteControl turns them into
 * MyCameraManager calls. Inviting an online user starts a server meeting, and LAN audio and video
 * then go into a MediaWorker, while captured pictures are saved, listed and uploaded as meeting
 * files.
 */
package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.brirorio.helpermaxsdk.R;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.activity.uicontrol.MeetingActivityHelper;
import brirorio.helpermax.adapter.MessageListViewAdapter;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.annotion.TranslucentImgBar;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.entity.LoginSettings;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.eventbus.entity.EventLANMsg;
import brirorio.helpermax.lan.bean.TcpClient;
import brirorio.helpermax.lan.bean.TcpServer;
import brirorio.helpermax.lan.callbacks.SocketStateCallback;
import brirorio.helpermax.util.AvcEncoderPro;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.FileUtil;
import brirorio.helpermax.util.GLEncoder;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.NewCoreConnectionTestUtil;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.camera.CameraParamters;
import brirorio.helpermax.util.camera.MyCameraManager;
import brirorio.helpermax.util.grafika.CameraGLESRenderer;
import brirorio.helpermax.widget.HorizontalListView;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.helpermax.widget.MyPopupWindow;
import brirorio.helpermax.widget.adapter.MeetingUserListAdapter;
import brirorio.helpermax.worker.LANMediaWorker;
import brirorio.helpermax.worker.MediaWorker;
import brirorio.wvp.messages40.ChannelDisconnectRequest;
import brirorio.wvp.messages40.FileUploadResponse;
import brirorio.wvp.messages40.GetMeetingInfoResponse;
import brirorio.wvp.messages40.MediaPackageAudio;
import brirorio.wvp.messages40.MediaPackagePictrue;
import brirorio.wvp.messages40.MediaPackageVideo;
import brirorio.wvp.messages40.MeetingInviteResponse;
import brirorio.wvp.messages40.MeetingStartResponse;
import brirorio.wvp.messages40.RouteMessageRequest;
import brirorio.wvp.messages40.StreamBlock;
import brirorio.wvp.messages40.WvpMessage;

/**
 * The activity implements SurfaceHolder.Callback for the GLSurfaceView that only the shooting side
 * creates, and OnClickListener for its control buttons, the send button and the background layout.
 * The API floor also covers the isDestroyed call that the TCP client's retry loop makes.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
@BindEventBus
@TranslucentImgBar
public class LocalMeetingActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Static handle to the running activity. onCreate sets it, and the teardown thread in
     * releaseAndExit clears it about a second after exit starts, so during that window it can
     * still point at a finishing activity.
     */
    public static LocalMeetingActivity instance;
    private RelativeLayout parentLayout;

    /**
     * Built from the runtime class name, so a subclass would log under its own name.
     */
    private String TAG = getClass().getName();
    private FrameLayout displayPartLayout;
    private MeetingUserListAdapter meetingUserListAdapter;
    private HorizontalListView meetingUserLv;

    /**
     * Handler codes for a connected socket: 100 is sent when this device, as server, accepts a
     * client, and 101 when this device, as client, reaches the server. Both start the LAN worker
     * in the same way.
     */
    private static final int HANDLER_MSG_CLIENT_CONNECTED = 100;
    private static final int HANDLER_MSG_SERVER_CONNECTED = 101;
    /**
     * Sent after getOnlineUserListData replaces the contents of onlineUsers, so that the popup is
     * refreshed on the handler's thread.
     */
    private static final int GET_ONLINE_USER_LIST_FINISHED = 200;

    private MyDecodeVideoView myDecodeVideoView;
    /**
     * The first surfaceCreated only starts the preview. Later calls, which happen when the surface
     * is recreated, reset the camera first.
     */
    private boolean isFirstTime = true;

    private LinearLayout controlBtnLayout;
    private ImageView micControlIv, switchCameraIv, lightImgIv, takePicIv, zoomInIv, zoomOutIv;
    private LANMediaWorker localAreaMediaWorker;
    private ListView messageLv;
    private TextView msgSendBtn;
    private EditText sendTxtEdt;
    private LinearLayout sendTxtLayout;

    /**
     * isMicOn mirrors the recorder state that controlMic toggles. isLandspace is set to true only
     * on the viewing side.
     */
    private boolean isMicOn = true, isLandspace;

    private TextView zoomLevelTv;

    private ServerSocket mServerSocket;
    private Socket mSocket;

    /**
     * Zoom step of one tenth of the maximum zoom, truncated: a maxZoom of 30 gives 3, and a
     * maxZoom of 9 gives 0. AppComm.baseSet must already exist when the activity object is
     * constructed, because this initializer reads it.
     */
    private int stepProgress = (int) (AppComm.baseSet.maxZoom * 0.1f);//每一次缩放级数;
    private int curProgress = 0;

    private boolean isLightOn = false;
    /**
     * Time of the last accepted camera switch. switchCamera ignores requests that come less than
     * 2000 ms later.
     */
    private long lastSwitchTimeMillis;
    private Animation bottomInAnim, bottomOutAnim;
    private String curAnchorID;
    //记录当前拍照分辨率
    private int curPicWidth, curPicHeight;
    /**
     * Holds width*height of the last picture resolution applied, so a repeat of the same "w,h"
     * command skips reconfiguring the camera.
     */
    private long lastSetResulotion;
    private MediaWorker mediaWorker;

    /**
     * Preview and encode size shared by the camera parameters, both encoders and every MediaWorker
     * created here.
     */
    private int previewWidth = 640;
    private int previewHeight = 480;

    /**
     * meetingID stays null until the meeting-start response (type 1072) arrives, and
     * stopWLANMeidaWoker sets it back to null. Several paths check it to decide whether a server
     * meeting exists.
     */
    private String meetingID, channelID;
    private GLEncoder glEncoder;
    private AvcEncoderPro avcEncoderPro;

    /**
     * Created only on the shooting side and null on the viewing side. Camera commands from
     * excuteRemoteControl dereference it directly.
     */
    private MyCameraManager myCameraManager;

    /**
     * Exists only on the shooting side. It is added full-size to parentLayout and is the surface
     * that the GL encoder and renderCallback draw on.
     */
    private GLSurfaceView glSurfaceView;


    List<UserInfo> roomUserList = new ArrayList<>();//房间内已邀请的用户列表
    private ArrayList<String> msgListData;
    private MessageListViewAdapter msgLvAdapter;

    MaterialDialog mMaterialDialog;

    private TcpServer tcpServer;

    /**
     * At most one pending-invite timer is kept. Starting a new invite finishes the old timer
     * first, so the earlier pending user is removed.
     */
    private MyCountDownTimer myCountDownTimer;
    private MyPopupWindow onlineUsersPopupWindow;
    /**
     * Filled in place by getOnlineUserListData and read by position in the popup's item-click
     * handler, so a position beyond its size is ignored there.
     */
    private List<UserInfo> onlineUsers = new ArrayList<>();
    private boolean isShootingSide;//是否主动方（拍摄端）

    private TcpClient tcpClient;
    /**
     * Set at the start of releaseAndExit so that onDestroy, which runs after the finish() call,
     * does not tear down a second time.
     */
    private boolean isReleased;

    /**
     * Window flags keep the screen on, wake it, and show the activity over the lock screen.
     * initView must run before initData, because initData configures the list, layouts and decode
     * view that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_local_meeting);
        initView();
        initData();
    }

    /**
     * Teardown is skipped when the activity is only being recreated for a configuration change,
     * such as the orientation request in initData or changeOrientation, or when releaseAndExit has
     * already run.
     */
    @Override
    protected void onDestroy() {
        if (!isReleased && !isChangingConfigurations()) {
            releaseAndExit();
        }
        super.onDestroy();
    }

    /**
     * Teardown is split across two threads. The blocking part (stopping meeting upload and LAN
     * work, then closing TCP client and server after a one-second pause) runs on a new thread. The
     * camera and encoder are released on the calling thread before finish().
     */
    private void releaseAndExit() {
        isReleased = true;
        new Thread() {
            @Override
            public void run() {
                super.run();
                // A non-null meetingID means startWLANMediaWorker may have run. stopWLANMeidaWoker
                // nulls meetingID before it nulls mediaWorker, so this guard does not reach a
                // worker it has already discarded.
                if (meetingID != null) {
                    //停止编码工作
                    mediaWorker.stopUploadWork();
                }
                localAreaMediaWorker.stopLocalAearWork();
                // Waits a second after the LAN work is stopped and before the TCP endpoints are
                // closed, so this thread outlives finish() by about that long.
                SystemClock.sleep(1000);
                stopTcpServer();
                stopTcpClient();
                LogUtil.e(TAG, "本地会议结束");
                instance = null;
            }
        }.start();
        // myCameraManager is null on the viewing side, so only the shooting side releases a camera
        // here.
        if (myCameraManager != null) {
            myCameraManager.releaseCamera();
            myCameraManager.release();
        }
        // releaseEncoder picks the encoder by the same device-model test as initEncoder. On the
        // viewing side neither encoder was created, and both release methods check for null.
        releaseEncoder();
        finish();
    }

    /**
     * Looks up the views and connects the listeners. The click listeners all go to onClick, and a
     * tap on parentLayout toggles the control bar.
     */
    private void initView() {
        myDecodeVideoView = (MyDecodeVideoView) findViewById(R.id.myDecodeView);
        parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
        meetingUserLv = (HorizontalListView) findViewById(R.id.meetingUserLv);
        displayPartLayout = (FrameLayout) findViewById(R.id.displayPartLayout);
        micControlIv = (ImageView) findViewById(R.id.micControlImg);
        switchCameraIv = (ImageView) findViewById(R.id.switchCameraImg);
        lightImgIv = (ImageView) findViewById(R.id.lightImg);
        takePicIv = (ImageView) findViewById(R.id.takePicImg);
        zoomInIv = (ImageView) findViewById(R.id.zoomInImg);
        zoomOutIv = (ImageView) findViewById(R.id.zoomOutImg);
        zoomLevelTv = (TextView) findViewById(R.id.zoom_level_tv);
        messageLv = (ListView) findViewById(R.id.messageLv);
        messageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object oMsg = view.getTag(R.id.tag_second);
                if (oMsg != null && oMsg.toString().startsWith("IMG")) {
                    String path = oMsg.toString().split(":")[1];
                }
            }
        });
        sendTxtEdt = (EditText) findViewById(R.id.sendTxtEdt);
        // The action isn't checked, so one Enter press can call sendTxtMsg on both key down and
        // key up. The second call finds the field already cleared and sends nothing. Returning
        // false lets the EditText handle the key as well.
        sendTxtEdt.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendTxtMsg();
                }
                return false;
            }
        });
        msgSendBtn = (TextView) findViewById(R.id.sendBtn);
        controlBtnLayout = (LinearLayout) findViewById(R.id.controlBtnLayout);
        sendTxtLayout = (LinearLayout) findViewById(R.id.sendTxtLayout);
        micControlIv.setOnClickListener(this);
        switchCameraIv.setOnClickListener(this);
        lightImgIv.setOnClickListener(this);
        takePicIv.setOnClickListener(this);
        zoomInIv.setOnClickListener(this);
        zoomOutIv.setOnClickListener(this);
        msgSendBtn.setOnClickListener(this);
        parentLayout.setOnClickListener(this);
    }

    /**
     * 发送文本消息
     */
    private void sendTxtMsg() {
        // Hides the soft keyboard through the token of the currently focused window before the
        // text is read and sent.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        String content = sendTxtEdt.getText().toString();
        // Empty input is not sent, but the field is cleared either way.
        if (!"".equals(content)) {
            sendRouteMsg(content);
        }
        sendTxtEdt.setText("");
    }


    @Override
    public void onBackPressed() {
        // Back doesn't leave directly. Dialog 30059 asks for confirmation, and its positive button
        // calls releaseAndExit.
        showAlertDialog(30059, getString(R.string.confrim_exit));
    }

    /**
     * Flips between portrait and landscape based on the current configuration. A new requested
     * orientation may recreate the activity, and onDestroy then skips teardown because
     * isChangingConfigurations is true.
     */
    public void changeOrientation() {
        int ori = getResources().getConfiguration().orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    private void initData() {
        // A missing "isShootingSide" extra defaults to false, so the activity runs as the viewing
        // side unless it is told otherwise.
        isShootingSide = getIntent().getBooleanExtra("isShootingSide", false);
        channelID = getIntent().getStringExtra("channelID");
        // Both workers report through the same workStateListener. The LAN worker gets zero sizes
        // and the role flag, and it sends received media to mediaDataListener.
        localAreaMediaWorker = new LANMediaWorker(LocalMeetingActivity.this,
                workStateListener, 0, 0, isShootingSide);
        localAreaMediaWorker.setOutSideMediaListener(mediaDataListener);//解码数据监听
        // Created ahead of time so mediaDataListener has a worker to check. startWLANMediaWorker
        // replaces it with a fresh instance before starting any work.
        mediaWorker = new MediaWorker(LocalMeetingActivity.this, workStateListener, previewWidth, previewHeight, true);
        meetingUserListAdapter = new MeetingUserListAdapter(LocalMeetingActivity.this);
        meetingUserListAdapter.setData(roomUserList);
        // Only the entry whose UserInfo id is "-1" reacts to a tap: it opens the online-user
        // popup, or closes it if it is already showing. Taps on other entries are ignored.
        meetingUserLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo userInfo = (UserInfo) view.getTag(R.id.tag_user_info);
                if (userInfo.getId().equals("-1")) {
                    if (onlineUsersPopupWindow != null && onlineUsersPopupWindow.isShowing()) {
                        dismissOnlineUserDialog();
                    } else {
                        showOnlineUserDialog(view);
                    }
                }
            }
        });
        meetingUserLv.setAdapter(meetingUserListAdapter);

        // On the shooting side the order matters. initGlview must create glSurfaceView before the
        // camera manager and the GL encoder are given it, and renderCallback needs myCameraManager
        // to exist by the time the encoder's surface is created.
        if (isShootingSide) {
            startTcpClient();
            initGlview();
            setUpCameraManager();
            initEncoder();
            // The shooting side forces landscape and hides the user list, control bar, message
            // list and text input, leaving only the preview.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            meetingUserLv.setVisibility(View.GONE);
            controlBtnLayout.setVisibility(View.GONE);
            messageLv.setVisibility(View.GONE);
            sendTxtLayout.setVisibility(View.GONE);

        } else {
            // The viewing side sizes the display area for a 16:9 frame before any video arrives.
            // The handler resizes it again to the preview size when code 30091 arrives.
            setProperSurfaceViewSize(16, 9);
            startTcpServer();
            localAreaMediaWorker.setVideoDecodeView(null, myDecodeVideoView);
            isLandspace = true;
        }
        initAnimation();
    }

    /**
     * Sets the preview callback that feeds the AVC encoder, sets no face-detection listener, and
     * sets a default picture size of 1920x1080.
     */
    private void setUpCameraManager() {
        myCameraManager = new MyCameraManager(LocalMeetingActivity.this, workStateListener, glSurfaceView, null, parentLayout);
        CameraParamters paramters = new CameraParamters();
        paramters.previewWidth = previewWidth;
        paramters.previewHeight = previewHeight;
        paramters.previewCallback = previewCallback;
        paramters.faceDetectionListener = null;
        // This size matches the "1920,1080" that the take-picture button sends. The first such
        // command still reconfigures the camera, because lastSetResulotion starts at 0 and
        // 1920*1080 = 2073600.
        paramters.pictrueWidth = 1920;
        paramters.pictrueHeight = 1080;
        myCameraManager.setCameraParamters(paramters);
    }

    private void initAnimation() {
        bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
    }

    /**
     * Builds the shooting side's preview surface, adds it full-size to parentLayout, and registers
     * this activity for its surface callbacks.
     */
    private void initGlview() {
        glSurfaceView = new GLSurfaceView(this);
        // GLEncoder.setGlParam is skipped only when codingForm is 1 and the device-model test is
        // false. In every other case the GL parameters are applied.
        if (AppComm.videoSetting.codingForm == 1 && !DeviceModelUtil.isModelHANLANG()) {
        } else {
            GLEncoder.setGlParam(glSurfaceView, null);
        }
        parentLayout.addView(glSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setSurfaceHolder();
    }

    private void setSurfaceHolder() {
        SurfaceHolder surfaceHolder = glSurfaceView.getHolder();
        // The holder callbacks are registered only here, so surfaceCreated, surfaceChanged and
        // surfaceDestroyed run only on the shooting side.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
    }

    /**
     * When the GL pipeline reports its SurfaceTexture, the camera preview is started on that
     * texture, which connects the camera output to the GL encoder.
     */
    private CameraGLESRenderer.RenderCallback renderCallback = new CameraGLESRenderer.RenderCallback() {

        @Override
        public void onSurfaceCreated(SurfaceTexture st) {
            myCameraManager.startPreview(st);
        }
    };

    /**
     * Picks the encoder by device model. When DeviceModelUtil.isModelHANLANG() is true,
     * AvcEncoderPro encodes the preview buffers delivered to previewCallback. Otherwise GLEncoder
     * encodes from the GL surface. Both paths deliver output to inQueueVideoData.
     */
    private void initEncoder() {
        if (DeviceModelUtil.isModelHANLANG()) {
            // Forces the shared video setting's codingForm to 2 for this device model and saves
            // it, which also affects the codingForm test in initGlview.
            AppComm.videoSetting.codingForm = 2;
            AppComm.videoSetting.save();

            initAvcEncoder();

            LogUtil.e(TAG, "init AvcEncoder");
        } else {
            initGlEncoder();
        }
    }

    private void releaseEncoder() {
        if (DeviceModelUtil.isModelHANLANG()) {
            releaseAvcEncoder();
        } else {
            releaseGlEncoder();
        }
    }

    /**
     * Builds the GL encoder only once. Later calls keep the existing instance, including its
     * callbacks and size.
     */
    private void initGlEncoder() {
        if (glEncoder == null) {
            glEncoder = new GLEncoder(LocalMeetingActivity.this, new Defines.OnOut246DataCallback() {
                @Override
                public void onOut246Data(byte[] b) {
                    inQueueVideoData(b);
                }
            });
            glEncoder.initEncoder(glSurfaceView, previewWidth, previewHeight, renderCallback);
        }
    }

    /**
     * Only pauses the GL encoder. The instance stays in the field, so a later initGlEncoder does
     * not rebuild it.
     */
    private void releaseGlEncoder() {
        if (null != glEncoder) {
            glEncoder.onPause();
        }
    }

    /**
     * 向待编码队列添加一帧视频数据
     *
     * @param data
     */
    private void inQueueVideoData(byte[] data) {
        // Null output from either encoder is dropped. Every non-null frame goes to the LAN
        // worker's video queue.
        if (data != null) {
            localAreaMediaWorker.inQueueVideoData(data);
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so every case here runs on the
     * UI thread. Worker and network callbacks post here to reach views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both socket roles start the LAN work with the socket stored in mSocket and the
                // configured encryption type and key.
                case HANDLER_MSG_CLIENT_CONNECTED:
                    localAreaMediaWorker.startLocalAreaWork(mSocket, AppComm.baseSet.encryptionType, AppComm.baseSet.encryptKey);
                    break;
                case HANDLER_MSG_SERVER_CONNECTED:
                    localAreaMediaWorker.startLocalAreaWork(mSocket, AppComm.baseSet.encryptionType, AppComm.baseSet.encryptKey);
                    break;
                // Code 90118 shows a zoom level: an arg1 of 1 hides the label, and any other value
                // shows it, so an arg1 of 3 displays "3x".
                case 90118:
                    if (msg.arg1 == 1) {
                        zoomLevelTv.setVisibility(View.GONE);
                    } else {
                        zoomLevelTv.setVisibility(View.VISIBLE);
                        zoomLevelTv.setText(msg.arg1 + "x");
                    }
                    break;
                // Runs once: after the decode view is visible, later 30091 messages do nothing.
                // The display area is resized to the 640x480 preview, the decode view's display
                // view is moved into parentLayout, and centred match-parent parameters are applied
                // to parentLayout's child at index 0.
                case 30091:
                    if (myDecodeVideoView.getVisibility() != View.VISIBLE) {
                        myDecodeVideoView.setVisibility(View.VISIBLE);
                        setProperSurfaceViewSize(previewWidth, previewHeight);
                        parentLayout.addView(myDecodeVideoView.takeDisplayViewFromParent());
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                        parentLayout.getChildAt(0).setLayoutParams(params);

                    }
                    break;
                // Code 1078 carries the meeting's current user list as a String from
                // getMeetingInfo, and updateRoomUserList parses it.
                case 1078:
                    String curUserList = (String) msg.obj;
                    updateRoomUserList(curUserList);
                    break;
                // The popup may have been dismissed and nulled while the request was running, so
                // it is refreshed only if it still exists.
                case GET_ONLINE_USER_LIST_FINISHED:
                    if (onlineUsersPopupWindow != null) {
                        onlineUsersPopupWindow.setData(onlineUsers);
                        onlineUsersPopupWindow.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Receives media that the LAN worker has decoded from the socket. Audio and video are
     * re-serialized into the server MediaWorker only after startWLANMediaWorker has made it work,
     * and they are dropped before that.
     */
    private Defines.MediaDataListener mediaDataListener = new Defines.MediaDataListener() {

        @Override
        public void onReceivedAudio(MediaPackageAudio audio) {
            if (mediaWorker != null) {
                if (mediaWorker.isWorking()) {
                    mediaWorker.inQueueMediaPackageData(audio.ToBytes());
                }
            }
        }

        @Override
        public void onReceivedVideo(MediaPackageVideo video) {
            if (mediaWorker != null) {
                if (mediaWorker.isWorking()) {
                    mediaWorker.inQueueMediaPackageData(video.ToBytes());
                }
            }
        }

        @Override
        public void onReceivedPictrue(MediaPackagePictrue pictrue) {
            // The picture bytes are used three times: uploaded, saved locally, and referenced in
            // the message list.
            byte[] sampleData = pictrue.sampleData;
            // A picture is uploaded as a meeting file only when a server meeting exists.
            if (meetingID != null) {
                sendData(sampleData, ".jpeg", sampleData.length);
            }
            // Saved under a ".jpeg" extension whether or not a meeting exists, and the returned
            // path goes into the message line.
            String path = FileUtil.saveFile(sampleData, sampleData.length, ".jpeg");
            // The message line has the form "IMG:<displayName>:<path>:<width>:<height>", and it is
            // added only when deviceModelType is 0.
            if (AppComm.loginSettings.deviceModelType == 0) {
                setSystemMsg("IMG:" + AppComm.loginSettings.displayName + ":" + path + ":" + curPicWidth + ":" + curPicHeight);
            }
        }

    };

    /**
     * work状态回调监听器
     */
    private Defines.OnWorkStateListener workStateListener = new Defines.OnWorkStateListener() {

        // Callbacks may arrive from worker threads, so each one is moved to the UI thread. The
        // lock is the listener object, which only serializes the posting and not the posted work.
        @Override
        public void onWorkState(final int result, final Object extra) {

            synchronized (this) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg;
                        switch (result) {
                            // Codes 1073 and 30063 show the worker's message and end the session.
                            // Both assume extra is non-null.
                            case 1073:
                                ToastUtil.showSimpleToast(LocalMeetingActivity.this, extra.toString(), true);
                                releaseAndExit();
                                break;
                            case 30063:
                                ToastUtil.showSimpleToast(LocalMeetingActivity.this, extra.toString(), true);
                                LogUtil.e(TAG, extra.toString());
                                releaseAndExit();
                                break;
                            // Code 30091 is forwarded to mHandler, which shows and sizes the
                            // decode view.
                            case 30091:
                                mHandler.sendEmptyMessage(30091);
                                break;
                            case 30071:
                                msg = Message.obtain();
                                msg.what = 30071;
                                msg.obj = extra;
                                mHandler.sendMessage(msg);
                                break;
                            // Code 30089 refreshes the meeting's user list from the server, using
                            // the current meetingID.
                            case 30089:
                                getMeetingInfo(meetingID);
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
     * Passes each preview buffer to the AVC encoder when it exists, then returns the buffer to the
     * camera so it can be filled again.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (avcEncoderPro != null) {
                avcEncoderPro.addYuvData(data);
            }
            if (null != camera) {
                camera.addCallbackBuffer(data);
            }
        }
    };
    /**
     * Focus callback for the remote focus command (107). The result of the focus is ignored.
     */
    private Camera.AutoFocusCallback focus = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }
    };
    /**
     * Sends the captured bytes over the LAN and then restarts the preview, because taking a
     * picture stops it. Face detection is restarted as well when it is enabled.
     */
    private Camera.PictureCallback pictureSend = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            sendPictrueByLAN(data);

            if (null != camera) {
                camera.startPreview();
                if (AppComm.baseSet.isActiveFaceDetection) {
                    camera.startFaceDetection();
                }
            }
        }
    };

    /**
     * The first creation only starts the preview. A recreated surface first resets the currently
     * selected camera, then starts the preview on it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (isFirstTime) {
            isFirstTime = false;
        } else {
            myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, true);
        }
        if (isShootingSide) {
            myCameraManager.startPreview(AppComm.baseSet.nowUsingCameraId);
        }
    }

    /**
     * The GL encoder re-binds the camera whenever the surface changes, except while camera id 2 is
     * selected.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (null != glEncoder && AppComm.baseSet.nowUsingCameraId != 2) {
            glEncoder.resetCamera();
        }

    }

    /**
     * Pauses GL encoding while the surface is gone. surfaceCreated and surfaceChanged reset the
     * camera when the surface returns.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (null != glEncoder) {
            glEncoder.onPause();
        }

    }

    /**
     * Sets up the buffer-fed encoder at the preview size and starts it immediately. From then on
     * previewCallback supplies its YUV frames.
     */
    private void initAvcEncoder() {
        avcEncoderPro = new AvcEncoderPro(LocalMeetingActivity.this, new Defines.OnOut246DataCallback() {
            @Override
            public void onOut246Data(byte[] b) {
                inQueueVideoData(b);
            }
        });
        avcEncoderPro.init(previewWidth, previewHeight);
        avcEncoderPro.startRecording();
    }

    /**
     * Stops recording if the encoder was created. The instance is kept in the field.
     */
    private void releaseAvcEncoder() {
        if (avcEncoderPro != null) {
            avcEncoderPro.stopRecording();
        }
    }

    /**
     * 根据视频分辨率调整SurfaceView大小,防止图像显示不对
     *
     * @param videoWidth
     * @param videoHeight
     */
    private void setProperSurfaceViewSize(int videoWidth, int videoHeight) {
        // Zero dimensions are ignored, which also avoids a division by zero below. A missing
        // main-camera preview size in the shared settings is set to 640x480.
        if (videoHeight == 0 || videoWidth == 0) {
            return;
        }
        if (AppComm.videoSetting.main_camera_previewWidth == 0) {
            AppComm.videoSetting.main_camera_previewWidth = 640;
            AppComm.videoSetting.main_camera_previewHeight = 480;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) displayPartLayout.getLayoutParams();

        // Orientation 1 is portrait. The width takes screenHeight, and the height follows the
        // video ratio: with a screenHeight of 1280, 640x480 video gives 1280x960.
        if (1 == getResources().getConfiguration().orientation) {
            params.width = AppComm.baseSet.screenHeight;
            params.height = params.width * videoHeight / videoWidth;
        } else {
            // In landscape the screen side that limits the frame decides the fit. With a 1280x800
            // screen and 16:9 video, 1.78 > 1.6, so the size is 1280 x 1280*9/16 = 1280x720. 4:3
            // video, at 1.33, instead gets a height of 800 and a width of 800*4/3 = 1066.
            if ((1.0f * videoWidth) / videoHeight > (1.0f * AppComm.baseSet.screenWidth) / AppComm.baseSet.screenHeight) {
                params.width = AppComm.baseSet.screenWidth;
                params.height = AppComm.baseSet.screenWidth * videoHeight / videoWidth;
            } else {
                params.height = AppComm.baseSet.screenHeight;
                params.width = AppComm.baseSet.screenHeight * videoWidth / videoHeight;
            }
        }
        // The size is computed on both sides but applied only on the viewing side.
        if (!isShootingSide) {
            displayPartLayout.setLayoutParams(params);
        }
    }

    /**
     * Starts a server meeting on a background thread with this user as owner. The response sets
     * meetingID and makes this user the anchor, and it can chain straight into inviteUser, which
     * then takes its meeting-exists branch. Exceptions are only printed.
     */
    private void meetingStart(final String targetID, final int targetDevType, final String targetDisplayName,
                              final boolean inviteUserAfterMeetingStart) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    AppComm.newCoreUtil.meetingStart(AppComm.loginSettings.serviceAddress,
                            AppComm.loginSettings.servicePort,
                            AppComm.loginSettings.userID,
                            AppComm.loginSettings.userID, 0, new WvpChannel.ChannelEventCallback() {
                                @Override
                                public void onReadMessage(WvpChannel channel, WvpMessage messageRead) {
                                    switch (messageRead.messageType) {
                                        // Response type 1072 is the only message this callback
                                        // handles. Anything else leaves meetingID null.
                                        case 1072:
                                            MeetingStartResponse meetingStartResult = (MeetingStartResponse) messageRead;
                                            meetingID = meetingStartResult.meetingID;
                                            curAnchorID = AppComm.loginSettings.userID;
                                            if (inviteUserAfterMeetingStart) {
                                                inviteUser(targetID, targetDevType, targetDisplayName);
                                            }
                                            break;
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Except for the microphone, send and background taps, every button sends a command code
     * through sendControlMsg. The codes match excuteRemoteControl: 110 take picture, 112 switch
     * camera, 108/109 flash on/off, 104/105 zoom in/out.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        // The sender name has the form "displayName|userName". transferCommand later splits names
        // of this form on "|".
        String senderNanme = AppComm.loginSettings.displayName + "|" + AppComm.loginSettings.userName;
        if (i == R.id.takePicImg) {
            // Asks for a 1920x1080 picture. The receiving side parses "1920,1080" in
            // parserPictureCmd before it takes the picture.
            sendControlMsg(senderNanme, 110, "1920,1080");

        } else if (i == R.id.switchCameraImg) {
            sendControlMsg(senderNanme, 112, "");
        } else if (i == R.id.micControlImg) {
            controlMic();

        } else if (i == R.id.lightImg) {
            controlLight(senderNanme);

        } else if (i == R.id.zoomInImg) {
            sendControlMsg(senderNanme, 104, "");

        } else if (i == R.id.zoomOutImg) {
            sendControlMsg(senderNanme, 105, "");

        } else if (i == R.id.sendBtn) {
            sendTxtMsg();

        } else if (i == R.id.parentLayout) {
            switchControlPartVisibility();

        }
    }

    /**
     * Toggles the control bar with the matching slide animation. The layout is hidden right away,
     * so the slide-out plays on a view that is already GONE.
     */
    private void switchControlPartVisibility() {
        if (controlBtnLayout.getVisibility() == View.VISIBLE) {
            controlBtnLayout.startAnimation(bottomOutAnim);
            controlBtnLayout.setVisibility(View.GONE);
        } else {
            controlBtnLayout.startAnimation(bottomInAnim);
            controlBtnLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开、关麦克风
     */
    private void controlMic() {
        // Toggles local audio capture through MediaWorker.setRecorderOpen when a worker exists,
        // and switches the icon. The flag changes even when there is no worker.
        if (isMicOn) {
            isMicOn = false;
            if (mediaWorker != null) {
                mediaWorker.setRecorderOpen(false);
            }
            micControlIv.setImageResource(R.drawable.isee_recorder_off);
        } else {
            isMicOn = true;
            if (mediaWorker != null) {
                mediaWorker.setRecorderOpen(true);
            }
            micControlIv.setImageResource(R.drawable.isee_recorder_on);
        }
    }

    /**
     * The icon and flag change at once, when the command is sent, not when the other side
     * confirms. 108 turns the flash on and 109 turns it off.
     */
    private void controlLight(String senderNanme) {
        if (isLightOn) {
            isLightOn = false;
            sendControlMsg(senderNanme, 109, "");
            lightImgIv.setImageResource(R.drawable.isee_flash_off);
        } else {
            isLightOn = true;
            sendControlMsg(senderNanme, 108, "");
            lightImgIv.setImageResource(R.drawable.isee_flash_on);
        }
    }


    /**
     * With no meeting yet, a meeting is started first and the same invite is repeated from its
     * response. Otherwise, on the UI thread, the user is listed as pending, the invite request is
     * sent on its own thread, and a 10-second timer is armed that removes the pending user unless
     * an answer cancels it.
     */
    private void inviteUser(final String targetID, final int targetDevType, final String targetDisplayName) {
        if (meetingID == null) {
            meetingStart(targetID, targetDevType, targetDisplayName, true);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Added with both flags false, which lists the user as pending until an
                    // acceptance event (code 1 in onEvent) adds them again with the in-room flag
                    // set.
                    meetingUserListAdapter.addInvitedUserInMap(targetDisplayName, targetID, false, false);
                    new Thread("InviteUser") {
                        @Override
                        public void run() {
                            try {
                                int deviceModuleID = 0;
                                AppComm.newCoreUtil.meetingInvite(
                                        AppComm.loginSettings.serviceAddress,
                                        AppComm.loginSettings.servicePort,
                                        AppComm.loginSettings.userID,
                                        targetID, meetingID,
                                        0, targetDevType,
                                        deviceModuleID, 0, new WvpChannel.ChannelEventCallback() {
                                            @Override
                                            public void onReadMessage(WvpChannel channel, WvpMessage messageRead) {
                                                switch (messageRead.messageType) {
                                                    case 1076:
                                                        handleMeetingInvtiteResponse(channel, messageRead);
                                                        break;

                                                }
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                    // The old timer's onFinish is called directly before it is cancelled, so the
                    // previous pending user is removed at once rather than left in the list.
                    if (myCountDownTimer != null) {
                        myCountDownTimer.onFinish();
                        myCountDownTimer.cancel();
                        myCountDownTimer = null;
                    }
                    // Because the interval equals the duration, no useful ticks occur, and
                    // onFinish fires once after 10000 ms.
                    myCountDownTimer = new MyCountDownTimer(10000, 10000, targetID, targetDevType);
                    myCountDownTimer.start();
                }
            });
        }
    }

    /**
     * Result 1 starts the server media upload on mHandler's thread and keeps the channel open.
     * Result 208 also keeps the channel open. Codes 204 and 206 report the refusal and remove the
     * pending user, 203 only reports it, and these and any other codes close the channel.
     */
    private void handleMeetingInvtiteResponse(WvpChannel channel, WvpMessage messageRead) {
        final MeetingInviteResponse inviteResponse = (MeetingInviteResponse) messageRead;
        switch (inviteResponse.resultCode) {
            case 1:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startWLANMediaWorker();
                    }
                });
                return;
            case 208:
                return;

            case 204://目标拒绝
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showSimpleToast(LocalMeetingActivity.this,
                                getResources().getString(R.string.notify_target_refuse), true);
                        String targetID = inviteResponse.targetUserID;
                        inviteFailed(targetID);
                    }
                });
                break;
            case 206://目标忙
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showSimpleToast(LocalMeetingActivity.this,
                                getResources().getString(R.string.notify_target_busy), true);
                        String targetID = inviteResponse.targetUserID;
                        inviteFailed(targetID);
                    }
                });
                break;
            // An offline target gets a message only. The pending user stays listed until the
            // invite timer removes them.
            case 203://目标离线
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showSimpleToast(LocalMeetingActivity.this,
                                getResources().getString(R.string.notify_target_offline), true);
                    }
                });
                break;
        }
        channel.closeChannel(1);
    }

    /**
     * Cancels the pending-invite timer without calling its onFinish, then removes the target
     * directly, so the user is removed once.
     */
    private void inviteFailed(String targetID) {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
        if (targetID != null) {
            meetingUserListAdapter.removeInvitedUserInMap(targetID);
        }
    }

    /**
     * 倒计时，计时完成后执行onFinish()
     */
    public class MyCountDownTimer extends CountDownTimer {
        /**
         * Only the user id is kept. The device-type argument is accepted but not stored.
         */
        private String mUserID;

        public MyCountDownTimer(long millisInFuture, long countDownInterval, String userID, int targetDeviceType) {
            super(millisInFuture, countDownInterval);
            mUserID = userID;
        }

        @Override
        public void onFinish() {
            meetingUserListAdapter.removeInvitedUserInMap(mUserID);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * The group list is fetched when it is missing or empty, and the popup is updated when the
     * fetch returns, but only if the popup still exists then. The popup itself is built once and
     * reused until dismissOnlineUserDialog nulls it, and each showing opens on the group view.
     */
    private void showOnlineUserDialog(View layout) {
        if (AppComm.g_GroupList == null || AppComm.g_GroupList.size() < 1) {
            AppComm.newCoreUtil.getGroupListData(AppComm.loginSettings.serviceAddress,
                    AppComm.loginSettings.servicePort, AppComm.loginSettings.userID,
                    new NewCoreConnectionTestUtil.OnRequestCallback<GroupInfo>() {
                        @Override
                        public void onSuccess(List<GroupInfo> list) {
                            AppComm.g_GroupList = list;
                            MyPopupWindow popupWindow = onlineUsersPopupWindow;
                            if (popupWindow != null) {
                                popupWindow.setGroupData(AppComm.g_GroupList);
                                popupWindow.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String reason) {

                        }
                    });
        }
        if (onlineUsersPopupWindow == null) {
            onlineUsersPopupWindow = new MyPopupWindow(layout, LocalMeetingActivity.this, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Group mode: a valid position switches the popup to user mode, titled with
                    // the group name, and loads that group's online users. A position past the end
                    // of the list is ignored.
                    if (AppComm.g_GroupList.size() > 0 && onlineUsersPopupWindow.getCurType() == MyPopupWindow.TYPE_GROUP) {
                        if (position >= AppComm.g_GroupList.size()) {
                            return;
                        }
                        String groupID = AppComm.g_GroupList.get(position).getId();
                        String groupName = AppComm.g_GroupList.get(position).getName();
                        onlineUsersPopupWindow.typeChange(MyPopupWindow.TYPE_USER, groupName);
                        getOnlineUserListData(groupID);
                    } else if (onlineUsersPopupWindow.getCurType() == MyPopupWindow.TYPE_USER) {
                        if (position >= onlineUsers.size()) {
                            return;
                        }
                        String targetID = onlineUsers.get(position).getId();
                        String targetDeviceTypes = onlineUsers.get(position).getOnlineDeviceTypes();
                        // A user with no online device types is treated as offline. A user already
                        // in the room is not invited again, and a successful invite closes the
                        // popup.
                        if (targetDeviceTypes != null && !"".equals(targetDeviceTypes)) {

                            if (!meetingUserListAdapter.isUserInRoom(targetID)) {
                                // The invite uses 999 as the target device type instead of the
                                // user's listed types.
                                inviteUser(onlineUsers.get(position).getId(), 999, onlineUsers.get(position).getDisplayName());
                                onlineUsersPopupWindow.dismissWindow();
                            } else {
                                ToastUtil.showSimpleToast(LocalMeetingActivity.this,
                                        getResources().getString(R.string.notify_target_in_room), true);
                            }

                        } else {
                            ToastUtil.showSimpleToast(LocalMeetingActivity.this,
                                    getResources().getString(R.string.notify_target_offline), true);
                        }
                    } else {
                        ToastUtil.showSimpleToast(LocalMeetingActivity.this, "error", true);
                    }

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The header click always returns to the group view with the group-list title.
                    onlineUsersPopupWindow.typeChange(MyPopupWindow.TYPE_GROUP,
                            getResources().getString(R.string.title_group_list));
                }
            });
        }

        // The current lists are applied on every showing, so an earlier search result for
        // onlineUsers appears until a group is picked again.
        onlineUsersPopupWindow.setGroupData(AppComm.g_GroupList);
        onlineUsersPopupWindow.setData(onlineUsers);
        onlineUsersPopupWindow.showPopupWindow();
        onlineUsersPopupWindow.typeChange(MyPopupWindow.TYPE_GROUP, getResources().getString(R.string.title_group_list));
    }

    /**
     * Nulls the field after closing, so the next showOnlineUserDialog builds a new popup with
     * fresh listeners.
     */
    private void dismissOnlineUserDialog() {
        if (onlineUsersPopupWindow != null) {
            onlineUsersPopupWindow.dismissWindow();
            onlineUsersPopupWindow = null;
        }
    }

    /**
     * Replaces onlineUsers in place instead of assigning a new list. The popup refresh goes
     * through mHandler so that it happens on the main thread. Errors are ignored, which leaves the
     * previous list.
     */
    private void getOnlineUserListData(String groupID) {
        AppComm.newCoreUtil.getOnlineUserListData(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort,
                AppComm.loginSettings.userID, groupID, true, 1, new NewCoreConnectionTestUtil.OnRequestCallback<UserInfo>() {
                    @Override
                    public void onSuccess(List<UserInfo> list) {
                        onlineUsers.clear();
                        onlineUsers.addAll(list);
                        mHandler.sendEmptyMessage(GET_ONLINE_USER_LIST_FINISHED);
                    }

                    @Override
                    public void onError(int errorCode, String reason) {

                    }
                });
    }

    /**
     * The list view is shown for the default device model even when the update carries no users,
     * and an empty string leaves the current list unchanged.
     */
    private void updateRoomUserList(String curUserList) {
        if (DeviceModelUtil.isModelDefault()) {
            meetingUserLv.setVisibility(View.VISIBLE);
        }
        if (curUserList == null || "".equals(curUserList)) {
            return;
        }
        // MeetingActivityHelper turns the server's user-list string into UserInfo objects, using
        // curAnchorID to mark the owner, and replaces roomUserList with the result.
        roomUserList = MeetingActivityHelper.changeStringToList(curUserList, curAnchorID);
        meetingUserListAdapter.setData(roomUserList);

    }

    /**
     * Waits one second on a new thread, then asks the server for meeting details. A 1078 reply
     * updates curAnchorID to the meeting owner, closes the channel, and passes the user-list
     * string to mHandler.
     */
    private void getMeetingInfo(final String meetingID) {
        Thread getMeetingInfoT = new Thread("GetMeetingInfo") {
            @Override
            public void run() {
                super.run();
                SystemClock.sleep(1000);
                try {
                    AppComm.newCoreUtil.getMeetingInfo(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort,
                            AppComm.loginSettings.userID, meetingID, new WvpChannel.ChannelEventCallback() {
                                @Override
                                public void onReadMessage(WvpChannel channel, WvpMessage messageRead) {
                                    switch (messageRead.messageType) {
                                        case 1078:
                                            GetMeetingInfoResponse meetingInfoResult = (GetMeetingInfoResponse) messageRead;
                                            curAnchorID = meetingInfoResult.ownerID;
                                            Message msg = mHandler.obtainMessage(1078,
                                                    meetingInfoResult.currentUserList);
                                            channel.closeChannel(1);
                                            mHandler.sendMessage(msg);
                                            break;
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        getMeetingInfoT.start();
    }

    /**
     * Always builds a fresh MediaWorker at the preview size, discarding whatever instance the
     * field held.
     */
    private void initWLANMediaWorker() {
        mediaWorker = new MediaWorker(LocalMeetingActivity.this,
                workStateListener, previewWidth, previewHeight, true);
    }

    /**
     * Does nothing if a worker is already working, so repeated acceptances do not restart the
     * upload. Otherwise a new worker is started on the "MeetingEncodeWork" thread for the current
     * meetingID.
     */
    private void startWLANMediaWorker() {
        if (mediaWorker != null && mediaWorker.isWorking()) {
            return;
        }
        initWLANMediaWorker();
        Thread t = new Thread() {
            @Override
            public void run() {
                int usePort = AppComm.loginSettings.servicePort;
                // uploadMode 0 sends media to the data service port. Any other mode uses the main
                // service port.
                if (AppComm.baseSet.uploadMode == 0) {
                    usePort = AppComm.loginSettings.dataServicePort;
                }
                mediaWorker.startWork(AppComm.loginSettings.serviceAddress, usePort, meetingID,
                        AppComm.loginSettings.userID, AppComm.baseSet.encryptionType, AppComm.baseSet.encryptKey);
            }
        };
        t.setName("MeetingEncodeWork");
        t.start();
    }

    /**
     * Ends the server side of the meeting only: meetingID, the room list and the upload worker are
     * cleared, while the LAN link keeps running. With mediaWorker null, mediaDataListener stops
     * relaying packets.
     */
    private void stopWLANMeidaWoker() {
        meetingID = null;
        roomUserList.clear();
        meetingUserListAdapter.setData(roomUserList);
        if (mediaWorker != null) {
            mediaWorker.stopUploadWork();
        }
        mediaWorker = null;
    }

//===============================LAN Below============================================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMsg<Object> eventBusMsg) {
        // The payload is expected to be a String. Any other type leaves getMsg null, which the
        // cases below (except case 2) do not check.
        String getMsg = null;
        try {
            getMsg = (String) eventBusMsg.getMessage();
        } catch (Exception e) {

        }
        switch (eventBusMsg.getCode()) {

            // Payload "id|name": a payload with no "|" uses the id as the display name, so "42"
            // gives id "42" and name "42". The pending-invite timer is cancelled without onFinish,
            // so the accepted user is not removed.
            case 1: {// 会议创建信息
                MyCountDownTimer myCountDownTimer = this.myCountDownTimer;
                if (myCountDownTimer != null) {
                    myCountDownTimer.cancel();
                    this.myCountDownTimer = null;
                }
                String[] parm = getMsg.split("\\|");
                String fromID = parm[0];
                String fromDisplayName = null;
                if (parm.length > 1) {
                    fromDisplayName = parm[1];
                } else {
                    fromDisplayName = parm[0];
                }
                // The fourth argument marks the sender as the meeting's anchor when their id
                // equals curAnchorID.
                if (fromID.equals(curAnchorID)) {//如果邀请者是创建会议的人，实在房间内
                    meetingUserListAdapter.addInvitedUserInMap(fromDisplayName, fromID, true, true);
                } else {
                    meetingUserListAdapter.addInvitedUserInMap(fromDisplayName, fromID, true, false);
                }
                break;
            }
            // The meeting was discarded, so the server upload and the meeting state are reset
            // while the LAN session continues.
            case 4: {// 会议抛弃消息
                String[] parm = getMsg.split("\\|");
                stopWLANMeidaWoker();//结束编码和上传工作
                break;
            }
            // Codes 501 and 801 both append the payload text to the message list as it is.
            case 501:
            case 801:// 收到新消息通知
                setSystemMsg(getMsg);
                break;
            // Removes the user named by the first "|" field of the payload. A null payload is
            // ignored here.
            case 2://目标取消参与会议
                if (getMsg != null) {
                    String[] parm = getMsg.split("\\|");
                    String fromID = parm[0];
                    meetingUserListAdapter.removeInvitedUserInMap(fromID);
                }
                break;
            case 504:
                //其他设备远程控制命令格式：senderID|senderDisplayName:content:controlContentType
                transferCommand(getMsg);
                break;
            default:
                break;
        }
    }

    /**
     * A sticky subscription, so a matching event that was already posted is delivered as soon as
     * the activity registers. Without a thread mode it runs on the thread that posted the event.
     * 7101 carries a remote camera command, and 7102 the result of a LAN invite.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventLANMsg eventLANMsg) throws IOException {
        switch (eventLANMsg.getCode()) {
            case 7101:
                RouteMessageRequest routeMessageRequest = (RouteMessageRequest) eventLANMsg.getMessage();
                excuteRemoteControl(routeMessageRequest.routeMessageType, routeMessageRequest.content,
                        routeMessageRequest.senderName);
                break;
            case 7102:
                MeetingInviteResponse inviteResponse = (MeetingInviteResponse) eventLANMsg.getMessage();
                // A successful LAN invite only shows a message in debug builds. Any other result
                // code shows the code and ends the session.
                if (inviteResponse.resultCode == 1) {
                    if (LogUtil.IS_DEBUG) {
                        ToastUtil.showSimpleToast(LocalMeetingActivity.this, "邀请成功" + inviteResponse.resultCode, true);
                    }
                } else {
                    ToastUtil.showSimpleToast(LocalMeetingActivity.this, "邀请失败:" + inviteResponse.resultCode, true);
                    releaseAndExit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps command codes to camera actions. 110 first applies a "w,h" resolution when one is
     * given, unless DeviceModelUtil.isModelTopVision() is true, then takes a picture. 108/109 set
     * the flash, 112 switches cameras, 104/105 zoom through mHandler, and 107 focuses. Unknown
     * codes are ignored.
     */
    private void excuteRemoteControl(final int wvpMsgType, String sampleData, String senderDisplayName) throws IOException {
        switch (wvpMsgType) {
            case 110:
                if (sampleData != null && !"".equals(sampleData) && !DeviceModelUtil.isModelTopVision()) {
                    parserPictureCmd(sampleData);
                }
                takePicSendAfterFocus("远程控制拍照");
                break;
            case 108:
                myCameraManager.cameraFlash(true, lightImgIv);
                break;
            case 109:
                myCameraManager.cameraFlash(false, lightImgIv);
                break;
            case 112:
                switchCamera();
                break;
            case 104:
                myCameraManager.zoomIn(mHandler);
                break;
            case 105:
                myCameraManager.zoomOut(mHandler);
                break;
            case 107:
                myCameraManager.startCameraFocus(focus, 0, 0, false);
                break;
        }
    }

    /**
     * Nothing happens with fewer than two cameras, or within 2000 ms of the last accepted switch:
     * with the last switch at t=10000, a request at t=11500 is dropped and one at t=12000 goes
     * ahead. The flash is turned off before switching.
     */
    private void switchCamera() throws IOException {
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        if ((System.currentTimeMillis() - lastSwitchTimeMillis) < 2000) {
            return;
        }
        lastSwitchTimeMillis = System.currentTimeMillis();
        myCameraManager.cameraFlash(false, lightImgIv);
        // Only ids 0 and 1 take part. Id 0 moves to 1 only when an assist camera exists and the
        // settings allow the switch. Id 1 always returns to 0. Any other id changes nothing apart
        // from the flash being turned off.
        switch (AppComm.baseSet.nowUsingCameraId) {
            case 0:
                if (AppComm.baseSet.hasAssistCamera) {
                    if (!AppComm.videoSetting.canSwitchCamera(0)) {
                        ToastUtil.showSimpleToast(this, getString(R.string.assit_not_support), true);
                        return;
                    }

                    if (null != glEncoder) {
                        glEncoder.onPause();
                    }

                    AppComm.baseSet.nowUsingCameraId = 1;
                    myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, true);
                    if (null != glEncoder) {
                        glEncoder.resetCamera();
                    }
                }
                break;
            case 1:
                AppComm.baseSet.nowUsingCameraId = 0;
                if (null != glEncoder) {
                    glEncoder.onPause();
                }
                myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, true);

                // After a return to camera 0, the GL encoder is re-bound only when no USB, Me or
                // Flir camera is attached.
                if (null != glEncoder && !AppComm.baseSet.isUsbCameraAttach && !AppComm.baseSet.isMeCameraAttach
                        && !AppComm.baseSet.isFlirCameraAttach) {
                    glEncoder.resetCamera();
                }
                break;

        }
    }

    /**
     * Relays a command in the form "senderID|senderDisplayName:content:type". For example,
     * "42|Tech:1920,1080:110" gives sender "42|Tech", content "1920,1080" and type 110. A content
     * that contains ':' would shift the fields.
     */
    private void transferCommand(String getMsg) {
        String[] strs = getMsg.split(":");
        int msgType = Integer.parseInt(strs[2]);
        String content = strs[1];
        String senderNanme = strs[0];
        String senderID = senderNanme.split("\\|")[0];
        String senderDisplayName = senderNanme.split("\\|")[1];
        sendControlMsg(senderNanme, msgType, content);
    }

    /**
     * Wraps the command in a RouteMessageRequest and posts it on the default EventBus as an
     * EventLANMsg with code 7100. Nothing is sent on the socket directly here.
     */
    private void sendControlMsg(String senderNanme, int type, String content) {
        RouteMessageRequest routeMessageRequest = new RouteMessageRequest();
        routeMessageRequest.senderName = senderNanme;
        routeMessageRequest.content = content;
        routeMessageRequest.routeMessageType = type;
        EventBus.getDefault().post(new EventLANMsg(7100, routeMessageRequest));
    }

    /**
     * Safe to call from any thread, because the list update is posted to the UI thread.
     */
    @SuppressLint("SimpleDateFormat")
    private void setSystemMsg(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshMyListView(str);
            }
        });
    }

    /**
     * Parses "w,h" into the picture size. A value without a comma or with non-numeric parts throws
     * before the camera is touched.
     */
    protected void parserPictureCmd(String string) {
        String[] arrays = string.split(",");
        int pictureTempWidth = Integer.parseInt(arrays[0]);
        int pictureTempHeight = Integer.parseInt(arrays[1]);
        //图片分辨率已设置且和此次相同
        if (lastSetResulotion == pictureTempHeight * pictureTempWidth) {
            return;
        } else {
            lastSetResulotion = pictureTempWidth * pictureTempHeight;
        }
        curPicWidth = pictureTempWidth;
        curPicHeight = pictureTempHeight;
        // Recreates the login settings if they are missing before the camera is reconfigured.
        if (AppComm.loginSettings == null) {
            ToastUtil.showSimpleToast(this, "appcomm", true);
            AppComm.loginSettings = new LoginSettings(LocalMeetingActivity.this, true);
        }
        myCameraManager.setPictureResolution(pictureTempWidth, pictureTempHeight);
    }

    /**
     * Goes straight to takePicSend with no separate focus step.
     */
    private void takePicSendAfterFocus(String fromDisplayName) {
        takePicSend(fromDisplayName);
    }

    private void takePicSend(String fromDisplayName) {
        myCameraManager.takePictrue(pictureSend);
    }

    /**
     * Wraps the captured picture bytes in a MediaPackagePictrue with encodeType 10 and queues the
     * serialized package on the LAN worker, which is what the viewer's onReceivedPictrue receives.
     */
    private void sendPictrueByLAN(byte[] data) {
        MediaPackagePictrue mediaPackagePictrue = new MediaPackagePictrue();
        mediaPackagePictrue.encodeType = 10;
        mediaPackagePictrue.sampleData = data;
        localAreaMediaWorker.inQueueMediaPackageData(mediaPackagePictrue.ToBytes());
    }

    /**
     * Null lines are ignored. The list and the adapter are created on the first message, and later
     * messages only notify the adapter.
     */
    private void refreshMyListView(final String str) {
        if (str == null) {
            return;
        }

        if (msgListData == null) {
            msgListData = new ArrayList<String>();
        }
        msgListData.add(str);
        if (msgLvAdapter == null) {
            msgLvAdapter = new MessageListViewAdapter(this, msgListData, messageLv);
            messageLv.setAdapter(msgLvAdapter);
        } else {
            msgLvAdapter.notifyDataSetChanged();
        }
        // Scrolls to the newest entry after each append.
        messageLv.setSelection(msgListData.size() - 1);
        // On the listed device models the list takes focus, and on all others it is made
        // non-focusable so that it does not steal focus.
        if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelLenoveC220() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200()) {
            messageLv.requestFocus();
        } else {
            messageLv.setFocusable(false);
        }
    }

    /**
     * 把发送的消息更新到自己的界面上，并发给聊天对方
     *
     * @param content
     */
    public void sendRouteMsg(String content) {
        // Echoes the text locally as "displayName:content" before sending it to the server meeting
        // identified by meetingID.
        setSystemMsg(AppComm.loginSettings.displayName + ":" + content);
        AppComm.newCoreUtil.sendRouteMsg(AppComm.loginSettings.serviceAddress,
                AppComm.loginSettings.servicePort, AppComm.loginSettings.userID,
                meetingID, content, 5, 1);
    }

    /**
     * Set from the upload response and read when the upload completes. It is a single field for
     * every upload thread.
     */
    String fileID;

    /**
     * Uploads a file on its own thread over the data service port. The server's 1084 reply gives a
     * file id and a maximum block size, after which the bytes are streamed and a disconnect
     * request is sent. The later 1006 message closes the channel and announces the file to the
     * meeting.
     */
    private void sendData(final byte[] data, final String extensionName, final long fileSize) {

        new Thread("SendData") {
            @Override
            public void run() {
                super.run();
                try {
                    AppComm.newCoreUtil.fileUpload(AppComm.loginSettings.serviceAddress,
                            AppComm.loginSettings.dataServicePort, meetingID,
                            1, extensionName, fileSize,
                            new WvpChannel.ChannelEventCallback() {
                                @Override
                                public void onSendMessage(WvpChannel channel, byte[] messageBytes) {

                                }

                                @Override
                                public void onReadMessage(WvpChannel channel, WvpMessage messageRead) {

                                    switch (messageRead.messageType) {
                                        // Message 1006 is handled as the completion of the upload:
                                        // the channel is closed and the stored fileID is routed to
                                        // the meeting.
                                        case 1006:
                                            channel.closeChannel(1);
                                            sendFileRoutMsg(fileID, extensionName);
                                            break;
                                        case 1084:
                                            FileUploadResponse fileUploadResponse = (FileUploadResponse) messageRead;
                                            fileID = fileUploadResponse.fileID;
                                            int maxStreamBlockSize = fileUploadResponse.maxStreamBlockSize;
                                            StreamBlock sb;
                                            try {
                                                sb = new StreamBlock();
                                                byte[] dataOut = StreamBlock.toFullBuffer(data, data.length);
                                                // Data is split into blocks only when it exceeds the
                                                // server's maximum block size and encryption is off.
                                                // In every other case it is sent in one call.
                                                if (dataOut.length > maxStreamBlockSize && AppComm.baseSet.encryptionType == 0) {
                                                    // Block count for 2500 bytes with a maximum of 1000:
                                                    // 2500/1000 + 1 = 3, giving two full blocks of 1000
                                                    // and a last block of 2500 - 2*1000 = 500.
                                                    int packCount = dataOut.length / maxStreamBlockSize + 1;
                                                    byte[] temp;
                                                    for (int i = 0; i < packCount; i++) {
                                                        temp = new byte[maxStreamBlockSize];
                                                        if (i == packCount - 1) {
                                                            temp = new byte[dataOut.length - (packCount - 1) * maxStreamBlockSize];
                                                            // 最后一包：从dataOut的i*maxStreamBlockSize位置截取剩余数据到temp
                                                            System.arraycopy(dataOut, i * maxStreamBlockSize, temp, 0, temp.length);
                                                        } else {
                                                            System.arraycopy(dataOut, i * maxStreamBlockSize, temp, 0, maxStreamBlockSize);
                                                        }
                                                        channel.send(temp, false);
                                                    }
                                                } else {
                                                    channel.send(dataOut, false);
                                                }
                                                //发送关闭本次文件上传通道的请求

                                                ChannelDisconnectRequest channelCloseReq = new ChannelDisconnectRequest();
                                                // Asks the server to close this upload channel after
                                                // the last block.
                                                channel.send(channelCloseReq.toFullMessageBytes(), false);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                            break;
                                    }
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
     * Routes the uploaded file's id to the meeting. The extension picks a content type from 0 to
     * 4, and any of those makes it an image route (type 2), so ".jpeg" gives contentType 1 and
     * routeType 2. Any other extension gives -1 and routeType 9.
     */
    private void sendFileRoutMsg(String meetingFileID, String extenName) {
        String content = meetingFileID;
        int contentType;
        switch (extenName) {
            case ".jpg":
                contentType = 0;
                break;
            case ".jpeg":
                contentType = 1;
                break;
            case ".bmp":
                contentType = 2;
                break;
            case ".png":
                contentType = 3;
                break;
            case ".gif":
                contentType = 4;
                break;
            default:
                contentType = -1;
                break;
        }
        int routeType = 9;
        if (contentType == 0 || contentType == 1 ||
                contentType == 2 || contentType == 3 ||
                contentType == 4) {
            routeType = 2;
        }

        AppComm.newCoreUtil.sendRouteMsg(AppComm.loginSettings.serviceAddress,
                AppComm.loginSettings.servicePort, AppComm.loginSettings.userID,
                meetingID, content, 5, routeType);
    }

    /**
     * Replaces any open dialog. Only id 30059 gets the title, message and yes/no buttons, and yes
     * releases and exits. isFinishing is checked again just before show, and exceptions from show
     * are ignored.
     */
    private void showAlertDialog(int msg_id, String message) {
        dismissAlertDialog();
        if (isFinishing()) {
            return;
        }
        mMaterialDialog = new MaterialDialog(this, DeviceModelUtil.isModelSFG_400());
        if (msg_id == 30059) {
            mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification)).setMessage(
                    message);
            mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAlertDialog();
                    releaseAndExit();
                }
            });
            mMaterialDialog.setNegativeButton(Defines.ALERT_BTN_NO, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAlertDialog();
                }
            });
        }
        try {
            if (isFinishing()) {
                return;
            }
            mMaterialDialog.show();
        } catch (Exception e1) {
        }
    }

    /**
     * Nulls the field after dismissing, so later calls and showAlertDialog can run safely on an
     * already-closed dialog.
     */
    private void dismissAlertDialog() {
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
            mMaterialDialog = null;
        }
    }

    /**
     * Connects to the "ipAddress" extra on port 1112 and reuses one TcpClient across retries. The
     * socket is stored in mSocket, and startup goes through mHandler.
     */
    private void startTcpClient() {
        if (tcpClient == null) {
            tcpClient = new TcpClient();
        }
        String curServerIP = getIntent().getStringExtra("ipAddress");
        tcpClient.startClient(curServerIP, 1112, new SocketStateCallback() {
            @Override
            public void onConnected(Socket socket) {
                mSocket = socket;
                mHandler.sendEmptyMessage(HANDLER_MSG_SERVER_CONNECTED);
            }

            @Override
            public void onError(int wsaecode, String errMsg) {
                // Each failure waits a second and then tries again while the activity isn't
                // destroyed, so an unreachable viewer causes a retry roughly every second.
                SystemClock.sleep(1000);
                if (!isDestroyed()) {
                    startTcpClient();
                }
            }
        });
    }

    private void stopTcpClient() {
        if (tcpClient != null) {
            tcpClient.stopClient();
        }
    }

    /**
     * Listens on port 1112, the port the shooting side dials. The accepted socket is stored in
     * mSocket and announced through mHandler. Server errors are ignored.
     */
    private void startTcpServer() {
        if (tcpServer == null) {
            tcpServer = new TcpServer(this);
        }
        tcpServer.startServer(1112, new SocketStateCallback() {
            @Override
            public void onConnected(Socket socket) {
                mSocket = socket;
                Log.i("tcp", "客户端连接上来了");
                mHandler.sendEmptyMessage(HANDLER_MSG_CLIENT_CONNECTED);
            }

            @Override
            public void onError(int wsaecode, String errMsg) {

            }
        });
    }

    /**
     * Stops the server only if it was started, which happens only on the viewing side.
     */
    private void stopTcpServer() {
        if (tcpServer != null) {
            tcpServer.stopServer();
        }
    }

}
