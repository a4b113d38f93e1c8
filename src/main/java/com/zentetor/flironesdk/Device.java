/*
 * Manages discovery of a thermal camera and the single active connection to it, whether the camera
 * is embedded or attached over USB host. It also declares the abstract command and streaming API
 * that concrete device classes implement. startDiscovery caches the context and delegate and may
 * start a license check. It then either opens an EmbeddedDevice or registers a receiver for USB
 * attach, detach and permission broadcasts. Those broadcasts lead to connectToArbitraryDevice,
 * which opens the first permitted valid device or requests permission for one. Static fields hold
 * the shared context, delegate and device, and the Device constructor ensures that at most one
 * device is cached.
 */
package com.zentetor.flironesdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Toast;

import com.zentetor.flironesdk.usb.UsbCommunicator;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipInputStream;

/**
 * Represents a FLIR ONE or FLIR ONE Pro device. Classes conforming to this abstract class are used to send commands to, and receive image data from the device.
 *
 */
public abstract class Device implements Closeable {

    /**
     * Shared tag, also used by the nested BatteryChargingState when it logs.
     */
    static final String LOG_TAG = Device.class.getSimpleName();

    /**
     * Serves both as the action of the permission PendingIntent and as a receiver filter, so the
     * permission result is delivered back to mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private static final String ACTION_USB_DISCONNECT = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    private static final String ACTION_USB_CONNECT = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    /**
     * Checked by the Device constructor, which refuses to create any device while this is true.
     */
    private static boolean appIsBlacklisted = false;

    /**
     * Receives each frame once the delegate has been passed to startFrameStream.
     */
    public interface StreamDelegate {
        void onFrameReceived(Frame frame);
    }

    public interface PowerUpdateDelegate {
        void onBatteryPercentageReceived(final byte percentage);
        void onBatteryChargingStateReceived(final BatteryChargingState batteryChargingState);
    }

    public interface Delegate {
        /**
         * Invoked when a Device that is ready to stream has connected.
         *
         * @param device that is now connected
         */
        void onDeviceConnected(Device device);

        /**
         * Invoked only while streaming, once the stream is stopped by the SDK. This may be due to
         * someone calling close() on the device, or due to the device spontaneously disconnecting.
         * By the time this delegate method is called, the device will have been closed and no more
         * streaming commands can be sent to it. However, other commands are still possible
         * (e.g. {@link #getSerialNumber()}).
         *
         * @param device that is now disconnected
         */
        void onDeviceDisconnected(Device device);

        /**
         * Notifies the delegate that the camera's tuning state has been updated. You should
         * restart streaming via {@link #startFrameStream(StreamDelegate)} once the state changes to
         * {@link TuningState#Tuned}
         *
         * @param tuningState of type {@link TuningState} representing the most recently reported tuning state
         */
        void onTuningStateChanged(TuningState tuningState);


        /**
         * Notifies the delegate that automatic tuning has been enabled or disabled. If the camera
         * requires a tuning, and automatic tuning is enabled, the tuning will be carried out
         * automatically. If automatic tuning is disabled, you can deliver the tuning manually
         * using {@link #performTuning()} method.
         *
         * @param isEnabled - boolean value
         */
        void onAutomaticTuningChanged(boolean isEnabled);
    }

    /**
     * Delivered to Delegate.onTuningStateChanged.
     */
    public enum TuningState {
        TuningRequired,
        InProgress,
        Tuned,
        TuningSuggested,    // Camera does not require a tuning, so consider tuning after reconnect
        /** Camera requires tuning again but it is not yet safe to perform it. This value should only appear when the camera is connected to Android device via USB. */
        ApproximatelyTuned,    // Camera requires tuning again but it is not yet safe to perform it
        Unknown
    }

    /**
     * Represents status of the FLIR ONE's built in battery. Used by the {@link PowerUpdateDelegate#onBatteryChargingStateReceived(BatteryChargingState)} event.
     */
    public enum BatteryChargingState {
        /**
         * The numeric codes are not contiguous: 3 has no constant, so get(3) yields BAD.
         */
        NO_CHARGING(1),
        MANAGED_CHARGING(2),
        FAULT(4),
        FAULT_HEAT(5),
        FAULT_BAD_CHARGER(6),
        CHARGING_SMART_PHONE_FAULT_HEAT(7),
        MANAGED_CHARGING_ONLY(8),
        CHARGING_SMART_PHONE_ONLY(9),
        BAD(255);

        private final int value;
        /**
         * Maps raw codes to constants. The capacity of 10 is only an initial size hint, since
         * there are nine constants.
         */
        private static final SparseArray<BatteryChargingState> lookup = new SparseArray<>(10);

        static {
            // The static initializer runs after every constant has been created, so each one is
            // registered under its own code.
            for (BatteryChargingState s : EnumSet.allOf(BatteryChargingState.class))
                lookup.put(s.getValue(), s);
        }

        /**
         * Translates a raw code reported by the device. For example, get(5) returns FAULT_HEAT,
         * while an unknown code such as 100 logs a warning and returns BAD, so this never returns
         * null.
         */
        public static BatteryChargingState get(int value) {
            BatteryChargingState got;
            got = lookup.get(value);
            if (got == null) {
                Log.w(LOG_TAG, "Error: unknown battery charging state reported.");
                got = BAD;
            }
            return got;
        }

        BatteryChargingState(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }

    /**
     * cachedContext is set by startDiscovery and later used by stopDiscovery and setBlacklisted.
     * cachedDelegate is handed to each new device. cachedDevice is the one connected device, or
     * null when there is none.
     */
    protected static Context cachedContext;
    protected static Delegate cachedDelegate;
    protected static Device cachedDevice;

    /**
     * Set by subclasses. mUsbReceiver compares it with a detached device to decide whether that
     * detach affects the current connection.
     */
    protected UsbDevice usbDevice; // Android's device abstraction
    protected Delegate delegate;

    /**
     * Always includes SimulatedDevice. It adds EmbeddedDevice when one exists; otherwise it adds
     * FlirUsbDevice only if the system reports USB host support, so the two hardware classes are
     * never both returned.
     */
    public static final Set<Class<? extends Device>> getSupportedDeviceClasses(Context context) {
        HashSet<Class<? extends Device>> set = new HashSet<>();
        set.add(SimulatedDevice.class);
        if (EmbeddedDevice.deviceExists()) {
            set.add(EmbeddedDevice.class);
        } else if (context.getPackageManager().hasSystemFeature(context.getPackageManager().FEATURE_USB_HOST)){
            set.add(FlirUsbDevice.class);
        }

        return set;
    }

    static {
        // Loads the native library when the class is initialized; initNativeBridge is implemented
        // there.
        System.loadLibrary("systemimage");
    }

    /**
     * Builds a log label with hexadecimal ids; for example, a product id of 255 appears as
     * "ProductID = 0xff".
     */
    private static String usbDeviceString(UsbDevice device) {
        if(device == null) {
            return "(null)";
        }
        return "(ProductID = 0x" + Integer.toHexString(device.getProductId()) + ", VendorID = 0x" + Integer.toHexString(device.getVendorId()) + ")";
    }

// Opens the given USB device and makes it the cached device

    private static void connectToSpecificUSBDevice(Context context, UsbDevice device) throws Exception {

        Log.i(LOG_TAG, "Attempting to connect to USB device " + usbDeviceString(device));

        // Refuses a second connection. connectToArbitraryDevice catches and logs this exception,
        // so any further permitted devices in its loop are skipped and the current one is left
        // untouched.
        if (cachedDevice != null) {
            throw new Exception("Another device is already connected");
        }

        if (device == null) {
            throw new Exception("Attempted to connect to a null device");
        }

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        if (usbManager == null) {
            throw new Exception("Unable to acquire UsbManager instance");
        }

        // openDevice returns null when the device cannot be opened; that result is turned into an
        // exception so the caller logs it.
        UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(device);

        if (usbDeviceConnection == null) {
            throw new Exception("Unable to open a UsbDeviceConnection");
        }

        // Constructing the device runs the Device constructor, which can also throw (for example
        // when the app flag is set) and which itself stores the instance as cachedDevice.
        cachedDevice = new FlirUsbDevice(device, usbDeviceConnection, cachedDelegate);

        // The device is opened only after it has been constructed and cached.
        cachedDevice.open();
    }

    /**
     *Loops over any matching Usb Devices and opens the first available device
     */

    protected static void connectToArbitraryDevice(Context context) {

        // connected records success. waitingDevice keeps the first valid device that lacks
        // permission, so each call requests at most one permission.
        boolean connected = false;
        UsbDevice waitingDevice = null;

        Log.i(LOG_TAG, "Attempting to connect to any valid USB device");

        if (cachedDevice != null) { // Don't need to spin up Usb Communicator again if we have one
            Log.i(LOG_TAG, "Connection already active, doing nothing!");
            return;
        }

        // Connecting happens only while the receivers are registered, so this does nothing before
        // startDiscovery or after stopDiscovery.
        if (!registeredReceiver) {
            Log.i(LOG_TAG, "Discovery not active, doing nothing!");
            return;
        }

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // The device map has no defined order, so "first" means first in iteration order, not
        // first attached.
        for (Map.Entry<String, UsbDevice> entry : usbManager.getDeviceList().entrySet()) { //We use a hashmap to store the devices

            UsbDevice device = entry.getValue();

            // Devices that UsbCommunicator rejects are ignored entirely.
            if(UsbCommunicator.deviceIsValid(device)) {
                if(usbManager.hasPermission(device)) {
                    try {
                        connectToSpecificUSBDevice(context, device);
                        connected = true;
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Unable to connect to USB device: " + e.getMessage());
                    }
                } else if(waitingDevice == null) {
                    waitingDevice = device;
                }
            }
        }

        // Permission is requested only if nothing connected. The answer comes back as an
        // ACTION_USB_PERMISSION broadcast which, when granted, calls this method again.
        if(!connected && waitingDevice != null) {
            Log.i(LOG_TAG, "Requesting permission for valid USB device " + usbDeviceString(waitingDevice));
            // From API level S a PendingIntent must declare mutability; mutable lets the system
            // add the device and grant extras that the receiver reads.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            // setPackage limits the broadcast to this app's own receivers.
            usbManager.requestPermission(waitingDevice, PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), flags));
        }
    }

    /**
     * Wraps the byte array in a zip stream and passes it to FrameProcessor.updateCameraFiles,
     * which reads the archive entries.
     */
    protected static void updateCameraFiles(byte[] zipFileBytes){
        Log.d("DCF", "Device updateCameraFiles called");

        ByteArrayInputStream bis = new ByteArrayInputStream(zipFileBytes);
        ZipInputStream zis = new ZipInputStream(bis);
        FrameProcessor.updateCameraFiles(zis);
    }

    private static boolean unresolvedPermission = false;
    /**
     * True from receiver registration in startDiscovery until stopDiscovery. It guards against
     * registering twice and gates connectToArbitraryDevice.
     */
    private static boolean registeredReceiver = false;

    /**
     * Runs the license check off the main thread. doInBackground reports whether the downloaded
     * list contains the package name, and onPostExecute acts on that result on the main thread.
     */
    private static class CheckBlacklistTask extends AsyncTask<String, Void, Boolean> {

        private String packageName;

        @Override
        protected Boolean doInBackground(String ... packageName) {
            this.packageName = packageName[0];
            InputStream is = null;
            // Size of each read chunk, in characters.
            final int len = 500;
            try {
                URL url1 = new URL("http://vendor.example/violationlist");
                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                // Timeouts are in milliseconds (15 s to connect, 10 s per read), so a stalled
                // server ends in an IOException and a result of false.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                int response = conn.getResponseCode();
                // A single 301 or 302 is followed here: the Location URL is opened and any
                // Set-Cookie value is sent back as a Cookie header.
                if (response == HttpURLConnection.HTTP_MOVED_PERM || response == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String redirect = conn.getHeaderField("Location");
                    String cookies = conn.getHeaderField("Set-Cookie");
                    URL next = new URL(redirect);
                    conn = (HttpURLConnection) next.openConnection();
                    conn.setRequestProperty("Cookie", cookies);
                }
                is = conn.getInputStream();
                Reader reader = null;
                reader = new InputStreamReader(is, "UTF-8");
                char[] buffer = new char[len];
                StringBuilder stringBuilder = new StringBuilder(len);
                // Reads chunks until the reader stops returning characters; the collected text is
                // then checked with a plain substring test for the package name.
                while (reader.read(buffer) > 0) {
                    stringBuilder.append(buffer);
                    buffer = new char[len];
                }
                return stringBuilder.toString().contains(this.packageName);
            }
            catch (IOException e) {
                // Any network or read failure counts as the package not being listed.
                return false;
            }
            finally {
                // A return inside finally replaces the try block's result, so a failing close
                // makes the result false.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    return false;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean isBlacklist) {
            // Runs on the main thread, where setBlacklisted can show its toasts.
            if (isBlacklist) {
                setBlacklisted();
            }
        }
    }

    /**
     * Call this method to begin looking for FLIR devices connected via USB. Connected devices will
     * not be immediately available. Rather, the given delegate's onDeviceConnected method will be
     * called once they are ready for use.
     *
     * @param delegate The FLIR Device Delegate, which will be notified when a discovered device is ready to use.
     * @throws IllegalStateException if another delegate has already been set and startDiscovery()
     *                               has been called.
     */
    public static synchronized void startDiscovery(Context context, Delegate delegate) throws IllegalStateException {

        // Cached first, because setBlacklisted and stopDiscovery both rely on it.
        cachedContext = context;

        // Check against the blacklist.
        if (BuildConfig.blacklistEnabled) {

            // A marker file in the app's private files directory records an earlier positive
            // check. If it exists, the app is flagged at once and discovery does not start.
            File h = new File(cachedContext.getFilesDir().getAbsolutePath() + File.separator + "b329df72fd290b11d86cc824273bc7487fa5a3d0");
            if (h.exists()) {
                setBlacklisted();
                return;
            }

            final String packageName = cachedContext.getApplicationInfo().packageName;

            // The network check runs asynchronously, so discovery continues below. A positive
            // result arriving later closes whatever device is then connected.
            new CheckBlacklistTask().execute(packageName);
        }

        // Rejects a repeated call while the USB receivers are registered.
        if (registeredReceiver) {
            throw new IllegalStateException("Device discovery already started");
        }

        Log.i(LOG_TAG, "Starting USB device discovery");

        // Stored before any device is constructed, because every new device receives this
        // delegate.
        cachedDelegate = delegate;

        String model = Build.MODEL;
        Log.d("model", model);
        boolean supported = true;

        try {
            // The embedded device is tried first. Any constructor failure, including an already
            // cached device or the app flag, falls back to USB discovery.
            cachedDevice = new EmbeddedDevice(cachedDelegate);
        } catch (Exception e) {
            supported = false;
            cachedDevice = null;
        }

        if (supported) {
            cachedDevice.open();
        } else {

            if (registeredReceiver) {
                throw new IllegalStateException("Device discovery already started");
            }

            Log.i(LOG_TAG, "Starting USB device discovery");

            // The same receiver object is registered once for each of the three actions.
            cachedContext.registerReceiver(mUsbReceiver, new IntentFilter(ACTION_USB_DISCONNECT));
            cachedContext.registerReceiver(mUsbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
            cachedContext.registerReceiver(mUsbReceiver, new IntentFilter(ACTION_USB_CONNECT));

            // Must be set before the call below, because connectToArbitraryDevice returns early
            // while this flag is false.
            registeredReceiver = true;

            // Connects to an already attached, permitted device or requests permission for one;
            // devices attached later arrive through the receiver.
            connectToArbitraryDevice(context);
        }
    }

    /**
     * Call this method to stop discovering FLIR devices connected via USB. If there is a
     * connection to a device, it will be torn down and your delegate's onDeviceDisconnected method
     * will be called once the Device has safely shut down its connection. If there is no device
     * connected, your call to this method will be a no-op.
     */
    public static synchronized void stopDiscovery() {

        Log.i(LOG_TAG, "Stopping USB device discovery");

        if (registeredReceiver) {
            // Cleared so that later broadcasts no longer lead to a connection.
            registeredReceiver = false;

            try {
                // A single unregister call removes all three registrations of this receiver.
                cachedContext.unregisterReceiver(mUsbReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "Broadcast Receiver was not previously registered. This likely won't cause any problems");
                e.printStackTrace();
            }
        }

        // Runs whether or not receivers were registered, so an embedded device is also closed
        // here.
        if (cachedDevice != null) {
            // Let cachedDevice assure it is closed, as it may be EmbeddedDevice with extra cleanup to do
            cachedDevice.close();
            cachedDevice = null;
        }
    }

    /**
     * Every subclass construction passes through here. It throws if a device is already cached or
     * the app flag is set; otherwise it makes this instance the cached device.
     */
    protected Device() throws Exception{
        if (cachedDevice != null) {
            throw new Exception("Attempted to connect a Device when another was already connected!");
        }
        if (Device.appIsBlacklisted == true) {
            throw new Exception("App is blacklisted");
        }
        cachedDevice = this;
    }

    /**
     * Called on devices that support discovery and only after their Delegate has been notified by
     * the emission of their onDeviceConnected() message.
     */
    abstract void open();

    /**
     * Closes the connected Device. The Delegate will be notified via its onDeviceDisconnected()
     * message when any streaming has stopped and the device has been closed.
     */
    @Override
    public abstract void close();

    /**
     * Indicates whether the FLIR camera has an external infrared optics attachment.
     *
     * @return true if the camera is a FLIR ONE Pro, false if it's any other type of device
     */
    public static boolean isExternal(){
        // Static, so subclasses can hide this method but cannot override it; this version always
        // returns false.
        return false;
    }

    /**
     * Indicates whether the FLIR camera has an attached torch.
     *
     * @return true if the camera has a torch, or false if it does not
     */
    public boolean hasTorch() {
        // Default for devices without a torch; setTorchMode below does nothing unless a subclass
        // overrides it.
        return false;
    }

    /**
     * Sets the torch state on the FLIR ONE Pro. Please note that the attached flashlight may create
     * a lot of heat. Be careful with leaving the torch on for extended periods of time.
     * @param ledOn Value to set LED to. "True" will turn on the torch, while "False" will turn it off.
     */
    public void setTorchMode(boolean ledOn){
    }

    /**
     * Returns the maximum temperature that the device can measure without losing accuracy, in units of Kelvin. This will not account for any emissivity or reflected temperature parameters.
     *
     * @return The maximum temperature that the device can measure without losing accuracy, in units of Kelvin.
     */
    public float getUpperAccuracyBound(){
        return 393.15f; // 120 degrees Celsius
    }

    /**
     * Returns the minimum temperature that the device can measure without losing accuracy, in units of Kelvin. This will not account for any emissivity or reflected temperature parameters.
     *
     * @return The minimum temperature that the device can measure without losing accuracy, in units of Kelvin.
     */
    public float getLowerAccuracyBound(){
        return 273.15f; // 0 degrees Celsius
    }

    /**
     * Package-private default frame size of 120 by 160, giving 19200 pixels per frame; subclasses
     * may override it.
     */
    int getThermalFrameWidth() {
        return 120;
    }

    int getThermalFrameHeight() {
        return 160;
    }

    /**
     * Begins buffering and returning thermal frames which will be sent to the <i>frameReady</i> callback.
     * @param frameReady The callback to invoke when frames are available.
     */
    public abstract void startFrameStream(final StreamDelegate frameReady);

    /**
     * Stops buffering thermal frames.
     */
    public abstract void stopFrameStream();

    /**
     * Sets a delegate to be notified with power events from the FLIR camera.
     *
     * @param powerDelegate The delegate to be notified.
     */
    public abstract void setPowerUpdateDelegate(PowerUpdateDelegate powerDelegate);

    /**
     * Returns the serial number of the camera.
     *
     * @return The unique serial number of the device.
     */
    public abstract String getSerialNumber();

    /**
     * Returns the model name of the device.
     */
    public abstract String getModelName();

    /**
     * If the device has a battery, this will return true.
     *
     * @return True if and only if the device has a battery that
     * will report its charging state and battery percentage.
     * @see PowerUpdateDelegate
     */
    public abstract boolean hasBattery();

    /**
     * Set the automatic flatfield correction state.
     * @param setFFC the flatfield correction state. true = flatfield correction is enabled, false = otherwise
     */
    public abstract void setAutomaticTuning(boolean setFFC);

    /**
     * Performs the manual tuning of the camera and transitioning to a {@link TuningState#InProgress}
     *state. Once the tuning is finished the state goes back to {@link TuningState#Tuned}
     * and your StreamDelegate will continue receiving thermal  frames
     */
    public abstract void performTuning();

    /**
     * Shows two long, centered toasts, closes and drops any connected device, and logs the
     * summary. It then creates the marker file so that later startDiscovery calls stop early. A
     * failure to create the file is only printed.
     */
    private static void setBlacklisted() {
        final CharSequence appName = cachedContext.getApplicationInfo().loadLabel(cachedContext.getPackageManager());
        final String toastSummary = appName + " has been flagged for a potential violation of SDK licensing terms.";

        final Toast appNameToast = Toast.makeText(cachedContext, toastSummary, Toast.LENGTH_LONG);
        final Toast shortCallToAction = Toast.makeText(cachedContext, "Please contact the app developer.", Toast.LENGTH_LONG);
        shortCallToAction.setGravity(Gravity.CENTER, 0, 0);
        appNameToast.setGravity(Gravity.CENTER, 0, 0);
        appNameToast.show();
        shortCallToAction.show();

        // Clearing the cache allows a device to be constructed again later.
        if (cachedDevice != null) {
            cachedDevice.close();
            cachedDevice = null;
        }

        Log.e("FLIRSDK", toastSummary);

        File h = new File(cachedContext.getFilesDir().getAbsolutePath() + File.separator + "b329df72fd290b11d86cc824273bc7487fa5a3d0");
        try {
            h.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the three actions registered in startDiscovery. Every path that may connect goes
     * through connectToArbitraryDevice, which does nothing once discovery has stopped or while a
     * device is cached.
     */
    private static BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // For attach, detach and permission broadcasts, the system puts the affected UsbDevice
            // in EXTRA_DEVICE.
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            if (ACTION_USB_CONNECT.equals(action)) {
                Log.i(LOG_TAG, "Received USB Device connect event " + usbDeviceString(device));

                // The permission request inside may throw SecurityException; it is logged so that
                // the receiver does not fail.
                try{
                    connectToArbitraryDevice(context);
                } catch(SecurityException e) {
                    Log.e(LOG_TAG, "Error requesting permission for USB device!");
                    e.printStackTrace();
                }

            }
            else if (ACTION_USB_PERMISSION.equals(action)) {
                // Defaults to false when the extra is absent. A denial is only logged, and nothing
                // retries until the next attach event.
                boolean permitted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if(permitted) {
                    Log.i(LOG_TAG, "Permission granted for USB device " + usbDeviceString(device));
                    connectToArbitraryDevice(context);
                } else {
                    Log.w(LOG_TAG, "Permission denied for USB device " + usbDeviceString(device));
                }
            }
            else if (ACTION_USB_DISCONNECT.equals(action)) {
                // Only a detach of the currently connected device is acted on; any other detach is
                // just logged.
                if(cachedDevice != null && device.equals(cachedDevice.usbDevice)) {
                    Log.i(LOG_TAG, "Received USB Device disconnect event for currently connected FLIR ONE device, shutting it down");

                    // Closes the current device, then tries to connect another valid device that
                    // is still attached.
                    cachedDevice.close();

                    connectToArbitraryDevice(context);
                } else {
                    Log.i(LOG_TAG, "Received irrelevant USB device disconnect event. Event device = " + usbDeviceString(device) + ", Cached device = " + usbDeviceString(cachedDevice == null ? null : cachedDevice.usbDevice));
                }
            }
        }
    };
    /**
     * Implemented in the native library loaded by the static initializer; it receives the delegate
     * that native code may notify.
     */
    protected native void initNativeBridge(final Delegate delegate);
}
