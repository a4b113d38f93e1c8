/*
 * Listener receiving a code and MeetingSession on success, or an error code and object.
 */
package brirorio.sdk.interfaces;

import brirorio.sdk.MeetingSession;

public interface MeetingCallBack {
    public void onSuccess(int code, MeetingSession meetingSession);
    public void onError(int errorCode, Object object);
}
