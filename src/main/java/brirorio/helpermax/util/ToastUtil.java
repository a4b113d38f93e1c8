package brirorio.helpermax.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be requested from any thread: the toast is always shown on the main thread,
 * and a new one replaces the one still on screen.
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    /**
     * @param isShort true for {@link Toast#LENGTH_SHORT}, false for {@link Toast#LENGTH_LONG}
     */
    public static void showSimpleToast(Context context, final String text, final boolean isShort) {
        if (context == null || text == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                }
                sToast = Toast.makeText(appContext, text, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
                sToast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }
}
