/*
 * Collects device state (battery percentage, operator name and network type) into
 * DeviceStateReport objects and pushes them to one registered callback. A single shared instance
 * owns an inner receiver. registerReceiver attaches it to the context and, when present, to
 * AppComm.broadcastManager, and unregisterReceiver detaches it from both. Battery broadcasts
 * update the stored percentage and report only when it changes, connectivity broadcasts always
 * report, and getState reports on demand. Callers should set the callback before registering,
 * because events that arrive with no callback are dropped.
 */
package brirorio.helpermax.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import brirorio.AppComm;
import brirorio.helpermax.util.LogUtil;
import brirorio.wvp.messages40.DeviceStateReport;

public class DeviceStateBroadcast {
    /**
     * Lazily created singleton; the context passed on the first getInstance call is kept for all
     * later use.
     */
    private static DeviceStateBroadcast mDeviceStateBroadcast;
    private Context mContext;
    private DeviceStateChangeCallback mStateChangeCallback;
    private IntentFilter intentFilter;
    /**
     * Static, so the flag outlives the instance; it stops a second registration and stops
     * unregistering a receiver that is not registered.
     */
    private static boolean isRegisted = false;
    private SystemBroadcastRCVR systemRCVR;
    /**
     * The last reported battery percentage, which stays 0 until the first battery broadcast
     * arrives.
     */
    private float betteryValue;

    public interface DeviceStateChangeCallback {
        void onDeviceStateChange(DeviceStateReport report);
    }

    public void setmStateChangeCallback(DeviceStateChangeCallback stateChangeCallback) {
        mStateChangeCallback = stateChangeCallback;
    }

    /**
     * Later calls ignore their context argument and return the instance built first.
     */
    public static DeviceStateBroadcast getInstance(Context context) {
        if (mDeviceStateBroadcast == null) {
            mDeviceStateBroadcast = new DeviceStateBroadcast(context);
        }
        return mDeviceStateBroadcast;
    }

    private DeviceStateBroadcast(Context context) {
        mContext = context;
    }

    /**
     * 目前支持中国移动、中国联通、中国电信
     *
     * @param context
     * @return
     */
    public static String getOperator(Context context) {
        // With the fixed prefix below, the first branch always matches, so this always returns the
        // first provider name.
        String ProvidersName = "";
        // 不读取SIM卡，IMSI使用固定值
        String IMSI = "46000";
        // IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信。
        if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
            ProvidersName = "中国移动";
        } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
            ProvidersName = "中国联通";
        } else if (IMSI.startsWith("46003")) {
            ProvidersName = "中国电信";
        }
        return ProvidersName;
    }

    private void initSystembroadcastAndFilter() {
        systemRCVR = new SystemBroadcastRCVR();
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Key events under this action are only logged when received.
        intentFilter.addAction("hibory.intent.key_action");
    }

    public void registerReceiver() {
        // A new receiver object is built only when not yet registered, so the one kept for
        // unregistering is the registered one.
        if (!isRegisted) {
            initSystembroadcastAndFilter();
        }
        if (systemRCVR != null && !isRegisted) {
            isRegisted = true;
            // Registered on both the context and the shared broadcast manager, so a broadcast sent
            // through either one reaches the same receiver.
            mContext.registerReceiver(systemRCVR, intentFilter);
            if (AppComm.broadcastManager != null) {
                AppComm.broadcastManager.registerReceiver(systemRCVR, intentFilter);
            }
        }
    }

    public void unregisterReceiver() {
        // Unregistering mirrors registration: the context first, then the shared manager if it
        // exists.
        if (systemRCVR != null && isRegisted) {
            mContext.unregisterReceiver(systemRCVR);
            isRegisted = false;
            if (AppComm.broadcastManager != null) {
                AppComm.broadcastManager.unregisterReceiver(systemRCVR);
            }
        }
    }

    private class SystemBroadcastRCVR extends BroadcastReceiver {
        private static final String TAG = "SystemBroadcastRCVR";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // 剩余电量
                int level = intent.getIntExtra("level", -1);
                // 总电量
                int scale = intent.getIntExtra("scale", -1);

                // 电量的百分比
                int betteryPct = (int) (((float) level / scale) * 100);
                if (mStateChangeCallback != null) {
                    // Only a change in percentage triggers a report.
                    if (betteryValue != betteryPct) {
                        // The stored value is updated before the report is built, because
                        // createDeviceStateData reads it.
                        betteryValue = betteryPct;
                        mStateChangeCallback.onDeviceStateChange(createDeviceStateData());
                    }
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (mStateChangeCallback != null) {
                    // Every connectivity broadcast produces a report, even when the network type
                    // has not changed.
                    mStateChangeCallback.onDeviceStateChange(createDeviceStateData());
                }
            } else if (action.equals("hibory.intent.key_action")) {
                int actions = intent.getIntExtra("action", -1);
                int keycode = intent.getIntExtra("keycode", -1);
                LogUtil.e(TAG, "action:" + actions + "keycode:" + keycode);
            }
        }
    }

    private DeviceStateReport createDeviceStateData() {
        DeviceStateReport deviceStateReport = new DeviceStateReport();
        deviceStateReport.battery = betteryValue;
        // getOperator ignores its context, and getNetworkState queries the system services again
        // on each call.
        deviceStateReport.operatorName = getOperator(mContext);
        deviceStateReport.networkType = getNetworkState(mContext);
        return deviceStateReport;
    }

    /**
     * Pushes the current snapshot without waiting for a broadcast; it does nothing when no
     * callback is set.
     */
    public void getState() {
        if (mStateChangeCallback != null) {
            mStateChangeCallback.onDeviceStateChange(createDeviceStateData());
        }
    }

    /**
     * Returns 0 when there is no connectivity service or no available active network, 1 when Wi-Fi
     * is connected or connecting, and otherwise a code taken from the telephony network type.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return 0;
        } else {
            // 获取执行网络连通性的网络信息。
            NetworkInfo networkinfo = connManager.getActiveNetworkInfo();
            if (networkinfo == null || !networkinfo.isAvailable()) {
                return 0;
            }
            // wifi为1，2G为2，3G为3，4G为4，无网络为0，其它为255
            else {
                NetworkInfo networkinFromWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkinFromWifi != null) {
                    NetworkInfo.State wifiState = networkinFromWifi.getState();
                    if (wifiState != null) {
                        // Wi-Fi is checked before the cellular type, so a device with both links
                        // reports 1.
                        if ((wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)) {
                            return 1;
                        }
                    }
                }

                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int networkType = telephonyManager.getNetworkType();
                // Example: NETWORK_TYPE_HSPA returns 3, NETWORK_TYPE_LTE returns 4, and any type
                // not listed here returns 255.
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN: // api<8 : replace by 11
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // api<9 : replace by 12
                    case TelephonyManager.NETWORK_TYPE_EHRPD: // api<11 : replace by 14
                    case TelephonyManager.NETWORK_TYPE_HSPAP: // api<13 : replace by 15
                        return 3;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 4;

                    default:
                        return 255;
                }
            }
        }
    }
}
