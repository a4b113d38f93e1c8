/*
 * Stores the name and address of one Bluetooth BLE device in the BLUETOOTH_SETTINGS preferences
 * file. Save commits both strings and then reloads them.
 */
package brirorio.helpermax.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 蓝牙BLE设备配置类
 */

public class BluetoothSettings {
    public static final String SETTING_CONFIG = "BLUETOOTH_SETTINGS";

    private Context settingContext;

    public String bluetoothName;//蓝牙名称
    public String bluetoothAddress;//蓝牙地址

    public BluetoothSettings(Context context, boolean loadSettings) {
        settingContext = context;
        if (loadSettings) {
            Load();
        }
    }

    public void Load() {
        SharedPreferences config = settingContext.getSharedPreferences(SETTING_CONFIG, Context.MODE_PRIVATE);
        // The fallbacks are the current fields, which start null, so when nothing is stored they
        // remain null.
        bluetoothName = config.getString("bluetoothName", bluetoothName);
        bluetoothAddress = config.getString("bluetoothAddress", bluetoothAddress);
    }

    public void Save() {
        SharedPreferences config = settingContext.getSharedPreferences(SETTING_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();

        editor.putString("bluetoothName", bluetoothName);
        editor.putString("bluetoothAddress", bluetoothAddress);

        // commit is synchronous, so the following Load rereads exactly what was just written.
        editor.commit();
        Load();
    }
}
