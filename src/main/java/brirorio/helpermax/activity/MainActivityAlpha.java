/*
 * Runs a screen that shows a scrolling log and a frames-per-second label, and registers itself as
 * the listener for several toggle buttons and two clickable views. A main-thread Handler drives a
 * one-second timer: onCreate schedules it, each tick writes the current count to the camera info
 * label, zeroes it and reschedules, and onDestroy removes it. The listener callbacks shown have
 * empty bodies.
 */
package brirorio.helpermax.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brirorio.helpermaxsdk.R;

public class MainActivityAlpha extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG = MainActivityAlpha.class.getSimpleName();
    /**
     * Holds every log line shown so far. It is only touched inside runOnUiThread, so appends and
     * clears stay in order.
     */
    private StringBuffer mLogBuffer = new StringBuffer();
    private TextView mLogTextView, mCameraInfo;

    private ScrollView mScrollView;
    /**
     * Created while the activity is constructed on the main thread, so every runnable posted here
     * runs on that thread.
     */
    private Handler mHandler = new Handler();
    private Surface mActivitySurface;

    private TextureView mCameraPrewview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and showing the window on non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_main_alpha);

        mLogTextView = (TextView) findViewById(R.id.log);
        mCameraInfo = (TextView) findViewById(R.id.cameraInfo);

        mScrollView = (ScrollView) findViewById(R.id.scrollview);

        ToggleButton toggle1 = (ToggleButton) findViewById(R.id.openCamera);
        ToggleButton toggle2 = (ToggleButton) findViewById(R.id.openLight);
        ToggleButton test4 = (ToggleButton) findViewById(R.id.openTest4);

        ToggleButton drawFaceRect = (ToggleButton) findViewById(R.id.drawFaceRect);

        ToggleButton openLCDPower = (ToggleButton) findViewById(R.id.openLCDPower);
        toggle1.setOnCheckedChangeListener(this);
        toggle2.setOnCheckedChangeListener(this);
        drawFaceRect.setOnCheckedChangeListener(this);
        openLCDPower.setOnCheckedChangeListener(this);
        test4.setOnCheckedChangeListener(this);

        findViewById(R.id.deviceInfo).setOnClickListener(this);
        findViewById(R.id.push).setOnClickListener(this);
        mCameraPrewview = (TextureView) findViewById(R.id.cameraSurfaceView);

        // The first label update comes one second after creation.
        startFps();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick before teardown, so the timer stops rescheduling itself after
        // the activity is gone.
        stopFps();
        super.onDestroy();
    }


    private long count = 0;
    // Shows the frame count once per second, then resets it and reschedules itself.
    private Runnable mRestFps = new Runnable() {
        @Override
        public void run() {
            cameraFps("Fps:" + count);
            count = 0;
            startFps();
        }
    };

    /**
     * Reposts itself every 30 ms until stopFaceRect removes it. It does no other work per tick.
     */
    private Runnable mDrawFaceRectRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(this, 30);
        }
    };

    private void startFps() {
        mHandler.postDelayed(mRestFps, 1000);
    }

    private void stopFps() {
        // removeCallbacks drops every pending post of this runnable, which ends the
        // self-rescheduling loop.
        mHandler.removeCallbacks(mRestFps);
    }

    private void startFaceRect() {
        mHandler.postDelayed(mDrawFaceRectRunnable, 30);
    }

    private void stopFaceRect() {
        mHandler.removeCallbacks(mDrawFaceRectRunnable);
    }


    /**
     * Can be called from any thread, because the label is updated through runOnUiThread.
     */
    public void cameraFps(final String log) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCameraInfo.setText(log);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    public void newLog(final String log) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLogBuffer.append(log + "\r\n");
                mLogTextView.setText(mLogBuffer.toString());
                mScrollView.fullScroll(View.FOCUS_DOWN);
                // The limit is checked after the text is shown. For example, a 5100-char buffer
                // plus a 30-char line gives 5130 > 5120, so it is cleared. The view keeps showing
                // 5130 chars until the next log call starts over.
                if (mLogBuffer.length() > 5 * 1024) {
                    mLogBuffer.setLength(0);
                }
            }
        });
    }
}
