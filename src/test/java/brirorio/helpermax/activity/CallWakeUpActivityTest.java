package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.ListView;

import com.brirorio.helpermaxsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brirorio.AppComm;
import brirorio.helpermax.service.BaseChannelService;
import brirorio.helpermax.util.tools.Util;
import brirorio.testing.NamespaceServer;
import brirorio.testing.Peer;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;
import brirorio.wvp.messages40.MeetingInviteRequest;
import brirorio.wvp.messages40.MeetingInviteResponse;
import brirorio.wvp.messages40.WvpMessage;

/** Calls between the app's user and a second user, both logged in to the WVP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallWakeUpActivityTest {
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

    /** Logs the app in through BaseChannelService, as the login form does. */
    static void login(String user, String password) throws Exception {
        Screens.app().startService(new Intent(Screens.app(), BaseChannelService.class)
                .putExtra("command", BaseChannelService.COMMAND_LOGIN)
                .putExtra("ipAddress", TestServer.host()).putExtra("userName", user).putExtra("pwd", password));
        Screens.followServices();
        assertTrue(Screens.waitFor(() -> AppComm.isOnline, 10000));
    }

    /** The intent the choice sheet of UserListActivity starts for a call to this user. */
    private static Intent callIntent(String login, int shootingSide) {
        return new Intent(Screens.app(), CallWakeUpActivity.class).putExtra("targetName", login)
                .putExtra("targetDisplayName", login).putExtra("targetID", Util.getMd5(login))
                .putExtra("targetType", 999).putExtra("shootingSide", shootingSide).putExtra("meetingType", 0);
    }

    private static Intent nextScreen() throws InterruptedException {
        Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null, 10000);
        return shadowOf(Screens.app()).getNextStartedActivity();
    }

    private static boolean inviteTypeIs(WvpMessage m, int type) {
        return ((MeetingInviteRequest) m).inviteType == type;
    }

    @Test
    public void callFromTheUserListIsAcceptedAndOpensTheMeetingScreen() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        login("alice", "alice123");
        UserListActivity list = Screens.start(UserListActivity.class, new Intent()
                .putExtra("ownerID", Util.getMd5("group:Support")).putExtra("groupName", "Support"));
        ListView users = list.findViewById(R.id.user_list_lv);
        assertTrue(Screens.waitFor(() -> users.getAdapter().getCount() == 2, 10000));
        users.getAdapter().getView(1, null, users).findViewById(R.id.video_connect_btn).performClick();
        Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                list.getString(R.string.popup_start_video)).performClick();
        CallWakeUpActivity ringing = (CallWakeUpActivity) Screens.follow();
        MeetingInviteRequest invite = (MeetingInviteRequest) bob.await(1075);
        assertNotNull(invite);
        assertEquals("alice", invite.sourceUserLoginName);
        assertEquals(0, invite.shootingSide);
        bob.answer(1);
        Intent meeting = nextScreen();
        assertEquals(MeetingActivityPro.class.getName(), meeting.getComponent().getClassName());
        assertEquals(invite.meetingID, meeting.getStringExtra("meetingID"));
        assertTrue(meeting.getBooleanExtra("isShootingMode", false));
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void refusedBusyOrOfflineTargetShowsTheMessageAndCloses() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        login("alice", "alice123");
        int[][] answers = {{204, R.string.notify_target_refuse}, {206, R.string.notify_target_busy}};
        for (int[] answer : answers) {
            bob.received.clear();
            CallWakeUpActivity ringing = Screens.start(CallWakeUpActivity.class, callIntent("bob", 1));
            assertNotNull(bob.await(1075));
            bob.answer(answer[0]);
            assertTrue(Screens.waitFor(ringing::isFinishing, 10000));
            Screens.idle(100);
            assertEquals(ringing.getString(answer[1]), ShadowToast.getTextOfLatestToast());
        }
        CallWakeUpActivity ringing = Screens.start(CallWakeUpActivity.class, callIntent("carol", 0));
        assertTrue(Screens.waitFor(ringing::isFinishing, 10000));
        Screens.idle(100);
        assertEquals(ringing.getString(R.string.notify_target_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelAndTimeoutSendTheInviteAgainWithTypeOne() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        login("alice", "alice123");
        CallWakeUpActivity ringing = Screens.start(CallWakeUpActivity.class, callIntent("bob", 0));
        assertNotNull(bob.await(1075));
        ringing.findViewById(R.id.cancelBtn).performClick();
        assertTrue(ringing.isFinishing());
        assertNotNull(bob.await(1075, m -> inviteTypeIs(m, 1)));

        bob.received.clear();
        ringing = Screens.start(CallWakeUpActivity.class, callIntent("bob", 0));
        assertNotNull(bob.await(1075));
        Screens.idle(60 * 1000);
        assertTrue(ringing.isFinishing());
        assertEquals(ringing.getString(R.string.notify_target_cancel), ShadowToast.getTextOfLatestToast());
        assertNotNull(bob.await(1075, m -> inviteTypeIs(m, 1)));
    }

    @Test
    public void incomingCallRingsOverTheLockScreenAndIsAccepted() throws Exception {
        Peer alice = new Peer("alice", "alice123");
        login("bob", "bob123");
        alice.call("bob", 0);
        Intent ring = nextScreen();
        assertEquals(CallWakeUpActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals(alice.meetingID, ring.getStringExtra("meetingID"));
        CallWakeUpActivity ringing = Screens.start(CallWakeUpActivity.class, ring);
        assertTrue((ringing.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        ringing.findViewById(R.id.okBtn).performClick();
        Screens.followServices();
        MeetingInviteResponse answer = (MeetingInviteResponse) alice.await(1076);
        assertEquals(1, answer.resultCode);
        assertEquals(alice.meetingID, answer.meetingID);
        Intent meeting = nextScreen();
        assertEquals(MeetingActivityPro.class.getName(), meeting.getComponent().getClassName());
        assertEquals(alice.meetingID, meeting.getStringExtra("meetingID"));
        assertFalse(meeting.getBooleanExtra("isShootingMode", true));
    }

    @Test
    public void incomingCallRefusedOrAnsweredBusyWhileRinging() throws Exception {
        Peer alice = new Peer("alice", "alice123");
        Peer carol = new Peer("carol", "carol123");
        login("bob", "bob123");
        alice.call("bob", 1);
        CallWakeUpActivity ringing = Screens.start(CallWakeUpActivity.class, nextScreen());
        carol.call("bob", 0);
        assertEquals(206, ((MeetingInviteResponse) carol.await(1076)).resultCode);
        ringing.findViewById(R.id.cancelBtn).performClick();
        Screens.followServices();
        assertEquals(204, ((MeetingInviteResponse) alice.await(1076)).resultCode);
    }

    @Test
    public void incomingCallAutoAnsweredOrClosedByTheCallersCancel() throws Exception {
        Peer alice = new Peer("alice", "alice123");
        login("bob", "bob123");
        alice.call("bob", 0);
        CallWakeUpActivity ringing = Screens.start(CallWakeUpActivity.class, nextScreen());
        alice.cancel();
        assertTrue(Screens.waitFor(ringing::isFinishing, 10000));
        assertEquals(ringing.getString(R.string.notify_target_cancel), ShadowToast.getTextOfLatestToast());

        CallWakeUpActivity.instance = null;
        AppComm.baseSet.answerMode = 1;
        alice.received.clear();
        alice.call("bob", 0);
        Screens.start(CallWakeUpActivity.class, nextScreen());
        Screens.idle(1000);
        Screens.followServices();
        assertEquals(1, ((MeetingInviteResponse) alice.await(1076)).resultCode);
        assertEquals(MeetingActivityPro.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void callCancelledBeforeTheAutoAnswerIsNotAccepted() throws Exception {
        Peer alice = new Peer("alice", "alice123");
        login("bob", "bob123");
        AppComm.baseSet.answerMode = 1;
        alice.call("bob", 0);
        CallWakeUpActivity ringing = Screens.start(CallWakeUpActivity.class, nextScreen());
        alice.cancel();
        assertTrue(Screens.waitFor(ringing::isFinishing, 10000));
        Screens.idle(1000);
        assertNull(shadowOf(Screens.app()).peekNextStartedActivity());
    }

    @Test
    public void sideKeysCallTheDefaultContact() throws Exception {
        login("alice", "alice123");
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        shadowOf(Screens.app()).clearNextStartedActivities();
        Intent ptt = new Intent("android.intent.action.SIDE_KEY_INTENT").putExtra("key_code", 285);
        main.sendBroadcast(ptt);
        Screens.idle(100);
        assertEquals(main.getString(R.string.request_seting_Default_Item), ShadowToast.getTextOfLatestToast());

        AppComm.loginSettings.defaultGroupID = Util.getMd5("group:Support");
        AppComm.loginSettings.defaultUserName = "bob";
        AppComm.loginSettings.defaultDisplayName = "Bob";
        AppComm.loginSettings.defaultUserId = Util.getMd5("bob");
        main.sendBroadcast(ptt);
        Screens.idle(100);
        Intent audio = shadowOf(Screens.app()).getNextStartedActivity();
        main.sendBroadcast(new Intent("android.intent.action.SIDE_KEY_INTENT").putExtra("key_code", 135));
        Screens.idle(100);
        Intent video = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(CallWakeUpActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("bob", audio.getStringExtra("targetName"));
        assertEquals(1, audio.getIntExtra("meetingType", -1));
        assertEquals(0, video.getIntExtra("meetingType", -1));
    }

    /** Runs the main looper until the condition holds, moving the app's clock as the real one moves. */
    private static boolean inRealTime(java.util.function.BooleanSupplier condition, long millis)
            throws InterruptedException {
        long[] last = {System.currentTimeMillis()};
        return Screens.waitFor(() -> {
            long now = System.currentTimeMillis();
            Screens.idle(now - last[0]);
            last[0] = now;
            return condition.getAsBoolean();
        }, millis);
    }

    /**
     * Alice calls bob with the speed test on, over a link limited to this rate (null: the full
     * link) to the stand-in on a host of its own, and bob accepts. The test (1113, UDP, 1115) runs
     * for at least 5 s before the meeting opens; returns once 1116 has replaced the share saved
     * before.
     */
    private CallWakeUpActivity callWithTheSpeedTest(String rate, float shareBefore) throws Exception {
        server.stop();
        NamespaceServer standIn = new NamespaceServer();
        server = standIn;
        Peer bob = new Peer("bob", "bob123");
        login("alice", "alice123");
        if (rate != null) {
            standIn.limitRate(rate);
        }
        AppComm.baseSet.isNetSpeedTestOn = true;
        AppComm.videoSetting.realBitratePercent = shareBefore;
        CallWakeUpActivity call = Screens.start(CallWakeUpActivity.class, callIntent("bob", 0));
        long start = SystemClock.uptimeMillis();
        assertNotNull(bob.await(1075));
        bob.answer(1);
        assertTrue(inRealTime(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null, 10000));
        assertTrue(SystemClock.uptimeMillis() - start >= 2500);
        assertEquals(MeetingActivityPro.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(inRealTime(() -> AppComm.videoSetting.realBitratePercent != shareBefore, 10000));
        return call;
    }

    /** All the bytes come, more than the rate asked for: a share left lower by a slow link goes back to 1. */
    @Test
    public void acceptedCallWaitsForTheNetworkSpeedTest() throws Exception {
        CallWakeUpActivity call = callWithTheSpeedTest(null, 0.3f);
        Object test = ReflectionHelpers.getField(call, "networkTestWorker");
        assertTrue((long) ReflectionHelpers.getField(test, "m_totalReceivedBytes") > 100000);
        assertEquals(1, AppComm.videoSetting.realBitratePercent, 0);
    }

    /** A link of 1 Mbit/s carries about a third of the 2 Mbit/s asked for: the share saved is that part. */
    @Test
    public void speedTestOnASlowLinkLowersTheVideoBitrateShare() throws Exception {
        callWithTheSpeedTest("1mbit", 1);
        float share = AppComm.videoSetting.realBitratePercent;
        assertTrue("share " + share, share > 0.1 && share < 0.7);
    }
}
