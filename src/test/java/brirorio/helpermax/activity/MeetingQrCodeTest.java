package brirorio.helpermax.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brirorio.helpermaxsdk.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import brirorio.AppComm;
import brirorio.testing.MediaPeer;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;
import brirorio.yunnantaian.dialog.SelfCheckNotifyDialog;
import firecheck.FireCheckServer;

/**
 * Codes seen by the meeting camera: the decode thread gets the preview frames (as the camera's
 * preview callback hands them) and the meeting acts on what it reads, against the stand-in of the
 * fire-inspection service (its host names mapped to 127.0.0.1 by the test JVM's hosts file).
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingQrCodeTest {
    private static final File DATA = new File("stubs/firecheck/data.json");
    private FireCheckServer fire;
    private TestServer server;
    private MeetingActivityPro meeting;

    @Before
    public void setUp() throws Exception {
        fire = new FireCheckServer(DATA, new File("target/firecheck-files"));
        fire.start("127.0.0.1", 850, 80);
        AppComm.baseSet.isActiveBarcodeDetection = true;
        AppComm.videoSetting.isSupportCamera2 = false;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(Screens.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        server = new TestServer();
        server.login("alice", "alice123");
        meeting = Screens.start(MeetingActivityPro.class, new Intent()
                .putExtra("meetingID", new MediaPeer("bob", "bob123").startMeeting()).putExtra("isShootingMode", true));
    }

    @After
    public void tearDown() {
        fire.stop();
        server.stop();
    }

    /** A 640x480 NV21 preview frame showing the code. */
    private static byte[] frame(Writer writer, BarcodeFormat format, String text, int width, int height) throws Exception {
        BitMatrix code = writer.encode(text, format, width, height);
        int w = 640, h = 480, left = (w - code.getWidth()) / 2, top = (h - code.getHeight()) / 2;
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int cx = x - left, cy = y - top;
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                frame[y * w + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    /** Shows the QR code to the camera until the meeting reacts. */
    private boolean showQr(String text, BooleanSupplier reacted) throws Exception {
        return show(frame(new QRCodeWriter(), BarcodeFormat.QR_CODE, text, 400, 400), reacted);
    }

    /** Hands the frame to the decode thread, as the preview callback does, a frame each 250 ms. */
    private boolean show(byte[] frame, BooleanSupplier reacted) throws InterruptedException {
        return Screens.waitFor(() -> {
            Screens.idle(250);
            meeting.simpleDecodeThread.addData(frame);
            return reacted.getAsBoolean();
        }, 10000);
    }

    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private boolean shows(String text) {
        return Screens.texts(meeting).contains(text);
    }

    @Test
    public void fireEngineCodeShowsTheCheckResult() throws Exception {
        assertTrue(showQr("TAIAN_fireEngineCheck_FG001", () -> shows("12个")));
        assertTrue(shows("各种回路共"));
        assertTrue(shows("报警联动设备"));
        assertTrue(shows("48个"));
        assertTrue(shows("GST联网是否安装"));
    }

    @Test
    public void unknownCodesAreRefusedWithTheServicesMessage() throws Exception {
        assertTrue(showQr("TAIAN_fireEngineCheck_FG404", () -> toasted("未找到该消防主机")));
        assertFalse(shows("各种回路共"));
        // scanning goes on: the next code is read
        assertTrue(showQr("KEYAREA_0404&235", () -> toasted("未找到该自检任务")));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SelfCheckNotifyDialog);
    }

    /** A key of the glasses' pad pressed on the self-check dialog. */
    private static void press(Dialog dialog, int... keys) {
        for (int key : keys) {
            dialog.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            Screens.idle(100);
        }
    }

    @Test
    public void selfCheckCodeLoadsTheTaskAndSubmitsTheAbnormalItemWithItsPicture() throws Exception {
        // the system creates the preview surface; the meeting opens its camera on it
        for (SurfaceHolder.Callback callback : shadowOf(glView(meeting.getWindow().getDecorView())).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(null);
        }
        assertTrue(showQr("KEYAREA_0001&235", () -> ShadowDialog.getLatestDialog() instanceof SelfCheckNotifyDialog));
        Dialog check = ShadowDialog.getLatestDialog();
        TextView title = check.findViewById(R.id.tv_title);
        TextView content = check.findViewById(R.id.tv_content);
        assertTrue("tracker picture shown", Screens.waitFor(() -> "请前往下图所示位置开始作业".equals(title.getText().toString()), 10000));
        File tracker = new File(Environment.getExternalStorageDirectory(), "brirorio/tracker/TRACKER_TAIANTC01.png");
        assertArrayEquals(Files.readAllBytes(new File(DATA.getParentFile(), "material/tracker_101.png").toPath()),
                Files.readAllBytes(tracker.toPath()));

        // down, enter: on to the column's questions; the first is passed as normal
        press(check, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        assertEquals("2.自检功能正常", content.getText().toString());
        // left: abnormal; up, enter: take its picture
        press(check, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER);
        Screens.idle(3500);
        // enter: next (done), enter: submit
        press(check, KeyEvent.KEYCODE_ENTER);
        assertEquals("提交", ((TextView) check.findViewById(R.id.tv_next_btn)).getText().toString());
        press(check, KeyEvent.KEYCODE_ENTER);
        assertTrue("submitted", Screens.waitFor(() -> !fire.submissions.isEmpty(), 10000));
        JSONObject abnormal = fire.submissions.get(0).getJSONArray("columnList").getJSONObject(0)
                .getJSONArray("abnormalInfoList").getJSONObject(0);
        assertEquals("Q1012", abnormal.getString("questionId"));
        String url = abnormal.getJSONArray("fileList").getJSONObject(0).getString("fileUrl");
        File picture = new File(abnormal.getString("des"));
        assertTrue(url, url.startsWith(FireCheckServer.RESOURCE) && url.endsWith(picture.getName()));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(fire.upload(picture.getName()).toPath()));
        assertTrue(Screens.waitFor(() -> toasted("提交成功"), 5000));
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
    public void otherQrTextDownloadsTheFileAndShowsIt() throws Exception {
        View picture = meeting.findViewById(R.id.imageLayout);
        assertTrue(showQr(FireCheckServer.RESOURCE + "manual.png", () -> picture.getVisibility() == View.VISIBLE));
        File saved = new File(Environment.getExternalStorageDirectory(), "brirorio/faceinfo/img/manual.png");
        assertArrayEquals(Files.readAllBytes(new File(DATA.getParentFile(), "material/manual.png").toPath()),
                Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void barcodeShowsItsPictureFromTheDevice() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "brirorio/barcode/img");
        dir.mkdirs();
        Files.copy(new File(DATA.getParentFile(), "material/manual.png").toPath(), new File(dir, "6901234567892.jpg").toPath());
        View picture = meeting.findViewById(R.id.imageLayout);
        byte[] frame = frame(new Code128Writer(), BarcodeFormat.CODE_128, "6901234567892", 500, 120);
        assertTrue(show(frame, () -> picture.getVisibility() == View.VISIBLE));
    }
}
