/*
 * Runs one video meeting screen. Local camera frames go to one of three encoders, chosen by
 * AppComm settings, and the encoded output is handed to a MediaWorkerMultiVideo, which also
 * decodes remote streams into per-member views. The member list arrives as a meeting-info reply on
 * a channel thread and is forwarded to the main-thread handler, which adds views for new ids and
 * lays them out in a grid from VideoRoomUtil. Event-bus messages and work-state callbacks handle
 * joins, leaves and meeting end. The start order matters: onCreate reads extras, builds the views
 * and camera, creates the encoder and the local view, then creates the worker and starts meeting
 * work. The encoder starts only when the worker reports opCode 30089.
 */
package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentManager;

import com.dorlerex.sdk.DorleRexEngine;
import com.dorlerex.sdk.DorleRexOutput;
import com.brirorio.helpermaxsdk.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseAppCompatActivity;
import brirorio.helpermax.activity.fragment.VideoCallFragment;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.annotion.TranslucentImgBar;
import brirorio.helpermax.bean.MemberBean;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.util.AvcEncoder;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.GLEncoder;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.VBRControler;
import brirorio.helpermax.util.VideoRoomUtil;
import brirorio.helpermax.util.X264Encoder;
import brirorio.helpermax.util.camera.CameraParamters;
import brirorio.helpermax.util.camera.CameraUtil;
import brirorio.helpermax.util.camera.MyCameraManager;
import brirorio.helpermax.util.grafika.CameraGLESRenderer;
import brirorio.helpermax.widget.MyDisplayManagerView;
import brirorio.helpermax.widget.MyGLSurfaceView;
import brirorio.helpermax.widget.MyPopupWindow;
import brirorio.helpermax.widget.MySurfaceView;
import brirorio.helpermax.worker.MediaWorkerMultiVideo;
import brirorio.wvp.messages40.GetMeetingInfoResponse;
import brirorio.wvp.messages40.GetUserListResponse;
import brirorio.wvp.messages40.MeetingEndResponse;
import brirorio.wvp.messages40.MeetingInviteResponse;
import brirorio.wvp.messages40.MeetingJoinResponse;
import brirorio.wvp.messages40.UserInfoMessage;
import brirorio.wvp.messages40.WvpMessage;

import static brirorio.helpermax.util.VideoRoomUtil.getWidth;
import static brirorio.helpermax.util.VideoRoomUtil.getX;
import static brirorio.helpermax.util.VideoRoomUtil.getY;
import static brirorio.helpermax.util.VideoRoomUtil.getmScreenWidth;

/**
 * Receives onEvent calls on the main thread through the event bus. It is also the channel callback
 * for meeting-info, invite and end replies, and the SurfaceHolder callback for the local GL view
 * that setSurfaceHolder registers.
 */
@BindEventBus
@TranslucentImgBar
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class VideoCallActivity extends BaseAppCompatActivity implements WvpChannel.IChannelEventCallback, SurfaceHolder.Callback {

    /**
     * Set in onCreate before super.onCreate runs and cleared in onDestroy, so other code can reach
     * the live call screen; it is null while no call screen exists.
     */
    public static VideoCallActivity instance = null;


    private final String TAG = VideoCallActivity.class.getSimpleName();
    /**
     * Codes from the handler's own switch; the other codes it handles (204, 1078, 30089) reuse the
     * protocol numbers that onReadMessage and workStateListener pass through.
     */
    private final int GET_ONLINE_USER_LIST_FINISHED = 101;
    private final int UPDATE_VIDEO_BACKGROUD = 102;

    private FrameLayout videoContainer;
    private RelativeLayout fullVideoContainer;

    /**
     * Keyed by member id. The local member maps to a MyGLSurfaceView, and each remote member maps
     * to a MySurfaceView or a MyDisplayManagerView depending on isSupportH264Decoder.
     */
    private Map<String, View> viewsMap = new HashMap<>();
    /**
     * Kept in join order: a member's index i here is the grid cell passed to getX and getY
     * whenever the layout is rebuilt.
     */
    private List<MemberBean> memberList = new ArrayList<>();
    /**
     * Set before a view moves from full screen back into the grid, so the surface callbacks fired
     * by re-attaching skip the camera restart; surfaceChanged clears it again.
     */
    private boolean isZoomingWindow;
    private boolean isFirstTime;
    /**
     * True for the length of switchCamera, so a surfaceCreated arriving meanwhile does not start a
     * second camera reset.
     */
    private boolean isSwitchingCamera;
    private MediaWorkerMultiVideo mediaWorker;

    String targetID = null, targetDisplayName = null, sourceUserID = null, meetingID = null, curGroupID = null;


    private AvcEncoder avcEncoder;
    private X264Encoder x264Encoder;
    private GLEncoder glEncoder;
    private GLSurfaceView glSurfaceView;
    private MyCameraManager myCameraManager;

    /**
     * onlineUsers is what the popup shows. tempOnlineUsers is filled by the network callback and
     * copied into onlineUsers on the main thread once complete.
     */
    private List<UserInfo> onlineUsers = new ArrayList<>();
    private List<UserInfo> tempOnlineUsers = new ArrayList<>();
    /**
     * Volatile because updateVideoBackGroundThread reads it while the main thread replaces it in
     * updateRoomUserList.
     */
    private volatile List<UserInfo> roomUserList;

    private MyPopupWindow onlineUsersPopupWindow;
    /**
     * Expected number of users from the 1068 reply; it is lowered by one when the local user's own
     * entry arrives, because that entry is not listed.
     */
    private int onlineUserCount = 0;
    private int previewHeight;
    private int previewWidth;
    private VBRControler vbrControler;
    private MyCountDownTimer myCountDownTimer;
    private int meetingType;
    private String curAnchorID;
    /**
     * Time of the last accepted camera switch, used by switchCamera for its one-second debounce.
     */
    private long lastSwitchTimeMillis;

    public int getMeetingType() {
        return meetingType;
    }


    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the activity, which is the main thread; all view changes from background threads
     * pass through here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case GET_ONLINE_USER_LIST_FINISHED:
                    // The copy is made here, on the main thread, so the popup's list is replaced
                    // in one step instead of growing while network messages arrive.
                    onlineUsers.clear();
                    onlineUsers.addAll(tempOnlineUsers);
                    if (onlineUsersPopupWindow != null) {
                        onlineUsersPopupWindow.setData(onlineUsers);
                        onlineUsersPopupWindow.notifyDataSetChanged();
                    }
                    break;
                case UPDATE_VIDEO_BACKGROUD:
                    // msg.obj is null when no room user had the stream index; HashMap returns null
                    // for that key, the instanceof test fails and nothing changes.
                    View bgView = viewsMap.get(msg.obj);
                    // Clearing the placeholder background lets the decoded video show once its
                    // stream has produced output (event 6001).
                    if (bgView instanceof MySurfaceView) {
                        ((MySurfaceView) bgView).getSurfaceView().setBackground(null);
                    }
                    break;
                // Posted by onReadMessage when an invite reply has resultCode 204: the pending
                // invite timer is stopped and the target's view is removed at once instead of
                // after the timeout.
                case 204:
                    String targetID = (String) msg.obj;
                    if (myCountDownTimer != null) {
                        myCountDownTimer.cancel();
                        myCountDownTimer = null;
                    }
                    if (targetID != null) {
                        removeView(targetID);
                    }
                    break;
                // Starts meeting work again on a new thread, using the worker created by
                // initMeetingEncodeData.
                case 1038:
                    startMeetingWork();
                    break;
                // curAnchorID was already stored on the channel thread before this message was
                // posted, so changeStringToList can mark the anchor.
                case 1078:
                    String curUserList = (String) msg.obj;
                    updateRoomUserList(curUserList);
                    break;
                // Refreshes the member list, then starts the bitrate controller and the encoder.
                // The controller is built around the encoder objects that initEncoder created, and
                // startEncoder picks one of those objects by the same settings.
                case 30089:
                    getMeetingInfo(meetingID);
                    startVbrControler();
                    startEncoder();
                    break;
            }
        }
    };

    private Defines.NewSwitchWorkListener encodeMeetingP2pListener = (opCode, peerIpAddr) -> {

    };

    /**
     * Shared by mediaWorker and myCameraManager. The synchronized block only covers posting the
     * work to the UI thread; the switch itself runs later on the main thread.
     */
    private Defines.OnWorkStateListener workStateListener = new Defines.OnWorkStateListener() {
        @Override
        public void onWorkState(int opCode, Object extraInfo) {
            synchronized (this) {
                runOnUiThread(() -> {
                    switch (opCode) {
                        case 30072:
                            MeetingJoinResponse body = (MeetingJoinResponse) extraInfo;
                            break;
                        case 30063:
                            // opCode 30063 carries a text to show, after which the call is stopped
                            // and the screen closed.
                            ToastUtil.showSimpleToast(VideoCallActivity.this, extraInfo.toString(), true);
                            stopWork();
                            finish();
                            break;
                        case 30089:
                            // This runs on the UI thread already; sending through the handler
                            // queues the start-up steps behind whatever the main thread is doing
                            // now.
                            handler.sendEmptyMessage(30089);
                            break;
                        default:
                    }
                });
            }
        }
    };

    /**
     * All three encoders are built with this callback, so their encoded output ends up in the
     * worker's send queue through inQueueVideoData.
     */
    private Defines.OnOut246DataCallback m264DataCallback = new Defines.OnOut246DataCallback() {
        @Override
        public void onOut246Data(byte[] data) {
            inQueueVideoData(data);
        }
    };

    /**
     * Passed to the GL encoder; once it has created its SurfaceTexture, the camera preview is
     * started into that texture.
     */
    private CameraGLESRenderer.RenderCallback renderCallback = new CameraGLESRenderer.RenderCallback() {
        @Override
        public void onSurfaceCreated(SurfaceTexture surfaceTexture) {
            myCameraManager.startPreview(surfaceTexture);
        }
    };

    /**
     * Raw frames reach an encoder only while the worker is running. AvcEncoder gets them when
     * codingForm is 1 and the camera id is neither 0 nor 1, x264Encoder gets them when codingForm
     * is 0, and the GL path covers codingForm 1 with camera 0 or 1.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (mediaWorker != null && mediaWorker.isWorking()) {
                if (AppComm.videoSetting.codingForm == 1 && AppComm.baseSet.nowUsingCameraId != 0 && AppComm.baseSet.nowUsingCameraId != 1) {
                    LogUtil.e(TAG, "ADD YUV");
                    avcEncoder.addYuvData(data);
                } else if (AppComm.videoSetting.codingForm == 0) {
                    x264Encoder.addYuvData(data);
                }
            }
            // The buffer is given back in every case, whether or not it was encoded, so the camera
            // can reuse it for the next frame.
            if (camera != null) {
                camera.addCallbackBuffer(data);
            }
        }
    };

    /**
     * Stream indices from event 6001, queued on the main thread and consumed by
     * updateVideoBackGroundThread.
     */
    LinkedBlockingQueue<Integer> streamIndexQueue = new LinkedBlockingQueue<>();
    /**
     * For each stream index taken from the queue, looks up the matching user and posts
     * UPDATE_VIDEO_BACKGROUD; the 100 ms sleep spaces those posts. isDestroyed is checked only
     * between items, since take blocks while the queue is empty.
     */
    Thread updateVideoBackGroundThread = new Thread() {
        @Override
        public void run() {
            super.run();
            while (!isDestroyed()) {
                try {
                    int streamIndex = streamIndexQueue.take();
                    String userID = null;
                    // The volatile field is read once into a local, so the loop walks one list
                    // even if updateRoomUserList replaces it meanwhile; null is treated as an
                    // empty room.
                    List<UserInfo> users = roomUserList;
                    for (UserInfo userInfo : users != null ? users : new ArrayList<UserInfo>()) {
                        if (streamIndex == userInfo.getStreamIndex()) {
                            userID = userInfo.getId();
                            break;
                        }
                    }
                    Message msg = new Message();
                    msg.what = UPDATE_VIDEO_BACKGROUD;
                    msg.obj = userID;
                    handler.sendMessage(msg);
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The title feature must be requested before setContentView. The flags let the call screen
        // turn the screen on and show over the lock screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);
        // Extras are read first because meetingType decides in initEncoder whether any local video
        // is set up.
        getBunddleData();
        initView();
        initVar();
        // Builds the camera manager with the current glSurfaceView field, which is assigned only
        // when initData adds the local member's view.
        setUpCameraData();
        // initData runs before startWork because addView for the local member needs no worker,
        // while remote members added later by updateRoomUserList use the worker that startWork
        // creates.
        initData();
        VideoCallFragment videoCallFragment = new VideoCallFragment();
        replaceFragment(videoCallFragment);
        startWork();
        // Started last, after the worker exists, so stream-index events can be turned into
        // background updates.
        updateVideoBackGroundThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the screen is left, every remote surface is blacked out and the worker's report map
        // is cleared.
        setSurfaceViewBlack();
    }


    @Override
    public void onBackPressed() {
        // Back does not close the call; it only brings a full-screen view back into the grid.
        // Leaving goes through hangUp or a meeting-end event.
        resetAllViews();
    }

    private void resetAllViews() {
        if (fullVideoContainer.getVisibility() == View.VISIBLE) {
            // Set before the view is re-parented so the surface callbacks it triggers skip the
            // camera reset (see surfaceCreated and surfaceChanged).
            isZoomingWindow = true;
            View removedView = fullVideoContainer.getChildAt(0);
            fullVideoContainer.removeAllViews();
            videoContainer.addView(removedView);
            fullVideoContainer.setVisibility(View.GONE);
            int size = memberList.size();
            // Every view is given a square cell of side getWidth(size) at position (getX, getY)
            // for its index in memberList.
            for (int i = 0; i < viewsMap.size(); i++) {
                MemberBean bean = memberList.get(i);
                View view = viewsMap.get(bean.getId());
                if (view != null) {
                    FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(getWidth(size), getWidth(size));
                    frame.height = getWidth(size);
                    frame.width = getWidth(size);
                    frame.leftMargin = getX(size, i);
                    frame.topMargin = getY(size, i);
                    view.setLayoutParams(frame);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // The camera is released before the encoders and the worker stop. stopWork stops the
        // worker on its own thread, so that may finish after this method returns.
        myCameraManager.releaseCamera();
        myCameraManager.release();
        stopWork();
        releaseEncoder();
    }


    private void initData() {
        // Turns on H264 decoding in the saved video settings before the encoders are created.
        AppComm.videoSetting.isEnableH264Decoder = true;
        AppComm.videoSetting.save();
        initEncoder();
    }


    private void setUpCameraData() {
        // Preview is fixed at 320x240; the same size is used for every encoder and view, and the
        // still-picture size is set separately to 1920x1080.
        previewWidth = 320;
        previewHeight = 240;
        myCameraManager = new MyCameraManager(this, workStateListener, glSurfaceView, null, null);
        CameraParamters paramters = new CameraParamters();
        paramters.previewWidth = previewWidth;
        paramters.previewHeight = previewHeight;
        paramters.previewCallback = previewCallback;
        paramters.pictrueHeight = 1080;
        paramters.pictrueWidth = 1920;
        myCameraManager.setCameraParamters(paramters);
        myCameraManager.init();
        // Without a front camera, nowUsingCameraId keeps whatever value it already had.
        if (CameraUtil.hasFrontCamera()) {
            AppComm.baseSet.nowUsingCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
    }

    private void getBunddleData() {
        sourceUserID = getIntent().getStringExtra("sourceUserID");
        targetID = getIntent().getStringExtra("targetID");
        targetDisplayName = getIntent().getStringExtra("targetDisplayName");
        meetingID = getIntent().getStringExtra("meetingID");
        curGroupID = getIntent().getStringExtra("curGroupID");
        // The current field value, 0 at this point, is the default when the extra is absent.
        meetingType = getIntent().getIntExtra("meetingType", meetingType);
    }

    private void startWork() {
        // The worker must exist before startMeetingWork uses it. The meeting-info request follows
        // so its reply can add remote views through that worker.
        initMeetingEncodeData();
        startMeetingWork();
        getMeetingInfo(meetingID);
    }

    @SuppressLint("NewApi")
    private void stopWork() {
        stopEncoder();
        stopMeetingEncodeWork();
    }

    /**
     * Runs on its own thread, with Looper.prepare, so Handlers created inside startWork have a
     * looper; loop is not called here.
     */
    private void startMeetingWork() {
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                int port = AppComm.loginSettings.servicePort;
                // uploadMode 0 sends to the data service port; any other mode uses the main
                // service port.
                if (AppComm.baseSet.uploadMode == 0)
                    port = AppComm.loginSettings.dataServicePort;
                mediaWorker.startWork(AppComm.loginSettings.serviceAddress, port, AppComm.loginSettings.userID, meetingID, AppComm.baseSet.encryptionType, AppComm.baseSet.encryptKey);
            }
        };
        t.setName("MeetingEncodeWork");
        t.start();
    }

    /**
     * The worker is stopped on a separate thread that nobody waits for, so finish can run before
     * it has stopped.
     */
    private void stopMeetingEncodeWork() {
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                mediaWorker.stopWork();
            }
        };
        t.start();
    }


    private void getMeetingInfo(String meetingID) {
        // The reply arrives on this activity's onReadMessage as type 1078 and is turned into views
        // on the main thread.
        Thread getMeetingInfoT = new Thread("GetMeetingInfo") {
            @Override
            public void run() {
                super.run();
                try {
                    AppComm.newCoreUtil.getMeetingInfo(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, meetingID, VideoCallActivity.this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        getMeetingInfoT.start();
    }

    private void initMeetingEncodeData() {
        mediaWorker = new MediaWorkerMultiVideo(this, workStateListener, previewWidth, previewHeight);
        mediaWorker.setP2pListener(encodeMeetingP2pListener);
    }

    /**
     * Does nothing unless vbrSwitcher is on. The controller is attached to the worker before it
     * starts, and bitrate changes are only logged.
     */
    private void startVbrControler() {
        if (AppComm.videoSetting.vbrSwitcher) {
            vbrControler = new VBRControler(avcEncoder, x264Encoder, glEncoder);
            mediaWorker.setVbrControler(vbrControler);
            vbrControler.start();
            if (vbrControler != null) {
                vbrControler.setBitrateChangeCallback((curBitrate, curLevel) -> LogUtil.e(TAG, "curBitrate :" + curBitrate + "curLevel: " + curLevel));
            }
        }
    }

    /**
     * Adds views only for ids missing from viewsMap, so the local member, already added by
     * initGlview, and anyone shown earlier are skipped. Members who are gone are removed
     * elsewhere: event 2, the invite timer, or handler code 204.
     */
    private void updateRoomUserList(String userInfoList) {
        if (userInfoList == null || "".equals(userInfoList)) {
            return;
        }
        roomUserList = changeStringToList(userInfoList);
        for (int i = 0; i < roomUserList.size(); i++) {
            UserInfo userInfo = roomUserList.get(i);
            //decode video;
            if (!viewsMap.containsKey(userInfo.getId())) {
                // Type 1 sends addView down the remote path, which also registers a decoder for
                // this stream index.
                MemberBean bean = new MemberBean(userInfo.getId(), userInfo.getDisplayName(), 1, userInfo.getStreamIndex(), meetingType);
                addView(bean);
            }
        }
    }

    /**
     * Splits on "|" into users and on "," into fields: id, display name, login name, device types
     * and an optional stream index. For "7,A,a,Android,3|8,B,b,AIT" it yields two users, stream
     * index 3 for the first and the default for the second. An entry with fewer than four fields
     * throws ArrayIndexOutOfBoundsException, and a non-numeric index throws NumberFormatException.
     */
    private List<UserInfo> changeStringToList(String userInfoList) {
        List<UserInfo> roomUserList = new ArrayList<>();
        //str: 1,测试1,user1,Android|2,测试2,user2,AIT
        String[] userListArray = userInfoList.split("\\|");
        for (int i = 0; i < userListArray.length; i++) {
            String[] userInfoArray = userListArray[i].split(",");
            UserInfo userInfo = new UserInfo();
            userInfo.setId(userInfoArray[0]);        //id
            userInfo.setDisplayName(userInfoArray[1]); //DisplayName
            userInfo.setLoginName(userInfoArray[2]);    //loginName
            userInfo.setOnlineDeviceTypes(userInfoArray[3]);   //状态
            userInfo.setHasJoined(true);
            if (userInfoArray.length > 4) {
                userInfo.setStreamIndex(Integer.parseInt(userInfoArray[4]));
            }
            // Marks the meeting owner; curAnchorID comes from the same 1078 reply.
            if (userInfo.getId().equals(curAnchorID)) {
                userInfo.setRecorder(true);
            }
            roomUserList.add(userInfo);
        }
        return roomUserList;
    }

    private void replaceFragment(VideoCallFragment videoCallFragment) {
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.bottomControlPart, videoCallFragment).commit();
    }


    /**
     * The grid area is a square one screen-width tall, pushed down by a fifth of the width: on a
     * 1080 px wide screen it is 1080 px tall with a 216 px top margin.
     */
    private void initVar() {
        VideoRoomUtil.init(this);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getmScreenWidth());
        rlp.topMargin = getmScreenWidth() / 5;
        videoContainer.setLayoutParams(rlp);
        fullVideoContainer.setVisibility(View.GONE);

    }

    private void initView() {
        videoContainer = findViewById(R.id.videoContainer);
        fullVideoContainer = findViewById(R.id.fullVideoContainer);
    }


    public void toggleMic(boolean registrationSwitch) {
        if (mediaWorker != null) {
            // Opens or closes the worker's audio recording; the call is ignored before the worker
            // exists.
            mediaWorker.setRecorderOpen(registrationSwitch);
        }
    }


    public void hangUp() {
        // stopWork starts the worker shutdown on another thread, and the screen closes without
        // waiting for it.
        stopWork();
        finish();
    }

    /**
     * Acts only on the default device model, and a switch within 1000 ms of the last accepted one
     * is ignored: taps at 0 ms and 600 ms switch once, a third at 1200 ms switches again. Back to
     * front needs hasAssistCamera and canSwitchCamera(0), otherwise nothing changes; front to back
     * is always allowed; any other camera id matches no case.
     */
    public void switchCamera() throws IOException {
        if (DeviceModelUtil.isModelDefault()) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastSwitchTimeMillis < 1000) {
                return;
            }
            lastSwitchTimeMillis = currentTimeMillis;
            isSwitchingCamera = true;
            switch (AppComm.baseSet.nowUsingCameraId) {
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    if (!AppComm.baseSet.hasAssistCamera) {
                        break;
                    }
                    if (!AppComm.videoSetting.canSwitchCamera(0)) {
                        ToastUtil.showSimpleToast(this, getString(R.string.assit_not_support), true);
                        return;
                    }
                    // The GL encoder is paused before the camera is reset and re-attached after,
                    // so it does not read from a camera that is being reopened.
                    if (glEncoder != null) {
                        glEncoder.onPause();
                    }
                    AppComm.baseSet.nowUsingCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, true);
                    if (glEncoder != null) {
                        glEncoder.resetCamera();
                    }
                    break;
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    AppComm.baseSet.nowUsingCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                    if (glEncoder != null) {
                        glEncoder.onPause();
                    }
                    myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, true);
                    // With a USB, Me or Flir camera attached, the GL encoder is not re-attached
                    // after the switch.
                    if (glEncoder != null && !AppComm.baseSet.isUsbCameraAttach && !AppComm.baseSet.isMeCameraAttach && !AppComm.baseSet.isFlirCameraAttach)
                        glEncoder.resetCamera();
                    break;
            }
            isSwitchingCamera = false;
            if (vbrControler != null) {
                // -1 asks the controller to recompute bitrate and frame rate for the new camera.
                vbrControler.updateBitrateAndFps(-1);
            }
        }
    }


    public void toggleSpeaker(boolean speakerSwitch) {
        if (speakerSwitch) {
            // Routes call audio through the audio engine singleton: the speaker when switched on,
            // the headphone output otherwise.
            DorleRexEngine.me().routeAudioTo(DorleRexOutput.SPEAKER);
        } else {
            DorleRexEngine.me().routeAudioTo(DorleRexOutput.HEADPHONE);
        }
    }

    public void toggleCamera(boolean cameraSwitch) {

    }


    public void inviteUser(View v) {
        // A second tap closes the popup. Opening it starts an asynchronous fetch for curGroupID,
        // and the popup shows the previous onlineUsers until the handler refreshes it.
        if ((onlineUsersPopupWindow != null && onlineUsersPopupWindow.isShowing())) {
            dismissOnlineUserDialog();
        } else {
            getOnlineUserListData(curGroupID);
            showOnlineUserDialog(v);
        }
    }

    private void addView(MemberBean memberBean) {
        // Remote members (type 1) get both a MyDisplayManagerView and a MySurfaceView, but only
        // the one chosen by isSupportH264Decoder is shown and stored.
        if (memberBean.getType() == 1) {
            MyDisplayManagerView myDisplayManagerView = new MyDisplayManagerView(this);
            myDisplayManagerView.setDisplayManagerLayoutParams(previewWidth, previewHeight);
            myDisplayManagerView.getDisplayManagerView().setDisplayNum(1);
            myDisplayManagerView.getDisplayManagerView().setLayout(1);
            myDisplayManagerView.setOwnerName(memberBean.getName());
            if (memberBean.getMeetingType() == 1) {
                myDisplayManagerView.setBackground(getResources().getDrawable(R.drawable.caller_icon));
            }

            MySurfaceView mySurfaceView = new MySurfaceView(this, meetingType);
            mySurfaceView.setGLSurfaceViewLayoutParams(previewWidth, previewHeight);
            mySurfaceView.setOwnerName(memberBean.getName());
            if (memberBean.getMeetingType() == 1) {
                mySurfaceView.setBackground(getResources().getDrawable(R.drawable.caller_icon));
            }

            if (AppComm.videoSetting.isSupportH264Decoder) {
                viewsMap.put(memberBean.getId(), mySurfaceView);
                videoContainer.addView(mySurfaceView);
            } else {
                viewsMap.put(memberBean.getId(), myDisplayManagerView);
                videoContainer.addView(myDisplayManagerView);
            }
            // Both render targets go to the worker's decoder for this stream index; in meetingType
            // 1 no decoder is added, so only the placeholder shows.
            if (memberBean.getMeetingType() == 0) {
                mediaWorker.addVideoDecodeWorker(memberBean.getStreamIndex(), myDisplayManagerView.getDisplayManagerView().displayAtIndex(0), mySurfaceView.getSurfaceView());
            }
        } else {
            MyGLSurfaceView myGLSurfaceView = new MyGLSurfaceView(this, meetingType);
            myGLSurfaceView.setGLSurfaceViewLayoutParams(previewWidth, previewHeight);
            // The local view's GLSurfaceView becomes the shared glSurfaceView field that the GL
            // encoder and setSurfaceHolder use.
            glSurfaceView = myGLSurfaceView.getGlSurfaceView();
            myGLSurfaceView.setOwnerName(AppComm.loginSettings.displayName);
            if (memberBean.getMeetingType() == 1) {
                myGLSurfaceView.setBackground(getResources().getDrawable(R.drawable.caller_icon));
            }
            // GL parameters are set by GLEncoder.setGlParam only when codingForm is not 1; with
            // codingForm 1, initGlEncoder sets the view up itself.
            if (AppComm.videoSetting.codingForm != 1) {
                GLEncoder.setGlParam(glSurfaceView, null);
            }
            viewsMap.put(memberBean.getId(), myGLSurfaceView);
            videoContainer.addView(myGLSurfaceView);
        }
        // Every add changes size, so every view's cell is recomputed, not just the new one.
        memberList.add(memberBean);
        int size = memberList.size();
        for (int i = 0; i < viewsMap.size(); i++) {
            MemberBean bean = memberList.get(i);
            View view = viewsMap.get(bean.getId());
            if (view != null) {
                FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(getWidth(size), getWidth(size));
                frame.height = getWidth(size);
                frame.width = getWidth(size);
                frame.leftMargin = getX(size, i);
                frame.topMargin = getY(size, i);
                view.setLayoutParams(frame);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }

    /**
     * Detaches the view, forgets its id, stops the decoder for the member's stream and drops the
     * member. The loop breaks right after the removal so the for-each iterator is not used on the
     * changed list.
     */
    private void removeView(String memberID) {
        View removeView = viewsMap.get(memberID);
        videoContainer.removeView(removeView);
        viewsMap.remove(memberID);
        for (MemberBean memberBean : memberList) {
            if (memberID.equals(memberBean.getId())) {
                mediaWorker.removeVideoDecodeWorker(memberBean.getStreamIndex());
                memberList.remove(memberBean);
                break;
            }
        }
        //resize
        int size = memberList.size();
        // The remaining views move up to fill the freed cell.
        for (int i = 0; i < viewsMap.size(); i++) {
            MemberBean bean = memberList.get(i);
            View view = viewsMap.get(bean.getId());
            if (view != null) {
                FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(getWidth(size), getWidth(size));
                frame.height = getWidth(size);
                frame.width = getWidth(size);
                frame.leftMargin = getX(size, i);
                frame.topMargin = getY(size, i);
                view.setLayoutParams(frame);
            }
        }
    }

    //初始化x264软编
    private void initX264Encoder() {
        x264Encoder = new X264Encoder(this, m264DataCallback);
        x264Encoder.init(previewWidth, previewHeight);
        // YV12 uses 12 bits per pixel, so the 320x240 preview gives 320*240*12/8 = 115200 bytes.
        int bufferSize = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.YV12) / 8;
        byte[] mYuvBufrs = new byte[bufferSize];
        x264Encoder.setYuvBuffer(mYuvBufrs);
    }

    //释放X264编码器
    private void releaseX264Encoder() {
        if (x264Encoder != null) {
            x264Encoder.release();
        }
    }

    //初始化H264硬编
    private void initH264Encoder() {
        avcEncoder = new AvcEncoder(this, m264DataCallback);
        avcEncoder.init(previewWidth, previewHeight);
    }

    //释放H264硬编
    private void releaseH264Encoder() {
        if (avcEncoder != null) {
            avcEncoder.release();
        }
    }

    //初始化硬编gl
    private void initGlEncoder() {
        // Created once only, and it needs glSurfaceView, which initGlview sets through addView
        // before this runs.
        if (glEncoder == null) {
            glEncoder = new GLEncoder(this, m264DataCallback);
            glEncoder.initEncoder(glSurfaceView, previewWidth, previewHeight, renderCallback);
        }
    }

    //释放gl编码器
    private void releaseGlEncoder() {
        if (glEncoder != null) {
            // Only pauses the GL encoder; the other two encoders are released.
            glEncoder.onPause();
        }
    }

    /**
     * The local member is added first so that glSurfaceView exists, with its GL parameters set by
     * addView, before the holder callback uses it.
     */
    private void initGlview() {
        // Type 0 sends addView down the local path; it is placed first in memberList, so it takes
        // grid cell 0.
        MemberBean bean = new MemberBean(AppComm.loginSettings.userID, 0);
        addView(bean);
        setSurfaceHolder();
    }

    private void setSurfaceHolder() {
        // Registers this activity for the local view's surface events, which restart the camera
        // preview in surfaceCreated.
        SurfaceHolder holder = glSurfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);
    }

    private void initEncoder() {
        // meetingType 1 sets up no local view and no encoder; startEncoder, stopEncoder and
        // releaseEncoder return early under the same test.
        if (meetingType == 1) {
            return;
        }
        initGlview();
        if (AppComm.videoSetting.codingForm == 1) {
            initGlEncoder();
            // With a camera id other than 0 or 1, raw preview frames go to AvcEncoder, so it is
            // created next to the GL encoder.
            if (AppComm.baseSet.nowUsingCameraId != 0 && AppComm.baseSet.nowUsingCameraId != 1) {
                initH264Encoder();
            }
        } else {
            initX264Encoder();
        }
    }


    private void startEncoder() {
        // Runs when opCode 30089 arrives, after the worker has started.
        if (meetingType == 1) {
            return;
        }
        // The GL encoder is used for codingForm 1 with camera 0 or 1; stopEncoder uses the same
        // test, so the two must be changed together to keep start and stop on the same encoder.
        if (AppComm.videoSetting.codingForm == 1 && (AppComm.baseSet.nowUsingCameraId == 0 || AppComm.baseSet.nowUsingCameraId == 1)) {
            glEncoder.startEncoding();
        } else {
            if (AppComm.videoSetting.codingForm == 1) {
                avcEncoder.start();
            } else {
                x264Encoder.start();
            }
        }
    }

    /**
     * The AVC and x264 encoders are stopped and replaced by freshly initialised ones, so a later
     * startEncoder finds one ready; the GL encoder is just stopped.
     */
    private void stopEncoder() {
        if (meetingType == 1) {
            return;
        }
        if (AppComm.videoSetting.codingForm == 1 && (AppComm.baseSet.nowUsingCameraId == 0 || AppComm.baseSet.nowUsingCameraId == 1)) {
            glEncoder.stopEncoding();
        } else {
            if (AppComm.videoSetting.codingForm == 1) {
                avcEncoder.stopEncode();
                avcEncoder = null;
                initH264Encoder();
            } else {
                x264Encoder.stopEncode();
                x264Encoder = null;
                initX264Encoder();
            }
        }
    }

    private void releaseEncoder() {
        if (meetingType == 1) {
            return;
        }
        // Any exception is swallowed so onDestroy still completes.
        try {
            releaseX264Encoder();
            releaseH264Encoder();
            releaseGlEncoder();
        } catch (Exception e) {

        }
    }

    private void inQueueVideoData(byte[] data) {
        // Null output is dropped before it reaches the worker.
        if (data != null) {
            mediaWorker.inQueueVideoData(data);
        }
    }

    private void showOnlineUserDialog(View anchorView) {
        // The popup is built once and reused until dismissOnlineUserDialog clears it; each show
        // resets it to the group list.
        if (onlineUsersPopupWindow == null) {
            onlineUsersPopupWindow = new MyPopupWindow(anchorView, this, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In group mode a tap picks a group, switches to user mode and fetches that
                    // group's users. Out-of-range positions are ignored in both modes.
                    if (AppComm.g_GroupList.size() > 0 && onlineUsersPopupWindow.getCurType() == MyPopupWindow.TYPE_GROUP) {
                        if (position >= AppComm.g_GroupList.size()) return;

                        String curGroupID = AppComm.g_GroupList.get(position).getId();
                        String curGroupDisplayName = AppComm.g_GroupList.get(position).getName();
                        onlineUsersPopupWindow.typeChange(MyPopupWindow.TYPE_USER, curGroupDisplayName);
                        getOnlineUserListData(curGroupID);
                    } else if (onlineUsersPopupWindow.getCurType() == MyPopupWindow.TYPE_USER) {
                        if (position >= onlineUsers.size())
                            return;
                        String curUserLoginName = onlineUsers.get(position).getLoginName();
                        String curUserID = onlineUsers.get(position).getId();
                        String curDeviceType = onlineUsers.get(position).getOnlineDeviceTypes();
                        // An empty device-type string marks the user as offline, so no invite is
                        // sent.
                        if (curDeviceType == null || "".equals(curDeviceType)) {
                            ToastUtil.showSimpleToast(VideoCallActivity.this, getResources().getString(R.string.notify_target_offline), true);
                        } else {
                            // Users who already have a view are not invited again; others get an
                            // invite with device type 999 and the popup closes.
                            if (!viewsMap.containsKey(curUserID)) {
                                inviteUser(onlineUsers.get(position).getDisplayName(), onlineUsers.get(position).getId(), 999);
                                onlineUsersPopupWindow.dismissWindow();
                            } else {
                                ToastUtil.showSimpleToast(VideoCallActivity.this, getResources().getString(R.string.notify_target_in_room), true);
                            }
                        }
                    } else {
                        ToastUtil.showSimpleToast(VideoCallActivity.this, "error", true);
                    }
                }
            }, v -> {
                // The second callback switches the popup back to the group list.
                onlineUsersPopupWindow.typeChange(MyPopupWindow.TYPE_GROUP, getResources().getString(R.string.title_group_list));
            });
        }
        onlineUsersPopupWindow.setGroupData(AppComm.g_GroupList);
        onlineUsersPopupWindow.setData(onlineUsers);
        onlineUsersPopupWindow.showPopupWindow();
        onlineUsersPopupWindow.typeChange(MyPopupWindow.TYPE_GROUP, getResources().getString(R.string.title_group_list));
    }


    private void dismissOnlineUserDialog() {
        // Cleared so the next inviteUser builds a new popup.
        if (onlineUsersPopupWindow != null) {
            onlineUsersPopupWindow.dismissWindow();
            onlineUsersPopupWindow = null;
        }
    }

    //在线用户
    private void getOnlineUserListData(String groupId) {
        // With no group id nothing is fetched and onlineUsers keeps its old content.
        if (groupId == null) return;
        new Thread("GetOnlineUserListData") {
            @Override
            public void run() {
                try {
                    AppComm.newCoreUtil.getUserList(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, groupId, true, 1, new WvpChannel.ChannelEventCallback() {
                        @Override
                        public void onReadMessage(WvpChannel wvpChannel, WvpMessage wvpMessage) {
                            // Reply 1068 gives the count and clears the buffer, then one type-15
                            // message arrives per user. With count 3 and messages for self, A and
                            // B, the self entry lowers the count to 2; after A and B the buffer
                            // holds 2, so the channel closes and the handler copies the list.
                            switch (wvpMessage.messageType) {
                                case 15: {
                                    UserInfoMessage body = (UserInfoMessage) wvpMessage;
                                    if (tempOnlineUsers.size() < onlineUserCount) {
                                        UserInfo userInfo = new UserInfo();
                                        userInfo.setDisplayName(body.displayName);
                                        userInfo.setDescription(body.description);
                                        userInfo.setId(body.ID);
                                        userInfo.setOnlineDeviceTypes(body.onlineDeviceTypes);
                                        userInfo.setOnline(body.isOnline);
                                        userInfo.setLoginName(body.loginName);
                                        if (userInfo.getId().equals(AppComm.loginSettings.userID)) {
                                            onlineUserCount--;
                                        } else {
                                            tempOnlineUsers.add(userInfo);
                                        }
                                    }
                                    // This test also runs for users over the limit, which are not
                                    // added; the main thread is notified only when the count is
                                    // exactly reached.
                                    if (tempOnlineUsers.size() == onlineUserCount) {
                                        wvpChannel.closeChannel(1);
                                        handler.sendEmptyMessage(GET_ONLINE_USER_LIST_FINISHED);
                                    }
                                    break;
                                }
                                case 1068: {
                                    tempOnlineUsers.clear();
                                    GetUserListResponse getUserListResponse = (GetUserListResponse) wvpMessage;
                                    onlineUserCount = getUserListResponse.count;
                                    break;
                                }
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The request runs on its own thread and flags the target as anchor (1) if it owns the
     * meeting. A timer still running for an earlier invite is fired at once, removing that user's
     * view, then replaced by a 10-second timer for this target.
     */
    private void inviteUser(String displayName, String userID, int deviceType) {
        Thread inviteUserT = new Thread("InviteUser") {
            @Override
            public void run() {
                try {
                    int i = 0;
                    if (userID.equals(curAnchorID)) {
                        i = 1;
                    }
                    AppComm.newCoreUtil.meetingInvite(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, userID, meetingID, 0, deviceType, i, meetingType, VideoCallActivity.this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        inviteUserT.start();
        if (myCountDownTimer != null) {
            myCountDownTimer.onFinish();
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
        myCountDownTimer = new MyCountDownTimer(10 * 1000, 10 * 1000, userID, deviceType);
        myCountDownTimer.start();
    }


    /**
     * Delivered on the main thread. Code 1 is an accepted invite: the timer stops and meeting info
     * is requested again, so the new member's view comes from the refreshed list. Code 2 removes
     * the member whose id is the first "|" field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMsg<Object> message) {
        String sourceID;
        String[] userInfo;
        String strMessage = null;
        if (message.getMessage() instanceof String) {
            strMessage = (String) message.getMessage();
        }
        boolean isAnchor;
        switch (message.getCode()) {
            case 1:
                if (myCountDownTimer != null) {
                    myCountDownTimer.cancel();
                    myCountDownTimer = null;
                }
                userInfo = strMessage.split("\\|");
                String targetID = userInfo[0];
                String displayName;
                if (userInfo.length > 1) {
                    displayName = userInfo[1];
                } else {
                    displayName = userInfo[0];
                }
                isAnchor = targetID.equals(curAnchorID);
                getMeetingInfo(meetingID);
                break;
            case 2:
                if (strMessage != null) {
                    userInfo = strMessage.split("\\|");
                    sourceID = userInfo[0];
                    removeView(sourceID);
                }
                break;
            case 4:
                userInfo = strMessage.split("\\|");
                // For code 4 the last "|" field is compared with this meeting's id, so end notices
                // for other meetings are ignored.
                String userID = userInfo[userInfo.length - 1];
                if (meetingID.equals(userID)) {
                    ToastUtil.showSimpleToast(this, getResources().getString(R.string.dialog_content_meeting_end), true);
                    stopWork();
                    finish();
                }
                break;
            case 3002:
                ToastUtil.showSimpleToast(this, getResources().getString(R.string.dialog_content_meeting_end), true);
                stopWork();
                finish();
                break;
            // Stops the encoder and the worker but leaves the screen open.
            case 5001:
                stopWork();
                break;
            case 6001:
                // The stream index is queued for the background thread, which maps it to a user
                // and clears that view's background.
                int streamIndex = (int) message.getMessage();
                try {
                    streamIndexQueue.put(streamIndex);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Only remote surface views are blacked out; the local GL view and display-manager views are
     * left as they are.
     */
    private void setSurfaceViewBlack() {
        Set<Map.Entry<String, View>> entrySet = viewsMap.entrySet();
        for (Map.Entry<String, View> entry : entrySet) {
            if (entry.getValue() instanceof MySurfaceView) {
                MySurfaceView mySurfaceView = (MySurfaceView) entry.getValue();
                mySurfaceView.setBlackGroud();
            }
        }
        mediaWorker.clearReportMap();
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (isZoomingWindow || isSwitchingCamera) {
            return;
        }
        if (isFirstTime) {
            isFirstTime = false;
        } else {
            myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, true);
        }
        myCameraManager.startPreview(AppComm.baseSet.nowUsingCameraId);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The first size change after a zoom is consumed and clears the flag. After that, the GL
        // encoder is re-attached unless camera 2 is in use.
        if (isZoomingWindow) {
            isZoomingWindow = false;
            return;
        }
        if (glEncoder != null && AppComm.baseSet.nowUsingCameraId != 2) {
            glEncoder.resetCamera();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.e(TAG, "ondestroyed");
        // The GL encoder is paused whenever the local surface goes away, for example on pause or
        // while the view is being re-parented.
        if (glEncoder != null)
            glEncoder.onPause();
    }

    @Override
    public void onReadMessage(WvpChannel wvpChannel, WvpMessage wvpMessage) {
        Message message = new Message();
        switch (wvpMessage.messageType) {
            case 1074: //结束会议响应
                MeetingEndResponse meetingEndResponse = (MeetingEndResponse) wvpMessage;
                if (meetingEndResponse.resultCode == 1) {
                    AppComm.newCoreUtil.closeChannel(wvpChannel);
                }
                break;
            case 1076:
                MeetingInviteResponse inviteResponse = (MeetingInviteResponse) wvpMessage;
                if (inviteResponse.resultCode == 204) {
                    message.what = 204;
                    message.obj = inviteResponse.targetUserID;
                }
                break;
            case 1078:
                GetMeetingInfoResponse meetingInfoResponse = (GetMeetingInfoResponse) wvpMessage;
                // The anchor id is stored before the user list is posted, so the parsing on the
                // main thread can mark the owner.
                curAnchorID = meetingInfoResponse.ownerID;
                message.what = 1078;
                message.obj = meetingInfoResponse.currentUserList;
                // Closed once the reply is read, since each getMeetingInfo call opens its own
                // channel.
                wvpChannel.closeChannel(1);
                break;

            default:
                // Unknown types are posted with what 0, which no case in the handler matches, so
                // they have no effect.
                message.obj = "未处理消息类型:" + wvpMessage.messageType + "CHID" + wvpChannel.getM_ChannelID();
                break;
        }
        if (message.obj != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void onSendMessage(WvpChannel wvpChannel, byte[] bytes) {

    }

    @Override
    public void onClosed(WvpChannel wvpChannel, int i) {

    }

    @Override
    public void onError(WvpChannel wvpChannel, Exception e) {

    }


    /**
     * Runs on the main thread's looper because inviteUser creates it there. When the time runs out
     * it removes the invited member's view; an accepted invite (event 1) or an invite reply with
     * resultCode 204 cancels it first.
     */
    public class MyCountDownTimer extends CountDownTimer {

        private WvpChannel mChannel;
        private String mUserID;
        private int mTargetDeviceType;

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
            //下线
            removeView(mUserID);
        }

    }


}
