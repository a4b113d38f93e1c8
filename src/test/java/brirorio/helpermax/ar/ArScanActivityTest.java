package brirorio.helpermax.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brirorio.helpermaxsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import brirorio.helpermax.activity.ApplicationActivity;
import brirorio.helpermax.glass.barcode.ArScanBarcodeActivity;
import brirorio.testing.Screens;

/** The AR scan screen behind the AR engine's refused licence. */
@RunWith(RobolectricTestRunner.class)
public class ArScanActivityTest {

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> message.equals(item.msg));
    }

    @Test
    public void opensFromTheApplicationsListAndTheCentreKeyOpensTheVideoScanner() throws Exception {
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CAMERA);
        File tracker = new File(Environment.getExternalStorageDirectory(), "brirorio/tracker/T001.jpg");
        tracker.getParentFile().mkdirs();
        new FileOutputStream(tracker).close();
        ApplicationActivity apps = Screens.start(ApplicationActivity.class, new Intent());
        ((ListView) apps.findViewById(R.id.applications_lv)).performItemClick(null, 4, 4);
        ArScanActivity scan = (ArScanActivity) Screens.follow();
        assertTrue(logged("HelloAR", "Initialization Failed."));
        assertEquals(1, ((FrameLayout) scan.findViewById(R.id.preview)).getChildCount());

        Screens.idle(600);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "brirorio/trackervideo").isDirectory());
        assertTrue(logged("HelloARVideo", "target create failed or key is not correct: T001.jpg"));

        KeyEvent centre = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Screens.waitFor(() -> {
            scan.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, centre);
            return scan.isFinishing();
        }, 3000));
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(ArScanBarcodeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isScanVideoBarcode", false));
        Screens.start(ArScanBarcodeActivity.class, next);
    }
}
