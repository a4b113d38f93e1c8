package brirorio.iflytech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.VoiceWakeuper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.CallWakeUpActivity;
import brirorio.helpermax.activity.MainActivity;
import brirorio.helpermax.activity.MeetingActivityPro;
import brirorio.helpermax.activity.SettingActivity;
import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.eventbus.entity.EBMsgVoiceCommand;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.eventbus.entity.VoiceCommandEvent;
import brirorio.helpermax.glass.demo.DeviceInstructionActivity;
import brirorio.helpermax.glass.demo.GifFileActivity;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/**
 * The voice assistant: switched on in the settings, woken by its wake word, then a phrase handed
 * to the recognizer stand-in as the user's speech.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {
    private TestServer server;
    private final List<Object> posted = new ArrayList<>();

    @Subscribe
    public void on(Object event) {
        posted.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // a new process: a new speech manager, whose engine has not failed before, and no
        // recognizer of an earlier test listening
        ReflectionHelpers.setStaticField(SpeechRecognizer.class, "sListening", null);
        ReflectionHelpers.setStaticField(FlyTecManager.class, "flyTecManager", null);
        ReflectionHelpers.setStaticField(FlyTecManager.class, "initialized", true);
        EventBus.getDefault().register(this);
        // The build leaves the publisher's app id of the speech SDK empty; a test one stands in.
        SpeechUtility.createUtility(Screens.app(), "appid=test");
        SharedPreferencesManager.putBoolean("is_hard_ware_checked", true);
        // The switch is listed in developer mode.
        AppComm.baseSet.isDeveloperMode = true;
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SettingActivity switchOn() {
        SettingActivity settings = Screens.start(SettingActivity.class, new Intent());
        View item = settings.getWindow().getDecorView().findViewWithTag(R.id.setting_voice_assist);
        ((RadioButton) item.findViewWithTag(1)).performClick();
        return settings;
    }

    /** Switched on with the overlay permission, then logged in as alice. */
    private void assistantOnAndLoggedIn() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        switchOn();
        Screens.followServices();
        AppComm.loginSettings.serviceAddress = TestServer.HOST;
        AppComm.loginSettings.userName = "alice";
        AppComm.loginSettings.password = "alice123";
        AppComm.letServiceDoLogin();
        Screens.followServices();
        assertTrue(Screens.waitFor(() -> AppComm.isOnline, 10000));
        // the contact grammar is rebuilt from the server's users
        File grammar = new File(Environment.getExternalStorageDirectory(), "brirorio/flytec/grammer/call.bnf");
        assertTrue(Screens.waitFor(() -> read(grammar).contains("Bob|"), 5000));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Says the wake word, waits for the greeting, then says phrase. */
    private void wakeAndSay(String phrase) throws Exception {
        assertTrue(VoiceWakeuper.hear(0, 2000));
        say(phrase);
    }

    private void say(String phrase) throws Exception {
        assertTrue(Screens.waitFor(() -> SpeechRecognizer.hear(phrase), 5000));
        Screens.idle(1000);
    }

    private static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    @Test
    public void callingAUserByNameOpensTheCallScreenForThatUser() throws Exception {
        assistantOnAndLoggedIn();
        wakeAndSay("呼叫Bob");
        say("确认");
        assertTrue(spoken().contains("为你找到一个联系人，确认呼叫吗？"));
        Intent call = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(CallWakeUpActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("bob", call.getStringExtra("targetName"));
    }

    @Test
    public void callingOneselfFindsNoContactToCall() throws Exception {
        assistantOnAndLoggedIn();
        // a grammar that still names the caller, as one written while another user was logged in;
        // the server's only match is the caller, whom the lookup leaves out
        UserInfo self = new UserInfo();
        self.setDisplayName("Alice");
        FlyTecManager.updateGrammer(Collections.singletonList(self), null);
        wakeAndSay("呼叫Alice");
        assertTrue(Screens.waitFor(() -> spoken().size() > 1, 5000));
        assertEquals("没有找到联系人", spoken().get(1));
    }

    @Test
    public void aPhraseTheGrammarDoesNotKnowIsAskedAgain() throws Exception {
        assistantOnAndLoggedIn();
        wakeAndSay("今天天气怎么样");
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.tv_speak_content);
        assertEquals("请说出语音指令", prompt.getText().toString());
        // listening again
        say("取消");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // the wake word opens it again
        assertTrue(VoiceWakeuper.hear(0, 2000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The dialog closes after a command; a moment later (it does not repeat its greeting within a
     * second) the user wakes it again and says phrase. */
    private void again(String phrase) throws Exception {
        Thread.sleep(1000);
        wakeAndSay(phrase);
    }

    @Test
    public void commandsOpenTheirScreensOrTellTheScreenInFront() throws Exception {
        assistantOnAndLoggedIn();
        wakeAndSay("打开设置");
        assertEquals(SettingActivity.class.getName(), opened());
        again("打开通讯录");
        assertEquals(MainActivity.class.getName(), opened());
        again("打开文档");
        assertEquals(GifFileActivity.class.getName(), opened());
        again("打开手册");
        assertEquals(DeviceInstructionActivity.class.getName(), opened());
        again("任务完成");
        say("下一项");
        assertEquals(3012, first(VoiceCommandEvent.class).getCode());
        assertEquals("下一项", first(EBMsgVoiceCommand.class).getCode());
        again("打开Support");
        assertEquals("Support", first(GroupInfo.class).getName());
    }

    /** The screen opened last. */
    private static String opened() {
        Intent last = null;
        for (Intent next; (next = shadowOf(Screens.app()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last.getComponent().getClassName();
    }

    @SuppressWarnings("unchecked")
    private <T> T first(Class<T> type) {
        for (Object event : posted) {
            if (type.isInstance(event)) {
                return (T) event;
            }
        }
        return null;
    }

    @Test
    public void aCallConfirmedAndThenClosedWithBackIsNotPlaced() throws Exception {
        assistantOnAndLoggedIn();
        wakeAndSay("呼叫Bob");
        assertTrue(Screens.waitFor(() -> SpeechRecognizer.hear("确认"), 5000));
        // the contact is highlighted; back comes before the call screen would open
        Screens.idle(100);
        ShadowDialog.getLatestDialog().onBackPressed();
        Screens.idle(1000);
        assertNull(shadowOf(Screens.app()).getNextStartedActivity());
    }

    @Test
    public void cameraCommandsInTheDialogArePostedWhileTheMeetingScreenIsOpen() throws Exception {
        assistantOnAndLoggedIn();
        MeetingActivityPro.instance = new MeetingActivityPro();
        try {
            wakeAndSay("拍照");
        } finally {
            MeetingActivityPro.instance = null;
        }
        boolean photo = false;
        for (Object event : posted) {
            photo |= event instanceof EventBusMsg && ((EventBusMsg<?>) event).getCode() == 3003;
        }
        assertTrue(photo);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void inAMeetingSpokenCommandsArePostedForTheMeetingScreen() throws Exception {
        assistantOnAndLoggedIn();
        FlyTecManager.getInstance().startStreamListenT();
        FlyTecManager.getInstance().inQueuePcmData(new byte[320]);
        assertTrue(Screens.waitFor(() -> SpeechRecognizer.hear("拍照"), 5000));
        FlyTecManager.getInstance().stopStreamListenT();
        boolean photo = false;
        for (Object event : posted) {
            photo |= event instanceof EventBusMsg && ((EventBusMsg<?>) event).getCode() == 3003
                    && "语音指令：拍照".equals(((EventBusMsg<?>) event).getMessage());
        }
        assertTrue(photo);
    }

    @Test
    public void withoutTheOverlayPermissionTheSwitchAsksForItFirst() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        SettingActivity settings = switchOn();
        assertNull(shadowOf(Screens.app()).getNextStartedService());
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Defines.ALERT_BTN_YES);
        Intent request = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(request, 0, null);
        Intent start = shadowOf(Screens.app()).getNextStartedService();
        assertNotNull(start);
        assertEquals(406, start.getIntExtra("command", 0));
        assertTrue(AppComm.baseSet.isVoiceAssistantOpen);
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
