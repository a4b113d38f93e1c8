package brirorio.helpermax.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.widget.ListView;

import com.brirorio.helpermaxsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import brirorio.AppComm;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.glass.activity.GlassMainActivity;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.activity.ApplicationActivity;
import brirorio.helpermax.activity.LocalMeetingActivity;
import brirorio.helpermax.activity.SettingActivity;
import brirorio.helpermax.lan.client.ClientManager;
import brirorio.helpermax.lan.service.ServerService;
import brirorio.helpermax.lan.service.ServerServiceTest;
import brirorio.testing.Screens;

/**
 * Starting LAN mode: the device side from the settings and from the HANLANG glasses' main screen,
 * the host side from 应用 → 局域网协助.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationsFragmentTest {
    private final List<Object> found = new CopyOnWriteArrayList<>();
    private Service host;

    @Before
    public void setUp() throws Exception {
        ServerServiceTest.loopbackLan();
        LocalMeetingActivity.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        ClientManager.getInstance().release();
        if (host != null) {
            host.onDestroy();
        }
        ServerServiceTest.awaitPortsFree();
    }

    @Test
    public void settingsStartTheDeviceAndTheHostConnectsAndInvitesIt() throws Exception {
        SettingActivity settings = Screens.start(SettingActivity.class, new Intent());
        settings.onChecked(R.id.setting_local_device_mode, 1);
        assertTrue(AppComm.baseSet.isLocalDeviceModeOn);

        ApplicationActivity apps = Screens.start(ApplicationActivity.class, new Intent());
        ListView items = apps.findViewById(R.id.applications_lv);
        items.performItemClick(items.getChildAt(1), 1, 1);
        host = Screens.followServices();
        assertTrue(host instanceof ServerService);
        AlertDialog devices = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = devices.getListView();
        assertTrue("device listed", Screens.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        assertEquals(android.os.Build.MODEL + "  127.0.0.1", list.getAdapter().getItem(0));

        shadowOf(devices).clickOnItem(0);
        Screens.followServices();
        assertTrue("host meeting opens", Screens.waitFor(
                () -> shadowOf(Screens.app()).peekNextStartedActivity() != null, 5000));
        Intent viewer = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(LocalMeetingActivity.class.getName(), viewer.getComponent().getClassName());
        assertNotNull(viewer.getStringExtra("channelID"));

        Screens.followServices();
        assertTrue("device accepts and opens its meeting", Screens.waitFor(
                () -> shadowOf(Screens.app()).peekNextStartedActivity() != null, 5000));
        Intent shooting = shadowOf(Screens.app()).getNextStartedActivity();
        assertTrue(shooting.getBooleanExtra("isShootingSide", false));
    }

    @Subscribe
    public void onEvent(EventBusMsg<?> msg) {
        if (msg.getCode() == 3101) {
            found.add(msg.getMessage());
        }
    }

    @Test
    public void theHanlangGlassesStartTheDevice() throws Exception {
        AppComm.loginSettings.deviceModelType = DeviceModelUtil.MODEL_HAN_LANG;
        ActivityController<GlassMainActivity> home =
                Robolectric.buildActivity(GlassMainActivity.class, new Intent()).setup();
        EventBus.getDefault().register(this);
        host = Robolectric.buildService(ServerService.class).create().get();
        try {
            assertTrue("device answers the host", Screens.waitFor(() -> !found.isEmpty(), 5000));
        } finally {
            EventBus.getDefault().unregister(this);
            // The HANLANG home refreshes every 5 s until it is destroyed; left open, it would
            // go on into later tests
            home.pause().stop().destroy();
        }
    }
}
