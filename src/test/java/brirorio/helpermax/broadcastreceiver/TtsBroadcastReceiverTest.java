package brirorio.helpermax.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;

import com.iflytek.cloud.SpeechUtility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import brirorio.AppComm;
import brirorio.helpermax.service.BaseChannelService;
import brirorio.helpermax.util.audio.AndroidTTSUtil;
import brirorio.iflytech.FlyTecManager;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.eventbus.entity.EventBusMsg;

/** Speech out: texts other apps broadcast, and texts other users send. */
@RunWith(RobolectricTestRunner.class)
public class TtsBroadcastReceiverTest {

    private final List<String> texts = new ArrayList<>();

    @Subscribe
    public void on(EventBusMsg<String> msg) {
        if (msg.getCode() == BaseChannelService.BASE_CHANNEL_TXT_MSG) {
            texts.add(msg.getMessage());
        }
    }

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(FlyTecManager.class, "flyTecManager", null);
        ReflectionHelpers.setStaticField(FlyTecManager.class, "initialized", true);
        EventBus.getDefault().register(this);
    }

    @Test
    public void aBroadcastTextIsSpokenByTheAssistantsVoice() throws Exception {
        // The build leaves the publisher's app id of the speech SDK empty; a test one stands in.
        SpeechUtility.createUtility(Screens.app(), "appid=test");
        ShadowSettings.setCanDrawOverlays(true);
        AppComm.baseSet.isVoiceAssistantOpen = true;
        AppComm.startFlyTecVoiceAssist(Screens.app());
        Screens.followServices();

        Intent text = new Intent("brirorio.helpermax.broadcastreceiver.TtsBroadcastReceiver")
                .setPackage(Screens.app().getPackageName()).putExtra("result", "设备电量低");
        // The harness's Robolectric knows the manifest's receivers but does not deliver to them:
        // the receiver the manifest names for the action gets it, as the system would deliver it.
        List<ResolveInfo> receivers = Screens.app().getPackageManager().queryBroadcastReceivers(text, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance())
                .onReceive(Screens.app(), text);
        Screens.idle(100);
        assertEquals("设备电量低", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void anIncomingTextIsSpokenWhileTextToSpeechIsOn() throws Exception {
        // the device's speech engine reports ready with a Chinese voice
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        TextToSpeech engine = ReflectionHelpers.getStaticField(AndroidTTSUtil.class, "mSpeech");
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        TestServer server = new TestServer();
        try {
            AppComm.loginSettings.serviceAddress = TestServer.HOST;
            AppComm.loginSettings.userName = "alice";
            AppComm.loginSettings.password = "alice123";
            AppComm.letServiceDoLogin();
            BaseChannelService service = (BaseChannelService) Screens.followServices();
            assertTrue(Screens.waitFor(() -> AppComm.isOnline, 10000));
            WvpChannel channel = ReflectionHelpers.getField(service, "baseChannel");
            String me = AppComm.loginSettings.userID;

            AppComm.baseSet.isTxtVoiceSpeakOpen = false;
            AppComm.newCoreUtil.sendRouteMsg(channel, me, me, "【一号门】", 1, 1, (WvpChannel.IChannelEventCallback) null);
            assertTrue(Screens.waitFor(() -> texts.size() == 1, 5000));
            AppComm.baseSet.isTxtVoiceSpeakOpen = true;
            AppComm.newCoreUtil.sendRouteMsg(channel, me, me, "请到【二号门】集合", 1, 1, (WvpChannel.IChannelEventCallback) null);
            assertTrue(Screens.waitFor(() -> texts.size() == 2, 5000));
            assertEquals(Collections.singletonList("二号门"), shadowOf(engine).getSpokenTextList());
        } finally {
            server.stop();
        }
    }
}
