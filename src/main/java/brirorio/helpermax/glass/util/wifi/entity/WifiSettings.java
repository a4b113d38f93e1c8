/*
 * Saves a flat set of Wi-Fi connection fields in a private SharedPreferences file named by
 * SETTING_CONFIG. Callers set the public fields directly. Load reads every key back, and Save
 * writes every key with a synchronous commit.
 */
package brirorio.helpermax.glass.util.wifi.entity;

import android.content.Context;
import android.content.SharedPreferences;

public class WifiSettings {

    public final static String SETTING_CONFIG = "WIFI_SETTINGS";

    public Context settingContext = null;

    public WifiSettings( Context context, boolean bLoad)
    {
        settingContext = context;

        if ( bLoad ) this.Load();
    }

    public int wifiType;
    public String SSID;
    public String wifiPassword;
    public String wifiIp;
    public String wifiGateway;
    public String wifiName;
    public boolean isSettingChanged;

    public void Load()
    {
        SharedPreferences settings = settingContext.getSharedPreferences( SETTING_CONFIG, Context.MODE_PRIVATE);
        // The current field value is passed as the default, so a key that was never saved leaves
        // the field unchanged: 0, false or null on a fresh object.
        wifiType = settings.getInt( "wifiType", wifiType);
        SSID = settings.getString( "SSID", SSID);
        wifiPassword = settings.getString( "wifiPassword", wifiPassword);
        wifiIp = settings.getString( "wifiIp", wifiIp);
        wifiGateway = settings.getString( "wifiGateway", wifiGateway);
        wifiName = settings.getString( "wifiName", wifiName);
        isSettingChanged = settings.getBoolean( "isSettingChanged", isSettingChanged);
    }

    public void Save()
    {
        SharedPreferences settings = settingContext.getSharedPreferences(SETTING_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();

        ed.putInt( "wifiType", wifiType);
        ed.putString( "SSID", SSID);
        ed.putString( "wifiPassword", wifiPassword);
        ed.putString( "wifiIp", wifiIp);
        ed.putString( "wifiGateway", wifiGateway);
        ed.putString( "wifiName", wifiName);
        ed.putBoolean( "isSettingChanged", isSettingChanged);
        // commit blocks the calling thread until the preferences are written.
        ed.commit();
    }
}
