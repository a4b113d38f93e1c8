/*
 * Holds no fields or methods; it is MeetingCallBack.onSuccess's payload type.
 */
package brirorio.sdk;

public class MeetingSession {
}
