package brirorio.testing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import brirorio.AppComm;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.util.tools.Util;
import brirorio.wvp.messages40.MeetingInviteRequest;
import brirorio.wvp.messages40.MeetingInviteResponse;
import brirorio.wvp.messages40.MeetingJoinResponse;
import brirorio.wvp.messages40.MeetingStartResponse;
import brirorio.wvp.messages40.UserLoginResponse;
import brirorio.wvp.messages40.WvpMessage;

/**
 * The other party of a call: a second user logged in to the stand-in through the project's own
 * client code, as BaseChannelService uses it, its channels connecting as {@link PeerCore} tells.
 */
public class Peer extends WvpChannel.ChannelEventCallback {
    public final String userID;
    public final List<WvpMessage> received = new CopyOnWriteArrayList<>();
    private final PeerCore util;
    private final WvpChannel base;
    private WvpChannel call;
    private String target;
    public String meetingID;

    public Peer(String login, String password) throws Exception {
        userID = Util.getMd5(login);
        util = new PeerCore(userID);
        base = util.login(login, password, this);
        util.session = ((UserLoginResponse) await(1016)).loginSession;
    }

    @Override
    public void onReadMessage(WvpChannel channel, WvpMessage message) {
        if (message.messageType == 217 || message.messageType == 220) {
            return;
        }
        received.add(message);
        if (message.messageType == 1072) {
            meetingID = ((MeetingStartResponse) message).meetingID;
        }
    }

    public WvpMessage await(int type) throws InterruptedException {
        return await(type, m -> true);
    }

    /** The first message of this type received that WHICH accepts, waiting up to 10 s; null if none came. */
    public WvpMessage await(int type, Predicate<WvpMessage> which) throws InterruptedException {
        WvpMessage[] found = new WvpMessage[1];
        Screens.waitFor(() -> {
            for (WvpMessage m : received) {
                if (m.messageType == type && which.test(m)) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    /** Answers an invitation as BaseChannelService does: 1 accepted, 204 refused. */
    public void answer(int resultCode) throws Exception {
        MeetingInviteRequest invite = (MeetingInviteRequest) await(1075);
        MeetingInviteResponse response = new MeetingInviteResponse();
        response.resultCode = resultCode;
        response.sourceUserID = invite.sourceUserID;
        response.meetingID = invite.meetingID;
        response.channelID = invite.channelID;
        response.targetUserID = userID;
        base.send(response, false);
    }

    /** Starts a meeting and invites the target on the same channel, as CallWakeUpActivity does. */
    public void call(String targetLogin, int shootingSide) throws Exception {
        meetingID = null;
        call = util.meetingStart(TestServer.host(), AppComm.loginSettings.servicePort, userID, userID, 0, this);
        Screens.waitFor(() -> meetingID != null, 10000);
        target = Util.getMd5(targetLogin);
        util.meetingInvite(call, meetingID, 0, target, 999, shootingSide);
    }

    public void cancel() {
        util.meetingInvite(call, meetingID, 1, target, 999, 0);
    }

    public void join(String meetingID) throws Exception {
        util.joinMeeting(TestServer.host(), AppComm.loginSettings.dataServicePort, userID,
                meetingID, 640, 480, false, this);
    }

    public void leave(String meetingID) throws Exception {
        String stream = ((MeetingJoinResponse) await(1038)).streamID;
        util.leaveMeeting(TestServer.host(), AppComm.loginSettings.servicePort, userID,
                meetingID, stream);
    }

    public void end(String meetingID) throws Exception {
        util.endMeeting(TestServer.host(), AppComm.loginSettings.servicePort, userID,
                meetingID, this);
    }
}
