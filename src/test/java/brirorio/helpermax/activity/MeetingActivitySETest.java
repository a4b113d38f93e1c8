package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.atomic.AtomicInteger;

import brirorio.AppComm;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.glass.activity.GlassMainActivity;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.tools.Util;
import brirorio.testing.Peer;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;
import brirorio.wvp.messages40.MediaChannelPackage;
import brirorio.wvp.messages40.MeetingEvent;
import brirorio.wvp.messages40.MeetingInviteRequest;
import brirorio.wvp.messages40.MeetingInviteResponse;
import brirorio.wvp.messages40.RouteMessageRequest;
import brirorio.wvp.messages40.WvpMessage;

/** The HANLANG/TYJS glasses' meeting, opened from the three places that start it. */
@RunWith(RobolectricTestRunner.class)
public class MeetingActivitySETest {
    private TestServer server;
    private final AtomicInteger videoAtBob = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        MeetingActivityPro.instance = null;
        MeetingActivitySE.meetingActivitySE = null;
        CallWakeUpActivity.instance = null;
        VideoCallActivity.instance = null;
        AppComm.isOnline = false;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Peer bob() throws Exception {
        return new Peer("bob", "bob123") {
            @Override
            public void onReadMessage(WvpChannel channel, WvpMessage message) {
                if (message.messageType == 217 && ((MediaChannelPackage) message).dataType == 1) {
                    videoAtBob.incrementAndGet();
                }
                super.onReadMessage(channel, message);
            }
        };
    }

    private void loginOnTheGlasses() throws Exception {
        server.login("alice", "alice123");
        AppComm.loginSettings.deviceModelType = DeviceModelUtil.MODEL_HAN_LANG;
    }

    private static Intent nextScreen() throws InterruptedException {
        Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null, 10000);
        return shadowOf(Screens.app()).getNextStartedActivity();
    }

    /** Whether the peer is told that alice joined (1) or left (2) the meeting. */
    static boolean toldOfAlice(Peer peer, int eventType) throws InterruptedException {
        return Screens.waitFor(() -> peer.received.stream().anyMatch(m -> m instanceof MeetingEvent
                && ((MeetingEvent) m).eventType == eventType && Util.getMd5("alice").equals(((MeetingEvent) m).sourceID)), 10000);
    }

    @Test
    public void shootingSideInviteIsAcceptedAndTheMeetingJoinsSendsVideoTakesCommandsAndLeaves() throws Exception {
        Peer bob = bob();
        loginOnTheGlasses();
        bob.call("alice", 1);
        assertEquals(1, ((MeetingInviteResponse) bob.await(1076)).resultCode);
        Intent intent = nextScreen();
        assertEquals(MeetingActivitySE.class.getName(), intent.getComponent().getClassName());
        assertEquals(bob.meetingID, intent.getStringExtra("meetingID"));

        ActivityController<MeetingActivitySE> meeting = Robolectric.buildActivity(MeetingActivitySE.class, intent).setup();
        assertTrue(toldOfAlice(bob, 1));
        bob.join(bob.meetingID);
        // the screen keeps its camera to itself; Robolectric's camera hands frames through its shadow
        java.lang.reflect.Field field = MeetingActivitySE.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(meeting.get());
        assertTrue(Screens.waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
            return videoAtBob.get() > 0;
        }, 10000));

        // a photo command from the other side: focus, the camera's JPEG, upload, then route message 2
        AppComm.newCoreUtil.sendRouteMsg(TestServer.HOST, AppComm.loginSettings.servicePort,
                AppComm.loginSettings.userID, AppComm.loginSettings.userID, "1920,1080", 1, 110);
        assertTrue(Screens.waitFor(() -> shadowOf(camera).hasRequestedAutoFocus(), 10000));
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // the shadow camera takes no picture through the four-argument takePicture: the JPEG as the device gives it
        java.lang.reflect.Field jpeg = Camera.class.getDeclaredField("mJpegCallback");
        jpeg.setAccessible(true);
        ((Camera.PictureCallback) jpeg.get(camera)).onPictureTaken(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3}, camera);
        RouteMessageRequest picture = (RouteMessageRequest) bob.await(1041);
        assertEquals(2, picture.routeMessageType);
        assertEquals(bob.meetingID, picture.targetID);

        meeting.pause().stop().destroy();
        assertTrue(toldOfAlice(bob, 2));
    }

    @Test
    public void acceptedCallFromTheGlassesOpensTheGlassMeeting() throws Exception {
        Peer bob = bob();
        loginOnTheGlasses();
        Screens.start(CallWakeUpActivity.class, new Intent(Screens.app(), CallWakeUpActivity.class)
                .putExtra("targetName", "bob").putExtra("targetDisplayName", "Bob")
                .putExtra("targetID", Util.getMd5("bob")).putExtra("targetType", 999));
        String meetingID = ((MeetingInviteRequest) bob.await(1075)).meetingID;
        bob.answer(1);
        Intent intent = nextScreen();
        assertEquals(MeetingActivitySE.class.getName(), intent.getComponent().getClassName());
        assertEquals(meetingID, intent.getStringExtra("meetingID"));
    }

    @Test
    public void fastCallFromTheGlassHomeOpensTheGlassMeeting() throws Exception {
        Peer bob = bob();
        File info = new File(Environment.getExternalStorageDirectory(), "brirorio/user/userinfo.txt");
        info.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(info)) {
            out.write("serverAddress=" + TestServer.HOST + "\nuserName=alice\nuserPwd=alice123\nfastCallUser=bob\n");
        }
        AppComm.loginSettings.deviceModelType = DeviceModelUtil.MODEL_HAN_LANG;
        ActivityController<GlassMainActivity> home = Robolectric.buildActivity(GlassMainActivity.class, new Intent()).setup();
        try {
            Screens.followServices();
            assertTrue(Screens.waitFor(() -> AppComm.isOnline, 10000));
            Screens.app().sendBroadcast(new Intent("android.media.action.IMAGE_CAPTURE"));
            assertNotNull(bob.await(1075));
            bob.answer(1);
            Intent intent = nextScreen();
            assertEquals(MeetingActivitySE.class.getName(), intent.getComponent().getClassName());
            assertTrue(intent.getBooleanExtra("isShootingMode", false));
        } finally {
            // Online, the home refreshes every 5 s until it is destroyed; left open, it would go on
            // into later tests and bind the app's Wi-Fi helper to this test's application.
            home.pause().stop().destroy();
        }
    }

    @Test
    public void screenOpenedWithoutAMeetingClosesOnBack() throws Exception {
        loginOnTheGlasses();
        ActivityController<MeetingActivitySE> meeting = Robolectric.buildActivity(MeetingActivitySE.class, new Intent()).setup();
        meeting.get().onBackPressed();
        assertTrue(meeting.get().isFinishing());
        meeting.pause().stop().destroy();
    }
}
