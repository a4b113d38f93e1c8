package brirorio.helpermax.autoinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;

import brirorio.helpermax.util.LogUtil;

/**
 * Hands downloaded APKs to the system installer.
 */
public class InstallUtil {
    private static final String TAG = "InstallUtil";
    private static final String AUTHORITY = "com.brirorio.helpermax.fileprovider";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * Opens the installer for apk; from Android 7 the file is shared through the app's
     * FileProvider.
     */
    public static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(context, AUTHORITY, apk), APK_MIME);
        } else {
            intent.setDataAndType(Uri.fromFile(apk), APK_MIME);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(TAG, "no installer: " + e.getMessage());
        }
    }

    /**
     * From Android 8 an app needs the user's leave to install packages: when it is missing, the
     * system screen that grants it is opened.
     */
    public static void checkSetting(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !context.getPackageManager().canRequestPackageInstalls()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtil.e(TAG, "no install permission screen: " + e.getMessage());
            }
        }
    }
}
