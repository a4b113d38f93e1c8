/*
 * Exception type that also carries a small logging helper. The string constructor prints its
 * message to standard output. logException sends a message to the Android log at a level picked by
 * one of the three int constants.
 */
package brirorio.helpermax.util.tools;

import android.util.Log;

public class ApplicationException extends Exception {

    public final int DEBUG = 1;

    public final int ERROR = 2;

    public final int INFO = 3;

    private static final long serialVersionUID = 1L;


    public ApplicationException() {
        super();
    }


    /**
     * The message goes to standard output and is not passed to super, so getMessage() on this
     * instance returns null.
     */
    public ApplicationException(String detailMessage) {
        super();
        System.out.print(detailMessage);
    }

    /**
     * 系统异常处理
     *
     * @param msg 异常信息
     * @param tag 日志级别
     */
    public void logException(String msg, int tag) {
        // ERROR writes the message at both error and info level. A tag matching none of the three
        // constants logs nothing.
        switch (tag) {
            case DEBUG:  // debug

                Log.d("WVPNodeDebug", msg);

                break;
            case INFO:
                Log.i("WVPNodeInfo", msg);
                break;
            case ERROR:  // 错误

                Log.e("WVPNodError", msg);

                Log.i("WVPNodeInfo", msg);
                break;
        }
    }
}
