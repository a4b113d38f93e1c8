package brirorio.helpermax.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Height of the navigation bar now on screen: the real display size less the size the app
     * may use (0 when the bar is hidden or absent). In landscape the bar may sit at the side, so
     * the width difference counts then.
     */
    public static int getCurrentNavigationBarHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        int height = real.y - usable.y;
        int width = real.x - usable.x;
        return Math.max(height, width);
    }

    /**
     * Density bucket of the screen: 0 mdpi and lower, 1 hdpi, 2 xhdpi, 3 xxhdpi, 4 xxxhdpi.
     */
    public static int getDpiType(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return 0;
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return 1;
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return 2;
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return 3;
        }
        return 4;
    }
}
