/*
 * Keeps one shared helper that holds the Bluetooth headset and A2DP profile proxies and uses them
 * to connect or disconnect a given device. init asks the adapter for both proxies, and the service
 * listeners store or clear them as the profile services come and go. connect, connect2 and
 * disconnect call the proxies' connect and disconnect methods by reflection. Until a proxy has
 * arrived its field is null, and those calls return without doing anything.
 */
package brirorio.helpermax.util.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

import brirorio.helpermax.util.LogUtil;

public class BluetoothUtil {
    /**
     * Created on the first getInstance call and then reused by every caller.
     */
    private static BluetoothUtil instance;
    /**
     * Written by the headset listener in init and read by connect and disconnect; null before the
     * proxy connects and after it disconnects.
     */
    private BluetoothHeadset mBluetoothHeadset;
    private BluetoothA2dp mBluetoothA2dp;

    private BluetoothUtil() {
    }

    public static BluetoothUtil getInstance() {
        if (instance == null) {
            instance = new BluetoothUtil();
        }
        return instance;
    }

    private BluetoothAdapter blueToothAdapter;
    private final String TAG = "BluetoothUtil";

    public void init(Context context) {
        blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getProfileProxy returns at once and the proxy arrives later in onServiceConnected, so a
        // connect call made right after init can still find the field null and do nothing.
        blueToothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = (BluetoothHeadset) proxy;
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = null;
                }
            }
        }, BluetoothProfile.HEADSET);
        blueToothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp = (BluetoothA2dp) proxy;
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp = null;
                }
            }
        }, BluetoothProfile.A2DP);
    }

    public void connect(BluetoothDevice device) {
        if (mBluetoothHeadset == null) return;
        if (device == null) return;

        try {
            LogUtil.e(TAG, "connect" + device.getName() + device.getAddress());
            // getDeclaredMethod looks only at methods declared on the proxy's runtime class, not
            // inherited ones; setAccessible lets the method be invoked even when it is not public.
            Method connectMethod = mBluetoothHeadset.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
            connectMethod.setAccessible(true);
            connectMethod.invoke(mBluetoothHeadset, device);
        } catch (Exception e) {
            LogUtil.e(TAG, "connect exception:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Same steps as connect, but through the A2DP proxy.
     */
    public void connect2(BluetoothDevice device) {
        if (mBluetoothA2dp == null) return;
        if (device == null) return;

        try {
            Log.d(TAG, "connect" + device.getName() + device.getAddress());
            Method connectMethod = mBluetoothA2dp.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
            connectMethod.setAccessible(true);
            connectMethod.invoke(mBluetoothA2dp, device);
        } catch (Exception e) {
            LogUtil.e(TAG, "connect exception:" + e);
            e.printStackTrace();
        }
    }

    /**
     * The headset step runs first, so a null headset proxy returns before the A2DP step as well,
     * while a failure inside the headset step still lets the A2DP step run.
     */
    public void disconnect(BluetoothDevice device) {
        if (mBluetoothHeadset == null) return;
        if (device == null) return;

        try {
            Log.d(TAG, "disconnect" + device.getName());
            Method connectMethod = mBluetoothHeadset.getClass().getDeclaredMethod("disconnect", BluetoothDevice.class);
            connectMethod.setAccessible(true);
            connectMethod.invoke(mBluetoothHeadset, device);
        } catch (Exception e) {
            LogUtil.e(TAG, "disconnect exception:" + e);
            e.printStackTrace();
        }

        if (mBluetoothA2dp == null) return;

        try {
            Log.d(TAG, "disconnect" + device.getName());
            Method connectMethod = mBluetoothA2dp.getClass().getDeclaredMethod("disconnect", BluetoothDevice.class);
            connectMethod.setAccessible(true);
            connectMethod.invoke(mBluetoothA2dp, device);
        } catch (Exception e) {
            LogUtil.e(TAG, "disconnect exception:" + e);
            e.printStackTrace();
        }
    }
}
