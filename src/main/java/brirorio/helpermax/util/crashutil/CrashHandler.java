package brirorio.helpermax.util.crashutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import brirorio.helpermax.util.LogUtil;

/**
 * Writes every uncaught exception, with the app version and device, to a file in
 * /Brirorio/Log on external storage, then lets the previous handler end the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        StringBuilder sb = new StringBuilder();
        sb.append("time=").append(time).append('\n');
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            sb.append("versionName=").append(pi.versionName).append('\n');
        } catch (Exception ignored) {
        }
        sb.append("model=").append(Build.MODEL).append(", android=").append(Build.VERSION.RELEASE).append('\n');
        sb.append("thread=").append(thread.getName()).append('\n').append(stack);
        LogUtil.e(TAG, sb.toString());
        File dir = new File(Environment.getExternalStorageDirectory(), "Brirorio" + File.separator + "Log");
        FileWriter writer = null;
        try {
            dir.mkdirs();
            writer = new FileWriter(new File(dir, "crash-" + time + ".txt"));
            writer.write(sb.toString());
        } catch (Exception e) {
            LogUtil.e(TAG, "crash log not written: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
