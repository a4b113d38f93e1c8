/*
 * Holds login credentials, session data, the server endpoint and the device identity, and stores
 * most of them in the LOGIN_SETTINGS preferences file. The constructor sets device and app
 * defaults and can then call Load. Load reads each key with the current field as fallback and
 * detects device type and model when none was stored. Save writes the fields back without
 * reloading. userConfigMap is filled from a server string by setUserConfigMap and read through
 * getServerUserConfig; it is not stored, nor are the coordinates, dataServicePort or the app and
 * hardware descriptors.
 */
package brirorio.helpermax.entity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import brirorio.AppComm;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.DeviceUtil;
import brirorio.wvp.messages40._EnumUserConfigValues;

/**
 * 登录设置信息
 */

public class LoginSettings {
    public static final String SETTING_CONFIG = "LOGIN_SETTINGS";

    public Context settingContext = null;

    /**终端用户id*/
    public String userID;
    /**登录密钥*/
    public String keySeed;
    /**终端用户Display名称*/
    public String displayName;
    /**经度*/
    public long longitude;
    /**纬度*/
    public long latitude;
    /**权限*/
    public String permissions;
    /**服务功能**/
    public String serviceFunctions;
    /**获取到的加密秘钥**/
    public String encryptKey;
    /**服务地址*/
    public String serviceAddress;
    public String title;
    /**登入session*/
    public String loginSession;
    /**用于服务配置的TAG*/
    public String tag;
    /**用于服务配置，返回的用户配置列表**/
    public Map<Integer, Integer> userConfigMap = new HashMap<Integer,Integer>();

    /**以下为终端设备相关的不经常更改信息**/
    /**设备类型**/
    public int deviceType;

    /**设备型号**/
    public int deviceModelType;

    /**设备ID**/
    public String deviceID;

    /**硬件设备ID**/
    public String hardwareID;

    /**设备型号**/
    public String deviceModel;

    /**设备名称**/
    public String deviceName;

    /**操作系统**/
    public String operatingSystem;

    /**程序名**/
    public String appName;

    /**程序代码**/
    public int appCode;

    /**程序版本**/
    public String appVersion;

    //注册分配的ID
    public String defaultDisplayName ;
    public String defaultUserName ;
    public String defaultUserId;
    public String defaultGroupID;
    public boolean needResetPassword;

    /**
     * The constructor assigns these same port values again, and only servicePort is stored.
     */
    public int servicePort = 1011;
    public int dataServicePort = 1012;

    public String userName;
    public String password;
    /**是否开机自动登录*/
    public boolean isAutoStart;
    /**是否开机自动记住密码*/
    public boolean isRememberPwd;
    /**服务器版本号*/
    public float serverVersion;




    public LoginSettings(Context context, boolean loadSettings){
        settingContext = context;

        longitude = 0;
        latitude = 0;

        // -1 marks both device fields as unknown, so Load detects them when no stored value
        // exists.
        deviceModelType = -1;
        deviceType = -1;

        deviceID = "";
        hardwareID = "null";
        deviceModel = DeviceUtil.getDeviceModel();
        deviceName = DeviceUtil.getDeviceModel();
        operatingSystem = "Android " + DeviceUtil.getDeviceSystemVersion();
        appName = "AOU ARLink";
        appCode = 70;
        appVersion = AppComm.getAppVersionName();

        defaultDisplayName = "";
        defaultUserName = "";
        defaultUserId ="";
        defaultGroupID = "";

        servicePort = 1011;
        dataServicePort = 1012;

        isAutoStart = true;
        isRememberPwd = false;

        serverVersion = 0;

        if(loadSettings){
            Load();
        }
    }

    /**
     * Each read keeps the current field when the key is absent, except needResetPassword, which
     * falls back to false instead of the field.
     */
    public void Load(){
        SharedPreferences config = settingContext.getSharedPreferences(SETTING_CONFIG, Context.MODE_PRIVATE);

        userID = config.getString("userID", userID);
        userName = config.getString("userName", userName);
        defaultDisplayName = config.getString("defaultDisplayName", defaultDisplayName);
        defaultUserName = config.getString("defaultUserName", defaultUserName);
        defaultUserId = config.getString("defaultUserId", defaultUserId);
        defaultGroupID = config.getString("defaultGroupID", defaultGroupID);
        title = config.getString("title", title);
        password = config.getString("password", password);
        loginSession = config.getString("loginSession", loginSession);
        deviceType = config.getInt("deviceType", deviceType);
        deviceModelType = config.getInt("deviceModelType", deviceModelType);
        needResetPassword = config.getBoolean("needResetPassword",false);
        // Detection runs only when neither storage nor the caller supplied a value; the detected
        // value stays in memory and is stored on the next Save.
        if(deviceModelType==-1)//未保存时自动检测
        {
            deviceModelType =  DeviceModelUtil.checkDeviceModel();
        }

        if(deviceType==-1)//未保存时自动检测
        {
            // A device recognised as glasses gets type 1, and any other device gets type 0.
            if(DeviceModelUtil.isModelGlass())
            {
                deviceType = 1;
            }else
            {
                deviceType =0;
            }
        }

        deviceID = config.getString("deviceID", deviceID);
        keySeed = config.getString("keySeed", keySeed);
        permissions = config.getString("permissions", permissions);
        serviceFunctions = config.getString("serviceFunctions", serviceFunctions);
        displayName = config.getString("displayName", displayName);
        servicePort = config.getInt("servicePort", servicePort);
        serviceAddress = config.getString("serviceAddress", serviceAddress);
        isAutoStart = config.getBoolean("isAutoStart", isAutoStart);
        isRememberPwd = config.getBoolean("isRememberPwd", isRememberPwd);
        serverVersion = config.getFloat("serverVersion", serverVersion);
    }

    /**
     * Writes back every key Load reads, so each key string here must match the one in Load; it
     * does not reload afterwards.
     */
    public void Save(){
        SharedPreferences config = settingContext.getSharedPreferences(SETTING_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();

        editor.putString("userID",userID);
        editor.putString("userName",userName);
        editor.putString("password",password);
        editor.putString("title",title);
        editor.putString("loginSession",loginSession);
        editor.putInt("deviceModelType", deviceModelType);
        editor.putInt("deviceType",deviceType);
        editor.putString("deviceID", deviceID);
        editor.putString("keySeed", keySeed);
        editor.putString("permissions", permissions);
        editor.putString("serviceFunctions", serviceFunctions);
        editor.putString("displayName", displayName);
        editor.putInt("servicePort", servicePort);
        editor.putString("serviceAddress", serviceAddress);
        editor.putBoolean("isAutoStart", isAutoStart);
        editor.putBoolean("needResetPassword", needResetPassword);
        editor.putBoolean("isRememberPwd", isRememberPwd);
        editor.putFloat("serverVersion", serverVersion);
        editor.putString("defaultDisplayName", defaultDisplayName);
        editor.putString("defaultUserName", defaultUserName);
        editor.putString("defaultUserId", defaultUserId);
        editor.putString("defaultGroupID", defaultGroupID);
        // commit blocks until the file is written, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * Parses pipe-separated integer key:value pairs into userConfigMap, e.g. "3:1|7:0" adds 3→1
     * and 7→0. Existing entries are not cleared, a repeated key keeps its last value, and null or
     * empty input changes nothing.
     */
    public  void setUserConfigMap(String userConfitString){
        if(userConfitString !=null && userConfitString.length()>0){
            // The pipe is escaped because split takes a regular expression.
            String[] userconfigs = userConfitString.split("\\|");
            for(String configPair :userconfigs){
                String[] userconfig = configPair.split(":");
                // A pair without a colon yields one element and is skipped, and parts after the
                // second are ignored. A non-integer part throws NumberFormatException from
                // parseInt, and pairs parsed before it stay in the map.
                if(userconfig !=null && userconfig.length>1){
                    userConfigMap.put(Integer.parseInt(userconfig[0]), Integer.parseInt(userconfig[1]));
                }
            }
        }
    }

    /**
     * Returns the value the server sent for configKey, or _EnumUserConfigValues.None when that key
     * was never received.
     */
    public int getServerUserConfig(int configKey){
        int result = _EnumUserConfigValues.None;
        if(userConfigMap.containsKey(configKey)){
            // The containsKey check comes first because get returns null for a missing key, and
            // unboxing that null into int would throw.
            result = userConfigMap.get(configKey);
        }
        return result;
    }
}
