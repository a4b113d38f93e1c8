// Stand-in for the USB camera library's frame callback: one preview frame per call, valid during it.
package com.serenegiant.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}
