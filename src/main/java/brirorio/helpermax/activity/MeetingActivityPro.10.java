package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.hzw.graffiti.GraffitiView;
import com.brirorio.helpermaxsdk.R;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.annotion.TranslucentImgBar;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.dialog.AlarmControllerDialog;
import brirorio.helpermax.glass.barcode.simpledecode.SimpleDecodeThread;
import brirorio.helpermax.mvp.view.IMeetingTimeoutView;
import brirorio.helpermax.util.AvcEncoder;
import brirorio.helpermax.util.CpuControlThread;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.GLEncoder;
import brirorio.helpermax.util.GyroscopeObserver;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.VBRControler;
import brirorio.helpermax.util.X264Encoder;
import brirorio.helpermax.util.audio.AudioHelper;
import brirorio.helpermax.util.audio.DorleRexManager;
import brirorio.helpermax.util.camera.MyCameraManager;
import brirorio.helpermax.widget.CountDownDialog;
import brirorio.helpermax.widget.DownloadPopupWindow;
import brirorio.helpermax.widget.GlassBottomPart;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.helpermax.worker.DeskVideoWorker;
import brirorio.helpermax.worker.MediaWorker;

/**
 * 会议画面
 */
@BindEventBus
@TranslucentImgBar
public class MeetingActivityPro extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, WvpChannel.IChannelEventCallback, View.OnTouchListener, IMeetingTimeoutView {
    private static final String TAG = MeetingActivityPro.class.getSimpleName();

    LinearLayout imgLayout;
    GraffitiView mGraffitiView;

    private boolean isDark; //背景是否是黑色

    private SurfaceView usbSurfaceView;

    private ImageView paintBtn;
    LinearLayout paintControlPart;

    private ListView messageLv;

    private TextView glassNofiticationTxt;

    //设备状态信息
    private TextView traficText;
    private TextView decodeTraficText;

    MyDecodeVideoView myDeskVideoView;

    MyDecodeVideoView decodeVideoView;

    private GlassBottomPart glassBottomPart;

    // 扫码解码线程
    SimpleDecodeThread simpleDecodeThread;
    //扫码alamr
    private AlarmControllerDialog alarmControllerDialog;

    private CpuControlThread cpuControl; // CPU守护进程

    private long lastClickTime; //为了双击事件，记录上一次按键的时间

    private MyCameraManager myCameraManager;

    private CountDownDialog countDownDialog;

    private MediaWorker mediaWorker;

    // 是否正在显示共享桌面画面
    //否的话,是解码画面
    private boolean isShowingDeskVideo;
    private GLEncoder glEncoder;
    private AvcEncoder avcEncoder;
    private X264Encoder x264Encoder;

    private LinearLayout decodeHeaderPartLayout;
    private LinearLayout glassRightPart;
    private RelativeLayout parentLayout;

    @SuppressLint("HandlerLeak")
    private Handler handler;

    private VBRControler vbrControler;

    private LinearLayout messageLvLayout;

    private DownloadPopupWindow downloadPopupWindow;// 下载图片进度条窗口

    private Defines.OnOut246DataCallback m264DataCallback;

    // 隐藏usb视频推流的surfakeView,使不影响当前显示画面
    private void hideUSBSurface() {
        // The surface is shrunk to 4dp rather than hidden, so it stays alive for the USB stream
        // but no longer covers the shown picture.
        FrameLayout.LayoutParams parmas = (FrameLayout.LayoutParams) usbSurfaceView.getLayoutParams();
        parmas.width = dip2px(this, 4);
        parmas.height = dip2px(this, 4);
        parmas.setMargins(0, 0, 0, 0);
        parmas.gravity = Gravity.RIGHT;
        usbSurfaceView.setLayoutParams(parmas);
    }

    private void showUSBSurface() {
        RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams) usbSurfaceView.getLayoutParams();
        parmas.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        parmas.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        parmas.setMargins(0, 0, 0, 0);

        usbSurfaceView.setLayoutParams(parmas);
    }

    // 双击获取缩放
    private void doubleTapScaleImageView() {
         // Toggles between scale 1.0 and 2.0 about the picture centre. A scale above 2.0 matches
         // neither branch and is left unchanged.
         if (mGraffitiView.getScale() == 2.0f) {
            mGraffitiView.setScale(1.0f, mGraffitiView.getOriginalWidth() / 2, mGraffitiView.getOriginalHeight() / 2);
            // The gyroscope observer holds the view only while zoomed to 2.0, so tilting pans the
            // picture only in that state.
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


    /**
     * 相机对焦回调
     */
    private Camera.AutoFocusCallback focus;

    /**
     * 视频数据回调函数
     **/
    private DeskVideoWorker.VideoDataCallback deskVideoCallBack;

    private DeskVideoWorker deskVideoWorker;

    /**
     * Stops any running worker first, so only one desk-video worker exists at a time. CPU mode 202
     * set here pairs with 201 set in stopDeskVideo.
     */
    private void startDeskVideo(String imgMeetingID, String imgSessionID) {
        stopDeskVideo(); // 停止之前的桌面视频
        deskVideoWorker = new DeskVideoWorker(imgMeetingID, imgSessionID, deskVideoCallBack, myDeskVideoView);
        deskVideoWorker.start();
        if (null != cpuControl) {
            cpuControl.setCurCpuMode(202);
        }
    }

    private void stopDeskVideo() {
        if (null != deskVideoWorker) {
            // The field is cleared before the background stop, so startDeskVideo can assign a new
            // worker at once while the old one is still shutting down.
            final DeskVideoWorker oldWorker = deskVideoWorker;
            deskVideoWorker = null;
            //在新线程中停止
            new Thread() {
                public void run() {
                    super.run();
                    // The callback is detached before stop() so the stopping worker delivers no
                    // more frames to this activity.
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
        // Default models fit the height and derive a 16:9 width, e.g. height 720 gives width 1280.
        // Other models fit the width, e.g. width 1920 gives height 1080.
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

    private int previewWidth, previewHeight;

    private void setDecodeVideoViewLayoutParams(int width, int height) {
        // The stored size is read later by initX264Encoder, so this must run before the encoder is
        // created.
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
        surfaceViewZoomOut(5);
        myDeskVideoView.onResume();
        myDeskVideoView.setVisibility(View.VISIBLE);

        paintControlPart.setVisibility(View.VISIBLE);
        paintControlPart.bringToFront();
        paintBtn.setVisibility(View.INVISIBLE);
        isShowingDeskVideo = true;
    }

    /** 隐藏webview文档分享画面层 */
    private void hideDeskVideoView() {
        // countDownDialog must already exist; this call does not check for null.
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
        // Reset even when the view was not visible, so the flag is false after every call.
        isShowingDeskVideo = false;
    }

    private void initX264Encoder() {
        x264Encoder = new X264Encoder(this, m264DataCallback);
        x264Encoder.init(previewWidth, previewHeight);
        // YV12 has 12 bits per pixel, so 640x480 needs 640*480*12/8 = 460800 bytes.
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
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA://相机按键
                if (imgLayout.getVisibility() == View.VISIBLE) {
                    hideImgView();
                } else if (System.currentTimeMillis() - lastClickTime < 1500L) {
                    stopWork();
                    // The delayed message is posted after stopWork(), giving the shutdown 3s
                    // before it is handled.
                    handler.sendEmptyMessageDelayed(111, 3000L);
                    ToastUtil.showSimpleToast(this, getResources().getString(R.string.dialog_content_meeting_end), false);
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
                // The camera key is always consumed and never reaches super.onKeyDown.
                return true;
            case KeyEvent.KEYCODE_ENTER:
                if (AppComm.loginSettings.deviceModelType == 17) {
                    if (imgLayout.getVisibility() == View.VISIBLE) {
                        hideImgView();
                    } else {
                        stopWork();
                        finish();
                    }
                } else if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelLenoveC220() || DeviceModelUtil.isMODEL_JIMO()) {
                    if (imgLayout.getVisibility() == View.VISIBLE) {
                        // On these models, two ENTER presses within 1s while an image is shown
                        // toggle the zoom.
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
                // parentLayout carries a tag only in some states; the focus key restores the video
                // window only when it is set and no image is shown.
                if (parentLayout.getTag() != null && imgLayout.getVisibility() != View.VISIBLE) {
                    surfaceViewZoomIn(true);
                    if (DeviceModelUtil.isModelGlxss()) {
                        glassNofiticationTxt.setText(""); //去掉底部字段
                    }
                }
                myCameraManager.startCameraFocus(focus, 0f, 0f, false);
                break;
            case 225:
                if (AppComm.loginSettings.deviceModelType == 18) {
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
                // Software gain is lowered first while it is above 1.1, and the key is consumed.
                // Below that the key falls through to super, so the system volume changes instead.
                if (AppComm.audioSettings.audioEnhanceLevel > 1.1f) {
                    AppComm.audioSettings.audioEnhanceLevel -= 0.4f;
                    AppComm.audioSettings.Save();
                    DorleRexManager.setOutputVolume(AppComm.audioSettings.audioEnhanceLevel);
                    // Gain 1.0 shows 100%, and each 0.4 step adds 20%, e.g. gain 1.8 shows 140%.
                    int percentVol = (int) (100 + ((AppComm.audioSettings.audioEnhanceLevel - 1) * 100 * 0.5f));
                    ToastUtil.showSimpleToast(this, getString(R.string.volume_upgrade_notify) + percentVol + "%", true);
                    return true;
                }
                break;
            default:
                break;
            case KeyEvent.KEYCODE_VOLUME_UP://音量加

                // Software gain is raised only once the voice-call stream is already at its
                // maximum system volume. Otherwise the key falls through to super for the normal
                // system change.
                if (AudioHelper.isNowMaxVolume(this, AudioManager.STREAM_VOICE_CALL)) {
                    // Steps of 0.4 from 1.0 stop near 3.0, which shows about 200%.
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
                if (DeviceModelUtil.isModelM100()) {
                    myCameraManager.zoomIn(handler);
                } else if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isMODEL_JIMO()) {
                    if (!glassBottomPart.isVisiable()) {
                        myCameraManager.zoomOut(handler);
                    }
                } else if (DeviceModelUtil.isModelLenoveC220()) {
                    if (messageLvLayout.getVisibility() == View.VISIBLE) {
                        // On this model, left and right scroll the message list while it is shown
                        // and zoom only when neither the list nor the bottom bar is visible.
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
        // Every case that breaks, rather than returning true, still passes the key on to the
        // default handling.
        return super.onKeyDown(keyCode, event);
    }

    public void back() {
        if (countDownDialog.isShowing()) {
            countDownDialog.dismiss();
        } else if (DeviceModelUtil.isModelSFG_400()
                || DeviceModelUtil.isModelLenoveC220()
                || DeviceModelUtil.isModelBT350()
                || DeviceModelUtil.isModelG200()
                || DeviceModelUtil.isMODEL_JIMO()) {
            // On glass models, back closes the topmost layer first, in this order: bottom bar,
            // message list, image, desk video, then the scan alarm.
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
                // Two back presses within 500ms hang up. The pending delayed 125 message is
                // removed first so it is not handled after the activity finishes.
                if (System.currentTimeMillis() - lastClickTime < 500L) {
                    ToastUtil.showSimpleToast(this, getResources().getString(R.string.hang_up_video_notify), true);
                    handler.removeMessages(125); // 清空计时
                    stopWork();
                    finish();
                } else if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200() || DeviceModelUtil.isMODEL_JIMO()) {
                    // A single press on these models posts 125 after 500ms; a second press before
                    // then cancels it above.
                    handler.sendEmptyMessageDelayed(125, 1000 / 2);
                }
            }
            // Recorded on every back press in this branch, including presses that only closed a
            // layer, so the next press can count as a double press.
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
                        long now = System.currentTimeMillis();
                        // Glxss hides the video window only on a second back press within 1s.
                        if (now - lastClickTime < 1000L) {
                            surfaceViewZoomOut(3);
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
        // Toggles between the full video with header and side bar, and a zoomed-out view with both
        // hidden. glassRightPart is absent in some layouts, hence the null checks.
        if (isDark) {
            surfaceViewZoomIn(true);
            decodeHeaderPartLayout.setVisibility(View.VISIBLE);
            if (glassRightPart != null) {
                glassRightPart.setVisibility(View.VISIBLE);
            }
        } else {
            surfaceViewZoomOut(5);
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
        if (AppComm.videoSetting.vbrSwitcher) {
            // These models return before a controller is created, so vbrControler stays unset and
            // no bitrate control runs.
            if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isMODEL_JIMO()) { // JIMO跟350一样
                AppComm.videoSetting.vbrSwitcher = true;   //该机型不启动码流控制
                AppComm.videoSetting.save();
                return;
            }

            vbrControler = new VBRControler(avcEncoder, x264Encoder, glEncoder); //申请对象
            // The worker gets the controller before start(), so the sending side can report
            // bandwidth from the first packet.
            mediaWorker.setVbrControler(vbrControler); //通知码流发送层的网络带宽测试
            vbrControler.start();
            if (vbrControler != null) {
                vbrControler.setBitrateChangeCallback(new VBRControler.OnBitrateChangeCallback() {
                    @Override
                    public void onBitrateChange(int curBitrate, int curLevel) {
                        // Runs on the controller's thread, so the level is passed to the handler
                        // as message 108 with arg1 holding it, and the UI is changed there.
                        LogUtil.e(TAG, "curBitrate :" + curBitrate + "curLevel: " + curLevel);
                        Message msg = new Message();
                        msg.what = 108;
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
            // The popup is built once and reused. The click listener reads the field when clicked,
            // so it always acts on this same instance.
            downloadPopupWindow = new DownloadPopupWindow(view, this,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            downloadPopupWindow.dismissWindow();
                            // Closing the download restarts scanning so the next code can be read.
                            simpleDecodeThread.reScan();
                        }
                    });
        }
        downloadPopupWindow.showPopupWindow(url, getResources().getString(R.string.download_popup_title), new DownloadPopupWindow.DownloadCallback() {
            @Override
            public void onFininshed(String path, String fileName) {
                // The image is shown before the progress window is dismissed.
                showImgView(path, true, false);
                downloadPopupWindow.dismissWindow();
            }
        });

    }
}
