package brirorio.helpermax.glass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import brirorio.AppComm;
import brirorio.helpermax.activity.CallWakeUpActivity;
import brirorio.helpermax.glass.barcode.ScanBarcodeActivity;
import brirorio.helpermax.glass.barcode.ScanBarcodeActivityTest;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/** The glasses' home (GLXSS): its state, its pages and the contacts reached by keys. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.GlassesApp.class)
public class GlassMainTest {
    private TestServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SharedPreferencesManager.putBoolean("is_hard_ware_checked", true);
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        server = new TestServer();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    /** Opens the home; it is closed after the test, which stops its refresh timer. */
    private GlassMainActivity home() {
        ActivityController<GlassMainActivity> home = Robolectric.buildActivity(GlassMainActivity.class, new Intent()).setup();
        opened.add(home);
        return home.get();
    }

    /** The home with alice's account saved, logged in by itself. */
    private GlassMainActivity homeOnline() throws Exception {
        AppComm.loginSettings.serviceAddress = TestServer.HOST;
        AppComm.loginSettings.userName = "alice";
        AppComm.loginSettings.password = "alice123";
        GlassMainActivity home = home();
        Screens.followServices();
        assertTrue(Screens.waitFor(() -> AppComm.isOnline, 10000));
        Screens.idle(100);
        return home;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Screens.start(type, next);
    }

    /** A key press; the lists ignore keys within 200 ms of the last one, so a finger waits. */
    static void press(Activity screen, int keyCode) throws InterruptedException {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Thread.sleep(210);
        Screens.idle(100);
    }

    static boolean listed(Activity screen, int listId) throws InterruptedException {
        return Screens.waitFor(() -> ((ListView) screen.findViewById(listId)).getAdapter().getCount() > 0, 5000);
    }

    /** A swipe from right to left across the touch pad, to the next page. */
    static void swipeLeft(Activity screen) {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 100, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 100, 0));
    }

    @Test
    public void savedAccountLogsInAndKeysLeadThroughGroupsAndUsersToACall() throws Exception {
        GlassMainActivity home = homeOnline();
        assertEquals(TestServer.HOST, ((TextView) home.findViewById(R.id.serverAddressTv)).getText().toString());
        assertEquals("alice", ((TextView) home.findViewById(R.id.userNameTv)).getText().toString());
        assertEquals(home.getString(R.string.user_online), ((TextView) home.findViewById(R.id.userStateTv)).getText().toString());

        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        GlassGroupListActivity groups = next(home, GlassGroupListActivity.class);
        assertTrue(listed(groups, R.id.group_list_lv));
        press(groups, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(groups, KeyEvent.KEYCODE_ENTER);
        GlassUserListActivity users = next(groups, GlassUserListActivity.class);
        assertEquals("Field", ((TextView) users.findViewById(R.id.group_name_tv)).getText().toString());
        assertTrue(listed(users, R.id.user_list_lv));
        press(users, KeyEvent.KEYCODE_ENTER);
        Intent call = shadowOf(users).getNextStartedActivity();
        assertEquals(CallWakeUpActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("carol", call.getStringExtra("targetName"));
    }

    @Test
    public void withNoSavedServerTheHomeAsksForACode() throws Exception {
        GlassMainActivity home = home();
        assertTrue(ShadowToast.showedToast(home.getString(R.string.glass_notify_no_user_info)));
        assertEquals("--", ((TextView) home.findViewById(R.id.serverAddressTv)).getText().toString());
        assertEquals(home.getString(R.string.user_offline), ((TextView) home.findViewById(R.id.userStateTv)).getText().toString());
        assertTrue(shadowOf(Screens.app()).getNextStartedService() == null);
    }

    @Test
    public void settingsPageReadsAWifiCodeAndJoinsTheNetwork() throws Exception {
        GlassMainActivity home = homeOnline();
        swipeLeft(home);
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent request = shadowOf(home).getNextStartedActivity();
        ScanBarcodeActivity scan = Screens.start(ScanBarcodeActivity.class, request);
        ScanBarcodeActivityTest.showCode(scan, "WIFI_SET|0|Site|NONE|secret|NONE|NONE");
        assertTrue(Screens.waitFor(scan::isFinishing, 3000));
        shadowOf(home).receiveResult(request, shadowOf(scan).getResultCode(), null);
        assertTrue(Screens.waitFor(() -> joined("\"Site\""), 10000));
    }

    @Test
    public void wifiTurnedOffRejoinsTheSavedNetwork() throws Exception {
        AppComm.wifiSettings.SSID = "Site";
        AppComm.wifiSettings.wifiPassword = "secret";
        AppComm.wifiSettings.wifiType = 0;
        GlassMainActivity home = homeOnline();
        wifi().setWifiEnabled(false);
        home.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertTrue(Screens.waitFor(() -> joined("\"Site\""), 10000));
    }

    @Test
    public void bluetoothPageListsDevicesAndSavesThePickedOne() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setName("Headset");
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
        GlassMainActivity home = homeOnline();
        swipeLeft(home);
        swipeLeft(home);
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        GlassBluetoothListActivity list = next(home, GlassBluetoothListActivity.class);
        ListView devices = list.findViewById(R.id.bluetooth_device_lv);
        shadowOf(devices).performItemClick(0);
        assertEquals("Headset", AppComm.bluetoothSettings.bluetoothName);
        assertEquals("00:11:22:33:44:55", AppComm.bluetoothSettings.bluetoothAddress);
        assertTrue(list.isFinishing());
    }

    private static WifiManager wifi() {
        return (WifiManager) Screens.app().getSystemService(Context.WIFI_SERVICE);
    }

    static boolean joined(String ssid) {
        for (WifiConfiguration network : wifi().getConfiguredNetworks()) {
            if (ssid.equals(network.SSID)) {
                return true;
            }
        }
        return false;
    }
}
