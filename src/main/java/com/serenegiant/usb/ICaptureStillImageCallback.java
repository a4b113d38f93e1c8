/*
 * Result of CameraClient's still capture, posted to its handler; failed saves report code 2.
 */
package com.serenegiant.usb;

public interface ICaptureStillImageCallback {
	public static final int ERROR_BUSY = 1;
	public static final int ERROR_SAVE_FAILE = 2;

	void onCaptureStillImageFinish(String picFilePath);

	void onCaptureError(int errorCode, String errorMessage);
}
