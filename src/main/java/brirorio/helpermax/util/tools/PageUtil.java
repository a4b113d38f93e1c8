/*
 * Static Android helpers used by screens and the media path. They cover window setup (title bar,
 * fullscreen, brightness), traffic counters read from TrafficStats, a label for the active
 * connection, and shortcuts for posting Handler messages. Others size a SurfaceView to a video's
 * aspect ratio, capture the window as a bitmap, find a non-loopback local IP, run a looping fade
 * animation, and check whether GPS is enabled. Each method works only from its arguments; the
 * class holds no state.
 */
package brirorio.helpermax.util.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class PageUtil {

    // 接收到的字节总数
    public static final int TRAFFICSTATS_TOTALRXBYTES = 0;
    // 发出去的字节总数
    public static final int TRAFFICSTATS_TotalTxBytes = 1;
    // Mobile接收到的字节
    public static final int TRAFFICSTATS_MOBILERXBYTES = 2;
    // Mobile发送的字节
    public static final int TRAFFICSTATS_MOBILETXBYTES = 3;
    // 本应用接收到的字节
    public static final int TRAFFICSTATS_UIDRXBYTES = 4;
    // 本应用发送的字节
    public static final int TRAFFICSTATS_UIDTXBYTES = 5;

    public PageUtil() {
    }

    /**
     * 全屏显示
     */
    public static void fullScreen(Activity activity) {

        // requestWindowFeature must run before the activity sets its content view, or Android
        // throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 得到网络的流量信息
     */
    public static long getTrafficStats(int mode, Activity activity) {
        // Any mode outside 0 to 5 falls through the switch and returns 0.
        long trafficInfo = 0;

        ActivityManager mActivityManager = (ActivityManager) activity
                .getSystemService(Context.ACTIVITY_SERVICE);

        // The uid is looked up on every call, even for modes 0 to 3, which do not use it.
        int uid = getUid(activity);

        switch (mode) {
            // 接收到的流量总数
            case 0:
                // TrafficStats reports counters since device boot and returns
                // TrafficStats.UNSUPPORTED (-1) where the counter is unavailable.
                trafficInfo = TrafficStats.getTotalRxBytes();
                break;
            // 发送的流量总数
            case 1:
                trafficInfo = TrafficStats.getTotalTxBytes();
                break;
            // 2G/3G等接收到的流量总数
            case 2:
                trafficInfo = TrafficStats.getMobileRxBytes();
                break;
            // 2G/3G等发送的流量总数
            case 3:
                trafficInfo = TrafficStats.getMobileTxBytes();
                break;
            // 使用的流量的uid
            case 4:
                // If getUid failed, uid is 0 here and the counters for uid 0 are read.
                trafficInfo = TrafficStats.getUidRxBytes(uid);
                break;
            // 使用的发送流量的uid
            case 5:
                trafficInfo = TrafficStats.getUidTxBytes(uid);
                break;

        }
        return trafficInfo;
    }

    /**
     * 根据包名获得应用的uid值
     */
    private static int getUid(Activity activity) {
        int uid = 0;
        PackageManager pm = activity.getPackageManager();
        ApplicationInfo ai;
        try {
            // Looks up this app's own package. A NameNotFoundException leaves the returned uid at
            // 0.
            ai = pm.getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            uid = ai.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * 设置屏幕亮度
     */
    public static void setScreenBright(float f, Activity activity) {
        WindowManager.LayoutParams attributes = activity.getWindow()
                .getAttributes();
        // screenBrightness expects 0 to 1 for this window. A negative value, such as
        // BRIGHTNESS_OVERRIDE_NONE, falls back to the system setting.
        attributes.screenBrightness = f;
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * 网络类型转换
     */
    public static String getNetType(Activity activity) {
        // "G" is tested before "W": "3G", "2.5G" and "GPRS" map to "G: "; "WIFI" and "WIMAX" map
        // to "W: "; "--", "--: " and "蓝牙" map to "--: ".
        String str = getConnectionNetType(activity);
        if (str.contains("G")) {
            str = "G: ";
        } else if (str.contains("W")) {
            str = "W: ";
        } else {
            str = "--: ";
        }
        return str;
    }

    /**
     * 获取当前网络连接的类型信息
     */
    public static String getConnectionNetType(Context activity) {
        ConnectivityManager connectionManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            // TYPE_MOBILE, TYPE_WIFI and TYPE_WIMAX are the platform constants; 2 to 5 are matched
            // as raw ints. Types with no case give "--", while having no active network gives "--:
            // ".
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return "3G";
                case ConnectivityManager.TYPE_WIFI:
                    return "WIFI";
                case 2:
                    return "GPRS";
                case 3:
                    return "2.5G";
                case 4:
                    return "蓝牙";
                case 5:
                    return "WIFI";
                case ConnectivityManager.TYPE_WIMAX:
                    return "WIMAX";
                default:
                    return "--";
            }
        }
        return "--: ";
    }

    /**
     * 异步发送Handler消息
     */
    public static void sendMessageToHandler(final Handler handler,
                                            final int msg) {
        Message message = new Message();
        message.what = msg;
        // sendMessage only queues the message on the handler's looper and returns at once;
        // handleMessage runs later on that looper's thread.
        handler.sendMessage(message);
    }

    /**
     * 异步发送Handler消息
     */
    public static void sendMessageToHandler(final Handler handler,
                                            final int msg, final Object obj) {
        Message message = new Message();
        message.what = msg;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * 发送Handler消息
     */
    public static void sendMessageToHandler(final Handler handler,
                                            final int msg, final Object obj, long sec) {
        Message message = new Message();
        message.what = msg;
        message.obj = obj;
        // sendMessageDelayed takes its delay in milliseconds, so the value passed as sec is a
        // millisecond count.
        handler.sendMessageDelayed(message, sec);
    }

    /**
     * 主窗口去标题栏和全屏模式
     */
    public static void noTitle(Activity activity) {
        // 去掉标题栏
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置WindowManager窗口的FLAG标记
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 等比例缩放surfaceView的宽高
     *
     * @param width  视频宽度
     * @param height 视频高度
     */
    public static void setSurfaceViewSize(Activity activity, SurfaceView view, int width, int height) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The view takes the full screen height, and its width is scaled by the video's aspect
        // ratio. For example, with a screen height of 1080 and a 1280x720 video, the width is
        // 1080*1280/720 = 1920. Multiplying before dividing keeps integer precision, and a height
        // of 0 throws ArithmeticException.
        int spHeight = dm.heightPixels;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = spHeight;
        lp.width = spHeight * width / height;
        view.setLayoutParams(lp);
    }

    /**
     * 给当前窗口对象截取全屏
     */
    public static Bitmap shot(Activity activity) {
        View currentView = activity.getWindow().getDecorView();
        Display currentDisplay = activity.getWindowManager()
                .getDefaultDisplay();
        int dw = currentDisplay.getWidth();
        int dh = currentDisplay.getHeight();
        // Forces the decor view to the display size so the drawing cache covers the whole screen.
        currentView.layout(0, 0, dw, dh);
        currentView.setDrawingCacheEnabled(true);
        // createBitmap copies the cache, so the returned bitmap does not change when the view
        // redraws.
        Bitmap bmp = Bitmap.createBitmap(currentView.getDrawingCache());
        return bmp;
    }

    /****
     * 获取局域网IP地址
     */
    public static String getLocalIpAddress() {
        try {

            // Returns the first non-loopback address in enumeration order, which may be IPv4 or
            // IPv6. Returns null if there is none or if the interface list cannot be read.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {

                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {

            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * 开启2秒渐变动画，无限重复
     */
    public static Animation runAnimation(Animation animation, View view) {
        // The animation passed in is replaced; only the new fade from transparent to opaque is
        // attached and returned.
        animation = new AlphaAnimation(0, 1);
        // Each pass lasts 2000 ms; with REVERSE it fades in, then out, so one full blink takes 4
        // seconds.
        animation.setDuration(2000);
        // 重复次数
        animation.setRepeatCount(Animation.INFINITE);
        // 反转重复
        animation.setRepeatMode(Animation.REVERSE);
        view.setAnimation(animation);
        animation.start();
        return animation;
    }


    public static boolean isOpenGPRS(Activity activity) {
        LocationManager alm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location is ignored.
        if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }
}
