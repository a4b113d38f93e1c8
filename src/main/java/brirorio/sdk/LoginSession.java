/*
 * Mutable holder for one login: credentials, the session string, device and app identity, server
 * address and ports, key material, permissions and user display data. It has no logic of its own;
 * every field is public and also has a getter and setter, so callers may use either route and both
 * see the same value. Several fields are filled at construction from DeviceUtil and AppComm, so
 * building an instance calls into them and reads the app name string resource. Other fields start
 * with fixed defaults, and the rest stay null, zero or false until set.
 */
package brirorio.sdk;

import com.brirorio.helpermaxsdk.R;

import brirorio.AppComm;
import brirorio.helpermax.util.DeviceUtil;

public class LoginSession {

    public String userID;
    public String password;
    public String loginSession;

    /**
     * The value -1 marks the device type and model type as not yet set; the setters accept any
     * int, and nothing here checks the range.
     */
    public int deviceType = -1;
    public int deviceModelType = -1;
    /**
     * Starts as an empty string rather than null, so it can be read without a null check before a
     * setter runs.
     */
    public String deviceID = "";
    /**
     * The default is the four-letter text "null", not a null reference, so a null check does not
     * detect the unset case; compare against that string instead.
     */
    public String hardwareID = "null";
    /**
     * Model and name both start from the same DeviceUtil.getDeviceModel() call, made once per
     * instance; deviceName must be set separately for the two to differ.
     */
    public String deviceModel = DeviceUtil.getDeviceModel();
    public String deviceName = DeviceUtil.getDeviceModel();
    /**
     * Built by prefixing "Android " to the system version; if getDeviceSystemVersion returns "11",
     * the value is "Android 11".
     */
    public String operatingSystem = "Android " + DeviceUtil.getDeviceSystemVersion();
    /**
     * Read from the string resource through AppComm.getContext() while the field is initialized,
     * so the context must already be available before any LoginSession is created; a null context
     * throws here.
     */
    public String appName =   AppComm.getContext().getString(R.string.app_name);
    public String appVersion = AppComm.getAppVersionName();
    /**
     * Coordinates are held as long, and the setters also take long, so a fractional value must be
     * converted by the caller before it is stored.
     */
    public long longitude;
    public long latitude;

    public String keySeed;

    public String encryptKey;

    public String permissions ;

    public String serviceFunctions;

    public String displayName;
    public String userName;

    /**
     * The default-prefixed fields start as empty strings, unlike displayName and userName, which
     * start as null.
     */
    public String defaultDisplayName = "";
    public String defaultUserName = "";
    public String defaultUserId = "";
    public String defaultGroupID = "";

    public String title ;


    /**
     * 登入回话是否需重设密码, true 为是.
     */
    public boolean needResetPassword;

    /**
     * Ports 1011 and 1012 apply until setServicePort or setDataServicePort replaces them.
     */
    public int servicePort = 1011;

    public int dataServicePort = 1012;

    public String tag;

    public boolean isAutoStart() {
        return isAutoStart;
    }

    public void setAutoStart(boolean autoStart) {
        isAutoStart = autoStart;
    }

    /**
     * Auto start is on and remember-password is off by default; the is/set accessors above and
     * below only read and write these public fields.
     */
    public boolean isAutoStart = true;
    public  boolean isRememberPwd = false;

    /**
     * Stays 0.0 until setServerVersion is called; as a float, a version such as 2.1 is stored only
     * approximately.
     */
    public float serverVersion =  0.0f;


    /**
     * Returns the whole "ip/code" string as stored; nothing here splits it into address and code.
     */
    public String getServiceAddress() {
        return serviceAddress;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    /**
     * 赋值为：ip/code,例如：203.0.113.10/M6
     */
    public  String serviceAddress;

    public float getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(float serverVersion) {
        this.serverVersion = serverVersion;
    }


    public boolean isRememberPwd() {
        return isRememberPwd;
    }

    public void setRememberPwd(boolean rememberPwd) {
        isRememberPwd = rememberPwd;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginSession() {
        return loginSession;
    }

    public void setLoginSession(String loginSession) {
        this.loginSession = loginSession;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceModelType() {
        return deviceModelType;
    }

    public void setDeviceModelType(int deviceModelType) {
        this.deviceModelType = deviceModelType;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getHardwareID() {
        return hardwareID;
    }

    public void setHardwareID(String hardwareID) {
        this.hardwareID = hardwareID;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public long getLongitude() {
        return longitude;
    }

    public void setLongitude(long longitude) {
        this.longitude = longitude;
    }

    public long getLatitude() {
        return latitude;
    }

    public void setLatitude(long latitude) {
        this.latitude = latitude;
    }

    public String getKeySeed() {
        return keySeed;
    }

    public void setKeySeed(String keySeed) {
        this.keySeed = keySeed;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getServiceFunctions() {
        return serviceFunctions;
    }

    public void setServiceFunctions(String serviceFunctions) {
        this.serviceFunctions = serviceFunctions;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDefaultDisplayName() {
        return defaultDisplayName;
    }

    public void setDefaultDisplayName(String defaultDisplayName) {
        this.defaultDisplayName = defaultDisplayName;
    }

    public String getDefaultUserName() {
        return defaultUserName;
    }

    public void setDefaultUserName(String defaultUserName) {
        this.defaultUserName = defaultUserName;
    }

    public String getDefaultUserId() {
        return defaultUserId;
    }

    public void setDefaultUserId(String defaultUserId) {
        this.defaultUserId = defaultUserId;
    }

    public String getDefaultGroupID() {
        return defaultGroupID;
    }

    public void setDefaultGroupID(String defaultGroupID) {
        this.defaultGroupID = defaultGroupID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNeedResetPassword() {
        return needResetPassword;
    }

    public void setNeedResetPassword(boolean needResetPassword) {
        this.needResetPassword = needResetPassword;
    }

    public int getServicePort() {
        return servicePort;
    }

    public void setServicePort(int servicePort) {
        this.servicePort = servicePort;
    }

    public int getDataServicePort() {
        return dataServicePort;
    }

    public void setDataServicePort(int dataServicePort) {
        this.dataServicePort = dataServicePort;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
