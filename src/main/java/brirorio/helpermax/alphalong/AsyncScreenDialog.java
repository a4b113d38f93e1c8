package brirorio.helpermax.alphalong;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.brirorio.helpermaxsdk.R;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import brirorio.AppComm;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.usb.UVCCameraManager;
import brirorio.helpermax.video.ui.BrirorioRect;

/**
 * @action：显示一个presentation，附着在外接显示器的Display上
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class AsyncScreenDialog extends Presentation implements SurfaceHolder.Callback {
    private final int SCREEN_WIDTH = 640, SCREEN_HEIGHT = 360;
    private Context mContext;
    private UVCCameraManager mUvcCameraManager;
    private SurfaceView previewSurface;


    public static final int ASYNC_SCREEN_DRAWRECT = 100;


    private CountDownTimer markHideTimer = new CountDownTimer(5000, 5000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Runs on the main thread because CountDownTimer posts through the Looper of the
            // thread that created it. That is the thread constructing this dialog.
            displayRectView.setVisibility(View.GONE);
            stopMarkAnim();
        }
    };

    private void initDisplayView() {
        if (displayRectView == null) {
            displayRectView = (BrirorioRect) findViewById(R.id.displayRect);
        }
        // Scales the camera preview to a fixed height of 360 while keeping its aspect ratio, e.g.
        // 1280x720 gives 1280*360/720 = 640. A preview height of 0 throws ArithmeticException.
        int width = mUvcCameraManager.getmPreviewWidth()*360/mUvcCameraManager.getmPreviewHeight();
        ViewGroup.LayoutParams param = displayRectView.getLayoutParams();
        param.width = width;
        param.height = 360;
        displayRectView.setLayoutParams(param);
        // Reads previewSurface size before its new layout params are applied, so the reference
        // size is whatever the surface measured before this call (possibly 0 during onCreate).
        displayRectView.setCankao(0,0,width,360,previewSurface.getWidth(),previewSurface.getHeight());
        ViewGroup.LayoutParams params = previewSurface.getLayoutParams();
        params.width = width;
        params.height = 360;
        previewSurface.setLayoutParams(params);

    }

    //标记动画帧

    TimerTask markAnimTask;
    Timer markAnimTimer;

    Bitmap mark1, mark2, mark3, mark4, mark5, mark6, mark7, mark8, mark9, mark10;
    int curBitmapInt = 1;

    private BrirorioRect displayRectView;

    private void initMarkAnimBitmap() {
        mark1 = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_1);
        mark2 = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_2);
        mark3 = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_3);
        mark4 = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_4);
        mark5 = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_5);
        mark6 = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_6);
        mark7 = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_7);
        mark8 = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_8);
        mark9 = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_9);
        mark10 = BitmapFactory.decodeResource(AppComm.getContext().getResources(), R.drawable.mark_10);

        // Every frame is scaled to 40x40 without filtering; the decoded originals are replaced and
        // not kept.
        mark1 = Bitmap.createScaledBitmap(mark1, 40, 40, false);
        mark2 = Bitmap.createScaledBitmap(mark2, 40, 40, false);
        mark3 = Bitmap.createScaledBitmap(mark3, 40, 40, false);
        mark4 = Bitmap.createScaledBitmap(mark4, 40, 40, false);
        mark5 = Bitmap.createScaledBitmap(mark5, 40, 40, false);
        mark6 = Bitmap.createScaledBitmap(mark6, 40, 40, false);
        mark7 = Bitmap.createScaledBitmap(mark7, 40, 40, false);
        mark8 = Bitmap.createScaledBitmap(mark8, 40, 40, false);
        mark9 = Bitmap.createScaledBitmap(mark9, 40, 40, false);
        mark10 = Bitmap.createScaledBitmap(mark10, 40, 40, false);
    }

    private void startMarkAnim() {
        // Stops any running animation first, so repeated marks never leave more than one Timer
        // running.
        stopMarkAnim();
        markAnimTimer = new Timer();
        initMarkTask();
        // markAnimTask must be set by initMarkTask before this line; scheduling a null task throws
        // NullPointerException.
        markAnimTimer.schedule(markAnimTask, 0, 200);
    }

    private void initMarkTask() {

    }


    private void stopMarkAnim() {
        if (null != markAnimTimer) {
            // A cancelled Timer cannot be reused, so the reference is dropped and startMarkAnim
            // creates a fresh one.
            markAnimTimer.cancel();
            markAnimTimer = null;
        }

        if (null != markAnimTask) {
            markAnimTask.cancel();
            markAnimTask = null;
        }
    }


    private void updateDisplayRect(String strRect) {
        // Expects at least three '|'-separated fields, with the third holding "x,y". Fewer fields
        // or a non-numeric value throws rather than being skipped.
        String[] split = strRect.split("\\|");
        String xyString = split[2];
        String[] positionArray = xyString.split(",");
        float curX = Float.parseFloat(positionArray[0]);
        float curY = Float.parseFloat(positionArray[1]);
        if(AppComm.baseSet.nowUsingCameraId==1){
            // Camera id 1 is mirrored horizontally, so the normalized x is flipped (0.3 becomes
            // 0.7). This assumes coordinates in the 0..1 range.
            curX = 1-curX;
        }
        displayRectView.setVisibility(View.VISIBLE);
        displayRectView.bringToFront();
        displayRectView.notifyDisplayBitmapChange(curX, curY, 0,0);
        // Cancelling before start restarts the full 5 s countdown, so each new mark keeps the
        // rectangle visible for 5 s after the latest update.
        markHideTimer.cancel();
        markHideTimer.start();
        startMarkAnim();
    }


    public AsyncScreenDialog(Context outerContext, Display display, UVCCameraManager uvcCameraManager) {
        super(outerContext, display);

        this.mContext = outerContext;
        this.mUvcCameraManager = uvcCameraManager;
    }

    public AsyncScreenDialog(Context context, Display display, int theme) {
        super(context, display, theme);
        this.mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_async_screen);

        previewSurface = (SurfaceView) findViewById(R.id.previewSurface);
        previewSurface.getHolder().addCallback(this);
        initMarkAnimBitmap();


        // Needs mUvcCameraManager; with the (context, display, theme) constructor it stays null
        // and this call throws.
        initDisplayView();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    @Subscribe
    public void onEvent(EventBusMsg<Object> msg) {
    }


}
