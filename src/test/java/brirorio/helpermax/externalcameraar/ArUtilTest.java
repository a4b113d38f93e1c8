package brirorio.helpermax.externalcameraar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import brirorio.AppComm;
import brirorio.helpermax.util.grafika.CameraGLESRenderer;
import brirorio.testing.Screens;

/**
 * What of the AR overlay runs without the engine: the renderer's GL callbacks build HelloAR over
 * the tracker folders, and the markers of the meeting's remote mark (route 400) are added and
 * removed, each target refused as the engine refuses a wrong key.
 */
@RunWith(RobolectricTestRunner.class)
public class ArUtilTest {

    @After
    public void tearDown() {
        ArUtil.getInstance().onSurfaceDestroyed();
    }

    private static long refusedTargets() {
        return ShadowLog.getLogsForTag("HelloAR").stream()
                .filter(item -> "target create failed or key is not correct".equals(item.msg)).count();
    }

    @Test
    public void trackersAreListedAndMarkersAddedAndRemovedBehindTheRefusedEngine() throws Exception {
        File sdcard = Environment.getExternalStorageDirectory();
        for (String name : new String[]{"tracker/SF_TRACKER_T001.jpg", "trackerplay/SF_TRACKER_PLAY_T001.mp4", "tracker/T002.jpg"}) {
            File file = new File(sdcard, "brirorio/" + name);
            file.getParentFile().mkdirs();
            new FileOutputStream(file).close();
        }
        AppComm.videoSetting.isArModeOn = true;
        ArUtil ar = ArUtil.getInstance();
        ar.onResume();
        ar.onSurfaceCreated(null, null);
        ar.onSurfaceChanged(null, 1280, 720);
        assertEquals(1, refusedTargets());
        assertTrue(ShadowLog.getLogsForTag("ArUtil").stream().anyMatch(item -> "AR tracker did not start".equals(item.msg)));

        ar.addTracker(0.25f, 0.5f, 64, 48, new byte[64 * 48 * 3 / 2]);
        assertEquals(1, new File(Screens.app().getCacheDir(), "armark").list().length);
        assertEquals(2, refusedTargets());
        ar.removeTracker();
        ar.onDrawFrame(null, "watermark");
    }

    @Test
    public void aTimeFirstWatermarkIsRefreshedWithTheUserAfterTheTime() throws Exception {
        AppComm.videoSetting.isArModeOn = true;
        CameraGLESRenderer renderer = new CameraGLESRenderer(new GLSurfaceView(Screens.app()), null, null);
        renderer.setWaterMarkInfo("alice(Alice)", "engineer", 4, 0);
        try {
            assertTrue(Screens.waitFor(() -> String.valueOf((Object) ReflectionHelpers.getField(ArUtil.getInstance(),
                    "waterMarkContent")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d alice\\(Alice\\)"), 3000));
        } finally {
            ReflectionHelpers.setField(renderer, "isWaterMarkerWorking", false);
        }
    }
}
