// Stand-in for the USB camera library's device monitor, over Android's UsbManager. While registered
// it reports matching devices attached (at register and by broadcast) and detached; requestPermission
// asks UsbManager (or goes straight on when permission is held), and a granted device is opened and
// reported with onConnect, a refused one with onCancel. Empty filters match every device.
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class USBMonitor {
    private static final String TAG = "USBMonitor";
    private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    /** An opened device: its connection stays open until close(). */
    public static final class UsbControlBlock {
        private final UsbDevice device;
        private UsbDeviceConnection connection;

        private UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
            this.device = device;
            this.connection = connection;
        }

        UsbDevice getDevice() {
            return device;
        }

        synchronized boolean isOpen() {
            return connection != null;
        }

        public synchronized void close() {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        }
    }

    private final Context context;
    private final UsbManager usbManager;
    private final OnDeviceConnectListener listener;
    private final List<DeviceFilter> filters = new ArrayList<>();
    private final Map<String, UsbControlBlock> ctrlBlocks = new HashMap<>();
    private BroadcastReceiver receiver;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.listener = listener;
    }

    public synchronized void setDeviceFilter(List<DeviceFilter> deviceFilters) {
        filters.clear();
        addDeviceFilter(deviceFilters);
    }

    public synchronized void addDeviceFilter(List<DeviceFilter> deviceFilters) {
        if (deviceFilters != null) {
            filters.addAll(deviceFilters);
        }
    }

    public synchronized boolean isRegistered() {
        return receiver != null;
    }

    public void register() {
        synchronized (this) {
            if (receiver != null) {
                return;
            }
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    onBroadcast(intent);
                }
            };
            IntentFilter intentFilter = new IntentFilter(ACTION_USB_PERMISSION);
            intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, intentFilter);
            }
        }
        for (UsbDevice device : getDeviceList(null)) {
            listener.onAttach(device);
        }
    }

    public void unregister() {
        BroadcastReceiver r;
        synchronized (this) {
            r = receiver;
            receiver = null;
        }
        if (r != null) {
            context.unregisterReceiver(r);
        }
    }

    /** Unregisters and closes every opened device. */
    public void destroy() {
        unregister();
        List<UsbControlBlock> blocks;
        synchronized (this) {
            blocks = new ArrayList<>(ctrlBlocks.values());
            ctrlBlocks.clear();
        }
        for (UsbControlBlock block : blocks) {
            block.close();
        }
    }

    /** The attached devices matching the given filters (the monitor's own when null). */
    public List<UsbDevice> getDeviceList(List<DeviceFilter> deviceFilters) {
        List<DeviceFilter> use;
        synchronized (this) {
            use = new ArrayList<>(deviceFilters != null ? deviceFilters : filters);
        }
        List<UsbDevice> devices = new ArrayList<>();
        if (usbManager == null) {
            return devices;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (matches(use, device)) {
                devices.add(device);
            }
        }
        return devices;
    }

    public void requestPermission(UsbDevice device) {
        if (device == null || usbManager == null) {
            return;
        }
        if (usbManager.hasPermission(device)) {
            connect(device);
            return;
        }
        try {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
        } catch (RuntimeException e) {
            Log.e(TAG, "requestPermission", e);
            listener.onCancel(device);
        }
    }

    private void onBroadcast(Intent intent) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (device == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_USB_PERMISSION.equals(action)) {
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                connect(device);
            } else {
                listener.onCancel(device);
            }
        } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            List<DeviceFilter> use;
            synchronized (this) {
                use = new ArrayList<>(filters);
            }
            if (matches(use, device)) {
                listener.onAttach(device);
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            UsbControlBlock block;
            synchronized (this) {
                block = ctrlBlocks.remove(device.getDeviceName());
            }
            if (block != null) {
                listener.onDisconnect(device, block);
                block.close();
            }
            listener.onDettach(device);
        }
    }

    private void connect(UsbDevice device) {
        UsbControlBlock block;
        boolean createNew = false;
        synchronized (this) {
            block = ctrlBlocks.get(device.getDeviceName());
            if (block == null || !block.isOpen()) {
                UsbDeviceConnection connection = usbManager.openDevice(device);
                if (connection == null) {
                    block = null;
                } else {
                    block = new UsbControlBlock(device, connection);
                    ctrlBlocks.put(device.getDeviceName(), block);
                    createNew = true;
                }
            }
        }
        if (block == null) {
            listener.onCancel(device);
        } else {
            listener.onConnect(device, block, createNew);
        }
    }

    private static boolean matches(List<DeviceFilter> deviceFilters, UsbDevice device) {
        if (deviceFilters.isEmpty()) {
            return true;
        }
        for (DeviceFilter filter : deviceFilters) {
            if (filter.matches(device)) {
                return true;
            }
        }
        return false;
    }
}
