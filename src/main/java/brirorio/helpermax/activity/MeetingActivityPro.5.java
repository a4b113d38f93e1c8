package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.brirorio.helpermaxsdk.R;
import java.util.ArrayList;

import brirorio.AppComm;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.adapter.MessageListViewAdapter;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.annotion.TranslucentImgBar;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.externalcameraar.ArUtil;
import brirorio.helpermax.glass.util.ListViewUtil;
import brirorio.helpermax.mvp.view.IMeetingTimeoutView;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.GLEncoder;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.VBRControler;
import brirorio.helpermax.util.camera.MyCameraManager;
import brirorio.helpermax.util.camera.SensorControler;
import brirorio.helpermax.widget.GlassBottomPart;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.helpermax.widget.VerticalSeekBar;
import brirorio.helpermax.widget.adapter.MeetingUserListAdapter;

@BindEventBus
@TranslucentImgBar
public class MeetingActivityPro extends BaseActivity implements
        View.OnClickListener, SurfaceHolder.Callback,
        WvpChannel.IChannelEventCallback, View.OnTouchListener, IMeetingTimeoutView  {
    private RelativeLayout parentLayout;
    @SuppressLint("HandlerLeak")
    private Handler handler;
    private TextView onlineUserCountTv;
    private ImageView networkMarkTv ;
    private LinearLayout glassBottomNotify;
    private LinearLayout messageLvLayout;
    private ImageView lightImg;
    private MyCameraManager myCameraManager;
    private VBRControler vbrControler;
    private long lastSetResulotion;

    private MeetingUserListAdapter meetingUserListAdapter;
    private GLEncoder glEncoder;
    private VerticalSeekBar zoomBar;
    private SurfaceView usbSurfaceView;
    private GLSurfaceView glSurfaceView;
    private MessageListViewAdapter msgLvAdapter;
    private ArrayList<String> msgListData;
    private long lastSwitchTimeMillis = 0;// 上次切换相机的时间
    private TextView glassNofiticationTxt;// 通知文本
    private boolean isSwitchingCamera = false;// 是否正在切换相机
    private boolean mIsUSBCameraAttach;
    private GlassBottomPart glassBottomPart;
    MyDecodeVideoView myDeskVideoView;
    LinearLayout imgLayout;
    private ListView messageLv;
    private SensorControler sensorControler;
    private ImageView paintRedBtn;
    private ImageView paintYellowBtn;
    private ImageView paintGreenBtn;
    private ImageView paintBlueBtn;
    private ImageView paintPurpleBtn;
    private ImageView paintPinkBtn;
    private ImageView paintRepealBtn;

    private ImageView newMessageMarkIv;


    private void initGlassView() {
        onlineUserCountTv = (TextView) findViewById(R.id.onlineUserCountsTv);
        meetingUserListAdapter.setUserChangeListener(new MeetingUserListAdapter.UserChangeListener() {
            @Override
            public void onChange(int size) {
                // size counts the local user, so one is subtracted to show only the other
                // participants.
                onlineUserCountTv.setText((size - 1) + "");
            }
        });
        networkMarkTv = (ImageView) findViewById(R.id.netWorkMarkIv);
        glassBottomNotify = (LinearLayout)findViewById(R.id.glassBottomPart);
        // The bottom notification bar stays visible only for device model types 13 and 14.
        if (AppComm.loginSettings.deviceModelType != 13 && AppComm.loginSettings.deviceModelType != 14) {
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

    /**
     * Values 12 to 17 select red, yellow, green, blue, purple and pink; any other value leaves the
     * current highlight unchanged.
     */
    private void setPaintColor(int colorType) {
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

    /**
     * Every color button is reset to its unselected image so that exactly one stays highlighted
     * after setPaintColor.
     */
    private void setDefaultPaintView() {
        paintRedBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_red));
        paintYellowBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_yellow));
        paintGreenBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_green));
        paintBlueBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_blue));
        paintPurpleBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_purple));
        paintPinkBtn.setImageDrawable(getResources().getDrawable(R.drawable.paint_pink));
    }

    private void switchCamera() {

        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        // Switch requests closer together than 2000 ms are dropped silently; lastSwitchTimeMillis
        // is stamped only after the guards pass, so a rejected call does not extend the window.
        if (System.currentTimeMillis() - lastSwitchTimeMillis < 2000) {

            return;
        }

        // Sensor and AR tracking stop before the camera is torn down and resume 3000 ms later, one
        // second after the next switch is allowed, so a second switch inside that gap can stop
        // them again before the pending resume runs.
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
        // Resetting lastSetResulotion to 0 makes the next resolution check treat the new camera as
        // never configured.
        lastSetResulotion = 0;
        isSwitchingCamera = true;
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
                    // The second resetCamera argument is true only when neither the image layer
                    // nor a visible desktop video is on screen; this three-way test is repeated in
                    // every branch and must stay in step.
                    if (imgLayout.getVisibility() != View.VISIBLE){
                        if (myDeskVideoView != null && myDeskVideoView.getVisibility() == View.VISIBLE) {
                            myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, false);
                        } else {
                            myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, true);
                        }
                    }else{
                        myCameraManager.resetCamera(AppComm.baseSet.nowUsingCameraId, false);
                    }
                    // Here nowUsingCameraId was just set to 2, so this condition is never true and
                    // the zoom bar keeps its previous state.
                    if (AppComm.baseSet.maxZoom > 0 && AppComm.baseSet.nowUsingCameraId == 0) {
                        zoomBar.setMax(AppComm.baseSet.maxZoom);
                        zoomBar.setVisibility(View.VISIBLE);
                    }

                } else if (AppComm.baseSet.hasAssistCamera) {
                    // When the back-facing camera cannot be switched to, the method returns early
                    // with isSwitchingCamera still true and the sensor and AR already paused until
                    // the delayed resume.
                    if(!AppComm.videoSetting.canSwitchCamera(Camera.CameraInfo.CAMERA_FACING_BACK)){
                        ToastUtil.showSimpleToast(this,getString(R.string.assit_not_support),true);
                        return;
                    }
                    zoomBar.setVisibility(View.INVISIBLE);
                    // The GL encoder is paused before the camera id changes and reset after
                    // resetCamera, so it never draws from a camera that is being replaced.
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
                    // that encoder is created and started here, and glEncoder.resetCamera below is
                    // skipped for them.
                    initH264Encoder();
                    startEncoder();
                } else if (AppComm.baseSet.isFlirCameraAttach) {
                    AppComm.baseSet.nowUsingCameraId = 4;
                    parentLayout.removeAllViews();
                    parentLayout.addView(usbSurfaceView);
                    initH264Encoder();
                    startEncoder();
                } else {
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
                // The camera and H.264 encoder are released before glSurfaceView replaces the USB
                // view, so the old source stops pushing frames into a detached surface.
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

                // Unlike the other branches, the id is always 0 here, so only maxZoom is tested.
                if (AppComm.baseSet.maxZoom > 0) {
                    zoomBar.setMax(AppComm.baseSet.maxZoom);
                    zoomBar.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                // Unlike case 2, stopEncoder is not called and the layout swap goes through
                // showGlSurface.
                myCameraManager.releaseCamera();
                releaseH264Encoder();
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

        // isSwitchingCamera is true only while this method runs on the UI thread, apart from the
        // early return above.
        isSwitchingCamera = false;

        if (vbrControler != null) {

            // -1 is passed to updateBitrateAndFps after every switch that reaches this point.
            vbrControler.updateBitrateAndFps(-1);
        }
        // Z-order is adjusted only when parentLayout carries a tag. On API 24 and above the active
        // surface is marked as a media overlay; below that, or when the relevant view is null,
        // bringToFront is used instead. Camera 4 always takes the bringToFront path.
        if (parentLayout.getTag() != null) {
            switch (AppComm.baseSet.nowUsingCameraId) {
                case 0:
                case 1:
                    if (glSurfaceView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        glSurfaceView.setZOrderMediaOverlay(true);
                        usbSurfaceView.setZOrderMediaOverlay(false);
                    } else {

                        // This else is also reached when glSurfaceView is null, which would throw
                        // here.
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
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshMyListView(str);
            }
        });
    }


    private void refreshMyListView(final String str) {
        // A null message is ignored; other strings are appended without checking for duplicates.
        if (str == null) {
            return;
        }

        // Messages starting with "IMG" open the message panel only on the default model; all other
        // messages always open it.
        if (!str.startsWith("IMG") || DeviceModelUtil.isModelDefault()) {
            messageLvLayout.setVisibility(View.VISIBLE);
        }

        if (msgListData == null) {
            msgListData = new ArrayList<>();
        }
        msgListData.add(str);

        // The adapter is built once over msgListData and later only notified, so msgListData must
        // keep being the same list instance.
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
            // On these glasses models the panel auto-hides: any pending 124 message is removed
            // first so that each new message restarts the 10000 ms countdown instead of queuing
            // several.
            handler.removeMessages(124);
            handler.sendEmptyMessageDelayed(
                    124,
                    10000);

            if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200() || DeviceModelUtil.isMODEL_JIMO()) {

                messageLv.requestFocus();
            }

            ListViewUtil.setFastScrollBarStyle(this, messageLv);

            // The fast-scroll bar is forced visible only once there are more than 8 messages and
            // only on the listed models; it is cleared otherwise, so shrinking below 9 hides it
            // again.
            if (msgListData.size() > 8 && (
                    DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelLenoveC220() || DeviceModelUtil.isMODEL_JIMO())) {
                messageLv.setFastScrollAlwaysVisible(true);
            } else {
                messageLv.setFastScrollAlwaysVisible(false);
            }
        }
        // Selecting the last index keeps the newest message in view; the list is never empty here
        // because an item was just added.
        messageLv.setSelection(msgListData.size() - 1);
        // When the list itself is hidden, a new-message mark is shown instead.
        if (messageLv.getVisibility() != View.VISIBLE) {
            newMessageMarkIv.setVisibility(View.VISIBLE);
        }
        // Models driven by hardware keys give the list focus so it can be scrolled; on other
        // models the list is made non-focusable so it does not take focus.
        if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelLenoveC220() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200() || DeviceModelUtil.isMODEL_JIMO()) {

            messageLv.requestFocus();
        } else {

            messageLv.setFocusable(false);
        }
    }

}
