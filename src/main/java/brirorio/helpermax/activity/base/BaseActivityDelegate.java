package brirorio.helpermax.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brirorio.helpermaxsdk.R;

import org.greenrobot.eventbus.EventBus;

import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.annotion.RegistNetworkBroadcast;
import brirorio.helpermax.annotion.TranslucentImgBar;
import brirorio.helpermax.util.ToastUtil;

/**
 * What the three activity bases do for their subclass's annotations: {@link BindEventBus}
 * registers the activity with EventBus from onCreate to onDestroy, {@link TranslucentImgBar}
 * lays the content under a transparent status bar (white icons), {@link RegistNetworkBroadcast}
 * listens for connectivity changes and tells the user when the network is lost.
 */
final class BaseActivityDelegate {

    private final Activity mActivity;
    private BroadcastReceiver mNetworkReceiver;

    BaseActivityDelegate(Activity activity) {
        mActivity = activity;
    }

    void onCreate() {
        Class<?> cls = mActivity.getClass();
        if (cls.isAnnotationPresent(TranslucentImgBar.class)) {
            Window window = mActivity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (cls.isAnnotationPresent(BindEventBus.class) && !EventBus.getDefault().isRegistered(mActivity)) {
            EventBus.getDefault().register(mActivity);
        }
        if (cls.isAnnotationPresent(RegistNetworkBroadcast.class)) {
            mNetworkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (isInitialStickyBroadcast()) {
                        return;
                    }
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
                    if (info == null || !info.isConnected()) {
                        ToastUtil.showSimpleToast(mActivity, mActivity.getString(R.string.network_unavailable), true);
                    }
                }
            };
            mActivity.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    void onDestroy() {
        if (EventBus.getDefault().isRegistered(mActivity)) {
            EventBus.getDefault().unregister(mActivity);
        }
        if (mNetworkReceiver != null) {
            mActivity.unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }
}
