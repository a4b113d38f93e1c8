package com.zentetor.flironesdk;

import android.content.Context;
import android.util.Log;

import com.zentetor.flironesdk.usb.UsbCommunicator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This object represents a simulated FLIR ONE Device.
 * It can be used for app development without a physical connection to a device.
 */

@SuppressWarnings({"UnusedDeclaration"})
public class SimulatedDevice extends FlirUsbDevice {
    // Static simulator parameters
    private static long BATTERY_TIMER_UPDATE_INTERVAL_IN_MILLISECONDS = 1000; // How often should the simulated battery charge/discharge timer tick?
    // With a 1000 ms tick, a full discharge over 10000 ms removes 10 percentage points per tick,
    // so 100% reaches 0% in ten ticks.
    private static long FULL_BATTERY_DISCHARGE_TIME_IN_MILLISECONDS = 10000;  // How long does a full discharge take? (100% -> 0%)
    // With a 1000 ms tick, a full charge over 5000 ms adds 20 points per tick, so 0% reaches 100%
    // in five ticks.
    private static long FULL_BATTERY_CHARGE_TIME_IN_MILLISECONDS = 5000;      // How long does a full charge take? (0% -> 100%)

    // The simulator itself
    private ScheduledThreadPoolExecutor periodicEventExecutor;
    // Kept as a float so partial steps accumulate, while the native side is only told when the
    // whole-number part changes.
    private float storedBatteryChargePercentage;
    private boolean chargeCableIsConnected = true;

    /**
     * Creates a new device with the given parameters.
     *
     * @param delegate Will receive all the Device events
     * @param context Android context
     * @param inputZipStream Is an input stream with a zip file containing simulated frames
     * @param initialBatteryPercentage Is the initial battery level (0-100%)
     * @throws Exception if the simulated frames cannot be read
     */
    public SimulatedDevice(final Delegate delegate, Context context, InputStream inputZipStream, float initialBatteryPercentage) throws Exception {
        Log.i("Device", "Simulated device constructor");
        this.delegate = delegate;

        usbCommunicator = new UsbCommunicator(usbDelegate);

        initNativeBridge(delegate);
        setUsbCommunicator(usbCommunicator);

        // Set simulated frames
        ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(inputZipStream));
        try {
            ZipEntry entry;
            byte[] buffer;
            int count;
            ByteArrayOutputStream bos;
            boolean haveFoundVisData = false;
            boolean haveFoundThermalData = false;
            byte[] visBytes = null;
            byte[] thermalBytes = null;

            // Frames are rebuilt from the zip each time, so earlier frames are dropped first.
            clearSimulatedFrames();
            while ((entry = zipStream.getNextEntry()) != null) {
                buffer = new byte[1024];
                bos = new ByteArrayOutputStream();
                while ((count = zipStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, count);
                }

                // Any entry whose name contains "vis" counts as visible data; every other entry
                // counts as thermal, so a stray non-image entry would be taken as thermal.
                if (entry.getName().contains("vis")) {
                    visBytes = bos.toByteArray();
                    haveFoundVisData = true;
                } else {
                    thermalBytes = bos.toByteArray();
                    haveFoundThermalData = true;
                }

                // A frame is added once both halves are seen, in either order; if the same kind
                // repeats before its partner, the later bytes replace the earlier ones, and a
                // trailing unpaired entry is dropped.
                if (haveFoundThermalData && haveFoundVisData) {
                    haveFoundThermalData = false;
                    haveFoundVisData = false;
                    addSimulatedFrame(thermalBytes, visBytes);
                }
            }
        } finally {
            zipStream.close();
        }

        // Setup battery
        storedBatteryChargePercentage = initialBatteryPercentage;
        // Cable state is pushed before the charge level so the native side starts with both values
        // set.
        setChargeCableState(chargeCableIsConnected);
        setBatteryChargePercentage(storedBatteryChargePercentage);

        startSimulator();

        // Setup battery timer
        final SimulatedDevice device = this;
        // A single thread runs the ticks one after another, and the synchronized tick method keeps
        // them from overlapping with cable changes or close().
        periodicEventExecutor = new ScheduledThreadPoolExecutor(1);
        Runnable batteryChargeTimerObj = new Runnable() {
            public void run() {
                device.batteryChargeTimerFired();
            }
        };

        periodicEventExecutor.scheduleAtFixedRate(batteryChargeTimerObj, BATTERY_TIMER_UPDATE_INTERVAL_IN_MILLISECONDS, BATTERY_TIMER_UPDATE_INTERVAL_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
    }

    // Runs once per tick; the step is fixed per tick rather than measured from real elapsed time.
    private synchronized void batteryChargeTimerFired() {
        // Calculate what percentage to add/remove based on the time from last firing of timer
        float OLD_BATTERY_CHARGE_PERCENTAGE = storedBatteryChargePercentage;
        float newBatteryChargePercentage = OLD_BATTERY_CHARGE_PERCENTAGE;

        if (chargeCableIsConnected) {
            // add percentage points to the battery charge %
            newBatteryChargePercentage += 100.0f * BATTERY_TIMER_UPDATE_INTERVAL_IN_MILLISECONDS / FULL_BATTERY_CHARGE_TIME_IN_MILLISECONDS;
        } else {
            // subtract percentage points from the battery charge %
            newBatteryChargePercentage -= 100.0f * BATTERY_TIMER_UPDATE_INTERVAL_IN_MILLISECONDS / FULL_BATTERY_DISCHARGE_TIME_IN_MILLISECONDS;
        }

        // Clamped to 0..100, so charging at 100% stays at 100 and the truncation check below stays
        // in range.
        if (newBatteryChargePercentage > 100.0f) {
            newBatteryChargePercentage = 100.0f;
        } else if (newBatteryChargePercentage < 0.0f) {
            newBatteryChargePercentage = 0.0f;
        }

        // Store percentage level
        storedBatteryChargePercentage = newBatteryChargePercentage;

        // Below 1% the device is closed instead of reporting the value; for example with the
        // 10-point discharge step, 10% drops to 0% and closes.
        if (newBatteryChargePercentage < 1.0f) {
            // Disconnect when below 1%
            close();
        } else if ((int) newBatteryChargePercentage != (int) OLD_BATTERY_CHARGE_PERCENTAGE) {
            // Only update integer percentage when it actually changes
            setBatteryChargePercentage(newBatteryChargePercentage);
        }
    }

    @Override
    public synchronized void close() {
        // Only the cached instance tears down, so a second close() or a stale instance does
        // nothing.
        if(cachedDevice == this){
            // Stopping the timer first keeps further ticks from running against a stopped
            // simulator.
            periodicEventExecutor.shutdownNow();

            stopSimulator();

            super.close();
        }
    }

    /**
     * Simulates to plug / unplug the charge cable from the device.
     *
     * @param cableIsConnected True if cable was plugged in.
     */
    public synchronized void setChargeCableState(boolean cableIsConnected) {
        chargeCableIsConnected = cableIsConnected;
        // Read by the next battery tick, which switches between charging and discharging.
        setNativeChargeCableState(chargeCableIsConnected);
    }

    // Native functions:
    private native void addSimulatedFrame(byte[] thermalFits, byte[] visibleFits);
    private native void clearSimulatedFrames();
    private native void setNativeChargeCableState(boolean cableIsConnected);
    private native void startSimulator();
    private native void stopSimulator();
    private native void setBatteryChargePercentage(float percentage);
}
