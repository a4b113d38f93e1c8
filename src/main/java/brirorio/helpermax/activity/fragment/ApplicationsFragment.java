package brirorio.helpermax.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brirorio.helpermaxsdk.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import brirorio.helpermax.activity.LocalMeetingActivity;
import brirorio.helpermax.activity.MeetingActivityPro;
import brirorio.helpermax.activity.VideoBrowserActivity;
import brirorio.helpermax.activity.WebViewActivity;
import brirorio.helpermax.ar.ArScanActivity;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.lan.bean.DeviceBean;
import brirorio.helpermax.lan.service.ServerService;
import brirorio.helpermax.util.ToastUtil;

/**
 * 应用 tab of MainActivity and content of ApplicationActivity: a list of the local functions,
 * each entry starts its screen with the extras that screen reads.
 */
public class ApplicationsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final int ITEM_OFFLINE_RECORD = 0;
    private static final int ITEM_LAN = 1;
    private static final int ITEM_COURSEWARE = 2;
    private static final int ITEM_WEB = 3;
    private static final int ITEM_AR = 4;

    /** 离线录制模式 of MeetingActivityPro */
    private static final int RECORD_MODE_OFFLINE = 50300;

    private final List<DeviceBean> lanDevices = new ArrayList<>();
    private ArrayAdapter<String> lanAdapter;
    /** IP of the device whose TCP link was requested; the meeting starts once it is connected */
    private String pendingLanIp;

    public String getFragmentName(Context context) {
        return context.getResources().getString(R.string.cc_applications);
    }

    public int getFragmentIcon() {
        return android.R.drawable.ic_menu_more;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_applications, null);
        String[] items = {
                getString(R.string.cc_app_offline_record),
                getString(R.string.cc_app_lan),
                getString(R.string.cc_app_courseware),
                getString(R.string.cc_app_web),
                getString(R.string.cc_app_ar)
        };
        ListView listView = (ListView) view.findViewById(R.id.applications_lv);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Context context = getActivity();
        switch (position) {
            case ITEM_OFFLINE_RECORD:
                startActivity(new Intent(context, MeetingActivityPro.class).putExtra("record_mode", RECORD_MODE_OFFLINE));
                break;
            case ITEM_LAN:
                showLanDevices();
                break;
            case ITEM_COURSEWARE:
                chooseCourseware();
                break;
            case ITEM_WEB:
                askWebAddress();
                break;
            case ITEM_AR:
                startActivity(new Intent(context, ArScanActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 课件 (.sfpx files) are read from /sf, where VideoBrowserActivity unpacks them.
     */
    private void chooseCourseware() {
        final File[] files = new File(Environment.getExternalStorageDirectory() + "/sf").listFiles();
        final List<File> coursewares = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    coursewares.add(file);
                }
            }
        }
        if (coursewares.isEmpty()) {
            ToastUtil.showSimpleToast(getActivity(), getString(R.string.cc_no_files), true);
            return;
        }
        String[] names = new String[coursewares.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = coursewares.get(i).getName();
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cc_app_courseware)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File file = coursewares.get(which);
                        startActivity(new Intent(getActivity(), VideoBrowserActivity.class)
                                .putExtra("fileName", file.getName())
                                .putExtra("filePath", file.getPath()));
                    }
                })
                .setNegativeButton(R.string.cc_cancel, null)
                .show();
    }

    private void askWebAddress() {
        final EditText input = new EditText(getActivity());
        input.setSingleLine(true);
        input.setText("UI3D_Demo");
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cc_web_address)
                .setView(input)
                .setPositiveButton(R.string.cc_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = input.getText().toString().trim();
                        if (url.length() > 0) {
                            startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", url));
                        }
                    }
                })
                .setNegativeButton(R.string.cc_cancel, null)
                .show();
    }

    /**
     * 局域网协助: this device is the viewer. ServerService finds the devices on the LAN; picking
     * one connects it over TCP, then it is invited to a local meeting shown by
     * LocalMeetingActivity.
     */
    private void showLanDevices() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        lanAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        refreshLanAdapter();
        // Without a command the service only posts the devices it already knows.
        getActivity().startService(new Intent(getActivity(), ServerService.class));
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cc_lan_devices)
                .setAdapter(lanAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        connectLanDevice(lanDevices.get(which));
                    }
                })
                .setNegativeButton(R.string.cc_cancel, null)
                .show();
    }

    private void connectLanDevice(DeviceBean device) {
        if (device.isTcpConnected && device.getWvpChannelID() != null) {
            startLanMeeting(device);
            return;
        }
        pendingLanIp = device.getIp();
        ToastUtil.showSimpleToast(getActivity(), getString(R.string.connecting), true);
        getActivity().startService(new Intent(getActivity(), ServerService.class)
                .putExtra("command", ServerService.COMMAND_REQUEST_TCP_CONNECTION)
                .putExtra(ServerService.EXTRA_DEVICE_IP, device.getIp()));
    }

    private void startLanMeeting(DeviceBean device) {
        String channelID = device.getWvpChannelID();
        startActivity(new Intent(getActivity(), LocalMeetingActivity.class)
                .putExtra("isShootingSide", false)
                .putExtra("channelID", channelID));
        getActivity().startService(new Intent(getActivity(), ServerService.class)
                .putExtra("command", ServerService.COMMAND_MEETING_INVITE)
                .putExtra(ServerService.EXTRA_WVP_CHANNEL_ID, channelID));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMsg<?> msg) {
        switch (msg.getCode()) {
            case 3101:// 发现设备
            case 3103:// 设备状态变化
                DeviceBean device = (DeviceBean) msg.getMessage();
                removeLanDevice(device.getIp());
                lanDevices.add(device);
                refreshLanAdapter();
                if (device.getIp().equals(pendingLanIp) && device.isTcpConnected && device.getWvpChannelID() != null) {
                    pendingLanIp = null;
                    startLanMeeting(device);
                }
                break;
            case 3102:// 设备消失
                removeLanDevice(((DeviceBean) msg.getMessage()).getIp());
                refreshLanAdapter();
                break;
            case 3104:// TCP连接失败
                pendingLanIp = null;
                ToastUtil.showSimpleToast(getActivity(), getString(R.string.cc_lan_connect_failed), true);
                break;
            default:
                break;
        }
    }

    private void removeLanDevice(String ip) {
        for (int i = lanDevices.size() - 1; i >= 0; i--) {
            if (lanDevices.get(i).getIp().equals(ip)) {
                lanDevices.remove(i);
            }
        }
    }

    private void refreshLanAdapter() {
        if (lanAdapter == null) {
            return;
        }
        lanAdapter.clear();
        for (DeviceBean device : lanDevices) {
            String name = device.getName() != null ? device.getName() + "  " : "";
            lanAdapter.add(name + device.getIp() + (device.isTcpConnected ? getString(R.string.cc_lan_connected) : ""));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
