/*
 * Backs a list of meeting participants, each shown with a name, desk-share and record badges, and
 * a joined or joining icon. When DeviceModelUtil.isModelDefault() was true at construction, the
 * list can also end with one shared "invite" footer entry whose id is "-1". setData,
 * addInvitedUserInMap, removeInvitedUserInMap and updateSharingState change userInfoList, keep any
 * footer last, refresh the view, and report the list size to UserChangeListener. That reported
 * size, like getCount and getUserInfoList, includes the footer. Users are matched by their id
 * string.
 */
package brirorio.helpermax.widget.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.util.DeviceModelUtil;

public class MeetingUserListAdapter extends BaseAdapter {
    /**
     * Holds the users plus, when present, the footer as the last element.
     */
    private List<UserInfo> userInfoList = new ArrayList<UserInfo>();
    private Context mContext;
    private String language;
    /**
     * One shared instance. getView treats any last entry with id "-1" as the invite row.
     */
    private UserInfo footerInfo = new UserInfo();
    /**
     * The limit counts every entry: with 7 users the footer makes 8, and with 8 or more users no
     * footer is added.
     */
    private int MAX_MEETING_USER = 8;
    private UserChangeListener mUserChangeListener;
    private boolean hasFooter;

    public interface UserChangeListener {
        void onChange(int userCount);
    }

    public void setUserChangeListener(UserChangeListener UserChangeListener) {
        mUserChangeListener = UserChangeListener;
    }

    public MeetingUserListAdapter(Context mContext) {
        this.mContext = mContext;
        // Read once, so a locale change made after construction is not picked up.
        this.language = Locale.getDefault().getLanguage();
        footerInfo.setId("-1");
        if (DeviceModelUtil.isModelDefault()) {
            this.hasFooter = true;
        }
    }

    /**
     * Copies the given list, so the caller's list is not kept. After clear() no footer remains, so
     * addFooter can append one.
     */
    public void setData(List<UserInfo> userInfoList) {
        this.userInfoList.clear();
        this.userInfoList.addAll(userInfoList);
        addFooter();
        notifyDataSetChanged();
        userCountChangeCallback();
    }

    @Override
    public int getCount() {
        return userInfoList.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_meeting_userlist, null);
            holder = new ViewHolder();
            holder.userName = (TextView) convertView.findViewById(R.id.userNameTv);
            holder.deskShareIcon = (ImageView) convertView.findViewById(R.id.deskSharingIcon);
            holder.recordIcon = (ImageView) convertView.findViewById(R.id.recordIcon);
            holder.userIcon = (ImageView) convertView.findViewById(R.id.userIconIv);
            convertView.setTag(R.id.tag_meeting_user_view_holder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_meeting_user_view_holder);
        }
        UserInfo info = userInfoList.get(position);
        // The invite row needs both conditions: it must be last and have id "-1".
        if (position == userInfoList.size() - 1 && info.getId().equals("-1")) {
            holder.userIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_user_invite_btn));
            holder.userName.setText("");
            holder.recordIcon.setVisibility(View.GONE);
            holder.deskShareIcon.setVisibility(View.GONE);
        } else {
            // Locales other than English switch to the zh share badge; English keeps the layout's
            // drawable.
            if (!language.startsWith("en")) {
                holder.deskShareIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.desk_share_bg_zh));
            }
            holder.userName.setText(info.getDisplayName());
            if (info.isSharingDesk()) {
                holder.deskShareIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deskShareIcon.setVisibility(View.GONE);
            }
            if (info.isRecorder()) {
                holder.recordIcon.setVisibility(View.VISIBLE);
            } else {
                holder.recordIcon.setVisibility(View.GONE);
            }
            if (info.isHasJoined()) {
                holder.userIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.isee_call_online_user_default_icon));
            } else {
                holder.userIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.user_doing_join_in));
                // The cast assumes user_doing_join_in is a frame animation; it is restarted on
                // every bind.
                AnimationDrawable frameAnim = (AnimationDrawable) holder.userIcon.getDrawable();
                frameAnim.start();
            }
        }
        // Lets click handlers read the UserInfo through getTag(R.id.tag_user_info), including the
        // footer entry.
        convertView.setTag(R.id.tag_user_info, info);
        return convertView;
    }

    /**
     * Updates only the first entry whose id matches. The view still refreshes and the count is
     * still reported when nothing matches.
     */
    public void updateSharingState(String rosterID, String routeID, boolean state) {
        for (int i = 0; i < userInfoList.size(); i++) {
            if (userInfoList.get(i).getId().equals(rosterID)) {
                userInfoList.get(i).setIsSharingDesk(state);
                userInfoList.get(i).setRouteID(routeID);
                break;
            }
        }
        notifyDataSetChanged();
        userCountChangeCallback();
    }


    /**
     * Removing any entry with the same id first prevents duplicates. Trace with [A, B, footer] and
     * adding C: the remove finds nothing, removeFooter gives [A, B], appending gives [A, B, C],
     * and addFooter gives [A, B, C, footer]. The listener fires twice, once from the removal and
     * once here.
     */
    public void addInvitedUserInMap(String userName, String rosterID, boolean hasJoined, boolean isRecorder) {
        removeInvitedUserInMap(rosterID);
        UserInfo temp = new UserInfo();
        temp.setId(rosterID);
        temp.setDisplayName(userName);
        temp.setHasJoined(hasJoined);
        temp.setRecorder(isRecorder);
        removeFooter();
        userInfoList.add(temp);
        addFooter();
        notifyDataSetChanged();
        userCountChangeCallback();
    }

    /**
     * The footer is re-added only at exactly 7 entries. For example, 8 users with no footer minus
     * one leaves 7, and the footer makes 8 again.
     */
    public void removeInvitedUserInMap(String rosterID) {
        int position = -1;
        if ((position = isUserContains(rosterID)) != -1) {
            userInfoList.remove(position);
            notifyDataSetChanged();
        }
        if (userInfoList.size() == MAX_MEETING_USER - 1) {
            addFooter();
        }
        userCountChangeCallback();
    }

    /**
     * Returns the first matching index, or -1 when there is none; the name does not mean it
     * returns a boolean.
     */
    private int isUserContains(String rosterID) {
        int position = -1;
        for (int i = 0; i < userInfoList.size(); i++) {
            if (userInfoList.get(i).getId().equals(rosterID)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Also returns true for "-1" while the footer is present.
     */
    public boolean isUserInRoom(String rosterID) {
        return isUserContains(rosterID) != -1;
    }

    public List<UserInfo> getUserInfoList() {
        return userInfoList;
    }

    private void removeFooter() {
        // size > 0 also removes a lone footer in a list that is otherwise empty.
        if (userInfoList.size() > 0 && userInfoList.get(userInfoList.size() - 1).getId().equals("-1")) {
            userInfoList.remove(userInfoList.size() - 1);
        }
    }

    /**
     * Without hasFooter nothing is added. An empty list gets a footer. A full list of 8 or more gets none. Otherwise one is
     * added only if the last entry is not already the footer, so there are never two.
     */
    private void addFooter() {
        if (!hasFooter) {
            return;
        }
        if (userInfoList.size() == 0) {
            userInfoList.add(footerInfo);
            return;
        }
        if (userInfoList.size() >= MAX_MEETING_USER) {
            return;
        }
        if (!userInfoList.get(userInfoList.size() - 1).getId().equals("-1")) {
            userInfoList.add(footerInfo);
        }
    }

    private void userCountChangeCallback() {
        // The count includes the footer entry when one is present.
        if (mUserChangeListener != null && userInfoList != null) {
            mUserChangeListener.onChange(userInfoList.size());
        }
    }

    class ViewHolder {
        private TextView userName;
        private ImageView deskShareIcon;
        private ImageView recordIcon;
        private ImageView userIcon;
    }
}
