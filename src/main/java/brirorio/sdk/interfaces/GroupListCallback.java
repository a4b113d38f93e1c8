/*
 * Listener taking a code and GroupInfo list on success, or an error code with an untyped object.
 */
package brirorio.sdk.interfaces;

import java.util.List;

import brirorio.helpermax.entity.GroupInfo;

public interface GroupListCallback {

    public void onSuccess(int code , List<GroupInfo> groupInfoList);

    public void onError(int errorCode, Object object);
}
