package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.brirorio.helpermax.MyApplication;
import com.brirorio.helpermax.TestMyApplication;
import com.brirorio.helpermaxsdk.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import brirorio.AppComm;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.entity.LoginSettings;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.util.NewCoreConnectionTestUtil;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.helpermax.util.tools.Util;
import brirorio.sdk.LoginSession;
import brirorio.sdk.interfaces.LoginCallBack;
import brirorio.sdk.interfaces.StateCallback;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;
import brirorio.wvp.messages40.WvpMessage;
import brirorio.wvp.messages40._ResultCodes;

/** Logging in, staying online and logging out through BaseChannelService against the WVP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private TestServer server;
    private Service service;
    /** The codes of the EventBus messages the app posted. */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    /** The statuses the code passed to System.exit, refused so that the test JVM goes on. */
    private final List<Integer> exits = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        SharedPreferencesManager.putBoolean("is_hard_ware_checked", true);
        AppComm.isOnline = false;
        server = new TestServer();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(EventBusMsg<Object> event) {
        events.add(event.getCode());
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            // logs out as the app does, so that no re-login outlives the test
            AppComm.exitBaseService();
            Screens.followServices();
            Screens.waitFor(() -> !AppComm.isOnline, 5000);
        }
        EventBus.getDefault().unregister(this);
        server.stop();
        if (System.getSecurityManager() != null) {
            System.setSecurityManager(null);
        }
    }

    private void refuseExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
    }

    private LoginActivity submit(String address, String user, String password) throws Exception {
        LoginActivity login = Screens.start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.serverEdt)).setText(address);
        ((EditText) login.findViewById(R.id.userNameEdt)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEdt)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        service = Screens.followServices();
        return login;
    }

    private void logIn() throws Exception {
        submit(TestServer.HOST, "alice", "alice123");
        assertTrue(Screens.waitFor(() -> AppComm.isOnline, 10000));
    }

    private static String nextActivity() {
        Intent next = shadowOf(Screens.app()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String awaitNextActivity() throws InterruptedException {
        Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null, 10000);
        return nextActivity();
    }

    @Test
    public void formLogsInAndOpensTheMainScreen() throws Exception {
        submit(TestServer.HOST, "alice", "alice123");
        assertEquals(MainActivity.class.getName(), awaitNextActivity());
        assertTrue(AppComm.isOnline);
        assertEquals("Alice", AppComm.loginSettings.displayName);
        assertNotEquals("", AppComm.loginSettings.deviceID); // activated first: no device ID was stored
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheFormStays() throws Exception {
        LoginActivity login = submit(TestServer.HOST, "alice", "wrong");
        assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("用户名或密码错误"), 10000));
        assertFalse(AppComm.isOnline);
        assertNull(nextActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void unreachableServerShowsTheErrorAndTheFormStays() throws Exception {
        server.stop();
        LoginActivity login = submit(TestServer.HOST, "alice", "alice123");
        assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("java.net.ConnectException: Connection refused"), 10000));
        assertNull(nextActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyConnection() throws Exception {
        LoginActivity login = submit(TestServer.HOST, "alice", "");
        assertTrue(ShadowToast.showedToast(login.getString(R.string.check_login_form_infos)));
        assertNull(service);
    }

    @Test
    public void dataUriFillsTheFormAndLogsIn() throws Exception {
        shadowOf(Screens.app()).grantPermissions(new LauncherActivity().getPermissions());
        Activity screen = Screens.start(com.brirorio.helpermax.MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("helpermax://login?ip=127.0.0.1&username=alice&password=alice123")));
        while (!(screen instanceof LoginActivity)) {
            Screens.idle(1000);
            screen = Screens.follow();
        }
        assertEquals("alice", ((EditText) screen.findViewById(R.id.userNameEdt)).getText().toString());
        service = Screens.followServices();
        assertEquals(MainActivity.class.getName(), awaitNextActivity());
        assertTrue(AppComm.isOnline);
    }

    @Test
    public void staysOnlineInTheForegroundWithTheServersUserConfig() throws Exception {
        AppComm.baseSet.uploadMode = 1;
        logIn();
        assertTrue(Screens.waitFor(() -> shadowOf(service).getLastForegroundNotification() != null, 5000));
        assertEquals(0, AppComm.baseSet.uploadMode); // the stand-in's user config: TCP only
    }

    @Test
    public void secondLoginElsewhereSendsTheAppBackToTheLoginForm() throws Exception {
        logIn();
        refuseExit();
        new NewCoreConnectionTestUtil().login(TestServer.HOST, AppComm.loginSettings.servicePort, Util.getMd5("alice"),
                "alice", Util.getMd5("alice123"), "", 0, new WvpChannel.ChannelEventCallback() {
                    @Override
                    public void onReadMessage(WvpChannel channel, WvpMessage message) {
                    }
                });
        assertTrue(Screens.waitFor(() -> exits.contains(1), 10000));
        Intent back = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        Screens.start(LoginActivity.class, back);
        assertTrue(ShadowToast.showedToast(Screens.app().getString(R.string.login_account_elsewhere)));
    }

    @Test
    public void exitCommandLogsOutAndStopsTheService() throws Exception {
        logIn();
        AppComm.exitBaseService();
        Screens.followServices();
        assertTrue(Screens.waitFor(() -> events.contains(1002), 5000));
        assertFalse(AppComm.isOnline);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void sdkLogoutLogsOutReturnsToTheLoginFormAndExits() throws Exception {
        logIn();
        WifiManager.WifiLock wifiLock = ReflectionHelpers.getStaticField(AppComm.class, "m_WifiLock");
        assertTrue(wifiLock.isHeld());
        refuseExit();
        MyApplication.helperMaxClient.logout();
        try {
            Screens.followServices();
        } catch (SecurityException refused) {
            // System.exit(1), as the code ends the process after logging out
        }
        assertEquals(List.of(1), exits);
        // the app's release lets go of the wifi lock
        assertFalse(wifiLock.isHeld());
        assertEquals(LoginActivity.class.getName(), nextActivity());
        assertTrue(Screens.waitFor(() -> events.contains(1002), 5000));
        assertFalse(AppComm.isOnline);
    }

    /** Hands a broadcast to the receivers the manifest declares for it, as the system does. */
    private static void deliver(Intent intent) throws Exception {
        for (ResolveInfo receiver : Screens.app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(Screens.app(), intent);
        }
    }

    @Test
    public void bootStartsTheLauncherOnlyWhenAutoStartIsOn() throws Exception {
        LoginSettings settings = new LoginSettings(Screens.app(), true);
        settings.isAutoStart = false;
        settings.Save();
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(nextActivity());

        settings.isAutoStart = true;
        settings.Save();
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(LauncherActivity.class.getName(), nextActivity());
    }

    /** The SDK in another app: results of its login come by local broadcast. */
    public static class SdkHostApp extends TestMyApplication {
        @Override
        public String getPackageName() {
            return "com.example.host";
        }
    }

    @Test
    @Config(application = SdkHostApp.class)
    public void sdkLoginReportsByBroadcastAndLogsInAgainAfterADroppedLink() throws Exception {
        List<String> results = new CopyOnWriteArrayList<>();
        StateCallback callback = new StateCallback() {
            @Override
            public void onSuccess(int code, Object object) {
                results.add("success " + code);
            }

            @Override
            public void onError(int errorCode, Object object) {
                results.add("error " + errorCode + " " + object);
            }
        };
        MyApplication.helperMaxClient.setGlobalStateCallback((code, object) -> results.add("state " + code));
        MyApplication.helperMaxClient.login(TestServer.HOST, "alice", "", callback);
        assertEquals("error 1001 " + Screens.app().getString(R.string.check_login_form_infos), results.get(0));

        MyApplication.helperMaxClient.login(TestServer.HOST, "alice", "wrong", callback);
        service = Screens.followServices();
        assertTrue(Screens.waitFor(() -> results.contains("error 100 用户名或密码错误"), 10000));

        int timeout = WvpChannel.CHANNELS_DEFAULT_HEART_BEAT_TIME_OUT;
        int period = WvpChannel.CHANNELS_DEFAULT_LIVE_CHECK_SECONDS;
        // the stand-in beats every 5 s: a link silent for 6 s counts as dropped, looked at every 0.5 s
        WvpChannel.CHANNELS_DEFAULT_HEART_BEAT_TIME_OUT = 6000;
        WvpChannel.CHANNELS_DEFAULT_LIVE_CHECK_SECONDS = 500;
        try {
            MyApplication.helperMaxClient.login(TestServer.HOST, "alice", "alice123", callback);
            Screens.followServices();
            assertTrue(Screens.waitFor(() -> results.contains("success 1") && results.contains("state 1004"), 10000));

            results.clear();
            server.server.disconnect("alice");
            assertTrue(Screens.waitFor(() -> results.contains("state 1003") && results.contains("state 1004"), 20000));
            assertTrue(AppComm.isOnline);
        } finally {
            WvpChannel.CHANNELS_DEFAULT_HEART_BEAT_TIME_OUT = timeout;
            WvpChannel.CHANNELS_DEFAULT_LIVE_CHECK_SECONDS = period;
        }
    }

    /** After a scanned Wi-Fi code, signal changes are checked without holding up the screen. */
    @Test
    public void wifiFromAScannedCodeIsReportedConnectedWithoutBlockingTheScreen() throws Exception {
        LoginActivity login = Screens.start(LoginActivity.class, new Intent());
        AppComm.wifiSettings.SSID = "Site";
        AppComm.wifiSettings.wifiPassword = "secret";
        AppComm.wifiSettings.wifiType = 0;
        login.connectWifi(login);
        ConnectivityManager connectivity = login.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        long start = System.currentTimeMillis();
        login.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        Screens.idle(0);
        assertTrue(System.currentTimeMillis() - start < 2000);
        Screens.idle(4000);
        assertTrue(ShadowToast.showedToast("网络连接成功"));
    }

    /** A refused login, or one to a server older than the app supports, answers an error, and the
     * same client can then log in. */
    @Test
    public void sdkOwnLoginFillsTheLoginSession() throws Exception {
        LoginSession[] session = new LoginSession[1];
        int[] error = new int[1];
        LoginCallBack callBack = new LoginCallBack() {
            @Override
            public void onSuccess(int code, LoginSession loginSession) {
                session[0] = loginSession;
            }

            @Override
            public void onError(int errorCode, Object object) {
                error[0] = errorCode;
            }
        };
        MyApplication.helperMaxClient.Login(TestServer.HOST, "alice", "wrong", callBack);
        assertTrue(Screens.waitFor(() -> error[0] == _ResultCodes.LoginBad, 10000));
        assertNull(session[0]);
        // a server older than the app supports is an error, and the app stays offline
        server.server.serverVersion = "18.1";
        MyApplication.helperMaxClient.Login(TestServer.HOST, "alice", "alice123", callBack);
        assertTrue(Screens.waitFor(() -> error[0] == 51002, 10000));
        assertNull(session[0]);
        assertFalse(AppComm.isOnline);
        server.server.serverVersion = "18.103";
        MyApplication.helperMaxClient.Login(TestServer.HOST, "alice", "alice123", callBack);
        assertTrue(Screens.waitFor(() -> session[0] != null, 10000));
        assertEquals("Alice", session[0].getDisplayName());
        assertEquals(TestServer.HOST, session[0].getServiceAddress());
        assertTrue(AppComm.isOnline);
    }
}
