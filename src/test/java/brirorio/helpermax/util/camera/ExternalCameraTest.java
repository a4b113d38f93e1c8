package brirorio.helpermax.util.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.brirorio.helpermaxsdk.R;
import com.serenegiant.usb.UVCCamera;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.MainActivity;
import brirorio.helpermax.activity.MeetingActivityPro;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.usb.UsbDeviceMonitor;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.testing.MediaPeer;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/** External cameras through the app's camera manager, with devices attached through the USB shadow. */
@RunWith(RobolectricTestRunner.class)
public class ExternalCameraTest {
    private final List<Integer> events = new ArrayList<>();
    private final List<Object> states = new ArrayList<>();
    private final List<byte[]> frames = new ArrayList<>();
    private UVCCamera firstOpened;
    private MyCameraManager cameras;
    private Activity activity;
    private RelativeLayout layout;

    @Subscribe
    public void onEvent(EventBusMsg<?> msg) {
        if (msg.getCode() == 21001 || msg.getCode() == 21002) { // the USB events, not the audio engine's
            events.add(msg.getCode());
            // The camera the monitor opened first: the screen that switches to it on this event
            // starts its preview, then has the monitor open the device again.
            if (firstOpened == null) {
                firstOpened = AppComm.mUsbDeviceMonitor.muvcCamera;
            }
        }
    }

    @Before
    public void setUp() {
        AppComm.baseSet.isUsbCameraAttach = false;
        AppComm.baseSet.isMeCameraAttach = false;
        AppComm.baseSet.nowUsingCameraId = 0;
        AppComm.videoSetting.isSupportCamera2 = false;
        shadowOf(Screens.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // as LauncherActivity does at the start
        AppComm.mUsbDeviceMonitor = new UsbDeviceMonitor(AppComm.getContext());
        EventBus.getDefault().register(this);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new RelativeLayout(activity);
        SurfaceView usbView = new SurfaceView(activity);
        layout.addView(usbView);
        activity.setContentView(layout);
        cameras = new MyCameraManager(activity, (state, extra) -> states.add(state + ":" + extra),
                new GLSurfaceView(activity), usbView, layout);
        CameraParamters paramters = new CameraParamters();
        paramters.previewWidth = 640;
        paramters.previewHeight = 480;
        paramters.previewCallback = (data, camera) -> frames.add(data);
        cameras.setCameraParamters(paramters);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        AppComm.mUsbDeviceMonitor.mUsbMonitor.destroy();
    }

    /** A USB device of the given ids with one interface of the given class. */
    private static UsbDevice device(int vendorId, int productId, int interfaceClass) {
        return device(vendorId, productId, new UsbInterface(0, 0, null, interfaceClass, 0, 0));
    }

    private static UsbDevice device(int vendorId, int productId, UsbInterface usbInterface) {
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        return new UsbDevice.Builder("/dev/bus/usb/001/00" + (productId & 7), vendorId, productId, 0, 0, 0,
                null, null, "1.0", new UsbConfiguration[]{configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
    }

    private static void attach(UsbDevice device, boolean permitted) {
        Context app = Screens.app();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permitted);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        Screens.idle(10);
    }

    private static void detach(UsbDevice device) {
        Context app = Screens.app();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        Screens.idle(10);
    }

    private final UsbDevice uvc = device(0x0c45, 0x6366, 14);

    /** Attached and opened camera streams to the camera manager; switching back to the phone camera drops its frames. */
    @Test
    public void uvcCameraIsOpenedAndItsFramesReachThePreviewCallback() {
        attach(uvc, true);
        assertTrue(AppComm.baseSet.isUsbCameraAttach);
        assertEquals(List.of(21001), events);
        UVCCamera opened = AppComm.mUsbDeviceMonitor.muvcCamera;
        assertNotNull(opened);

        AppComm.baseSet.nowUsingCameraId = 2;
        cameras.resetCamera(2, true);
        assertTrue(states.contains("50205:640,480"));
        byte[] frame = new byte[640 * 480 * 3 / 2];
        frame[7] = 42;
        assertTrue(opened.frame(frame));
        assertEquals(1, frames.size());
        assertArrayEquals(frame, frames.get(0));

        AppComm.baseSet.nowUsingCameraId = 0;
        cameras.resetCamera(0, false);
        opened.frame(frame);
        assertEquals(1, frames.size());
    }

    private static long size(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            size += files[i].length();
        }
        return size;
    }

    /** A meeting started with the camera attached takes it as its source; an offline recording encodes its frames. */
    @Test
    public void meetingRecordsTheUvcCamera() throws Exception {
        attach(uvc, true);
        UVCCamera opened = AppComm.mUsbDeviceMonitor.muvcCamera;
        MeetingActivityPro meeting = Screens.start(MeetingActivityPro.class, new Intent().putExtra("record_mode", 50300));
        assertEquals(2, AppComm.baseSet.nowUsingCameraId);
        Screens.idle(1100); // the meeting starts the camera's preview a second later
        View record = meeting.findViewById(R.id.offlineRecordBtn);
        record.performClick();
        File videos = new File(Environment.getExternalStorageDirectory(), "brirorio/offline/videos");
        assertTrue(Screens.waitFor(() -> size(videos) > 0, 5000));
        long head = size(videos);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        assertTrue(Screens.waitFor(() -> opened.frame(frame) && size(videos) > head, 5000));
        // the recording's own start of the encoder went through: its timer runs
        assertEquals(View.INVISIBLE, meeting.findViewById(R.id.offlineSwitchCamera).getVisibility());
        record.performClick();
    }

    private interface InMeeting {
        void run(MeetingActivityPro meeting, MediaPeer bob) throws Exception;
    }

    /**
     * Opens alice's shooting screen in a meeting that bob watches and runs steps once its work has
     * started. The screen is closed after, as its running work would report into later tests.
     */
    private void inMeeting(InMeeting steps) throws Exception {
        AppComm.audioSettings.audioEncodeType = 3; // G.711, as MeetingMediaTest
        MediaPeer.microphone(i -> 0);
        TestServer server = new TestServer();
        MediaPeer bob = null;
        ActivityController<MeetingActivityPro> screen = null;
        try {
            server.login("alice", "alice123");
            bob = new MediaPeer("bob", "bob123");
            String meetingID = bob.startMeeting();
            screen = Robolectric.buildActivity(MeetingActivityPro.class, new Intent()
                    .putExtra("meetingID", meetingID).putExtra("isShootingMode", true)).setup();
            bob.join(activity, meetingID, false, new MyDecodeVideoView(activity));
            Thread encoder = ReflectionHelpers.getField(screen.get(), "x264Encoder");
            assertTrue(Screens.waitFor(encoder::isAlive, 10000));
            steps.run(screen.get(), bob);
        } finally {
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            if (bob != null) {
                bob.leave();
            }
            server.stop();
        }
    }

    /** The camera's frames reach bob as 640x480 video. */
    private static boolean framesReach(UVCCamera camera, MediaPeer bob) throws InterruptedException {
        byte[] frame = new byte[640 * 480 * 3 / 2];
        return Screens.waitFor(() -> camera.frame(frame) && bob.states.contains("30071=640:480"), 10000);
    }

    /** A meeting keeps running when the attached camera's preview starts after its work, and sends its frames. */
    @Test
    public void meetingSendsTheUvcCameraFramesToTheOtherMember() throws Exception {
        attach(uvc, true);
        UVCCamera opened = AppComm.mUsbDeviceMonitor.muvcCamera;
        inMeeting((meeting, bob) -> {
            Screens.idle(1100); // the preview starts a second later and reports 50205
            assertTrue(framesReach(opened, bob));
        });
    }

    /** A camera attached while the meeting uses the front camera becomes its source. */
    @Test
    public void cameraAttachedAfterTheFrontCameraSendsItsFrames() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        inMeeting((meeting, bob) -> {
            meeting.findViewById(R.id.switchCameraImg).performClick();
            assertEquals(1, AppComm.baseSet.nowUsingCameraId);
            Thread.sleep(5100); // a camera attached in the screen's first 5 s is not switched to
            attach(uvc, true);
            assertEquals(2, AppComm.baseSet.nowUsingCameraId);
            assertTrue(framesReach(firstOpened, bob));
        });
    }

    @Test
    public void refusedPermissionLeavesNoCamera() {
        attach(uvc, false);
        Screens.app().sendBroadcast(new Intent("com.serenegiant.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, uvc).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        Screens.idle(10);
        assertFalse(AppComm.baseSet.isUsbCameraAttach);
        assertNull(AppComm.mUsbDeviceMonitor.muvcCamera);
        assertTrue(events.isEmpty());
    }

    @Test
    public void cameraDetachedDuringPreviewIsDropped() throws InterruptedException {
        attach(uvc, true);
        AppComm.baseSet.nowUsingCameraId = 2;
        cameras.startPreview(2);
        Thread.sleep(2100); // the monitor posts 21001 and 21002 at most once in 2 s
        detach(uvc);
        assertFalse(AppComm.baseSet.isUsbCameraAttach);
        assertNull(AppComm.mUsbDeviceMonitor.muvcCamera);
        assertEquals(List.of(21001, 21002), events);
    }

    @Test
    public void meCameraIsLeftToItsOwnManager() {
        UsbDevice me = device(0x2bc5, 0x2E09, 14);
        attach(me, true);
        assertTrue(AppComm.baseSet.isMeCameraAttach);
        assertFalse(AppComm.baseSet.isUsbCameraAttach);
        assertNull(AppComm.mUsbDeviceMonitor.muvcCamera);

        AppComm.baseSet.nowUsingCameraId = 3;
        cameras.startPreview(3);
        // MECameraManager asks for storage and audio before it binds
        assertEquals(103, shadowOf(activity).getLastRequestedPermission().requestCode);
        detach(me);
        assertFalse(AppComm.baseSet.isMeCameraAttach);
    }

    /** MainActivity starts FLIR discovery in APP_MODE 80101; the SDK opens the attached device. */
    @Test
    public void thermalCameraIsHandedToTheSdkInMode80101() throws Exception {
        UsbInterface flirInterface = new UsbInterface(0, 0, null, 0xff, 0, 0);
        flirInterface.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 2, 512, 0), new UsbEndpoint(0x02, 2, 512, 0),
                new UsbEndpoint(0x83, 2, 512, 0), new UsbEndpoint(0x04, 2, 512, 0), new UsbEndpoint(0x85, 2, 512, 0)});
        UsbDevice flir = device(0x09CB, 0x1996, flirInterface);
        shadowOf((UsbManager) Screens.app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(flir, true);
        Defines.APP_MODE = 80101;
        try {
            Screens.start(MainActivity.class, new Intent());
            assertTrue(Screens.waitFor(() -> ShadowLog.getLogsForTag("Device").stream()
                    .anyMatch(log -> log.msg.equals("Opening USB device")), 5000));

            AppComm.baseSet.nowUsingCameraId = 4;
            cameras.startPreview(4);
            Screens.idle(100);
            // the plain native stand-in never reports the device ready: no thermal image is shown
            assertFalse(AppComm.baseSet.isFlirCameraAttach);
            assertEquals(1, layout.getChildCount());
        } finally {
            // Discovery stays on: closing the device waits for its USB reads, which the shadow
            // never ends.
            Defines.APP_MODE = 80100;
        }
    }
}
