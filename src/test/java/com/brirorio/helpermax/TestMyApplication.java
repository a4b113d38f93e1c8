package com.brirorio.helpermax;

import android.content.Intent;
import android.os.BatteryManager;

/**
 * The app as Robolectric starts it in tests: a device always has the sticky battery broadcast,
 * which the start reads, so it is sent first.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        super.onCreate();
    }
}
