package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brirorio.helpermaxsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import brirorio.AppComm;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/** Logging in from the phone form through BaseChannelService against the WVP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        SharedPreferencesManager.putBoolean("is_hard_ware_checked", true);
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity submit(String address, String user, String password) throws Exception {
        LoginActivity login = Screens.start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.serverEdt)).setText(address);
        ((EditText) login.findViewById(R.id.userNameEdt)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEdt)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        Screens.followServices();
        return login;
    }

    @Test
    public void formLogsInAndOpensTheMainScreen() throws Exception {
        LoginActivity login = submit(TestServer.HOST, "alice", "alice123");
        assertTrue(Screens.waitFor(() -> AppComm.isOnline, 10000));
        Screens.idle(100);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Alice", AppComm.loginSettings.displayName);
    }
}
