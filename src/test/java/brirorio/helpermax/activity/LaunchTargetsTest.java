package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.brirorio.helpermaxsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import brirorio.Defines;
import brirorio.testing.Screens;

/** The launch targets: the Metro launcher (APP_TYPE 70001) and the applications screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTargetsTest {

    @Test
    public void appType70001StartsTheMetroLauncher() throws Exception {
        Defines.APP_TYPE = 70001;
        try {
            shadowOf(Screens.app()).grantPermissions(new LauncherActivity().getPermissions());
            Screens.start(LauncherActivity.class, new Intent());
            Screens.idle(1000);
            Activity metro = Screens.follow();
            assertTrue(metro instanceof MetroLauncherActivity);
            metro.findViewById(R.id.metro_applications_tile).performClick();
            assertTrue(Screens.follow() instanceof ApplicationActivity);
        } finally {
            Defines.APP_TYPE = 0;
        }
    }

    /** The offline mode of APP_MODE 80101 leads to the applications: courseware and web pages. */
    @Test
    public void offlineModeOpensTheApplications() throws Exception {
        Defines.APP_MODE = 80101;
        try {
            Screens.start(LoginActivity.class, new Intent()).findViewById(R.id.offlineModeIv).performClick();
            ApplicationActivity applications = (ApplicationActivity) Screens.follow();
            shadowOf(Screens.app()).clearNextStartedActivities();
            ListView list = applications.findViewById(R.id.applications_lv);

            File sf = new File(Environment.getExternalStorageDirectory(), "sf");
            sf.mkdirs();
            new File(sf, "lesson.sfpx").createNewFile();
            list.performItemClick(null, 2, 2);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Intent browser = shadowOf(applications).getNextStartedActivity();
            assertEquals(VideoBrowserActivity.class.getName(), browser.getComponent().getClassName());
            assertEquals("lesson.sfpx", browser.getStringExtra("fileName"));

            list.performItemClick(null, 3, 3);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Screens.idle(10);
            Intent web = shadowOf(applications).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("UI3D_Demo", web.getStringExtra("url"));
        } finally {
            Defines.APP_MODE = 80100;
        }
    }
}
