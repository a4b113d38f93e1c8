package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.hzw.graffiti.GraffitiView;
import cn.hzw.graffiti.TouchGestureDetector;
import com.brirorio.helpermaxsdk.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.annotion.TranslucentImgBar;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.dialog.FaceInfoTestDialog;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.mvp.view.IMeetingTimeoutView;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.MyLog;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.camera.MyCameraManager;
import brirorio.helpermax.widget.CountDownDialog;
import brirorio.helpermax.widget.DownloadPopupWindow;
import brirorio.helpermax.widget.HorizontalListView;
import brirorio.helpermax.widget.ImportantMsgLayout;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.helpermax.widget.adapter.MeetingUserListAdapter;
import brirorio.yunnantaian.dialog.SelfCheckNotifyDialog;

@BindEventBus
@TranslucentImgBar
public class MeetingActivityPro extends BaseActivity implements View.OnClickListener,SurfaceHolder.Callback
        ,WvpChannel.IChannelEventCallback,View.OnTouchListener,IMeetingTimeoutView{

    private static final String TAG = MeetingActivityPro.class.getSimpleName();
    private MeetingUserListAdapter meetingUserListAdapter;

    LinearLayout imgLayout;
    GraffitiView mGraffitiView;
    MyDecodeVideoView myDeskVideoView;


    String meetingID;

    private String curAnchorID;

    private boolean isRightControlPartVisable;//右侧控制区域是否显示

    private CountDownDialog countDownDialog;

    private LinearLayout rightControlPart;

    private HorizontalListView meetingUserLv;

    private RelativeLayout meetingLayout;

    private long activityCreateTimeMillis;

    private RelativeLayout parentLayout;

    private MyCameraManager myCameraManager;

    private SelfCheckNotifyDialog selfCheckNotifyDialog;

    private MyCountDownTimer myCountDownTimer;
    @SuppressLint("HandlerLeak")
    private Handler handler;

    private ImportantMsgLayout importantMsgLayout;
    private ImageView lightImg;
    private RelativeLayout screenCoverLayout;
    private ImageView lockBtn,unlockBtn;
    private TextView unlockNotification;
    private DownloadPopupWindow downloadPopupWindow;
    private FaceInfoTestDialog faceInfoTestDialog;
    private String lastFilePath;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMsg<Object> msg) {
        String str = null;
        try {
            str = (String) msg.getMessage();
        } catch (Exception e) {
        }
        // Codes 1 and 4 call split on the payload without a null check, so a null or non-String
        // message there throws; the failed cast above leaves str null.
        switch (msg.getCode()) {
            case 1:
                // Any pending invite timeout is cancelled first, so its onFinish cannot later
                // remove the user this event is about to add.
                MyCountDownTimer myCountDownTimer = this.myCountDownTimer;
                if (myCountDownTimer != null){
                    myCountDownTimer.cancel();
                    this.myCountDownTimer = null;
                }

                // Payload is "id|name"; with no '|' the id doubles as the display name, e.g. "u7"
                // gives id and name both "u7".
                String[] infos = str.split("\\|");
                String sourceID = infos[0];
                String sourceDisplayName = null;
                if (infos.length > 1)
                    sourceDisplayName = infos[1];
                else
                    sourceDisplayName = infos[0];

                // The last flag marks the entry as the current anchor; only a source whose id
                // equals curAnchorID gets true.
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
                // The meeting id is taken from the last '|' field, so "a|b|m1" ends the session
                // only when meetingID is "m1"; any other id is ignored.
                String[] stopSessioninfos = str.split("\\|");
                String deviceId = stopSessioninfos[stopSessioninfos.length - 1];
                if (meetingID.equals(deviceId)) {
                    ToastUtil.showSimpleToast(MeetingActivityPro.this, this.getResources().getString(R.string.dialog_content_meeting_end), false);
                    stopWork();
                    // On Glxss devices finishing is left to handler message 111 after 3000 ms
                    // instead of closing at once.
                    if (DeviceModelUtil.isModelGlxss()) {
                        handler.sendEmptyMessageDelayed(111, 3000);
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
                // Image handling applies only when deviceModelType is non-zero; every other case
                // just shows the text as a system message.
                if(AppComm.loginSettings.deviceModelType != 0){
                    if (str!=null && str.startsWith("IMG")) {
                        AppComm.wakeUp();
                        // An open image or desk video is hidden before the new image is shown, so
                        // only one of them is visible at a time.
                        if (imgLayout.getVisibility() == View.VISIBLE) {
                            hideImgView();
                        }
                        if (myDeskVideoView != null && myDeskVideoView.getVisibility() == View.VISIBLE)
                        {
                            hideDeskVideoView();
                        }
                        // The image name is the third ':'-separated field, e.g. "IMG:x:pic.jpg"
                        // gives "pic.jpg"; fewer than three fields throws
                        // ArrayIndexOutOfBoundsException.
                        String ImgName = str.split(":")[2];
                        showImgView(ImgName,false,false);
                        // On these head-worn models the image closes itself after 15000 ms through
                        // the countdown dialog.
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
                // Unlike 21001, the switch below runs whatever the elapsed time; the 5000 ms check
                // only decides whether to log.
                if (System.currentTimeMillis() - activityCreateTimeMillis > 5000) {
                    MyLog.d(TAG, "-------------------------------------111111110");
                }
                switchCamera();

                break;

            case 504:
                excuteCommand(str,false);
                break;
            case 700:
                faceInfoTestDialog.show(null, str);
                break;
            case 800:
                // The popup is built once and reused; its close button dismisses that same
                // instance.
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
                        // A result is announced and sent only when the file differs from the last
                        // one or the dialog is closed, so repeated downloads of the same file
                        // while it is shown do not resend the picture.
                        if (!filePath.equals(lastFilePath) || !faceInfoTestDialog.isShowing()) {
                            EventBus.getDefault().post(new EventBusMsg<>(4001, "\u8bc6\u522b\u5230\u4eba\u8138"));
                            // 识别到人脸声音提醒
                            AppComm.playNotifySound(AppComm.SoundBeepId, 4);
                            sendPic(filePath,false);
                        }
                        // lastFilePath is updated every time, so the check above always compares
                        // against the latest download.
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
                selfCheckNotifyDialog.delayZoomIn();
                // The surface is zoomed only when parentLayout carries a tag.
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
        // Unlocking needs a long press, so a stray tap on the cover does not unlock; returning
        // true consumes the press.
        unlockBtn.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                unlockScreen();
                return true;
            }
        });
    }

    private void lockScreen() {
        unlockBtn.setBackground(getResources().getDrawable(R.drawable.lock_icon));
        // Mode 80101 uses a black cover and icon and hides the unlock hint; other modes keep the
        // default lock icon and visible hint.
        if (Defines.APP_MODE == 80101) {
            unlockBtn.setBackground(getResources().getDrawable(R.drawable.lock_icon_black));
            unlockNotification.setVisibility(View.GONE);
            screenCoverLayout.setBackground(getResources().getDrawable(R.color.black));
        }
        screenCoverLayout.setVisibility(View.VISIBLE);
        // Removing the touch listener stops gestures on the parent while locked; unlockScreen
        // restores this activity as the listener.
        parentLayout.setOnTouchListener(null);
    }

    private void unlockScreen() {
        unlockBtn.setBackground(getResources().getDrawable(R.drawable.unlock_icon));
        screenCoverLayout.setVisibility(View.GONE);
        parentLayout.setOnTouchListener(this);
        AppComm.playNotifySound(0, 3);
    }

    private void showImportantMsg(String str) {
        importantMsgLayout.setText(str);
    }

    private void toggleControlPartVisilablity() {

        // Visibility is changed only while a USB camera is attached; otherwise both views stay as
        // they are.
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
        if(AppComm.mUsbDeviceMonitor != null)
            AppComm.mUsbDeviceMonitor.handleCommandForGlass(code, message);
    }

    /**
     * Pans and zooms the graffiti view: one-finger scroll moves it, pinch scales it around the
     * fingers and moves it with the focus.
     */
    private class GraffitiGestureListener extends TouchGestureDetector.OnTouchGestureListener {

        private Float mLastFocusX;
        private Float mLastFocusY;

        private float mTouchCentreX;
        private float mTouchCentreY;
        private float mToucheCentreXOnGraffiti;
        private float mToucheCentreYOnGraffiti;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX/Y are old minus new positions, so they are subtracted to make the content
            // follow the finger.
            mGraffitiView.setTrans(mGraffitiView.getTransX() - distanceX, mGraffitiView.getTransY
                    () - distanceY);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Focus is reset at each pinch start so the first onScale does not pan by the jump
            // from the previous pinch's focus.
            mLastFocusX = null;
            mLastFocusY = null;

            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mTouchCentreX = detector.getFocusX();
            mTouchCentreY = detector.getFocusY();

            // The focus is converted to graffiti coordinates before scaling, so the point under
            // the fingers stays fixed while the scale changes.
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

            // Stored for the next onScale, where the difference gives the pan distance.
            mLastFocusX = mTouchCentreX;
            mLastFocusY = mTouchCentreY;

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e){
            doubleTapScaleImageView();
            return true;
        }
    }

    /**
     * Timer for an invited user: if it is not cancelled by a join event first, the user is removed
     * from the list when it finishes. targetDeviceType is accepted but not stored.
     */
    public class MyCountDownTimer extends CountDownTimer {
        private String mUserID;
        public MyCountDownTimer(long millisInFuture, long countDownInterval, String userID, int targetDeviceType) {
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
            meetingUserListAdapter.removeInvitedUserInMap(mUserID);
        }
    }
}
