package brirorio.helpermax.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.brirorio.helpermaxsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import brirorio.helpermax.activity.ApplicationActivity;
import brirorio.helpermax.activity.MeetingActivityPro;
import brirorio.helpermax.activity.WebViewActivity;
import brirorio.helpermax.ar.ArScanActivity;
import brirorio.testing.Screens;

/**
 * The applications tab starts the screens nothing else starts, with the extras they read (the
 * LAN row: ApplicationsFragmentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationsFragmentRowsTest {

    @Test
    public void rowsStartTheirScreens() throws Exception {
        ApplicationActivity host = Screens.start(ApplicationActivity.class, new Intent());
        ListView rows = host.findViewById(R.id.applications_lv);

        rows.performItemClick(null, 0, 0);
        Intent record = shadowOf(host).getNextStartedActivity();
        assertEquals(MeetingActivityPro.class.getName(), record.getComponent().getClassName());
        assertEquals(50300, record.getIntExtra("record_mode", 0));

        rows.performItemClick(null, 4, 0);
        assertEquals(ArScanActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        rows.performItemClick(null, 3, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(10);
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("UI3D_Demo", web.getStringExtra("url"));
    }
}
