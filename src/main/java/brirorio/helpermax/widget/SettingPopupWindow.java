/*
 * Shows a dropdown list of setting names, with optional icons, below an anchor view. Callers fill
 * the shared lists with one of the setData overloads and then call showPopupWindow. That call
 * inflates the layout, attaches a UserListAdapter that reads those lists by index, and shows a
 * focusable PopupWindow offset from the parent view. Item clicks go straight to the listener given
 * in the constructor. dismissWindow, isShowing and notifyDataSetChanged act on the window and
 * adapter created by the latest show, and do nothing before the first one.
 */
package brirorio.helpermax.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;
import java.util.List;

public class SettingPopupWindow {

    private PopupWindow popupWindow;
    private Activity mContext;
    private ListView lv;
    /**
     * Parallel to m_SetingIconList by index. The icon list may be shorter or empty when items were
     * added without icons.
     */
    private List<String> m_SettingList = new ArrayList<String>();
    private List<Integer> m_SetingIconList = new ArrayList<Integer>();
    private UserListAdapter m_SettingListAdapter;
    /**
     * -1 means no custom item layout. It only changes the show offset, because getView always
     * inflates item_popup_setting_list.
     */
    private int listItemLayout = -1;
    private AdapterView.OnItemClickListener mListener;
    private View mParentView;
    private int curType;
    public static final int TYPE_USER = 100;
    public static final int TYPE_GROUP = 101;

    public int getCurType() {
        return curType;
    }

    public SettingPopupWindow(View parent, Activity mContext, AdapterView.OnItemClickListener listener) {
        this.mContext = mContext;
        this.mListener = listener;
        this.mParentView = parent;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it appear after
     * notifyDataSetChanged. A null or empty list leaves the previous data in place.
     */
    public void setData(List<String> userList) {
        if (null != userList && userList.size() > 0) {
            m_SettingList = userList;
        }
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate. When resId is given, it needs at
     * least data.length entries because it is read with the same index.
     */
    public void setData(String[] data, int[] resId) {
        if (data == null || data.length == 0)
            return;
        for (int i = 0; i < data.length; i++) {
            m_SettingList.add(data[i]);
            if (resId != null) {
                m_SetingIconList.add(resId[i]);
            }
        }
    }

    public void setListItem(int layoutId) {
        this.listItemLayout = layoutId;
    }

    public void setShowPosition(int x, int y) {

    }

    public void showPopupWindow() {
        // Each call builds a fresh view, adapter and window from the current lists.
        View view = mContext.getLayoutInflater().inflate(R.layout.setting_popup_layout, null);
        lv = (ListView) view.findViewById(R.id.popup_lv);
        lv.setOnItemClickListener(mListener);
        m_SettingListAdapter = new UserListAdapter();
        lv.setAdapter(m_SettingListAdapter);
        // The final true makes the window focusable. The non-null background on the next line is
        // what lets outside touches and the back key dismiss it on older platform versions.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        mParentView.getLocationOnScreen(location);

        DisplayMetrics metric = new DisplayMetrics();
        Display display = mContext.getWindowManager().getDefaultDisplay();
        display.getMetrics(metric);

        int width = metric.widthPixels;
        int heigth = metric.heightPixels;
        // Offsets are added to the anchor's bottom-left corner. Default case: a width of 1080 and
        // an anchor height of 100 give x = -270 and y = 60. With a custom layout, x = -1080 * 35 /
        // 100 = -378 and y = 0.
        if (listItemLayout == -1)
            popupWindow.showAsDropDown(mParentView, -width / 4, mParentView.getHeight() * 3 / 5);
        else
            popupWindow.showAsDropDown(mParentView, -width * 35 / 100, 0);

    }

    /**
     * The reference is cleared only after a real dismiss, so isShowing then returns false, and a
     * later notifyDataSetChanged still reaches the old adapter.
     */
    public void dismissWindow() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public boolean isShowing() {
        if (null != popupWindow) {
            return popupWindow.isShowing();
        }
        return  false;
    }

    public void notifyDataSetChanged() {
        if (m_SettingListAdapter != null) {
            m_SettingListAdapter.notifyDataSetChanged();
        }
    }

    public interface CheckBoxItemClickListener {
        void onClick(View view, int index);
    }

    class ViewHolder {
        private TextView settingName;
        private ImageView settingIcon;
    }

    public class UserListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_SettingList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, so a click listener has to look up the position in its own data.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled row carries its ViewHolder as its tag, which avoids repeated findViewById
            // calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popup_setting_list, null);
                holder = new ViewHolder();
                holder.settingName = (TextView) convertView.findViewById(R.id.settingName);
                holder.settingIcon = (ImageView) convertView.findViewById(R.id.settingIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.settingName.setText(m_SettingList.get(position));
            // Cleared first because a recycled row may still hold the previous row's icon.
            holder.settingIcon.setImageDrawable(null);
            // Items may have been set without icons
            if (position < m_SetingIconList.size()) {
                holder.settingIcon.setImageResource(m_SetingIconList.get(position));
            }

            return convertView;
        }

    }

}
