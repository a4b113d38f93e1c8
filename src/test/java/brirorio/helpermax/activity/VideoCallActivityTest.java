package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brirorio.helpermaxsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.util.NewCoreConnectionTestUtil;
import brirorio.helpermax.util.tools.Util;
import brirorio.testing.MediaPeer;
import brirorio.testing.NamespaceServer;
import brirorio.testing.Peer;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;
import brirorio.wvp.messages40.MeetingInviteRequest;

/** The audio conference and the multi-video room, opened from an accepted call. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallActivityTest {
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
        Defines.APP_TYPE = 0;
        server.stop();
    }

    /** Alice calls bob from the contacts as UserListActivity does; bob accepts; the screen it opens. */
    private VideoCallActivity acceptedCall(Peer bob, int meetingType) throws Exception {
        server.login("alice", "alice123");
        Screens.start(CallWakeUpActivity.class, new Intent(Screens.app(), CallWakeUpActivity.class)
                .putExtra("targetName", "bob").putExtra("targetDisplayName", "Bob")
                .putExtra("targetID", Util.getMd5("bob")).putExtra("targetType", 999).putExtra("meetingType", meetingType));
        bob.await(1075);
        bob.answer(1);
        Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null, 10000);
        Intent intent = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoCallActivity.class, intent).setup().get();
    }

    /** The grid of VideoRoomUtil: two members side by side, each half the screen wide. */
    private static void assertTwoTilesSideBySide(FrameLayout tiles) throws InterruptedException {
        assertTrue(Screens.waitFor(() -> tiles.getChildCount() == 2, 10000));
        int screen = Screens.app().getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < 2; i++) {
            FrameLayout.LayoutParams tile = (FrameLayout.LayoutParams) tiles.getChildAt(i).getLayoutParams();
            assertEquals(screen / 2, tile.width);
            assertEquals(i * screen / 2, tile.leftMargin);
            assertEquals(screen / 4, tile.topMargin);
        }
    }

    @Test
    public void audioConferenceLaysOutTheMembersInvitesAndLeaves() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        Peer carol = new Peer("carol", "carol123");
        VideoCallActivity call = acceptedCall(bob, 1);
        String meetingID = ((MeetingInviteRequest) bob.await(1075)).meetingID;
        bob.join(meetingID);
        assertTwoTilesSideBySide(call.findViewById(R.id.videoContainer));

        // the groups the contacts screen loaded before the call
        AppComm.newCoreUtil.getGroupListData(TestServer.HOST, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID,
                new NewCoreConnectionTestUtil.OnRequestCallback<GroupInfo>() {
                    @Override
                    public void onSuccess(List<GroupInfo> groups) {
                        AppComm.g_GroupList = groups;
                    }

                    @Override
                    public void onError(int type, String message) {
                    }
                });
        assertTrue(Screens.waitFor(() -> AppComm.g_GroupList.size() > 1, 10000));
        call.findViewById(R.id.wr_user_invite).performClick();
        ListView list = shadowOf(Screens.app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_lv);
        int field = 0;
        while (!"Field".equals(AppComm.g_GroupList.get(field).getName())) {
            field++;
        }
        list.performItemClick(null, field, field);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 1, 10000));
        list.performItemClick(null, 0, 0);
        MeetingInviteRequest invite = (MeetingInviteRequest) carol.await(1075);
        assertEquals(meetingID, invite.meetingID);
        assertEquals(1, invite.meetingType);

        call.findViewById(R.id.wr_switch_hang_up).performClick();
        assertTrue(call.isFinishing());
        assertTrue(MeetingActivitySETest.toldOfAlice(bob, 2));
    }

    @Test
    public void multiVideoRoomShowsTheLocalCameraAndEachMember() throws Exception {
        Defines.APP_TYPE = 70103;
        Peer bob = new Peer("bob", "bob123");
        VideoCallActivity call = acceptedCall(bob, 0);
        FrameLayout tiles = call.findViewById(R.id.videoContainer);
        assertEquals(1, tiles.getChildCount());
        bob.join(((MeetingInviteRequest) bob.await(1075)).meetingID);
        assertTwoTilesSideBySide(tiles);
    }

    /** Over UDP, a front camera is the one the room takes; under the default YV12 coding x264 encodes it once the link is up. */
    @Test
    public void udpMultiVideoRoomWithAFrontCameraStartsTheSoftwareEncoder() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        server.stop();
        server = new NamespaceServer();
        server.login("alice", "alice123");
        MediaPeer bob = new MediaPeer("bob", "bob123");
        ActivityController<VideoCallActivity> call = Robolectric.buildActivity(VideoCallActivity.class,
                new Intent().putExtra("meetingID", bob.startMeeting()).putExtra("meetingType", 0)).setup();
        try {
            assertEquals(1, AppComm.baseSet.nowUsingCameraId);
            assertTrue(Screens.waitFor(() -> ((Thread) ReflectionHelpers.getField(call.get(), "x264Encoder")).isAlive(), 10000));
        } finally {
            call.pause().stop().destroy();
            bob.leave();
        }
    }

    /** Over UDP, with the stand-in on a host of its own, each of three members hears the other two. */
    @Test
    public void udpAudioConferenceCarriesEachVoiceToTheOtherTwo() throws Exception {
        server.stop();
        server = new NamespaceServer();
        server.login("alice", "alice123");
        AppComm.audioSettings.audioEncodeType = 3;
        List<AudioRecord> microphones = MediaPeer.microphonesOfTheirOwn();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        MediaPeer bob = new MediaPeer("bob", "bob123");
        MediaPeer carol = new MediaPeer("carol", "carol123");
        String meetingID = bob.startMeeting();
        ActivityController<VideoCallActivity> call = Robolectric.buildActivity(VideoCallActivity.class,
                new Intent().putExtra("meetingID", meetingID).putExtra("meetingType", 1)).setup();
        try {
            Set<Integer> alice = MediaPeer.hearing(ReflectionHelpers.getField(call.get(), "mediaWorker"));
            assertTrue(Screens.waitFor(() -> microphones.size() == 1, 10000));
            Set<Integer> bobHears = MediaPeer.hearing(bob.join(other, meetingID, false, null));
            assertTrue(Screens.waitFor(() -> microphones.size() == 2, 10000));
            Set<Integer> carolHears = MediaPeer.hearing(carol.join(other, meetingID, false, null));
            assertTrue(Screens.waitFor(() -> alice.containsAll(Arrays.asList(2, 3))
                    && bobHears.containsAll(Arrays.asList(1, 3)) && carolHears.containsAll(Arrays.asList(1, 2)), 10000));
            assertEquals(new HashSet<>(Arrays.asList(2, 3)), alice);
        } finally {
            call.pause().stop().destroy();
            bob.leave();
            carol.leave();
        }
    }
}
