package brirorio.helpermax.util.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import brirorio.AppComm;

/**
 * Asks for a refocus when the device has been moved and then holds still, judged from the
 * accelerometer. No request is made while focus is locked (a picture is being taken) or while
 * there is no preview surface.
 */
public class SensorControler implements SensorEventListener {

    public interface CameraFocusListener {
        void onFocus();
    }

    /** 加速度变化超过该值（m/s²）视为移动 */
    private static final float MOVE_THRESHOLD = 1.4f;
    /** 静止多久后对焦 */
    private static final long STILL_DELAY_MS = 500;
    private static final long MIN_FOCUS_INTERVAL_MS = 1000;

    private static SensorControler instance;

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private CameraFocusListener cameraFocusListener;
    private float lastX;
    private float lastY;
    private float lastZ;
    private boolean hasLastValues;
    private boolean moved;
    private long stillSince;
    private long lastFocusTime;
    private volatile boolean focusLocked;
    private volatile boolean hasSurface;
    private boolean started;

    private SensorControler(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public static synchronized SensorControler getInstance() {
        if (instance == null) {
            instance = new SensorControler(AppComm.getContext());
        }
        return instance;
    }

    public void setCameraFocusListener(CameraFocusListener listener) {
        cameraFocusListener = listener;
    }

    public void onStart() {
        if (started || accelerometer == null) {
            return;
        }
        hasLastValues = false;
        moved = false;
        started = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onStop() {
        if (started) {
            sensorManager.unregisterListener(this, accelerometer);
            started = false;
        }
    }

    /** 拍照期间锁定对焦 */
    public void lockFocus() {
        focusLocked = true;
    }

    public void unlockFocus() {
        focusLocked = false;
    }

    public void onSurfaceCreated() {
        hasSurface = true;
    }

    public void onSurfaceDestoryed() {
        hasSurface = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long now = System.currentTimeMillis();
        if (!hasLastValues) {
            hasLastValues = true;
            stillSince = now;
        } else {
            float delta = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
            if (delta > MOVE_THRESHOLD) {
                moved = true;
                stillSince = now;
            } else if (moved && now - stillSince > STILL_DELAY_MS) {
                moved = false;
                requestFocus(now);
            }
        }
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    private void requestFocus(long now) {
        if (focusLocked || !hasSurface || cameraFocusListener == null || now - lastFocusTime < MIN_FOCUS_INTERVAL_MS) {
            return;
        }
        lastFocusTime = now;
        cameraFocusListener.onFocus();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
