package brirorio.helpermax.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

import brirorio.AppComm;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The Android release, e.g. "9". */
    public static String getDeviceSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The application's label. */
    public static String getAppName() {
        Context context = AppComm.getContext();
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    public static String getAppVersion() {
        return AppComm.getAppVersionName();
    }

    /**
     * The phone's IMEI; where the system withholds it (no permission, Android 10 and later, no
     * telephony) the secure Android ID stands in.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "IMEI not readable: " + e.getMessage());
        }
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /** True when the app's current language is Chinese. */
    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage());
    }
}
