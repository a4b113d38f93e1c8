package brirorio.helpermax.ar;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import cn.easyar.Engine;
import cn.easyar.samples.helloar.GLView;
import cn.easyar.samples.helloar.HelloARVideo;

import com.brirorio.helpermaxsdk.R;

import java.io.File;
import java.util.HashMap;

import brirorio.helpermax.glass.barcode.ArScanBarcodeActivity;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.tools.PageUtil;

public class ArScanActivity extends Activity implements SurfaceHolder.Callback {

    private GLView glView;

    private SurfaceView videoSurfaceView;
    private ImageView videoPlayBtn;
    private SimpleMediaPlayer mediaPlayer;
    private FrameLayout parentView;
    private int originalWidth, originalHeight;
    private ViewGroup.LayoutParams layoutParams;
    private String videoName;

    private boolean isVideoViewOn;
    private static final String TAG = "_ArScanActivity" ;


    private final int DELAY_SET_TRACKER = 10;
    private final int PLAY_VIDEO = 11;
    private final int STOP_VIDEO = 12 ;
    private final int VIDEO_PAUSE = 13 ;
    private final int VIDEO_RESUME = 14 ;

    private long createTimeMillis;



    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case DELAY_SET_TRACKER:
                    addTracks();
                    break;
                case PLAY_VIDEO:
                    // Guards keep PLAY_VIDEO and STOP_VIDEO idempotent, so repeated recognitions
                    // or completions don't toggle the views twice.
                    if(isVideoViewOn) return;
                    isVideoViewOn = true ;
                    glView.setVisibility(View.GONE);
                    videoSurfaceView.setVisibility(View.VISIBLE);
                    break ;
                case STOP_VIDEO:
                    if(!isVideoViewOn) return;
                    isVideoViewOn = false ;
                    glView.setVisibility(View.VISIBLE);
                    // Falls through into default, which only breaks.
                    videoSurfaceView.setVisibility(View.GONE);

                default:
                    break;
            }

        }
    };


    private HashMap<Integer, PermissionCallback> permissionCallbacks = new HashMap<>();
    private int permissionRequestCodeSerial = 0;

    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission(PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Each request gets a new code, so overlapping requests map to their own
                // callbacks. Codes are only ever handed out upward from 0.
                int requestCode = permissionRequestCodeSerial;
                permissionRequestCodeSerial += 1;
                permissionCallbacks.put(requestCode, callback);
                requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
            } else {
                callback.onSuccess();
            }
        } else {
            callback.onSuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionCallbacks.containsKey(requestCode)) {
            PermissionCallback callback = permissionCallbacks.get(requestCode);
            permissionCallbacks.remove(requestCode);
            boolean executed = false;
            // onFailure is called once per denied permission, and onSuccess only if none were
            // denied. An empty grantResults array (a cancelled request) counts as success.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    executed = true;
                    callback.onFailure();
                }
            }
            if (!executed) {
                callback.onSuccess();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private interface PermissionCallback {
        void onSuccess();
        void onFailure();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageUtil.noTitle(this);
        createTimeMillis = System.currentTimeMillis();

        setContentView(R.layout.activity_ar_scan);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Initialization failure is only logged; the views below are still created.
        if (!Engine.initialize(ArScanActivity.this, "YOUR_EASYAR_LICENSE_KEY")) {
            LogUtil.e("HelloAR", "Initialization Failed.");
        }
        if(DeviceModelUtil.isModelGlxssPro()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        glView = new GLView(this, 1280, 720);
        glView.setBackground(getResources().getDrawable(R.drawable.ar_scan_bg));
        videoSurfaceView = (SurfaceView) findViewById(R.id.videoSurfaceView);
        videoSurfaceView.getHolder().addCallback(this);
        videoSurfaceView.setVisibility(View.GONE);
        parentView = (FrameLayout) findViewById(R.id.preview) ;
        videoPlayBtn = (ImageView) findViewById(R.id.videoPlayBtn);
        mediaPlayer = new SimpleMediaPlayer(this, videoSurfaceView.getHolder());
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        requestCameraPermission(new PermissionCallback() {
            @Override
            public void onSuccess() {
                // The GL view is attached only after camera permission is granted; on denial the
                // preview stays empty.
                parentView.addView(glView, layoutParams);
            }

            @Override
            public void onFailure() {
            }
        });

        glView.getHelloAR().setCallback(new HelloARVideo.VerifySuccessCallback() {

            @Override
            public void onShow(String s) {
                // s is treated as a path or name; ".mp4" is appended and only its last '/' segment
                // is used on playback.
                if(s != null){
                    videoName = s +".mp4";
                    mhandler.sendEmptyMessage(PLAY_VIDEO);
                }
            }

            @Override
            public void onDismiss() {
            }
        });

    }

    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mhandler.sendEmptyMessage(STOP_VIDEO);

        }
    };


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.e(TAG,"created"+videoName);
        // Assumes onShow already set videoName before the surface appears. If the surface is
        // created earlier, videoName is null and this throws.
        String [] videoNameArray = videoName.split("/");
        videoName = videoNameArray[videoNameArray.length-1];
        mediaPlayer.play(Environment.getExternalStorageDirectory()+"/brirorio/trackervideo/"+videoName, onCompletionListener);


    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.e(TAG,"Changed");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.e(TAG,"destroyed");
        mediaPlayer.stop();
        videoPlayBtn.setBackground(null);
    }





    @Override
    protected void onDestroy() {
        super.onDestroy();

    }



    @Override
    protected void onResume() {
        super.onResume();
        if (glView != null) { glView.onResume(); }
        // Trackers are loaded 500 ms after every resume, so returning to this screen adds them
        // again.
        mhandler.sendEmptyMessageDelayed(DELAY_SET_TRACKER,500);

    }

    @Override
    protected void onPause() {
        if (glView != null) { glView.onPause(); }
        super.onPause();
    }

    public Handler getHandler(){
        return mhandler ;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves video mode and shows the AR view; only a second press leaves the
        // activity.
        if(isVideoViewOn){
            mhandler.sendEmptyMessage(STOP_VIDEO);
        }else{
            super.onBackPressed();
        }

    }
    private void glViewZoomOut(){
        // Casting to RelativeLayout.LayoutParams requires parentView's parent to be a
        // RelativeLayout, otherwise ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)parentView.getLayoutParams();
        originalWidth = lp.width;
        originalHeight = lp.height;
        lp.width = dip2px(this, 1);
        lp.height = dip2px(this, 1);
        lp.setMargins(0, 0, 0, 0);
        parentView.setLayoutParams(lp);
        parentView.setPadding(1,1,1,1);
    }

    private void glViewZoomIn(){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)parentView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.setMargins(0, 0, 0, 0);
        parentView.setLayoutParams(lp);
    }

    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 so the truncating cast rounds to nearest, e.g. 1 dp at density 2.75 gives 3 px.
        return (int) (dpValue * scale + 0.5f);
    }

    private void addTracks(){
        File dataFolder  = new File(Environment.getExternalStorageDirectory() + "/brirorio/tracker/");
        if(!dataFolder.exists()){
            dataFolder.mkdirs();
        }
        File videoFolder = new File(Environment.getExternalStorageDirectory() + "/brirorio/trackervideo/");
        if(!videoFolder.exists()){
            videoFolder.mkdirs();
        }
        File [] files = dataFolder.listFiles();
        // Trackers are registered only when the tracker folder has at least one entry. A missing
        // or unreadable folder gives null and is skipped.
        if( files == null || files.length == 0){
            return ;
        }else {
            glView.getHelloAR().addTrackers(Environment.getExternalStorageDirectory() + "/brirorio/tracker/");
        }

    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //扫码触发startCaptureActivity
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if(isVideoViewOn){
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                    // VIDEO_PAUSE and VIDEO_RESUME have no case in the handler and fall to
                    // default.
                    mhandler.sendEmptyMessage(VIDEO_PAUSE);
                }else {
                    mediaPlayer.resume();
                    mhandler.sendEmptyMessage(VIDEO_RESUME);
                }
            }else if(System.currentTimeMillis() - createTimeMillis > 1500){
                startCaptureActivity();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 启动二维码扫描
     */
    public void startCaptureActivity(){
            Intent in = new Intent(this, ArScanBarcodeActivity.class);
            in.putExtra("title",getResources().getString(R.string.glass_account_setting));
            in.putExtra("isScanVideoBarcode",true);
            startActivity(in);
            // Finishes this screen so that returning from the scanner doesn't come back to the AR
            // view.
            finish() ;
    }
}
