package brirorio.helpermax.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value store. {@link #init(Context)} must run once (AppComm.sdkOnCreate) before
 * any other call.
 */
public class SharedPreferencesManager {
    private static final String FILE_NAME = "HELPERMAX_CONFIG";
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                : context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** A null value removes the key. */
    public static void putString(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPreferences.getBoolean(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return sPreferences.getFloat(key, defValue);
    }

    public static void removeByKey(String key) {
        sPreferences.edit().remove(key).apply();
    }
}
