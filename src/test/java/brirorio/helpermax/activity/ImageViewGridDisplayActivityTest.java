package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.brirorio.helpermaxsdk.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import brirorio.AppComm;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.service.BaseChannelService;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.testing.Peer;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/** The picker of received pictures, in a meeting on the glasses. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewGridDisplayActivityTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        MeetingActivityPro.instance = null;
        MeetingActivitySE.meetingActivitySE = null;
        CallWakeUpActivity.instance = null;
        VideoCallActivity.instance = null;
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String picture() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "brirorio/img/1.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** Taps the only picture: the grid closes with its path. */
    private static Intent choose(ImageViewGridDisplayActivity grid, String path) {
        ListView list = grid.findViewById(R.id.messageLv);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertTrue(grid.isFinishing());
        ShadowActivity shadow = shadowOf(grid);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(path, shadow.getResultIntent().getStringExtra("path"));
        return shadow.getResultIntent();
    }

    @Test
    public void meetingOnTheGlassesShowsTheReceivedPictureChosenInTheGrid() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        server.login("alice", "alice123");
        AppComm.loginSettings.deviceModelType = DeviceModelUtil.MODEL_TYJS2;
        bob.call("alice", 1);
        Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null, 10000);
        MeetingActivityPro meeting = (MeetingActivityPro) Screens.follow();

        // a picture from the other side, as BaseChannelService hands it on once downloaded
        String path = picture();
        EventBus.getDefault().post(new EventBusMsg<>(BaseChannelService.BASE_CHANNEL_TXT_MSG, "IMG:Bob:" + path));
        View image = meeting.findViewById(R.id.imageLayout);
        assertEquals(View.VISIBLE, image.getVisibility());
        meeting.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        assertEquals(View.GONE, image.getVisibility());

        // a long press on the received-picture box opens the grid for request 15
        meeting.findViewById(R.id.received_picture_layout).performLongClick();
        ShadowActivity.IntentForResult request = shadowOf(meeting).getNextStartedActivityForResult();
        assertEquals(15, request.requestCode);
        Intent chosen = choose(Screens.start(ImageViewGridDisplayActivity.class, request.intent), path);
        shadowOf(meeting).receiveResult(request.intent, Activity.RESULT_OK, chosen);
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    @Test
    public void downKeyOnTheGlassesBeforeAnyPictureKeepsTheEmptyGridOpen() throws Exception {
        Peer bob = new Peer("bob", "bob123");
        server.login("alice", "alice123");
        AppComm.loginSettings.deviceModelType = DeviceModelUtil.MODEL_JIMO;
        bob.call("alice", 0);
        Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null, 10000);
        Screens.follow().findViewById(R.id.okBtn).performClick();
        Screens.followServices();
        Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null, 10000);
        MeetingActivityPro meeting = (MeetingActivityPro) Screens.follow();

        // no picture received yet: the grid opens on an empty list
        meeting.findViewById(R.id.received_picture_layout).performLongClick();
        ImageViewGridDisplayActivity grid = Screens.start(ImageViewGridDisplayActivity.class,
                shadowOf(meeting).getNextStartedActivityForResult().intent);
        grid.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(0, ((ListView) grid.findViewById(R.id.messageLv)).getAdapter().getCount());
        assertFalse(grid.isFinishing());
    }
}
