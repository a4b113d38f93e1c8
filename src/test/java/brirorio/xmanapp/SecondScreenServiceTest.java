package brirorio.xmanapp;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import brirorio.helpermax.activity.MainActivity;
import brirorio.testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class SecondScreenServiceTest {

    /** MainActivity binds the second screen service and keeps the instance its binder hands out. */
    @Test
    public void mainScreenBindsTheService() {
        // Robolectric then binds services as the system does: from the manifest, created for real
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            MainActivity main = Screens.start(MainActivity.class, new Intent());
            Screens.idle(10);
            Object bound = ReflectionHelpers.getField(main, "mXmanGlassService");
            assertTrue(bound instanceof SecondScreenService);
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
    }
}
