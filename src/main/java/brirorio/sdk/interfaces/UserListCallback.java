/*
 * Listener taking a code and UserInfo list on success, or an error code with an untyped object.
 */
package brirorio.sdk.interfaces;

import java.util.List;

import brirorio.helpermax.entity.UserInfo;

public interface UserListCallback {
    public void onSuccess(int code , List<UserInfo> userList);
    public void onError(int errorCode, Object object);

}
