/*
 * Listener receiving a code and LoginSession on success, or an error code and object.
 */
package brirorio.sdk.interfaces;

import brirorio.sdk.LoginSession;

public interface LoginCallBack {

    public void onSuccess(int code, LoginSession loginSession);
    public void onError(int errorCode, Object object);
}
