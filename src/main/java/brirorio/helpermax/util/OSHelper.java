package brirorio.helpermax.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Helpers for vendor ROMs (Xiaomi MIUI, Huawei EMUI).
 */
public class OSHelper {
    private static final String TAG = "OSHelper";

    /** MIUI's app-op for "show on lock screen". */
    private static final int OP_SHOW_WHEN_LOCKED = 10020;

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isEMUI() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    /**
     * MIUI keeps a separate "show on lock screen" permission; other systems have none, so they
     * always allow it.
     */
    public static boolean canShowOnLockScreen(Context context) {
        if (!isMIUI()) {
            return true;
        }
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int result = (Integer) checkOp.invoke(ops, OP_SHOW_WHEN_LOCKED, Binder.getCallingUid(), context.getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            LogUtil.e(TAG, "lock screen permission unknown: " + e.getMessage());
            return true;
        }
    }

    /**
     * Opens MIUI's permission editor for this app (the app details screen where that is
     * missing); the result comes back to the activity's onActivityResult with requestCode.
     */
    public static void acquireShowOnLockScreen(Activity activity, int requestCode) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            LogUtil.e(TAG, "no permission screen: " + e.getMessage());
        }
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
