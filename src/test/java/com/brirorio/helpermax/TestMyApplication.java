package com.brirorio.helpermax;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import brirorio.helpermax.util.DeviceModelUtil;

/**
 * The app as Robolectric starts it in tests: a device always has the sticky battery broadcast,
 * which the start reads, so it is sent first. Robolectric keeps the app's static fields from one
 * test to the next, where a device starts a new process: the model captured at class load is
 * taken again.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        DeviceModelUtil.device_mode = Build.MODEL;
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        super.onCreate();
    }
}
