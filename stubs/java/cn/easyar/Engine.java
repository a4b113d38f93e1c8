// Stand-in for the AR engine's entry point. The engine's licence check stays in force: this
// stand-in knows no licence key, so initialize refuses every key and the engine stays uninitialised
// (no image target is made and no tracker starts).
package cn.easyar;

import android.content.Context;

public class Engine {
    public static boolean initialize(Context context, String licenseKey) {
        return false;
    }
}
