package brirorio.helpermax.glass.util.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import brirorio.helpermax.util.LogUtil;

/**
 * wifi管理：turn Wi-Fi on, scan, and join a network read from a WIFI_SET code.
 */
public class WifiAdmin {

    private static final String TAG = "WifiAdmin";

    /** CreateWifiInfo security types (the QR wifiType 0..3 maps to 3,4,2,1) */
    public static final int TYPE_NO_PASSWORD = 1;
    public static final int TYPE_WEP = 2;
    public static final int TYPE_WPA = 3;
    public static final int TYPE_EAP = 4;

    /** Placeholder the QR uses for an empty field */
    private static final String NONE = "NONE";

    private final WifiManager wifiManager;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Turns Wi-Fi on. Off the main thread it also waits (at most 10 s) until Wi-Fi is enabled, so
     * a network can be added right after.
     */
    public void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        for (int i = 0; i < 50 && wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED; i++) {
            SystemClock.sleep(200);
        }
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean startScan() {
        return wifiManager.startScan();
    }

    public List<ScanResult> getScanResults() {
        try {
            List<ScanResult> results = wifiManager.getScanResults();
            return results != null ? results : new ArrayList<ScanResult>();
        } catch (SecurityException e) {
            LogUtil.e(TAG, "getScanResults: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * @param SSID     network name
     * @param password password, unused for {@link #TYPE_NO_PASSWORD}
     * @param type     {@link #TYPE_NO_PASSWORD}, {@link #TYPE_WEP}, {@link #TYPE_WPA} or {@link #TYPE_EAP}
     * @param name     802.1x account (identity), only for {@link #TYPE_EAP}
     * @param ip       static IPv4 address, "NONE" or empty for DHCP
     * @param gateway  gateway (and DNS) of the static address, "NONE" or empty for none
     */
    public WifiConfiguration CreateWifiInfo(String SSID, String password, int type, String name,
                                            String ip, String gateway) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + SSID + "\"";
        switch (type) {
            case TYPE_WEP:
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            case TYPE_WPA:
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            case TYPE_EAP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                WifiEnterpriseConfig enterprise = new WifiEnterpriseConfig();
                enterprise.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
                enterprise.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
                enterprise.setIdentity(name);
                enterprise.setPassword(password);
                config.enterpriseConfig = enterprise;
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        if (!isNone(ip)) {
            setStaticIp(config, ip, gateway);
        }
        return config;
    }

    /**
     * Adds the network, replacing a saved one with the same SSID, and connects to it.
     */
    public void addNetwork(WifiConfiguration config) {
        try {
            List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
            if (saved != null) {
                for (WifiConfiguration existing : saved) {
                    if (config.SSID.equals(existing.SSID)) {
                        wifiManager.removeNetwork(existing.networkId);
                    }
                }
            }
        } catch (SecurityException e) {
            LogUtil.e(TAG, "getConfiguredNetworks: " + e.getMessage());
        }
        int netId = wifiManager.addNetwork(config);
        if (netId == -1) {
            LogUtil.e(TAG, "addNetwork failed: " + config.SSID);
            return;
        }
        wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();
    }

    private static boolean isNone(String value) {
        return value == null || value.trim().length() == 0 || NONE.equals(value);
    }

    /**
     * Static address with a /24 prefix. The framework has no public API for it, so the hidden
     * StaticIpConfiguration is set by reflection; where that is refused the network stays on DHCP.
     */
    private static void setStaticIp(WifiConfiguration config, String ip, String gateway) {
        try {
            Class<?> linkClass = Class.forName("android.net.LinkAddress");
            Object linkAddress = linkClass.getConstructor(InetAddress.class, int.class)
                    .newInstance(InetAddress.getByName(ip.trim()), 24);
            Class<?> staticClass = Class.forName("android.net.StaticIpConfiguration");
            Object staticConfig = staticClass.newInstance();
            staticClass.getField("ipAddress").set(staticConfig, linkAddress);
            if (!isNone(gateway)) {
                InetAddress gatewayAddress = InetAddress.getByName(gateway.trim());
                staticClass.getField("gateway").set(staticConfig, gatewayAddress);
                ((List<InetAddress>) staticClass.getField("dnsServers").get(staticConfig)).add(gatewayAddress);
            }
            Class<?> assignmentClass = Class.forName("android.net.IpConfiguration$IpAssignment");
            Object staticAssignment = null;
            for (Object constant : assignmentClass.getEnumConstants()) {
                if ("STATIC".equals(constant.toString())) {
                    staticAssignment = constant;
                }
            }
            WifiConfiguration.class.getMethod("setIpAssignment", assignmentClass).invoke(config, staticAssignment);
            WifiConfiguration.class.getMethod("setStaticIpConfiguration", staticClass).invoke(config, staticConfig);
        } catch (Exception e) {
            LogUtil.e(TAG, "static ip not set: " + e);
        }
    }
}
