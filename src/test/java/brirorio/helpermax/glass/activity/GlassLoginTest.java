package brirorio.helpermax.glass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brirorio.helpermax.StartTest;
import com.brirorio.helpermaxsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import brirorio.AppComm;
import brirorio.helpermax.glass.barcode.ScanBarcodeActivityTest;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/** The glasses' log-in screen (GLXSS): typed on its first page, by QR code on its second. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.GlassesApp.class)
public class GlassLoginTest {
    private TestServer server;
    private GlassLoginActivity login;

    @Before
    public void setUp() throws Exception {
        SharedPreferencesManager.putBoolean("is_hard_ware_checked", true);
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA);
        server = new TestServer();
        login = Screens.start(GlassLoginActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Turns to the scan page and holds a code made by the app's encoder before the camera. */
    private void scan(String text) throws Exception {
        login.findViewById(R.id.left_mark).performClick();
        ScanBarcodeActivityTest.showCode(login, text);
    }

    @Test
    public void aLoginCodeLogsInAndTheHomeShowsTheOnlineState() throws Exception {
        scan("CONNECT_SET|127.0.0.1|alice|alice123|0|0|0");
        assertTrue(Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedService() != null, 3000));
        Screens.followServices();
        assertTrue(Screens.waitFor(() -> AppComm.isOnline, 10000));
        Screens.idle(100);
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        ActivityController<GlassMainActivity> home = Robolectric.buildActivity(GlassMainActivity.class, next).setup();
        assertEquals(TestServer.HOST, ((TextView) home.get().findViewById(R.id.serverAddressTv)).getText().toString());
        assertEquals(home.get().getString(R.string.user_online), ((TextView) home.get().findViewById(R.id.userStateTv)).getText().toString());
        assertTrue(AppComm.loginSettings.isRememberPwd);
        home.pause().stop().destroy();
    }

    @Test
    public void aCodeOfAnotherKindIsReportedAndScanningGoesOn() throws Exception {
        scan("HELLO");
        String error = login.getString(R.string.glass_error_barcode) + "HELLO";
        assertTrue(Screens.waitFor(() -> ShadowToast.showedToast(error), 3000));
        ScanBarcodeActivityTest.showCode(login, "CONNECT_SET|127.0.0.1|alice|alice123|0|0|0");
        assertTrue(Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedService() != null, 3000));
    }

    @Test
    public void aTypedWrongPasswordIsRefused() throws Exception {
        ((EditText) login.findViewById(R.id.serverEdt)).setText(TestServer.HOST);
        ((EditText) login.findViewById(R.id.userNameEdt)).setText("Alice ");
        ((EditText) login.findViewById(R.id.passwordEdt)).setText("wrong");
        login.findViewById(R.id.loginBtn).performClick();
        Screens.followServices();
        // the server's refusal is shown
        assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("用户名或密码错误"), 10000));
        assertFalse(AppComm.isOnline);
        assertFalse(login.isFinishing());
    }
}
