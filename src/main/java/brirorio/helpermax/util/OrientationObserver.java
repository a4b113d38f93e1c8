/*
 * Singleton SensorEventListener that passes orientation sensor readings to one callback. register
 * looks up the SensorManager and subscribes to the default orientation sensor at game rate.
 * onSensorChanged passes the three values of each orientation event to the callback, if one is
 * set. unRegister removes the subscription and drops the manager.
 */
package brirorio.helpermax.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * @info: 方向传感事件观察者
 *
 */
public class OrientationObserver implements SensorEventListener {
    /**
     * Created on first use by getInstance, with a second null check inside the class lock.
     */
    private static OrientationObserver observer;//本类对象

    public interface OrientationCallback {
        void onEvent(float ax, float ay, float az);
    }

    private SensorManager sensorManager;
    private OrientationCallback mCallback;//方向改变回调函数

    //设置方向回调函数
    public void setOrientationCallback(OrientationCallback angleCallback) {
        this.mCallback = angleCallback;
    }

    //获得单例模式的对象
    public static OrientationObserver getInstance() {
        if (observer == null) {
            synchronized (OrientationObserver.class) {
                if (observer == null) {
                    observer = new OrientationObserver();
                }
            }
        }
        return observer;
    }

    //获得方向变化的三个来自传感器的数据，并回调
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from any other sensor type are ignored.
        if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
            return;
        }
        // With no callback set, readings are dropped.
        if (mCallback != null) {
            mCallback.onEvent(event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    //获得方向传感器，注册监听传感器事件
    public final void register(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = null;

        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }

        if (sensorManager != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    //销毁观察者
    public final void unRegister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // Cleared so that a second unRegister does nothing.
        sensorManager = null;
    }
}
