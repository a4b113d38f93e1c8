/*
 * Runs a two-page login screen: a manual form page and a QR-scan page in a ViewPager, with the
 * camera scanner (ScanManager) running only while the scan page is shown. A decoded code either
 * carries login settings, which go to doLogin and then to BaseChannelService as an Intent, or
 * Wi-Fi settings, which go to connectWifi. Login results come back as EventBus events and are
 * re-posted to mHandler, which reacts on the main thread. The page-switch helpers, the back-key
 * logic and the Wi-Fi receiver all share scanManager, the pager and the fragment references. The
 * receiver's registration state is guarded by mHaveRegister.
 */
package brirorio.helpermax.glass.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.Result;
import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.Subscribe;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseFragmentActivity;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.glass.activity.fragment.GlassEditLoginFragment;
import brirorio.helpermax.glass.activity.fragment.GlassScanLoginFragment;
import brirorio.helpermax.glass.barcode.zxing.ScanListener;
import brirorio.helpermax.glass.barcode.zxing.ScanManager;
import brirorio.helpermax.glass.util.wifi.WifiAdmin;
import brirorio.helpermax.service.BaseChannelService;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.dialog.MyProgressDialog;
import brirorio.helpermax.widget.CustomViewPager;

@BindEventBus
public class GlassLoginActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Used as the log tag for the Wi-Fi registration and state messages.
     */
    private final String TAG = GlassLoginActivity.class.getSimpleName();
    /**
     * Time of the previous back press, in milliseconds, used by exit() to detect a second press
     * within 1500 ms.
     */
    private long lastPressedTime;
    /**
     * Container of the scan overlay, hidden while the form page is shown; it is also handed to
     * ScanManager.
     */
    RelativeLayout rootView;
    RelativeLayout rlCropView;

    ImageView captureScanLine;
    private ImageView leftMark;
    private ImageView rightMark;

    SurfaceView surfaceView;


    /**
     * Pages are indexed 0 for the form and 1 for the scanner, except when initFragments adds only
     * the scanner.
     */
    private CustomViewPager pager;
    private ArrayList<Fragment> fragmentList;
    private GlassEditLoginFragment editLoginFragment;
    private GlassScanLoginFragment scanLoginFragment;
    private ScanManager scanManager;

    private RelativeLayout topMask;
    private RelativeLayout bottomMask;
    private ImageView leftMask;
    /**
     * The four masks frame the scan window; setViewSize resizes them in onResume.
     */
    private ImageView rigthMask;
    //是否支持自动调焦
    private boolean isScanAutoZoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation depends on the device model: landscape unless isModelDefault() returns true.
        if(!DeviceModelUtil.isModelDefault()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_glass_login_layout);
        leftMark = (ImageView) findViewById(R.id.left_mark);
        rightMark = (ImageView) findViewById(R.id.right_mark);
        leftMark.setOnClickListener(this);
        rightMark.setOnClickListener(this);
        leftMask = (ImageView) findViewById(R.id.iv_left_mask);
        rigthMask = (ImageView) findViewById(R.id.iv_right_mask);
        topMask = (RelativeLayout) findViewById(R.id.top_mask);
        bottomMask = (RelativeLayout) findViewById(R.id.bottom_mask);
        // The fragments must exist before the adapter is built from fragmentList.
        initFragments();
        // scanManager is still null here, so changeLeft only sets the selected marks and skips the
        // camera and overlay changes.
        changeLeft();
        FragmentPagerAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager(), fragmentList);
        pager = (CustomViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive, so the form fragment is not destroyed while the
        // scanner page is shown.
        pager.setOffscreenPageLimit(2);//设置缓存页面
        pager.setOnPageChangeListener(pageChange);
        // initQrCodeView must run before the ScanManager constructor, because it fills
        // surfaceView, rootView, rlCropView and captureScanLine, which are passed in below.
        initQrCodeView();
        // Auto zoom is enabled only for models that are neither the default model nor the one
        // isModelM300 matches.
        if(!DeviceModelUtil.isModelDefault() && !DeviceModelUtil.isModelM300()  ){
            isScanAutoZoom = true;
        }
        scanManager = new ScanManager(this, surfaceView,
                rootView,
                rlCropView,
                captureScanLine, 768, new ScanListener() {
            @Override
            public void scanResult(Result rawResult, Bundle bundle) {
                // A successful decode goes straight to handleDecode, which either logs in, joins
                // Wi-Fi, or rescans.
                handleDecode(rawResult);
            }

            @Override
            public void scanError(Exception e) {
                ToastUtil.showSimpleToast(GlassLoginActivity.this, e.getMessage(), true);
            }
        },isScanAutoZoom);
    }

    /**
     * Both fragments are always created, but the form page is added only when isModelLenoveC220
     * returns false, so on that model the list holds just the scanner.
     */
    private void initFragments() {
        fragmentList = new ArrayList<>();
        editLoginFragment = new GlassEditLoginFragment();
        scanLoginFragment = new GlassScanLoginFragment();
        if(!DeviceModelUtil.isModelLenoveC220()){
            fragmentList.add(editLoginFragment);
        }
        fragmentList.add(scanLoginFragment);
    }

    /**
     * 当前显示Fragment的监听器
     */
    private ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Position 0 is treated as the form page, so selecting it pauses the scanner; any
            // other position resumes it.
            if (position == 0) {
                changeLeft();
            } else {
                changeRight();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // On the single-page model the scanner is forced on and both page marks are hidden, since
        // there is nothing to switch to.
        if(DeviceModelUtil.isModelLenoveC220()){
            pager.setCurrentItem(1);
            changeRight();
            rightMark.setVisibility(View.INVISIBLE);
            leftMark.setVisibility(View.INVISIBLE);
        }else{
            // Posts code 51006 after 800 ms, which mHandler turns into showing the keyboard for
            // the form fragment.
            mHandler.sendEmptyMessageDelayed(51006,800);
            // Resuming while already on the scan page restarts the camera, which onPause stopped.
            if (pager.getCurrentItem() == 1) {
                changeRight();
            }
        }
        // The masks are sized on every resume, so they follow the orientation the activity returns
        // with.
        setViewSize();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scanManager != null) {
            scanManager.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanManager != null) {
            // The scanner is paused before it is destroyed, the same order used when leaving the
            // scan page.
            scanManager.onPause();
            scanManager.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * A back press first only drops focus from the form's edit field. Otherwise a second press
     * within 1500 ms of the previous one exits the process, and two models exit on the first
     * press. Example: presses at t=0 and t=1200 exit, while presses at t=0 and t=2000 only show
     * the hint twice.
     */
    private void exit(){
        if(editLoginFragment.isEdtFocused()){
            editLoginFragment.clearEdtFocus();
            return;
        }
        if (System.currentTimeMillis() - lastPressedTime < 1500
                ||DeviceModelUtil.isModelM300()||DeviceModelUtil.isModelM100()) {
            System.exit(0);
            finish();
        } else {
            ToastUtil.showSimpleToast(GlassLoginActivity.this, getResources().getString(R.string.notify_twice_back_close), true);
        }

        // The time is recorded after every press that reaches this point, so the next press is
        // measured from this one.
        lastPressedTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        // Tapping the left mark switches to the scanner page (1) and tapping the right mark
        // switches back to the form (0).
        if (v == leftMark) {
            changeRight();
            pager.setCurrentItem(1);
        } else if (v == rightMark) {
            pager.setCurrentItem(0);
            changeLeft();
        }
    }

    /**
     * Wraps the activity's fragment list; the constructor stores the same list object, so changes
     * made in instantiateItem are seen by both.
     */
    private class MyFragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragmentList;

        public MyFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore, FragmentPagerAdapter may return a fragment the FragmentManager
            // already holds rather than the one from getItem. The list slot and the activity field
            // are replaced so later calls reach the attached instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            if (fragment instanceof GlassEditLoginFragment) {
                editLoginFragment = (GlassEditLoginFragment) fragment;
            } else if (fragment instanceof GlassScanLoginFragment) {
                scanLoginFragment = (GlassScanLoginFragment) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the form page state: it stops the camera and hides the preview and overlay. When
     * scanManager is null, only the marks change.
     */
    private void changeLeft() {
        leftMark.setSelected(true);
        rightMark.setSelected(false);
        if (scanManager != null) {
            scanManager.onPause();
            surfaceView.setVisibility(View.GONE);
            rootView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the scan page state: it restarts the camera and shows the preview and overlay,
     * mirroring changeLeft.
     */
    private void changeRight() {
        leftMark.setSelected(false);
        rightMark.setSelected(true);
        if (scanManager != null) {
            scanManager.onResume();
            surfaceView.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entry point for a login from either page. It rejects any field equal to the empty string,
     * shows a non-cancelable progress dialog, and hands the work to the service. The result
     * arrives later through onEvent.
     */
    public void doLogin(String ip, String usrname, String password) {
        if ("".equals(ip) || "".equals(password) || "".equals(usrname)) {
            ToastUtil.showSimpleToast(GlassLoginActivity.this, getResources().getString(R.string.check_login_form_infos), true);
            return;
        }

        // The progress dialog is created once and reused by later logins; mHandler dismisses it on
        // the result codes.
        if (myProgressDialog == null) {
            myProgressDialog = MyProgressDialog.getInstance(this);
        }
        myProgressDialog.show(this,null,false);
        myProgressDialog.setmTimeOutListener(new MyProgressDialog.TimeOutListener() {
            @Override
            public void onTimeOut(String msg) {
                // If the dialog times out before any result arrives, the base service is shut down
                // through AppComm.
                AppComm.exitBaseService();
            }
        });
        letServiceDoLogin(ip, password, usrname);
    }

    /**
     * Sends the credentials to BaseChannelService as Intent extras; the service reads them under
     * these keys, with the command value selecting the login action.
     */
    private void letServiceDoLogin(String ip, String password, String usrname) {
        //用户登陆交由service执行
        Intent it = new Intent(this, BaseChannelService.class);
        it.putExtra("command", 300);
        it.putExtra("userName", usrname);
        it.putExtra("ipAddress", ip);
        it.putExtra("pwd", password);
        this.startService(it);
    }

    /**
     * 处理登录信息
     *
     * @param msg
     */
    @Subscribe
    public void onEvent(EventBusMsg<String> msg) {
        // Codes 51001, 51002 and 51004 are copied into a Message and posted to mHandler; other
        // codes are ignored. By default an EventBus subscriber runs on the poster's thread, so the
        // Handler moves the UI work onto the main thread.
        Message msg1 = new Message();
        int code = msg.getCode();
        String contentMsg = msg.getMessage();
        switch (code) {
            case 51001:
                msg1.what = code;
                msg1.obj = contentMsg;
                mHandler.sendMessage(msg1);
                break;
            case 51002:
                msg1.what = code;
                msg1.obj = contentMsg;
                mHandler.sendMessage(msg1);
                break;
            case 51004:
                msg1.what = code;
                msg1.obj = contentMsg;
                mHandler.sendMessage(msg1);
                break;
            default:
                break;
        }
    }

    private MaterialDialog mMaterialDialog;

    /**
     * 提示框
     *
     * @param content
     */
    private void showNotifyDialog(String content) {
        // A non-null field means a dialog is already built, so further calls do nothing until Yes
        // clears it.
        if (mMaterialDialog != null) {
            return;
        }
        mMaterialDialog = new MaterialDialog(this,DeviceModelUtil.isModelSFG_400());
        // Returning here leaves mMaterialDialog set, so later calls also return early.
        if (GlassLoginActivity.this.isFinishing()) {
            return;
        }
        mMaterialDialog
                .setTitle(getResources().getString(R.string.dialog_title_notification))
                .setMessage(content);
        mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
                mMaterialDialog = null;
            }
        });
        try {
            //防止出现 Activity has leaked window的错误
            if (GlassLoginActivity.this.isFinishing()) {
                return;
            }
            mMaterialDialog.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * wifi
     */
    private WifiAdmin wifiAdmin;
    /**
     * Status values returned by isWifiContected.
     */
    public static final int WIFI_CONNECTED = 1;
    public static final int WIFI_CONNECT_FAILED = 2;
    public static final int WIFI_CONNECTING = 3;

    /**
     * 连接网络
     */
    public void connectWifi() {
        // The receiver is registered on the calling thread before the worker starts, so no RSSI
        // change during the connect is missed.
        register();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // WifiAdmin is created and used on this background thread; the field is assigned
                // here rather than in onCreate.
                wifiAdmin = new WifiAdmin(GlassLoginActivity.this);

                wifiAdmin.openWifi();
                // 创建并添加一个wifi网络
                int[] security = {3,4,2,1};

                // All values come from AppComm.wifiSettings, which handleDecode has just saved.
                // wifiType picks an entry from security, so only indexes 0 to 3 are in range.
                WifiConfiguration wifiConfiguration = wifiAdmin.CreateWifiInfo(
                        AppComm.wifiSettings.SSID, AppComm.wifiSettings.wifiPassword,
                        security[AppComm.wifiSettings.wifiType], AppComm.wifiSettings.wifiName,
                        AppComm.wifiSettings.wifiIp, AppComm.wifiSettings.wifiGateway);

                wifiAdmin.addNetwork(wifiConfiguration);
            }
        }.start();
    }

    /**
     * // 正在注册
     */
    private final int STATE_REGISTRING = 1;

    /**
     * // 已注册
     */
    private final int STATE_REGISTERED = 2;
    /**
     * // 正在注销
     */
    private final int STATE_UNREGISTERING = 3;
    /**
     * // 已注销
     */
    private final int STATE_UNREGISTERED = 4;

    /**
     * 标识当前注册是否有效
     */
    private int mHaveRegister = STATE_UNREGISTERED;

    /**
     * 注册wifi连接的广播，在准备连接的时候注册
     */
    private synchronized void register() {
        // synchronized plus the state check makes repeated calls, such as scanning a Wi-Fi code
        // twice, register the receiver only once.
        if (mHaveRegister == STATE_REGISTRING || mHaveRegister == STATE_REGISTERED) {
            return;
        }
        mHaveRegister = STATE_REGISTRING;
        registerReceiver(mBroadcastReceiver, new IntentFilter(
                WifiManager.RSSI_CHANGED_ACTION));
        mHaveRegister = STATE_REGISTERED;
    }

    /**
     * 注销wifi连接，当wifi连接成功后主动注销
     */
    private synchronized void unRegister() {
        Log.v(TAG, "unRegister() ##mHaveRegister = " + mHaveRegister);
        // Skipping when not registered matters because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (mHaveRegister == STATE_UNREGISTERED || mHaveRegister == STATE_UNREGISTERING) {
            return;
        }
        mHaveRegister = STATE_UNREGISTERING;
        unregisterReceiver(mBroadcastReceiver);
        mHaveRegister = STATE_UNREGISTERED;
    }

    /**
     * 广播监听WiFi状态
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Each signal-strength change triggers a fresh connection check. Once the check
            // reports connected, the receiver removes itself and rescans, so the user can scan the
            // login code next.
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                Log.d(TAG, "RSSI changed");
                Log.d(TAG, " intent is android.net.wifi.RSSI_CHANGED");
                if (isWifiContected(context) == WIFI_CONNECTED) {
                    Toast.makeText(GlassLoginActivity.this, "网络连接成功", Toast.LENGTH_SHORT).show();
                    unRegister();
                    scanManager.reScan();
                } else if (isWifiContected(context) == WIFI_CONNECT_FAILED) {

                } else if (isWifiContected(context) == WIFI_CONNECTING) {
                }
            }
        }
    };


    /**
     * 获取WIFI连接状态
     */
    private int isWifiContected(Context context) {
        // Maps the Wi-Fi NetworkInfo detailed state to a status value. For example,
        // OBTAINING_IPADDR gives WIFI_CONNECTING, CONNECTED gives WIFI_CONNECTED, and any other
        // state, such as DISCONNECTED, gives WIFI_CONNECT_FAILED.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mWifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        Log.v(TAG, "isConnectedOrConnecting = " + mWifi.isConnectedOrConnecting());
        Log.d(TAG, "wifiNetworkInfo.getDetailedState() = " + mWifi.getDetailedState());

        if (mWifi.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR ||
                mWifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTING) {
            return WIFI_CONNECTING;
        } else if (mWifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            return WIFI_CONNECTED;
        } else {
            Log.d(TAG, "getDetailedState() == " + mWifi.getDetailedState());
            return WIFI_CONNECT_FAILED;
        }
    }

    /**
     * Returns NetworkInfo.isConnected() for the Wi-Fi network.
     */
    private static boolean isWifiConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 初始化二维码扫描
     */
    private void initQrCodeView() {
        // The preview and overlay start hidden; changeRight shows them when the scan page is
        // selected.
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        captureScanLine = (ImageView) findViewById(R.id.capture_scan_line);
        rlCropView = (RelativeLayout) findViewById(R.id.rl_crop_view);
        rootView = (RelativeLayout) findViewById(R.id.qrRootView);
        surfaceView.setVisibility(View.GONE);
        rootView.setVisibility(View.INVISIBLE);
    }

    public void handleDecode(Result obj) {
        String strResult = obj.getText();
        // split takes a regex, so the bar is escaped. For "CONNECT_SET|a|b", temp[0] is
        // "CONNECT_SET". The checks use contains, so any first field that includes the keyword
        // matches.
        String[] temp = strResult.split("\\|");

        if (temp[0].contains("CONNECT_SET")) {
            // whichQR is set before saveToSharedPreference, and the login below reads its values
            // from AppComm.loginSettings right after the save.
            AppComm.whichQR = 0;
            AppComm.saveToSharedPreference(this, strResult);
            ToastUtil.showSimpleToast(GlassLoginActivity.this, getResources().getString(R.string.glass_read_information_complete), false);
            // The address and password are trimmed and the user name is lowercased and trimmed
            // before doLogin checks them for emptiness.
            doLogin(AppComm.loginSettings.serviceAddress.trim(), AppComm.loginSettings.userName.toLowerCase().trim(), AppComm.loginSettings.password.trim());
        } else if (temp[0].contains("WIFI_SET")) {
            AppComm.whichQR = 1;
            AppComm.saveToSharedPreference(this, strResult);
            ToastUtil.showSimpleToast(GlassLoginActivity.this, getResources().getString(R.string.glass_read_information_complete), false);
            connectWifi();
        } else {
            Toast.makeText(this, getResources().getString(R.string.glass_error_barcode) + obj.getText(), Toast.LENGTH_SHORT).show();
            // An unrecognized code is shown in a toast and scanning restarts, so the user can try
            // again without leaving the page.
            scanManager.reScan();
        }
    }

    /**
     * 该方法用于设置mask的大小，用于调整扫码区域
     */
    private void setViewSize() {
        // Sizes the four masks so the gap between them forms the visible scan window. The sizes
        // come from the screen size stored in AppComm.baseSet and the current orientation.
        int w = AppComm.baseSet.screenWidth;
        int h = AppComm.baseSet.screenHeight;

        int mOrientation = getResources().getConfiguration().orientation;
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) topMask.getLayoutParams();
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) bottomMask.getLayoutParams();
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) leftMask.getLayoutParams();
        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) rigthMask.getLayoutParams();

        switch (mOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                //模拟方框,计算扫描区域
                params1.height = (int) (h * 2f / 5 * 0.4f);
                params2.height = (int) (h * 2f / 5 * 0.6f);

                params3.width = (int) ((w - h * 3f / 5) * 0.8f);
                params4.width = (int) ((w - h * 3f / 5) * 0.2f);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // In portrait, the side masks each take h/5, and top and bottom split w - 3h/5 in
                // a 1:2 ratio.
                params3.width = (int) (h * 1f / 5);
                params4.width = (int) (h * 1f / 5);

                //模拟方框,计算扫描区域
                params1.height = (int) ((w - h * 3f / 5) * (1f / 3));
                params2.height = (int) ((w - h * 3f / 5) * (2f / 3));
                break;
            default:
        }
        // The modified params must be set back on each view so the new sizes are applied.
        topMask.setLayoutParams(params1);
        bottomMask.setLayoutParams(params2);
        leftMask.setLayoutParams(params3);
        rigthMask.setLayoutParams(params4);
    }

    //******************* 下面每个case是收到消息后的处理*******************
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On success, the password-remember flag is saved, and GlassMainActivity is
                // started with doNotLogin so it does not log in again; this activity then
                // finishes.
                case 51001://认证通过
                    if (myProgressDialog != null)
                        myProgressDialog.dismiss();
                    AppComm.loginSettings.isRememberPwd = true;
                    AppComm.loginSettings.Save();
                    Intent intent = new Intent(GlassLoginActivity.this, GlassMainActivity.class);
                    intent.putExtra("doNotLogin",true);
                    GlassLoginActivity.this.startActivity(intent);
                    GlassLoginActivity.this.finish();
                    break;
                case 51002://登录认证不通过

                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    ToastUtil.showSimpleToast(GlassLoginActivity.this, msg.obj.toString(), true);
                    // A failed login also shuts down the base service and restarts scanning, so
                    // the next code can be read.
                    AppComm.exitBaseService();
                    scanManager.reScan();
                    break;
                case 51005:
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    ToastUtil.showSimpleToast(GlassLoginActivity.this, msg.obj.toString(), true);
                    AppComm.exitBaseService();
                    scanManager.reScan();
                    break;
                case 51004:
                    ToastUtil.showSimpleToast(GlassLoginActivity.this, msg.obj.toString(), true);
                    showNotifyDialog(msg.obj.toString());
                    break;
                case 51006:
                    // Shows the keyboard for the form fragment; this is the message that onResume
                    // posts after 800 ms.
                    editLoginFragment.showKeyboard(GlassLoginActivity.this);
                default:
                    break;
            }
        }
    };
    /**
     * Shared by doLogin, which creates and shows it, and mHandler, which dismisses it on the
     * result codes.
     */
    private MyProgressDialog myProgressDialog;
}
