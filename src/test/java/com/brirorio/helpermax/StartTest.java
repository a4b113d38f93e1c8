package com.brirorio.helpermax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import brirorio.helpermax.activity.LauncherActivity;
import brirorio.helpermax.activity.LoginActivity;
import brirorio.helpermax.glass.activity.GlassLoginActivity;
import brirorio.helpermax.glass.activity.GlassMainActivity;
import brirorio.testing.Screens;

/**
 * Starts the program as Android does: MyApplication, then the launcher activity
 * {@code com.brirorio.helpermax.MainActivity}, following each screen it opens. Also the README's
 * start command: {@code -Dstart.uri=helpermax://login?ip=...&username=...&password=...} hands it a
 * data URI, {@code -Dstart.until=<activity class>} names the screen to stop at (LoginActivity by
 * default); it prints the screen it reaches and writes target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Grants what the user grants on the permission dialog and follows the screens the program
     * opens, running the services it starts, until it opens {@code until} (or nothing more);
     * returns the screens in order.
     */
    static List<Activity> startProgram(Intent launch, Class<?> until) throws Exception {
        shadowOf(Screens.app()).grantPermissions(new LauncherActivity().getPermissions());
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        List<Activity> screens = new ArrayList<>();
        screens.add(Screens.start(MainActivity.class, launch));
        for (int i = 0; i < 6 && screens.get(screens.size() - 1).getClass() != until; i++) {
            Screens.idle(1000);
            Screens.followServices();
            Screens.waitFor(() -> shadowOf(Screens.app()).peekNextStartedActivity() != null, 10000);
            Activity next = Screens.follow();
            if (next == null) {
                break;
            }
            screens.add(next);
        }
        return screens;
    }

    static Activity last(List<Activity> screens) {
        return screens.get(screens.size() - 1);
    }

    @Test
    public void launcherLeadsToLoginFormOnAPhone() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        String uri = System.getProperty("start.uri");
        if (uri != null && !uri.isEmpty()) {
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        String until = System.getProperty("start.until", LoginActivity.class.getName());
        Activity screen = last(startProgram(launch, Class.forName(until)));
        System.out.println("Screen: " + screen.getClass().getName() + "\n" + Screens.texts(screen)
                + "PNG: " + Screens.png(screen, "start").getAbsolutePath());
        if (uri == null || uri.isEmpty()) {
            assertEquals(LoginActivity.class, screen.getClass());
            assertNotNull(screen.findViewById(com.brirorio.helpermaxsdk.R.id.serverEdt));
            assertNotNull(screen.findViewById(com.brirorio.helpermaxsdk.R.id.userNameEdt));
            assertNotNull(screen.findViewById(com.brirorio.helpermaxsdk.R.id.passwordEdt));
        }
    }

    /** A glasses model, as Build.MODEL names it before the app starts. */
    public static class GlassesApp extends TestMyApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setModel("GLXSS");
            super.onCreate();
        }
    }

    @Test
    @Config(application = GlassesApp.class)
    public void glassesModelLeadsToGlassLogin() throws Exception {
        Activity screen = last(startProgram(new Intent(Intent.ACTION_MAIN), GlassLoginActivity.class));
        assertEquals(GlassLoginActivity.class, screen.getClass());
    }

    public static class TyjsApp extends TestMyApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setModel("umbrella");
            super.onCreate();
        }
    }

    @Test
    @Config(application = TyjsApp.class)
    public void tyjsModelOpensOneGlassesHome() throws Exception {
        startProgram(new Intent(Intent.ACTION_MAIN), LauncherActivity.class);
        Screens.idle(1000);
        List<String> opened = new ArrayList<>();
        for (Intent next; (next = shadowOf(Screens.app()).getNextStartedActivity()) != null; ) {
            opened.add(next.getComponent().getClassName());
        }
        assertEquals(List.of(GlassMainActivity.class.getName()), opened);
    }
}
