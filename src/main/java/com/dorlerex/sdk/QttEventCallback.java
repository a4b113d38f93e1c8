/*
 * Receives an integer event code plus the user data registered with the callback.
 */
package com.dorlerex.sdk;

public interface QttEventCallback {
    public void onEventNotify(int event, Object userdata);
}
