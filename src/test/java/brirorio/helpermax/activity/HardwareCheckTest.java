package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.brirorio.helpermax.StartTest;
import com.brirorio.helpermaxsdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

import brirorio.AppComm;
import brirorio.helpermax.glass.activity.GlassLoginActivity;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.testing.Screens;

/** The hardware check a first start opens over the login screen. */
@RunWith(RobolectricTestRunner.class)
public class HardwareCheckTest {

    @Before
    public void setUp() {
        SharedPreferencesManager.putBoolean("is_hard_ware_checked", false);
        SharedPreferencesManager.putBoolean("is_echo_detected", false);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void firstStartRunsTheCheckToItsEndAndUncoversTheLoginForm() throws Exception {
        LoginActivity login = Screens.start(LoginActivity.class, new Intent());
        HardwareCheckActivity check = (HardwareCheckActivity) Screens.follow();
        // The window shows the decoder's surface, as a device does once the screen is drawn.
        SurfaceView decoderView = check.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(decoderView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(decoderView.getHolder());
        }
        Screens.idle(20000);
        assertTrue(check.isFinishing());
        assertEquals("100%", ((TextView) check.findViewById(R.id.progressTv)).getText().toString());
        assertTrue(SharedPreferencesManager.getBoolean("is_hard_ware_checked", false));
        assertTrue(Screens.waitFor(() -> SharedPreferencesManager.getBoolean("is_echo_detected", false), 2000));
        assertTrue(AppComm.videoSetting.isSupportH264Decoder);
        assertTrue(SharedPreferencesManager.getBoolean("is_camera_data_saved", false));
        File sdcard = Environment.getExternalStorageDirectory();
        assertTrue(Screens.waitFor(() -> new File(sdcard, "brirorio/tracker/SF_TRACKER_brirorio_new.jpg").length() > 0
                && new File(sdcard, "brirorio/trackerplay/SF_TRACKER_PLAY_brirorio_new.mp4").length() > 0, 2000));
        assertFalse(login.isFinishing());
    }

    @Test
    @Config(application = StartTest.GlassesApp.class)
    public void onGlassesTheCheckOpensOverTheGlassLoginAndAdaptsTheSettings() throws Exception {
        Screens.start(GlassLoginActivity.class, new Intent());
        HardwareCheckActivity check = (HardwareCheckActivity) Screens.follow();
        Screens.idle(20000);
        assertTrue(check.isFinishing());
        assertTrue(SharedPreferencesManager.getBoolean("is_hard_ware_checked", false));
        // The GL encoder yields no frames here, so H264 encoding counts as failed.
        assertEquals(0, AppComm.videoSetting.codingForm);
        assertTrue(AppComm.videoSetting.isEnableH264Decoder);
        assertEquals(3, AppComm.audioSettings.audioEnhanceLevel, 0);
    }

    @Test
    public void aNewVersionClearsTheFlag() {
        SharedPreferencesManager.putBoolean("is_hard_ware_checked", true);
        SharedPreferencesManager.putString("version_name", "an older version");
        AppComm.checkVersion();
        assertFalse(SharedPreferencesManager.getBoolean("is_hard_ware_checked", true));
    }
}
