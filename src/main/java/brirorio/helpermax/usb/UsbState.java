package brirorio.helpermax.usb;

/**
 * State of a USB device as reported to IDeviceStateListener.
 */
public enum UsbState {
    CONNECTED,
    DETTACH,
    FAILED,
    PERMISSIONREJECT
}
