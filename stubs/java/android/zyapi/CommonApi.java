// Stand-in for a handheld vendor's system API (its light control). No such device is here: the
// light is not switched.
package android.zyapi;

import android.content.Context;

public class CommonApi {
    private static final CommonApi INSTANCE = new CommonApi();

    public static CommonApi getInstance() {
        return INSTANCE;
    }

    /** on: 1 switches the light on, 0 off. */
    public void startLight(Context context, int on) {
    }
}
