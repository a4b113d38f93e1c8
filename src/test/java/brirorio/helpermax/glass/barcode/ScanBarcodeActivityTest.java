package brirorio.helpermax.glass.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brirorio.helpermax.TestMyApplication;
import com.brirorio.helpermaxsdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import brirorio.AppComm;
import brirorio.helpermax.activity.LoginActivity;
import brirorio.helpermax.activity.MainActivity;
import brirorio.helpermax.glass.barcode.zxing.encode.EncodingHandler;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/** Settings codes read by the camera: ScanBarcodeActivity and AppComm.saveToSharedPreference. */
@RunWith(RobolectricTestRunner.class)
public class ScanBarcodeActivityTest {

    /** Touch-pad glasses (G200), which use the phone's screens in landscape. */
    public static class TouchPadApp extends TestMyApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setModel("G200");
            super.onCreate();
        }
    }

    @Before
    public void setUp() {
        SharedPreferencesManager.putBoolean("is_hard_ware_checked", true);
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * The camera of the screen's scanner sees one preview frame: the QR code of text, made by the
     * app's own encoder, or a blank frame when text is null. If the camera is not open yet, the
     * device's back camera (mounted like a phone's) is there and the screen's surface comes up.
     */
    public static void showCode(Activity screen, String text) throws Exception {
        Object scanManager = ReflectionHelpers.getField(screen, "scanManager");
        if (ReflectionHelpers.getField(scanManager, "camera") == null) {
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            back.orientation = 90;
            ShadowCamera.addCameraInfo(0, back);
            SurfaceView surfaceView = ReflectionHelpers.getField(scanManager, "surfaceView");
            for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surfaceView.getHolder());
            }
        }
        Camera camera = ReflectionHelpers.getField(scanManager, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 0xff);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        if (text != null) {
            // held in the middle of the scan frame
            int side = size.height * 7 / 12;
            int left = (size.width - side) / 2;
            int top = (size.height - side) / 2;
            Bitmap code = EncodingHandler.create2Code(text, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    nv21[(top + y) * size.width + left + x] = (byte) code.getPixel(x, y);
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    private ScanBarcodeActivity scanned(String text) throws Exception {
        ScanBarcodeActivity scan = Screens.start(ScanBarcodeActivity.class, new Intent());
        showCode(scan, text);
        assertTrue(Screens.waitFor(scan::isFinishing, 3000));
        return scan;
    }

    @Test
    @Config(application = TouchPadApp.class)
    public void touchPadGlassesLogInWithACodeFromTheLoginScreenInLandscape() throws Exception {
        TestServer server = new TestServer();
        try {
            LoginActivity login = Screens.start(LoginActivity.class, new Intent());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, login.getRequestedOrientation());
            login.findViewById(R.id.barcodeScanBtn).performClick();
            Intent request = shadowOf(login).getNextStartedActivity();
            ScanBarcodeActivity scan = Screens.start(ScanBarcodeActivity.class, request);
            showCode(scan, "CONNECT_SET|127.0.0.1|alice|alice123|1|0|0");
            assertTrue(Screens.waitFor(scan::isFinishing, 3000));
            assertEquals(ScanBarcodeActivity.RESULT_SETTINGS_READ, shadowOf(scan).getResultCode());

            shadowOf(login).receiveResult(request, shadowOf(scan).getResultCode(), null);
            Screens.followServices();
            assertTrue(Screens.waitFor(() -> AppComm.isOnline, 10000));
            Screens.idle(100);
            Intent next = shadowOf(login).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            MainActivity main = Screens.start(MainActivity.class, next);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        } finally {
            server.stop();
        }
    }

    @Test
    public void wifiAndBluetoothCodesAreStored() throws Exception {
        ScanBarcodeActivity wifi = scanned("WIFI_SET|0|Site|NONE|secret|NONE|NONE");
        assertEquals(ScanBarcodeActivity.RESULT_SETTINGS_READ, shadowOf(wifi).getResultCode());
        assertEquals(1, AppComm.whichQR);
        assertEquals("Site", AppComm.wifiSettings.SSID);
        assertEquals("secret", AppComm.wifiSettings.wifiPassword);

        ScanBarcodeActivity bluetooth = scanned("BLUETOOTH_SET|Headset|00:11:22:33:44:55");
        assertEquals(Activity.RESULT_OK, shadowOf(bluetooth).getResultCode());
        assertEquals("Headset", AppComm.bluetoothSettings.bluetoothName);
        assertEquals("00:11:22:33:44:55", AppComm.bluetoothSettings.bluetoothAddress);
    }

    @Test
    public void otherCodesAndUnreadableFramesKeepTheScannerGoing() throws Exception {
        ScanBarcodeActivity scan = Screens.start(ScanBarcodeActivity.class, new Intent());
        showCode(scan, "HELLO|1");
        String error = scan.getString(R.string.glass_error_barcode) + "HELLO|1";
        assertTrue(Screens.waitFor(() -> ShadowToast.showedToast(error), 3000));
        assertFalse(scan.isFinishing());
        showCode(scan, null);
        Screens.waitFor(() -> false, 300);
        assertFalse(scan.isFinishing());
        showCode(scan, "WIFI_SET|0|Site|NONE|secret|NONE|NONE");
        assertTrue(Screens.waitFor(scan::isFinishing, 3000));
    }
}
