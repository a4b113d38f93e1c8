package brirorio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brirorio.helpermax.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Vector;

import brirorio.AppComm;
import brirorio.helpermax.activity.MainActivity;
import brirorio.helpermax.activity.SettingActivity;
import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.sdk.interfaces.GroupListCallback;
import brirorio.sdk.interfaces.UserListCallback;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;

/** The SDK's list calls and screens, as an app embedding it calls them. */
@RunWith(RobolectricTestRunner.class)
public class HelperMaxClientTest {
    private TestServer server;
    private final List<Object> results = new Vector<>();

    @Before
    public void setUp() throws Exception {
        SharedPreferencesManager.putBoolean("is_hard_ware_checked", true);
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private final GroupListCallback groups = new GroupListCallback() {
        public void onSuccess(int code, List<GroupInfo> list) {
            for (GroupInfo group : list) {
                results.add(group.getName() + "=" + group.getId());
            }
        }

        public void onError(int errorCode, Object object) {
            results.add(errorCode);
        }
    };

    private final UserListCallback users = new UserListCallback() {
        public void onSuccess(int code, List<UserInfo> list) {
            for (UserInfo user : list) {
                results.add(user.getLoginName());
            }
        }

        public void onError(int errorCode, Object object) {
            results.add(errorCode);
        }
    };

    @Test
    public void listCallsGiveTheGroupsAndTheirUsers() throws Exception {
        server.login("alice", "alice123");
        HelperMaxClient client = MyApplication.helperMaxClient;
        client.getGroupIDList(groups);
        assertTrue(Screens.waitFor(() -> results.size() == 2, 5000));
        assertTrue(results.get(0).toString().startsWith("Support="));
        assertTrue(results.get(1).toString().startsWith("Field="));

        String support = results.get(0).toString().substring("Support=".length());
        results.clear();
        client.getUsersByGroupID(support, users);
        assertTrue(Screens.waitFor(() -> results.size() == 1, 5000));
        assertEquals("bob", results.get(0));
    }

    @Test
    public void offlineTheUsersCallFailsAndTheMainScreenWaitsForALogin() throws Exception {
        HelperMaxClient client = MyApplication.helperMaxClient;
        client.setGlobalStateCallback((code, object) -> results.add(code));
        AppComm.isOnline = false;
        client.goMainActivity();
        client.getUsersByGroupID("none", users);
        assertEquals(1005, results.get(0));
        assertEquals(100002, results.get(1));
    }

    @Test
    public void goMainActivityAndGoSettingOpenTheirScreens() throws Exception {
        server.login("alice", "alice123");
        HelperMaxClient client = MyApplication.helperMaxClient;
        client.goMainActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
        client.goSetting();
        assertEquals(SettingActivity.class.getName(), shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usersOfAGroupTheServerDoesNotKnowComeAsAnEmptyList() throws Exception {
        server.login("alice", "alice123");
        // a group ID the server does not know: it answers with a count of 0 and no users
        MyApplication.helperMaxClient.getUsersByGroupID("none", new UserListCallback() {
            public void onSuccess(int code, List<UserInfo> list) {
                results.add(code + ":" + list.size());
            }

            public void onError(int errorCode, Object object) {
                results.add(errorCode);
            }
        });
        assertTrue(Screens.waitFor(() -> !results.isEmpty(), 5000));
        assertEquals("100004:0", results.get(0));
    }
}
