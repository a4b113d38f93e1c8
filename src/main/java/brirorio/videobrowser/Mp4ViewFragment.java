/*
 * Plays one video file in a VideoView placed inside a CustomLinearLayout, and lets the user zoom
 * in and then pan the picture by tilting the device. setRest raises the scale of both views in
 * steps of 0.1 up to 1.3, or puts it back to 1.0, and calls setReset on the layout; the gyroscope
 * listener pans only while the layout's reset field is true, turning angular speed into clamped
 * tilt angles and moving the video by the change in whole degrees. The listener is registered in
 * onViewCreated and onResume and removed in onPause, where playback also stops and its position is
 * saved for onResume. A long press switches the screen between locked and sensor-driven
 * orientation.
 */
package brirorio.videobrowser;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brirorio.helpermaxsdk.R;

import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.widget.CustomLinearLayout;

public class Mp4ViewFragment extends Fragment {

    /**
     * Playback position in milliseconds saved by stop; onResume resumes from it only when it is
     * above 0 and then clears it, so it is used once.
     */
    public int mPlayingPos = 0;
    private String mMP4Path;
    private VideoView mVideoView;
    public Mp4ChildView mp4ChildView;
    /**
     * True while the orientation follows the sensor; each long press flips it and requests the
     * matching orientation.
     */
    public boolean flag = true;
    private final String TAG = "Mp4ViewFragment";
    private CustomLinearLayout ll;
    //缩放相关
    private float mScale = 1.0F;

    /**
     * Bounds for mScale; from 1.0, three setRest(true) calls reach 1.3, and any rounding past 1.3
     * in the float sum is clamped back to it.
     */
    private float mMaxScale = 1.3F;
    private float mMinScale = 1.0F;

    //传感器方向相关
    private SensorManager sensorManager;
    private Sensor mSensor;
    /**
     * Copied from the layout's screen size in onViewCreated, as are mPrivateWidth and
     * mPrivateHeight; nothing else in this class changes them.
     */
    public int mHeight;
    public int mWidth;

    //方向相关
    private final float NS2S = 1.0F / 1000000000.0F;
    /**
     * A value of 0 means there is no earlier gyroscope sample, so the next event only records its
     * timestamp and moves nothing.
     */
    public long mLastTimestamp;
    public int mPrivateWidth, mPrivateHeight;


    /**
     * 最大倾斜角度
     */
    private final double mMaxRotateRadian = Math.PI / 2;
    /**
     * 当前x(上下翻转)方向的弧度
     */
    float mRotateRadianX = 0.0f;

    /**
     * 当前y(左右翻转)方向的弧度
     */
    float mRotateRadianY = 0.0f;

    /**
     * Tilt angles in whole degrees from the last processed event; the move is based on how far the
     * new angles differ from these.
     */
    int angleoldx = 0;
    int angleoldy = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVideoView = view.findViewById(R.id.video_view);
        ll = view.findViewById(R.id.ll);
        flag = true;
        // The layout is switched to glass mode only on the model that
        // DeviceModelUtil.isModelSFG_400 reports.
        if (DeviceModelUtil.isModelSFG_400()) {
            ll.setIsglass(true);
        } else {
            ll.setIsglass(false);
        }
        mPrivateHeight = ll.screenHeight;
        mPrivateWidth = ll.screenWidth;
        mHeight = mPrivateHeight;
        mWidth = mPrivateWidth;
        //传感器设置
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // SensorManager.getDefaultSensor returns null when the device has no gyroscope, and then
        // no events arrive, so panning never happens.
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        sensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
        // Returning false leaves the long click unconsumed, so any other long-click handling still
        // runs after the orientation toggle.
        mVideoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (flag) {
                    flag = false;
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                } else {
                    flag = true;
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                return false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout's root layout_ attributes are not applied
        // against the container.
        View view = inflater.inflate(R.layout.frag_video_view, null);
        return view;
    }

    /**
     * 重置视频放大缩小
     *
     * @param ison true 放大，false 还原
     */
    public void setRest(boolean ison) {
        // Each zoom-in call adds 0.1 and clamps at 1.3, and the same scale is given to the layout,
        // its mScale field and the video view so the sensor listener's pan scales with the zoom.
        if (ison) {
            mScale += 0.1f;
            if (mScale > mMaxScale) {
                mScale = mMaxScale;
            }
            ll.setScaleX(mScale);
            ll.setScaleY(mScale);
            ll.mScale = mScale;
            mVideoView.setScaleY(mScale);
            mVideoView.setScaleX(mScale);
            ll.invalidate();
            ll.leftmin = 0;
            ll.topmin = 0;
            // The pan limits allow as much travel as the zoom adds, less a 60 margin: with
            // screenWidth 1000 and mScale 1.2, leftmin is -(1200 - 1000) + 60 = -140.
            ll.leftmin = -((int) (ll.screenWidth * mScale) - ll.screenWidth) + 60;
            ll.topmin = -((int) (ll.screenHeight * mScale) - ll.screenHeight) + 60;
            ll.setReset(true);
        } else {
            // Zooming out goes straight back to 1.0 however many steps were taken, and
            // setReset(false) makes the sensor listener recenter instead of pan.
            mScale = mMinScale;
            ll.mScale = mMinScale;
            ll.setReset(false);
            ll.setScaleX(mScale);
            ll.setScaleY(mScale);
            mVideoView.setScaleY(mScale);
            mVideoView.setScaleX(mScale);
        }
    }

    /**
     * 启动mp4文件播放
     */
    public void start(String path) {
        // The path is parsed as a Uri, and any exception from setting the URI or starting is
        // printed, not passed to the caller, so a bad path just leaves the view without playback.
        mMP4Path = path;
        mVideoView.clearFocus();
        Uri uri = Uri.parse(path);
        try {
            mVideoView.setVideoURI(uri);
            start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        // Always restarts from the beginning; the saved mPlayingPos is used only in onResume.
        mVideoView.seekTo(0);
        mVideoView.requestFocus();
        mVideoView.start();
    }

    /**
     * Only records the child view and its file path; playback begins only when start is called.
     */
    public void setmMP4Path(Mp4ChildView mp4View) {
        mp4ChildView = mp4View;
        this.mMP4Path = mp4View.getFilePath();
    }

    /**
     * 停止mp4视频文件播放
     */
    public void stop() {
        // The position must be read before stopPlayback, which ends the current playback.
        mPlayingPos = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the timestamp here keeps the paused time out of the first dT after resuming.
        sensorManager.unregisterListener(mSensorEventListener);
        mLastTimestamp = 0;
        stop();
    }

    @Override
    public void onResume() {
        // Playback restarts and then seeks to the position saved by stop in onPause; with no saved
        // position the video is not restarted here.
        if (mPlayingPos > 0) {
            mVideoView.start();
            mVideoView.seekTo(mPlayingPos);
            mPlayingPos = 0;
        }
        sensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoView.clearFocus();
        // After this, start, stop, setRest and the other methods that use mVideoView must not be
        // called, as they would dereference null.
        mVideoView = null;
    }

    /***************************************************视频传感器相关*************************************************/
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The layout's reset field gates panning; it is the flag setRest switches through
            // setReset.
            if (ll.reset) {
                // Events with accuracy 0, which Android defines as unreliable, are skipped
                // entirely and do not update the timestamp.
                if (event.accuracy != 0 && event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    if (mLastTimestamp == 0) {
                        mLastTimestamp = event.timestamp;
                        return;
                    }
                    // Timestamps are in nanoseconds, so a 20,000,000 ns gap gives 0.02 s, doubled
                    // to 0.04; the doubling makes the picture move twice as far as the real tilt.
                    float dT = (event.timestamp - mLastTimestamp) * NS2S * 2;
                    // Gyroscope values are angular speeds in radians per second around each axis,
                    // so speed times dT adds the turn since the last sample; values[1] is the y
                    // axis and values[0] the x axis.
                    mRotateRadianY += event.values[1] * dT;
                    mRotateRadianX += event.values[0] * dT;

                    //当翻转角度超过90度时，固定角度，停止翻转
                    if (mRotateRadianY > mMaxRotateRadian) {
                        // Each angle is clamped to plus or minus pi/2, so tilting past 90 degrees
                        // in either direction no longer moves the picture.
                        mRotateRadianY = (float) mMaxRotateRadian;
                    } else if (mRotateRadianY < -mMaxRotateRadian) {
                        mRotateRadianY = (float) -mMaxRotateRadian;
                    }
                    if (mRotateRadianX > mMaxRotateRadian) {
                        mRotateRadianX = (float) mMaxRotateRadian;
                    } else if (mRotateRadianX < -mMaxRotateRadian) {
                        mRotateRadianX = (float) -mMaxRotateRadian;
                    }
                    // Angles are cut to whole degrees, so turns smaller than one degree only build
                    // up and do not move the view yet.
                    int angleminx = (int) Math.toDegrees(mRotateRadianX);
                    int angleminy = (int) Math.toDegrees(mRotateRadianY);
                    // The move is the drop in degrees times a factor of 5 for x and 2 for y, times
                    // the zoom: from 10 to 7 degrees at scale 1.2, movex is 3 * 5 * 1.2 = 18.
                    int movex = (int) ((angleoldx - angleminx) * 5 * ll.mScale);
                    int movey = (int) ((angleoldy - angleminy) * 2 * ll.mScale);
                    // On the models these two checks identify, the x and y moves are swapped
                    // before being passed to the layout.
                    if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isMODEL_JIMO()) {
                        ll.setLayout(mVideoView, movey, movex);
                    } else {
                        ll.setLayout(mVideoView, movex, movey);
                    }
                    // The timestamp and angles advance only after a processed event, so each move
                    // reflects the change since the last one used.
                    mLastTimestamp = event.timestamp;
                    angleoldx = angleminx;
                    angleoldy = angleminy;
                }
            } else {
                // When zoom is off the listener does not integrate and recenters the view on every
                // event. The timestamp is cleared, so the gap since the last use does not count when
                // zoom resumes.
                mLastTimestamp = 0;
                ll.orign();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
}
