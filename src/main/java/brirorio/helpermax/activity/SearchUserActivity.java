/*
 * Searches users on a server by keyword and lists them with online state, device icons, favorite
 * marks and call buttons, while keeping a history of searched keywords. A search from the button,
 * a history tag or a pull-down refresh runs getUserListData on a worker thread.
 * getUserListEventCallback takes a count reply, then collects user records into tempUserList and
 * posts GET_USER_LIST_FINISHED to mHandler, which copies the buffer into userList on the main
 * thread and refreshes UserListAdapter. Tapping a row or its call button stores the target in the
 * curTarget fields, which a dialog or startCall reads later, and favorite toggles go through
 * addFavoriteUser and AppComm.cache. The keyword history lives in recordList, loaded from shared
 * preferences in onCreate and saved in onDestroy.
 */
package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.brirorio.helpermaxsdk.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.Subscribe;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.dialog.MyProgressDialog;
import brirorio.helpermax.widget.PullListView;
import brirorio.helpermax.widget.SlideLayout;
import brirorio.wvp.messages40.GetUserListResponse;
import brirorio.wvp.messages40.SetFavoritesResponse;
import brirorio.wvp.messages40.UserInfoMessage;
import brirorio.wvp.messages40.WvpMessage;

@BindEventBus
public class SearchUserActivity extends BaseActivity implements View.OnClickListener, PullListView.OnRefreshListener {

    private PullListView userListLv;
    private ImageView backBtn;
    private TextView searchBtn;
    private LinearLayout historyContentLayout;

    private MaterialDialog mMaterialDialog;
    private MyProgressDialog myProgressDialog;

    /**
     * Rows shown by UserListAdapter; replaced only on the main thread from tempUserList, so the
     * adapter doesn't see a half-filled result.
     */
    private List<UserInfo> userList = new ArrayList<>();
    /**
     * Buffer filled by getUserListEventCallback as user records arrive on the channel thread;
     * cleared when a count reply starts a new result set.
     */
    private List<UserInfo> tempUserList = new ArrayList<>();
    /**
     * Expected number of users from the latest count reply, lowered by one when the logged-in
     * user's record arrives, so that account is left out and the completion check still matches.
     * Example: a count of 5 that includes the user gives userCount 4, and the search completes
     * after the 4 other users are added.
     */
    private int userCount = 0;
    private UserListAdapter userListAdapter;

    /**
     * what codes for mHandler; the handler also takes 51001 to 51003 as raw numbers, so these must
     * stay distinct from them.
     */
    private final int GET_USER_LIST_FINISHED = 101;//获取用户数据成功
    private final int CALL_OTHER_DEVICES = 102;//呼叫其他设备
    private final int NO_RELATIVE_USERS = 103;//没有该用户
    private final int ADD_FAVORITE_SUCCESS = 104;//加入收藏夹成功
    private final int ADD_FAVORITE_FAILED = 105;//加入收藏夹失败
    private final int REMOVE_FAVORITE_SUCCESS = 106;//取消收藏成功
    private final int REMOVE_FAVORITE_FAILED = 107;//取消收藏失败

    private final int DEFAULT_RECORD_NUMBER = 10;//默认记录个数
    private EditText searchContentEdt;
    private ImageView clearSearchIv;

    private ImageView clearSearchHistoryIv;

    private TagAdapter mRecordsAdapter;//搜索记录适配器
    private List<String> recordList = new ArrayList<>();//搜索记录集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation depends on the device model: portrait when DeviceModelUtil reports the
        // default model, landscape otherwise.
        if (!DeviceModelUtil.isModelDefault()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置横屏
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
        }
        // Shared progress dialog, shown only when getUserListData is asked to; the handler
        // branches for a finished, empty or failed search dismiss it.
        myProgressDialog = MyProgressDialog.getInstance(this);

        setContentView(R.layout.activity_search);
        // initView must run first: loadHistoryData hides historyContentLayout and initData
        // attaches listeners to views that initView looks up.
        initView();
        // loadHistoryData may replace recordList with a new list, so it runs before initData
        // builds mRecordsAdapter around that list; in the other order the tags would be bound to
        // the old empty list.
        loadHistoryData();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // History is written only here, once per visit; saveHistoryData writes nothing when
        // recordList is empty.
        saveHistoryData();
    }

    /**
     * 初始化UI组件
     */
    private void initView() {
        userListLv = (PullListView) findViewById(R.id.user_list_lv);
        userListLv.setDivider(new ColorDrawable(Color.GRAY));
        userListLv.setDividerHeight(1);//设置分割线属性

        searchBtn = (TextView) findViewById(R.id.search_btn);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        historyContentLayout = (LinearLayout) findViewById(R.id.history_content_layout);
        clearSearchIv = (ImageView) findViewById(R.id.clear_search_iv);
        clearSearchHistoryIv = (ImageView) findViewById(R.id.clear_search_history_iv);
        searchContentEdt = (EditText) findViewById(R.id.search_content_edt);
    }

    /**
     * 初始化业务逻辑
     */
    private void initData() {
        userListAdapter = new UserListAdapter();
        userListLv.setAdapter(userListAdapter);
        userListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表第一项为下拉刷新头部
                position -= 1;
                // Row taps start a call only on devices DeviceModelUtil reports as touch-pad
                // glass; on other devices calls go through the row's call button set up in
                // getView.
                if (DeviceModelUtil.isTouchPadGlass()) {
                    if (userList.get(position).getId().equals(AppComm.loginSettings.userID)) {
                        ToastUtil.showSimpleToast(SearchUserActivity.this, getResources().getString(R.string.notify_can_not_call_yourself), true);
                    } else {
                        // The target is kept in fields because the listener of
                        // showChooseModeDialog reads curTargetName, curTargetDisplayName and
                        // curTargetID only when an option is picked later.
                        curTargetName = userList.get(position).getLoginName();
                        curTargetDisplayName = userList.get(position).getDisplayName();
                        curTargetID = userList.get(position).getId();
                        showChooseModeDialog();
                    }
                }
            }
        });

        userListLv.setonRefreshListener(this);
        // The result list stays hidden until the first GET_USER_LIST_FINISHED, leaving the history
        // area on screen.
        userListLv.setVisibility(View.GONE);
        final TagFlowLayout tagFlowLayout = (TagFlowLayout) findViewById(R.id.fl_search_records);
        mRecordsAdapter = new TagAdapter<String>(recordList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Each history keyword becomes one TextView inflated from tv_history, with the tag
                // layout as parent for layout params but not attached to it.
                TextView tv = (TextView) LayoutInflater.from(SearchUserActivity.this).inflate(R.layout.tv_history, tagFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        };
        tagFlowLayout.setLimit(false);
        tagFlowLayout.setAdapter(mRecordsAdapter);
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position, FlowLayout parent) {
                // The box is emptied, filled with the keyword and the cursor moved to its end; the
                // search then runs without the progress dialog and without a new history entry,
                // since the keyword is already in recordList.
                searchContentEdt.setText("");
                searchContentEdt.setText(recordList.get(position));
                searchContentEdt.setSelection(searchContentEdt.length());
                getUserListData(false, recordList.get(position));
            }
        });

        clearSearchHistoryIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying recordList keeps onDestroy from saving the old keywords, and
                // clearHistoryData removes the stored key and hides the history area.
                recordList.clear();
                clearHistoryData();
            }
        });

        clearSearchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchContentEdt.setText("");
            }
        });
    }


    /**
     * Activity消息处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created on the main thread, so view and list updates requested from
            // worker and channel threads are funneled through these what codes.
            switch (msg.what) {
                case GET_USER_LIST_FINISHED:
                    userListLv.onRefreshComplete();
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    // A result hides the history area; NO_RELATIVE_USERS shows it again.
                    historyContentLayout.setVisibility(View.GONE);
                    // userList is swapped from the buffer here, on the main thread and right
                    // before notifyDataSetChanged, so the adapter's count and its data stay in
                    // step.
                    userList.clear();
                    userList.addAll(tempUserList);
                    userListAdapter.notifyDataSetChanged();
                    userListLv.setVisibility(View.VISIBLE);
                    break;
                case CALL_OTHER_DEVICES://呼叫其他设备
                    showChooseModeDialog();
                    break;
                case NO_RELATIVE_USERS://没有该用户
                    userListLv.onRefreshComplete();
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    // With zero matches the list is emptied and the history area returns, so the
                    // user can pick another keyword.
                    userList.clear();
                    userListAdapter.notifyDataSetChanged();
                    historyContentLayout.setVisibility(View.VISIBLE);
                    ToastUtil.showSimpleToast(SearchUserActivity.this, getResources().getString(R.string.no_relative_users), true);
                    break;
                // 51001 only stops the refresh spinner, while 51002 also shows the
                // network-unavailable toast; both arrive through onEvent.
                case 51001:
                    userListLv.onRefreshComplete();
                    break;
                case 51002:
                    userListLv.onRefreshComplete();
                    ToastUtil.showSimpleToast(SearchUserActivity.this, getResources().getString(R.string.network_unavailable), true);
                    break;
                case 51003://请求异常
                    // Posted by the worker threads of getUserListData and addFavoriteUser when
                    // their request throws; it also closes the progress dialog.
                    userListLv.onRefreshComplete();
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    ToastUtil.showSimpleToast(SearchUserActivity.this, getResources().getString(R.string.network_unavailable), true);
                    break;
                case ADD_FAVORITE_SUCCESS: //加入收藏夹成功
                    ToastUtil.showSimpleToast(SearchUserActivity.this, getResources().getString(R.string.add_favorites_success), true);
                    // Re-rendering reads AppComm.cache again, so the checkbox and favorite mark
                    // follow the cache that addFavoriteUser updated before posting this code.
                    userListAdapter.notifyDataSetChanged();
                    break;
                case ADD_FAVORITE_FAILED: //加入收藏夹失败
                    ToastUtil.showSimpleToast(SearchUserActivity.this, getResources().getString(R.string.add_favorites_failed), true);
                    break;
                case REMOVE_FAVORITE_SUCCESS: //取消收藏成功
                    ToastUtil.showSimpleToast(SearchUserActivity.this, getResources().getString(R.string.remove_favorites_success), true);
                    userListAdapter.notifyDataSetChanged();
                    break;
                case REMOVE_FAVORITE_FAILED: //取消收藏失败
                    ToastUtil.showSimpleToast(SearchUserActivity.this, getResources().getString(R.string.remove_favorites_failed), true);
                    break;
                default:
                    break;
            }
        }
    };

    private WvpChannel.ChannelEventCallback getUserListEventCallback = new WvpChannel.ChannelEventCallback() {
        // Handles the replies of one keyword search on the channel's thread. Records are counted
        // against userCount, so the count reply (type 1068) must arrive before the user records
        // (type 15).
        @Override
        public void onReadMessage(WvpChannel channel, WvpMessage wvpMessage) {
            int messageType = wvpMessage.messageType;
            if (messageType == 15) {//用户信息
                UserInfoMessage userInfoMessage = (UserInfoMessage) wvpMessage;
                // The size guard drops any record beyond the announced count.
                if (tempUserList.size() < userCount) {
                    UserInfo userInfoTemp = new UserInfo();
                    userInfoTemp.setDisplayName(userInfoMessage.displayName);
                    userInfoTemp.setDescription(userInfoMessage.description);
                    userInfoTemp.setId(userInfoMessage.ID);
                    userInfoTemp.setOnlineDeviceTypes(userInfoMessage.onlineDeviceTypes);
                    userInfoTemp.setOnline(userInfoMessage.isOnline);
                    userInfoTemp.setLoginName(userInfoMessage.loginName);
                    // The logged-in user is left out of the results by shrinking the expected
                    // count instead of adding the record.
                    if (userInfoTemp.getId().equals(AppComm.loginSettings.userID)) {
                        userCount--;
                    } else {
                        tempUserList.add(userInfoTemp);
                    }
                }

                // Checked after every record, including a skipped own record, so a result whose
                // last record is the user's own still completes. Example: count 3 with records A,
                // B and the own user: after B the size is 2 and 2 < 3; the own record lowers
                // userCount to 2, and 2 == 2 closes the channel and posts the result.
                if (tempUserList.size() == userCount) {
                    channel.closeChannel(1);
                    mHandler.sendEmptyMessage(GET_USER_LIST_FINISHED);
                }
            } else if (messageType == 1068) {//用户列表应答
                GetUserListResponse getUserListResponse = (GetUserListResponse) wvpMessage;
                userCount = getUserListResponse.count;
                // A new count starts a fresh buffer, so records left from an earlier search are
                // dropped.
                tempUserList.clear();
                // A zero count is reported here, because the record branch that posts
                // GET_USER_LIST_FINISHED is reached only when a record arrives.
                if (userCount == 0) {
                    mHandler.sendEmptyMessage(NO_RELATIVE_USERS);
                }
            }
        }
    };

    /**
     * Starts a keyword search. When AppComm reports offline, it asks the service to log in and
     * returns without searching or showing the dialog. The network call runs on a new thread so
     * the UI thread doesn't wait on it; replies come back through getUserListEventCallback, and an
     * exception becomes a 51003 message.
     */
    private void getUserListData(boolean isShowDialog, final String name) {
        if (!AppComm.isOnline) {
            AppComm.letServiceDoLogin();
            return;
        }
        if (isShowDialog) {
            myProgressDialog.show(this, getResources().getString(R.string.request_time_out), true);
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    AppComm.newCoreUtil.getUserListByKeyWord(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort,
                            AppComm.loginSettings.userID, name, true, 1, getUserListEventCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(51003);
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.search_btn) {
            // The trimmed text is both the keyword and the history entry; the contains check keeps
            // each keyword once, so repeating a search doesn't grow the history.
            final String searchContent = searchContentEdt.getText().toString().trim();
            if (!recordList.contains(searchContent)) {
                recordList.add(searchContent);
            }
            mRecordsAdapter.notifyDataChanged();
            getUserListData(false, searchContent);
        }
    }

    /**
     * Closes another row's open slide menu when a row starts moving, by tracking the open one in
     * the activity field slideLayout: opening records it, moving a different row closes the
     * recorded one, and closing clears it.
     */
    class MyOnStateChangeListener implements SlideLayout.OnStateChangeListener {

        @Override
        public void onOpen(SlideLayout layout) {
            slideLayout = layout;
        }

        @Override
        public void onMove(SlideLayout layout) {
            if (slideLayout != null && slideLayout != layout) {
                //说明，当前有一个菜单被打开
                slideLayout.closeMenu();
            }
        }

        @Override
        public void onClose(SlideLayout layout) {
            // The identity check stops a late close of an older row from forgetting a row that
            // opened after it.
            if (slideLayout == layout) {
                slideLayout = null;
            }
        }
    }

    /**
     * 带有滑动侧滑菜单的列表适配器
     */
    public class UserListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows userList, which changes only on the main thread in mHandler.
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder kept in the tag, so every widget state below is
            // set on both branches of each condition; otherwise state from a row's previous user
            // would show for the new one.
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchUserActivity.this).inflate(R.layout.item_slide_user_list, null);
                //创建一个ViewHolder
                vh = new ViewHolder();
                //得到各个控件的对象
                vh.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);

                vh.isOnlineNotifyTv = (TextView) convertView.findViewById(R.id.is_online_notify_tv);
                vh.glassOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_glass_online_icon);
                vh.phoneOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_phone_online_icon);
                vh.pcOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_pc_online_icon);
                vh.sportsCameraOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_sports_camera_online_icon);
                vh.connectVideoBtn = (LinearLayout) convertView.findViewById(R.id.video_connect_btn);
                vh.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                //个人收藏夹
                vh.favoritesMarkIv = (ImageView) convertView.findViewById(R.id.iv_favorites_mark);
                vh.menuCB = (CheckBox) convertView.findViewById(R.id.cb_menu);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Captured as final so the favorite listener acts on this row's user; a new listener
            // is set on each bind, replacing the one from the view's previous position.
            final UserInfo userInfo = userList.get(position);


            // Favorite state comes from AppComm.cache keyed by user ID, not from UserInfo, which
            // is why mHandler re-renders the list after a favorite change.
            if (AppComm.cache.favoriteUsers.containsKey(userInfo.getId())) {
                vh.menuCB.setChecked(true);
                vh.favoritesMarkIv.setVisibility(View.VISIBLE);
            } else {
                vh.menuCB.setChecked(false);
                vh.favoritesMarkIv.setVisibility(View.GONE);
            }
            vh.menuCB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any open slide menu is closed before the request is sent.
                    if (slideLayout != null) {
                        slideLayout.closeMenu();
                    }
                    CheckBox cb = (CheckBox) v;
                    // The click has already toggled the checkbox, so checked means the user asked
                    // to add it (mode 1) and unchecked means remove it (mode 2).
                    if (cb.isChecked()) {
                        addFavoriteUser(userInfo, 1);
                    } else {
                        addFavoriteUser(userInfo, 2);
                    }
                }
            });

            //设置用户名称
            vh.userNameTv.setText(userInfo.getDisplayName() + "(" + userInfo.getLoginName() + ")");
            //判断在线状态并对控件进行操作
            if (userInfo.isOnline() && !"".equals(userInfo.getOnlineDeviceTypes())) {
                // Reached only when the user is flagged online and has a non-empty device type
                // list; this is the only case in which the call button is visible.
                vh.isOnlineNotifyTv.setText(getResources().getString(R.string.user_online));
                vh.isOnlineNotifyTv.setTextColor(getResources().getColor(R.color.green));
                vh.userIcon.setImageDrawable(getResources().getDrawable(R.drawable.isee_user_default_icon));
                vh.connectVideoBtn.setVisibility(View.VISIBLE);
            } else {
                vh.isOnlineNotifyTv.setText(getResources().getString(R.string.user_offline));
                vh.isOnlineNotifyTv.setTextColor(getResources().getColor(R.color.gray));
                vh.userIcon.setImageDrawable(getResources().getDrawable(R.drawable.isee_user_default_offline_icon));
                vh.connectVideoBtn.setVisibility(View.GONE);
            }
            //根据不同的在线设备类型显示不同的图标
            String onlineDeviceTypes = userInfo.getOnlineDeviceTypes();
            // All four icons are hidden first and then shown again for each listed type, so a
            // recycled row doesn't keep icons from its previous user.
            vh.pcOnlineIcon.setVisibility(View.GONE);
            vh.glassOnlineIcon.setVisibility(View.GONE);
            vh.phoneOnlineIcon.setVisibility(View.GONE);
            vh.sportsCameraOnlineIcon.setVisibility(View.GONE);
            if (onlineDeviceTypes != null && !"".equals(onlineDeviceTypes)) {
                // The types are a comma-separated list of integers, and each entry must parse as
                // an int. Example: "0,2" shows the phone and PC icons; codes other than 0, 1, 2
                // and 6 show no icon.
                String[] onlineDeviceTypesArray = onlineDeviceTypes.split(",");
                for (int i = 0; i < onlineDeviceTypesArray.length; i++) {
                    int onlineDeviceType = Integer.parseInt(onlineDeviceTypesArray[i]);
                    switch (onlineDeviceType) {
                        case 0:
                            vh.phoneOnlineIcon.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            vh.glassOnlineIcon.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            vh.pcOnlineIcon.setVisibility(View.VISIBLE);
                            break;
                        case 6://运动相机
                            vh.sportsCameraOnlineIcon.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
            //点击按钮呼叫操作
            vh.connectVideoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the row's user from userList by position at click time, rather than
                    // using the captured userInfo.
                    String onlineDeviceTypes = userList.get(position).getOnlineDeviceTypes();
                    String[] onlineDeviceTypesArray = onlineDeviceTypes == null ? new String[0] : onlineDeviceTypes.split(",");
                    if (userList.get(position).getId().equals(AppComm.loginSettings.userID)) {
                        ToastUtil.showSimpleToast(SearchUserActivity.this, getResources().getString(R.string.notify_can_not_call_yourself), true);
                    } else {
                        // Routing by device types: exactly one type equal to 6 calls at once with
                        // shooting side 1 and target type 6; more than one type with a 6 in the
                        // string asks which device through showChooseDeviceDialog; anything else
                        // asks for the shooting side through showChooseModeDialog. Example: "6"
                        // calls at once, "0,6" opens the device dialog, and "0,2" opens the mode
                        // dialog.
                        if (onlineDeviceTypesArray.length == 1 && Integer.parseInt(onlineDeviceTypesArray[0]) == 6) {
                            // The curTarget fields are filled in every branch, because the dialogs
                            // and the CALL_OTHER_DEVICES path read them only after a choice is
                            // made.
                            curTargetName = userList.get(position).getLoginName();
                            curTargetDisplayName = userList.get(position).getDisplayName();
                            curTargetID = userList.get(position).getId();
                            startCall(curTargetName, curTargetDisplayName, curTargetID, 1, 6);
                        } else if (onlineDeviceTypesArray.length > 1 && userList.get(position).getOnlineDeviceTypes().contains("6")) {
                            curTargetName = userList.get(position).getLoginName();
                            curTargetDisplayName = userList.get(position).getDisplayName();
                            curTargetID = userList.get(position).getId();
                            showChooseDeviceDialog();
                        } else {
                            curTargetName = userList.get(position).getLoginName();
                            curTargetDisplayName = userList.get(position).getDisplayName();
                            curTargetID = userList.get(position).getId();
                            showChooseModeDialog();
                        }
                    }
                }
            });

            //顶部菜单侧滑View
            SlideLayout slideLayout = (SlideLayout) convertView;
            // The row layout's root must be a SlideLayout, since convertView is cast to it; each
            // bind sets a new listener, and all of them share the activity's slideLayout field.
            slideLayout.setOnStateChangeListener(new MyOnStateChangeListener());
            return convertView;
        }
    }

    /**
     * Holds a row's child views so that getView looks them up only when a row is first inflated.
     */
    class ViewHolder {
        private ImageView glassOnlineIcon;
        private ImageView phoneOnlineIcon;
        private ImageView pcOnlineIcon;
        private ImageView sportsCameraOnlineIcon;
        private ImageView userIcon;
        private ImageView favoritesMarkIv;
        private TextView userNameTv;
        private TextView isOnlineNotifyTv;
        private LinearLayout connectVideoBtn;
        public CheckBox menuCB;
    }

    /**
     * Call target from the last tap, set before any dialog opens; the dialog listeners and
     * CALL_OTHER_DEVICES read it, so it must stay unchanged until the user chooses.
     */
    String curTargetName, curTargetDisplayName, curTargetID;
    String[] curOnlineTypesArray;

    /**
     * 发起呼叫连接
     *
     * @param calledName          被叫的账号名
     * @param calledDisplayName   被叫的显示名
     * @param calledID            被叫的ID
     * @param communicationMethod 拍摄方(0:发起视频, 1:观看视频)
     * @param calledType          被叫的终端类型
     */
    private void startCall(String calledName, String calledDisplayName, String calledID, int communicationMethod, int calledType) {
        // Refuses to start when offline and shows a toast instead; otherwise it passes the target
        // and call settings to CallWakeUpActivity as extras, whose keys must match what that
        // activity reads.
        if (!AppComm.isOnline) {
            ToastUtil.showSimpleToast(this, getResources().getString(R.string.you_are_offline), true);
            return;
        }
        Intent intent = new Intent(this, CallWakeUpActivity.class);
        intent.putExtra("targetName", calledName);
        intent.putExtra("targetDisplayName", calledDisplayName);
        intent.putExtra("targetID", calledID);
        intent.putExtra("targetType", calledType);
        intent.putExtra("shootingSide", communicationMethod);
        startActivity(intent);
    }

    @Override
    public void onRefresh(boolean isTop) {
        // Only a pull at the top starts a search, repeating the current box text without a dialog
        // or history entry; with isTop false nothing happens.
        if (isTop) {//下拉刷新
            getUserListData(false, searchContentEdt.getText().toString().trim());
        }
    }

    /**
     * 选择视频通信方式
     */
    public void showChooseModeDialog() {
        // Item order matters: position 0 starts video (shooting side 0) and position 1 watches
        // video (side 1); both pass target type 999 and use the curTarget fields.
        String[] item = new String[]{getResources().getString(R.string.popup_start_video), getResources().getString(R.string.popup_watch_video)};
        new AlertView(getResources().getString(R.string.popup_choose_shooting_side),
                null, getResources().getString(R.string.popup_cancel_btn), null, item, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    startCall(curTargetName, curTargetDisplayName, curTargetID, 0, 999);
                } else if (position == 1) {
                    startCall(curTargetName, curTargetDisplayName, curTargetID, 1, 999);
                }
            }
        }).show();
    }

    /**
     * 选择要呼叫的设备
     */
    public void showChooseDeviceDialog() {
        // Position 0 calls the camera directly with side 1 and type 6; position 1 goes through
        // mHandler's CALL_OTHER_DEVICES, which opens the shooting-side dialog for the same
        // curTarget fields.
        String[] item = new String[]{getResources().getString(R.string.connect_to_camera), getResources().getString(R.string.call_other_deivces)};
        new AlertView(getResources().getString(R.string.popup_select_device),
                null, getResources().getString(R.string.popup_cancel_btn), null, item, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    startCall(curTargetName, curTargetDisplayName, curTargetID, 1, 6);
                } else if (position == 1) {
                    mHandler.sendEmptyMessage(CALL_OTHER_DEVICES);
                }
            }
        }).show();
    }

    /**
     * 弹出错误提示框
     *
     * @param type
     */
    private void showErrorDialog(int type) {
        // The dialog is created on first use and then reused; its positive button sets the field
        // back to null, so the next call builds a new one.
        if (mMaterialDialog == null) {
            mMaterialDialog = new MaterialDialog(this, DeviceModelUtil.isModelSFG_400());
        }
        // Nothing is shown once the activity is finishing, so no dialog is attached to a window
        // that is going away.
        if (isFinishing()) {
            return;
        }
        // Only type 30066 sets a title, message and button; any other type shows the dialog with
        // whatever content it already holds.
        switch (type) {
            case 30066://会议已结束
                mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification))
                        .setMessage(getResources().getString(R.string.dialog_content_meeting_end));
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                    }
                });
                break;
        }
        mMaterialDialog.show();
    }

    /**
     * Forwards only codes 51001 and 51002 to mHandler, which moves their handling onto the main
     * thread; other codes are ignored.
     */
    @Subscribe
    public void onEvent(EventBusMsg<String> eventBusMsg) {
        switch (eventBusMsg.getCode()) {
            case 51001:
            case 51002:
                mHandler.sendEmptyMessage(eventBusMsg.getCode());
                break;
        }
    }

    /**
     * 加载搜索历史数据
     */
    private void loadHistoryData() {
        // A missing key leaves recordList as the initial empty list.
        String history = SharedPreferencesManager.getString("search_history", null);
        if (history != null) {
            // History is one string joined by '|'; the pipe is escaped because split takes a
            // regex. Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to
            // allow the add and clear done elsewhere. Example: "a|b" becomes [a, b].
            String[] historyArray = history.split("\\|");
            recordList = Arrays.asList(historyArray);
            recordList = new ArrayList<>(recordList);
        }
        // With no history, the history area is hidden from the start.
        if (recordList.size() == 0) {
            historyContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 保存搜索历史数据
     */
    private void saveHistoryData() {
        // Joins the entries with '|' and no trailing separator, matching the split in
        // loadHistoryData; for example [a, b] becomes "a|b". An empty list writes nothing and
        // leaves the stored value as it was, so clearing relies on clearHistoryData removing the
        // key.
        if (recordList.size() > 0) {
            StringBuilder history = new StringBuilder();
            for (int i = 0; i < recordList.size(); i++) {
                history.append(recordList.get(i));
                if (i < recordList.size() - 1) {
                    history.append("|");
                }
            }
            SharedPreferencesManager.putString("search_history", history.toString());
        }
    }

    /**
     * 删除搜索历史数据
     */
    private void clearHistoryData() {
        // Removes the stored key at once rather than waiting for onDestroy, since saveHistoryData
        // skips an empty list.
        SharedPreferencesManager.removeByKey("search_history");
        historyContentLayout.setVisibility(View.GONE);
    }

    //当前打开的侧滑菜单
    public SlideLayout slideLayout = null;

    /**
     * Sends a favorite change on a new thread; setMode 1 adds and 2 removes, matching the checkbox
     * calls in getView. A reply of type 1112 with resultCode 1 updates AppComm.cache and then
     * posts the success code, so the re-render in mHandler sees the new state; any other result
     * posts the failure code and leaves the cache as it was.
     */
    private void addFavoriteUser(final UserInfo userInfo, final int setMode) {
        new Thread() {
            @Override
            public void run() {
                try {
                    AppComm.newCoreUtil.addFavoritesUser(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort,
                            AppComm.loginSettings.userID, userInfo.getId(), setMode, new WvpChannel.ChannelEventCallback() {
                                @Override
                                public void onReadMessage(WvpChannel channel, WvpMessage wvpMessage) {
                                    if (wvpMessage.messageType == 1112) {//设置收藏夹应答
                                        SetFavoritesResponse response = (SetFavoritesResponse) wvpMessage;
                                        if (setMode == 2) {
                                            if (response.resultCode == 1) {
                                                AppComm.cache.removeFavoriteUser(userInfo);
                                                mHandler.sendEmptyMessage(REMOVE_FAVORITE_SUCCESS);
                                            } else {
                                                mHandler.sendEmptyMessage(REMOVE_FAVORITE_FAILED);
                                            }
                                        } else if (setMode == 1) {
                                            if (response.resultCode == 1) {
                                                AppComm.cache.addFavoriteUser(userInfo);
                                                AppComm.cache.addFavoriteUser(userInfo);
                                                mHandler.sendEmptyMessage(ADD_FAVORITE_SUCCESS);//加入收藏夹成功
                                            } else {
                                                mHandler.sendEmptyMessage(ADD_FAVORITE_FAILED);//加入收藏夹失败
                                            }
                                        }
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception from the request is reported as 51003, the same path as a
                    // failed search.
                    mHandler.sendEmptyMessage(51003);
                }
            }
        }.start();
    }

}
