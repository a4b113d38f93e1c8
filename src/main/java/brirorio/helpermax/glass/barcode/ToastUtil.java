package brirorio.helpermax.glass.barcode;

import android.content.Context;

/**
 * Short toast for the barcode screens; safe from any thread.
 */
public class ToastUtil {

    public static void showShortToast(Context context, String text) {
        brirorio.helpermax.util.ToastUtil.showSimpleToast(context, text, true);
    }
}
