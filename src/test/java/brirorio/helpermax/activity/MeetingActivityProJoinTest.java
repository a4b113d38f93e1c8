package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.AdapterView;

import com.brirorio.helpermaxsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.tools.Util;
import brirorio.helpermax.widget.adapter.MeetingUserListAdapter;
import brirorio.testing.Peer;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;
import brirorio.wvp.messages40.MeetingEvent;
import brirorio.wvp.messages40.MeetingInviteResponse;
import brirorio.wvp.messages40.WvpMessage;

/** The meeting screen joining, listing and leaving a meeting on the WVP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeetingActivityProJoinTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        AppComm.isOnline = false;
        CallWakeUpActivity.instance = null;
        MeetingActivityPro.instance = null;
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The display names the screen lists (the last entry of a phone's list is the invite button). */
    private static List<String> members(MeetingActivityPro meeting) {
        List<String> names = new ArrayList<>();
        AdapterView<?> list = meeting.findViewById(R.id.meetingUserLv);
        for (UserInfo user : ((MeetingUserListAdapter) list.getAdapter()).getUserInfoList()) {
            if (!"-1".equals(user.getId())) {
                names.add(user.getDisplayName());
            }
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow() throws Exception {
        assertTrue(Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null, 10000));
        return (T) Screens.follow();
    }

    private static boolean leaveOf(String userID, WvpMessage m) {
        MeetingEvent event = (MeetingEvent) m;
        return event.eventType == 2 && userID.equals(event.sourceID);
    }

    @Test
    public void acceptedCallJoinsListsTheCallerAndLeavesOnHangUp() throws Exception {
        Peer alice = new Peer("alice", "alice123");
        server.login("bob", "bob123");
        alice.call("bob", 0);
        follow().findViewById(R.id.okBtn).performClick();
        Screens.followServices();
        assertNotNull(alice.await(1076));
        alice.join(alice.meetingID);
        MeetingActivityPro meeting = follow();
        assertTrue(Screens.waitFor(() -> members(meeting).size() == 2, 10000));
        assertTrue(members(meeting).contains("Alice"));

        meeting.onBackPressed();
        Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Defines.ALERT_BTN_YES).performClick();
        assertTrue(meeting.isFinishing());
        assertNotNull(alice.await(17, m -> leaveOf(Util.getMd5("bob"), m)));
    }

    @Test
    public void callerFollowsMeetingEventsAndClosesWhenTheMeetingEnds() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        server.login("alice", "alice123");
        Screens.start(CallWakeUpActivity.class, new Intent().putExtra("targetName", "bob")
                .putExtra("targetDisplayName", "Bob").putExtra("targetID", bob.userID));
        assertNotNull(bob.await(1075));
        bob.answer(1);
        MeetingActivityPro meeting = follow();
        String meetingID = meeting.getIntent().getStringExtra("meetingID");
        assertTrue(Screens.waitFor(() -> members(meeting).contains("Alice"), 10000));

        bob.join(meetingID);
        assertTrue(Screens.waitFor(() -> members(meeting).contains("Bob"), 10000));
        bob.leave(meetingID);
        assertTrue(Screens.waitFor(() -> !members(meeting).contains("Bob"), 10000));
        bob.end(meetingID);
        assertTrue(Screens.waitFor(meeting::isFinishing, 10000));
        assertEquals(meeting.getString(R.string.dialog_content_meeting_end), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void glassesThatShootAcceptInTheServiceAndJoin() throws Exception {
        Peer alice = new Peer("alice", "alice123");
        server.login("bob", "bob123");
        AppComm.loginSettings.deviceModelType = DeviceModelUtil.MODEL_TYJS2;
        alice.call("bob", 1);
        assertEquals(1, ((MeetingInviteResponse) alice.await(1076)).resultCode);
        MeetingActivityPro meeting = follow();
        assertTrue(meeting.getIntent().getBooleanExtra("isShootingMode", false));
        assertTrue(Screens.waitFor(() -> members(meeting).contains("Bob"), 10000));
    }

    /** Each model's layout opens with all its views; a join the server refuses closes the screen. */
    @Test
    public void eachModelsLayoutOpensAndARefusedJoinClosesIt() throws Exception {
        server.login("alice", "alice123");
        Object[][] models = {{0, Build.MODEL}, {DeviceModelUtil.MODEL_BT350, Build.MODEL},
                {DeviceModelUtil.MODEL_REALWEAR, Build.MODEL}, {0, DeviceModelUtil.BRIRORIO},
                {0, DeviceModelUtil.BRIRORIOTachograph}};
        for (Object[] model : models) {
            AppComm.loginSettings.deviceModelType = (Integer) model[0];
            ShadowBuild.setModel((String) model[1]);
            MeetingActivityPro meeting = Screens.start(MeetingActivityPro.class, new Intent()
                    .putExtra("meetingID", "no-such-meeting").putExtra("isShootingMode", true));
            assertTrue(model[1] + " " + model[0], Screens.waitFor(meeting::isFinishing, 10000));
            assertEquals("meeting join failed", ShadowToast.getTextOfLatestToast());
        }
    }
}
