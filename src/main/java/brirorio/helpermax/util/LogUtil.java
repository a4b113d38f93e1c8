package brirorio.helpermax.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The app's log: errors always, the rest while the app is debuggable.
 */
public class LogUtil {

    public static boolean IS_DEBUG = false;

    /** Takes the debug flag from the installed app's debuggable flag. */
    public static void syncBuildConfig(Context context) {
        IS_DEBUG = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Exception e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static void d(String tag, String msg) {
        if (IS_DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (IS_DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (IS_DEBUG) {
            Log.v(tag, String.valueOf(msg));
        }
    }
}
