/*
 * Shows the logged-in user's favorite contacts in a pull-to-refresh list and starts video calls to
 * them. Each load runs a background thread that asks the server for the favorites list. The
 * channel callback collects the streamed user records into tempUserList and posts
 * GET_USER_LIST_FINISHED to mHandler, which then copies them into userList on the handler's thread
 * for the adapter to render. A row's connect button picks a call path from that user's online
 * device types and stores the target in the curTarget fields before a dialog or startCall opens
 * CallWakeUpActivity. Opening a row's swipe menu lets the user remove the favorite, and
 * MyOnStateChangeListener tracks the open row so that moving another row closes it.
 */
package brirorio.helpermax.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;
import java.util.List;

import brirorio.AppComm;
import brirorio.helpermax.activity.CallWakeUpActivity;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.dialog.MyProgressDialog;
import brirorio.helpermax.widget.PullListView;
import brirorio.helpermax.widget.SlideLayout;
import brirorio.wvp.messages40.GetUserListResponse;
import brirorio.wvp.messages40.SetFavoritesResponse;
import brirorio.wvp.messages40.UserInfoMessage;
import brirorio.wvp.messages40.WvpMessage;

/**
 * Implements PullListView.OnRefreshListener so that a pull gesture on the list reaches onRefresh,
 * which reloads the favorites.
 */
public class FavoritesFragment extends Fragment implements PullListView.OnRefreshListener {
    private MyProgressDialog myProgressDialog;
    private PullListView userListLv;
    private UserListAdapter userListAdapter;
    private TextView noFavoritesNotify;
    /**
     * userList is what the adapter renders, and it is changed only inside mHandler. tempUserList
     * is filled from the channel callback and copied into userList once the expected count is
     * reached.
     */
    private List<UserInfo> userList = new ArrayList<>();
    private List<UserInfo> tempUserList = new ArrayList<>();
    /**
     * Number of user records still expected for the current response. It is set from the count
     * message and lowered by one when the logged-in user's own record arrives.
     */
    private int userCount = 0;
    /**
     * Message codes handled by mHandler. The 51001–51003 codes are handled there too but are
     * written as literals.
     */
    private final int GET_USER_LIST_FINISHED = 101;
    private final int CALL_OTHER_DEVICES = 102;
    private final int ADD_FAVORITE_SUCCESS = 104;
    private final int ADD_FAVORITE_FAILED = 105;
    private final int REMOVE_FAVORITE_SUCCESS = 106;
    private final int REMOVE_FAVORITE_FAILED = 107;
    /**
     * Target of the next call. Each is set from the chosen row before a dialog is shown, because
     * the dialog listeners read these fields later rather than taking the row as an argument.
     */
    String curTargetName;
    String curTargetID;
    String curTargetDisplayName;
    String[] curOnlineTypesArray;
    // 监听左划的对象
    public SlideLayout slideLayout = null;

    public FavoritesFragment() {

    }

    public String getFragmentName(Context context) {
        return context.getResources().getString(R.string.favorites);
    }

    public int getFragmentIcon() {
        return R.drawable.selector_favorites_icon;
    }

    /**
     * Exposes the handler so code outside the fragment can post the message codes it handles, such
     * as 51001 to end the refresh spinner and reload.
     */
    public Handler getmHandler() {
        return mHandler;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites_user_list, null);

        myProgressDialog = MyProgressDialog.getInstance(getActivity());

        // initView must run before initData, because initData attaches the adapter and listeners
        // to the userListLv that initView looks up.
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads silently each time the fragment resumes, so the list is current after returning
        // from a call screen.
        getFavoritesUserListData(false);
    }


    private void initView(View view) {
        userListLv = (PullListView) view.findViewById(R.id.user_list_lv);
        userListLv.setDivider(new ColorDrawable(Color.GRAY));
        userListLv.setDividerHeight(1);
        noFavoritesNotify = (TextView) view.findViewById(R.id.tv_no_favorites_notify);
    }

    private void initData() {
        userListAdapter = new UserListAdapter();
        userListLv.setAdapter(userListAdapter);
        userListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps start a call only on a touchpad-glass device. On other devices calls go
                // through each row's connect button.
                if (DeviceModelUtil.isTouchPadGlass()) {
                    // List positions are one ahead of userList indices here, so position 1 reads
                    // userList.get(0).
                    position = position - 1;
                    // The logged-in user cannot call themselves, so their own entry only shows a
                    // toast.
                    if (userList.get(position).getId().equals(AppComm.loginSettings.userID)) {
                        ToastUtil.showSimpleToast(getActivity(), getResources().getString(R.string.notify_can_not_call_yourself), true);
                    } else {
                        curTargetName = userList.get(position).getLoginName();
                        curTargetDisplayName = userList.get(position).getDisplayName();
                        curTargetID = userList.get(position).getId();
                        showChooseModeDialog();
                    }
                }
            }
        });
        userListLv.setonRefreshListener(this);
    }


    private void getFavoritesUserListData(boolean isShowDialog) {
        if (isShowDialog) {
            myProgressDialog.show(getActivity(), getResources().getString(R.string.request_time_out), true);
        }
        new Thread() { // 网络请求要放在子线程中
            @Override
            public void run() {
                try {
                    // The request answers asynchronously through getUserListEventCallback. Results
                    // reach the UI only through the messages that the callback posts to mHandler.
                    AppComm.newCoreUtil.getUserListByFavorites(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, true, getUserListEventCallback);

                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure, 51003 tells the handler to stop the refresh indicator and
                    // dismiss the progress dialog, so the UI is not left waiting.
                    mHandler.sendEmptyMessage(51003);
                }
            }
        }.start();
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 51001:
                    // userListLv is null until onCreateView has run, so this case ignores the
                    // message before the view exists.
                    if (null != userListLv) {
                        userListLv.onRefreshComplete();
                        getFavoritesUserListData(false);
                    }
                    break;
                case 51002:
                    userListLv.onRefreshComplete();
                    break;
                case 51003:
                    userListLv.onRefreshComplete();
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    break;
                case GET_USER_LIST_FINISHED: {
                    userListLv.onRefreshComplete();
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    // Swaps in the whole collected list at once, so the adapter never reads
                    // tempUserList while the callback is still refilling it.
                    userList.clear();
                    userList.addAll(tempUserList);
                    userListAdapter.notifyDataSetChanged();
                    // The empty-list notice is hidden and the cache updated only when at least one
                    // favorite came back.
                    if (userList.size() > 0) {
                        noFavoritesNotify.setVisibility(View.GONE);
                        AppComm.cache.updateFavorites(userList);
                    }
                    break;
                }
                case CALL_OTHER_DEVICES: {
                    showChooseModeDialog();
                    break;
                }
                case ADD_FAVORITE_SUCCESS:
                    break;
                case ADD_FAVORITE_FAILED:
                    ToastUtil.showSimpleToast(getActivity(), getResources().getString(R.string.add_favorites_failed), true);
                    break;
                case REMOVE_FAVORITE_SUCCESS: {
                    // msg.obj carries the same UserInfo instance bound to the removed row.
                    // List.remove(Object) drops the first element that equals it.
                    UserInfo userInfo = (UserInfo) msg.obj;
                    userList.remove(userInfo);
                    userListAdapter.notifyDataSetChanged();
                    break;
                }
                case REMOVE_FAVORITE_FAILED:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Response protocol: a type 1068 message, cast to GetUserListResponse, carries the record
     * count, and each following type 15 message carries one user. A count of zero closes the
     * channel and finishes at once with an empty list.
     */
    WvpChannel.ChannelEventCallback getUserListEventCallback = new WvpChannel.ChannelEventCallback() {
        @Override
        public void onReadMessage(WvpChannel channel, WvpMessage wvpMessage) {
            switch (wvpMessage.messageType) {
                case 1068: {
                    GetUserListResponse getUserListResponse = (GetUserListResponse) wvpMessage;
                    // Cleared at the start of every response, so repeated loads replace the
                    // collected records instead of appending to them.
                    tempUserList.clear();
                    if (getUserListResponse.count == 0) {
                        channel.closeChannel(1);
                        mHandler.sendEmptyMessage(GET_USER_LIST_FINISHED);
                    } else {
                        userCount = getUserListResponse.count;
                    }
                    break;
                }
                case 15: {
                    UserInfoMessage userInfoMessage = (UserInfoMessage) wvpMessage;
                    // Records that arrive after the expected count is reached are ignored.
                    if (tempUserList.size() < userCount) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setDisplayName(userInfoMessage.displayName);
                        userInfo.setDescription(userInfoMessage.description);
                        userInfo.setId(userInfoMessage.ID);
                        userInfo.setOnlineDeviceTypes(userInfoMessage.onlineDeviceTypes);
                        userInfo.setOnline(userInfoMessage.isOnline);
                        userInfo.setLoginName(userInfoMessage.loginName);
                        // The user's own record is left out by lowering the expected count instead
                        // of adding it.
                        if (userInfo.getId().equals(AppComm.loginSettings.userID)) {
                            userCount = userCount - 1;
                        } else {
                            tempUserList.add(userInfo);
                        }
                    }
                    // Checked after every record, including the user's own. With a count of 3,
                    // adding A and B gives size 2; when the user's own record comes last,
                    // userCount drops to 2, the sizes match, and the list finishes.
                    if (tempUserList.size() == userCount) {
                        channel.closeChannel(1);
                        mHandler.sendEmptyMessage(GET_USER_LIST_FINISHED);
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onRefresh(boolean refresh) {
        // Only a true refresh flag triggers a reload. The reload runs without the progress dialog.
        if (refresh) {
            getFavoritesUserListData(false);
        }
    }

    /**
     * 选择"拍摄模式"
     */
    public void showChooseModeDialog() {
        // Option 0 starts a call with shootingSide 0 and option 1 with shootingSide 1; both pass
        // 999 as the model. Any other position returns without calling.
        String[] item = new String[]{getResources().getString(R.string.popup_start_video), getResources().getString(R.string.popup_watch_video)};
        AlertView chooseCameraAlertView = new AlertView(getResources().getString(R.string.popup_choose_shooting_side), null, getResources().getString(R.string.popup_cancel_btn), null, item, getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    startCall(curTargetName, curTargetDisplayName, curTargetID, 0, 999);
                } else if (position == 1) {
                    startCall(curTargetName, curTargetDisplayName, curTargetID, 1, 999);
                }
            }
        });
        chooseCameraAlertView.show();
    }

    /**
     * 选着设备
     */
    public void showChooseDeviceDialog() {
        // Option 0 calls with shootingSide 1 and model 6, the same code the list uses for a
        // sports-camera device. Option 1 posts CALL_OTHER_DEVICES, and the handler then shows the
        // mode dialog with the same curTarget fields.
        String[] item = new String[]{getResources().getString(R.string.connect_to_camera), getResources().getString(R.string.call_other_deivces)};
        AlertView chooseCameraAlertView = new AlertView(getResources().getString(R.string.popup_select_device), null, getResources().getString(R.string.popup_cancel_btn), null, item, getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    startCall(curTargetName, curTargetDisplayName, curTargetID, 1, 6);
                } else if (position == 1) {
                    mHandler.sendEmptyMessage(CALL_OTHER_DEVICES);
                }
            }
        });
        chooseCameraAlertView.show();
    }

    private void startCall(String targetName, String targetDisplayName, String targetID, int displayType, int model) {
        // AppComm.isOnline must be true to call. Otherwise a toast is shown and no activity
        // starts.
        if (!AppComm.isOnline) {
            ToastUtil.showSimpleToast(getActivity(), getResources().getString(R.string.you_are_offline), true);
        } else {
            // model is passed under the targetType extra and displayType under shootingSide, so
            // the argument order must match these keys.
            Intent intent = new Intent(getActivity(), CallWakeUpActivity.class);
            intent.putExtra("targetName", targetName);
            intent.putExtra("targetDisplayName", targetDisplayName);
            intent.putExtra("targetID", targetID);
            intent.putExtra("targetType", model);
            intent.putExtra("shootingSide", displayType);
            startActivity(intent);
        }
    }


    /**
     * setMode 2 removes the favorite and setMode 1 adds it; no other value reaches a handler
     * message. A type 1112 reply is cast to SetFavoritesResponse, and a resultCode of 1 counts as
     * success.
     */
    private void addFavoriteUser(UserInfo userInfo, int setMode) {
        new Thread() { // 网络请求要放在子线程中
            @Override
            public void run() {
                try {
                    AppComm.newCoreUtil.addFavoritesUser(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, userInfo.getId(), setMode, new WvpChannel.ChannelEventCallback() {
                        @Override
                        public void onReadMessage(WvpChannel channel, WvpMessage wvpMessage) {
                            if (wvpMessage.messageType == 1112) {
                                SetFavoritesResponse setFavoritesResponse = (SetFavoritesResponse) wvpMessage;
                                // On a successful removal, the row is dropped from userList
                                // through the handler and the cache is updated directly from the
                                // callback thread.
                                if (setMode == 2) {
                                    if (setFavoritesResponse.resultCode == 1) {
                                        Message msg = new Message();
                                        msg.what = REMOVE_FAVORITE_SUCCESS;
                                        msg.obj = userInfo;
                                        mHandler.sendMessage(msg);
                                        AppComm.cache.removeFavoriteUser(userInfo);
                                    } else {
                                        mHandler.sendEmptyMessage(REMOVE_FAVORITE_FAILED);
                                    }
                                } else if (setMode == 1) {
                                    if (setFavoritesResponse.resultCode == 1) {
                                        mHandler.sendEmptyMessage(ADD_FAVORITE_SUCCESS);
                                        AppComm.cache.addFavoriteUser(userInfo);
                                        AppComm.cache.addFavoriteUser(userInfo);
                                    } else {
                                        mHandler.sendEmptyMessage(ADD_FAVORITE_FAILED);
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors reuse 51003 so that any refresh indicator or progress dialog is
                    // cleared.
                    mHandler.sendEmptyMessage(51003);
                }
            }
        }.start();
    }


    /**
     * Row data comes straight from userList by position. getItem and getItemId return fixed
     * values, so click code reads userList itself.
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
            ViewHolder vh;
            // ViewHolder pattern: child views are looked up once when a row is inflated and kept
            // in the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_slide_delete_user_list, null);
                vh = new ViewHolder();
                vh.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
                vh.isOnlineNotifyTv = (TextView) convertView.findViewById(R.id.is_online_notify_tv);

                vh.glassOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_glass_online_icon);
                vh.phoneOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_phone_online_icon);
                vh.pcOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_pc_online_icon);
                vh.sportsCameraOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_sports_camera_online_icon);
                vh.connectVideoBtn = (LinearLayout) convertView.findViewById(R.id.video_connect_btn);

                vh.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                vh.menuView = (RelativeLayout) convertView.findViewById(R.id.menu);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            final UserInfo userInfo = userList.get(position);
            // The listener is rebound on every call because a recycled view still holds the
            // previous row's listener. It captures this row's userInfo, asks the server to remove
            // it with mode 2, and closes the open swipe menu.
            vh.menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFavoriteUser(userInfo, 2);
                    if (slideLayout != null) {
                        slideLayout.closeMenu();
                    }
                }
            });
            vh.userNameTv.setText(userInfo.getDisplayName() + "(" + userInfo.getLoginName() + ")");
            // A user counts as online when isOnline is true and the device-type string is not
            // empty. A null string with isOnline true still counts as online, because
            // "".equals(null) is false.
            if (userInfo.isOnline() && !"".equals(userInfo.getOnlineDeviceTypes())) {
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
            String onlineDeviceTypes = userInfo.getOnlineDeviceTypes();

            // All device icons are hidden first, because a recycled row may still show the
            // previous user's icons.
            vh.pcOnlineIcon.setVisibility(View.GONE);
            vh.glassOnlineIcon.setVisibility(View.GONE);
            vh.phoneOnlineIcon.setVisibility(View.GONE);
            vh.sportsCameraOnlineIcon.setVisibility(View.GONE);
            // 判断在线设备
            if (onlineDeviceTypes != null && !"".equals(onlineDeviceTypes)) {
                // 在线设备
                String[] onlineDeviceTypesArray = onlineDeviceTypes.split(",");
                for (int i = 0; i < onlineDeviceTypesArray.length; i++) {
                    // Each comma-separated entry is parsed as an integer, so "0,6" shows the phone
                    // and sports-camera icons. Codes without a case are ignored, and a non-numeric
                    // entry throws NumberFormatException out of getView.
                    int onlineDeviceType = Integer.parseInt(onlineDeviceTypesArray[i]);
                    switch (onlineDeviceType) {
                        case 2:
                            vh.pcOnlineIcon.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            vh.glassOnlineIcon.setVisibility(View.VISIBLE);
                            break;
                        case 0:
                            vh.phoneOnlineIcon.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            vh.sportsCameraOnlineIcon.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
            vh.connectVideoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is read from userList by position when the click happens, not from
                    // the userInfo captured while binding.
                    String deviceTypes = userList.get(position).getOnlineDeviceTypes();
                    String[] onlineDeviceTypesArray = deviceTypes == null ? new String[0] : deviceTypes.split(",");
                    if (userList.get(position).getId().equals(AppComm.loginSettings.userID)) {
                        ToastUtil.showSimpleToast(getActivity(), getResources().getString(R.string.notify_can_not_call_yourself), true);
                    } else if (onlineDeviceTypesArray.length == 1 && Integer.parseInt(onlineDeviceTypesArray[0]) == 6) {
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
            });


            // The item layout's root view must be a SlideLayout, or this cast throws
            // ClassCastException. A new state listener is attached on every bind.
            SlideLayout slideLayout = (SlideLayout) convertView;
            slideLayout.setOnStateChangeListener(new MyOnStateChangeListener());
            return convertView;
        }
    }

    /**
     * Holds the child views of one row layout, stored in the row's tag so getView can reuse them.
     */
    class ViewHolder {
        private LinearLayout connectVideoBtn;
        private TextView userNameTv;
        private TextView isOnlineNotifyTv;
        private ImageView glassOnlineIcon;
        private ImageView phoneOnlineIcon;
        private ImageView pcOnlineIcon;
        private ImageView sportsCameraOnlineIcon;
        private ImageView userIcon;
        public RelativeLayout menuView;
    }

    /**
     * Keeps the fragment's slideLayout field pointing at the row whose menu is open, so only that
     * row's menu needs closing.
     */
    class MyOnStateChangeListener implements SlideLayout.OnStateChangeListener {
        @Override
        public void onOpen(SlideLayout slideLayout) {
            // Records the row that just opened, so the delete click and later moves can close it.
            FavoritesFragment.this.slideLayout = slideLayout;
        }

        @Override
        public void onMove(SlideLayout slideLayout) {
            // When a different row starts to slide, the previously opened row's menu is closed.
            if (FavoritesFragment.this.slideLayout != null && FavoritesFragment.this.slideLayout != slideLayout) {
                FavoritesFragment.this.slideLayout.closeMenu();
            }
        }

        @Override
        public void onClose(SlideLayout slideLayout) {
            // The field is cleared only if the closing row is the recorded one, so a stale close
            // from another row does not lose track of the open menu.
            if (FavoritesFragment.this.slideLayout == slideLayout) {
                FavoritesFragment.this.slideLayout = null;
            }
        }
    }
}
