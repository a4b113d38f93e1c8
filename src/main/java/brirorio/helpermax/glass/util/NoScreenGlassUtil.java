/*
 * Fetches the first user of the first group, other than the logged-in user, and reports the result
 * to a caller-supplied Handler. Success comes as GET_USER_SUCCESS with a UserInfo, failure as
 * GET_USER_FAILED with a text message. getCallUserInfo starts a thread that requests the group
 * list, or goes straight to the first cached group's user list when AppComm.g_GroupList already
 * holds groups. Each callback first receives a count, then one message per item, and collects
 * items until that count is reached; the group callback then caches the list and chains into the
 * user request. The counts, lists and curGroupID are instance fields, so two overlapping lookups
 * on one instance would mix their data.
 */
package brirorio.helpermax.glass.util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import brirorio.AppComm;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.entity.UserInfo;
import brirorio.wvp.messages40.GetUserGroupListResponse;
import brirorio.wvp.messages40.GetUserListResponse;
import brirorio.wvp.messages40.UserGroupInfoMessage;
import brirorio.wvp.messages40.UserInfoMessage;
import brirorio.wvp.messages40.WvpMessage;

public class NoScreenGlassUtil {
    /**
     * These are the what codes of Handler messages: 301 carries a UserInfo in obj, 302 a String
     * reason.
     */
    public static final int GET_USER_SUCCESS = 301;
    public static final int GET_USER_FAILED = 302;
    private List<GroupInfo> groupList = new ArrayList<>();
    private List<UserInfo> userList = new ArrayList<>();
    private String curGroupID;
    private int groupCount;
    private int userCount;
    private Handler mHandler;

    public NoScreenGlassUtil(Handler handler) {
        mHandler = handler;
    }

    /**
     * Only exceptions thrown while issuing the request are reported here; replies arrive later
     * through getGroupListEventCallback.
     */
    private void getGroupListData() {
        try {
            AppComm.newCoreUtil.getGroupList(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, getGroupListEventCallback);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = GET_USER_FAILED;
            msg.obj = "获取组列表失败";
            mHandler.sendMessage(msg);
        }
    }

    private void getUserListData() {
        try {
            // This requests the users of curGroupID, which must be set first; replies go to
            // getUserListEventCallback.
            AppComm.newCoreUtil.getUserList(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, curGroupID, true, 1, getUserListEventCallback);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = GET_USER_FAILED;
            msg.obj = "获用户列表失败";
            mHandler.sendMessage(msg);
        }
    }

    public void getCallUserInfo() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // A null or empty cache forces a fresh group request; otherwise the first cached
                // group is used without asking the server.
                if (AppComm.g_GroupList == null || AppComm.g_GroupList.size() == 0) {
                    getGroupListData();
                } else {
                    curGroupID = AppComm.g_GroupList.get(0).getId();
                    getUserListData();
                }
            }
        }.start();
    }

    WvpChannel.ChannelEventCallback getGroupListEventCallback = new WvpChannel.ChannelEventCallback() {
        @Override
        public void onReadMessage(WvpChannel channel, WvpMessage msgObj) {
            int msgType = msgObj.messageType;
            switch (msgType) {
                // Type 1070 is handled as the group-list response: it sets the expected count and
                // resets groupList before any per-group messages are collected.
                case 1070:
                    GetUserGroupListResponse responseMsg = (GetUserGroupListResponse) msgObj;
                    groupCount = responseMsg.count;
                    groupList.clear();
                    // With zero groups no per-group message is awaited, so the channel is closed
                    // and failure is reported at once.
                    if (groupCount == 0) {
                        channel.closeChannel(1);
                        Message msg = new Message();
                        msg.what = GET_USER_FAILED;
                        msg.obj = "获取组列表失败";
                        mHandler.sendMessage(msg);
                    }
                    break;

                case 16:
                    //获取组信息
                    UserGroupInfoMessage groupMsg = (UserGroupInfoMessage) msgObj;
                    // This guard stops group messages beyond the announced count from being added.
                    if (groupList.size() < groupCount) {
                        GroupInfo tmpGroupInfo = new GroupInfo();
                        tmpGroupInfo.setDescription(groupMsg.description);
                        tmpGroupInfo.setId(groupMsg.id);
                        tmpGroupInfo.setName(groupMsg.name);
                        groupList.add(tmpGroupInfo);
                    }

                    // Once all announced groups have arrived, the first becomes curGroupID. The
                    // list instance itself is stored in AppComm.g_GroupList, so a later clear on
                    // this object also empties the cache.
                    if (groupList.size() == groupCount) {
                        channel.closeChannel(1);
                        curGroupID = groupList.get(0).getId();
                        AppComm.g_GroupList = groupList;
                        getUserListData();
                    }
                    break;
            }
        }
    };

    WvpChannel.ChannelEventCallback getUserListEventCallback = new WvpChannel.ChannelEventCallback() {
        @Override
        public void onReadMessage(WvpChannel channel, WvpMessage msgObj) {
            int msgType = msgObj.messageType;
            switch (msgType) {
                // Type 1068 is handled as the user-list response, setting userCount and clearing
                // userList.
                case 1068:
                    GetUserListResponse userListResponse = (GetUserListResponse) msgObj;
                    userCount = userListResponse.count;
                    userList.clear();
                    if (userCount == 0) {
                        Message msg = new Message();
                        msg.what = GET_USER_FAILED;
                        msg.obj = "没有在线用户";
                        mHandler.sendMessage(msg);
                        channel.closeChannel(1);
                    }
                    break;

                case 15:
                    UserInfoMessage userMsg = (UserInfoMessage) msgObj;
                    if (userList.size() < userCount) {
                        UserInfo tmpUserInfo = new UserInfo();
                        tmpUserInfo.setDisplayName(userMsg.displayName);
                        tmpUserInfo.setDescription(userMsg.description);
                        tmpUserInfo.setId(userMsg.ID);
                        tmpUserInfo.setOnlineDeviceTypes(userMsg.onlineDeviceTypes);
                        tmpUserInfo.setOnline(userMsg.isOnline);
                        tmpUserInfo.setLoginName(userMsg.loginName);
                        //去除自己
                        if (tmpUserInfo.getId().equals(AppComm.loginSettings.userID)) {
                            userCount--;
                        } else {
                            userList.add(tmpUserInfo);
                        }
                    }

                    if (userList.size() == userCount) {
                        Message msg = new Message();
                        //判断在线
                        if (!userList.isEmpty() && userList.get(0).isOnline()) {
                            msg.what = GET_USER_SUCCESS;
                            msg.obj = userList.get(0);
                        } else {
                            msg.what = GET_USER_FAILED;
                            msg.obj = "没有在线用户";
                        }
                        mHandler.sendMessage(msg);
                        channel.closeChannel(1);
                    }
                    break;
            }
        }
    };
}
