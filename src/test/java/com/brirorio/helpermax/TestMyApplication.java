package com.brirorio.helpermax;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import brirorio.helpermax.activity.CallWakeUpActivity;
import brirorio.helpermax.activity.LocalMeetingActivity;
import brirorio.helpermax.activity.MeetingActivityPro;
import brirorio.helpermax.activity.MeetingActivitySE;
import brirorio.helpermax.activity.VideoCallActivity;
import brirorio.helpermax.lan.client.ClientManager;
import brirorio.helpermax.util.DeviceModelUtil;

/**
 * The app as Robolectric starts it in tests: a device always has the sticky battery broadcast,
 * which the start reads, so it is sent first. Robolectric keeps the app's static fields from one
 * test to the next, where a device starts a new process: the model captured at class load is
 * taken again, and no screen or login is left from before.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        DeviceModelUtil.device_mode = Build.MODEL;
        brirorio.AppComm.isOnline = false; // a new process is not logged in
        // nor has it any screen open
        CallWakeUpActivity.instance = null;
        MeetingActivityPro.instance = null;
        MeetingActivitySE.meetingActivitySE = null;
        VideoCallActivity.instance = null;
        LocalMeetingActivity.instance = null;
        freshEventBus();
        stopLanClient();
        forgetWifiHelper();
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        super.onCreate();
    }

    /**
     * A new process has no Wi-Fi helper bound to an earlier app, nor a connect thread of one that
     * would make it again.
     */
    private static void forgetWifiHelper() {
        try {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if ("connectWifi".equals(thread.getName())) {
                    thread.join(15000);
                }
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        ReflectionHelpers.setStaticField(brirorio.AppComm.class, "wifiAdmin", null);
    }

    /** A new process has no LAN client: the last one's sockets close and its context goes. */
    private static void stopLanClient() {
        try {
            Field instance = ClientManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            ClientManager old = (ClientManager) instance.get(null);
            if (old != null) {
                old.release();
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new process has a new EventBus: the old one may still wait for a main-thread delivery
     * that the last test's looper dropped, and would then hold every later one back.
     */
    private static void freshEventBus() {
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
