/*
 * Shows the signed-in user's groups as a list on smart-glasses devices and opens the chosen
 * group's user list. On create it asks AppComm.newCoreUtil for the list on a worker thread. The
 * channel callback collects a count header, then one info message per group, into tempGroupList.
 * Once the list is complete it posts to mHandler, which copies it into groupList and refreshes the
 * adapter. The highlighted row is the index selectPosition, moved by swipes, D-pad keys, the
 * on-screen up/down/ok views or row clicks depending on the device model. EventBus subscribers
 * feed retries, network errors and voice-chosen group names into the same paths.
 */
package brirorio.helpermax.glass.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import brirorio.AppComm;
import brirorio.helpermax.activity.AboutActivity;
import brirorio.helpermax.activity.SettingActivity;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.dialog.MyProgressDialog;
import brirorio.helpermax.widget.SettingPopupWindow;
import brirorio.wvp.messages40.GetUserGroupListResponse;
import brirorio.wvp.messages40.UserGroupInfoMessage;
import brirorio.wvp.messages40.WvpMessage;

/**
 * The activity drives its own highlight rather than relying on ListView focus: each input path
 * either changes selectPosition and calls notifyDataSetChanged, or enters a group through
 * goToUserListActivity.
 */
@BindEventBus
public class GlassGroupListActivity extends BaseActivity implements View.OnClickListener {

    private ListView groupListLv;
    private MyProgressDialog myProgressDialog;
    /**
     * Rows the adapter shows; replaced only on the handler's thread after a complete fetch, copied
     * from tempGroupList.
     */
    private List<GroupInfo> groupList = new ArrayList<>();
    /**
     * Filled by the channel callback as messages arrive and cleared at each count header. It is
     * handed to AppComm.g_GroupList as the same object, not a copy, so a later fetch that clears
     * it also empties that global.
     */
    private List<GroupInfo> tempGroupList = new ArrayList<>();
    private GroupListAdapter groupListAdapter;
    /**
     * Count announced in the header; the callback treats the fetch as done when
     * tempGroupList.size() equals it.
     */
    private int groupCount = 0;

    //Attributes for real wear glasses below
    private TextView moveUpTv;
    private TextView moveDownTv;
    private TextView okTv;
    private LinearLayout realWearBottomPartLayout;
    /**
     * Time of the last handled key in onKeyDown, used to drop presses that come within 200 ms of
     * it.
     */
    private long lastExcuteTime;
    private SettingPopupWindow popupWindow;
    /**
     * Handler code for a finished fetch; the codes 51001 and 51002 reach the same handler from
     * EventBus instead.
     */
    private final int GET_GROUP_LIST_FINISHED = 101;
    private int listViewItemHeight ;
    private boolean hasBeenScrolled ;
    private long resumeTime ;

    /**
     * Looks up the three on-screen controls and routes their clicks to onClick. The bottom bar is
     * visible only when the configured device model type is 15. setContentView must already have
     * run, or the lookups find nothing.
     */
    private void initRealWearPart() {
        moveUpTv = (TextView) findViewById(R.id.moveUpTv);
        moveDownTv = (TextView) findViewById(R.id.moveDownTv);
        okTv = (TextView) findViewById(R.id.okTv);
        moveUpTv.setOnClickListener(this);
        moveDownTv.setOnClickListener(this);
        okTv.setOnClickListener(this);
        realWearBottomPartLayout = (LinearLayout) findViewById(R.id.realWearBottomPart);
        if (AppComm.loginSettings.deviceModelType == 15) {
            realWearBottomPartLayout.setVisibility(View.VISIBLE);
        } else {
            realWearBottomPartLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myProgressDialog = MyProgressDialog.getInstance(GlassGroupListActivity.this);
        setContentView(R.layout.glass_activity_isee_main);

        // The order matters: initView finds the ListView that initData attaches the adapter to,
        // and the fetch needs that adapter because the finished message calls notifyDataSetChanged
        // on it.
        initView();
        initData();
        getGroupListData();

        initRealWearPart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis() ;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * With focus and clicks turned off on the ListView, the highlight comes from selectPosition in
     * the adapter rather than from the list's own focus state.
     */
    private void initView() {
        groupListLv = (ListView) findViewById(R.id.group_list_lv);
        groupListLv.setFocusable(false);
        groupListLv.setClickable(false);
    }

    private void initData() {
        groupListAdapter = new GroupListAdapter();
        groupListLv.setAdapter(groupListAdapter);
        // Only these models get a row click listener; the others select through swipes, keys or
        // the bottom bar.
        if (DeviceModelUtil.isModelXloong() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200() || DeviceModelUtil.isMODEL_JIMO()) {
            groupListLv.setOnItemClickListener(onItemClickListener);
        }

    }

    private void getGroupListData() {
        // When offline it asks the service to log in and returns without showing the dialog; a
        // later 51001 event retries the fetch through mHandler.
        if (AppComm.isOnline == false) {
            AppComm.letServiceDoLogin();
            return;
        }
        myProgressDialog.show(GlassGroupListActivity.this,
                GlassGroupListActivity.this.getResources().getString(R.string.request_time_out), true);
        // The request runs on a new thread so the network call stays off the main thread. Results
        // come back through getGroupListEventCallback, and exceptions are only printed.
        Thread thread = new Thread() {
            public void run() {
                try {
                    AppComm.newCoreUtil.getGroupList(
                            AppComm.loginSettings.serviceAddress,
                            AppComm.loginSettings.servicePort,
                            AppComm.loginSettings.userID,
                            getGroupListEventCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }


    /**
     * Created with no Looper argument while the activity's fields initialize on the main thread,
     * so handleMessage runs there. Every change to groupList or the views from other threads
     * therefore goes through this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 51001:
                    getGroupListData();
                    break;
                case 51002:
                    ToastUtil.showSimpleToast(GlassGroupListActivity.this, GlassGroupListActivity.this.getResources().getString(R.string.network_unavailable), true);
                    break;
                case GET_GROUP_LIST_FINISHED:
                    myProgressDialog.dismiss();
                    // Copying from tempGroupList here means the adapter's list changes only on
                    // this thread, never while the callback is still filling it.
                    groupList.clear();
                    groupList.addAll(tempGroupList);
                    groupListAdapter.notifyDataSetChanged();
                    // With fewer than six rows the fast-scroll bar is no longer kept always
                    // visible.
                    if (groupList.size() < 6) {
                        groupListLv.setFastScrollAlwaysVisible(false);
                    }
                    // On this model the current selection is entered right away; after a first
                    // load that is index 0.
                    if (DeviceModelUtil.isModelHANLANG()) {
                        selectionEnter(62002, -1);
                    }
                    break;
            }
        }
    };

    private WvpChannel.ChannelEventCallback getGroupListEventCallback
            = new WvpChannel.ChannelEventCallback() {
        @Override
        public void onReadMessage(WvpChannel channel, WvpMessage wvpMessage) {
            // A fetch arrives as one type 1070 header that carries the count, then one type 16
            // message per group. Example: a count of 3 is followed by three type 16 messages, and
            // the third one completes the fetch.
            switch (wvpMessage.messageType) {
                case 1070:
                    GetUserGroupListResponse getGroupResponse = (GetUserGroupListResponse) wvpMessage;
                    groupCount = getGroupResponse.count;
                    tempGroupList.clear();
                    // With zero groups no info messages follow, so the fetch completes at the
                    // header with an empty list.
                    if (groupCount == 0) {
                        channel.closeChannel(1);
                        mHandler.sendEmptyMessage(GET_GROUP_LIST_FINISHED);
                        AppComm.g_GroupList = tempGroupList;
                    }
                    break;
                case 16:
                    UserGroupInfoMessage userGroupInfoMessage = (UserGroupInfoMessage) wvpMessage;
                    // Info messages beyond the announced count are not added.
                    if (tempGroupList.size() < groupCount) {
                        GroupInfo groupInfo = new GroupInfo();
                        groupInfo.setDescription(userGroupInfoMessage.description);
                        groupInfo.setId(userGroupInfoMessage.id);
                        groupInfo.setName(userGroupInfoMessage.name);
                        tempGroupList.add(groupInfo);
                    }
                    // Completion is detected by size reaching the announced count; a count of 0
                    // completes at the header.
                    if (tempGroupList.size() == groupCount) {
                        channel.closeChannel(1);
                        mHandler.sendEmptyMessage(GET_GROUP_LIST_FINISHED);
                        AppComm.g_GroupList = tempGroupList ;
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Keeps selectPosition in step with the tapped row, so the highlight and later key presses
     * agree with it.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectPosition = position;
            goToUserListActivity(selectPosition);

        }
    };

    private int selectPosition = 0;

    /**
     * position must be a valid index into groupList; the selection methods keep selectPosition
     * within 0 to size-1. With an empty list a fresh fetch starts instead of opening anything.
     */
    private void goToUserListActivity(int position) {
        if (groupList.size() == 0) {
            getGroupListData() ;
            return ;
        }
        Intent userListIntent = new Intent(GlassGroupListActivity.this, GlassUserListActivity.class);
        userListIntent.putExtra("ownerID", groupList.get(position).getId());
        userListIntent.putExtra("groupName", groupList.get(position).getName());
        // On M100 the group is also stored in shared preferences under the same keys as the
        // extras.
        if (DeviceModelUtil.isModelM100()) {
            SharedPreferencesManager.putString("ownerID", groupList.get(position).getId());
            SharedPreferencesManager.putString("groupName", groupList.get(position).getName());
        }
        startActivity(userListIntent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.moveUpTv) {
            selectionMinus();
        } else if (id == R.id.moveDownTv) {
            selectionPlus();
        } else if (id == R.id.okTv) {
            selectionEnter(62002, -1);
        }
    }

    public class GroupListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groupList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(GlassGroupListActivity.this).inflate(R.layout.glass_item_isee_group_list, null);
                viewHolder = new ViewHolder();
                viewHolder.createTimeTv = (TextView) convertView.findViewById(R.id.group_create_time_tv);
                viewHolder.descriptionTv = (TextView) convertView.findViewById(R.id.group_description_tv);
                viewHolder.groupNameTv = (TextView) convertView.findViewById(R.id.group_name_tv);
                viewHolder.groupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every field and the background are set on each call because convertView may be a
            // recycled row that last showed another group or the highlight.
            viewHolder.groupIcon.setImageDrawable(getResources().getDrawable(R.drawable.glass_group_icon));
            viewHolder.groupNameTv.setText(groupList.get(position).getName());
            viewHolder.descriptionTv.setText(groupList.get(position).getDescription());
            // JIMO rows keep the plain background even when selected, so no highlight shows on
            // that model.
            if(position == selectPosition){
                if(DeviceModelUtil.isMODEL_JIMO()){
                    convertView.setBackground(getResources().getDrawable(R.drawable.corners_glass_list_item_bg ));
                }else{
                    convertView.setBackground(getResources().getDrawable(R.drawable.corners_glass_list_item_bg_selected));
                }
            }else{
                convertView.setBackground(getResources().getDrawable(R.drawable.corners_glass_list_item_bg ));
            }

            return convertView;
        }
    }

    class ViewHolder {
        private TextView groupNameTv;
        private TextView descriptionTv;
        private TextView createTimeTv;
        private ImageView groupIcon;
    }

    /**
     * Builds the popup on the first call and reuses it afterwards, so the menu text and icons are
     * set only once. Position 0 opens settings and position 2 opens About; every choice then
     * dismisses the window.
     */
    private void showSettingDialog(View view) {
        String[] GROUP_MENU = {getResources().getString(R.string.dialog_setting),
                getResources().getString(R.string.dialog_received_file),
                getResources().getString(R.string.dialog_about)};
        int[] GROUP_ICON = {R.drawable.isee_setting_icon,
                R.drawable.isee_file_icon,
                R.drawable.isee_about_icon};
        if (popupWindow == null) {
            popupWindow = new SettingPopupWindow(view, GlassGroupListActivity.this, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            Intent intent = new Intent(GlassGroupListActivity.this, SettingActivity.class);
                            startActivity(intent);
                            break;
                        case 2:
                            Intent aboutIntent = new Intent(GlassGroupListActivity.this, AboutActivity.class);
                            startActivity(aboutIntent);
                            break;
                    }
                    popupWindow.dismissWindow();
                }
            });
            popupWindow.setData(GROUP_MENU, GROUP_ICON);
        }
        popupWindow.showPopupWindow();
    }

    /**
     * 系统返回按键：关闭当前页面
     */
    private void backKeyToDo() {
        finish();
    }

    /**
     * Caches the height of the first visible row on the first call, so at least one row must be
     * laid out by then. Past index 5 with isMark set it scrolls by that height; at index 5 or
     * below it jumps back to the top.
     */
    private void updataSelection(boolean isMark) {
        if(groupListAdapter != null){
            if (listViewItemHeight  == 0) {
                listViewItemHeight  = groupListLv.getChildAt(0).getHeight() ;
            }

            if(selectPosition > 5 && isMark){
                groupListLv.scrollBy(listViewItemHeight ,0);
            }else {
                if(selectPosition > 5 && !isMark){
                }else{
                    groupListLv.setSelection(0) ;
                }
            }
            groupListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Touch coordinates in pixels; the move values are offsets from the last ACTION_DOWN.
     */
    float downX;
    float downY;
    float moveX;
    float upX;
    float moveY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // JIMO keeps normal touch handling so its row click listener works. Every other model
        // consumes down, move and up here, so child views never receive those touches.
        if (DeviceModelUtil.isMODEL_JIMO()) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Reset so a tap with no ACTION_MOVE reads as zero movement.
                moveX = moveY = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Offsets are measured from the down point.
                moveX = ev.getX() - downX;
                moveY = ev.getY() - downY;
                return true;
            case MotionEvent.ACTION_UP:
                // Horizontal movement is tested first, so a diagonal swipe counts as horizontal
                // once moveX passes 100 either way. Example: down at x=300 and last move at x=150
                // gives moveX=-150, which selects the next item.
                if (moveX > 100) {
                    selectionMinus();
                } else if (moveX < -100) {
                    selectionPlus();
                } else if (moveY < 100 && moveY > -100) {
                    if (!DeviceModelUtil.isModelGlxss()) {
                        selectionEnter(62001, -1);
                    }
                } else if (moveY < -100 || moveY > 100) {
                    // A vertical swipe closes the page only on these two models.
                    if (DeviceModelUtil.isModelMADGAZE() || DeviceModelUtil.isModelTopVision()) {
                        this.finish();
                    }
                }
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 选中上一项
     */
    private void selectionMinus() {
        // Sends a D-pad up key (code 19) to the ListView so it scrolls, then moves the index and
        // redraws the highlight. At index 0 nothing happens.
        if (selectPosition > 0) {
            groupListLv.onKeyDown(19, new KeyEvent(KeyEvent.ACTION_DOWN, 19));
            selectPosition--;
            groupListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 选中下一项
     */
    private void selectionPlus() {
        // Works like selectionMinus but with D-pad down (code 20) and stops at the last index. On
        // an empty list it does nothing, since size()-1 is -1.
        if (selectPosition < groupList.size() - 1) {
            groupListLv.onKeyDown(20, new KeyEvent(KeyEvent.ACTION_DOWN, 20));
            selectPosition++;
            groupListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 进入选中的分组
     */
    private void selectionEnter(int what, int keyCode) {
        // The value 62001 comes from the tap path in dispatchTouchEvent, and these two models
        // ignore it. The values 62002 and 62003 always enter.
        if ((what == 62001) && (DeviceModelUtil.isModelMADGAZE() || DeviceModelUtil.isModelTopVision())) {
            return;
        }
        goToUserListActivity(selectPosition);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key within 200 ms of the last handled one skips the switch and goes straight to the
        // default handling.
        if (System.currentTimeMillis() - lastExcuteTime < 200) {
            return super.onKeyDown(keyCode, event);
        }
        lastExcuteTime = System.currentTimeMillis();
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
                // The camera key is consumed in every case, but it enters a group only when the
                // device model type is not 0.
                if (AppComm.loginSettings.deviceModelType != 0)
                selectionEnter(62003, keyCode);
                return true;
            case KeyEvent.KEYCODE_ENTER:
                selectionEnter(62003, keyCode);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                selectionEnter(62003, keyCode);
                break;
            // On SFG_400, left and right do nothing here and movement uses up and down below;
            // every other model moves with left and right.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!DeviceModelUtil.isModelSFG_400()) {
                    selectionMinus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!DeviceModelUtil.isModelSFG_400()) {
                    selectionPlus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Passes the real event to the list before updating the index, the same sequence
                // selectionPlus uses.
                if (DeviceModelUtil.isModelSFG_400() && selectPosition < groupList.size() - 1) {
                    groupListLv.onKeyDown(keyCode, event);
                    selectPosition++;
                    groupListAdapter.notifyDataSetChanged();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (DeviceModelUtil.isModelSFG_400() && selectPosition > 0) {
                    groupListLv.onKeyDown(keyCode, event);
                    selectPosition--;
                    groupListAdapter.notifyDataSetChanged();
                }
                break;
            // Closes the page; the key is still passed to the superclass below.
            case KeyEvent.KEYCODE_BACK:
                backKeyToDo();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onEvent(EventBusMsg<String> eventBusMsg) {
        // EventBus delivers on the posting thread by default, so codes 51001 (refetch) and 51002
        // (network toast) go through mHandler. Other codes are ignored.
        int code = eventBusMsg.getCode();
        switch (code) {
            case 51001:
            case 51002:
                mHandler.sendEmptyMessage(eventBusMsg.getCode());
                break;
        }
    }

    @Subscribe
    public void onVoiceCommand(GroupInfo groupInfoMsg) {
        // A voice command arrives as a GroupInfo, and only its name is used.
        openGroupByName(groupInfoMsg.getName());
    }

    private void openGroupByName(String groupName) {
        // The stored name is trimmed and stripped of spaces before the comparison, but the
        // incoming name is not, and the first match wins. Example: a stored " Team A " matches
        // "TeamA" but not "Team A". If no name matches, nothing happens.
        for (int i = 0; i < groupList.size(); i++) {
            if (groupName.equals(groupList.get(i).getName().trim().replace(" ", ""))) {
                goToUserListActivity(i);
                break;
            }
        }
    }
}
