package brirorio.helpermax.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cn.hzw.graffiti.GraffitiView;

/**
 * The GraffitiView twin of {@link GyroscopeVideoViewObserver}: the same gyroscope integration,
 * but the tilt pans a zoomed graffiti picture (through setTrans) instead of moving a video view.
 * When a callback is set it also receives the wrapped angles in degrees.
 */
public class GyroscopeObserver implements SensorEventListener {

    public interface GyroscopeCallback {
        void onEvent(float gx, float gy, float gz);
    }

    private static final float NS2S = 1.0f / 1000000000.0f;
    private static final double MAX_ROTATE_RADIAN = Math.PI / 2.0;
    private static GyroscopeObserver gyroscopeObserver;

    private GyroscopeCallback mGyroscopeCallback;
    private GraffitiView mGraffitiView;
    private SensorManager sensorManager;
    private long mLastTimestamp;
    private float mRotateRadianX = 0, mRotateRadianY = 0;
    /** Pan ratios (-1..1) already applied to the view, so each event moves it by the change. */
    private float mAppliedX = 0, mAppliedY = 0;
    private long mAngleTimestamp = 0;
    private float[] angle = new float[3];

    public static GyroscopeObserver getInstance() {
        if (gyroscopeObserver == null) {
            synchronized (GyroscopeObserver.class) {
                if (gyroscopeObserver == null) {
                    gyroscopeObserver = new GyroscopeObserver();
                }
            }
        }
        return gyroscopeObserver;
    }

    public void setGyroscopeCallback(GyroscopeCallback gyroscopeCallback) {
        mGyroscopeCallback = gyroscopeCallback;
    }

    /**
     * A new view starts centred, so tilt from the previous view does not carry over. Null stops
     * the panning.
     */
    public void setmGraffitiView(GraffitiView graffitiView) {
        mRotateRadianX = 0;
        mRotateRadianY = 0;
        mAppliedX = 0;
        mAppliedY = 0;
        mGraffitiView = graffitiView;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
            return;
        }
        if (mGyroscopeCallback != null) {
            toAngle(event);
        }
        if (mLastTimestamp == 0) {
            mLastTimestamp = event.timestamp;
            return;
        }
        GraffitiView view = mGraffitiView;
        if (view != null) {
            float deltaT = (event.timestamp - mLastTimestamp) * NS2S * 2;
            mRotateRadianY = clamp(mRotateRadianY + event.values[1] * deltaT);
            mRotateRadianX = clamp(mRotateRadianX + event.values[0] * deltaT);
            float ratioX = (float) (mRotateRadianX / MAX_ROTATE_RADIAN);
            float ratioY = (float) (mRotateRadianY / MAX_ROTATE_RADIAN);
            float panX, panY;
            if (DeviceModelUtil.isModelDefault()) {
                panX = ratioX;
                panY = -ratioY;
            } else {
                panX = ratioY;
                panY = ratioX;
            }
            // A ratio of 1 moves the picture by half of the part the zoom pushes out of view.
            float overflow = Math.max(0f, view.getScale() - 1f) / 2f;
            float dx = (panX - mAppliedX) * view.getWidth() * overflow;
            float dy = (panY - mAppliedY) * view.getHeight() * overflow;
            mAppliedX = panX;
            mAppliedY = panY;
            view.setTrans(view.getTransX() + dx, view.getTransY() + dy);
        }
        mLastTimestamp = event.timestamp;
    }

    private static float clamp(float radian) {
        if (radian > MAX_ROTATE_RADIAN) {
            return (float) MAX_ROTATE_RADIAN;
        } else if (radian < -MAX_ROTATE_RADIAN) {
            return (float) -MAX_ROTATE_RADIAN;
        }
        return radian;
    }

    /**
     * Integrates the rates into angles and reports them wrapped into 0..360 degrees.
     */
    private void toAngle(SensorEvent event) {
        GyroscopeCallback callback = mGyroscopeCallback;
        if (mAngleTimestamp != 0 && callback != null) {
            final float dT = (event.timestamp - mAngleTimestamp) * NS2S;
            angle[0] += event.values[0] * dT;
            angle[1] += event.values[1] * dT;
            angle[2] += event.values[2] * dT;
            callback.onEvent(wrap(angle[0]), wrap(angle[1]), wrap(angle[2]));
        }
        mAngleTimestamp = event.timestamp;
    }

    private static float wrap(float radian) {
        float degrees = (float) Math.toDegrees(radian) % 360.0f;
        return degrees >= 0 ? degrees : degrees + 360.0f;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void register(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) : null;
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        mLastTimestamp = 0;
        mAngleTimestamp = 0;
    }

    public final void unRegister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        angle = new float[3];
        sensorManager = null;
    }
}
