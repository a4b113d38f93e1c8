/*
 * Receives each preview frame copied into a new byte array.
 */
package com.serenegiant.usb;

public interface ICameraClientFrameCallback {

	void onFrameAvailable(byte[] frame);

}
