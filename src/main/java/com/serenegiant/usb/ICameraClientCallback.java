/*
 * Device and preview events from CameraClient; exceptions thrown in them are caught.
 */
package com.serenegiant.usb;

public interface ICameraClientCallback {

	void onDeviceOpen();

	void onDeviceClose();

	void onPreviewStart();

	void onPreviewStop();

	void onError(int errorCode, String errorMessage);
}
