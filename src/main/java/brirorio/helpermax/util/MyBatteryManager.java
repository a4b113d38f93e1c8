/*
 * Reports battery percentage and charger connect or disconnect events to one PowerChangeCallback
 * through a broadcast receiver. Constructing the manager registers the receiver at once, and
 * release unregisters it and clears the shared instance so the next getInstance builds and
 * registers a new one. The last percentage seen is kept and reused for connect and disconnect
 * events.
 */
package brirorio.helpermax.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import brirorio.AppComm;

public class MyBatteryManager {
    private static MyBatteryManager myBatteryManager;

    private SystemBroadcastRCVR systemRCVR;
    private IntentFilter intentFilter;

    private Context mContext;
    /**
     * The last computed percentage; it stays 0 until a battery-changed broadcast arrives.
     */
    private int battery;

    private PowerChangeCallback mPowerChangeCallback;

    /**
     * Each construction registers its own receiver, including direct calls that bypass
     * getInstance.
     */
    public MyBatteryManager(Context context) {
        this.mContext=context;
        init();
    }

    /**
     * The context from the first call is kept; contexts passed later are ignored until release.
     */
    public static MyBatteryManager getInstance(Context context) {
        synchronized (MyBatteryManager.class){
            if (myBatteryManager == null) {
                myBatteryManager = new MyBatteryManager(context);
            }
        }
        return myBatteryManager;
    }

    private void init() {
        initSystembroadcastAndFilter();
        registerCommonRCVR();
    }

    public void release() {
        unregisterCommonRCVR();
        systemRCVR = null;
        synchronized (MyBatteryManager.class) {
            // The shared instance is cleared only when it is this object, so releasing a
            // separately constructed manager leaves the singleton intact.
            if (myBatteryManager == this) {
                myBatteryManager = null;
            }
        }
    }


    public interface PowerChangeCallback {
        void onPowerConnected(int battery);

        void onPowerDisConnected(int battery);

        void onPowerChange(int battery);
    }

    public void setPowerChangeCallback(PowerChangeCallback powerChangeCallback) {
        this.mPowerChangeCallback = powerChangeCallback;
    }


    private class SystemBroadcastRCVR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)){
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // The level is scaled to a whole percentage and truncated; e.g. level 45 of scale
                // 50 gives 0.9 × 100 = 90.
                int percentum = (int) ((((float) level) / scale) * 100);
                battery = percentum;
                if (mPowerChangeCallback != null)
                    mPowerChangeCallback.onPowerChange(percentum);
            }else if (action.equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                if (mPowerChangeCallback != null)
                    mPowerChangeCallback.onPowerConnected(battery);
            }  else if (action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                if (mPowerChangeCallback != null)
                    mPowerChangeCallback.onPowerDisConnected(battery);
            }
        }
    }
    private void initSystembroadcastAndFilter() {
        systemRCVR=new SystemBroadcastRCVR();
        intentFilter=new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
    }

    private void registerCommonRCVR() {
        if (systemRCVR != null) {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // level immediately; the same receiver is also registered with the app-wide
            // broadcastManager when it exists.
            mContext.registerReceiver(systemRCVR, intentFilter);
            if (AppComm.broadcastManager != null)
                AppComm.broadcastManager.registerReceiver(systemRCVR, intentFilter);
        }
    }

    private void unregisterCommonRCVR() {
        if (systemRCVR != null) {
            // release nulls systemRCVR afterwards, so a second release skips unregistering.
            mContext.unregisterReceiver(systemRCVR);
            if (AppComm.broadcastManager != null)
                AppComm.broadcastManager.unregisterReceiver(systemRCVR);
        }
    }
}
