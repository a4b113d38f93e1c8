package brirorio.helpermax.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.brirorio.helpermaxsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import brirorio.AppComm;
import brirorio.testing.Peer;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/** A meeting with AR mode on, behind the AR engine's refused licence. */
@RunWith(RobolectricTestRunner.class)
public class ArMeetingTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        MeetingActivityPro.instance = null;
        MeetingActivitySE.meetingActivitySE = null;
        CallWakeUpActivity.instance = null;
        VideoCallActivity.instance = null;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent nextScreen() throws InterruptedException {
        Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null, 10000);
        return shadowOf(Screens.app()).getNextStartedActivity();
    }

    @Test
    public void acceptedCallWithArOnJoinsBehindTheRefusedEngineAndLeaves() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        server.login("alice", "alice123");
        bob.call("alice", 0);
        Screens.start(CallWakeUpActivity.class, nextScreen()).findViewById(R.id.okBtn).performClick();
        Screens.followServices();
        AppComm.videoSetting.isArModeOn = true;
        ActivityController<MeetingActivityPro> meeting = Robolectric.buildActivity(MeetingActivityPro.class, nextScreen()).setup();
        assertTrue(ShadowLog.getLogsForTag("HelloAR").stream().anyMatch(item -> "Initialization Failed.".equals(item.msg)));
        assertTrue(MeetingActivitySETest.toldOfAlice(bob, 1));
        meeting.pause().stop().destroy();
        assertTrue(MeetingActivitySETest.toldOfAlice(bob, 2));
    }
}
