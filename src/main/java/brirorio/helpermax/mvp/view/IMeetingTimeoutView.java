/*
 * Callback contract that the timeout presenter uses to tell its view that the meeting connection
 * check timed out.
 */
package brirorio.helpermax.mvp.view;

public interface IMeetingTimeoutView {
    /**
     * 当会议连接超时时回调
     */
    void onMeetingTimeout();
}
