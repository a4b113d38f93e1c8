package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.brirorio.helpermaxsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brirorio.AppComm;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/** The user's own QR code carries the account and its settings to glasses. */
@RunWith(RobolectricTestRunner.class)
public class MyBarcodeActivityTest {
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

    @Test
    public void codeIsReadBackIntoTheSameSettings() throws Exception {
        AppComm.videoSetting.videoQulity = 0;
        AppComm.audioSettings.audioEncodeType = 30;
        AppComm.loginSettings.isAutoStart = true;
        AppComm.videoSetting.isArModeOn = false;
        AppComm.videoSetting.mimeType = 1;
        MyBarcodeActivity activity = Screens.start(MyBarcodeActivity.class, new Intent());
        assertTrue(Screens.texts(activity).contains("Alice(alice)"));
        String code = Screens.readQr((ImageView) activity.findViewById(R.id.my_barcode_iv));

        AppComm.videoSetting.videoQulity = 3;
        AppComm.audioSettings.audioEncodeType = 29;
        AppComm.loginSettings.isAutoStart = false;
        AppComm.videoSetting.isArModeOn = true;
        AppComm.videoSetting.mimeType = 0;
        AppComm.loginSettings.password = null;
        AppComm.whichQR = 0;
        AppComm.saveToSharedPreference(activity, code);
        assertEquals("127.0.0.1", AppComm.loginSettings.serviceAddress);
        assertEquals("alice", AppComm.loginSettings.userName);
        assertEquals("alice123", AppComm.loginSettings.password);
        assertEquals(0, AppComm.videoSetting.videoQulity);
        assertEquals(30, AppComm.audioSettings.audioEncodeType);
        assertTrue(AppComm.loginSettings.isAutoStart);
        assertFalse(AppComm.videoSetting.isArModeOn);
        assertEquals(1, AppComm.videoSetting.mimeType);
    }
}
