package brirorio.helpermax.glass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.brirorio.helpermax.TestMyApplication;
import com.brirorio.helpermaxsdk.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

import brirorio.AppComm;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.lan.client.ClientManager;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/**
 * Glasses without a screen to log in on (HANLANG, TYJS2): the home reads the account, Wi-Fi and
 * fast-call user from /sdcard/brirorio/user/userinfo.txt, joins the Wi-Fi, starts the LAN client,
 * logs in, and the fast-call key calls the fast-call user.
 */
@RunWith(RobolectricTestRunner.class)
public class GlassHeadlessTest {

    public static class HanlangApp extends TestMyApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setModel("RDK");
            super.onCreate();
        }
    }

    public static class Tyjs2App extends TestMyApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setModel("msm8953 for arm64");
            super.onCreate();
        }
    }

    private TestServer server;
    private ActivityController<GlassMainActivity> home;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(ClientManager.class, "instance", null);
        server = new TestServer();
        File dir = new File(Environment.getExternalStorageDirectory(), "brirorio/user");
        dir.mkdirs();
        try (FileWriter file = new FileWriter(new File(dir, "userinfo.txt"))) {
            file.write("serverAddress=127.0.0.1\nuserName=alice\nuserPwd=alice123\n"
                    + "wifiSSID=Site\nwifiPwd=secret\nfastCallUser=bob\n");
        }
    }

    @After
    public void tearDown() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        ClientManager.getInstance().release();
        server.stop();
    }

    /** The home of a start: set up from the file, logged in. */
    private GlassMainActivity start() throws Exception {
        home = Robolectric.buildActivity(GlassMainActivity.class, new Intent()).setup();
        Screens.followServices();
        assertTrue(Screens.waitFor(() -> AppComm.isOnline, 10000));
        assertEquals("alice", AppComm.loginSettings.userName);
        assertTrue(Screens.waitFor(() -> GlassMainTest.joined("\"Site\""), 10000));
        // the LAN client was started
        assertNotNull(ReflectionHelpers.getField(ClientManager.getInstance(), "tcpClient"));
        return home.get();
    }

    /** bob is not online: the server's answer to the fast call is shown. */
    private void assertFastCallAnswered(GlassMainActivity screen) throws InterruptedException {
        String offline = screen.getString(R.string.notify_target_offline);
        assertTrue(Screens.waitFor(() -> ShadowToast.showedToast(offline), 5000));
    }

    @Test
    @Config(application = HanlangApp.class)
    public void hanlangFastCallKeyCallsTheFastCallUser() throws Exception {
        GlassMainActivity screen = start();
        EventBus.getDefault().post(new EventBusMsg<>(52000, ""));
        assertFastCallAnswered(screen);
    }

    @Test
    @Config(application = Tyjs2App.class)
    public void tyjs2VolumeKeyCallsTheFastCallUser() throws Exception {
        GlassMainActivity screen = start();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertFastCallAnswered(screen);
    }
}
