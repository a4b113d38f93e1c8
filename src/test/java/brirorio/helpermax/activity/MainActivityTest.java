package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brirorio.helpermax.BuildConfig;
import com.brirorio.helpermaxsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.glass.activity.GlassToolsActivity;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/** The main screen's tabs, the contacts tab and the menu, logged in against the WVP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        SharedPreferencesManager.putBoolean("is_hard_ware_checked", true);
        server = new TestServer();
        server.login("alice", "alice123");
    }

    @After
    public void tearDown() {
        Defines.APP_MODE = 80100;
        server.stop();
    }

    @Test
    public void contactsTabShowsTheGroupsAndOpensOne() throws Exception {
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("Field"), 5000));
        assertTrue(Screens.texts(main).endsWith("\n通讯录\n收藏\n应用\n"));

        LinearLayout bottom = main.findViewById(R.id.bottom_layout);
        bottom.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(bottom.getChildAt(1).isSelected());

        ((ListView) main.findViewById(R.id.group_list_lv)).performItemClick(null, 2, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Field", open.getStringExtra("groupName"));
        assertEquals(AppComm.g_GroupList.get(1).getId(), open.getStringExtra("ownerID"));
    }

    @Test
    public void scheduleTabReplacesApplicationsInMode80102() throws Exception {
        Defines.APP_MODE = 80102;
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        assertTrue(Screens.texts(main).endsWith("\n通讯录\n收藏\n日程\n"));
        assertEquals(main.getString(R.string.app_name_sgm), ((TextView) main.findViewById(R.id.titleTv)).getText());
    }

    @Test
    public void failedGroupListRequestEndsInANetworkToast() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            AppComm.loginSettings.servicePort = closed.getLocalPort();
        }
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        String unavailable = main.getString(R.string.network_unavailable);
        assertTrue(Screens.waitFor(() -> unavailable.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(Screens.texts(main).contains("Support"));
    }

    @Test
    public void menuOpensSettingsGlassToolsAndAbout() throws Exception {
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        Class<?>[] screens = {SettingActivity.class, GlassToolsActivity.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            main.findViewById(R.id.settingBtn).performClick();
            ListView menu = shadowOf(Screens.app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_lv);
            menu.performItemClick(null, i, 0);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        AboutActivity about = Screens.start(AboutActivity.class, new Intent());
        assertTrue(Screens.texts(about).contains(about.getString(R.string.cc_about_device, Build.MODEL)));
        assertTrue(Screens.texts(about).contains(about.getString(R.string.cc_about_version, BuildConfig.VERSION_NAME)));
    }
}
