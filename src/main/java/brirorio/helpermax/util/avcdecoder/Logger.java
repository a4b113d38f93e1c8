/*
 * Passes only error messages on to LogUtil; debug, info and verbose calls are discarded.
 */
package brirorio.helpermax.util.avcdecoder;

import brirorio.helpermax.util.LogUtil;

public class Logger {
    public static void d(String Tag, String msg) {
    }

    public static void e(String Tag, String msg) {
        LogUtil.e(Tag, msg);
    }

    public static void i(String Tag, String msg) {
    }

    public static void v(String Tag, String msg) {
    }
}
