/*
 * Handles an external camera reached over USB: a UsbCommunicator carries data both ways, and
 * usbDelegate hands link availability changes and incoming bytes or buffers to native handlers.
 * The constructor builds the communicator, stores the delegate, sets up the native bridge and
 * gives the communicator to native code before open connects it, so no callback reaches native
 * code early. close tears down only the instance held in cachedDevice and then looks for another
 * device.
 */
package com.zentetor.flironesdk;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import com.zentetor.flironesdk.usb.UsbCommunicator;

import java.nio.ByteBuffer;

public class FlirUsbDevice extends Device {
    protected UsbCommunicator usbCommunicator;
    private static String LOG_TAG = FlirUsbDevice.class.getName();
    public static boolean isExternal() { return true; }
    public boolean hasBattery() {
        return true;
    }
    native void deviceConnectionDidChange(boolean available);
    public native void performTuning();
    public native void setAutomaticTuning(boolean automatic);
    public native String getSerialNumber();
    public String getModelName() {
        String modelName = "FLIR One ";
        String serialNumber = this.getSerialNumber();
        // The name is chosen by the first three characters of the native serial number; two
        // prefixes select the longer name.
        if (serialNumber.startsWith("F07") || serialNumber.startsWith("F13")) {
            modelName = "FLIR One Pro";
        }
        return modelName;
    }

    native void handleDataFromDevice(byte[] data, UsbCommunicator.ProtocolType protocol);
    native void handleDataBufferFromDevice(ByteBuffer data, int size, UsbCommunicator.ProtocolType protocol);

    public native void setPowerUpdateDelegate(PowerUpdateDelegate powerUpdateDelegate);

    /**
     * Only the current cachedDevice is torn down; after clearing it, connectToArbitraryDevice is
     * called with cachedContext.
     */
    public void close() {
        Log.i("Device", "Closing device");
        if(this == cachedDevice) {
            this.stopFrameStream();
            if (null != this.usbCommunicator) {
                this.usbCommunicator.close();
            }
            cachedDevice = null;
            connectToArbitraryDevice(cachedContext);
        } else {
            Log.w("Device", "Attempted to close already-closed device instance!");
        }
    }

    public native void startFrameStream(StreamDelegate delegate);
    public native void stopFrameStream();


    FlirUsbDevice(UsbDevice usbDevice, UsbDeviceConnection usbDeviceConnection, Delegate delegate) throws Exception {
        this();
        Log.i("Device", "Physical device constructor");
        this.usbDevice = usbDevice;

        // we delay connection here to avoid triggering callbacks which require native functions
        // before we've set up the native context (otherwise we'd get UnsatisfiedLinkError)
        this.usbCommunicator = new UsbCommunicator(this.usbDevice, usbDeviceConnection, usbDelegate);
        this.delegate = delegate;
        // The native bridge is set up before the communicator is handed to native code.
        initNativeBridge(delegate);
        setUsbCommunicator(this.usbCommunicator);
    }

    /**
     * Does no setup, so a device built only through this constructor has no communicator or native
     * state.
     */
    protected FlirUsbDevice() throws Exception {

    }

    protected UsbCommunicator.Delegate usbDelegate = new UsbCommunicator.Delegate()
    {
        @Override
        public void onCommunicationAvailabilityChange(boolean available)
        {
            Log.d(LOG_TAG, "onCommunicationAvailabilityChange!");
            deviceConnectionDidChange(available);
        }

        @Override
        public void onDataReceived(byte[] dataBytes, UsbCommunicator.ProtocolType protocolType)
        {
            handleDataFromDevice(dataBytes, protocolType);
        }

        @Override
        public void onDataReceived(ByteBuffer dataBytes, int length, UsbCommunicator.ProtocolType protocolType)
        {
            handleDataBufferFromDevice(dataBytes, length, protocolType);
        }
    };

    native void setUsbCommunicator(UsbCommunicator communicator);

    /**
     * The connection starts here, after construction has finished; without a communicator open
     * only logs.
     */
    void open() {
        Log.i("Device", "Opening device");
        if(null != this.usbCommunicator) {
            Log.i("Device", "Opening USB device");
            this.usbCommunicator.connect();
        }
    }
}
