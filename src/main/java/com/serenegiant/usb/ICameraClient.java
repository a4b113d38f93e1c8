/*
 * Marker interface with no members; CameraClient implements it.
 */
package com.serenegiant.usb;

public interface ICameraClient {

}
