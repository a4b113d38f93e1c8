package brirorio.helpermax.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and appends each line, with its time, to a log file on external storage.
 */
public class MyLog {

    private static final String LOG_DIR = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "Brirorio" + File.separator + "Log";
    private static final File LOG_FILE = new File(LOG_DIR, "log.txt");

    public static synchronized void d(String tag, String msg) {
        Log.d(tag, msg);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            new File(LOG_DIR).mkdirs();
            writer = new FileWriter(LOG_FILE, true);
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e("MyLog", "log file not writable: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static synchronized void delFile() {
        if (LOG_FILE.exists()) {
            LOG_FILE.delete();
        }
    }
}
