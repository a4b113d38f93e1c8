package brirorio.helpermax.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.brirorio.helpermaxsdk.R;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.MainActivity;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/** An update the server offers is downloaded over HTTP and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPopupWindowTest {
    private static final byte[] APK = new byte[100 * 1024];
    private TestServer server;
    private HttpServer web;

    @Before
    public void setUp() throws Exception {
        SharedPreferencesManager.putBoolean("is_hard_ware_checked", true);
        server = new TestServer();
        server.login("alice", "alice123");
        web = HttpServer.create(new InetSocketAddress(TestServer.HOST, 0), 0);
        web.createContext("/helpermax.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(APK);
            }
        });
        web.start();
        // Each test gets its own external storage folder (a device has one), which FileProvider
        // would keep from the first test that used it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        web.stop(0);
        server.stop();
    }

    /** Offers the file at PATH of the web server as an update and accepts it on the main screen. */
    private MainActivity acceptUpdate(String path) throws Exception {
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        server.server.offerUpdate("[Remote]http://127.0.0.1:" + web.getAddress().getPort() + path, "HelperMax 2.0");
        Dialog[] offer = new Dialog[1];
        assertTrue(Screens.waitFor(() -> {
            Screens.idle(100); // the service hands the event on after a second
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && Screens.withText(dialog.getWindow().getDecorView(), "HelperMax 2.0") != null) {
                    offer[0] = dialog;
                }
            }
            return offer[0] != null;
        }, 5000));
        Screens.withText(offer[0].getWindow().getDecorView(), Defines.ALERT_BTN_YES).performClick();
        return main;
    }

    @Test
    public void offeredUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        MainActivity main = acceptUpdate("/helpermax.apk");
        NumberProgressBar progress = shadowOf(Screens.app()).getLatestPopupWindow().getContentView().findViewById(R.id.progressBar);
        assertTrue(Screens.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(100, progress.getProgress());

        File[] saved = new File(Environment.getExternalStorageDirectory(), "brirorio/update").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(APK, Files.readAllBytes(saved[0].toPath()));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.brirorio.helpermax.fileprovider/brirorio/update/" + saved[0].getName(),
                install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // before it, the system screen that lets this app install packages
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(shadowOf(Screens.app()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void onGlxssGlassesTheInstallerOpensStraightAway() throws Exception {
        MainActivity main = acceptUpdate("/helpermax.apk");
        AppComm.loginSettings.deviceModelType = DeviceModelUtil.MODEL_GLXSS;
        assertTrue(Screens.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void failedDownloadSaysSoAndClosesThePopup() throws Exception {
        acceptUpdate("/missing.apk");
        assertTrue(Screens.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(shadowOf(Screens.app()).getLatestPopupWindow().isShowing());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "brirorio/update").listFiles();
        assertTrue(saved == null || saved.length == 0);
    }
}
