/*
 * Capture callback variant that receives a ByteBuffer rather than a byte array.
 */
package com.dorlerex.sdk;

import java.nio.ByteBuffer;

public interface QttCaptureDirectCallbak {
    public void onCapture(ByteBuffer buffer, int length, int seq, long ts, Object userdata);
}
