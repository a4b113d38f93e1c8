/*
 * Provides an Android SDK facade that starts the app's shared state, logs users in and lists
 * groups and users. init registers a broadcast receiver for two actions on
 * AppComm.broadcastManager. Results of the service-based login and global events come back through
 * that receiver to the stored StateCallback and GlobalStateCallback. Login, getGroupIDList and
 * getUsersByGroupID each open a WvpChannel on their own background thread and answer through the
 * callback passed in. Both list calls first get a count message, then collect one message per item
 * until the count is reached. The counters and temporary lists are instance fields that each call
 * reuses, and init is expected before the other calls.
 */
package brirorio.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;
import java.util.List;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.HardwareCheckActivity;
import brirorio.helpermax.activity.LauncherActivity;
import brirorio.helpermax.activity.MainActivity;
import brirorio.helpermax.activity.SettingActivity;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.glass.activity.GlassMainActivity;
import brirorio.helpermax.service.BaseChannelService;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.tools.Util;
import brirorio.sdk.interfaces.GlobalStateCallback;
import brirorio.sdk.interfaces.GroupListCallback;
import brirorio.sdk.interfaces.LoginCallBack;
import brirorio.sdk.interfaces.MeetingCallBack;
import brirorio.sdk.interfaces.StateCallback;
import brirorio.sdk.interfaces.UserListCallback;
import brirorio.wvp.messages40.GetUserGroupListResponse;
import brirorio.wvp.messages40.GetUserListResponse;
import brirorio.wvp.messages40.UserGroupInfoMessage;
import brirorio.wvp.messages40.UserInfoMessage;
import brirorio.wvp.messages40.UserLoginResponse;
import brirorio.wvp.messages40.WvpMessage;

public class HelperMaxClient {


    /**
     * Built in init and registered there; release unregisters this same instance, so both must see
     * the same object.
     */
    private CustomBroadcastRCVR customRCVR;
    private IntentFilter customFilter;

    private Context mContext;
    /**
     * Replaced by each login call; the receiver reports the service's login broadcast to whichever
     * callback was stored last.
     */
    private StateCallback mStateCallback;
    private GlobalStateCallback mGlobalCallBack;
    /**
     * Set once goMainActivity passes its online check, and cleared only by release, so later calls
     * can still open the main screen after AppComm.isOnline turns false.
     */
    private boolean hasEverOnline;
    private WvpChannel baseChannel;
    /**
     * Keeps Login from starting a second attempt; it is cleared when response 1016 arrives or when
     * the channel call throws.
     */
    private boolean isLogining;
    /**
     * Expected number of group entries, taken from message 1070 and compared with tempGroupList's
     * size to detect the last entry.
     */
    private int groupCount = 0;
    private List<GroupInfo> groupList = new ArrayList<>();
    /**
     * Reused by every getGroupIDList call: cleared on message 1070, then handed both to
     * AppComm.g_GroupList and to the callback as the same list object.
     */
    private List<GroupInfo> tempGroupList = new ArrayList<>();
    /**
     * Reused by every getUsersByGroupID call in the same way, and passed to the callback as the
     * result.
     */
    private List<UserInfo> tempUserList = new ArrayList<>();
    /**
     * Expected number of other users; lowered by one when the logged-in user's own entry arrives.
     */
    private int userCount = 0;


    public HelperMaxClient(Context context) {

        this.mContext = context;
    }


    public void init(String appKey) {
        // The shared app state is created first, because the key assignment, the receiver
        // registration and the hardware check all read AppComm or Defines.
        AppComm.sdkOnCreate(mContext);
        // An empty or null key leaves the existing default in place; APP_TYPE decides which of the
        // two key fields gets a non-empty key.
        if (appKey != null && (!"".equals(appKey))) {
            if (Defines.APP_TYPE == 70103) {
                Defines.QTT_AUDIO_KEY_SOONMEET = appKey;
            } else {
                Defines.QTT_AUDIO_KEY = appKey;
            }
        }

        // The receiver and filter must exist before registerRCVR runs; registration is skipped
        // silently when AppComm.broadcastManager is null.
        initBroadcastAndFilter();
        registerRCVR();
        // The hardware check screen opens only in SDK mode and only until the check is recorded.
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext need not be an Activity.
        if (!AppComm.isHardwareChecked() && AppComm.isModeSDK()) {
            Intent intent = new Intent(mContext, HardwareCheckActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    public void release() {
        // Clearing hasEverOnline means goMainActivity again reports 1005 until the user is online.
        unregisterRCVR();
        hasEverOnline = false;
        AppComm.releaseApp();
    }

    public void login(String ip, String userName, String psw, StateCallback cb) {
        mStateCallback = cb;
        // The checks run in a fixed order: an uninitialised SDK gives 1002 before the form check
        // can give 1001.
        if (AppComm.hasInited == false) {
            mStateCallback.onError(1002, "sdk uninit");
            return;
        }
        // "".equals(x) is false for null, so the empty checks cannot throw; null values are caught
        // by the later terms of the same condition.
        if ("".equals(ip) || "".equals(userName) || "".equals(psw) || ip == null || userName == null || psw == null) {
            if (mStateCallback != null) {
                mStateCallback.onError(1001, mContext.getResources().getString(R.string.check_login_form_infos));
            }
            return;
        }
        // The outcome is not returned here; it comes back later as an ACTION_BROADCAST_SDK_LOGIN
        // broadcast to mStateCallback.
        letServiceDoLogin(ip, userName, psw);
    }

    private void letServiceDoLogin(String ip, String userName, String psw) {
        Intent intent = new Intent(mContext, BaseChannelService.class);
        // Command 300 tells BaseChannelService to log in using the extras below.
        intent.putExtra("command", 300);

        String s_ip = ip.trim();
        String s_username = userName.trim();
        // The user name is trimmed and lowercased, so " Alice " is sent as "alice"; the password
        // is only trimmed, so its case is kept.
        s_username = s_username.toLowerCase();
        String s_pwd = psw.trim();

        intent.putExtra("userName", s_username);
        intent.putExtra("ipAddress", s_ip);
        intent.putExtra("pwd", s_pwd);
        mContext.startService(intent);
    }

    public void applyCase(String caseID, String carNumber, String missionStep, long longitude,
                          long latitude, String streetName, StateCallback stateCallback) {
        if (AppComm.hasInited == false) {
            stateCallback.onError(1002, "sdk uninit");
            return;
        }
    }

    public void goSetting() {
        if (AppComm.hasInited == false) {
            mGlobalCallBack.onEvent(1002, "sdk uninit");
        } else {
            Intent intent1 = new Intent(mContext, SettingActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent1);
        }
    }

    public void goMainActivity() {
        if (AppComm.hasInited == false) {
            mGlobalCallBack.onEvent(1002, "sdk uninit");
        } else {

            // The main screen opens only if the user is online now or has been since the last
            // release; otherwise the global callback gets 1005.
            if (AppComm.isOnline == false && hasEverOnline == false) {
                mGlobalCallBack.onEvent(1005, "please login first");
            } else {
                hasEverOnline = true;
                // The default device model gets MainActivity; any other model gets
                // GlassMainActivity.
                if (DeviceModelUtil.isModelDefault()) {
                    Intent intent1 = new Intent(mContext, MainActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent1);
                } else {
                    Intent intent1 = new Intent(mContext, GlassMainActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent1);
                }
            }
        }
    }


    public void setGlobalStateCallback(GlobalStateCallback cb) {
        mGlobalCallBack = cb;
    }

    private void initBroadcastAndFilter() {
        customRCVR = new CustomBroadcastRCVR();
        customFilter = new IntentFilter();
        // Only these two actions reach onReceive, and they match its two switch cases.
        customFilter.addAction("ACTION_BROADCAST_SDK_LOGIN");
        customFilter.addAction("ACTION_BROADCAST_SDK_GLOBAL_INFO");
    }

    private void registerRCVR() {
        if (AppComm.broadcastManager == null)
            return;
        if (customRCVR != null) {
            AppComm.broadcastManager.registerReceiver(customRCVR, customFilter);
        }
    }

    private void unregisterRCVR() {
        if (AppComm.broadcastManager == null)
            return;
        if (customRCVR != null) {
            AppComm.broadcastManager.unregisterReceiver(customRCVR);
        }
    }

    private class CustomBroadcastRCVR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // When the extra is missing, the code defaults to -100, which the login case treats as
            // a failure.
            int resultCode = intent.getIntExtra("intResult", -100);
            String str = intent.getStringExtra("stringresult");

            switch (intent.getAction()) {
                case "ACTION_BROADCAST_SDK_LOGIN":
                    // Only result code 1 counts as a successful login; every other code, including
                    // the default, goes to onError with the broadcast's string.
                    if (resultCode == 1) {
                        if (mStateCallback != null) {
                            mStateCallback.onSuccess(resultCode, str);
                        }
                    } else {
                        if (mStateCallback != null) {
                            mStateCallback.onError(resultCode, str);
                        }
                    }
                    break;

                case "ACTION_BROADCAST_SDK_GLOBAL_INFO":
                    // Global events are dropped when no GlobalStateCallback has been set.
                    if (mGlobalCallBack != null) {
                        mGlobalCallBack.onEvent(resultCode, str);
                    }
                    break;


            }
        }
    }

    /**
     * 跳转到启动页;
     */
    public void goApp(Bundle bundle) {
        Intent intent = new Intent(mContext, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The caller's extras are copied onto the launch intent only when a bundle is given.
        if (bundle != null)
            intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    public void Login(final String address, final String userName, final String passWord, final LoginCallBack loginCallBack) {
        // A call made while a login is in progress or the user is online returns at once and never
        // invokes loginCallBack.
        if (isLogining || AppComm.isOnline) {
            return;
        }
        isLogining = true;
        new Thread() {
            @Override
            public void run() {

                try {
                    // The user name and password are sent as MD5 hashes, and the port comes from
                    // the saved settings. The channel callback below may run once per incoming
                    // message, but only type 1016 is handled.
                    baseChannel = AppComm.newCoreUtil.login(address, AppComm.loginSettings.servicePort, Util.getMd5(userName), userName, Util.getMd5(passWord), "", 0, new WvpChannel.ChannelEventCallback() {
                        @Override
                        public void onReadMessage(WvpChannel sender, WvpMessage msg) {
                            switch (msg.messageType) {
                                case 1016:
                                    UserLoginResponse resp = (UserLoginResponse) msg;
                                    isLogining = false;
                                    if (resp.resultCode == 1) {
                                        // These settings fields are written before the version
                                        // check, so a rejected server leaves them changed in
                                        // memory but not saved.
                                        AppComm.loginSettings.loginSession = resp.loginSession;
                                        AppComm.loginSettings.serviceAddress = address;
                                        AppComm.loginSettings.permissions = resp.permissions;
                                        AppComm.loginSettings.serviceFunctions = resp.serviceFunctions;
                                        AppComm.loginSettings.displayName = resp.displayName;
                                        AppComm.loginSettings.userID = Util.getMd5(userName);
                                        AppComm.loginSettings.userName = resp.loginName;
                                        AppComm.loginSettings.needResetPassword = resp.needResetPassword;
                                        AppComm.loginSettings.password = passWord;
                                        AppComm.loginSettings.title = resp.title;
                                        String serverversion = resp.serverVersion;

                                        // The server version must parse to at least 18.103. For
                                        // example, "18.2" becomes 18.2 and passes, while "18.1"
                                        // fails with 51002. Only a passing version is saved and
                                        // marks the user online.
                                        if (serverversion != null && !"".equals(serverversion) && Float.parseFloat(serverversion) >= 18.103) {
                                            AppComm.loginSettings.serverVersion = Float.parseFloat(serverversion);
                                            AppComm.loginSettings.Save();
                                            AppComm.isOnline = true;
                                        } else {
                                            if (loginCallBack != null)
                                                loginCallBack.onError(51002, mContext.getString(R.string.server_version_is_to_low));
                                            // Each break in this block leaves the switch, so on
                                            // failure the LoginSession below is not built and
                                            // onSuccess is not called.
                                            break;
                                        }

                                    } else {
                                        if (loginCallBack != null)
                                            loginCallBack.onError(resp.resultCode, resp.description);
                                        break;
                                    }
                                    // The session object mirrors the values just saved to
                                    // AppComm.loginSettings and is passed to the caller with code
                                    // 100000.
                                    LoginSession loginSession = new LoginSession();
                                    loginSession.setLoginSession(resp.loginSession);
                                    loginSession.setServiceAddress(address);
                                    loginSession.setPermissions(resp.permissions);
                                    loginSession.setServiceFunctions(resp.serviceFunctions);
                                    loginSession.setDisplayName(resp.displayName);
                                    loginSession.setUserID(Util.getMd5(userName));
                                    loginSession.setUserName(resp.loginName);
                                    loginSession.setNeedResetPassword(resp.needResetPassword);
                                    loginSession.setPassword(passWord);
                                    loginSession.setTitle(resp.title);
                                    loginSession.setServerVersion(AppComm.loginSettings.serverVersion);
                                    if (loginCallBack != null)
                                        loginCallBack.onSuccess(100000, loginSession);
                                    break;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // The flag is cleared here too, so a failed attempt does not block the next
                    // Login call.
                    isLogining = false;
                    // Network connectivity decides which message the global callback receives; the
                    // login callback is told separately.
                    if (AppComm.isNetworkConnected()) {
                        if (mGlobalCallBack != null) {
                            mGlobalCallBack.onEvent(123123, "登录有误");
                        }
                    } else if (mGlobalCallBack != null) {
                        mGlobalCallBack.onEvent(123123, "没有网络!");
                    }
                    if (loginCallBack != null) {
                        loginCallBack.onError(132131, "234234234");
                    }
                }
            }
        }.start();
    }

    public void logout() {
        Intent intent = new Intent(mContext, BaseChannelService.class);
        // Command 405 is sent to the same service that handles login command 300.
        intent.putExtra("command", 405);
        mContext.startService(intent);
    }

    public void getGroupIDList(final GroupListCallback callback) {
        new Thread() {
            public void run() {
                try {
                    // The server address, port and user ID come from AppComm.loginSettings, which
                    // a successful login fills in.
                    AppComm.newCoreUtil.getGroupList(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, new WvpChannel.ChannelEventCallback() {
                        @Override
                        public void onReadMessage(WvpChannel sender, WvpMessage msg) {
                            switch (msg.messageType) {
                                case 16:
                                    UserGroupInfoMessage msg1 = (UserGroupInfoMessage) msg;
                                    // Entries beyond the expected count are ignored. Once the size
                                    // equals groupCount (for a count of 3, on the third message),
                                    // the channel is closed and the list is published once.
                                    if (tempGroupList.size() < groupCount) {
                                        GroupInfo info = new GroupInfo();
                                        info.setDescription(msg1.description);
                                        info.setId(msg1.id);
                                        info.setName(msg1.name);
                                        tempGroupList.add(info);
                                    }
                                    if (tempGroupList.size() == groupCount) {
                                        sender.closeChannel(1);
                                        AppComm.g_GroupList = tempGroupList;
                                        if (callback != null) {
                                            callback.onSuccess(100001, tempGroupList);
                                        }
                                    }
                                    break;
                                case 1070:
                                    // The count message resets the list. A zero count completes at
                                    // once, because no entry messages would trigger the check in
                                    // case 16.
                                    GetUserGroupListResponse msg2 = (GetUserGroupListResponse) msg;
                                    groupCount = msg2.count;
                                    tempGroupList.clear();
                                    if (groupCount == 0) {
                                        sender.closeChannel(1);
                                        AppComm.g_GroupList = tempGroupList;
                                        if (callback != null) {
                                            callback.onSuccess(100001, tempGroupList);
                                        }
                                    }
                                    break;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(1232131, "432423423");
                }
            }

        }.start();
    }

    public void getUsersByGroupID(final String groupID, final UserListCallback callback) {
        // The offline check runs only when a callback is given; with a null callback the request
        // is still sent.
        if (!AppComm.isOnline && callback != null) {
            callback.onError(100002, "请先登录!");
            return;
        }
        new Thread() {
            public void run() {
                try {
                    AppComm.newCoreUtil.getUserList(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, groupID, true, 1, new WvpChannel.ChannelEventCallback() {
                        @Override
                        public void onReadMessage(WvpChannel sender, WvpMessage msg) {
                            switch (msg.messageType) {
                                case 1068:
                                    GetUserListResponse msg1 = (GetUserListResponse) msg;
                                    // The count message resets the shared list. A count of zero
                                    // closes the channel and reports an empty list right away.
                                    userCount = msg1.count;
                                    tempUserList.clear();
                                    if (userCount == 0) {
                                        sender.closeChannel(1);
                                        callback.onSuccess(100004, tempUserList);
                                    }
                                    break;
                                case 15:
                                    UserInfoMessage msg2 = (UserInfoMessage) msg;
                                    if (tempUserList.size() < userCount) {
                                        UserInfo userInfo = new UserInfo();
                                        userInfo.setDisplayName(msg2.displayName);
                                        userInfo.setDescription(msg2.description);
                                        userInfo.setId(msg2.ID);
                                        userInfo.setOnlineDeviceTypes(msg2.onlineDeviceTypes);
                                        userInfo.setOnline(msg2.isOnline);
                                        userInfo.setLoginName(msg2.loginName);
                                        // The caller's own entry lowers the target instead of
                                        // being added. For example, with a count of 4 that
                                        // includes the caller, the list completes at 3 entries and
                                        // userCount is 3.
                                        if (userInfo.getId().equals(AppComm.loginSettings.userID)) {
                                            userCount--;//是本人时就不添加到list
                                        } else {
                                            tempUserList.add(userInfo);
                                        }
                                    }
                                    // This check runs after every user message, including the
                                    // caller's own, so the result is delivered on whichever
                                    // message brings the list and the target level.
                                    if (tempUserList.size() == userCount) {
                                        sender.closeChannel(1);
                                        callback.onSuccess(100004, tempUserList);
                                    }
                                    break;

                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception's message is passed on as the error text with code 100003.
                    callback.onError(100003, e.getMessage());
                }
            }

        }.start();
    }

    public void collectUserById(String userId, String collectId, GroupListCallback callback) {

    }


    public void cancelcollectUserById(String userId, String collectId, GroupListCallback callback) {

    }

    public void getUsersByUserID(String userId, GroupListCallback callback) {

    }



    public void enterIntoChatRoom(String userId, String inviteUserID, final MeetingCallBack meetingCallBack) {

    }


}
