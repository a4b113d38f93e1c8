/*
 * Integrates gyroscope angular rates over time into tilt angles, feeding two independent
 * consumers. For the attached CustomVideoView, X and Y rates are summed into radians, clamped to
 * ±π/2 and passed to updatePosition as values in -1..1. For an optional GyroscopeCallback, all
 * three axes are summed separately, converted to degrees and wrapped into 0..360.
 * register(Context) must run before any events arrive, and unRegister stops them. getInstance
 * hands out one shared observer.
 */
package brirorio.helpermax.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cn.hzw.graffiti.CustomVideoView;

import java.util.LinkedList;

public class GyroscopeVideoViewObserver implements SensorEventListener {

    public interface GyroscopeCallback {
        public void onEvent(float gx, float gy, float gz);

    }
    /**
     * When this is null, onSensorChanged skips the degree integration in toAngle entirely.
     */
    private GyroscopeCallback mGyroscopeCallback;

    public void setGyroscopeCallback(GyroscopeCallback gyroscopeCallback) {
        mGyroscopeCallback = gyroscopeCallback;
    }

    public CustomVideoView getmGraffitiView() {
        return mGraffitiView;
    }

    public void setmGraffitiView(CustomVideoView mGraffitiView) {
        // Zeroing the accumulated rotation means a newly attached view starts at offset 0 instead
        // of inheriting the previous view's tilt.
        mRotateRadianX = 0;
        mRotateRadianY = 0;
        this.mGraffitiView = mGraffitiView;
    }

    private final LinkedList views = new LinkedList();
    /**
     * Sensor timestamps are in nanoseconds, so multiplying by this gives seconds.
     */
    private final float NS2S = 1.0f / 1000000000.0f;

    /**
     * Both view axes are clamped to ±this, so dividing by it maps them onto -1..1.
     */
    private final double mMaxRotateRadian = Math.PI / 2.0;
    private long mLastTimestamp;



    private SensorManager sensorManager;

    /**
     * Accumulated view rotation in radians, kept within ±mMaxRotateRadian.
     */
    float mRotateRadianX = 0, mRotateRadianY = 0;
    private static GyroscopeVideoViewObserver gyroscopeObserver;


    private String TAG=GyroscopeVideoViewObserver.class.getSimpleName();

    private CustomVideoView mGraffitiView;

    public GyroscopeVideoViewObserver() {
    }


    /**
     * Double-checked locking creates the shared instance lazily, once; the public constructor can
     * still create separate instances.
     */
    public static GyroscopeVideoViewObserver getInstance() {

        if (gyroscopeObserver == null) {
            synchronized (GyroscopeVideoViewObserver.class) {
                if (gyroscopeObserver == null) {
                    gyroscopeObserver = new GyroscopeVideoViewObserver();
                }
            }
        }
        return gyroscopeObserver;
    }


    /**
     * The callback path has its own clock and running angles, kept apart from mLastTimestamp and
     * the radian fields so the two integrations advance independently.
     */
    private float timestamp = 0;
    private float[] angle = new float[3];

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_GYROSCOPE:
                // register resets mLastTimestamp to 0, so the first event after registering only
                // seeds the clock because no interval exists yet.
                if (mLastTimestamp == 0) {
                    mLastTimestamp = event.timestamp;
                    return;
                }
                float gx =
                        Math.abs(event.values[0]);
                float gy =
                        Math.abs(event.values[1]);
                float gz =
                        Math.abs(event.values[2]);

                if(mGyroscopeCallback!=null){
                    toAngle(event);
                }



                if(gx < gy + gz ? true : gx == gy + gz ? true :false){

                }else {

                }


                if (mGraffitiView == null)
                    return;

                // The interval is doubled, which doubles the view's sensitivity; e.g. 20,000,000
                // ns between events gives 0.02 s × 2 = 0.04, so a rate of 1 rad/s adds 0.04 rad.
                float deltaT = (event.timestamp - mLastTimestamp) * NS2S * 2;

                mRotateRadianY += event.values[1] * (deltaT);
                mRotateRadianX += event.values[0] * (deltaT);

                // Clamping keeps the ratios passed to updatePosition within -1..1; e.g. π/4 rad
                // becomes 0.5.
                if (mRotateRadianY > mMaxRotateRadian) {
                    mRotateRadianY = (float) mMaxRotateRadian;
                } else if (mRotateRadianY < -mMaxRotateRadian) {
                    mRotateRadianY = (float) -mMaxRotateRadian;
                }

                if (mRotateRadianX > mMaxRotateRadian) {
                    mRotateRadianX = (float) mMaxRotateRadian;
                } else if (mRotateRadianX < -mMaxRotateRadian) {
                    mRotateRadianX = (float) -mMaxRotateRadian;
                }

                if (mGraffitiView != null) {
                    // Default models pass X first and negated Y second; other models swap the axes
                    // and pass Y first, with no negation.
                    if (DeviceModelUtil.isModelDefault()) {
                        mGraffitiView.updatePosition((float) (mRotateRadianX / mMaxRotateRadian),-(float) (mRotateRadianY / mMaxRotateRadian));
                    }else {
                        mGraffitiView.updatePosition((float) (mRotateRadianY / mMaxRotateRadian),(float) (mRotateRadianX / mMaxRotateRadian));
                    }
                }
                // Only reached when a view is attached, so the next interval is measured from this
                // event.
                mLastTimestamp = event.timestamp;
                break;
        }
    }

    /**
     * Uses signed rates and plain seconds (no doubling), then reduces each summed angle into
     * degrees 0..360 before calling the callback.
     */
    private void toAngle(SensorEvent sensorEvent) {
        // The first call only stores the timestamp.
        if (timestamp != 0) {
            final float dT = (sensorEvent.timestamp - timestamp) * (1.0f / 1000000000.0f);

            angle[0] += sensorEvent.values[0] * dT;
            angle[1] += sensorEvent.values[1] * dT;
            angle[2] += sensorEvent.values[2] * dT;

            float anglex = (float) Math.toDegrees(angle[0]);
            float angley = (float) Math.toDegrees(angle[1]);
            float anglez = (float) Math.toDegrees(angle[2]);

            // Java's % keeps the dividend's sign, so negatives are shifted up; e.g. -30 % 360 =
            // -30, plus 360 gives 330.
            if (anglex % 360.0f >= 0) {
                anglex = anglex % 360.0f;
            } else {
                anglex = (anglex % 360.0f + 360.0f);
            }

            if (angley % 360.0f >= 0) {
                angley = angley % 360.0f;
            } else {
                angley = (angley % 360.0f + 360.0f);
            }

            if (anglez % 360.0f >= 0) {
                anglez = anglez % 360.0f;
            } else {
                anglez = (anglez % 360.0f + 360.0f);
            }
            LogUtil.e("toAngleD", "  gx : " + anglex + "  gy : " + angley + "  gz : " + anglez);
            mGyroscopeCallback.onEvent(anglex, angley, anglez);
        }
        timestamp = sensorEvent.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Listens at game rate to the default gyroscope of the given context's SensorManager.
     */
    public final void register(Context context) {
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = (sensorManager != null) ? sensorManager
                .getDefaultSensor(Sensor.TYPE_GYROSCOPE) : null;
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
        mLastTimestamp = 0;
    }

    public final void unRegister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // Angles and the callback timestamp restart from zero on the next registration.
        angle = new float[3];
        timestamp = 0;
        // With the manager cleared, a repeated unRegister skips the unregister call; the view's
        // radian fields are reset only by setmGraffitiView.
        sensorManager = null;
    }

}
