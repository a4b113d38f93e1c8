package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.brirorio.helpermaxsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/** Changing the password on the WVP stand-in, also when the main screen asks for it. */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        SharedPreferencesManager.putBoolean("is_hard_ware_checked", true);
        server = new TestServer();
        server.login("alice", "alice123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SetPasswordActivity submit(String old, String password, String confirm) {
        SetPasswordActivity activity = Screens.start(SetPasswordActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.old_password_edt)).setText(old);
        ((EditText) activity.findViewById(R.id.new_password_edt)).setText(password);
        ((EditText) activity.findViewById(R.id.confirm_password_edt)).setText(confirm);
        activity.findViewById(R.id.set_password_ok_btn).performClick();
        return activity;
    }

    @Test
    public void passwordChangeReachesTheServer() throws Exception {
        SetPasswordActivity empty = submit("alice123", "", "");
        assertEquals(empty.getString(R.string.cc_password_empty), ShadowToast.getTextOfLatestToast());
        SetPasswordActivity mismatch = submit("alice123", "secret1", "secret2");
        assertEquals(mismatch.getString(R.string.cc_password_mismatch), ShadowToast.getTextOfLatestToast());

        SetPasswordActivity changed = submit("alice123", "secret1", "secret1");
        String done = changed.getString(R.string.cc_password_changed);
        assertTrue(Screens.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(changed.isFinishing());
        AppComm.loginSettings.Load();
        assertEquals("secret1", AppComm.loginSettings.password);

        // the server now holds the new password: the old one is wrong
        SetPasswordActivity wrong = submit("alice123", "secret3", "secret3");
        String failed = wrong.getString(R.string.cc_password_change_failed, "原密码错误");
        assertTrue(Screens.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(wrong.isFinishing());
    }

    @Test
    public void mainScreenAsksForANewPasswordWhenTheServerWantsOne() throws Exception {
        AppComm.loginSettings.needResetPassword = true;
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        String ask = main.getString(R.string.alert_reset_password);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (Screens.withText(dialog.getWindow().getDecorView(), ask) != null) {
                Screens.withText(dialog.getWindow().getDecorView(), Defines.ALERT_BTN_YES).performClick();
            }
        }
        assertEquals(SetPasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppComm.loginSettings.Load();
        assertFalse(AppComm.loginSettings.needResetPassword);
    }
}
