/*
 * Receives each captured chunk as a new array with sequence, timestamp and user data.
 */
package com.dorlerex.sdk;

public interface QttCaptureCallbak {
    public void onCapture(byte[] buffer, int length, int seq, long ts, Object userdata);
}
