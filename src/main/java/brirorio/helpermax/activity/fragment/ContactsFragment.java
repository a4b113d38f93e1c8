/*
 * Shows the user's groups as a pull-to-refresh list and opens a UserListActivity for a tapped or
 * named group. A load runs getGroupList on a background thread, and its channel callback fills
 * tempGroupList as messages arrive. The callback then posts GET_GROUP_LIST_FINISHED to mHandler,
 * which copies tempGroupList into groupList on the main thread and refreshes the adapter. Outside
 * code can reach mHandler through getmHandler to post the connection codes the handler switches
 * on.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;
import java.util.List;

import brirorio.AppComm;
import brirorio.helpermax.activity.UserListActivity;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.dialog.MyProgressDialog;
import brirorio.helpermax.widget.PullListView;
import brirorio.wvp.messages40.GetUserGroupListResponse;
import brirorio.wvp.messages40.UserGroupInfoMessage;
import brirorio.wvp.messages40.WvpMessage;

public class ContactsFragment extends Fragment implements PullListView.OnRefreshListener {

    /**
     * Backs the adapter and the click lookups, and is changed only inside the handler's finish
     * case.
     */
    private List<GroupInfo> groupList=new ArrayList<>();
    /**
     * Filled by the channel callback while a load is running, then copied into groupList once it
     * holds groupCount entries.
     */
    private List<GroupInfo> tempGroupList=new ArrayList<>();

    private PullListView groupListLv;
    private GroupListAdapter groupListAdapter;
    private MyProgressDialog myProgressDialog;
    /**
     * Number of groups announced by the count response, used to decide when the last group has
     * arrived.
     */
    private int groupCount=0;

    /**
     * Set between onAttach and onDetach so the handler only builds toasts, which need getActivity
     * and getResources, while attached.
     */
    private boolean isAttached;
    private final int GET_GROUP_LIST_FINISHED=101;

    @Nullable
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with no parent, hence the InflateParams suppression.
        View view= inflater.inflate(R.layout.fragment_contacts, null);
        groupListLv= (PullListView) view.findViewById(R.id.group_list_lv);
        groupListLv.setDivider(new ColorDrawable(Color.GRAY));
        groupListLv.setDividerHeight(1);
        groupListLv.setonRefreshListener(this);
        groupListAdapter =new GroupListAdapter();
        groupListLv.setAdapter(groupListAdapter);
        groupListLv.setOnItemClickListener(onItemClickListener);

        myProgressDialog=MyProgressDialog.getInstance(getActivity());

        // The first load shows the progress dialog, while later loads from pull-to-refresh or the
        // handler do not.
        getGroupListData(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh(boolean isTop) {
        // Only a pull at the top reloads, and a pull from the bottom is ignored.
        if (isTop){
            getGroupListData(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttached=true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached=false;
    }

    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the wait, so the dialog is dismissed before any case runs.
            if (myProgressDialog!=null){
                myProgressDialog.dismiss();
            }
            switch (msg.what){
                case 51001://连接成功
                    if (groupListLv != null) {
                        groupListLv.onRefreshComplete();
                    }
                    // Reloads without a dialog, so a load that was skipped while offline can be
                    // retried from here.
                    getGroupListData(false);
                    break;
                case 51002://连接断开
                    if (groupListLv != null) {
                        groupListLv.onRefreshComplete();
                    }
                    if (isAttached){
                        ToastUtil.showSimpleToast(getActivity(),getResources().getString(R.string.network_unavailable),true);
                    }
                    break;
                case 51003://连接失败
                    if (groupListLv != null) {
                        groupListLv.onRefreshComplete();
                    }
                    if (isAttached){
                        ToastUtil.showSimpleToast(getActivity(),getResources().getString(R.string.network_unavailable),true);
                    }
                    break;
                // The copy into groupList runs on the main thread, so the adapter never sees a
                // list being filled by the callback thread.
                case GET_GROUP_LIST_FINISHED:
                    if (groupListLv!=null) {
                        groupListLv.onRefreshComplete();
                        groupList.clear();
                        groupList.addAll(tempGroupList);
                        groupListAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private void getGroupListData(boolean isShowDialog){
        // When offline, the method asks the service to log in and returns without starting a
        // request or showing the dialog.
        if (!AppComm.isOnline){
            AppComm.letServiceDoLogin();
            return;
        }
        if (isShowDialog){
            myProgressDialog.show(getActivity(),getResources().getString(R.string.request_time_out),true);
        }
        new Thread(){
            @Override
            public void run() {
                try {
                    AppComm.newCoreUtil.getGroupList(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort,AppComm.loginSettings.userID,getGroupListEventCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures from starting the request are reported through the same path as the
                    // third connection code, which stops the refresh spinner and shows the network
                    // toast.
                    mHandler.sendEmptyMessage(51003);
                }
            }
        }.start();
    }

    WvpChannel.ChannelEventCallback getGroupListEventCallback=new WvpChannel.ChannelEventCallback() {
        @Override
        public void onReadMessage(WvpChannel channel, WvpMessage msg) {
            switch (msg.messageType){
                // The count response clears the previous results. With a count of zero it closes
                // the channel and signals completion at once, because no group messages will
                // follow.
                case 1070:
                    GetUserGroupListResponse resp=(GetUserGroupListResponse)msg;
                    groupCount=resp.count;

                    tempGroupList.clear();
                    if (groupCount==0){
                        channel.closeChannel(1);
                        AppComm.g_GroupList=tempGroupList;
                        mHandler.sendEmptyMessage(GET_GROUP_LIST_FINISHED);
                    }
                    break;
                case 16:
                    UserGroupInfoMessage msg1=(UserGroupInfoMessage)msg;
                    // Each group message is appended only while fewer than groupCount are stored.
                    // For example, with a count of 3 the third message makes the size 3, which
                    // closes the channel and posts the finish message.
                    if (tempGroupList.size()<groupCount) {
                        GroupInfo groupInfo = new GroupInfo();
                        groupInfo.setDescription(msg1.description);
                        groupInfo.setId(msg1.id);
                        groupInfo.setName(msg1.name);
                        tempGroupList.add(groupInfo);
                    }
                    if (tempGroupList.size()==groupCount){
                        channel.closeChannel(1);
                        AppComm.g_GroupList=tempGroupList;
                        mHandler.sendEmptyMessage(GET_GROUP_LIST_FINISHED);
                    }
                    break;
            }
        }
    };

    /**
     * Time of the last accepted click in milliseconds, used to drop taps that come within 500 ms
     * of it.
     */
    private long lastClickTime;

    /**
     * 检查groupName是否存在，存在跳转到指定界面
     * */
    public void openGroupByName(String groupName){
        // Stored names are trimmed and stripped of every space before comparing, and only the
        // first match is opened. groupName must be non-null, since equals is called on it.
        for (int i=0;i<groupList.size();i++){
            String name=groupList.get(i).getName().trim().replace(" ","");
            if (groupName.equals(name)){
                goToUserListActivity(i);
                break;
            }
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A rejected tap does not update lastClickTime. With taps at 1000, 1300 and 1600 ms,
            // the second is dropped (300 < 500) and the third is accepted (600 ≥ 500).
            if (System.currentTimeMillis()-lastClickTime<500){
                return;
            }
            lastClickTime=System.currentTimeMillis();
            // The clicked position minus one is used as the groupList index.
            goToUserListActivity(position-1);
        }
    };

    /**
     * position must be a valid index into groupList. The group's id is passed as ownerID along
     * with its name.
     */
    private void goToUserListActivity(int position){
        Intent intent=new Intent(getActivity(),UserListActivity.class);
        intent.putExtra("ownerID", groupList.get(position).getId());
        intent.putExtra("groupName", groupList.get(position).getName());
        startActivity(intent);
    }

    /**
     * Supply the label and icon a host uses to show this fragment.
     */
    public String getFragmentName(Context context){
        return context.getResources().getString(R.string.user_contacts);
    }

    public int getFragmentIcon(){
        return R.drawable.selector_contacts_icon;
    }

    public Handler getmHandler() {
        return mHandler;
    }

    public class GroupListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groupList.size();
        }

        @Override
        public Object getItem(int position) {
            return groupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled. A fresh row stores its looked-up TextViews in a ViewHolder tag,
            // so reused rows skip findViewById.
            if (convertView==null){
                convertView= LayoutInflater.from(getActivity()).inflate(R.layout.item_isee_group_list, null);
                viewHolder=new ViewHolder();

                viewHolder.createTimeTv= (TextView) convertView.findViewById(R.id.group_create_time_tv);
                viewHolder.descriptionTv= (TextView) convertView.findViewById(R.id.group_description_tv);
                viewHolder.groupNameTv= (TextView) convertView.findViewById(R.id.group_name_tv);

                convertView.setTag(viewHolder);
            }else {
                viewHolder= (ViewHolder) convertView.getTag();
            }

            viewHolder.groupNameTv.setText(groupList.get(position).getName());
            viewHolder.descriptionTv.setText(groupList.get(position).getDescription());

            return convertView;
        }
    }

    class ViewHolder{
        private TextView groupNameTv, descriptionTv, createTimeTv;
    }
}
