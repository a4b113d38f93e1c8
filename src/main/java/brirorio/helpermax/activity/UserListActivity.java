/*
 * Shows the members of one group as a pull-to-refresh list with each member's online state, device
 * icons and favorite mark, and starts calls or favorite changes from it. getUserListData asks
 * AppComm.newCoreUtil for the list on a background thread. getUserListEventCallback gathers the
 * streamed user messages into tempUserList and posts a copy to mHandler, which swaps it into
 * userList on the main thread and redraws through UserListAdapter. A row tap or video button
 * stores the target in the curTarget fields and opens an action sheet, and the chosen item hands
 * those fields to startCall, which opens CallWakeUpActivity. addFavoriteUser updates AppComm.cache
 * and reports back through the same handler, as do the EventBus codes relayed by onEvent.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;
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
import brirorio.helpermax.util.DeviceTypeHelper;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.dialog.MyProgressDialog;
import brirorio.helpermax.widget.PullListView;
import brirorio.helpermax.widget.SlideLayout;
import brirorio.wvp.messages40.GetUserListResponse;
import brirorio.wvp.messages40.SetFavoritesResponse;
import brirorio.wvp.messages40.UserInfoMessage;
import brirorio.wvp.messages40.WvpMessage;

/**
 * Implements OnRefreshListener so a pull on the list calls onRefresh, and View.OnClickListener for
 * the back button set up in initView.
 */
@BindEventBus
public class UserListActivity extends BaseActivity implements View.OnClickListener, PullListView.OnRefreshListener {

    private LinearLayout backBtn;
    private PullListView userListLv;
    /**
     * Taken from the "ownerID" intent extra; sent as the group in the list request and forwarded
     * to CallWakeUpActivity with every call.
     */
    private String curGroupID;
    String[] curOnlineTypesArray;
    /**
     * These three target fields are written just before a chooser dialog opens and read by the
     * dialog's item listener when the user picks, so they must be set before showChooseModeDialog
     * or showChooseDeviceDialog is called.
     */
    String curTargetDisplayName;
    String curTargetID;
    String curTargetName;
    private String groupName;
    private TextView groupNameTv;
    /**
     * Backs the adapter; its contents are replaced only inside mHandler on the main thread.
     */
    private List<UserInfo> userList = new ArrayList<UserInfo>();
    /**
     * Filled by the list callback as user messages arrive; a copy of it is posted, so the next
     * request can clear it without touching what the handler receives.
     */
    private List<UserInfo> tempUserList = new ArrayList<UserInfo>();
    private UserListAdapter userListAdapter;
    /**
     * onCreate already fetches with a progress dialog, so the first onResume skips its silent
     * refresh; later resumes reload the list.
     */
    private boolean isFirstIn;
    /**
     * Number of users still expected for the current request; lowered by one when the logged-in
     * user's own entry is skipped.
     */
    private int userCount = 0;
    /**
     * Channel that delivered the most recent count response; user messages from any other channel
     * are discarded.
     */
    private WvpChannel userListChannel;
    private MaterialDialog mMaterialDialog;
    private MyProgressDialog myProgressDialog;

    /**
     * what-codes for mHandler; the handler also handles the literal codes 51001 to 51003, which
     * come from EventBus and from failed requests.
     */
    private final int GET_USER_LIST_FINISHED = 101;
    private final int CALL_OTHER_DEVICES = 102;
    private final int ADD_FAVORITE_SUCCESS = 103;
    private final int ADD_FAVORITE_FAILED = 104;
    private final int REMOVE_FAVORITE_SUCCESS = 105;
    private final int REMOVE_FAVORITE_FAILED = 106;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //禁止更新横竖屏
        if (!DeviceModelUtil.isModelDefault()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        myProgressDialog = MyProgressDialog.getInstance(this);
        setContentView(R.layout.activity_isee_user_list);
        initView();
        initData();
        getUserListData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirstIn) {
            getUserListData(false);
        }
        isFirstIn = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        userListLv = (PullListView) findViewById(R.id.user_list_lv);
        // One-pixel gray line between rows.
        userListLv.setDivider(new ColorDrawable(Color.GRAY));
        userListLv.setDividerHeight(1);
        groupNameTv = (TextView) findViewById(R.id.group_name_tv);
        backBtn = (LinearLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
    }

    private void initData() {
        isFirstIn = true;
        curGroupID = getIntent().getStringExtra("ownerID");
        groupName = getIntent().getStringExtra("groupName");
        groupNameTv.setText(groupName);
        userListAdapter = new UserListAdapter();
        userListLv.setAdapter(userListAdapter);

        userListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // 列表头部占一行
                position -= 1;
                // Rows react to a tap only on touch-pad glass models; elsewhere calls start from
                // each row's video button. Example: tapping the first user arrives as position 1
                // and reads userList.get(0).
                if (DeviceModelUtil.isTouchPadGlass()) {
                    if (userList.get(position).getId().equals(AppComm.loginSettings.userID)) {
                        // 自己不能呼叫自己
                        ToastUtil.showSimpleToast(UserListActivity.this, UserListActivity.this.getResources().getString(R.string.notify_can_not_call_yourself), true);
                    } else {
                        curTargetName = userList.get(position).getLoginName();
                        curTargetDisplayName = userList.get(position).getDisplayName();
                        curTargetID = userList.get(position).getId();
                        // 999 is passed on unchanged as the deviceType, which startCall sends as
                        // the "targetType" extra.
                        showChooseModeDialog(curTargetDisplayName, 999);
                    }
                }
            }
        });
        userListLv.setonRefreshListener(this);
    }


    /**
     * Results do not come back from this method; they arrive in getUserListEventCallback and then
     * mHandler. When offline it only asks the service to log in and makes no request, so the list
     * keeps its current contents.
     */
    private void getUserListData(boolean isShowDialog) {
        if (!AppComm.isOnline) {
            AppComm.letServiceDoLogin();
            return;
        } else {
            if (isShowDialog) {
                myProgressDialog.show(UserListActivity.this, getResources().getString(R.string.request_time_out), true);
            }

        }

        // The request runs on its own thread; an exception thrown while starting it posts 51003,
        // which ends the refresh, dismisses the dialog and shows a network toast.
        new Thread() {
            public void run() {
                try {
                    AppComm.newCoreUtil.getUserList(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, curGroupID, true, 1, getUserListEventCallback);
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
        if (id == R.id.backBtn) {
            this.finish();
        }
    }

    /**
     * Every argument becomes an intent extra; shootingSide and meetingType are decided by which
     * dialog item was picked, or by the single-camera path in the video button. When offline it
     * shows a toast and starts nothing.
     */
    private void startCall(String curTargetName, String curTargetDisplayName, String curTargetID, int shootingSide, int deviceType, int meetingType) {
        if (!AppComm.isOnline) {
            ToastUtil.showSimpleToast(UserListActivity.this, getResources().getString(R.string.you_are_offline), true);
            return;
        }
        Intent intent = new Intent(UserListActivity.this, CallWakeUpActivity.class);
        intent.putExtra("targetName", curTargetName);
        intent.putExtra("targetDisplayName", curTargetDisplayName);
        intent.putExtra("targetID", curTargetID);
        intent.putExtra("curGroupID", curGroupID);
        intent.putExtra("targetType", deviceType);
        intent.putExtra("shootingSide", shootingSide);
        intent.putExtra("meetingType", meetingType);
        startActivity(intent);
    }

    @Override
    public void onRefresh(boolean isTop) {
        if (isTop) {
            getUserListData(false);
        }
    }

    /**
     * Row count follows userList; the click handlers index userList directly by position rather
     * than going through getItem or getItemId.
     */
    public class UserListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            ViewHolder viewHolder;
            // Views are inflated once per row and cached in a ViewHolder stored as the tag; a
            // recycled row gets its holder back from the tag.
            if (convertView == null) {
                // The root of this layout is later cast to SlideLayout, so the item layout must
                // keep a SlideLayout as its root.
                convertView = LayoutInflater.from(UserListActivity.this).inflate(R.layout.item_slide_user_list, null);
                viewHolder = new ViewHolder();
                viewHolder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
                viewHolder.isOnlineNotifyTv = (TextView) convertView.findViewById(R.id.is_online_notify_tv);
                viewHolder.glassOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_glass_online_icon);
                viewHolder.phoneOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_phone_online_icon);
                viewHolder.pcOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_pc_online_icon);
                viewHolder.sportsCameraOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_sports_camera_online_icon);
                viewHolder.connectVideoBtn = (LinearLayout) convertView.findViewById(R.id.video_connect_btn);
                viewHolder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                viewHolder.favoritesMarkIv = (ImageView) convertView.findViewById(R.id.iv_favorites_mark);
                viewHolder.menuCB = (CheckBox) convertView.findViewById(R.id.cb_menu);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final UserInfo userInfo = userList.get(position);
            // Favorites are looked up in AppComm.cache.favoriteUsers by user id; both branches set
            // the checkbox and mark because a recycled row still shows the previous user's state.
            if (AppComm.cache.favoriteUsers.containsKey(userInfo.getId())) {
                viewHolder.menuCB.setChecked(true);
                viewHolder.favoritesMarkIv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.menuCB.setChecked(false);
                viewHolder.favoritesMarkIv.setVisibility(View.GONE);
            }

            // The listener is set again on each bind so it captures this row's userInfo. When
            // onClick fires the CheckBox has already toggled, so isChecked is the requested new
            // state: checked adds (mode 1), unchecked removes (mode 2).
            viewHolder.menuCB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any open slide menu is closed before the favorite request is sent.
                    if (slideLayout != null) {
                        slideLayout.closeMenu();
                    }
                    CheckBox cb = (CheckBox) v;
                    boolean isCheck = cb.isChecked();
                    if (isCheck) {//添加常用联系人
                        addFavoriteUser(userInfo, 1);
                    } else {//将其移除
                        addFavoriteUser(userInfo, 2);
                    }
                }
            });

            viewHolder.userNameTv.setText(userInfo.getDisplayName() + "(" + userInfo.getLoginName() + ")");
            // Online needs isOnline and a device-type string other than "". A null type string
            // with isOnline true still counts as online, because "".equals(null) is false.
            if (userInfo.isOnline() && !"".equals(userInfo.getOnlineDeviceTypes())) {
                viewHolder.isOnlineNotifyTv.setText(getResources().getString(R.string.user_online));
                viewHolder.isOnlineNotifyTv.setTextColor(getResources().getColor(R.color.green));
                viewHolder.userIcon.setImageDrawable(getResources().getDrawable(R.drawable.isee_user_default_icon));
                viewHolder.connectVideoBtn.setVisibility(View.VISIBLE);
            } else {
                viewHolder.isOnlineNotifyTv.setText(getResources().getString(R.string.user_offline));
                viewHolder.isOnlineNotifyTv.setTextColor(getResources().getColor(R.color.gray));
                viewHolder.userIcon.setImageDrawable(getResources().getDrawable(R.drawable.isee_user_default_offline_icon));
                viewHolder.connectVideoBtn.setVisibility(View.GONE);
            }
            String onlineDeviceTypes = userInfo.getOnlineDeviceTypes();
            // All four device icons are hidden first so a recycled row only shows the icons for
            // this user's types.
            viewHolder.pcOnlineIcon.setVisibility(View.GONE);
            viewHolder.glassOnlineIcon.setVisibility(View.GONE);
            viewHolder.phoneOnlineIcon.setVisibility(View.GONE);
            viewHolder.sportsCameraOnlineIcon.setVisibility(View.GONE);

            if (null != onlineDeviceTypes && !"".equals(onlineDeviceTypes)) {
                // The types are a comma-separated list of integer codes; for example "0,2" shows
                // the phone and PC icons, and "1,7" shows the glass and sports-camera icons.
                String[] onlineDeviceTypesArray = onlineDeviceTypes.split(",");
                for (int i = 0; i < onlineDeviceTypesArray.length; i++) {
                    int onlineDeviceType = Integer.parseInt(onlineDeviceTypesArray[i]);
                    // Codes other than 0, 1, 2 and 6 to 10 show no icon.
                    switch (onlineDeviceType) {
                        case 0:
                            viewHolder.phoneOnlineIcon.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            viewHolder.glassOnlineIcon.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            viewHolder.pcOnlineIcon.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                            viewHolder.sportsCameraOnlineIcon.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            }


            // The click reads userList again by the bound position at click time, so it uses
            // whatever list is current when the button is pressed.
            viewHolder.connectVideoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String onlineDeviceTypes = userList.get(position).getOnlineDeviceTypes();
                    // A null type string gives an empty array, which goes to the mode chooser with
                    // deviceType 999.
                    final String[] onlineDeviceTypesArray = onlineDeviceTypes == null ? new String[0] : onlineDeviceTypes.split(",");
                    if (userList.get(position).getId().equals(AppComm.loginSettings.userID)) {
                        // 自己不能呼叫自己
                        ToastUtil.showSimpleToast(UserListActivity.this, UserListActivity.this.getResources().getString(R.string.notify_can_not_call_yourself), true);
                    } else {
                        // Three outcomes: exactly one type that DeviceTypeHelper judges a living
                        // camera calls it at once with shootingSide 1 and that type; two or more
                        // types that include a living camera open the device chooser; anything
                        // else opens the mode chooser with 999.
                        if (onlineDeviceTypesArray.length == 1 && DeviceTypeHelper.isTypeLivingCamera(onlineDeviceTypesArray[0])) {
                            curTargetName = userList.get(position).getLoginName();
                            curTargetDisplayName = userList.get(position).getDisplayName();
                            curTargetID = userList.get(position).getId();
                            startCall(curTargetName, curTargetDisplayName, curTargetID, 1, Integer.parseInt(onlineDeviceTypesArray[0]), 0);
                        } else {
                            if (onlineDeviceTypesArray.length > 1 && DeviceTypeHelper.containsLivingCamera(onlineDeviceTypesArray)) {
                                curTargetName = userList.get(position).getLoginName();
                                curTargetDisplayName = userList.get(position).getDisplayName();
                                curTargetID = userList.get(position).getId();
                                showChooseDeviceDialog(onlineDeviceTypesArray);
                            } else {
                                curTargetName = userList.get(position).getLoginName();
                                curTargetDisplayName = userList.get(position).getDisplayName();
                                curTargetID = userList.get(position).getId();
                                showChooseModeDialog(curTargetDisplayName, 999);
                            }
                        }
                    }
                }
            });

            // A new state listener is attached on every bind so that every row reports open, move
            // and close events to the shared slideLayout field.
            SlideLayout slideLayout = (SlideLayout) convertView;
            slideLayout.setOnStateChangeListener(new MyOnStateChangeListener());

            return convertView;
        }
    }

    /**
     * Caches one row's views so getView does not repeat findViewById on recycled rows.
     */
    class ViewHolder {
        private TextView userNameTv;
        private TextView isOnlineNotifyTv;
        private ImageView glassOnlineIcon;
        private ImageView phoneOnlineIcon;
        private ImageView pcOnlineIcon;
        private ImageView sportsCameraOnlineIcon;
        private LinearLayout connectVideoBtn;
        private ImageView userIcon;
        private ImageView favoritesMarkIv;
        public CheckBox menuCB;
    }

    /**
     * Created with the no-argument Handler constructor while the activity is built on the main
     * thread, so handleMessage runs on the main thread; the network callbacks and EventBus post
     * here to touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_USER_LIST_FINISHED:
                    userListLv.onRefreshComplete();
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    // The list is replaced as a whole, then the adapter is told, so the adapter
                    // never sees a half-filled list.
                    userList.clear();
                    userList.addAll((List<UserInfo>) msg.obj);
                    userListAdapter.notifyDataSetChanged();
                    break;
                // 51001 ends the refresh and reloads silently; 51002 only ends the refresh and
                // shows a toast; 51003 also dismisses the progress dialog.
                case 51001:
                    userListLv.onRefreshComplete();
                    getUserListData(false);
                    break;
                case 51002:
                    userListLv.onRefreshComplete();
                    ToastUtil.showSimpleToast(UserListActivity.this, UserListActivity.this.getResources().getString(R.string.network_unavailable), true);
                    break;
                case 51003:
                    userListLv.onRefreshComplete();
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    ToastUtil.showSimpleToast(UserListActivity.this, UserListActivity.this.getResources().getString(R.string.network_unavailable), true);
                    break;
                case CALL_OTHER_DEVICES:
                    // msg.obj holds the non-camera type chosen in showChooseDeviceDialog; it is
                    // parsed as an int and used as the deviceType for the mode chooser.
                    int deviceType = Integer.parseInt(msg.obj.toString());
                    // An empty name is passed, so when APP_TYPE is 70103 the title is only the
                    // call prefix.
                    showChooseModeDialog("", deviceType);
                    break;
                case ADD_FAVORITE_SUCCESS:
                    ToastUtil.showSimpleToast(UserListActivity.this, getResources().getString(R.string.add_favorites_success),true);
                    userListAdapter.notifyDataSetChanged();
                    break;
                case ADD_FAVORITE_FAILED:
                    ToastUtil.showSimpleToast(UserListActivity.this, getResources().getString(R.string.add_favorites_failed),true);
                    break;
                case REMOVE_FAVORITE_SUCCESS:
                    ToastUtil.showSimpleToast(UserListActivity.this, getResources().getString(R.string.remove_favorites_success),true);
                    userListAdapter.notifyDataSetChanged();
                    break;
                case REMOVE_FAVORITE_FAILED:
                    ToastUtil.showSimpleToast(UserListActivity.this, getResources().getString(R.string.remove_favorites_failed),true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * synchronized so that messages from overlapping channels are handled one at a time against
     * the shared tempUserList, userCount and userListChannel.
     */
    WvpChannel.ChannelEventCallback getUserListEventCallback = new WvpChannel.ChannelEventCallback() {
        @Override
        public synchronized void onReadMessage(WvpChannel channel, WvpMessage message) {
            // Only the channel whose count response arrived last feeds the list; user messages
            // from an older, overlapping request are dropped and that channel closed.
            if (message.messageType == 15 && channel != userListChannel) {
                channel.closeChannel(1);
                return;
            }
            switch (message.messageType) {
                case 1068:
                    GetUserListResponse response = (GetUserListResponse) message;
                    // A count response adopts its channel and restarts collection; with a count of
                    // 0 it closes the channel and posts an empty list at once, since no user
                    // messages will follow.
                    userListChannel = channel;
                    userCount = response.count;
                    tempUserList.clear();
                    if (userCount == 0) {
                        channel.closeChannel(1);
                        mHandler.obtainMessage(GET_USER_LIST_FINISHED, new ArrayList<UserInfo>(tempUserList)).sendToTarget();
                    }
                    break;
                case 15:
                    UserInfoMessage userInfoMessage = (UserInfoMessage) message;
                    // Users beyond the announced count are ignored.
                    if (tempUserList.size() < userCount) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setDisplayName(userInfoMessage.displayName);
                        userInfo.setDescription(userInfoMessage.description);
                        userInfo.setId(userInfoMessage.ID);
                        userInfo.setOnlineDeviceTypes(userInfoMessage.onlineDeviceTypes);
                        userInfo.setOnline(userInfoMessage.isOnline);
                        userInfo.setLoginName(userInfoMessage.loginName);
                        if (!userInfo.getId().equals(AppComm.loginSettings.userID)) {
                            // 自己的信息不需要展示
                            tempUserList.add(userInfo);
                        }else {
                            // Skipping the logged-in user lowers the target. Example: a count of 5
                            // that includes yourself finishes once 4 other users have been
                            // collected.
                            userCount -= 1;
                        }
                    }
                    // Checked after every user message; on reaching the target the channel is
                    // closed and a copy of the list is posted to mHandler.
                    if (tempUserList.size() == userCount) {
                        channel.closeChannel(1);
                        mHandler.obtainMessage(GET_USER_LIST_FINISHED, new ArrayList<UserInfo>(tempUserList)).sendToTarget();
                    }
                    break;
            }
        }
    };


    /**
     * Item positions map to (shootingSide, meetingType): 0 gives (0,0), 1 gives (1,0), 2 gives
     * (0,1). When APP_TYPE is 70103 there is one item, so only position 0 can occur, and the title
     * is the call prefix followed by loginName, which callers fill with a display name or "". The
     * target itself is read from the curTarget fields when the item is picked.
     */
    public void showChooseModeDialog(final String loginName, final int deviceType) {
        String[] item = {
                getResources().getString(R.string.popup_start_video),
                getResources().getString(R.string.popup_watch_video),
                getResources().getString(R.string.popup_start_audio_conference)};
        String titleName = getResources().getString(R.string.popup_choose_shooting_side);
        if (Defines.APP_TYPE == 70103) {
            titleName = getResources().getString(R.string.popup_title_call) + loginName;
            item = new String[]{getResources().getString(R.string.popup_start_video_conference)};
        }

        AlertView alertView = new AlertView(titleName, null, getResources().getString(R.string.popup_cancel_btn), null, item, UserListActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    startCall(curTargetName, curTargetDisplayName, curTargetID, 0, deviceType, 0);
                } else if (position == 1) {
                    startCall(curTargetName, curTargetDisplayName, curTargetID, 1, deviceType, 0);
                } else if (position == 2) {
                    startCall(curTargetName, curTargetDisplayName, curTargetID, 0, deviceType, 1);
                }
            }
        });
        alertView.show();
    }

    /**
     * Position 0 calls the living-camera type picked out of the array with shootingSide 1.
     * Position 1 posts CALL_OTHER_DEVICES with the first non-camera type, and the handler then
     * opens the mode chooser for it.
     */
    public void showChooseDeviceDialog(final String[] onlineTypesArray) {
        String[] item = {
                getResources().getString(R.string.connect_to_camera),
                getResources().getString(R.string.call_other_deivces)
        };
        AlertView alertView = new AlertView(getResources().getString(R.string.popup_select_device), null, getResources().getString(R.string.popup_cancel_btn), null, item, UserListActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    startCall(curTargetName, curTargetDisplayName, curTargetID, 1, DeviceTypeHelper.getLivingCameraType(onlineTypesArray), 0);
                } else if (position == 1) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = CALL_OTHER_DEVICES;
                    msg.obj = DeviceTypeHelper.getTypeExceptLivingCamera(onlineTypesArray);
                    mHandler.sendMessage(msg);
                }
            }
        });
        alertView.show();
    }


    /**
     * The dialog is created once and reused, and nothing is shown once the activity is finishing.
     * Only reason 30066 sets a title, message and button; that button dismisses the dialog and
     * drops it, so the next call builds a new one.
     */
    private void showErrorDialog(int errorReason) {
        if (mMaterialDialog == null) {
            mMaterialDialog = new MaterialDialog(this,DeviceModelUtil.isModelSFG_400());
        }

        if (this.isFinishing()) {
            return;
        }
        if (errorReason == 30066) {
            mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification))
                    .setMessage(getResources().getString(R.string.dialog_content_meeting_end));
            mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaterialDialog.dismiss();
                    mMaterialDialog = null;
                }
            });
        }

        mMaterialDialog.show();
    }

    /**
     * 监听EventBus事件。
     */
    @Subscribe
    public void onEvent(final EventBusMsg<String> mBean) {
        switch (mBean.getCode()) {
            case 51001:
            case 51002:
                mHandler.sendEmptyMessage(mBean.getCode());
                break;
            default:
                break;
        }
    }


    /**
     * Keeps at most one slide menu open: opening records the layout, moving a different row closes
     * the recorded one, and closing clears the field only if the closed layout is the one
     * recorded.
     */
    class MyOnStateChangeListener implements SlideLayout.OnStateChangeListener {

        @Override
        public void onOpen(SlideLayout layout) {
            slideLayout = layout;
        }

        @Override
        public void onMove(SlideLayout layout) {
            if (slideLayout != null && slideLayout != layout) {

                slideLayout.closeMenu();

            }
        }

        @Override
        public void onClose(SlideLayout layout) {
            if (slideLayout == layout) {
                slideLayout = null;
            }
        }

    }

    /**
     * Shared by all rows and by the favorite checkbox listener, which closes this menu before
     * sending its request.
     */
    public SlideLayout slideLayout = null;//当前打开的菜单


    /**
     * setMode 1 adds and 2 removes the user as a favorite. The request runs on its own thread;
     * only a reply of message type 1112 is acted on, with resultCode 1 meaning success. Success
     * updates AppComm.cache and then posts a message whose handling redraws the list, failure
     * posts a toast message, and an exception thrown while starting the request posts 51003.
     */
    private void addFavoriteUser(final UserInfo userInfo, final int setMode) {
        new Thread() {
            public void run() {
                try {
                    AppComm.newCoreUtil.addFavoritesUser(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort,
                            AppComm.loginSettings.userID, userInfo.getId(), setMode, new WvpChannel.ChannelEventCallback() {
                                @Override
                                public void onReadMessage(WvpChannel channel, WvpMessage message) {
                                    if (message.messageType == 1112) {
                                        SetFavoritesResponse response = (SetFavoritesResponse) message;
                                        if (setMode == 2) {
                                            if (response.resultCode == 1) {
                                                // The cache changes before the success message is
                                                // posted, so the redraw it triggers sees the
                                                // update.
                                                AppComm.cache.removeFavoriteUser(userInfo);//将其移除缓存
                                                mHandler.sendEmptyMessage(REMOVE_FAVORITE_SUCCESS);
                                            } else {
                                                mHandler.sendEmptyMessage(REMOVE_FAVORITE_FAILED);
                                            }
                                        } else if (setMode == 1) {
                                            // For an add, resultCode 1 stores the user in the
                                            // cache before the success message, so the redraw
                                            // shows the favorite mark.
                                            if (response.resultCode == 1) {
                                                AppComm.cache.addFavoriteUser(userInfo);//添加到缓存
                                                AppComm.cache.addFavoriteUser(userInfo);
                                                mHandler.sendEmptyMessage(ADD_FAVORITE_SUCCESS);
                                            } else {
                                                mHandler.sendEmptyMessage(ADD_FAVORITE_FAILED);
                                            }
                                        }
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(51003);
                }
            }
        }.start();
    }

}
