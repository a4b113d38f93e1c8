package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.hzw.graffiti.GraffitiParams;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.brirorio.helpermaxsdk.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.activity.uicontrol.MeetingActivityProUiControl;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.annotion.TranslucentImgBar;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.dialog.AlarmControllerDialog;
import brirorio.helpermax.dialog.ObdDialog;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.externalcameraar.ArUtil;
import brirorio.helpermax.glass.barcode.simpledecode.SimpleDecodeThread;
import brirorio.helpermax.glass.barcode.zxing.ScanListener;
import brirorio.helpermax.listener.MyFaceDetectListener;
import brirorio.helpermax.mvp.view.IMeetingTimeoutView;
import brirorio.helpermax.util.AvcEncoder;
import brirorio.helpermax.util.BitmapUtil;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.FaceRectEncoder;
import brirorio.helpermax.util.FileUtil;
import brirorio.helpermax.util.GLEncoder;
import brirorio.helpermax.util.HttpUtils;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.X264Encoder;
import brirorio.helpermax.util.audio.DorleRexManager;
import brirorio.helpermax.util.camera.MyCameraManager;
import brirorio.helpermax.util.camera.SensorControler;
import brirorio.helpermax.util.dialog.MyProgressDialog;
import brirorio.helpermax.util.grafika.CameraGLESRenderer;
import brirorio.helpermax.util.grafika.bean.MyFace;
import brirorio.helpermax.video.ui.BrirorioRect;
import brirorio.helpermax.widget.BatteryView;
import brirorio.helpermax.widget.CountDownDialog;
import brirorio.helpermax.widget.ImportantMsgLayout;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.helpermax.widget.MyPopupWindow;
import brirorio.helpermax.widget.adapter.MeetingUserListAdapter;
import brirorio.helpermax.worker.DeskVideoWorker;
import brirorio.helpermax.worker.MediaWorker;
import brirorio.helpermax.worker.OfflineWorker;
import brirorio.wvp.messages40.MarkerRectangleMessage;
import brirorio.yunnantaian.RequestManager;
import brirorio.yunnantaian.bean.CheckItem;
import brirorio.yunnantaian.bean.FireEnginInfo;
import brirorio.yunnantaian.dialog.SelfCheckNotifyDialog;

@BindEventBus
@TranslucentImgBar
public class MeetingActivityPro extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, WvpChannel.IChannelEventCallback, View.OnTouchListener, IMeetingTimeoutView {
    private static final String TAG = MeetingActivityPro.class.getSimpleName();
    /**
     * The local message codes 101 to 128 are kept apart from the raw state codes, such as 30089
     * and 90116, that the handler also switches on.
     */
    private final int GET_ONLINE_USER_LIST_FINISHED = 101;//在线用户
    private final int GET_MEETING_USER_LIST_FINISHED = 102;
    private final int SEND_FILE_FINISHED = 103;
    private final int DELAY_START_CPU_CONTROL = 104;
    private final int DELAY_JOIN_MEETING = 105;
    private final int UPDATE_UPLOAD_ICON = 108;
    private final int UPDATE_NET_SPEED = 110;
    private final int CLOSE_ACTIVITY = 111;
    private final int SAVE_PIC_FINISHED = 120;
    private final int DELAY_START_DESK_SHARE = 121;
    private final int DELAY_PAUSE_ENCODER = 122;
    private final int DELAY_START_PREVIEW = 123;
    private final int DELAY_HIDE_MSG_LISTVIEW = 124;
    private final int ZOOM_VIDEO_VIEW = 125;
    private final int HIDE_IMPORTANT_MSG = 126;
    private final int SHOW_SELF_CHECK_DIALOG = 127;
    private final int ZOOM_OUT_VIDEO_VIEW = 128;
    private TextView zoomLevelTv;
    private RelativeLayout parentLayout;
    private CountDownDialog countDownDialog;
    private LinearLayout messageLvLayout;
    private MyCameraManager myCameraManager;
    private int previewWidth;
    private int previewHeight;
    private X264Encoder x264Encoder;
    private AvcEncoder avcEncoder;
    private GLEncoder glEncoder;
    private RelativeLayout meetingLayout;
    LinearLayout imgLayout;
    private int curPicWidth;
    private int curPicHeight;
    private String curRoutID;
    private String curRoutOwnerID;
    private TextView netWorkStateTv;
    private MediaWorker mediaWorker;
    private OfflineWorker offlineWorker;
    private MyCountDownTimer myCountDownTimer;
    private MeetingUserListAdapter meetingUserListAdapter;
    private ObdDialog obdDialog;
    private ImportantMsgLayout importantMsgLayout;//消息布局
    private MyProgressDialog myProgressDialog;
    private MyPopupWindow onlineUsersPopupWindow;
    private BrirorioRect brirorioRect;
    private ImageView uploadSpeedIv;
    private boolean isLigthOn = false;
    private boolean isMarkMode = false;
    private boolean isShootingMode = false;
    private final int COLOR_RED = 12;
    private final int COLOR_YELLOW = 13;
    private final int COLOR_GREEN = 14;
    private final int COLOR_BLUE = 15;
    private final int COLOR_PURPLE = 16;
    private final int COLOR_PINK = 17;
    private boolean isDeskShareStreamOn = false;
    private Map<String, Boolean> controlPermitIdsMap = new HashMap<>();
    private Map<String, Boolean> takePicPermitIdsMap = new HashMap<>();
    MyDecodeVideoView myDeskVideoView;
    MyDecodeVideoView decodeVideoView;
    private int decodeVideoWidth;
    private int decodeVideoHeight;
    private SensorControler sensorControler;
    private boolean isFirstTime = true;
    private byte[] tempYUVdata = null;
    private AlarmControllerDialog alarmControllerDialog;
    private SelfCheckNotifyDialog selfCheckNotifyDialog;
    //扫二维码
    SimpleDecodeThread simpleDecodeThread;
    private boolean isCheckBoxChecked = false;
    /**
     * Scale is kept between 1x and 4x.
     */
    private final float mMaxScale = 4f;
    private final float mMinScale = 1f;
    private boolean isShowNetLevel = false;
    private int curRecordMode = 50301;

    /**
     * 记录usb摄像头是否接入
     */
    private boolean mIsUSBCameraAttach = false;
    /**
     * The anonymous Handler holds a reference to the activity. Messages still pending when the
     * activity closes keep it alive until they run.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final String spaceChar = ",";
            switch (msg.what) {
                // meeting user list received
                case 1078:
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
                    // obj must be "routID,extension". A string without a comma throws
                    // ArrayIndexOutOfBoundsException on the second index.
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
                    updataUINetSpeed(mediaWorker.getCurrentSpeedStr());
                    mediaWorker.setCurrentSpeed(-1);
                    // The handler re-posts this message every 1000 ms, which keeps the speed label
                    // updating while the activity runs. The speed is reset to -1 after each read,
                    // so the next tick does not show the same figure again.
                    handler.sendEmptyMessageDelayed(UPDATE_NET_SPEED, 1000);
                    break;
                // work started
                case 30089:
                    setProperSurfaceViewSize();
                    UIChangeOnStartWork(getString(R.string.start_upload_video));
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    getMeetingInfo(meetingID);
                    // The encoder and rate control start only in shooting mode; otherwise work
                    // start only updates the UI and meeting info.
                    if (isShootingMode) {
                        startVbrControler();
                        startEncoder();
                        if (obdDialog != null) {
                            obdDialog.startUploadMsgToServer(mediaWorker);
                        }
                        if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200() || DeviceModelUtil.isMODEL_JIMO()) {
                            // On these models a 10 s (10 * 1000 ms) countdown runs after upload
                            // starts, then the video view zooms out.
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
                    // Runs only on the first show; later 30091 messages are ignored while the view
                    // is visible.
                    if (decodeVideoView.getVisibility() != View.VISIBLE) {
                        decodeVideoView.setVisibility(View.VISIBLE);
                        // Starts with a 1280x720 layout until a 30071 message reports the real
                        // decoded size.
                        setDecodeVideoViewLayoutParams(1280, 720);
                        // Moves the decoder's display view into parentLayout. The next lines give
                        // child index 0 a full-size layout centred in the parent.
                        parentLayout.addView(decodeVideoView.takeDisplayViewFromParent());
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        parentLayout.getChildAt(0).setLayoutParams(layoutParams);
                    }
                    break;
                // invite report
                case 204:
                    String targetID = (String) msg.obj;
                    // Any invite report cancels the running countdown. The user is removed from
                    // the invited list only when an id is given.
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
                    // obj is "width:height", for example "1920:1080". A missing colon or a
                    // non-numeric part throws here and leaves the stored size unchanged.
                    String[] resulotionArray = msg.obj.toString().split(":");
                    int decodeWidth = Integer.parseInt(resulotionArray[0]);
                    int decodeHeight = Integer.parseInt(resulotionArray[1]);
                    decodeVideoWidth = decodeWidth;
                    decodeVideoHeight = decodeHeight;
                    setDecodeVideoViewLayoutParams(decodeWidth, decodeHeight);
                    break;
                case SAVE_PIC_FINISHED:
                    String filePath = (String) msg.obj;
                    // Only the default model posts the picture into the message list as
                    // "IMG:name:path:width:height".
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
                    // The GL encoder is used with camera ids 2 and 4, so only those pause it.
                    if ((AppComm.baseSet.nowUsingCameraId == 2 || AppComm.baseSet.nowUsingCameraId == 4) && glEncoder != null) {
                        glEncoder.onPause();
                    }
                    break;
                case DELAY_START_PREVIEW:
                    // Restarts the preview for the camera id that is current when the message
                    // runs, not when it was posted.
                    myCameraManager.startPreview(AppComm.baseSet.nowUsingCameraId);
                    break;
                case DELAY_HIDE_MSG_LISTVIEW:
                    messageLvLayout.setVisibility(View.GONE);
                    break;
                // zoom level changed
                case 90118:
                    int zoom = msg.arg1;
                    // Zoom level 1 hides the label; any other level shows it as, for example,
                    // "2x".
                    if (zoom == 1) {
                        zoomLevelTv.setVisibility(View.GONE);
                    } else {
                        zoomLevelTv.setVisibility(View.VISIBLE);
                        zoomLevelTv.setText(zoom + "x");
                    }
                    break;
                case ZOOM_VIDEO_VIEW:
                    // A non-null tag on parentLayout marks the view as already zoomed out. In that
                    // case it zooms back in. Otherwise it zooms out only while no marker rectangle
                    // is visible.
                    if (parentLayout.getTag() != null) {
                        surfaceViewZoomIn(true);
                    } else if (brirorioRect.getVisibility() != View.VISIBLE) {
                        surfaceViewZoomOut(5);
                    }
                    break;

                case ZOOM_OUT_VIDEO_VIEW:
                    // Zooms out only if the view is not already zoomed out, so the countdown's
                    // message does not repeat the zoom.
                    if (parentLayout.getTag() == null) {
                        surfaceViewZoomOut(5);
                    }
                    break;
                case HIDE_IMPORTANT_MSG:
                    importantMsgLayout.setVisibility(View.GONE);
                    break;
                case SHOW_SELF_CHECK_DIALOG:
                    // While a self-check dialog is showing, new results are dropped, and scanning
                    // is not restarted here.
                    if (selfCheckNotifyDialog != null && selfCheckNotifyDialog.isShowing()) {
                        return;
                    }
                    CheckItem checkItem = (CheckItem) msg.obj;
                    // A null result means the JSON could not be parsed. Scanning restarts so the
                    // user can try again.
                    if (checkItem == null) {
                        simpleDecodeThread.reScan();
                        ToastUtil.showSimpleToast(MeetingActivityPro.this, "json解析异常", true);
                        return;
                    }
                    if (checkItem.isSuccess()) {
                        // The alarm dialog is closed before the self-check dialog opens, so only
                        // one of them is shown.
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
                    if (DorleRexManager.ismIsWorking()) {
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

    String targetID = null;
    String targetDisplayName = null;
    String sourceUserID = null;
    String meetingID = null;
    String curGroupID = null;

    GraffitiParams mGraffitiParams = new GraffitiParams();

    private Defines.OnWorkStateListener workStateListener = new Defines.OnWorkStateListener() {
        @Override
        public void onWorkState(final int result, final Object extra) {
            // The lock only covers posting the runnable. The switch itself runs later on the UI
            // thread, outside the lock.
            synchronized (this) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        switch (result) {
                            // work started
                            case 30089:
                                // Work start also begins the one-second network speed loop
                                // (UPDATE_NET_SPEED).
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
                                    // The alignment is stored globally before it is passed to the
                                    // encoder together with the watermark text.
                                    Defines.WATER_MARKER_ALIGEN_CODE = mediaWorker.getWaterMarkAlign();
                                    glEncoder.setWaterMarkInfo(AppComm.loginSettings.userName + "(" + AppComm.loginSettings.displayName + ")", AppComm.loginSettings.title, mediaWorker.getWaterMarkMode(), mediaWorker.getWaterMarkAlign());
                                }
                                break;
                            // marker rectangle received
                            case 30073:
                                MarkerRectangleMessage markerRectm = (MarkerRectangleMessage) extra;
                                float x = markerRectm.x;
                                float y = markerRectm.y;
                                if (AppComm.baseSet.nowUsingCameraId == 1) {
                                    // Camera 1 shows a mirrored picture, so the marker's left edge
                                    // is flipped. For example, with previewWidth 1280, x 100 and
                                    // width 200, x becomes 1280 - 100 - 200 = 980.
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
                                // On this state the error is shown, work is stopped and the
                                // activity closes.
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
                                // again before the encoder is rebuilt and restarted.
                                previewWidth = myCameraManager.getPreviewWidth();
                                previewHeight = myCameraManager.getPreviewHeight();
                                initH264Encoder();

                                startEncoder();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    };


    private Camera.AutoFocusCallback focus = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {

        }
    };

    SensorControler.CameraFocusListener focusListener = new SensorControler.CameraFocusListener() {
        @Override
        public void onFocus() {
            LogUtil.e(TAG, "陀螺仪对焦回调");
            // Gyroscope-driven focus is used only for cameras that lack autofocus.
            if (myCameraManager != null && !myCameraManager.isSupportAutoFocus()) {
                myCameraManager.startCameraFocus(focus, 0, 0, false);
            }
        }
    };


    private MyFaceDetectListener faceDetectListener = new MyFaceDetectListener() {

        @Override
        public void onFaceDetection(MyFace[] faces, int width, int height) {
            if (mediaWorker != null && faces.length > 0) {
                // Face rectangles are queued to the worker only when at least one face exists. The
                // encoder always receives the array, including an empty one.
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
            // At 5 percent battery or below, work is stopped and the activity is closed.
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

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Keeps only a reference to the camera's buffer. Because that same array is handed
            // back below and refilled, its contents change with later frames.
            tempYUVdata = data;
            // The QR decode thread is fed only when Camera2 is supported and the camera parameters
            // exist. The frame size is taken from the parameters' first two size values.
            if (AppComm.videoSetting.isSupportCamera2 && myCameraManager.getmCameraParameters() != null) {
                simpleDecodeThread.updataYUVSize(myCameraManager.getmCameraParameters().size().data[0], myCameraManager.getmCameraParameters().size().data[1]);
                simpleDecodeThread.addData(data);
            }
            ArUtil.getInstance().onPreviewFrame(data, myCameraManager.getmCameraParameters(), myCameraManager.getmPixelFormat());
            // Frames go to an encoder only while the online or the offline worker is running.
            if (mediaWorker != null && mediaWorker.isWorking() || offlineWorker != null && offlineWorker.isWorking()) {
                if (AppComm.videoSetting.codingForm == 1) {
                    // With codingForm 1 (AVC), YUV frames are taken only from camera ids other
                    // than 0 and 1.
                    if (AppComm.baseSet.nowUsingCameraId != 0 && AppComm.baseSet.nowUsingCameraId != 1) {
                        LogUtil.e(TAG, "ADD YUV");
                        if (avcEncoder != null) {
                            avcEncoder.addYuvData(data);
                        }
                    }
                } else {
                    // codingForm 0 feeds x264. Any other value except 1 encodes nothing here.
                    if (AppComm.videoSetting.codingForm == 0)
                        x264Encoder.addYuvData(data);
                }

            }
            // The camera refills the buffers handed back through addCallbackBuffer; if this
            // frame's buffer is not returned, preview frames stop arriving once the queued buffers
            // run out.
            if (camera != null)
                camera.addCallbackBuffer(data);
        }
    };

    private CameraGLESRenderer.RenderCallback renderCallback = new CameraGLESRenderer.RenderCallback() {
        @Override
        public void onSurfaceCreated(SurfaceTexture mSurfaceTexture) {
            // Sensor orientation is saved to the settings only when the preview actually starts.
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
            // Decoding and saving run on the UI thread. Restarting the preview below happens on
            // the callback thread, often before this runnable runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //拍摄编辑图片
                    if (DeviceModelUtil.isModelBrirorioPDA()) {
                        Bitmap mRawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        Bitmap finalBitmap = BitmapUtil.rotateBitmap(mRawBitmap, 180);
                        BitmapUtil.getBytesByBitmap(finalBitmap);
                    } else if (DeviceModelUtil.isModelBRIRORIOTachograph()) {

                        Bitmap mRawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        Bitmap finalBitmap = BitmapUtil.rotateBitmap(mRawBitmap, 180);
                        BitmapUtil.getBytesByBitmap(finalBitmap);
                    } else {
                        String filePath = FileUtil.saveFile(data, data.length, ".jpeg");
                        showImgView(filePath, false, true);
                    }
                }
            });
            // takePicture stops the camera preview, so preview and face detection are restarted
            // here, and focus is unlocked for the sensor controller.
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
            if (DeviceModelUtil.isModelBrirorioPDA()) {
                // This model's photo is rotated by 180 degrees and re-encoded before it is sent
                // and saved.
                Bitmap mRawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Bitmap finalBitmap = BitmapUtil.rotateBitmap(mRawBitmap, 180);
                finalData = BitmapUtil.getBytesByBitmap(finalBitmap);
            } else {
                finalData = data;
            }
            // The photo is sent first, then saved locally. The system message that points at the
            // saved file goes only to model type 0.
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
            // This only stores the photo path for later use; nothing is sent.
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

    String fileID = null;

    private DeskVideoWorker.VideoDataCallback deskVideoCallBack = new DeskVideoWorker.VideoDataCallback() {
        @Override
        public void onStart() {
            // Only the start event is acted on. Data and failure callbacks do nothing here.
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
            // Encoded H.264 output is passed straight to the video queue.
            inQueueVideoData(h264Data);
        }
    };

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
                    if (rawResult.getBarcodeFormat() == BarcodeFormat.QR_CODE) {
                        EventBus.getDefault().post(new EventBusMsg<>(4001, "识别到二维码"));
                        // The "TAIAN" prefix is checked before the "&235" suffix, so a text that
                        // matches both goes to the fire engine request.
                        if (rawResult.getText().startsWith("TAIAN")) {
                            RequestManager.excuteMethod(new HttpUtils.CallBack() {
                                @Override
                                public void onRequestComplete(String result) throws JSONException {
                                    // Parsing runs on the request callback's thread; the dialog is
                                    // updated on the UI thread.
                                    final FireEnginInfo fireEnginInfo = JSON.parseObject(result, FireEnginInfo.class);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // When parsing fails or the server reports failure,
                                            // scanning restarts so the next code can be read.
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
                            RequestManager.selfCheckList(new HttpUtils.CallBack() {
                                @Override
                                public void onRequestComplete(String result) throws JSONException {
                                    CheckItem checkItem = JSON.parseObject(result, CheckItem.class);
                                    Message msg = new Message();
                                    msg.what = SHOW_SELF_CHECK_DIALOG;
                                    msg.obj = checkItem;
                                    // The parsed item, null included, is handed to the handler,
                                    // which checks it on the UI thread.
                                    handler.sendMessage(msg);
                                }
                            }, rawResult.getText().trim());
                        } else {
                            // Any other QR text opens the download dialog.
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
            ToastUtil.showSimpleToast(MeetingActivityPro.this, e.toString(), true);
        }
    };


}
