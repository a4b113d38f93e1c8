package com.brirorio.usbcamera;

import brirorio.helpermax.usb.UsbState;

/**
 * Told when a USB camera/glasses device is attached, opened, refused or detached.
 */
public interface IDeviceStateListener {
    void onDeviceStateChange(UsbState usbState);
}
