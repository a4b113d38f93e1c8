package brirorio.helpermax.glass.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import org.greenrobot.eventbus.EventBus;

import brirorio.AppComm;
import brirorio.helpermax.eventbus.entity.EBMsgVoiceCommand;
import brirorio.helpermax.service.BaseChannelService;
import brirorio.iflytech.FlyTecManager;
import brirorio.iflytech.dialog.VoiceRecognizeDialog;
import brirorio.testing.Screens;

/** The glasses' demo screens: documents and manual opened by voice, the running values. */
@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

    /**
     * Shows the voice dialog as BaseChannelService does on the wake word, and says PHRASE. The
     * dialog takes one command: closing it stops the speech engine until it is set up again.
     */
    private static void say(String phrase) throws Exception {
        // a new process: a speech engine that has not failed before
        ReflectionHelpers.setStaticField(FlyTecManager.class, "flyTecManager", null);
        ReflectionHelpers.setStaticField(FlyTecManager.class, "initialized", true);
        // the resources leave the speech SDK's appid empty; the stand-in takes any
        SpeechUtility.createUtility(Screens.app(), "appid=test");
        AppComm.baseSet.isVoiceAssistantOpen = true;
        FlyTecManager.getInstance().init(Screens.app(), null);
        new VoiceRecognizeDialog(Screens.app()).show();
        assertTrue(Screens.waitFor(() -> SpeechRecognizer.hear(phrase), 5000));
        Screens.idle(1000);
    }

    @Test
    public void voiceOpensTheDocuments() throws Exception {
        say("打开文档");
        GifFileActivity documents = (GifFileActivity) Screens.follow();
        // the voice dialog hands 上一项 on to the screen in front; from the first it wraps to the last
        EventBus.getDefault().post(new EBMsgVoiceCommand("上一项", "上一项"));
        assertEquals(2, documents.position);
        assertEquals("已切换到第3项", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceOpensTheManual() throws Exception {
        say("打开手册");
        assertTrue(Screens.follow() instanceof DeviceInstructionActivity);
    }

    @Test
    public void runningInfoShowsNewValuesEverySecond() throws Exception {
        AppComm.baseSet.isVoiceAssistantOpen = false;
        DeviceRuningInfoActivity info = Screens.start(DeviceRuningInfoActivity.class, new Intent());
        // it switches the voice assistant on
        assertTrue(AppComm.baseSet.isVoiceAssistantOpen);
        Intent service = shadowOf(Screens.app()).getNextStartedService();
        assertEquals(BaseChannelService.class.getName(), service.getComponent().getClassName());
        assertEquals(406, service.getIntExtra("command", 0));

        TextView voltage = info.findViewById(R.id.voltageValue);
        assertTrue(Screens.waitFor(() -> voltage.getText().toString().matches("2[12][0-9]"), 3000));
        int temperature = Integer.parseInt(((TextView) info.findViewById(R.id.temperatureValue)).getText().toString());
        assertTrue(temperature >= 60 && temperature < 70);
    }
}
