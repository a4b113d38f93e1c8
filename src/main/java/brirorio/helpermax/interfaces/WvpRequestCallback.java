/*
 * Reports a request's outcome: a WvpMessage response on success, or an error code with a response
 * on failure.
 */
package brirorio.helpermax.interfaces;

import brirorio.wvp.messages40.WvpMessage;

public interface WvpRequestCallback {

    void onSuccess(WvpMessage response);
    void onFailed(int errorCode, WvpMessage response);

}
