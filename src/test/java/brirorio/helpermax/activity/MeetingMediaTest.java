package brirorio.helpermax.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.brirorio.helpermaxsdk.R;

import cn.hzw.graffiti.GraffitiView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.util.X264Encoder;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.helpermax.worker.MediaWorker;
import brirorio.helpermax.worker.OfflineWorker;
import brirorio.helpermax.worker.WvpFileReader;
import brirorio.helpermax.worker.WvpFileWriter;
import brirorio.testing.MediaPeer;
import brirorio.testing.NamespaceServer;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;
import brirorio.wvp.messages40.MediaSample;
import brirorio.wvp.messages40.MeetingInviteRequest;
import brirorio.wvp.messages40.RouteMessageRequest;

/** Media of the meeting screen, with the other member's media worker through the WVP stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingMediaTest {
    private TestServer server;
    private Activity other;
    private final List<MediaPeer> peers = new ArrayList<>();
    private final List<ActivityController<MeetingActivityPro>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppComm.isOnline = false;
        MeetingActivityPro.instance = null;
        server = new TestServer();
        other = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher measures the screen; the device has a back and a front camera.
        AppComm.baseSet.initScreenParam(other);
        shadowOf(Screens.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(Screens.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // The settings pick G.711: the licensed audio engine's library is loaded by one test
        // sandbox of the JVM only.
        AppComm.audioSettings.audioEncodeType = 3;
        MediaPeer.microphone(i -> 0);
    }

    @After
    public void tearDown() throws Exception {
        // The microphones stop with the media workers, as on leaving the meeting.
        for (ActivityController<MeetingActivityPro> screen : screens) {
            screen.pause().stop().destroy();
        }
        for (MediaPeer peer : peers) {
            peer.leave();
        }
        ShadowCamera.clearCameraInfo();
        server.stop();
    }

    private MediaPeer peer(String login) throws Exception {
        MediaPeer peer = new MediaPeer(login, login + "123");
        peers.add(peer);
        return peer;
    }

    private MeetingActivityPro open(Intent intent) {
        screens.add(Robolectric.buildActivity(MeetingActivityPro.class, intent).setup());
        return screens.get(screens.size() - 1).get();
    }

    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the shooting screen, gives its preview surface as the system does and returns the camera. */
    private Camera shoot(Intent intent) throws Exception {
        MeetingActivityPro screen = open(intent.putExtra("isShootingMode", true));
        GLSurfaceView preview = find(screen.getWindow().getDecorView(), GLSurfaceView.class);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = (Camera) field(field(field(screen, "myCameraManager"), "camera1Manager"), "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    /** Preview frames as the camera delivers them, left half bright and right half dark. */
    private static boolean preview(Camera camera, java.util.function.BooleanSupplier until) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = frame(size.width, size.height);
        return Screens.waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return until.getAsBoolean();
        }, 10000);
    }

    private static byte[] frame(int width, int height) {
        byte[] frame = new byte[width * height * 3 / 2];
        for (int i = 0; i < width * height; i++) {
            frame[i] = (byte) (i % width < width / 2 ? 220 : 30);
        }
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }

    @Test
    public void cameraFrameArrivesDecodedAtTheViewer() throws Exception {
        server.login("alice", "alice123");
        MediaPeer bob = peer("bob");
        String meetingID = bob.startMeeting();
        Camera camera = shoot(new Intent().putExtra("meetingID", meetingID));
        bob.join(other, meetingID, false, new MyDecodeVideoView(other));
        Camera.Size size = camera.getParameters().getPreviewSize();
        assertTrue(bob.states.toString(), preview(camera, () -> bob.states.contains("30071=" + size.width + ":" + size.height)));
    }

    /**
     * The stand-in on a host of its own announces UDP: both ports punched, video and audio over
     * FEC. The FEC library loads in one sandbox of the JVM only: the UDP tests share the legacy one.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void udpMeetingCarriesTheCameraAndAudioBothWays() throws Exception {
        server.stop();
        server = new NamespaceServer();
        server.login("alice", "alice123");
        assertEquals(1, AppComm.baseSet.uploadMode);
        List<AudioRecord> microphones = MediaPeer.microphonesOfTheirOwn();
        MediaPeer bob = peer("bob");
        String meetingID = bob.startMeeting();
        Camera camera = shoot(new Intent().putExtra("meetingID", meetingID));
        MediaWorker alice = (MediaWorker) field(MeetingActivityPro.instance, "mediaWorker");
        Set<Integer> aliceHeard = MediaPeer.hearing(alice);
        assertTrue(Screens.waitFor(() -> microphones.size() == 1, 10000));
        MediaWorker bobWorker = bob.join(other, meetingID, false, new MyDecodeVideoView(other));
        Set<Integer> bobHeard = MediaPeer.hearing(bobWorker);
        assertTrue(bob.states.toString(), Screens.waitFor(() -> bob.states.contains("30089=打洞成功"), 10000));
        assertTrue((Integer) field(field(alice, "mediaChannel"), "mSubUdpPort") > 0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        assertTrue(bob.states.toString(), preview(camera, () -> bob.states.contains("30071=" + size.width + ":" + size.height)));
        assertTrue(Screens.waitFor(() -> aliceHeard.contains(2) && bobHeard.contains(1), 10000));
    }

    @Test
    public void viewingScreenShowsTheOtherSidesFrame() throws Exception {
        server.login("alice", "alice123");
        MediaPeer bob = peer("bob");
        String meetingID = bob.startMeeting();
        MeetingActivityPro screen = open(new Intent()
                .putExtra("meetingID", meetingID).putExtra("isShootingMode", false));
        X264Encoder encoder = shootAs(bob, meetingID, 320, 240);
        byte[] frame = frame(320, 240);
        assertTrue(Screens.waitFor(() -> {
            encoder.addYuvData(frame);
            return field(screen, "decodeVideoWidth").equals(320) && field(screen, "decodeVideoHeight").equals(240);
        }, 10000));
        encoder.stopEncode();
        assertShows(screen, R.id.parentView, "meeting-viewer");
    }

    /** The other side shoots with the software encoder, as the meeting screen does. */
    private X264Encoder shootAs(MediaPeer peer, String meetingID, int width, int height) throws Exception {
        MediaWorker shooter = peer.join(other, meetingID, true, null);
        X264Encoder encoder = new X264Encoder(other, shooter::inQueueVideoData);
        encoder.init(width, height);
        encoder.setYuvBuffer(new byte[width * height * 3 / 2]);
        encoder.start();
        return encoder;
    }

    /** The screen's PNG shows the frame of frame() in the view: bright left, dark right. */
    private static void assertShows(Activity screen, int viewId, String name) throws Exception {
        Screens.idle(100);
        View video = screen.findViewById(viewId);
        int[] at = new int[2];
        video.getLocationInWindow(at);
        byte[] png = Files.readAllBytes(Screens.png(screen, name).toPath());
        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        int y = at[1] + video.getHeight() / 2;
        assertTrue(Color.red(shot.getPixel(at[0] + video.getWidth() / 4, y)) > 180);
        assertTrue(Color.red(shot.getPixel(at[0] + video.getWidth() * 3 / 4, y)) < 60);
    }

    @Test
    public void desktopShareOfTheOtherSideIsShownWhenAccepted() throws Exception {
        server.login("alice", "alice123");
        MediaPeer bob = peer("bob");
        String meetingID = bob.startMeeting();
        shoot(new Intent().putExtra("meetingID", meetingID));
        MeetingActivityPro screen = MeetingActivityPro.instance;
        X264Encoder desktop = shootAs(bob, meetingID, 640, 480);
        bob.route(AppComm.loginSettings.userID, 1, 10, bob.streamID);
        // A screen younger than 2 s wakes up and asks 800 ms later.
        assertTrue(Screens.waitFor(() -> {
            Screens.idle(100);
            Dialog ask = ShadowDialog.getLatestDialog();
            return ask != null && ask.isShowing() && Screens.withText(ask.getWindow().getDecorView(), Defines.ALERT_BTN_YES) != null;
        }, 10000));
        Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Defines.ALERT_BTN_YES).performClick();
        View share = screen.findViewById(R.id.myDecodeView);
        byte[] frame = frame(640, 480);
        assertTrue(Screens.waitFor(() -> {
            desktop.addYuvData(frame);
            return share.getVisibility() == View.VISIBLE;
        }, 10000));
        for (int i = 0; i < 10; i++) {
            desktop.addYuvData(frame);
            Screens.waitFor(() -> false, 100);
        }
        desktop.stopEncode();
        assertShows(screen, R.id.myDecodeView, "meeting-desktop-share");
    }

    @Test
    public void offlineRecordingWritesAFileThatReadsBack() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "brirorio/offline/videos");
        Camera camera = shoot(new Intent().putExtra("record_mode", 50300));
        MeetingActivityPro screen = MeetingActivityPro.instance;
        View record = screen.findViewById(R.id.offlineRecordBtn);
        record.performClick();
        assertTrue(preview(camera, () -> dir.list() != null && dir.list().length > 0 && dir.listFiles()[0].length() > 2000));
        record.performClick();
        File file = dir.listFiles()[0];
        assertTrue(Screens.waitFor(() -> !((OfflineWorker) field(screen, "offlineWorker")).isWorking(), 5000));
        WvpFileReader reader = new WvpFileReader(file.getPath());
        reader.readHeader();
        MediaSample sample = reader.readData();
        while (sample._encodeType == 3) {
            sample = reader.readData();
        }
        // The first video sample starts with the sequence parameter set.
        assertEquals(1, sample._encodeType);
        assertEquals(0x67, sample._sampleData[4] & 0xff);
        reader.stopRead();
        assertTrue(file.getName().endsWith(WvpFileWriter.WVPF_FILE_SURFIX));
    }

    @Test
    public void textsAndPicturesGoBothWays() throws Exception {
        server.login("alice", "alice123");
        MediaPeer bob = peer("bob");
        String meetingID = bob.startMeeting();
        shoot(new Intent().putExtra("meetingID", meetingID));
        MeetingActivityPro screen = MeetingActivityPro.instance;
        bob.join(other, meetingID, false, null);

        EditText text = screen.findViewById(R.id.sendTextEdt);
        text.setText("hello bob");
        screen.findViewById(R.id.statusBarControlBtn).performClick();
        text.requestFocus();
        shadowOf(screen).setCurrentFocus(text);
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RouteMessageRequest textToBob = (RouteMessageRequest) bob.await(1041);
        assertEquals(1, textToBob.routeMessageType);
        assertEquals("hello bob", textToBob.content);

        bob.route(meetingID, 5, 1, "hello alice");
        assertTrue(Screens.waitFor(() -> Screens.texts(screen).contains("hello alice"), 10000));

        // Bob's picture shows in the message list; Alice opens it, draws on it and sends it back.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        bob.route(meetingID, 5, 2, bob.upload(meetingID, png.toByteArray(), ".png"));
        ListView messages = screen.findViewById(R.id.messageLv);
        assertTrue(Screens.waitFor(() -> messages.getCount() == 3, 10000));
        Screens.idle(100);
        View item = messages.getChildAt(2);
        String path = item.getTag(R.id.tag_second).toString().substring(4);
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(path).toPath()));
        messages.performItemClick(item, 2, 2);
        screen.findViewById(R.id.paintIv).performClick();
        Screens.idle(100);
        GraffitiView graffiti = find(screen.findViewById(R.id.imageLayout), GraffitiView.class);
        int middle = graffiti.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 2}}) {
            graffiti.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], graffiti.getWidth() * touch[1] / 2f, middle, 0));
        }
        bob.received.clear();
        screen.findViewById(R.id.picOkTv).performClick();
        RouteMessageRequest pictureToBob = (RouteMessageRequest) bob.await(1041);
        assertEquals(2, pictureToBob.routeMessageType);
        byte[] jpeg = bob.download(pictureToBob.content);
        Bitmap edited = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(64, edited.getWidth());
        assertTrue(Color.red(edited.getPixel(32, 4)) < 50);
        assertTrue(Color.red(edited.getPixel(32, 24)) > 100);
    }

    @Test
    public void remoteControlRunsOnlyAsThePermissionSettingsAllow() throws Exception {
        AppComm.videoSetting.remoteControlMode = 0;
        AppComm.videoSetting.remoteTakePicMode = 0;
        server.login("alice", "alice123");
        MediaPeer bob = peer("bob");
        String meetingID = bob.startMeeting();
        Camera back = shoot(new Intent().putExtra("meetingID", meetingID));
        MeetingActivityPro screen = MeetingActivityPro.instance;
        bob.join(other, meetingID, false, new MyDecodeVideoView(other));
        String alice = AppComm.loginSettings.userID;

        bob.route(alice, 1, 108, "");
        assertTrue(Screens.waitFor(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(back.getParameters().getFlashMode()), 10000));
        // Refused: the torch stays on, while a text sent after the command is shown.
        AppComm.videoSetting.remoteControlMode = 1;
        bob.route(alice, 1, 109, "");
        bob.route(alice, 1, 1, "after the torch");
        assertTrue(Screens.waitFor(() -> Screens.texts(screen).contains("after the torch"), 10000));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());

        // Switched to the front camera, the video goes on.
        AppComm.videoSetting.remoteControlMode = 0;
        bob.route(alice, 1, 112, "");
        assertTrue(Screens.waitFor(() -> field(field(field(screen, "myCameraManager"), "camera1Manager"), "mCamera") != back, 10000));
        Camera front = (Camera) field(field(field(screen, "myCameraManager"), "camera1Manager"), "mCamera");
        assertTrue(preview(front, () -> bob.states.contains("30071=640:480")));

        // The photo command takes a picture and sends it to the meeting as a picture message.
        bob.received.clear();
        bob.route(alice, 1, 110, "");
        RouteMessageRequest photo = (RouteMessageRequest) bob.await(1041);
        assertEquals(2, photo.routeMessageType);
        assertEquals(meetingID, photo.targetID);
    }

    @Test
    public void anotherOnlineUserIsInvitedFromTheUserList() throws Exception {
        server.login("alice", "alice123");
        MediaPeer bob = peer("bob");
        MediaPeer carol = peer("carol");
        String meetingID = bob.startMeeting();
        // The screen reads the meeting's users when its work starts, so bob is in the meeting first.
        bob.join(other, meetingID, false, null);
        shoot(new Intent().putExtra("meetingID", meetingID));
        MeetingActivityPro screen = MeetingActivityPro.instance;
        AdapterView<?> users = screen.findViewById(R.id.meetingUserLv);
        assertTrue(Screens.waitFor(() -> users.getAdapter().getCount() == 3, 10000));
        users.performItemClick(users.getAdapter().getView(2, null, users), 2, 2);
        ListView popup = shadowOf(Screens.app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_lv);
        assertTrue(Screens.waitFor(() -> popup.getAdapter() != null && popup.getAdapter().getCount() == 2, 10000));
        int field = AppComm.g_GroupList.get(0).getName().equals("Field") ? 0 : 1;
        popup.performItemClick(popup.getAdapter().getView(field, null, popup), field, field);
        assertTrue(Screens.waitFor(() -> popup.getAdapter().getCount() == 1, 10000));
        popup.performItemClick(popup.getAdapter().getView(0, null, popup), 0, 0);
        // listed as joining under her own name, before the footer row
        View joining = users.getAdapter().getView(users.getAdapter().getCount() - 2, null, users);
        assertEquals("Carol", ((UserInfo) joining.getTag(R.id.tag_user_info)).getDisplayName());
        MeetingInviteRequest invite = (MeetingInviteRequest) carol.await(1075);
        assertEquals(meetingID, invite.meetingID);
        assertEquals("alice", invite.sourceUserLoginName);
    }
}
