package brirorio.helpermax.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.glass.util.wifi.WifiAdmin;

/**
 * 选择WiFi: networks in range, strongest first; the picked one is returned as extra "SSID".
 */
public class WifiListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final int REQUEST_LOCATION = 1;

    private WifiAdmin wifiAdmin;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_list);
        findViewById(R.id.wifi_list_back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.wifi_list_lv);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.wifi_list_empty_tv));
        listView.setOnItemClickListener(this);

        wifiAdmin = new WifiAdmin(this);
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {
            scan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        scan();
    }

    private void scan() {
        if (!wifiAdmin.isWifiEnabled()) {
            wifiAdmin.openWifi();
        }
        showResults();
        wifiAdmin.startScan();
    }

    private void showResults() {
        List<ScanResult> results = new ArrayList<>(wifiAdmin.getScanResults());
        Collections.sort(results, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult a, ScanResult b) {
                return b.level - a.level;
            }
        });
        List<String> ssids = new ArrayList<>();
        for (ScanResult result : results) {
            if (result.SSID != null && result.SSID.length() > 0 && !ssids.contains(result.SSID)) {
                ssids.add(result.SSID);
            }
        }
        adapter.clear();
        adapter.addAll(ssids);
    }

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showResults();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("SSID", adapter.getItem(position));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(scanReceiver);
    }
}
