/*
 * Shows a popup list, centred over a parent view, that switches between group rows and user rows.
 * The caller fills the lists with setGroupData and setData, then calls showPopupWindow, which
 * inflates the layout and builds both adapters. Only after that can typeChange run, since it needs
 * the title and back views that showPopupWindow creates. Row clicks and back clicks go to the
 * listeners given to the constructor. curType records which list is shown, and dismissWindow drops
 * the window so the next show builds everything again.
 */
package brirorio.helpermax.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;
import java.util.List;

import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.entity.UserInfo;

/**
 * 账号下拉框
 */
public class MyPopupWindow {
    private PopupWindow popupWindow;
    private ListView lv;
    private View mParentView;
    private Activity mContext;
    private AdapterView.OnItemClickListener mListener;
    private UserListAdapter mUserListAdapter;
    /**
     * setData and setGroupData store the caller's list itself, and the adapters read it on every
     * getCount and getView, so later changes to it appear after notifyDataSetChanged.
     */
    private List<UserInfo> m_UserList = new ArrayList<>();
    private List<GroupInfo> m_GroupList = new ArrayList<>();
    private int listItemLayout = -1;
    private GroupListAdapter mGroupListAdapter;
    /**
     * 显示类型为用户列表
     */
    public static final int TYPE_USER = 100;
    /**
     * 显示类型为群组列表
     */
    public static final int TYPE_GROUP = 101;

    /**
     * Returns 0, which is neither type, until typeChange or dismissWindow sets it.
     */
    public int getCurType() {
        return curType;
    }

    /**
     * 当前显示类型
     */
    private int curType;
    private TextView groupNameTv;
    private LinearLayout backBtn;
    private View.OnClickListener mBackBtnListener;
    private RelativeLayout titleBar;

    public MyPopupWindow(View parentView, Activity context, AdapterView.OnItemClickListener listener, View.OnClickListener backBtnListener) {
        mContext = context;
        mListener = listener;
        mParentView = parentView;
        mBackBtnListener = backBtnListener;
    }

    /**
     * A null or empty list is ignored, and the previous one, initially empty, stays.
     */
    public void setData(List<UserInfo> mData) {
        if (mData!=null && mData.size() > 0) {
            m_UserList = mData;
        }
    }
    /**
     * A null or empty list is ignored, and the previous one, initially empty, stays.
     */
    public void setGroupData(List<GroupInfo> groupData) {
        if (groupData!=null && groupData.size() > 0) {
            m_GroupList = groupData;
        }
    }

    public void setListItem(int listItemLayout) {
        this.listItemLayout = listItemLayout;
    }

    public void setShowPosition(int x, int y) {
    }

    public void showPopupWindow() {
        // Each call inflates a fresh layout and creates new adapters; the user list is shown
        // first.
        View inflate = mContext.getLayoutInflater().inflate(R.layout.my_popup_layout, null);
        lv = (ListView) inflate.findViewById(R.id.popup_lv);
        // Rows of either list report clicks to mListener by position only, so the listener must
        // use getCurType to know which list was clicked.
        lv.setOnItemClickListener(mListener);
        titleBar = (RelativeLayout) inflate.findViewById(R.id.titleBar);
        backBtn = (LinearLayout) inflate.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(mBackBtnListener);
        groupNameTv = (TextView)inflate.findViewById(R.id.groupNameTv);
        mUserListAdapter = new UserListAdapter();
        mGroupListAdapter = new GroupListAdapter();
        lv.setAdapter(mUserListAdapter);
        // The last argument makes the popup focusable.
        popupWindow = new PopupWindow(inflate,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        mParentView.getLocationOnScreen(location);
        DisplayMetrics metric = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Placed at the centre of the window that holds mParentView, with no offset.
        popupWindow.showAtLocation(mParentView, Gravity.CENTER,0,0);

    }

    /**
     * 切换显示类型并设置标题
     */
    public void typeChange(int type,String titleName){
        // Needs showPopupWindow first, because groupNameTv, backBtn and lv are null before it.
        // TYPE_GROUP hides the back button and TYPE_USER shows it; any other value still sets the
        // title and curType but keeps the current adapter.
        groupNameTv.setText(titleName);
        curType=type;

        if (type==TYPE_GROUP){
            backBtn.setVisibility(View.GONE);
            lv.setAdapter(mGroupListAdapter);
        }else if (type==TYPE_USER){
            backBtn.setVisibility(View.VISIBLE);
            lv.setAdapter(mUserListAdapter);
        }
    }

    public void dismissWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // Leaves the state at TYPE_GROUP after closing. Nulling the window makes isShowing
            // return false and makes the next showPopupWindow rebuild it.
            curType=TYPE_GROUP;
            popupWindow.dismiss();
            popupWindow=null;
        }
    }

    public boolean isShowing() {
        // False when the popup was never shown or after dismissWindow.
        boolean state=false;
        if (popupWindow != null) {
            state=popupWindow.isShowing();
        }
        return state;
    }

    public void notifyDataSetChanged() {
        // The adapters exist only after the first showPopupWindow, so before that this does
        // nothing.
        if (mUserListAdapter != null) {
            mUserListAdapter.notifyDataSetChanged();
        }
        if (mGroupListAdapter != null) {
            mGroupListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds m_UserList rows. getItem returns null and getItemId returns 0, so click handlers must
     * look rows up by position.
     */
    public class UserListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_UserList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Inflates a row only when none is recycled, and caches its views in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popup_isee_user_list, null);
                viewHolder = new ViewHolder();
                viewHolder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);

                viewHolder.glassOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_glass_online_icon);
                viewHolder.phoneOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_phone_online_icon);
                viewHolder.pcOnlineIcon = (ImageView) convertView.findViewById(R.id.isee_pc_online_icon);
                viewHolder.sportsCamera = (ImageView) convertView.findViewById(R.id.isee_sports_camera_online_icon);
                viewHolder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final UserInfo userInfo = m_UserList.get(position);
            viewHolder.userNameTv.setText(userInfo.getDisplayName() + "(" + userInfo.getLoginName() + ")");
            // All four icons are hidden first, because a recycled row still shows the previous
            // user's icons.
            viewHolder.phoneOnlineIcon.setVisibility(View.GONE);
            viewHolder.pcOnlineIcon.setVisibility(View.GONE);
            viewHolder.glassOnlineIcon.setVisibility(View.GONE);
            viewHolder.sportsCamera.setVisibility(View.GONE);

            String onlineTypeStr = userInfo.getOnlineDeviceTypes();
            // A null or empty device type string gives the offline user icon and no device icons.
            if (onlineTypeStr == null || "".equals(onlineTypeStr)) {
                viewHolder.userIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.isee_user_default_offline_icon));

            } else {

                viewHolder.userIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.isee_user_default_icon));
                // The value is a comma-separated list of integer codes. For example, "0,2" shows
                // phoneOnlineIcon and pcOnlineIcon; codes other than 0, 1, 2 and 6 show nothing;
                // an entry that is not a plain integer, such as " 1", makes parseInt throw.
                String[] onlineTypeArray = onlineTypeStr.split(",");

                for (int j = 0; j < onlineTypeArray.length; j++) {
                    int type = Integer.parseInt(onlineTypeArray[j]);
                    switch (type) {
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
                            viewHolder.sportsCamera.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }

                }

            }

            return convertView;
        }
    }

    /**
     * Binds m_GroupList rows with name and description; like the user adapter, it returns no item
     * and no id.
     */
    public class GroupListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_GroupList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GroupViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_isee_group_list, null);
                viewHolder = new GroupViewHolder();
                viewHolder.createTimeTv = (TextView) convertView.findViewById(R.id.group_create_time_tv);
                viewHolder.descriptionTv = (TextView) convertView.findViewById(R.id.group_description_tv);
                viewHolder.groupNameTv = (TextView) convertView.findViewById(R.id.group_name_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }
            viewHolder.groupNameTv.setText(m_GroupList.get(position).getName());
            viewHolder.descriptionTv.setText(m_GroupList.get(position).getDescription());
            return convertView;
        }

    }

    /**
     * Cached views of one user row, stored as that row's tag.
     */
    class ViewHolder {
        private TextView userNameTv;
        private ImageView glassOnlineIcon;
        private ImageView phoneOnlineIcon;
        private ImageView pcOnlineIcon;
        private ImageView sportsCamera;
        private ImageView userIcon;
    }

    class GroupViewHolder {
        private TextView createTimeTv;
        private TextView descriptionTv;
        private TextView groupNameTv;
    }
    public interface CheckBoxItemClickListener {
        void onClick(View view,int position);
    }
}
