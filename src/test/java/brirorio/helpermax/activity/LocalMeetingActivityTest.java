package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.eventbus.entity.EventLANMsg;
import brirorio.helpermax.lan.bean.DeviceBean;
import brirorio.helpermax.lan.client.ClientManager;
import brirorio.helpermax.lan.service.ServerService;
import brirorio.helpermax.lan.service.ServerServiceTest;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.widget.adapter.MeetingUserListAdapter;
import brirorio.testing.Peer;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/**
 * The local meeting between a host (ServerService, LocalMeetingActivity as viewer) and a device
 * (ClientManager, LocalMeetingActivity as shooting side) on loopback. Both run in this JVM, where
 * a device would be another machine: before the device gets the invite, the static of the meeting
 * open on the host is cleared, as the device's own process would have none.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMeetingActivityTest {
    private final List<EventBusMsg<?>> events = new CopyOnWriteArrayList<>();
    private final List<Integer> lanEvents = new CopyOnWriteArrayList<>();
    private ServiceController<ServerService> host;
    private DeviceBean device;

    @Before
    public void setUp() throws Exception {
        ServerServiceTest.loopbackLan();
        LocalMeetingActivity.instance = null;
        // the GL encoder, as the hardware check leaves it on a device with one
        AppComm.videoSetting.codingForm = 1;
        AppComm.videoSetting.isSupportCamera2 = false;
        AppComm.baseSet.nowUsingCameraId = 0;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(Screens.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(Screens.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        EventBus.getDefault().register(this);
        host = Robolectric.buildService(ServerService.class).create();
        ClientManager.getInstance().init();
        device = connect();
    }

    @After
    public void tearDown() throws Exception {
        ClientManager.getInstance().release();
        host.destroy();
        EventBus.getDefault().unregister(this);
        ServerServiceTest.awaitPortsFree();
    }

    @Subscribe
    public void onEvent(EventBusMsg<?> msg) {
        events.add(msg);
    }

    @Subscribe
    public void onEvent(EventLANMsg msg) {
        lanEvents.add(msg.getCode());
    }

    private EventBusMsg<?> find(int code) {
        for (EventBusMsg<?> msg : events) {
            if (msg.getCode() == code) {
                return msg;
            }
        }
        return null;
    }

    private DeviceBean connect() throws InterruptedException {
        assertTrue(Screens.waitFor(() -> find(3101) != null, 5000));
        host.withIntent(new Intent().putExtra("command", ServerService.COMMAND_REQUEST_TCP_CONNECTION)
                .putExtra(ServerService.EXTRA_DEVICE_IP, "127.0.0.1")).startCommand(0, 1);
        assertTrue(Screens.waitFor(() -> find(3103) != null, 5000));
        return (DeviceBean) find(3103).getMessage();
    }

    /**
     * What ApplicationsFragment does when the user picks the connected device. Host and device
     * share this JVM's LocalMeetingActivity.instance: unless the device is to be in a meeting
     * already, the host's screen is not taken for the device's before the invite reaches it.
     */
    private LocalMeetingActivity hostInvites(boolean deviceInAMeeting) {
        LocalMeetingActivity viewer = Screens.start(LocalMeetingActivity.class, new Intent()
                .putExtra("isShootingSide", false).putExtra("channelID", device.getWvpChannelID()));
        if (!deviceInAMeeting) {
            LocalMeetingActivity.instance = null;
        }
        host.withIntent(new Intent().putExtra("command", ServerService.COMMAND_MEETING_INVITE)
                .putExtra(ServerService.EXTRA_WVP_CHANNEL_ID, device.getWvpChannelID())).startCommand(0, 1);
        return viewer;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The device's hardware H.264 encoder, for Robolectric's MediaCodec: each NV21 frame queued in
     * comes out as an H.264 key frame made by jcodec.
     */
    private static void hardwareEncoder() {
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 640 * 480,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    private int width;
                    private int height;

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        width = format.getInteger(MediaFormat.KEY_WIDTH);
                        height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        Picture picture = Picture.create(width, height, ColorSpace.YUV420J);
                        byte[][] planes = picture.getData();
                        for (int i = 0; i < width * height; i++) {
                            planes[0][i] = (byte) ((in.get() & 0xff) - 128);
                        }
                        for (int i = 0; i < width * height / 4; i++) {
                            planes[2][i] = (byte) ((in.get() & 0xff) - 128);
                            planes[1][i] = (byte) ((in.get() & 0xff) - 128);
                        }
                        out.put(H264Encoder.createH264Encoder().encodeFrame(picture, ByteBuffer.allocate(out.remaining())).getData());
                    }
                }));
    }

    private static GLSurfaceView glView(View view) {
        if (view instanceof GLSurfaceView) {
            return (GLSurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GLSurfaceView found = glView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void invitedDeviceSendsItsVideoToTheHostAndObeysItsRemoteControl() throws Exception {
        LocalMeetingActivity viewer = hostInvites(false);
        assertTrue("device opens its meeting",
                Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null, 5000));
        // HANLANG glasses encode their camera's preview frames with MediaCodec (the GL encoder of
        // other devices draws nothing under Robolectric)
        AppComm.loginSettings.deviceModelType = DeviceModelUtil.MODEL_HAN_LANG;
        hardwareEncoder();
        LocalMeetingActivity shooting = (LocalMeetingActivity) Screens.follow();
        assertTrue(shooting.getIntent().getBooleanExtra("isShootingSide", false));
        assertEquals("127.0.0.1", shooting.getIntent().getStringExtra("ipAddress"));

        // the system creates the preview surface; the device screen opens its camera on it
        GLSurfaceView surface = glView(shooting.getWindow().getDecorView());
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = (Camera) field(field(field(shooting, "myCameraManager"), "camera1Manager"), "mCamera");
        assertNotNull("device camera open", camera);

        View decoded = viewer.findViewById(R.id.myDecodeView);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        assertTrue("camera frame shown on the host", Screens.waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(frame.clone());
            return decoded.getVisibility() == View.VISIBLE;
        }, 10000));

        // remote control: the host's torch button lights the device's torch (1041 over 1111)
        Screens.idle(1000);
        viewer.findViewById(R.id.lightImg).performClick();
        assertTrue("torch on", Screens.waitFor(
                () -> Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()), 5000));

        // ending on the host (a HANLANG viewer too, which has no encoder) closes the device's
        // meeting, which stops its encoder
        exit(viewer);
        assertTrue(viewer.isFinishing());
        assertTrue("device meeting ends", Screens.waitFor(shooting::isFinishing, 15000));
    }

    /** Back, then yes in the confirmation, as the user ends the meeting. */
    private static void exit(LocalMeetingActivity screen) {
        screen.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), Defines.ALERT_BTN_YES);
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void deviceWhoseHostIsNotListeningYetConnectsOnceItListens() throws Exception {
        LocalMeetingActivity shooting = Screens.start(LocalMeetingActivity.class, new Intent()
                .putExtra("isShootingSide", true).putExtra("ipAddress", "127.0.0.1"));
        // its first connect finds nothing on the host's port
        Thread.sleep(300);
        try (ServerSocket hostSide = new ServerSocket(1112)) {
            hostSide.setSoTimeout(5000);
            hostSide.accept().close();
        }
        shooting.finish();
    }

    @Test
    public void deviceAlreadyInAMeetingRefusesTheInvite() throws Exception {
        LocalMeetingActivity viewer = hostInvites(true);
        assertTrue(Screens.waitFor(() -> {
            Screens.idle(200);
            return lanEvents.contains(7102);
        }, 5000));
        assertTrue(viewer.isFinishing());
        assertTrue(ShadowToast.showedToast("邀请失败:206"));
        assertNull(shadowOf(Screens.app()).peekNextStartedActivity());
    }

    @Test
    public void onlineUserInvitedFromTheViewersListGoesBeforeItsOnlyInviteButton() throws Exception {
        TestServer server = new TestServer();
        try {
            server.login("alice", "alice123");
            Peer carol = new Peer("carol", "carol123");
            LocalMeetingActivity viewer = Screens.start(LocalMeetingActivity.class, new Intent()
                    .putExtra("isShootingSide", false).putExtra("channelID", device.getWvpChannelID()));
            // the list opens with the invite button alone; it shows the groups, then Field's online user
            AdapterView<?> users = viewer.findViewById(R.id.meetingUserLv);
            users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
            ListView popup = shadowOf(Screens.app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_lv);
            assertTrue(Screens.waitFor(() -> popup.getAdapter() != null && popup.getAdapter().getCount() == 2, 10000));
            int field = AppComm.g_GroupList.get(0).getName().equals("Field") ? 0 : 1;
            popup.performItemClick(popup.getAdapter().getView(field, null, popup), field, field);
            assertTrue(Screens.waitFor(() -> popup.getAdapter().getCount() == 1, 10000));
            popup.performItemClick(popup.getAdapter().getView(0, null, popup), 0, 0);
            assertNotNull(carol.await(1075));
            List<UserInfo> listed = ((MeetingUserListAdapter) users.getAdapter()).getUserInfoList();
            assertTrue(Screens.waitFor(() -> listed.size() >= 2, 5000));
            assertEquals(2, listed.size());
            assertEquals("Carol", listed.get(0).getDisplayName());
            assertEquals("-1", listed.get(1).getId());
            exit(viewer);
        } finally {
            server.stop();
        }
    }
}
