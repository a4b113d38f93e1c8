package brirorio.helpermax.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brirorio.helpermaxsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brirorio.AppComm;
import brirorio.helpermax.activity.CallWakeUpActivity;
import brirorio.helpermax.activity.MainActivity;
import brirorio.helpermax.activity.SearchUserActivity;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.helpermax.util.tools.Util;
import brirorio.helpermax.widget.SlideLayout;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/** The favourites tab: a user added from the search shows there, is called and removed. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        SharedPreferencesManager.putBoolean("is_hard_ware_checked", true);
        server = new TestServer();
        server.login("alice", "alice123");
        server.loginElsewhere("bob", "bob123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void favouriteAddedShowsIsCalledAndRemoved() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        View none = main.findViewById(R.id.tv_no_favorites_notify);
        assertEquals(View.VISIBLE, none.getVisibility());

        main.findViewById(R.id.searchBtn).performClick();
        SearchUserActivity search = (SearchUserActivity) Screens.follow();
        ((EditText) search.findViewById(R.id.search_content_edt)).setText("bo");
        search.findViewById(R.id.search_btn).performClick();
        assertTrue(Screens.waitFor(() -> Screens.texts(search).contains("Bob(bob)"), 5000));
        SlideLayout found = (SlideLayout) ((ListView) search.findViewById(R.id.user_list_lv)).getChildAt(1);
        found.openMenu();
        found.findViewById(R.id.cb_menu).performClick();
        assertTrue(Screens.waitFor(() -> search.getString(R.string.add_favorites_success).equals(ShadowToast.getTextOfLatestToast()), 5000));

        controller.pause().resume();
        ListView favourites = main.findViewById(R.id.user_list_lv);
        assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("Bob(bob)"), 5000));
        assertEquals(View.GONE, none.getVisibility());

        SlideLayout row = (SlideLayout) favourites.getChildAt(1);
        row.findViewById(R.id.video_connect_btn).performClick();
        Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main.getString(R.string.popup_start_video)).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CallWakeUpActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("bob", call.getStringExtra("targetName"));
        assertEquals(0, call.getIntExtra("shootingSide", -1));

        row.openMenu();
        row.findViewById(R.id.menu).performClick();
        assertTrue(Screens.waitFor(() -> !Screens.texts(main).contains("Bob(bob)"), 5000));
        assertFalse(AppComm.cache.favoriteUsers.containsKey(Util.getMd5("bob")));
    }
}
