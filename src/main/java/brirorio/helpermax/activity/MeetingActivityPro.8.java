package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.brirorio.helpermaxsdk.R;
import java.util.List;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.annotion.TranslucentImgBar;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.glass.barcode.simpledecode.SimpleDecodeThread;
import brirorio.helpermax.mvp.view.IMeetingTimeoutView;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.GLEncoder;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.NewCoreConnectionTestUtil;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.camera.MyCameraManager;
import brirorio.helpermax.util.grafika.CameraGLESRenderer;
import brirorio.helpermax.util.tools.Util;
import brirorio.helpermax.widget.HorizontalListView;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.helpermax.widget.MyPopupWindow;
import brirorio.helpermax.widget.VerticalSeekBar;
import brirorio.helpermax.widget.adapter.MeetingUserListAdapter;
import brirorio.helpermax.worker.DeskVideoWorker;
import brirorio.helpermax.worker.MediaWorker;
import brirorio.wvp.messages40.GetMeetingInfoResponse;
import brirorio.wvp.messages40.MeetingEndResponse;
import brirorio.wvp.messages40.MeetingInviteResponse;
import brirorio.wvp.messages40.WvpMessage;

@TranslucentImgBar
@BindEventBus
public class MeetingActivityPro extends BaseActivity implements View.OnClickListener,
        SurfaceHolder.Callback, WvpChannel.IChannelEventCallback, View.OnTouchListener,IMeetingTimeoutView {
    private final static String TAG = MeetingActivityPro.class.getSimpleName();
    private MeetingUserListAdapter meetingUserListAdapter;
    private MyPopupWindow onlineUsersPopupWindow;
    private List<UserInfo> onlineUsers;
    private Animation bottomInAnim;
    private Animation bottomOutAnim;
    private GLEncoder glEncoder;
    private GLSurfaceView glSurfaceView;
    private Animation decodeHeaderInAnim;
    private Animation decodeHeaderOutAnim;
    private VerticalSeekBar zoomBar;
    private LinearLayout bottomPartLayout;
    private LinearLayout decodeBottomPartLayout;
    private LinearLayout decodeHeaderPartLayout;
    private ImageView lightImg;
    private int curProgress = 0;
    /**
     * Zoom step is a tenth of maxZoom, truncated, e.g. maxZoom 30 gives 3. With maxZoom below 10
     * the step is 0 and the remote zoom commands change nothing.
     */
    private int stepProgress = (int) (AppComm.baseSet.maxZoom * 0.1f);
    String meetingID;
    private DeskVideoWorker deskVideoWorker;
    private MyCountDownTimer myCountDownTimer;
    private MediaWorker mediaWorker;
    private boolean isShootingMode;
    private ImageView statusBarControlBtn;
    private long activityCreateTimeMillis;
    /**
     * meetingActivity全局Handler实例
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;
    /**
     * 当前桌面共享路由ID
     */
    private String curRoutID;
    /**
     * 桌面共享所属者
     */
    private String curRoutOwnerID;
    private boolean isDeskShareStreamOn;
    private String curAnchorID;
    String targetID;
    String targetDisplayName;
    private int previewWidth;
    private int previewHeight;
    MyDecodeVideoView myDeskVideoView;
    private MyCameraManager myCameraManager;
    private Camera.AutoFocusCallback focus;
    private CameraGLESRenderer.RenderCallback renderCallback;
    private HorizontalListView meetingUserLv;
    /**
     * 条码识别线程
     */
    SimpleDecodeThread simpleDecodeThread;
    LinearLayout imgLayout;
    private Defines.OnOut246DataCallback m264DataCallback;


    /**
     * 自定义CountDownTimer,倒计时结束后将被邀请用户从邀请列表中移除
     */
    public class MyCountDownTimer extends CountDownTimer {
        private String mUserID;


        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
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
            meetingUserListAdapter.removeInvitedUserInMap(mUserID);
        }
    }


    private void initGlEncoder() {
        // The encoder is built only once per instance; releaseGlEncoder pauses it but keeps the
        // object, so a later call does not rebuild it or pick up a changed quality setting.
        if (glEncoder == null) {
            //当编码器对象为空时，创建编码器对象
            glEncoder = new GLEncoder(this, m264DataCallback);
            int tmpWidth = previewWidth;
            int tmpHeight = previewHeight;

            // Fixed output sizes apply only with Camera2 support and no USB camera. Otherwise, or
            // for a quality outside 0 to 4, the existing preview size is kept. The preview fields
            // are overwritten too, so later readers see the same size the encoder was given.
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
            glEncoder.onPause();
        }
    }

    private void startMediaWorker() {
        Thread mediaWorkerThread = new Thread() {
            @Override
            public void run() {
                int port = AppComm.loginSettings.servicePort;
                // uploadMode 0 sends media to the data service port; any other mode uses the main
                // service port.
                if (AppComm.baseSet.uploadMode == 0) {
                    port = AppComm.loginSettings.dataServicePort;
                }
                mediaWorker.startWork(AppComm.loginSettings.serviceAddress, port,
                        meetingID, AppComm.loginSettings.userID, AppComm.baseSet.encryptionType, AppComm.baseSet.encryptKey);
            }
        };
        mediaWorkerThread.setName("MeetingEncodeWork");
        mediaWorkerThread.start();
        // Barcode decoding starts only when enabled. Starting the same thread object twice throws,
        // so this method must not run twice while the setting is on.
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
        // A fresh Message is built per call; it is only posted when msg.obj was set, so
        // unhandled-but-ignored cases (1074, or 1076 with a code other than 204) send nothing.
        Message msg = new Message();
        switch (message.messageType) {
            case 1078:
                GetMeetingInfoResponse getMeetingInfoResponse = (GetMeetingInfoResponse) message;
                curAnchorID = getMeetingInfoResponse.ownerID;
                msg.what = 1078;
                msg.obj = getMeetingInfoResponse.currentUserList;
                // The channel is closed right after the meeting info arrives, so this channel
                // serves a single info request; later messages must come over another channel.
                channel.closeChannel(1);
                break;
            case 1074:
                MeetingEndResponse meetingEndResponse = (MeetingEndResponse) message;
                // Only resultCode 1 closes the channel through the shared core utility; other
                // result codes leave it open and post nothing to the handler.
                if (meetingEndResponse.resultCode == 1) {
                    //会议结束，关闭会议通道
                    AppComm.newCoreUtil.closeChannel(channel);
                }
                break;
            case 1076:
                MeetingInviteResponse meetingInviteResponse = (MeetingInviteResponse) message;
                // Only resultCode 204 is forwarded, with the target user ID as payload, under what
                // = 204; every other invite result is dropped here.
                if (meetingInviteResponse.resultCode == 204) {
                    msg.what = 204;
                    msg.obj = meetingInviteResponse.targetUserID;
                }
                break;
            default:
                // Unknown message types still reach the handler, because obj is non-null, carrying
                // a text with the type and channel ID while what stays 0.
                msg.obj = "未处理消息类型:" + message.messageType + "CHID" + channel.getM_ChannelID();
                break;
        }
        if (msg.obj != null) {
            handler.sendMessage(msg);
        }
    }

    public void sendRouteMsg(String msg) {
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
        AppComm.newCoreUtil.sendRouteMsg(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort,
                AppComm.loginSettings.userID, meetingID, filedData, 6, msgType);
    }

    private void sendFileRoutMsg(String msg, String fileExt) {
        int fileType;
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
        // The group list is fetched when missing or empty. The popup is still built and shown
        // below with the old, possibly null, list, and the callback fills it in when the reply
        // arrives.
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
                    // Type 101 is the group list view and 100 the user list view. A tap on a group
                    // switches to users and loads that group's online users.
                    if (AppComm.g_GroupList.size() > 0 && onlineUsersPopupWindow.getCurType() == 101) {
                        // Taps past the end of the list are ignored, since the list may have been
                        // replaced since the view was drawn.
                        if (position >= AppComm.g_GroupList.size()) return;

                        String groupId = AppComm.g_GroupList.get(position).getId();
                        String groupName = AppComm.g_GroupList.get(position).getName();
                        onlineUsersPopupWindow.typeChange(100, groupName);
                        //获取当前部门下所有用户列表
                        getOnlineUserListData(groupId);
                    } else if (onlineUsersPopupWindow.getCurType() == 100) {
                        if (position >= onlineUsers.size()) return;

                        String userId = onlineUsers.get(position).getId();
                        String onlineTypes = onlineUsers.get(position).getOnlineDeviceTypes();
                        // A user with no online device types is treated as offline and not
                        // invited.
                        if (onlineTypes == null || "".equals(onlineTypes)) {
                            ToastUtil.showSimpleToast(MeetingActivityPro.this, getResources().getString(R.string.notify_target_offline), true);
                            return;
                        }
                        //防止重复邀请已在会议中的用户
                        boolean isInRoom = meetingUserListAdapter.isUserInRoom(userId);
                        if (!isInRoom) {
                            inviteUser(onlineUsers.get(position).getId(), 999);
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
                    onlineUsersPopupWindow.typeChange(101, getResources().getString(R.string.title_group_list));
                }
            });
        }
        //更新适配器用户列表显示数据
        onlineUsersPopupWindow.setGroupData(AppComm.g_GroupList);
        onlineUsersPopupWindow.setData(onlineUsers);
        onlineUsersPopupWindow.showPopupWindow();
        //修改现有界面上的Bar标题并切换适配器
        onlineUsersPopupWindow.typeChange(101, getResources().getString(R.string.title_group_list));
    }


    /**
     * The window reference is cleared so the next showOnlineUserDialog builds a new popup.
     */
    private void dismissOnlineUserDialog() {
        if (onlineUsersPopupWindow != null) {
            onlineUsersPopupWindow.dismissWindow();
            onlineUsersPopupWindow = null;
        }
    }

    /**
     * 邀请用户
     */
    private void inviteUser(final String targetID, final int targetDevType) {
        // The invited entry is added before the request thread starts. It uses the field
        // targetDisplayName, not a name looked up from the parameter targetID, and the countdown
        // below is what takes it out again.
        meetingUserListAdapter.addInvitedUserInMap(targetDisplayName, targetID, false, false);
        new Thread("InviteUser") {
            @Override
            public void run() {
                try {
                    int useMic = 0;
                    // useMic is 1 only when the invitee is the current meeting owner taken from
                    // the last meeting-info response; curAnchorID is null until that response
                    // arrives.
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

        // Only one invite countdown exists at a time. A pending timer is finished by hand first,
        // which removes its user from the invited map, and then cancelled, so starting a second
        // invite drops the first user's pending entry at once.
        if (myCountDownTimer != null) {
            myCountDownTimer.onFinish();
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
        // Interval equals the total, so onTick does not fire in between; after 10000 ms onFinish
        // removes the invited user from the map.
        myCountDownTimer = new MyCountDownTimer(10000, 10000, targetID, targetDevType);
        myCountDownTimer.start();

    }

    /**
     * 获取在线用户列表数据
     *
     * @param groupID 在线用户列表部门ID
     */
    private void getOnlineUserListData(String groupID) {
        AppComm.newCoreUtil.getOnlineUserListData(AppComm.loginSettings.serviceAddress,
                AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, groupID, true,
                1,
                new NewCoreConnectionTestUtil.OnRequestCallback<UserInfo>() {
                    @Override
                    public void onSuccess(List<UserInfo> userInfos) {
                        // The shared list is replaced in place, so any adapter holding this
                        // reference sees the new users. The handler message 101 lets the UI
                        // refresh on its own thread.
                        onlineUsers.clear();
                        onlineUsers.addAll(userInfos);
                        //成功将获取的用户数据通过handler处理
                        handler.sendEmptyMessage(101);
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
        switch (controlType) {
            case 11:
                //桌面共享退出
                isDeskShareStreamOn = false;
                // userName is expected as "name|id"; without a "|" the index 1 throws. The raw ID
                // is hashed with MD5 so it matches the IDs the user list holds.
                String shareOwnerID = userName.split("\\|")[1];
                shareOwnerID = Util.getMd5(shareOwnerID);
                meetingUserListAdapter.updateSharingState(shareOwnerID, cmd, false);
                dismissAlertDialog();

                if (deskVideoWorker != null) {
                    // The desk view is hidden only when the ending share belongs to the owner
                    // being shown.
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
                    // Device model type 0 asks the user through a dialog; other models switch
                    // straight to the shared desktop, first hiding any image or desk view already
                    // shown.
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
                    message.what = 121;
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
                // The bound is checked before stepping, so progress can pass maxZoom by up to one
                // step, e.g. 28 + 3 = 31 with maxZoom 30; the same applies to going below 0 when
                // zooming out.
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
                // Picture parameters are parsed only when the command is non-empty and the model
                // is not the excluded one; the picture is taken in every case.
                if (cmd!=null&&!"".equals(cmd)&&!DeviceModelUtil.isModelTopVision()){
                    parserPictureCmd(cmd);
                }
                takePicSendAfterFocus("远程控制拍照");
                break;
        }
    }

}
