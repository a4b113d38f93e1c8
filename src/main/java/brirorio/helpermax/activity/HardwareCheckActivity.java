/*
 * Runs a hardware probe when launched. It records Camera2 support and camera settings,
 * test-decodes H.264 into a SurfaceView, then either writes fixed H.264 settings and finishes at
 * once (HANLANG model) or runs an encoder check on the GLSurfaceView. A 10-second timer moves the
 * percentage label, and its finish posts PROGRESS_END, which schedules CLOSE_ACVITITY 5 s later.
 * Encoder success goes ENCODER_CHECK_FINISHED, then CHECKED_FINISHED, which starts echo detection,
 * copies tracker assets, adapts settings and schedules a close 3 s later. CLOSE_ACVITITY stores
 * "is_hard_ware_checked" as the inverse of isCheckFailed and finishes.
 */
package brirorio.helpermax.activity;

import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.brirorio.helpermaxsdk.R;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.EncoderChecker;
import brirorio.helpermax.util.FileUtil;
import brirorio.helpermax.util.GifView;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.audio.DorleRexManager;
import brirorio.helpermax.util.avcdecoder.AvcDecoderManager;
import brirorio.helpermax.util.avcdecoder.Logger;
import brirorio.helpermax.util.camera.Camera2Manager;
import brirorio.helpermax.util.camera.CameraBasicInfoUtil;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class HardwareCheckActivity extends BaseActivity implements SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    /**
     * Not read or written anywhere in this class.
     */
    private int x264FrameCount;

    private static final String TAG = "HardwareCheckActivity";
    private final int PROGRESS_END = 2;
    private final int CLOSE_ACVITITY = 3;
    private final int ENCODER_CHECK_FINISHED = 11;

    private final int CHECKED_FINISHED = 100;

    /**
     * Percentage shown in progressTv; only the timer's ticks raise it, by 10 each.
     */
    private int progress;

    private GifView gifView;
    private TextView progressTv;

    private SurfaceView surfaceView;
    private GLSurfaceView glSurfaceView;
    private AvcDecoderManager avcDecoderManager = null;
    private EncoderChecker encoderChecker;
    /**
     * Ticks about once per second over 10 s, so the label climbs in steps of 10; onFinish hands
     * off to mHandler rather than closing directly.
     */
    private CountDownTimer activityCountDownTimer = new CountDownTimer(10000, 1000) {
        //10秒倒计时
        @Override
        public void onTick(long millisUntilFinished) {
            progress = progress + 10;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressTv.setText(progress + "%");
                }
            });
        }

        @Override
        public void onFinish() {
            mHandler.sendEmptyMessage(PROGRESS_END);
        }
    };

    private boolean isForceIframeH264Check;
    private boolean isH264Check;
    private boolean isEnd;
    /**
     * Volatile because the camera listener may set it from a thread other than the one running
     * mHandler.
     */
    private volatile boolean isCheckFailed;

    /**
     * Every state change of the check passes through this handler, so close, progress and
     * follow-up work run in message order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PROGRESS_END:
                    // isEnd makes PROGRESS_END act once; a repeat returns without queuing another
                    // close.
                    if (isEnd) {
                        return;
                    } else {
                        isEnd = true;
                        mHandler.sendEmptyMessageDelayed(CLOSE_ACVITITY, 5000);
                    }

                    break;
                case CLOSE_ACVITITY:
                    // Calling onFinish posts PROGRESS_END again, and removeMessages then drops any
                    // close still queued from the 5 s or 3 s delays.
                    activityCountDownTimer.onFinish();
                    mHandler.removeMessages(CLOSE_ACVITITY);
                    // The flag is set on every close path that reaches here; a camera failure
                    // leaves it false so the check runs again.
                    SharedPreferencesManager.putBoolean("is_hard_ware_checked", !isCheckFailed);
                    // Forces the label to 100% whatever the timer reached.
                    progressTv.setText(100 + "%");
                    finish();
                    break;
                case ENCODER_CHECK_FINISHED:
                    // Forwards straight to CHECKED_FINISHED without extra work.
                    mHandler.sendEmptyMessage(CHECKED_FINISHED);

                    break;
                case CHECKED_FINISHED:

                    checkAudio();

                    copyAssetsTrackerToSDCard();

                    handleAdaptedDeviceInfo();

                    // The echo and copy threads started above run on their own; the 3 s delay does
                    // not wait for them.
                    mHandler.sendEmptyMessageDelayed(CLOSE_ACVITITY, 3000);

                    break;
            }
        }
    };


    /**
     * Runs on a new thread and does nothing once "is_echo_detected" is true; BT350 devices detect
     * only with a wired headset plugged in, others always detect.
     */
    private void checkAudio() {
        //检测回声
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (!SharedPreferencesManager.getBoolean("is_echo_detected", false)) {
                    if (DeviceModelUtil.isModelBT350()) {
                        if (DorleRexManager.isWiredHeadsetOn()) {
                            DorleRexManager.detectEcho();
                        }
                    } else {
                        DorleRexManager.detectEcho();
                    }
                }

            }
        }.start();
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any model other than the default one gets landscape.
        if (!DeviceModelUtil.isModelDefault()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_hardware_check);

        gifView = (GifView) findViewById(R.id.gifView);
        gifView.setMovieResource(R.raw.wheel2);

        progressTv = (TextView) findViewById(R.id.progressTv);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);

        //判断是否支持camer2
        checkSupportCamera2();

        // Camera data is requested right after Camera2 support is stored in videoSetting.
        getCameraData();

        // surfaceView must be looked up before startDecoderChecker, which renders into it.
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        //先硬解码在编码
        startDecoderChecker();

        // HANLANG devices skip the encoder probe; the timer below is still started on that path.
        if (DeviceModelUtil.isModelHANLANG()) {
            userFirmInfo();
        } else {
            startEncoderChecker();
        }

        activityCountDownTimer.start();
    }

    /**
     * 适配设备信息
     */
    private void handleAdaptedDeviceInfo() {
        // The H.264 decoder is enabled on API 23 and up, or on Glxss devices at any level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || DeviceModelUtil.isModelGlxss()) {
            AppComm.videoSetting.isEnableH264Decoder = true;
            AppComm.videoSetting.save();
        }

        if (DeviceModelUtil.isModelGlxss()) {
            // Glxss devices get audio enhance level 3.
            AppComm.audioSettings.audioEnhanceLevel = 3;
            AppComm.audioSettings.Save();
        }
    }

    /**
     * Writes fixed H.264 settings without probing, marks the hardware check as done and finishes.
     */
    private void userFirmInfo() {
        //硬件支持H264
        AppComm.videoSetting.codingForm = 1;
        //支持H264编码
        AppComm.videoSetting.isSupportH264 = true;
        AppComm.videoSetting.save();
        SharedPreferencesManager.putBoolean("is_hard_ware_checked", true);
        finish();
    }

    private void startEncoderChecker() {

        encoderChecker = new EncoderChecker(this, glSurfaceView, callback);
        // start receives the surfaceHolder field before setSurfaceHolder assigns it from
        // glSurfaceView.
        encoderChecker.start(surfaceHolder);
        setSurfaceHolder();
    }


    private void checkSupportCamera2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppComm.videoSetting.isSupportCamera2 = Camera2Manager.isSupprotCamera2(this);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves videoSetting again so fields changed on any path are persisted; clearing the movie
        // drops the GIF the view holds.
        AppComm.videoSetting.save();
        gifView.setMovie(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Replaces the held holder with the one the surface reports when it is created.
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * 设置surface
     */
    private void setSurfaceHolder() {
        surfaceHolder = glSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Success stops the encoder and moves to the follow-up step; an error closes at once with a
     * toast, and since it leaves isCheckFailed false the close still stores the check as done.
     */
    EncoderChecker.EncoderCheckerCallback callback = new EncoderChecker.EncoderCheckerCallback() {
        @Override
        public void onSuccess(int x264Count, String packageName) {
            encoderChecker.stop();
            mHandler.sendEmptyMessage(ENCODER_CHECK_FINISHED);
        }

        @Override
        public void onError(int count, String error) {
            mHandler.sendEmptyMessage(CLOSE_ACVITITY);
            ToastUtil.showSimpleToast(HardwareCheckActivity.this, error, true);
        }
    };


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void getCameraData() {
        CameraBasicInfoUtil cameraInfo = new CameraBasicInfoUtil();
        cameraInfo.setOpenCameraListener(cameraListener);
        cameraInfo.getCamereSettingInfo(this);
    }


    private Defines.OnCameraOperationListener cameraListener = new Defines.OnCameraOperationListener() {
        @Override
        public void onOpenCameraResult(boolean isOpened) {
            // A camera failure records the hardware check as not done, and CLOSE_ACVITITY keeps
            // it that way.
            if (!isOpened) {
                isCheckFailed = true;
                SharedPreferencesManager.putBoolean("is_hard_ware_checked", false);
                ToastUtil.showSimpleToast(HardwareCheckActivity.this, HardwareCheckActivity.this.getString(R.string.get_camera_failed), true);
                mHandler.sendEmptyMessage(CLOSE_ACVITITY);
            } else {
                // Saves the base settings and reads them back so the in-memory copy matches what
                // was stored.
                AppComm.baseSet.Save();
                AppComm.baseSet.load();

                // Set only when the camera opened.
                SharedPreferencesManager.putBoolean("is_camera_data_saved", true);
            }
        }
    };
    //将跟踪用的图片和视频拷贝到指定目录下
    private void copyAssetsTrackerToSDCard() {
        // The tracker copy runs only when APP_MODE equals 80100.
        if(Defines.APP_MODE == 80100) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Each call copies one asset into a folder under external storage with a new
                    // file name; the same mp4 asset is written under two names.
                    FileUtil.copyFilesFromAssets(HardwareCheckActivity.this, "brirorio.jpg", Environment.getExternalStorageDirectory() + "/brirorio/tracker/", "SF_TRACKER_brirorio.jpg");
                    FileUtil.copyFilesFromAssets(HardwareCheckActivity.this, "brirorio.mp4", Environment.getExternalStorageDirectory() + "/brirorio/trackerplay/", "SF_TRACKER_PLAY_brirorio.mp4");
                    FileUtil.copyFilesFromAssets(HardwareCheckActivity.this, "brirorio_new.jpg", Environment.getExternalStorageDirectory() + "/brirorio/tracker/", "SF_TRACKER_brirorio_new.jpg");
                    FileUtil.copyFilesFromAssets(HardwareCheckActivity.this, "brirorio.mp4", Environment.getExternalStorageDirectory() + "/brirorio/trackerplay/", "SF_TRACKER_PLAY_brirorio_new.mp4");
                }
            }.start();
        }
    }

    /**
     * Decodes "video/avc" at 1280x720 onto surfaceView; success releases the decoder and records
     * decoder support, and an error only toasts and logs, leaving isSupportH264Decoder unchanged.
     */
    private void startDecoderChecker() {
        avcDecoderManager = new AvcDecoderManager("video/avc");
        avcDecoderManager.setDecoderCheckCallback(new AvcDecoderManager.DecoderCheckCallback() {
            @Override
            public void onSuccess() {
                avcDecoderManager.release();
                AppComm.videoSetting.isSupportH264Decoder = true;
                AppComm.videoSetting.save();
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.showSimpleToast(HardwareCheckActivity.this, "硬解码检测异常：" + e.toString(), true);
                Logger.e(TAG, e.toString());
            }
        });
        avcDecoderManager.start(1280, 720, surfaceView);
    }

}
