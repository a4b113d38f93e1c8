/*
 * Hosts a full-screen landscape page in one of two web views, the platform WebView or the X5 view,
 * chosen by useSystemCore; both are configured but only the chosen one loads the "url" intent
 * extra, navigates back and receives script calls. A 20 ms timer pushes the latest gyroscope and
 * orientation readings, kept in fields by sensor callbacks registered in onResume and dropped in
 * onPause, to the page as jsGyroscopeAndOrientationCallback. D-pad and Enter presses, and voice
 * command events received through EventBus, become further page function calls. A waiting dialog
 * covers each load, and a page title containing a not-found phrase shows the error text, with
 * errorTimeMillus keeping a finish within one second from hiding it again.
 */
package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirorio.helpermaxsdk.R;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.eventbus.entity.VoiceCommandEvent;
import brirorio.helpermax.util.GyroscopeObserver;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.OrientationObserver;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.dialog.MyWaitingDialog;
import brirorio.helpermax.util.x5view.WebViewJavaScriptFunction;
import brirorio.helpermax.util.x5view.X5WebView;

/**
 * Webview界面
 */
@BindEventBus
public class WebViewActivity extends BaseActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();
    private TextView errorNotifyTv;
    private LinearLayout ll;
    /**
     * Waiting dialog shown by either view's onPageStarted and dismissed on page finish or when a
     * title is judged to be an error page.
     */
    MyWaitingDialog dialog;
    private X5WebView webView;
    private WebView systemWebView;
    /**
     * Selects the active view for loading, back navigation, script calls and the first branch of
     * destroyWebView; it is true here and never reassigned, so the platform view is the one in
     * use.
     */
    private boolean useSystemCore = true;
    /**
     * Starts at 0, so before any error the one-second test in onPageFinished always passes; after
     * an error at time t, a finish at t + 400 ms gives 400 < 1000 and keeps the error text
     * visible.
     */
    private long errorTimeMillus;//加载出错的时间戳 防止访问出错还没重新加载完成触发js页面加载完成 导致出错信息被覆盖
    String url;

    List<String> paramsGyroscope = new ArrayList<>();
    List<String> paramsOrientation = new ArrayList<>();
    /**
     * Reused argument buffer for each timer tick: cleared and refilled with six values on the main
     * thread before every call.
     */
    List<String> paramsGyroscopeAndOrientation = new ArrayList<>();
    /**
     * Reused argument buffer holding one key code string for jsOnKeyDown.
     */
    List<String> paramsKeyEvent = new ArrayList<>();


    /**
     * Latest sensor values, written by the sensor callbacks and read by the 20 ms timer; the timer
     * always sends the newest value, so faster readings are skipped and slower ones are resent.
     * They stay 0 until the first event and keep their last values while paused.
     */
    private float lastGyroscopeX;
    private float lastGyroscopeY;
    private float lastGyroscopeZ;
    private float lastOrientationX;
    private float lastOrientationY;
    private float lastOrientationZ;

    //js调用间隔  毫秒
    private final int JS_CALL_TIME_INTERVAL = 20;

    /**
     * Read once from shared preferences (default 0) and subtracted from each third orientation
     * value; a raw 95 with an offset of 5 is stored as 90.
     */
    private float orientationOffsetZ;

    //延迟重新注册方向传感器的消息
    private final int DELAY_REGISTER_ORIENTATION = 10;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread creating
     * the activity; it only reacts to the delayed re-registration message posted when an
     * orientation reading is NaN.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DELAY_REGISTER_ORIENTATION) {
                OrientationObserver.getInstance().register(WebViewActivity.this);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this and the flags
        // come ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The offset is loaded before the sensor callback can run, since that callback is
        // installed only in onResume.
        orientationOffsetZ = SharedPreferencesManager.getFloat("average_orientation_offset_z", 0f);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        errorNotifyTv = findViewById(R.id.errorNotifyTv);
        ll = findViewById(R.id.ll);
        dialog = new MyWaitingDialog(this);
        /**
         * x5内核
         */
        webView = findViewById(R.id.x5_webview);
        // The view is kept non-focusable so that D-pad and Enter presses reach this activity's
        // onKeyDown and are forwarded to the page.
        webView.setFocusable(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                dialog.show();
            }

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String s) {
                super.onPageFinished(webView, s);
                dialog.dismiss();
                // Any page finish more than one second after the last error title hides the error
                // text and shows this view again.
                if (System.currentTimeMillis() - errorTimeMillus < 1000) {//无法找到资源 1秒内页面加载完成  加载出错 不能隐藏错误信息
                    return;
                }
                errorNotifyTv.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtil.e(TAG, "加载title" + title);
                //有些网页没有无法访问的提示信息，通过标题判断加载失败
                if (title != null && (title.contains("无法找到资源") || title.contains("找不到"))) {//访问出错更改UI
                    // Recording the time lets the onPageFinished that follows the error title
                    // leave the error text in place.
                    errorTimeMillus = System.currentTimeMillis();
                    errorNotifyTv.setVisibility(View.VISIBLE);
                    systemWebView.setVisibility(View.GONE);
                    ToastUtil.showSimpleToast(WebViewActivity.this, "加载失败，请联系管理员", true);
                    dialog.dismiss();
                }
            }
        });
        /**
         * 系统内核
         */
        systemWebView = findViewById(R.id.system_webview);
        systemWebView.setFocusable(false);
        systemWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageStarted(android.webkit.WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                dialog.show();
            }

            @Override
            public void onPageFinished(android.webkit.WebView webView, String s) {
                super.onPageFinished(webView, s);
                dialog.dismiss();
                // Same one-second guard as the X5 client: a finish soon after an error title must
                // not hide the error text.
                if (System.currentTimeMillis() - errorTimeMillus < 1000) {//无法找到资源 1秒内页面加载完成  加载出错 不能隐藏错误信息
                    return;
                }
                errorNotifyTv.setVisibility(View.GONE);
                systemWebView.setVisibility(View.VISIBLE);
                LogUtil.e(TAG, "加载完成" + s);
            }

            @Override
            public void onReceivedError(android.webkit.WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }
        });
        systemWebView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtil.e(TAG, "加载title" + title);
                //有些网页没有无法访问的提示信息，通过标题判断加载失败
                if (title != null && (title.contains("无法找到") || title.contains("找不到"))) {//访问出错更改UI
                    errorTimeMillus = System.currentTimeMillis();
                    errorNotifyTv.setVisibility(View.VISIBLE);
                    systemWebView.setVisibility(View.GONE);
                    ToastUtil.showSimpleToast(WebViewActivity.this, "加载失败，请联系管理员", true);
                    dialog.dismiss();
                }
            }
        });
        // Both views get the same settings even though only one of them loads a page.
        setSystemWebViewSettings(systemWebView);
        setX5WebViewSettings(webView);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);


        /**
         * 给js添加视频播放模式切换方法
         */
        webView.addJavascriptInterface(new WebViewJavaScriptFunction() {

            // Object exposed to scripts as "Android" in the X5 view only; each button method
            // switches that view's video playback mode through its extension, and
            // onJsFunctionCalled does nothing.
            @Override
            public void onJsFunctionCalled(String tag) {
            }

            @JavascriptInterface
            public void onX5ButtonClicked() {
                enableX5FullscreenFunc();
            }

            @JavascriptInterface
            public void onCustomButtonClicked() {
                disableX5FullscreenFunc();
            }

            @JavascriptInterface
            public void onLiteWndButtonClicked() {
                enableLiteWndFunc();
            }

            @JavascriptInterface
            public void onPageVideoClicked() {
                enablePageVideoFunc();
            }
        }, "Android");
        // A special extra value is swapped for a fixed demo page; any other value is loaded
        // unchanged.
        url = getIntent().getStringExtra("url");
        if (url.equals("UI3D_Demo")) {
            url = "http://test.product.example/glassDemo/index.html";
        }

        // Only the active view loads; the other is hidden so the page area shows only one of them.
        if (useSystemCore) {
            systemWebView.loadUrl(url);
            webView.setVisibility(View.GONE);
        } else {
            webView.loadUrl(url);
            systemWebView.setVisibility(View.GONE);
        }

        // The timer starts after both views are configured, so its first tick, at zero delay,
        // already has a view to call.
        startJsCallSpeedControl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both views are resumed so the state matches the pause calls made on both in onPause.
        systemWebView.onResume();
        systemWebView.resumeTimers();
        webView.onResume();
        webView.resumeTimers();

        /***陀螺仪传感器****/
        GyroscopeObserver.getInstance().setGyroscopeCallback(new GyroscopeObserver.GyroscopeCallback() {

            // Only stores the three values; sending them to the page is left to the 20 ms timer.
            @Override
            public void onEvent(float values1, float values2, float values3) {
                lastGyroscopeX = values1;
                lastGyroscopeY = values2;
                lastGyroscopeZ = values3;
            }
        });
        // The callback is set before registering so that no reading arrives without a receiver.
        GyroscopeObserver.getInstance().register(this);


        /***方向传感器****/
        OrientationObserver.getInstance().setOrientationCallback(new OrientationObserver.OrientationCallback() {
            @Override
            public void onEvent(float values1, float values2, float values3) {
                //读到的值为NaN时，反注册后延迟重新注册方向传感器
                if (String.valueOf(values1).equals("NaN")) {
                    // A NaN reading unregisters the sensor and schedules registration 500 ms
                    // later; removing the pending message first means repeated NaN readings leave
                    // one message, and the delay restarts each time.
                    Log.e(TAG, "重新注册");
                    OrientationObserver.getInstance().unRegister();
                    mHandler.removeMessages(DELAY_REGISTER_ORIENTATION);
                    mHandler.sendEmptyMessageDelayed(DELAY_REGISTER_ORIENTATION, 500);
                } else {
                    lastOrientationX = values1;
                    lastOrientationY = values2;
                    // Only the third axis is corrected by the stored offset; the first two are
                    // passed on as read.
                    lastOrientationZ = values3 - orientationOffsetZ;
                }

            }
        });
        // Registered again on every resume and matched by the unRegister in onPause.
        OrientationObserver.getInstance().register(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        //页面退出时让webView停止相关活动，否则退出页面视频还会播放
        systemWebView.onPause();
        systemWebView.pauseTimers();
        webView.onPause();
        webView.pauseTimers();

        /*** 陀螺仪传感器****/
        GyroscopeObserver.getInstance().unRegister();
        // Clearing the callback after unregistering leaves the observer singleton with no
        // reference to this activity while paused.
        GyroscopeObserver.getInstance().setGyroscopeCallback(null);
        /**
         * 方向传感器
         */
        OrientationObserver.getInstance().unRegister();
        OrientationObserver.getInstance().setOrientationCallback(null);
        // A pending re-registration must not fire after pause, or the orientation sensor would be
        // registered with no callback set.
        mHandler.removeMessages(DELAY_REGISTER_ORIENTATION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so isDestroyed() is already true and the timer stops at its
        // next tick.
        destroyWebView();
    }

    /**
     * 设置webview属性
     *
     * @param webView
     */
    private void setSystemWebViewSettings(WebView webView) {
        // Scripts must be enabled, because the page receives the sensor, key and voice calls as
        // JavaScript functions.
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);//允许js
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCacheEnabled(true);//缓存
        // With LOAD_CACHE_ELSE_NETWORK a cached copy is used even when expired, and the network is
        // used only when nothing is cached.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSetting.setBuiltInZoomControls(false);//不支持缩放
        webSetting.setSupportZoom(false);
        webSetting.setDisplayZoomControls(false);
    }

    /**
     * X5webview
     *
     * @param webView
     */
    private void setX5WebViewSettings(X5WebView webView) {
        // Mirrors the platform settings on the X5 view so that either core shows the page the same
        // way.
        com.tencent.smtt.sdk.WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCacheEnabled(true);//缓存
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSetting.setBuiltInZoomControls(false);//不支持缩放
        webSetting.setSupportZoom(false);
        webSetting.setDisplayZoomControls(false);
    }

    /**
     * 事件传递到js
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps back in the active view's history and consumes the key when possible;
        // otherwise super handles it. Direction, center and Enter keys are sent as their key code,
        // for example DPAD_LEFT gives jsOnKeyDown('21'), and still pass on to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (useSystemCore) {
                    if (systemWebView.canGoBack()) {
                        systemWebView.goBack();
                        return true;
                    }
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT://左   21   yaw
            case KeyEvent.KEYCODE_DPAD_RIGHT://右  22    yaw
            case KeyEvent.KEYCODE_DPAD_UP://上     19    pitch
            case KeyEvent.KEYCODE_DPAD_DOWN://下  20    pitch
            case KeyEvent.KEYCODE_DPAD_CENTER://中  23 wink
            case KeyEvent.KEYCODE_ENTER:
                paramsKeyEvent.clear();
                paramsKeyEvent.add(String.valueOf(keyCode));
                callJsMethod("jsOnKeyDown", paramsKeyEvent);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onEvent(VoiceCommandEvent eventBusMsg) {
        LogUtil.e(TAG, "语音命令：" + eventBusMsg.getCommand());
        switch (eventBusMsg.getCode()) {
            case 3012://完成
                callJsMethod("jsMissionComplete", null);
                break;
            case 3013://异常
                callJsMethod("jsMissionException", null);
                break;
            case 3014://锁定

                callJsMethod("jsViewAngleLock", null);
                break;
            case 3015://解锁
                callJsMethod("jsViewAngleUnlock", null);
                break;
            case 3016://复位
                callJsMethod("jsViewAngleReset", null);
                break;
            case 3017://打开相机
                callJsMethod("jsOpenCamera", null);
                break;
            case 3018://关闭相机
                callJsMethod("jsCloseCamera", null);
                break;
        }
    }


    /**
     * 调用页面方法
     *
     * @param methodName js函数名字
     */
    private void callJsMethod(String methodName, List<String> params) {
        // Arguments are joined as quoted strings: ["1.5","2.0"] builds 1.5','2.0',' and dropping
        // the last three characters gives javascript:f('1.5','2.0'). A null list gives f(), while
        // an empty list gives f('') with one empty argument. Values are inserted without escaping.
        if (methodName == null) return;
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (String param : params) {
                builder.append(param).append("','");
            }
        }
        String paramsString = "";
        if (builder.length() > 0) {
            paramsString = builder.substring(0, builder.length() - 3);
        }
        StringBuilder jsBuilder = new StringBuilder();
        if (params == null) {
            jsBuilder.append("javascript:").append(methodName).append("()");
        } else {
            jsBuilder.append("javascript:").append(methodName).append("('").append(paramsString).append("')");
        }
        LogUtil.e(TAG, jsBuilder.toString());
        // From API 19 on, evaluateJavascript runs the call and logs the returned value; older
        // versions load a javascript: URL in the active view instead.
        if (Build.VERSION.SDK_INT >= 19) {
            if (useSystemCore) {
                systemWebView.evaluateJavascript(jsBuilder.toString(), new android.webkit.ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.v(TAG, "js返回结果：" + s);
                    }
                });
            } else {
                webView.evaluateJavascript(jsBuilder.toString(), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.v(TAG, "js返回结果：" + s);
                    }
                });
            }
        } else {
            String jsMethod = "javascript:" + methodName + "()";
            if (useSystemCore) {
                systemWebView.loadUrl(jsMethod);
            } else {
                webView.loadUrl(jsMethod);
            }
        }
    }


    @SuppressLint("JavascriptInterface")
    private void enableX5FullscreenFunc() {
        // Each of the four video-mode methods passes a Bundle to setVideoParams and does nothing
        // when the view has no extension; this one asks for X5 full screen, no small window and
        // full-screen start.
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "开启X5全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    @SuppressLint("JavascriptInterface")
    private void disableX5FullscreenFunc() {
        // Same parameters as the X5 full-screen mode except standardFullScreen is true.
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "恢复webkit初始状态", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    @SuppressLint("JavascriptInterface")
    private void enableLiteWndFunc() {
        // Differs from the X5 full-screen mode only by turning the small window on.
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "开启小窗模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", true);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    @SuppressLint("JavascriptInterface")
    private void enablePageVideoFunc() {
        // Differs from the X5 full-screen mode only by starting playback inside the page
        // (DefaultVideoScreen 1).
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "页面内全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    private void startJsCallSpeedControl() {
        // Ticks about 50 times a second starting at once; takeWhile ends the stream at the first
        // tick after the activity is destroyed, and observeOn moves every tick to the main thread,
        // where the buffer reuse and view calls happen. The timer keeps running while paused,
        // resending the frozen values.
        Observable.interval(0, JS_CALL_TIME_INTERVAL, TimeUnit.MILLISECONDS).takeWhile(new Predicate<Long>() {
            @Override
            public boolean test(Long o) throws Throwable {
                return !isDestroyed();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Throwable {
                // Order is fixed: three gyroscope values, then three orientation values, matching
                // the page function's six arguments.
                paramsGyroscopeAndOrientation.clear();
                paramsGyroscopeAndOrientation.add(String.valueOf(lastGyroscopeX));
                paramsGyroscopeAndOrientation.add(String.valueOf(lastGyroscopeY));
                paramsGyroscopeAndOrientation.add(String.valueOf(lastGyroscopeZ));
                paramsGyroscopeAndOrientation.add(String.valueOf(lastOrientationX));
                paramsGyroscopeAndOrientation.add(String.valueOf(lastOrientationY));
                paramsGyroscopeAndOrientation.add(String.valueOf(lastOrientationZ));
                callJsMethod("jsGyroscopeAndOrientationCallback", paramsGyroscopeAndOrientation);
            }
        });

    }

    /**
     * Both views are destroyed in either branch; the active view is first cleared and pointed at
     * about:blank, then the ll container's children are removed.
     */
    public void destroyWebView() {
        if (useSystemCore) {
            if (systemWebView != null) {
                systemWebView.clearHistory();
                systemWebView.clearCache(true);
                systemWebView.clearFormData();
                systemWebView.clearMatches();
                systemWebView.clearDisappearingChildren();
                systemWebView.loadUrl("about:blank");
                systemWebView.freeMemory();
                systemWebView.pauseTimers();
                systemWebView.removeAllViews();
                systemWebView.destroy();
                webView.destroy();
            }
        } else {
            if (webView != null) {
                webView.clearHistory();
                webView.clearCache(true);
                webView.clearFormData();
                webView.clearMatches();
                webView.clearDisappearingChildren();
                webView.loadUrl("about:blank");
                webView.freeMemory();
                webView.pauseTimers();
                webView.destroy();
                webView.removeAllViews();
                systemWebView.destroy();
            }
        }
        ll.removeAllViews();
    }


}
