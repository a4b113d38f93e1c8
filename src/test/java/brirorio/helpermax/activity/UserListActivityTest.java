package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brirorio.helpermaxsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brirorio.AppComm;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.helpermax.util.tools.Util;
import brirorio.helpermax.widget.SlideLayout;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/** A group's users, opened from the contacts tab, against the WVP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        SharedPreferencesManager.putBoolean("is_hard_ware_checked", true);
        server = new TestServer();
        server.login("alice", "alice123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the group Support from the contacts tab and waits for its users. */
    private UserListActivity openSupport() throws Exception {
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("Support"), 5000));
        ListView groups = main.findViewById(R.id.group_list_lv);
        groups.performItemClick(null, 1, 0);
        UserListActivity users = (UserListActivity) Screens.follow();
        assertTrue(Screens.waitFor(() -> Screens.texts(users).contains("Bob(bob)"), 5000));
        return users;
    }

    private View row(UserListActivity users) {
        return ((ListView) users.findViewById(R.id.user_list_lv)).getChildAt(1);
    }

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void showsOnlineStateRefreshesOnPullAndCallsThroughTheChoiceSheet() throws Exception {
        UserListActivity users = openSupport();
        assertTrue(Screens.texts(users).contains(users.getString(R.string.user_offline)));
        assertEquals(View.GONE, row(users).findViewById(R.id.video_connect_btn).getVisibility());

        server.loginElsewhere("bob", "bob123");
        drag(users.findViewById(R.id.user_list_lv), 10, 600);
        assertTrue(Screens.waitFor(() -> Screens.texts(users).contains(users.getString(R.string.user_online)), 5000));
        View connect = row(users).findViewById(R.id.video_connect_btn);
        assertEquals(View.VISIBLE, connect.getVisibility());

        // the app gone offline: the sheet's choice is refused
        connect.performClick();
        AppComm.isOnline = false;
        Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                users.getString(R.string.popup_start_video)).performClick();
        assertEquals(users.getString(R.string.you_are_offline), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(users).getNextStartedActivity());

        AppComm.isOnline = true;
        connect.performClick();
        Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                users.getString(R.string.popup_watch_video)).performClick();
        Intent call = shadowOf(users).getNextStartedActivity();
        assertEquals(CallWakeUpActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("bob", call.getStringExtra("targetName"));
        assertEquals(Util.getMd5("bob"), call.getStringExtra("targetID"));
        assertEquals(1, call.getIntExtra("shootingSide", -1));
        assertEquals(999, call.getIntExtra("targetType", -1));
    }

    @Test
    public void slideMenuAddsAndRemovesAFavourite() throws Exception {
        UserListActivity users = openSupport();
        SlideLayout row = (SlideLayout) row(users);
        row.openMenu();
        row.findViewById(R.id.cb_menu).performClick();
        assertTrue(Screens.waitFor(() -> users.getString(R.string.add_favorites_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(AppComm.cache.favoriteUsers.containsKey(Util.getMd5("bob")));
        Screens.idle(100);
        assertEquals(View.VISIBLE, row(users).findViewById(R.id.iv_favorites_mark).getVisibility());

        ((SlideLayout) row(users)).openMenu();
        row(users).findViewById(R.id.cb_menu).performClick();
        assertTrue(Screens.waitFor(() -> users.getString(R.string.remove_favorites_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(Screens.waitFor(() -> !AppComm.cache.favoriteUsers.containsKey(Util.getMd5("bob")), 2000));
    }
}
