package brirorio.helpermax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brirorio.helpermaxsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/** Searching users by part of the name, with the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchUserActivityTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        SharedPreferencesManager.putBoolean("is_hard_ware_checked", true);
        SharedPreferencesManager.removeByKey("search_history");
        server = new TestServer();
        server.login("alice", "alice123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void search(SearchUserActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_content_edt)).setText(text);
        activity.findViewById(R.id.search_btn).performClick();
    }

    @Test
    public void findsByPartOfTheNameAndKeepsTheHistory() throws Exception {
        ActivityController<SearchUserActivity> controller =
                Robolectric.buildActivity(SearchUserActivity.class, new Intent()).setup();
        SearchUserActivity activity = controller.get();
        search(activity, "AR");
        assertTrue(Screens.waitFor(() -> Screens.texts(activity).contains("Carol(carol)"), 5000));
        assertFalse(Screens.texts(activity).contains("Bob(bob)"));
        assertEquals(View.GONE, activity.findViewById(R.id.history_content_layout).getVisibility());
        controller.pause().stop().destroy();

        SearchUserActivity again = Screens.start(SearchUserActivity.class, new Intent());
        assertEquals(View.VISIBLE, again.findViewById(R.id.history_content_layout).getVisibility());
        Screens.withText(again.findViewById(R.id.fl_search_records), "AR").performClick();
        assertTrue(Screens.waitFor(() -> Screens.texts(again).contains("Carol(carol)"), 5000));
    }

    @Test
    public void emptySearchFindsNoUsers() throws Exception {
        SearchUserActivity activity = Screens.start(SearchUserActivity.class, new Intent());
        String none = activity.getString(R.string.no_relative_users);
        search(activity, " ");
        assertTrue(Screens.waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.GONE, activity.findViewById(R.id.user_list_lv).getVisibility());
    }

    @Test
    public void searchWithoutMatchesClearsTheFormerResults() throws Exception {
        SearchUserActivity activity = Screens.start(SearchUserActivity.class, new Intent());
        String none = activity.getString(R.string.no_relative_users);
        search(activity, "AR");
        assertTrue(Screens.waitFor(() -> Screens.texts(activity).contains("Carol(carol)"), 5000));
        search(activity, "zzz");
        assertTrue(Screens.waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(Screens.texts(activity).contains("Carol(carol)"));
    }
}
