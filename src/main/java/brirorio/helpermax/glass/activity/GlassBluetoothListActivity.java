package brirorio.helpermax.glass.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;
import java.util.List;

import brirorio.AppComm;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.ToastUtil;

/**
 * 蓝牙设备列表: paired devices first, then those found by discovery. The picked device is
 * returned as extras "bluetooth_name" and "mac_address"; when no activity waits for a result it
 * is saved as the device in AppComm.bluetoothSettings (OBD reader) instead.
 */
public class GlassBluetoothListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "GlassBluetoothListActivity";
    private static final int REQUEST_PERMISSIONS = 1;

    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BluetoothAdapter bluetoothAdapter;
    private boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glass_bluetooth_list);
        ListView listView = (ListView) findViewById(R.id.bluetooth_device_lv);
        TextView emptyTv = (TextView) findViewById(R.id.bluetooth_empty_tv);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyTv);
        listView.setOnItemClickListener(this);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            emptyTv.setText(R.string.cc_bluetooth_unsupported);
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(receiver, filter);
        receiverRegistered = true;

        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !granted(permissions)) {
            requestPermissions(permissions, REQUEST_PERMISSIONS);
        } else {
            refresh();
        }
    }

    private boolean granted(String[] permissions) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Paired devices can still be listed without the discovery permission.
        refresh();
    }

    private void refresh() {
        try {
            if (!bluetoothAdapter.isEnabled()) {
                // Discovery starts once the adapter reports STATE_ON.
                bluetoothAdapter.enable();
                return;
            }
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                addDevice(device);
            }
            bluetoothAdapter.startDiscovery();
        } catch (SecurityException e) {
            LogUtil.e(TAG, "bluetooth permission: " + e.getMessage());
        }
    }

    private void addDevice(BluetoothDevice device) {
        for (BluetoothDevice known : devices) {
            if (known.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
        adapter.add(nameOf(device) + "\n" + device.getAddress());
    }

    private static String nameOf(BluetoothDevice device) {
        try {
            String name = device.getName();
            return name != null ? name : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    addDevice(device);
                }
            } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                refresh();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BluetoothDevice device = devices.get(position);
        String name = nameOf(device);
        String address = device.getAddress();
        if (getCallingActivity() == null) {
            AppComm.bluetoothSettings.bluetoothName = name;
            AppComm.bluetoothSettings.bluetoothAddress = address;
            AppComm.bluetoothSettings.Save();
            ToastUtil.showSimpleToast(this, getResources().getString(R.string.cc_bluetooth_saved), true);
        }
        Intent data = new Intent();
        data.putExtra("bluetooth_name", name);
        data.putExtra("mac_address", address);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(receiver);
            try {
                bluetoothAdapter.cancelDiscovery();
            } catch (SecurityException e) {
                LogUtil.e(TAG, "cancelDiscovery: " + e.getMessage());
            }
        }
    }
}
