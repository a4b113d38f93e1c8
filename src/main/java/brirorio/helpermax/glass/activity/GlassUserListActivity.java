/*
 * Shows the members of one group, whose ID and name come from the launching intent, and starts a
 * call to the chosen member. On create it asks the server for the list on a background thread. The
 * channel callback collects user messages into a temporary list, then posts to a main-thread
 * handler, which copies them into the list the adapter draws. The highlighted row is the index
 * selectPosition. Depending on device model, swipes, D-pad keys or on-screen up/down/OK buttons
 * move it, and the adapter paints that row. Confirming the selection checks the target and opens
 * CallWakeUpActivity. Event bus codes 51001 and 51002 are passed to the handler, which refetches
 * quietly or shows a network toast.
 */
package brirorio.helpermax.glass.activity;

import android.annotation.SuppressLint;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.brirorio.helpermaxsdk.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import brirorio.AppComm;
import brirorio.helpermax.activity.CallWakeUpActivity;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.dialog.MyProgressDialog;
import brirorio.wvp.messages40.GetUserListResponse;
import brirorio.wvp.messages40.UserInfoMessage;
import brirorio.wvp.messages40.WvpMessage;

@BindEventBus
public class GlassUserListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView userListLv;
    private UserListAdapter userListAdapter;
    /**
     * List the adapter draws; it is only changed in the handler's GET_USER_LIST_FINISHED case, on
     * the main thread.
     */
    private List<UserInfo> userList = new ArrayList<UserInfo>();

    /**
     * Filled by the channel callback off the main thread; it is copied into userList only when
     * complete, so the adapter does not read it while it is being filled.
     */
    private List<UserInfo> tempUserList = new ArrayList<UserInfo>();
    /**
     * Expected number of users from the count response. It is lowered by one when the caller's own
     * entry is skipped, so the completion check compares against the users actually kept.
     */
    private int userCount = 0;

    private String curGroupID;
    private String groupName;
    private TextView groupNameTv;
    private ImageView backBtn;

    /**
     * Touch start point; moveX/moveY hold the displacement since the last ACTION_DOWN and are
     * reset to zero there.
     */
    float downX;
    float downY;
    float moveX;
    float moveY;

    private MyProgressDialog myProgressDialog;
    /**
     * Handler code for a finished list, distinct from the event codes 51001 and 51002 handled in
     * the same switch.
     */
    private  final int GET_USER_LIST_FINISHED = 101;


    private TextView moveUpTv;
    private TextView moveDownTv;
    private TextView okTv;
    private LinearLayout realWearBottomPartLayout;

    /**
     * Wires the three on-screen buttons to onClick and shows their bar only when deviceModelType
     * is 15. It must run after setContentView, because it looks the views up.
     */
    private void initRealWearPart() {
        moveUpTv = (TextView)findViewById(R.id.moveUpTv);
        moveDownTv = (TextView)findViewById(R.id.moveDownTv);
        okTv = (TextView)findViewById(R.id.okTv);
        moveUpTv.setOnClickListener(this);
        moveDownTv.setOnClickListener(this);
        okTv.setOnClickListener(this);

        realWearBottomPartLayout = (LinearLayout)findViewById(R.id.realWearBottomPart);
        if(AppComm.loginSettings.deviceModelType == 15){
            realWearBottomPartLayout.setVisibility(View.VISIBLE);
        }
        else{
            realWearBottomPartLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Time of the last key handled in onKeyDown, used to drop keys that arrive within 200 ms of
     * it.
     */
    private long lastExcuteTime;
    private boolean hasBeenScrolled;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myProgressDialog =  MyProgressDialog.getInstance(this);

        setContentView(R.layout.glass_activity_isee_user_list);

        // Order matters: initData uses views bound by initView, and the fetch needs curGroupID and
        // the adapter from initData. setFastScrollBar reaches into the list's fast scroller by
        // reflection after the layout exists.
        initView();
        initData();
        getUserListData(true);

        initRealWearPart();

        setFastScrollBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        userListLv = (ListView)findViewById(R.id.user_list_lv);
        // Only these models get item clicks from the list itself; the others pick rows through
        // gestures, keys or the on-screen buttons.
        if (DeviceModelUtil.isModelXloong() || DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200() || DeviceModelUtil.isMODEL_JIMO()) {
            userListLv.setOnItemClickListener(this);
        }
        groupNameTv = (TextView)findViewById(R.id.group_name_tv);
        backBtn = (ImageView)findViewById(R.id.back_btn);
        // Keeps the back button out of key focus so D-pad input stays with the selection logic.
        backBtn.setFocusable(false);
    }

    private void initData() {
        Intent intent = this.getIntent();
        curGroupID = intent.getStringExtra("ownerID");
        groupName = intent.getStringExtra("groupName");
        groupNameTv.setText(groupName);

        userListAdapter = new UserListAdapter();
        userListLv.setAdapter(userListAdapter);
        // The list neither takes focus nor handles clicks itself; the highlight comes from
        // selectPosition in the adapter instead of the list's own selection.
        userListLv.setFocusable(false);
        userListLv.setClickable(false);
    }

    /**
     * When offline, this asks the service to log in and returns without fetching; the handler's
     * 51001 case calls it again with no dialog.
     */
    private void getUserListData(boolean isShowDialog) {
        if(!AppComm.isOnline){
            //未登录，登陆
            AppComm.letServiceDoLogin();
            return;
        }
        if(isShowDialog) {
            // The dialog is dismissed in the handler's GET_USER_LIST_FINISHED case.
            myProgressDialog.show(this, this.getResources().getString(R.string.request_time_out), true);
        }
        // The network request runs off the main thread. Results come back through
        // getUserListEventCallback, and exceptions are only printed.
        new Thread(){
            @Override
            public void run() {
                try {
                    AppComm.newCoreUtil.getUserList(AppComm.loginSettings.serviceAddress,
                            AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, curGroupID, true, 1,
                            getUserListEventCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so UI
     * work posted from the network thread or event bus runs on the main thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 51001:
                    getUserListData(false);
                    break;
                case 51002:
                    ToastUtil.showSimpleToast(GlassUserListActivity.this, GlassUserListActivity.this.getResources().getString(R.string.network_unavailable), true);
                break;
                case GET_USER_LIST_FINISHED:
                    myProgressDialog.dismiss();
                    // Replaces the contents, not the reference, because the adapter reads userList
                    // directly.
                    userList.clear();
                    userList.addAll(tempUserList);
                    userListAdapter.notifyDataSetChanged();

                    // Fewer than six users stops forcing the fast-scroll thumb to stay visible.
                    if(userList.size() < 6) {
                        userListLv.setFastScrollAlwaysVisible(false);
                    }

                    if (DeviceModelUtil.isModelHANLANG()) {
                        // On this model the first row is entered automatically once loaded
                        // (selectPosition starts at 0). Type 62002 is not filtered by
                        // selectionEnter, so a call starts at once if that user passes the checks
                        // in onItemClick.
                        GlassUserListActivity.this.selectionEnter(62002);
                    }

                    break;
            }

        }
    };
    /**
     * Target of the last confirmed selection, filled by onItemClick just before startCall.
     */
    String[] curOnlineTypesArray;
    String curTargetName;
    String curTargetDisplayName;
    String curTargetID;

    /**
     * 查询用户列表
     */
    WvpChannel.ChannelEventCallback getUserListEventCallback = new WvpChannel.ChannelEventCallback(){
        @Override
        public void onReadMessage(WvpChannel channel, WvpMessage message) {
            // Type 1068 carries the user count and starts a new collection; type 15 carries one
            // user. Example: count 3 with the caller among them. The first user is added (size 1),
            // the caller's entry lowers userCount to 2, and the third is added (size 2). Size now
            // equals userCount, so the channel is closed and the handler is notified.
            switch (message.messageType) {
                case 1068:
                    GetUserListResponse rsp = (GetUserListResponse)message;
                    userCount = rsp.count;

                    // Clearing on each count response drops users left from an earlier request.
                    tempUserList.clear();
                    if(userCount == 0) {
                        channel.closeChannel(1);
                        mHandler.sendEmptyMessage(GET_USER_LIST_FINISHED);
                    }
                    break;
                case 15:
                    UserInfoMessage msg = (UserInfoMessage)message;
                    // Ignores any user message beyond the announced count.
                    if(tempUserList.size() < userCount) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setDisplayName(msg.displayName);
                        userInfo.setDescription(msg.description);
                        userInfo.setId(msg.ID);
                        userInfo.setOnlineDeviceTypes(msg.onlineDeviceTypes);
                        userInfo.setOnline(msg.isOnline);
                        userInfo.setLoginName(msg.loginName);
                        // The caller's own entry is dropped, and the expected count shrinks to
                        // match.
                        if(!userInfo.getId().equals(AppComm.loginSettings.userID))
                            tempUserList.add(userInfo);
                        else {
                            userCount--;
                        }
                    }
                    // A server count of zero is completed in case 1068, because no per-user
                    // messages follow it.
                    if(tempUserList.size() == userCount) {
                        channel.closeChannel(1);
                        mHandler.sendEmptyMessage(GET_USER_LIST_FINISHED);
                    }
                    break;
            }
        }
    };



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Aligns selectPosition with the touched row, so the shared checks below act on it.
        selectPosition = position;
        onItemClick();
    }

    /**
     * Checks in order: the index is inside the list (this also covers an empty list), the target
     * is not the caller, the target has online device types, and the caller is online. Only then
     * does it call with target type 999.
     */
    private void onItemClick() {
        if(selectPosition >= userList.size()){
            return;
        }
        if(userList.get(selectPosition).getId().equals(AppComm.loginSettings.userID)){
            ToastUtil.showSimpleToast(this,this.getResources().getString(R.string.notify_can_not_call_yourself),true);
            return;
        }
        // String.split drops trailing empty strings. An empty string still yields one element, and
        // only a string made of nothing but commas yields length 0.
        curOnlineTypesArray = userList.get(selectPosition).getOnlineDeviceTypes().split(",");
        if(!(curOnlineTypesArray.length >= 1)){
            ToastUtil.showSimpleToast(this,this.getResources().getString(R.string.user_offline),true);
            return;
        }
        curTargetName = userList.get(selectPosition).getLoginName();
        curTargetDisplayName = userList.get(selectPosition).getDisplayName();
        curTargetID = userList.get(selectPosition).getId();
        if(!AppComm.isOnline){
            ToastUtil.showSimpleToast(this,this.getResources().getString(R.string.you_are_offline),true);
            return;
        }
        startCall(curTargetName, curTargetDisplayName, curTargetID, 999);
    }


    @Override
    public void onClick(View v) {
        // The on-screen buttons reuse the key and gesture helpers; OK passes 62002, so the tap
        // filter in selectionEnter never applies to it.
        int id = v.getId();
        if (id == R.id.moveUpTv) {
            selectionMinus();
        } else if (id == R.id.moveDownTv) {
            selectionPlus();
        } else if (id == R.id.okTv) {
            selectionEnter(62002);
        }
    }

    /**
     * Packs the target and current group into the intent for CallWakeUpActivity; shootingSide is
     * always 0 here.
     */
    private void startCall(String targetName, String targetDisplayName, String targetID, int targetType) {
        Intent intent = new Intent(this, CallWakeUpActivity.class);
        intent.putExtra("targetName", targetName);
        intent.putExtra("targetDisplayName", targetDisplayName);
        intent.putExtra("targetID", targetID);
        intent.putExtra("curGroupID", curGroupID);
        intent.putExtra("targetType", targetType);
        intent.putExtra("shootingSide", 0);
        startActivity(intent);
        if (DeviceModelUtil.isModelM100()) { //M100上发起呼叫后关闭当前页面
            this.finish();
        }
    }
    /**
     * Scrolls so the selected row sits about five rows down. For example, selectPosition 8 gives
     * setSelection(3), and anything up to 5 gives 0.
     */
    private void updataSelection() {
        if (userListAdapter != null) {
            if (selectPosition>5) {
                userListLv.setSelection(selectPosition - 5);
            }else {
                userListLv.setSelection(0);
            }
            userListLv.setSelected(true);
            userListAdapter.notifyDataSetChanged();
        }
    }
    /**
     * On every model except JIMO, this consumes DOWN, MOVE and UP itself, so child views never see
     * them, and turns them into gestures.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //触屏手机不进行动作拦截
        if(DeviceModelUtil.isMODEL_JIMO()){
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moveX = moveY = 0;
                return true;
            case MotionEvent.ACTION_UP:
                // Horizontal is tested first, so a diagonal with both offsets past 100 counts as a
                // swipe. Example: down at x=50 and last move at x=180 give moveX 130, so the
                // selection moves up.
                if (moveX > 100) {//向右滑动
                    selectionMinus();
                }else if (moveX < -100) {//向左滑动
                    selectionPlus();
                } else if (moveY < 100 && moveY > -100) {//轻轻点一下
                    if (!DeviceModelUtil.isModelGlxss()){
                        selectionEnter(62001);
                    }
                } else if ((moveY < -100 || moveY > 100)
                        && (DeviceModelUtil.isModelMADGAZE()||DeviceModelUtil.isModelTopVision())) {
                    finish();// 向上下滑动退出
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveX = ev.getX() - downX;
                moveY = ev.getY() - downY;
                return true;
            // Other actions, such as cancel, go to the normal dispatch.
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Index into userList of the highlighted row. selectionPlus and selectionMinus keep it between
     * 0 and size-1, but a reload does not reset it, so onItemClick checks the range.
     */
    private int selectPosition = 0;

    private void selectionPlus() {
        if (selectPosition < userList.size() - 1) {
            // A synthetic DPAD_DOWN scrolls the ListView's own selection in step, then the redraw
            // moves the highlight.
            userListLv.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_DOWN));

            selectPosition++;
            userListAdapter.notifyDataSetChanged();
        }
    }

    private void selectionMinus() {
        if (selectPosition > 0) {
            userListLv.onKeyDown(KeyEvent.KEYCODE_DPAD_UP,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_UP));
            selectPosition--;
            userListAdapter.notifyDataSetChanged();
        }
    }

    //type为触发动作，62001表示触摸板"tap"手势
    private void selectionEnter(int type) {
        // Only 62001 is filtered; 62002 (OK button, HANLANG auto-select) and 62003 (keys) always
        // reach onItemClick.
        if (type == 62001 && (DeviceModelUtil.isModelMADGAZE()||DeviceModelUtil.isModelTopVision())){ //MAD GAZE、TopVision上忽略Tap手势
            return;
        }
        onItemClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Debounce: with presses at 0, 150 and 250 ms, the second is passed only to super and the
        // first and third are handled.
        if(System.currentTimeMillis() - lastExcuteTime < 200) {
            return super.onKeyDown(keyCode, event);
        }
        lastExcuteTime = System.currentTimeMillis();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true stops the default back handling from running again.
                finish();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // SFG_400 moves with up/down instead, in the cases below.
                if (!DeviceModelUtil.isModelSFG_400()){
                    selectionMinus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!DeviceModelUtil.isModelSFG_400()){
                    selectionPlus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                selectionEnter(62003);
                break;
            case KeyEvent.KEYCODE_CAMERA:
                // The camera key confirms unless deviceModelType is 0, and it is consumed either
                // way.
                if(AppComm.loginSettings.deviceModelType != 0){
                    selectionEnter(62003);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (DeviceModelUtil.isModelSFG_400()){
                    if(selectPosition > 0){
                        // Forwards the real event so the ListView scrolls along with
                        // selectPosition.
                        userListLv.onKeyDown(keyCode,event);
                        selectPosition--;
                        userListAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (DeviceModelUtil.isModelSFG_400()){
                    if(selectPosition < userList.size() - 1){
                        userListLv.onKeyDown(keyCode,event);
                        selectPosition++;
                        userListAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
        // Handled D-pad and enter keys still fall through to the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads userList directly by position; getItem and getItemId return fixed placeholders, so
     * callers use the position.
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
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = null;
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Inflated without a parent, then cached with its child views in a ViewHolder in
                // the tag for reuse.
                rowView = LayoutInflater.from(GlassUserListActivity.this).inflate(R.layout.glass_item_isee_user_list, null);
                viewHolder = new ViewHolder();
                viewHolder.userNameTv = (TextView)rowView.findViewById(R.id.user_name_tv);
                viewHolder.glassOnlineIcon = (ImageView)rowView.findViewById(R.id.isee_glass_online_icon);
                viewHolder.phoneOnlineIcon = (ImageView)rowView.findViewById(R.id.isee_phone_online_icon);
                viewHolder.pcOnlineIcon = (ImageView)rowView.findViewById(R.id.isee_pc_online_icon);
                viewHolder.sportsCamera = (ImageView)rowView.findViewById(R.id.isee_sports_camera_online_icon);
                viewHolder.userIcon = (ImageView)rowView.findViewById(R.id.user_icon);
                rowView.setTag(viewHolder);
            }else{
                rowView = convertView;
                viewHolder = (ViewHolder)rowView.getTag();
            }
            UserInfo userInfo = userList.get(position);
            if(userInfo.isOnline()) {
                viewHolder.userIcon.setImageDrawable(GlassUserListActivity.this.getResources().getDrawable(R.drawable.glass_user_online_icon));
            }else {
                viewHolder.userIcon.setImageDrawable(GlassUserListActivity.this.getResources().getDrawable(R.drawable.glass_user_offline_icon));
            }

            viewHolder.userNameTv.setText(userInfo.getDisplayName());

            // All four icons are hidden first because a recycled row keeps the visibility from its
            // last user.
            viewHolder.phoneOnlineIcon.setVisibility(View.GONE);
            viewHolder.pcOnlineIcon.setVisibility(View.GONE);
            viewHolder.glassOnlineIcon.setVisibility(View.GONE);
            viewHolder.sportsCamera.setVisibility(View.GONE);

            String onlineDeviceTypes = userInfo.getOnlineDeviceTypes();
            if(onlineDeviceTypes != null && !"".equals(onlineDeviceTypes)){
                String[] onlineDeviceTypesArray = onlineDeviceTypes.split(",");
                for(int i = 0;i < onlineDeviceTypesArray.length;i++){
                    // Each comma-separated token must be an integer, or parseInt throws
                    // NumberFormatException. Codes 0, 2, 1 and 6 each reveal one icon, and other
                    // codes show none.
                    int onlineType = Integer.parseInt(onlineDeviceTypesArray[i]);
                    switch (onlineType){
                        case 0:
                            viewHolder.phoneOnlineIcon.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            viewHolder.pcOnlineIcon.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            viewHolder.glassOnlineIcon.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            viewHolder.sportsCamera.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
            // JIMO, a touch device, keeps the plain background even on the selected row.
            if(position == selectPosition || rowView.isFocused()){
                if(!DeviceModelUtil.isMODEL_JIMO()){
                    rowView.setBackground(GlassUserListActivity.this.getResources().getDrawable(R.drawable.corners_glass_list_item_bg_selected));
                }else{
                    rowView.setBackground(GlassUserListActivity.this.getResources().getDrawable(R.drawable.corners_glass_list_item_bg));
                }
            }else{
                rowView.setBackground(GlassUserListActivity.this.getResources().getDrawable(R.drawable.corners_glass_list_item_bg));
            }
            return rowView;
        }

    }
    /**
     * Holds a row's child views, stored in the row's tag so getView avoids repeated lookups.
     */
    class ViewHolder{
        private TextView userNameTv;
        private ImageView userIcon;
        private ImageView glassOnlineIcon;
        private ImageView phoneOnlineIcon;
        private ImageView pcOnlineIcon;
        private ImageView sportsCamera;
    }
    @Subscribe
    public void onEvent(EventBusMsg<String> msg) {
        int msgTag = msg.getCode();
        switch (msgTag) {
            case 51001:
            case 51002:
                mHandler.sendEmptyMessage(msgTag);
                break;
        }
    }

    /**
     * Replaces the fast-scroll thumb image through AbsListView's private mFastScroll and the
     * scroller's mThumbImage fields and sets a 10x80 minimum size. It is skipped below API 21, and
     * any failure, such as a missing field or a null scroller, is caught and printed.
     */
    private void setFastScrollBar() {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        try {
            Field mFastScroll = AbsListView.class.getDeclaredField("mFastScroll");
            mFastScroll.setAccessible(true);
            Object fastScroller = mFastScroll.get(userListLv);

            Field mThumbImage = fastScroller.getClass().getDeclaredField("mThumbImage");
            mThumbImage.setAccessible(true);
            ImageView imageView = (ImageView) mThumbImage.get(fastScroller);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.fast_scroll_bar));
            imageView.setMinimumWidth(10);
            imageView.setMinimumHeight(80);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
