/*
 * Wraps an Android USB connection to a camera identified by fixed vendor and product IDs, or runs
 * in a simulated mode with no connection at all. The hardware constructor validates the device,
 * claims every interface, binds one UsbRequest to each read endpoint and keeps the two write
 * endpoints. connect() raises the connected flag, enables the file stream and starts a poll
 * thread. That thread waits on the queued reads, hands each completed buffer to the Delegate by
 * protocol and re-queues it. pause() and the poll loop share a lock on configReadRequest, while
 * bulk and control transfers lock on the connection; close() pauses, joins the thread and then
 * closes the connection.
 */
package com.zentetor.flironesdk.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implements Closeable so callers can release the claimed connection and stop the poll thread
 * through close().
 */
public class UsbCommunicator implements Closeable {

    /**
     * This is a very specific device check for the FLIR ONE only!
     */
    static final int SUPPORTED_PRODUCT_ID = 0x1996; /* 6550 in Decimal. */
    /**
     * validateDevice rejects any device whose IDs differ from these two constants before looking
     * at its endpoints.
     */
    static final int SUPPORTED_VENDOR_ID = 0x09CB;  /* 2507 in Decimal. */

    /**
     * This boolean allows normal operation of the UsbCommunicator with a Simulated Device.
     * When set to true, the UsbCommunicator doesn't require a physical connection.
     */
    private boolean IS_SIMULATED;

    /**
     * Tags each channel: sendDataToDevice picks a write endpoint by it, the poll loop labels
     * delivered data with it, and toggleCommunication maps FRAME and FILEIO to control-transfer
     * index values 2 and 1.
     */
    public enum ProtocolType {
        CONFIGURATION((byte) 0x01),
        FILEIO((byte)0x02),
        FRAME((byte) 0x04);

        private final byte value;

        ProtocolType(byte value) {
            this.value = value;
        }

        byte getValue() {
            return value;
        }
    }

    /**
     * Compared with UsbEndpoint.getEndpointNumber(); frames have only a read endpoint, so FRAME
     * data can never be sent to the device.
     */
    static final int CONFIG_READ_ENDPOINT_ID = 0x01;      // Bulk read, data comes in to host
    static final int CONFIG_WRITE_ENDPOINT_ID = 0x02;     // Bulk write, data goes out from host
    static final int FILEIO_READ_ENDPOINT_ID = 0x03;      // Bulk read, data comes in to host
    static final int FILEIO_WRITE_ENDPOINT_ID = 0x04;     // Bulk write, data goes out from host
    static final int FRAME_READ_ENDPOINT_ID = 0x05;       // Bulk read, data comes in to host

    /**
     * Sizes are 4096, 655360 and 262144 bytes; each read is queued with its full buffer size, so
     * one completed transfer cannot exceed them.
     */
    final int CONFIG_BUFFER_SIZE = 4 * 1024;
    final int FRAME_BUFFER_SIZE = 5 * 128 * 1024;
    final int FILE_BUFFER_SIZE = 256 * 1024;

    /**
     * Each read request owns one of these buffers; after completion its position is the number of
     * bytes received.
     */
    final ByteBuffer configBuffer = ByteBuffer.allocateDirect(CONFIG_BUFFER_SIZE);
    final ByteBuffer frameBuffer = ByteBuffer.allocateDirect(FRAME_BUFFER_SIZE);
    final ByteBuffer fileBuffer = ByteBuffer.allocateDirect(FILE_BUFFER_SIZE);

    private UsbEndpoint configWriteEndpoint;
    private UsbEndpoint fileioWriteEndpoint = null;

    /**
     * Initialized by the hardware constructor; requestWait() returns whichever one completed, and
     * the poll loop tells them apart by identity.
     */
    final UsbRequest frameReadRequest = new UsbRequest();
    final UsbRequest fileioReadRequest = new UsbRequest();
    final UsbRequest configReadRequest = new UsbRequest();

    private UsbDevice mDevice;

    private volatile UsbDeviceConnection connection;

    /**
     * Loop condition of the poll thread; set by connect() and cleared by pause() while holding the
     * configReadRequest lock.
     */
    volatile boolean connected = false;
    /**
     * Frame data is delivered only while this is true; toggleCommunication sets it together with
     * the frame control transfer.
     */
    volatile boolean expectFrameData = false;
    volatile boolean expectFileData = false;

    private Delegate mDelegate;

    // The thread that shuttles data from the device to the mDelegate.
    private Thread pollThread;

    private static final String LOG_TAG = "UsbCommunicator";

    // General USB CTRL transfer timeout in milliseconds.
    private static final int CTRL_TRANSFER_TIMEOUT = 200;

    //public function to connect
    public void connect(){
        // The guard keeps a second connect() from starting another poll thread or repeating the
        // availability notice.
        if (!connected) {
            connected = true;
            mDelegate.onCommunicationAvailabilityChange(true);

            // Turns the device's file stream on with a control transfer; this does nothing in
            // simulated mode.
            startCommunication(ProtocolType.FILEIO);

            // this call starts the reading of data from the camera
            if (!IS_SIMULATED) {
                // Only hardware mode polls, since the simulated constructor sets no connection or
                // requests.
                pollEndpoints();
            }
        }
    }

    //public function to send config data
    public void sendConfigData(byte[] data) {
        sendDataToDevice(data, ProtocolType.CONFIGURATION);
    }

    //public function to send fileIO data
    public void sendFileioData(byte[] data) {
        sendDataToDevice(data, ProtocolType.FILEIO);
    }
    //-----------------------------------------------------------------------------------------
    /**
     *  INNER CLASS: Delegate Interface
     */
    public interface Delegate {
        /**
         * Receives a fresh copy of configuration or file data, so the receiver may keep the array.
         */
        void onDataReceived(byte[] data, ProtocolType type);

        /**
         * Frame data arrives in the shared frame buffer, already flipped; it is valid only during
         * the call, because the poll thread clears and re-queues it right after.
         */
        void onDataReceived(ByteBuffer data, int limit, ProtocolType protocolType);


        /**
         * Reports true from connect(), and false from pause(), close() and a failed or incomplete
         * hardware setup.
         */
        void onCommunicationAvailabilityChange(boolean available);
    }
    //-----------------------------------------------------------------------------------------

    //CONSTRUCTOR for a simulated device
    public UsbCommunicator(Delegate usbDelegate) {
        Log.i("UsbCommunicator", "Simulated device constructor");
        mDelegate = usbDelegate;
        // With this set, toggleCommunication returns at once and sendDataToDevice forwards only
        // configuration data to native code.
        IS_SIMULATED = true;
    }
    /**
     * Non-throwing form of validateDevice: the failure reason is logged and false is returned.
     */
    public  static  boolean deviceIsValid(UsbDevice device){

        try {
            validateDevice(device);
            return  true;
        }catch (Exception ex){
            Log.e(LOG_TAG, "Invalid device: " + ex.getMessage());
            return false;
        }
    }


    public static void validateDevice(UsbDevice device) throws Exception {

        // The vendor ID is checked before the product ID, and the message shows the bad value in
        // hex without a prefix.
        if (device.getVendorId() != UsbCommunicator.SUPPORTED_VENDOR_ID) {
            throw new Exception("Unsupported USB Vendor ID of " + Integer.toHexString((device.getVendorId())));
        } else if (device.getProductId() != UsbCommunicator.SUPPORTED_PRODUCT_ID) {
            throw new Exception("Unsupported USB Product ID of " + Integer.toHexString((device.getProductId())));
        }

        // Verify Required Endpoints
        int count = device.getInterfaceCount();

        // Each required endpoint number starts as false; any endpoint the device reports sets its
        // number true, and numbers not listed are simply added as true.
        Map<Integer, Boolean> inEndpointsFound = new HashMap<>();
        Map<Integer, Boolean> outEndpointsFound = new HashMap<>();

        inEndpointsFound.put(FILEIO_READ_ENDPOINT_ID, false);
        inEndpointsFound.put(CONFIG_READ_ENDPOINT_ID, false);
        inEndpointsFound.put(FRAME_READ_ENDPOINT_ID, false);

        outEndpointsFound.put(CONFIG_WRITE_ENDPOINT_ID, false);
        outEndpointsFound.put(FILEIO_WRITE_ENDPOINT_ID, false);

        for (int i = 0; i < count; i++) {
            UsbInterface thisInterface = device.getInterface(i);
            int endpointCount = thisInterface.getEndpointCount();

            for (int j = 0; j < endpointCount; j++) {
                UsbEndpoint thisEndpoint = thisInterface.getEndpoint(j);

                // Direction matters: an IN endpoint numbered 2 does not satisfy the required OUT
                // endpoint 2.
                if (thisEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    inEndpointsFound.put(thisEndpoint.getEndpointNumber(), true);
                } else {
                    outEndpointsFound.put(thisEndpoint.getEndpointNumber(), true);
                }
            }
        }

        // Any entry still false throws naming that number; which missing endpoint is named first
        // follows HashSet order and is not fixed.
        Set<Map.Entry<Integer, Boolean>> allEndPointsFound = new HashSet<>();
        allEndPointsFound.addAll(inEndpointsFound.entrySet());
        allEndPointsFound.addAll(outEndpointsFound.entrySet());

        for (Map.Entry<Integer, Boolean> currentEp : allEndPointsFound) {
            if (!currentEp.getValue()) {
                throw new Exception("Unable to communicate with USB device, endpoint " + currentEp.getKey().toString() + " not found");
            }
        }
    }
    //------------------------------------------------------------------------------------------------

    //CONSTRUCTOR
    public UsbCommunicator(UsbDevice device, UsbDeviceConnection usbConnection, Delegate delegate) throws Exception {
        //verify usb is good
        validateDevice(device);

        // Fields are assigned only after validation passes, so an invalid device throws without
        // touching them.
        mDelegate = delegate;
        connection = usbConnection;
        mDevice = device;
        int numberOfInterfaces = mDevice.getInterfaceCount();
        for (int i = 0; i < numberOfInterfaces; i++) {
            UsbInterface iface = mDevice.getInterface(i);

            // Claims without forcing a kernel driver off; on failure the delegate is told false
            // before the exception propagates.
            if (!connection.claimInterface(iface, false)) {
                Log.e(LOG_TAG, "Unable to claim interface " + iface.getId() + ", close connection and try again.");
                delegate.onCommunicationAvailabilityChange(false);
                throw new Exception("Unable to claim USB interface");
            }

            int epCount = iface.getEndpointCount();
            for (int j = 0; j < epCount; j++) {
                UsbEndpoint ep = iface.getEndpoint(j);

                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    // Endpoints with unknown numbers are logged and ignored; they get no request
                    // and cannot be sent to.
                    switch (ep.getEndpointNumber()) {
                        case CONFIG_READ_ENDPOINT_ID:
                            configReadRequest.initialize(connection, ep);
                            break;
                        case FILEIO_READ_ENDPOINT_ID:
                            fileioReadRequest.initialize(connection, ep);
                            break;
                        case FRAME_READ_ENDPOINT_ID:
                            frameReadRequest.initialize(connection, ep);
                            break;
                        default:
                            Log.w(LOG_TAG, "Unknown USB_DIR_IN Endpoint on device!");
                            break;
                    }
                } else {
                    switch (ep.getEndpointNumber()) {
                        case CONFIG_WRITE_ENDPOINT_ID:
                            configWriteEndpoint = ep;
                            break;
                        case FILEIO_WRITE_ENDPOINT_ID:
                            fileioWriteEndpoint = ep;
                            break;

                        default:
                            Log.w(LOG_TAG, "Unknown USB_DIR_OUT Endpoint on device!");
                            break;
                    }
                }
            }

        }
        // Verify and set up Endpoints
        if (fileioWriteEndpoint != null) {
            // Switches both device streams off at setup, so no frame or file data flows until
            // connect() or a later toggle, and both expect flags start false.
            stopCommunication(ProtocolType.FRAME);
            stopCommunication(ProtocolType.FILEIO);
        } else {
            // Without a file write endpoint the communicator reports itself unavailable but is
            // still constructed.
            delegate.onCommunicationAvailabilityChange(false);
        }
    }

        /*
          Poll the read endpoints and pass received data to the delegate.
         */
    private void pollEndpoints() {
        // Clearing sets each position to 0, which the loop needs, since it reads the position as
        // the received byte count.
        configBuffer.clear();
        frameBuffer.clear();
        fileBuffer.clear();
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("configReadRequest", "Starting configReadRequest poll loop...");
                // All three reads are queued before the loop so requestWait() has something to
                // return.
                configReadRequest.queue(configBuffer, CONFIG_BUFFER_SIZE);
                frameReadRequest.queue(frameBuffer, FRAME_BUFFER_SIZE);
                fileioReadRequest.queue(fileBuffer, FILE_BUFFER_SIZE);

                while (connected) {
                    // requestWait() blocks, so it is called outside the lock.
                    final UsbRequest requestResult = connection.requestWait();

                    // Stop if the connection was paused while we were waiting.
                    synchronized (configReadRequest) {
                        // pause() clears connected and cancels the requests under this same lock,
                        // so a request returned after pausing is neither delivered nor re-queued.
                        if (!connected) break;

                        if (requestResult == frameReadRequest) {
                            // Example: a 16384-byte transfer leaves position 16384; flip sets
                            // limit 16384 and position 0, and the delegate gets valSize 16384.
                            int valSize = frameBuffer.position();
                            frameBuffer.flip();
                            // Frames that arrive while expectFrameData is false are discarded, but
                            // the request is still re-queued.
                            if (valSize > 0 && expectFrameData) {
                                mDelegate.onDataReceived(frameBuffer, valSize, ProtocolType.FRAME);
                            }
                            frameBuffer.clear();
                            frameReadRequest.queue(frameBuffer, FRAME_BUFFER_SIZE);
                        } else if (requestResult == configReadRequest) {
                            // Copied out so the buffer can be cleared and re-queued at once,
                            // without the delegate sharing it.
                            byte[] data = new byte[configBuffer.position()];
                            configBuffer.flip();
                            configBuffer.get(data);
                            if (data.length > 0) {
                                mDelegate.onDataReceived(data, ProtocolType.CONFIGURATION);
                            }
                            configBuffer.clear();
                            configReadRequest.queue(configBuffer, CONFIG_BUFFER_SIZE);
                        } else if (requestResult == fileioReadRequest) {
                            byte[] data = new byte[fileBuffer.position()];
                            fileBuffer.flip();
                            fileBuffer.get(data);
                            if (data.length > 0) {
                                mDelegate.onDataReceived(data, ProtocolType.FILEIO);
                            }
                            fileBuffer.clear();
                            fileioReadRequest.queue(fileBuffer, FILE_BUFFER_SIZE);
                        }

                    }
                }
            }
        });
        pollThread.start();
    }
    // Native functions:
     native void sendConfigDataToSimulatedDevice(byte[] data);

    /**
     * Locks on the connection, which toggleCommunication also uses, so bulk writes and control
     * transfers never interleave; each chunk has a 500 ms timeout.
     */
    private void sendData(UsbEndpoint ep, byte[] data, int len) {

        Log.d(LOG_TAG, "Sending " + len + " bytes on EP" + ep.getEndpointNumber());

        synchronized (connection) {
            int offset = 0;
            // Writes continue from the offset until all len bytes are sent; a transfer returning 0
            // or a negative value ends the send.
            while (offset < len) {
                int sentBytes = connection.bulkTransfer(ep, data, offset, len - offset, 500);
                if (sentBytes > 0) {
                    Log.d(LOG_TAG, "Bulk transfer sent " + sentBytes + " bytes on Endpoint " + ep.getEndpointNumber());
                    // Example: sending 10000 bytes where the first transfer takes 4096 moves
                    // offset to 4096, and the next call asks for the remaining 5904.
                    offset += sentBytes;
                } else {
                    // A failed transfer abandons the rest of the data.
                    Log.w(LOG_TAG, "Bulk Transfer Failed on Endpoint " + ep.getEndpointNumber());
                    break;
                }
            }
        }
    }



    public void sendDataToDevice(byte[] data, ProtocolType protocolType) {
        // In simulated mode only configuration data reaches the native side; FILEIO and FRAME are
        // dropped silently.
        if(IS_SIMULATED){
            switch (protocolType){
                case CONFIGURATION:
                    sendConfigDataToSimulatedDevice(data);
                    break;
                // Other protocols are not sent to the simulated device.
                default:
                    break;
            }
        } else {
            UsbEndpoint destinationEndpoint;

            switch (protocolType) {
                case CONFIGURATION:
                    destinationEndpoint = configWriteEndpoint;
                    break;
                case FILEIO:
                    destinationEndpoint = fileioWriteEndpoint;
                    break;
                default:
                    Log.w(LOG_TAG, "Attempted to send data on knosupported protocol!");
                    return;
            }

            // The whole array is sent; sendData stops early if a bulk transfer returns 0 or less.
            sendData(destinationEndpoint, data, data.length);
        }
    }

    /*
        Close the connection, cancel all polling, stop everything
     */

    @Override
    public void close() {
        // Pausing first clears connected, so the poll loop exits and the join below can finish.
        if (connected) {
            // Stop the polling of endpoints
            this.pause();
        }

        // Double check that we are done with polling before we drop the connection
        if (pollThread != null) {
            try {
                pollThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                pollThread = null;
            }
        }

        if (connection != null) {
            connection.close();
        }
        // Sent even when pause() has already reported false, so the delegate may get false twice.
        mDelegate.onCommunicationAvailabilityChange(false);

        Log.d(LOG_TAG, "Connection closed.");
    }

    /**
     * The streams are switched off before connected is cleared and the requests cancelled, all
     * under the poll loop's lock, so the thread is never mid-delivery; the notice itself is sent
     * outside the lock.
     */
    public void pause() {
        if (connected) {
            synchronized (configReadRequest) {
                stopFrames();
                stopCommunication(ProtocolType.FILEIO);

                this.connected = false;
                configReadRequest.cancel();
                configBuffer.clear();
                fileioReadRequest.cancel();
                fileBuffer.clear();
                frameReadRequest.cancel();
                frameBuffer.clear();
            }
            if (mDelegate != null) {
                mDelegate.onCommunicationAvailabilityChange(false);
            }
        }

    }

    private void startFrames() {
        startCommunication(ProtocolType.FRAME);
    }

    private void stopFrames() {
        stopCommunication(ProtocolType.FRAME);
    }

    private void startCommunication(ProtocolType ct) {
        toggleCommunication(ct, true);
    }

    private void stopCommunication(ProtocolType ct) {
        toggleCommunication(ct, false);
    }

    // This will toggle the sending of Frame (Thermal data) and the Bulk File Transfer
    // This DOES NOT toggle CONFIGURATION, which will always remain open.
    private void toggleCommunication(ProtocolType ct, boolean on) {
        // Simulated mode has no connection, so no control transfer is made and the expect flags
        // are left as they are.
        if(IS_SIMULATED) return;

        // 0x01 marks a standard host-to-device request addressed to an interface, and request 11
        // is the standard SET_INTERFACE, which selects alternate setting 1 or 0 on the interface
        // given by endpoint.
        int bmRequestType = 0x01;
        int endpoint;

        switch (ct) {
            case CONFIGURATION:
                Log.w(LOG_TAG, "Configuration Protocol cannot be started or stopped.");
                return;
            case FRAME:
                // Passed as the control transfer's index field, which names an interface number
                // here rather than an endpoint.
                endpoint = 2;
                expectFrameData = on;
                break;
            case FILEIO:
                endpoint = 1;
                expectFileData = on;
                break;
            default:
                return;
        }

        int cmd_alt_set_frame = 11;
        int frameOn = on ? 1 : 0;

        synchronized (connection) {
            // The result is only logged; the expect flag has already been changed whether or not
            // the transfer succeeded.
            int response = connection.controlTransfer(bmRequestType, cmd_alt_set_frame, frameOn, endpoint, null, 0, CTRL_TRANSFER_TIMEOUT);

            Log.d(LOG_TAG, "Result from control transfer: " + response);
        }
    }

}
