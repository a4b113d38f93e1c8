package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.entity.SettingItemEntity;
import brirorio.helpermax.entity.AudioSettings;
import brirorio.helpermax.entity.BaseSet;
import brirorio.helpermax.service.BaseChannelService;
import brirorio.helpermax.util.SettingHelper;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.helpermax.util.tools.Util;
import brirorio.helpermax.video.entity.VideoSetting;
import brirorio.helpermax.widget.SettingItem;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/** The settings screen: its rows, the default contact, encryption, voice assistant, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        SharedPreferencesManager.putBoolean("is_hard_ware_checked", true);
        server = new TestServer();
        server.login("alice", "alice123");
        AppComm.baseSet.isDeveloperMode = true;
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SettingItem row(SettingActivity settings, int id) {
        ViewGroup rows = settings.findViewById(R.id.rl_setting_item);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Integer.valueOf(id).equals(rows.getChildAt(i).getTag())) {
                return (SettingItem) rows.getChildAt(i);
            }
        }
        return null;
    }

    private static RadioGroup choices(SettingItem row) {
        return (RadioGroup) ((LinearLayout) row.getChildAt(2)).getChildAt(0);
    }

    private static void choose(SettingActivity settings, int id, int position) {
        choices(row(settings, id)).getChildAt(position).performClick();
    }

    private static void click(String button) {
        Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
    }

    @Test
    public void eachRowSavesItsChoiceAndAReloadReadsItBack() throws Exception {
        SettingActivity settings = Screens.start(SettingActivity.class, new Intent());
        Map<Integer, Integer> chosen = new HashMap<>();
        for (SettingItemEntity entity : SettingHelper.getInstance(settings).getSettings(Defines.APP_MODE)) {
            int id = entity.getId();
            // encryption and local device mode have tests of their own; the lock-screen row keeps no value
            if (id == R.id.setting_encryt_type || id == R.id.setting_show_on_lock_screen
                    || id == R.id.setting_local_device_mode) {
                continue;
            }
            int position = (entity.getCheckedPosition() + 1) % entity.getChoiceArray().length;
            choose(settings, id, position);
            chosen.put(id, position);
        }
        assertTrue(chosen.size() > 15);

        AppComm.baseSet = new BaseSet(settings, true);
        AppComm.videoSetting = new VideoSetting(settings, true);
        AppComm.audioSettings = new AudioSettings(settings, true);
        for (SettingItemEntity entity : SettingHelper.getInstance(settings).getSettings(Defines.APP_MODE)) {
            if (chosen.containsKey(entity.getId())) {
                assertEquals(entity.getName(), chosen.get(entity.getId()).intValue(), entity.getCheckedPosition());
            }
        }
    }

    @Test
    public void rowInflatedFromALayoutHasNoIconAndNoChoices() {
        SettingItem row = new SettingItem(Screens.app(), Robolectric.buildAttributeSet().build());
        assertEquals(3, row.getChildCount());
    }

    @Test
    public void rowsLockedByTheServersUserConfigKeepTheirValue() throws Exception {
        AppComm.loginSettings.setUserConfigMap("14:1402");
        SettingActivity settings = Screens.start(SettingActivity.class, new Intent());
        int before = AppComm.baseSet.answerMode;
        choose(settings, R.id.setting_answer_mode, 1 - before);
        assertEquals(before, AppComm.baseSet.answerMode);
        assertEquals(before, new BaseSet(settings, true).answerMode);
    }

    @Test
    public void encryptionChangeIsSavedAndForcesANewLogin() throws Exception {
        SettingActivity settings = Screens.start(SettingActivity.class, new Intent());
        choose(settings, R.id.setting_encryt_type, 1);
        click(Defines.ALERT_BTN_NO);
        assertEquals(0, AppComm.baseSet.encryptionType);
        assertFalse(settings.isFinishing());
        choose(settings, R.id.setting_encryt_type, 1);
        click(Defines.ALERT_BTN_YES);
        assertEquals(11, new BaseSet(settings, true).encryptionType);
        assertTrue(settings.isFinishing());
        Intent logout = shadowOf(settings).peekNextStartedService();
        assertEquals(BaseChannelService.class.getName(), logout.getComponent().getClassName());
        assertEquals(405, logout.getIntExtra("command", 0));
        assertNull(AppComm.loginSettings.password);
    }

    /** Opens the default-contact popup, picks group GROUP and waits for USER among its users. */
    private static ListView pickGroup(SettingActivity settings, int group, String user) throws Exception {
        settings.findViewById(R.id.setdefault_Tv).performClick();
        assertTrue(Screens.waitFor(() -> AppComm.g_GroupList.size() == 2, 5000));
        ListView list = shadowOf(Screens.app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_lv);
        list.performItemClick(null, group, 0);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 1
                && Screens.withText(list.getAdapter().getView(0, null, list), user) != null, 5000));
        return list;
    }

    @Test
    public void defaultContactIsPickedAmongAGroupsOnlineUsers() throws Exception {
        server.loginElsewhere("bob", "bob123");
        SettingActivity settings = Screens.start(SettingActivity.class, new Intent());
        pickGroup(settings, 1, "Carol(carol)").performItemClick(null, 0, 0);
        assertEquals(settings.getString(R.string.notify_target_offline), ShadowToast.getTextOfLatestToast());
        assertEquals("", AppComm.loginSettings.defaultUserId);

        pickGroup(settings, 0, "Bob(bob)").performItemClick(null, 0, 0);
        assertEquals("Bob(bob)", ((TextView) settings.findViewById(R.id.userInfo_Tv)).getText().toString());
        AppComm.loginSettings.Load();
        assertEquals("bob", AppComm.loginSettings.defaultUserName);
        assertEquals(Util.getMd5("bob"), AppComm.loginSettings.defaultUserId);
        assertEquals(AppComm.g_GroupList.get(0).getId(), AppComm.loginSettings.defaultGroupID);
    }

    @Test
    public void voiceAssistantWaitsForTheOverlayPermission() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        SettingActivity settings = Screens.start(SettingActivity.class, new Intent());
        choose(settings, R.id.setting_voice_assist, 1);
        click(Defines.ALERT_BTN_YES);
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertFalse(new BaseSet(settings, true).isVoiceAssistantOpen);

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(ask, 0, null);
        assertTrue(new BaseSet(settings, true).isVoiceAssistantOpen);
        choose(settings, R.id.setting_voice_assist, 0);
        assertFalse(new BaseSet(settings, true).isVoiceAssistantOpen);
    }

    @Test
    public void localDeviceModeStartsAndStopsTheLanClient() throws Exception {
        SettingActivity settings = Screens.start(SettingActivity.class, new Intent());
        choose(settings, R.id.setting_local_device_mode, 1);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(new BaseSet(settings, true).isLocalDeviceModeOn);
        choose(settings, R.id.setting_local_device_mode, 0);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(new BaseSet(settings, true).isLocalDeviceModeOn);
    }

    @Test
    public void logoutAsksThenLeavesForTheLoginScreen() throws Exception {
        SettingActivity settings = Screens.start(SettingActivity.class, new Intent());
        settings.findViewById(R.id.logoutBtn).performClick();
        assertFalse(settings.isFinishing());
        click(Defines.ALERT_BTN_YES);
        assertNull(AppComm.loginSettings.password);
        assertTrue(settings.isFinishing());
        // the service logs out, opens the login form and ends the process (System.exit)
        assertEquals(405, shadowOf(settings).peekNextStartedService().getIntExtra("command", 0));
    }
}
