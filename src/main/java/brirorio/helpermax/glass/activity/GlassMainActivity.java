/*
 * Runs the launcher screen for head-mounted glass devices. It pages between contacts, settings and
 * sometimes Bluetooth fragments, and shows Wi-Fi, server, user and video-quality status. Login is
 * requested by sending BaseChannelService a command intent, and the outcome comes back as EventBus
 * codes that onEvent forwards to mHandler on the main thread. A 5-second timer and two broadcast
 * receivers keep the status fields fresh and retry Wi-Fi and login. On some models, settings come
 * from a properties file on external storage. A fast-call key or event opens a WvpChannel meeting,
 * invites the configured user and, on acceptance, launches a meeting activity.
 */
package brirorio.helpermax.glass.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brirorio.helpermaxsdk.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.Subscribe;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.HardwareCheckActivity;
import brirorio.helpermax.activity.MainActivity;
import brirorio.helpermax.activity.MeetingActivityPro;
import brirorio.helpermax.activity.MeetingActivitySE;
import brirorio.helpermax.activity.base.BaseFragmentActivity;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.annotion.RegistNetworkBroadcast;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.glass.activity.fragment.GlassBluetoothFragment;
import brirorio.helpermax.glass.activity.fragment.GlassContactsFragment;
import brirorio.helpermax.glass.activity.fragment.GlassSettingsFragment;
import brirorio.helpermax.glass.barcode.ScanBarcodeActivity;
import brirorio.helpermax.lan.client.ClientManager;
import brirorio.helpermax.service.BaseChannelService;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.FileUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.ScreenUtil;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.dialog.MyProgressDialog;
import brirorio.helpermax.util.tools.Util;
import brirorio.helpermax.widget.CustomViewPager;
import brirorio.helpermax.widget.DownloadPopupWindow;
import brirorio.wvp.messages40.MeetingInviteRequest;
import brirorio.wvp.messages40.MeetingInviteResponse;
import brirorio.wvp.messages40.MeetingStartResponse;
import brirorio.wvp.messages40.WvpMessage;

@BindEventBus
@RegistNetworkBroadcast
public class GlassMainActivity extends BaseFragmentActivity implements View.OnClickListener, WvpChannel.IChannelEventCallback {
    private final static String TAG = "GlassMainActivity";
    /**
     * Message code that mHandler turns into doLogin; onActivityResult posts it one second after
     * stopping the base service.
     */
    private static final int DELAY_LOGIN = 112;

    private ImageView homeIv, settingIv, rightArrowIv, leftArrowIv, customLogoIv;
    private LinearLayout addressListLayout, settingLayout, markLayout;
    private TextView contactsTv,settingTv;
    private TextView wifiTitle,serverAddressTitle,userNameTitle, userStateTitle, videoQualityTitle;
    private TextView wifiTv,serverAddressTv,userNameTv,userNameTv2, userStateTv, videoQualityTv,voiceAssistantTv;

    /**
     * Results of isWifiContected, read only by the RSSI receiver to choose between logging in,
     * reconnecting or just redrawing.
     */
    public static final int WIFI_CONNECTED = 1;
    public static final int WIFI_CONNECT_FAILED = 2;
    public static final int WIFI_CONNECTING = 3;

    private CustomViewPager pager;
    private GlassContactsFragment contactsFragment;
    private GlassSettingsFragment settingsFragment;
    private GlassBluetoothFragment bluetoothFragment;
    private ArrayList<Fragment> fragmentList;
    /**
     * Time of the last back press that did not exit; exit() closes the app only if the next press
     * comes within 2000 ms of it.
     */
    private long lastPressBackBtnTime;
    /**
     * Shared debounce stamp for every view routed through onClick, so clicks on different views
     * within one second also suppress each other.
     */
    long lastClickTimemillis;
    /**
     * Replaced by a fresh Timer in every startRefreshTimer call and set to null by
     * stopRefreshTimer, so it can be null between those calls.
     */
    private Timer userInfoRefreshTimer = new Timer();
    private TimerTask userInfoRefreshTask;

    /**
     * Message codes handled by mHandler: a periodic status refresh posted by the timer task, and a
     * meeting launch posted after a successful invite.
     */
    private static final int RERRESH_USER_INFO = 110;
    private static final int GO_MEETINGSE_ACTIVITY = 111;
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private IntentFilter mWifiIntentFilter;
    private BroadcastReceiver mWifiIntentReceiver;
    /**
     * Set only from the fastCallUser key of the properties file and otherwise null; the key and
     * event paths check it before calling startCall, and later meeting steps rely on that check.
     */
    private String fastCallUserName;
    /**
     * Set when the user asks for contacts while offline; the code 51001 branch of mHandler clears
     * it and then opens the contacts screen, so the request survives the asynchronous login.
     */
    private boolean isGoContacts;
    /**
     * Time of the last accepted startCall; calls within 2000 ms of it are dropped.
     */
    private long lastCallTime;

    /**
     * Keys of the user properties file; writePorperty writes each with the text "null", and
     * loadUserPropertites ignores any key whose value is still "null".
     */
    private String PRO_SERVER_ADDRESS = "serverAddress";
    private String PRO_USERNAME = "userName";
    private String PRO_USERPWD = "userPwd";
    private String PRO_WIFISSID = "wifiSSID";
    private String PRO_WIFIPWD = "wifiPwd";
    private String PRO_RESOLUTION = "resolution";
    private String PRO_ENCRYPT_TYPE = "encryptType";
    private String PRO_FAST_USER = "fastCallUser";
    /**
     * Set only from the otherLogin intent extra; once true, doLogin returns immediately for the
     * life of this activity, so no timer tick or Wi-Fi event can log in again.
     */
    private boolean otherLogin = false;

    /**
     * Taken from the meeting-start response and passed to the meeting activity as an extra.
     */
    String meetingID;

    private MaterialDialog mMaterialDialog;
    private DownloadPopupWindow downloadPopupWindow;

    private RelativeLayout arrowLayout;

    /**
     * Shown by doLogin for the length of a login attempt and dismissed by the 51001 and 51002
     * branches of mHandler.
     */
    private MyProgressDialog myProgressDialog;

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that creates it,
     * here the main thread. Timer, EventBus and channel callbacks post here, so view updates
     * happen on the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs every 5 seconds from the refresh timer. With Wi-Fi up it redraws the
                // status, and setUserInfos may also start a login; without Wi-Fi it only asks
                // AppComm to reconnect.
                case RERRESH_USER_INFO:
                    if (isWifiConnected(GlassMainActivity.this)) {
                        setUserInfos(null);
                    } else {
                        AppComm.connectWifi(GlassMainActivity.this);
                    }
                    break;
                case GO_MEETINGSE_ACTIVITY:
                    goMeetingActivity();
                    break;
                // Code forwarded from onEvent. It closes the progress dialog, marks the status
                // field online, and completes any contacts request made while offline. It then
                // restarts the refresh timer and redraws.
                case 51001:
                    if(myProgressDialog!=null){
                        myProgressDialog.dismiss();
                    }
                    userStateTv.setText(getResources().getString(R.string.glass_setting_useroline));
                    if (isGoContacts) {
                        isGoContacts = false;
                        goToContactsActivity();
                    }
                    startRefreshTimer();
                    setUserInfos(null);
                    break;
                // msg.obj must be non-null because toString is called on it. The text is toasted,
                // the base service is stopped, and the text replaces the display-name field
                // through setUserInfos.
                case 51002:
                    if(myProgressDialog!=null){
                        myProgressDialog.dismiss();
                    }
                    ToastUtil.showSimpleToast(GlassMainActivity.this,msg.obj.toString(),true);
                    AppComm.exitBaseService();
                    setUserInfos(msg.obj.toString());
                    LogUtil.e(TAG, "LOGIN ERROR"+msg.obj.toString());
                    break;
                case DELAY_LOGIN:
                    doLogin();
                    break;
                // Codes 600 and 601 only switch the status label; the next setUserInfos call
                // rewrites it from AppComm.isOnline.
                case 600:
                    userStateTv.setText(getResources().getString(R.string.glass_setting_useroffline));
                    break;
                case 601:
                    userStateTv.setText(getResources().getString(R.string.glass_setting_useroline));
                    break;
                // Code 51004 only shows its text as a toast.
                case 51004:
                    ToastUtil.showSimpleToast(GlassMainActivity.this,msg.obj.toString(),true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    @SuppressLint("WifiManagerLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On TYJS models the window keeps the screen on and turns it on when the activity shows.
        if (DeviceModelUtil.isModelTYJS() || DeviceModelUtil.isModelTYJS2()) {
            Window window = getWindow();
            int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            window.addFlags(flags);
        }

        // On SFG_400 and JIMO, startFlyTec switches the voice assistant flag on the first time and
        // starts the service for it.
        if (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isMODEL_JIMO()) {
            startFlyTec();
        }

        LogUtil.e(TAG, "GlassMainAC oncreate");
        // The dialog must exist before any later step in onCreate calls doLogin, because doLogin
        // shows it unconditionally.
        myProgressDialog = MyProgressDialog.getInstance(this);
        setContentView(R.layout.glass_activity_launcher);

        // HANLANG and TYJS2 take their settings from the properties file before anything else. The
        // file loader sets wifiSettings.isSettingChanged, which the Wi-Fi decision further down
        // reads. These models also get a fixed audio encode type of 3, upload mode 0 and the LAN
        // client.
        if (DeviceModelUtil.isModelHANLANG() || DeviceModelUtil.isModelTYJS2()) {
            loadUserPropertites(Environment.getExternalStorageDirectory()+"/brirorio/user/userinfo.txt");
            AppComm.audioSettings.audioEncodeType =3;
            AppComm.baseSet.uploadMode = 0;
            AppComm.baseSet.Save();
            AppComm.audioSettings.Save();
            startClientService();
        } else if (DeviceModelUtil.isModelM300()) {
            AppComm.audioSettings.audioEncodeType = 30;
            AppComm.audioSettings.Save();
            AppComm.baseSet.uploadMode = 0;
            AppComm.baseSet.Save();
        } else {
            LogUtil.e(TAG, "未加载配置文件，ishanlang=" + DeviceModelUtil.isModelHANLANG()
                    + "istyjs=" + DeviceModelUtil.isModelTYJS2()
                    + "model=" + Build.MODEL);
        }

        // Opens the hardware check screen on every launch until the is_hard_ware_checked
        // preference is true; M100 and HANLANG never show it.
        if (!SharedPreferencesManager.getBoolean("is_hard_ware_checked", false) && !DeviceModelUtil.isModelM100() && !DeviceModelUtil.isModelHANLANG()) {
            Intent settingIntent = new Intent(GlassMainActivity.this, HardwareCheckActivity.class);
            startActivity(settingIntent);
        }

        // Picks the video coding form per model and saves it; models other than M100, BT350 and
        // G200 keep whatever value was stored.
        if (DeviceModelUtil.isModelM100()) {
            AppComm.videoSetting.codingForm = 0;
            AppComm.videoSetting.save();
        } else if (DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200()) {
            AppComm.videoSetting.codingForm = 1;
            AppComm.videoSetting.save();
        }

        // This Wi-Fi state receiver is always registered here and always unregistered in
        // onDestroy. It is separate from the RSSI receiver that register() adds for two models
        // only.
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifiIntentFilter = new IntentFilter();
        mWifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mWifiIntentReceiver = new WifiIntentReceiver();
        registerReceiver(mWifiIntentReceiver, mWifiIntentFilter);
        homeIv = ((ImageView) findViewById(R.id.homeIv));
        settingIv = ((ImageView) findViewById(R.id.settingIv));
        addressListLayout = ((LinearLayout) findViewById(R.id.addressListLayout));
        settingLayout = ((LinearLayout) findViewById(R.id.settingLayout));
        homeIv.setOnClickListener(this);
        settingIv.setOnClickListener(this);
        addressListLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        contactsTv = ((TextView) findViewById(R.id.contactsTv));
        settingTv = ((TextView) findViewById(R.id.settingTv));
        contactsTv.setOnClickListener(this);
        settingTv.setOnClickListener(this);
        wifiTitle = ((TextView) findViewById(R.id.wifiTitle));
        serverAddressTitle = ((TextView) findViewById(R.id.serverAddressTitle));
        userNameTitle = ((TextView) findViewById(R.id.userNameTitle));
        userStateTitle = ((TextView) findViewById(R.id.userStateTitle));
        videoQualityTitle = ((TextView) findViewById(R.id.videoQualityTitle));
        wifiTv = ((TextView) findViewById(R.id.wifiTv));
        serverAddressTv = ((TextView) findViewById(R.id.serverAddressTv));
        userNameTv = ((TextView) findViewById(R.id.userNameTv));
        userNameTv2 = (TextView) findViewById(R.id.user_name_tv);
        userStateTv = ((TextView) findViewById(R.id.userStateTv));
        videoQualityTv = ((TextView) findViewById(R.id.videoQualityTv));
        // Starts as offline; later handler messages and setUserInfos replace it.
        userStateTv.setText(getResources().getString(R.string.glass_setting_useroffline));

        rightArrowIv=(ImageView)findViewById(R.id.right_arrow);
        leftArrowIv=(ImageView)findViewById(R.id.left_arrow);
        customLogoIv=(ImageView)findViewById(R.id.iv_custom_logo);
        rightArrowIv.setOnClickListener(this);
        leftArrowIv.setOnClickListener(this);
        markLayout=(LinearLayout)findViewById(R.id.mark_layout);
        arrowLayout=(RelativeLayout)findViewById(R.id.arrow_layout);
        voiceAssistantTv = (TextView) findViewById(R.id.voiceAssistantTv);

        if (AppComm.baseSet.isVoiceAssistantOpen) {
            voiceAssistantTv.setVisibility(View.VISIBLE);
        } else {
            voiceAssistantTv.setVisibility(View.GONE);
        }

        // Only BT350 and G200 show the left and right arrow views.
        if (DeviceModelUtil.isModelBT350() || DeviceModelUtil.isModelG200()) {
            arrowLayout.setVisibility(View.VISIBLE);
        }

        // Skips the connect only when settings are unchanged and either Wi-Fi is already connected
        // or no SSID is stored. For example, with unchanged settings, no connection and SSID
        // "lab", it connects. The flag is cleared and saved first, so the next launch connects
        // again only if the file changes again.
        if (DeviceModelUtil.isModelHANLANG() || DeviceModelUtil.isModelTYJS2()) {
            if (!AppComm.wifiSettings.isSettingChanged && (isWifiConnected(this) || (AppComm.wifiSettings.SSID == null || "".equals(AppComm.wifiSettings.SSID)))) {
                LogUtil.e(TAG, "未执行wifi连接操作," +
                        "issettingChanged:" + AppComm.wifiSettings.isSettingChanged +
                        "iswificonnected" + isWifiConnected(this) +
                        "ssid:" + AppComm.wifiSettings.SSID);
            } else {
                LogUtil.e(TAG, "CONNECT WIFI");
                AppComm.wifiSettings.isSettingChanged = false;
                AppComm.wifiSettings.Save();
                AppComm.connectWifi(this);
            }

            // Only these models watch RSSI changes and start the refresh timer right away; other
            // models start it in onResume when online or after a successful login.
            register();
            startRefreshTimer();
        }

        // When launched because the account logged in elsewhere, the screen shows that state, and
        // dialog 40172's confirm button stops the service and finishes. Because otherLogin stays
        // true, no automatic login is tried.
        if (getIntent().getBooleanExtra("otherLogin", false)) {
            otherLogin = true;
            userStateTv.setText(getResources().getString(R.string.login_account_elsewhere));
            ToastUtil.showSimpleToast(this, getResources().getString(R.string.login_account_elsewhere), true);
            showErrorDialog(40172, getResources().getString(R.string.login_account_elsewhere));
        } else {
            //保存了账号密码，且没有退出时自动登录
            if (null != AppComm.loginSettings.serviceAddress && !getIntent().getBooleanExtra("doNotLogin", false)) {
                doLogin();
            } else if (null == AppComm.loginSettings.serviceAddress) {
                ToastUtil.showSimpleToast(this, getResources().getString(R.string.glass_notify_no_user_info), true);
            }
        }
        // Must run after the title and value views are found, since it sets their sizes directly.
        setTextSize();

        // initFragments fills fragmentList and adds one indicator dot per fragment. It must run
        // before the adapter is built from that list and before dot 0 is selected below.
        initFragments();
        FragmentPagerAdapter pagerAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fragmentList);
        pager = (CustomViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // A limit of 2 keeps every page of the at most three pages alive, so swiping never
        // recreates a fragment.
        pager.setOffscreenPageLimit(2);
        pager.setOnPageChangeListener(pageChange);
        pager.setCurrentItem(0);
        markLayout.getChildAt(0).setSelected(true);

        if (Defines.APP_MODE == 80104) {
            customLogoIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called only for HANLANG and TYJS2 during onCreate; it just initialises the ClientManager
     * singleton.
     */
    private void startClientService() {
        ClientManager.getInstance().init();
        Log.e(TAG, "startClientService");
    }

    /**
     * Chooses one pixel dimension for the title and value text from the login device model.
     * Unlisted models fall back to the screen density bucket from ScreenUtil (0 to 4). A bucket
     * outside that range leaves textSize at 0.
     */
    private void setTextSize() {
        float textSize=0;
        switch (AppComm.loginSettings.deviceModelType) {
            case DeviceModelUtil.MODEL_GLXSS:
            case DeviceModelUtil.MODEL_REALWEAR:
                getResources().getDimension(R.dimen.realwear_launcher_txt_size);
            case DeviceModelUtil.MODEL_BT300:
            case DeviceModelUtil.MODEL_BT350:
                textSize=getResources().getDimension(R.dimen.BT350_launcher_txt_size);
                break;
            case DeviceModelUtil.MODEL_XLOONG:
            case DeviceModelUtil.MODEL_XLOONG_SINGLE:
                textSize=getResources().getDimension(R.dimen.madgaze_launcher_txt_size);
                break;
            case DeviceModelUtil.MODEL_M100:
                textSize=getResources().getDimension(R.dimen.m100_launcher_txt_size);
                break;
            default:
                int dpiType=ScreenUtil.getDpiType(this);
                switch (dpiType){
                    case 0:
                        textSize=getResources().getDimension(R.dimen.mdpi_txt_size);
                        break;
                    case 1:
                        textSize=getResources().getDimension(R.dimen.hdpi_txt_size);
                        break;
                    case 2:
                        textSize=getResources().getDimension(R.dimen.xhdpi_txt_size);
                        break;
                    case 3:
                        textSize=getResources().getDimension(R.dimen.xxhdpi_txt_size);
                        break;
                    case 4:
                        textSize=getResources().getDimension(R.dimen.xxxhdpi_txt_size);
                        break;
                }
                break;
        }

        // Only the five title/value pairs are resized; userNameTv2 and voiceAssistantTv keep their
        // layout size.
        wifiTitle.setTextSize(textSize);
        wifiTv.setTextSize(textSize);
        serverAddressTitle.setTextSize(textSize);
        serverAddressTv.setTextSize(textSize);
        userNameTitle.setTextSize(textSize);
        userNameTv.setTextSize(textSize);
        userStateTitle.setTextSize(textSize);
        userStateTv.setTextSize(textSize);
        videoQualityTitle.setTextSize(textSize);
        videoQualityTv.setTextSize(textSize);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every return to the screen; when offline, setUserInfos also starts a login
        // attempt if credentials are stored.
        setUserInfos(null);
        if (AppComm.isOnline) {
            startRefreshTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.e(TAG, "onpause");
    }

    /**
     * Stops any running timer first, so calls from onCreate, onResume and a successful login never
     * stack two refresh loops. A new Timer is needed because a cancelled java.util.Timer cannot
     * schedule again. The first tick is immediate and then every 5000 ms, and the task only posts
     * to mHandler because it runs on the timer thread.
     */
    private void startRefreshTimer(){
        stopRefreshTimer();
        userInfoRefreshTimer = new Timer();
        userInfoRefreshTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(RERRESH_USER_INFO);
                LogUtil.e(TAG, "TIMER REFRESH");
            }
        };
        userInfoRefreshTimer.schedule(userInfoRefreshTask, 0, 5000);
    }

    /**
     * Null-checked and idempotent, so it can run from onDestroy and from event 1002 in any order.
     */
    private void stopRefreshTimer(){
        if (null != userInfoRefreshTask) {
            userInfoRefreshTask.cancel();
            userInfoRefreshTask = null;
        }

        if (null != userInfoRefreshTimer) {
            userInfoRefreshTimer.cancel();
            userInfoRefreshTimer = null;
            LogUtil.e(TAG, "TIMER STOP");
        }
    }

    /**
     * Reacts to Wi-Fi adapter state changes. When the extra is missing, the default 0 equals
     * WIFI_STATE_DISABLING, so such an intent only logs. Disabled triggers a reconnect; enabled
     * triggers a login when offline and shows the SSID once a connection exists.
     */
    private class WifiIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)){
                case WifiManager.WIFI_STATE_DISABLED:
                    LogUtil.e(TAG, "WIFI STATUS : WIFI_STATE_DISABLED");
                    AppComm.connectWifi(context);
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    LogUtil.e(TAG, "WIFI STATUS : WIFI_STATE_DISABLING");
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    LogUtil.e(TAG, "WIFI STATUS : WIFI_STATE_ENABLED");
                    if (!AppComm.isOnline) {
                        doLogin();
                    }

                    if (isWifiConnected(GlassMainActivity.this)) {
                        wifiInfo = wifiManager.getConnectionInfo();
                        wifiTv.setText(wifiInfo.getSSID());
                        LogUtil.e(TAG, "WIFI连接成功，执行登录"+AppComm.isOnline);
                    }
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    LogUtil.e(TAG, "WIFI STATUS : WIFI_STATE_ENABLING");
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    LogUtil.e(TAG, "WIFI STATUS : WIFI_STATE_UNKNOWN");
                    break;
            }
        }
    }

    /**
     * Redraws every status field from AppComm. A non-null info is shown in the display-name field
     * instead of the name, and also suppresses the login attempt. With null info while offline, it
     * calls doLogin, which is how each timer tick retries the login.
     */
    private void setUserInfos(String info){
        wifiInfo = wifiManager.getConnectionInfo();
        if (null == AppComm.loginSettings.serviceAddress) {
            serverAddressTv.setText("--");
            userNameTv.setText("--");
            videoQualityTv.setText("--");
            userNameTv2.setText("--");
        } else {
            serverAddressTv.setText(AppComm.loginSettings.serviceAddress);
            userNameTv.setText(AppComm.loginSettings.userName);

            if (null != info) {
                userNameTv2.setText(info);
            } else if (!AppComm.isOnline){
                doLogin();
            } else {
                // When the display name differs from the account name both are shown, e.g.
                // displayName "Ann" and userName "ann01" give "Ann(ann01)". userName must be
                // non-null here because equals is called on it.
                if (!AppComm.loginSettings.userName.equals(AppComm.loginSettings.displayName)) {
                    userNameTv2.setText(AppComm.loginSettings.displayName +"("+AppComm.loginSettings.userName+")");
                } else {
                    userNameTv2.setText(AppComm.loginSettings.displayName);
                }
            }

            // Only qualities 0 to 2 have labels; 3, which the properties loader can set, and any
            // other value leave the field empty.
            String videoQuality="";
            switch(AppComm.videoSetting.videoQulity){
                case 0:
                    videoQuality=getResources().getString(R.string.low);
                    break;
                case 1:
                    videoQuality=getResources().getString(R.string.normal);
                    break;
                case 2:
                    videoQuality=getResources().getString(R.string.high);
                    break;
            }

            videoQualityTv.setText(videoQuality);
        }

        // A null SSID or one starting with "0x" is shown as disconnected rather than as a network
        // name.
        if (wifiInfo != null && wifiInfo.getSSID() != null && !wifiInfo.getSSID().startsWith("0x")) {
            wifiTv.setText(wifiInfo.getSSID());
        } else {
            wifiTv.setText(getResources().getString(R.string.glass_wifi_disconnect));
        }

        // Always rewrites the status label from AppComm.isOnline, replacing whatever a handler
        // message set earlier.
        if(AppComm.isOnline){
            userStateTv.setText(getResources().getString(R.string.user_online));
        } else {
            userStateTv.setText(getResources().getString(R.string.user_offline));
        }
    }

    @Override
    public void onClick(View v) {
        // One-second debounce across all views: clicks at 0 ms and 1200 ms are handled, one at 600
        // ms is ignored. The arrow views reach this method but match no branch, so they only
        // update the stamp.
        if (System.currentTimeMillis()-lastClickTimemillis<1000){
            return;
        }

        lastClickTimemillis=System.currentTimeMillis();
        int id = v.getId();
        // Opens contacts when online. Otherwise it records the request and logs in, and the code
        // 51001 branch opens contacts once the login succeeds.
        if (id == R.id.homeIv || id == R.id.contactsTv || id == R.id.addressListLayout) {
            if (AppComm.isOnline) {
                goToContactsActivity();
            } else {
                isGoContacts = true;
                doLogin();
            }
        } else if (id == R.id.settingIv || id == R.id.settingLayout) {
            startCaptureActivity();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtil.e(TAG, "KEYCODE = " + keyCode);
        switch (keyCode) {
            // Back is consumed here so exit() can require a second press.
            case KeyEvent.KEYCODE_BACK:
                exit();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys make a fast call only on TYJS2 when no MeetingActivitySE instance
                // exists. The key still falls through to the default handling, so volume also
                // changes.
                if (DeviceModelUtil.isModelTYJS2()) {
                    if (MeetingActivitySE.meetingActivitySE == null) {
                        if(!AppComm.isOnline){
                            doLogin();
                        }

                        // doLogin just above is asynchronous, so startCall may run before the
                        // login finishes.
                        if (null != fastCallUserName) {
                            String targetName = fastCallUserName;
                            startCall(targetName, targetName, Util.getMd5(targetName.toLowerCase()), 2);
                        }
                    }
                }
                break;
            // Camera, enter and D-pad centre act as confirm on the current page and are consumed.
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                okAction();
                return true;
            // D-pad down closes the download popup, if any, and still passes the key on.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                dismissDownloadDilaog();
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.e(TAG, "KEYCODE = " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The RSSI receiver is unregistered through the state guard, so this is a no-op on models
        // where register() never ran. The Wi-Fi receiver is unregistered directly because onCreate
        // always registers it.
        stopRefreshTimer();
        unRegister();
        unregisterReceiver(mWifiIntentReceiver);
        Log.e(TAG, "glass mainactivity ondestory");
    }

    private void exit(){
        // Exits on a second back press within 2000 ms, or on the first press for M300 and M100.
        // For example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms show
        // the hint twice. M100 also clears the stored owner and group.
        if ((System.currentTimeMillis()-lastPressBackBtnTime)<2000||DeviceModelUtil.isModelM300()|| DeviceModelUtil.isModelM100()) {
            AppComm.exitBaseService();
            if (DeviceModelUtil.isModelM100()) {
                SharedPreferencesManager.putString("ownerID", null);
                SharedPreferencesManager.putString("groupName", null);
            }
            finish();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notify_twice_back_close), Toast.LENGTH_SHORT).show();
            lastPressBackBtnTime=System.currentTimeMillis();
        }
    }

    /**
     * Does nothing on TYJS, after an other-login launch, or when already online. The result comes
     * back asynchronously as an EventBus code handled in onEvent.
     */
    private void doLogin(){
        if (DeviceModelUtil.isModelTYJS() || otherLogin) {
            return;
        }

        LogUtil.e(TAG, "登录doLogin()");
        if(AppComm.isOnline){
            return;
        }
        // Server address, user name and password must all be non-null; any null one gives a toast
        // instead of a request.
        if(null!= AppComm.loginSettings.serviceAddress&&null!= AppComm.loginSettings.userName&&null!= AppComm.loginSettings.password){
            myProgressDialog.show(this,getResources().getString(R.string.request_time_out),true);
            // If the progress dialog times out, the base service is stopped, so a later attempt
            // starts from a stopped service.
            myProgressDialog.setmTimeOutListener(new MyProgressDialog.TimeOutListener() {
                @Override
                public void onTimeOut(String message) {
                    AppComm.exitBaseService();
                }
            });
            letServiceDoLogin();
        } else {
            ToastUtil.showSimpleToast(this, getResources().getString(R.string.glass_notify_no_user_info), true);
        }
    }

    private void goToContactsActivity(){
        // HANLANG and TYJS2 never leave the home screen for contacts, which also makes the pending
        // contacts request a no-op there.
        if (DeviceModelUtil.isModelHANLANG() || DeviceModelUtil.isModelTYJS2()) {
            return;
        }

        // Touchpad glasses and ROCKCHIP use the phone-style MainActivity; every other model gets
        // the glass group list.
        if (DeviceModelUtil.isTouchPadGlass() || DeviceModelUtil.isModelROCKCHIP()) {
            Intent intent =new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            Intent intent =new Intent(this, GlassGroupListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Sends command 300 with the account name trimmed and lower-cased, e.g. " Bob " becomes "bob".
     * The address and password are trimmed but keep their case. All three must be non-null, which
     * doLogin checks first.
     */
    private void letServiceDoLogin(){
        Intent intent = new Intent(this, BaseChannelService.class);
        intent.putExtra("command", 300);
        intent.putExtra("userName", AppComm.loginSettings.userName.toLowerCase().trim());
        intent.putExtra("ipAddress", AppComm.loginSettings.serviceAddress.trim());
        intent.putExtra("pwd", AppComm.loginSettings.password.trim());
        startService(intent);
    }

    @Subscribe
    public void onEvent(EventBusMsg<String> msg) {
        int eventCode=msg.getCode();
        String content = msg.getMessage();
        // A Message is built for every event but used only by the three forwarded codes.
        Message message = new Message();
        switch (eventCode) {
            // Code 7 shows a plain notice dialog, and code 9 shows the new-version dialog, whose
            // content must be "url|text".
            case 7:
                showErrorDialog(40168, content);
                break;
            case 9:
                showErrorDialog(40171, content);
                break;
            case 102:
                doLogin();
                break;
            // Code 1002 stops the periodic refresh; the timer restarts on the next onResume while
            // online or after the next successful login.
            case 1002:
                stopRefreshTimer();
                break;
            case 3000:
                voiceAssistantTv.setText("语音识别引擎异常");
                break;
            case 51001:
            case 51002:
            case 51004:
                message.what = eventCode;
                message.obj = content;
                mHandler.sendMessage(message);
                break;
            // Code 52000 is the HANLANG counterpart of the TYJS2 volume-key fast call, skipped
            // while a MeetingActivitySE instance exists.
            case 52000:
                if (DeviceModelUtil.isModelHANLANG()) {
                    if (null != MeetingActivitySE.meetingActivitySE){
                        return;
                    }

                    if(!AppComm.isOnline){
                        doLogin();
                    }

                    if (null != fastCallUserName) {
                        String targetName = fastCallUserName;
                        startCall(targetName, targetName, Util.getMd5(targetName.toLowerCase()), 2);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts to the scan screen's settings result whatever the request code. For whichQR 0 it
        // stops the service and logs in again one second later through DELAY_LOGIN. Otherwise it
        // only reconnects Wi-Fi, and the Wi-Fi receivers then drive the login.
        if (resultCode == ScanBarcodeActivity.RESULT_SETTINGS_READ) {
            setUserInfos(null);
            if (AppComm.whichQR == 0) {
                AppComm.exitBaseService();
                mHandler.sendEmptyMessageDelayed(DELAY_LOGIN, 1000);
            } else {
                AppComm.connectWifi(this);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touchpad glasses and device model type 25 use normal touch dispatch; all other models
        // read the screen as a swipe pad.
        if(DeviceModelUtil.isTouchPadGlass()||AppComm.loginSettings.deviceModelType==25){
            return super.dispatchTouchEvent(ev);
        }
        // DOWN, MOVE and UP are consumed, so child views never see them. For example, down at x=50
        // and up at x=200 gives moveX=150, which goes to the previous page. A tap with no MOVE
        // keeps both deltas at the 0 set on DOWN and counts as confirm, except on MADGAZE,
        // TopVision and Glxss.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moveX = 0;
                moveY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = ev.getY() - downY;
                moveX = ev.getX() - downX;
                break;
            case MotionEvent.ACTION_UP:
                if(moveX > 100){
                    leftSelect();
                }else if(moveX < -100){
                    rightSelect();
                }else if(moveY < 100&&moveY>-100){
                    if (!DeviceModelUtil.isModelMADGAZE()&&!DeviceModelUtil.isModelTopVision()&&!DeviceModelUtil.isModelGlxss()) {
                        okAction();
                    }
                }
                break;
            default:
                return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    /**
     * menu split function
     */
    float downX,downY,moveX,moveY;

    /**
     * Moves one page forward and stops at the last page; the page listener then moves the selected
     * dot.
     */
    private void rightSelect(){
        int curItemPosition=pager.getCurrentItem();
        if(curItemPosition<fragmentList.size()-1){
            curItemPosition++;
            pager.setCurrentItem(curItemPosition);
        }
    }

    /**
     * Moves one page back and stops at page 0.
     */
    private void leftSelect(){
        int curItemPosition=pager.getCurrentItem();
        if(curItemPosition>0){
            curItemPosition--;
            pager.setCurrentItem(curItemPosition);
        }
    }

    /**
     * Confirm acts on the current page index. Page 2 exists only when initFragments added the
     * Bluetooth fragment.
     */
    public void okAction(){
        int curPagePosition=pager.getCurrentItem();
        switch (curPagePosition){
            case 0:
                if (AppComm.isOnline) {
                    goToContactsActivity();
                } else {
                    isGoContacts = true;
                    doLogin();
                }
                break;
            case 1:
                startCaptureActivity();
                break;
            case 2:
                Intent intent=new Intent(this, GlassBluetoothListActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Request code 60100 is not checked on return; onActivityResult looks only at the result code.
     */
    public void startCaptureActivity() {
        Intent in = new Intent(this, ScanBarcodeActivity.class);
        in.putExtra("title", getResources().getString(R.string.glass_account_setting));
        startActivityForResult(in, 60100);
    }

    /**
     * Registration state of the RSSI receiver. unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered, so the state stops a double register or unregister.
     */
    private final int STATE_REGISTRING = 1;
    private final int STATE_REGISTERED = 2;
    private final int STATE_UNREGISTERING = 3;
    private final int STATE_UNREGISTERED = 4;
    private int mHaveRegister = STATE_UNREGISTERED;

    private synchronized void register() {
        if (mHaveRegister != STATE_REGISTRING && mHaveRegister != STATE_REGISTERED) {
            mHaveRegister = STATE_REGISTRING;
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            registerReceiver(mBroadcastReceiver, filter);
            mHaveRegister = STATE_REGISTERED;
        }
    }

    private synchronized void unRegister() {
        Log.v(TAG, "unRegister() ##mHaveRegister = " + mHaveRegister);
        if (mHaveRegister != STATE_UNREGISTERED && mHaveRegister != STATE_UNREGISTERING) {
            mHaveRegister = STATE_UNREGISTERING;
            unregisterReceiver(mBroadcastReceiver);
            mHaveRegister = STATE_UNREGISTERED;
        }
    }

    /**
     * On each RSSI change the current Wi-Fi state decides the action: connected means log in and
     * show the verifying text, failed means reconnect, and connecting means redraw. Passing
     * non-null text to setUserInfos keeps it from starting a second login.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                Log.d(TAG, "RSSI changed");
                Log.d(TAG, " intent is " + WifiManager.RSSI_CHANGED_ACTION);
                // isWifiContected is called again in each branch, so each test reads the current
                // state rather than one snapshot.
                if(isWifiContected(context) == WIFI_CONNECTED){
                    LogUtil.e(TAG,"联网成功，执行登陆");
                    doLogin();
                    setUserInfos(getResources().getString(R.string.verifying_login));
                } else if(isWifiContected(context) == WIFI_CONNECT_FAILED){
                    LogUtil.e(TAG, "联网失败WIFI_CONNECT_FAILED");
                    AppComm.connectWifi(GlassMainActivity.this);

                } else if (isWifiContected(context) == WIFI_CONNECTING) {
                    setUserInfos(null);
                    LogUtil.e(TAG, "正在联网WIFI_CONNECTING");
                }
            }
        }


    };

    /**
     * Maps Wi-Fi detailed states onto the three WIFI_ constants. Only OBTAINING_IPADDR and
     * CONNECTING count as connecting, and only CONNECTED as connected. Every other state, such as
     * AUTHENTICATING or DISCONNECTED, is reported as failed.
     */
    private int isWifiContected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        Log.v(TAG, "isConnectedOrConnecting = " + wifiNetworkInfo.isConnectedOrConnecting());
        Log.d(TAG, "wifiNetworkInfo.getDetailedState() = " + wifiNetworkInfo.getDetailedState());
        if (wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR || wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTING) {
            return WIFI_CONNECTING;
        } else if (wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            return WIFI_CONNECTED;
        } else {
            Log.d(TAG, "getDetailedState() == " + wifiNetworkInfo.getDetailedState());
            return WIFI_CONNECT_FAILED;
        }
    }

    /**
     * True only for a fully connected Wi-Fi network, not one still connecting.
     */
    private static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifiNetworkInfo.isConnected()) {
            return true;
        }

        return false;
    }

    private void loadUserPropertites(String fileName){
        // When the file is missing, the directory and file are created and a template with every
        // key set to "null" is written; no settings change on that run.
        if(!FileUtil.isFileExist(fileName)){
            createUserPropertyFile();
            writePorperty(fileName);
            LogUtil.e(TAG, "配置文件不存在");
        }else{
            Properties prop=new Properties();
            try {
                InputStream inputStream = new BufferedInputStream(new FileInputStream(fileName));
                prop.load(inputStream);
                for(String key:prop.stringPropertyNames()){
                    // Each known key is applied only when its value is not the text "null", so
                    // unedited template entries leave stored settings as they are.
                    if(key.equals(PRO_SERVER_ADDRESS)&&!"null".equals(prop.get(key))){
                        AppComm.loginSettings.serviceAddress=prop.getProperty(key).trim();
                        LogUtil.e(TAG,"serverAddress"+AppComm.loginSettings.serviceAddress);
                    }else if(key.equals(PRO_USERNAME)&&!"null".equals(prop.get(key))){
                        AppComm.loginSettings.userName=prop.getProperty(key).trim();
                        LogUtil.e(TAG,"userName"+AppComm.loginSettings.userName);
                    }else if(key.equals(PRO_USERPWD)&&!"null".equals(prop.get(key))){
                        AppComm.loginSettings.password=prop.getProperty(key).trim();
                        LogUtil.e(TAG, "userPWD set");
                    }else if(key.equals(PRO_WIFISSID)&&!"null".equals(prop.get(key))){
                        // The SSID and the password mark isSettingChanged only when they differ
                        // from the stored value; onCreate reads that flag to decide whether to
                        // reconnect.
                        if (null != AppComm.wifiSettings.SSID&&AppComm.wifiSettings.SSID.equals(prop.getProperty(key))) {
                            LogUtil.e(TAG, "wifiSSID未改变:"+(null==AppComm.wifiSettings.SSID));
                        } else {
                            AppComm.wifiSettings.SSID = prop.getProperty(key).trim();
                            AppComm.wifiSettings.isSettingChanged = true;
                            LogUtil.e(TAG, "wifiSSID改变:"+(null==AppComm.wifiSettings.SSID));
                        }
                    }else if(key.equals(PRO_WIFIPWD)&&!"null".equals(prop.get(key))){
                        if (null != AppComm.wifiSettings.wifiPassword&&AppComm.wifiSettings.wifiPassword.equals(prop.getProperty(key))) {
                            LogUtil.e(TAG, "wifipwd未改变:"+(null==AppComm.wifiSettings.wifiPassword));
                        } else {
                            AppComm.wifiSettings.wifiPassword = prop.getProperty(key).trim();
                            AppComm.wifiSettings.isSettingChanged = true;
                        }
                    }else if(key.equals(PRO_RESOLUTION)&&!"null".equals(prop.get(key))){
                        // Resolution values 0 to 3 are copied as they are and others are ignored.
                        // A non-numeric value throws, which the outer catch takes, skipping the
                        // remaining keys and every Save below.
                        switch (Integer.parseInt(prop.getProperty(key))) {
                            case 0:
                                AppComm.videoSetting.videoQulity = 0;
                                break;
                            case 1:
                                AppComm.videoSetting.videoQulity = 1;
                                break;
                            case 2:
                                AppComm.videoSetting.videoQulity = 2;
                                break;
                            case 3:
                                AppComm.videoSetting.videoQulity = 3;
                                break;
                        }
                    }else if(key.equals(PRO_ENCRYPT_TYPE)&&!"null".equals(prop.get(key))){
                        // Maps file values to stored encryption types: 0 to 0, 1 to 11, 2 to 255;
                        // other numbers change nothing.
                        switch (Integer.parseInt(prop.getProperty(key))) {
                            case 0:
                                AppComm.baseSet.encryptionType = 0;
                                break;
                            case 1:
                                AppComm.baseSet.encryptionType = 11;
                                break;
                            case 2:
                                AppComm.baseSet.encryptionType = 255;
                                break;
                        }
                    }else if (key.equals(PRO_FAST_USER)&&!"null".equals(prop.get(key))) {
                        String userName=prop.getProperty(key).trim();
                        // trim already removes tabs at the ends, so this strips inner tabs, e.g.
                        // "bo\tb" becomes "bob".
                        if (userName.contains("\t")) {
                            userName=userName.replace("\t", "");
                        }

                        fastCallUserName=userName;
                    }

                    // passwords are not written to the log
                    String logValue = (key.equals(PRO_USERPWD) || key.equals(PRO_WIFIPWD)) ? "***" : prop.getProperty(key);
                    LogUtil.e(TAG, key + "::" + logValue);
                }
                inputStream.close();

                // All four settings objects are saved after the loop, even when no key changed.
                AppComm.loginSettings.Save();
                AppComm.videoSetting.save();
                AppComm.baseSet.Save();
                AppComm.wifiSettings.Save();
            } catch (Exception ex) {
                System.out.println(ex);
            }
        }
    }

    /**
     * Opens in append mode, but it runs only right after the file was created, so the template is
     * the whole content. Properties.store also writes the comment and a timestamp line.
     */
    private void writePorperty(String fileName){
        Properties prop=new Properties();
        try {
            FileOutputStream oFile = new FileOutputStream(fileName, true);//true表示追加打开
            prop.setProperty(PRO_SERVER_ADDRESS, "null");
            prop.setProperty(PRO_USERNAME, "null");
            prop.setProperty(PRO_USERPWD, "null");
            prop.setProperty(PRO_WIFISSID, "null");
            prop.setProperty(PRO_WIFIPWD, "null");
            prop.setProperty(PRO_RESOLUTION, "null");
            prop.setProperty(PRO_ENCRYPT_TYPE, "null");
            prop.setProperty(PRO_FAST_USER, "null");
            prop.store(oFile, "The Helpermax Property File");
            oFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the user directory and empty file if absent; failures are only printed, and the
     * template write that follows then fails in its own catch.
     */
    private void createUserPropertyFile(){
        File fileDirs=new File(Environment.getExternalStorageDirectory() + "/brirorio/user/");
        if(!fileDirs.exists()){
            fileDirs.mkdirs();
        }

        File file=new File(Environment.getExternalStorageDirectory() + "/brirorio/user/userinfo.txt");
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the meeting channel on a background thread, with this activity as the callback.
     * Failures are only printed, so the user sees nothing when the start fails.
     */
    private void meetingStart() {
        new Thread() {
            @Override
            public void run() {
                try {
                    meetingChannel = AppComm.newCoreUtil.meetingStart(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort,
                            AppComm.loginSettings.userID, AppComm.loginSettings.userID, 0, GlassMainActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    WvpChannel meetingChannel;

    @Override
    public void onClosed(WvpChannel channel, int reason) {

    }

    @Override
    public void onError(WvpChannel channel, Exception e) {

    }

    @Override
    public void onReadMessage(WvpChannel channel, WvpMessage msg) {
        // Replies arrive through the channel callback, so UI work is posted through runOnUiThread
        // or mHandler.
        switch (msg.messageType) {
            case 1072:
                MeetingStartResponse res = (MeetingStartResponse) msg;
                meetingID = res.meetingID;
                // A start result of 1 sends an invite to the MD5 of the lower-cased fast-call name
                // with target device type 2. Any other result sends nothing and leaves the channel
                // open.
                if (res.resultCode == 1) {
                    MeetingInviteRequest request = new MeetingInviteRequest();
                    request.sourceDeviceType = AppComm.loginSettings.deviceType;
                    request.sourceUserDisplayName = AppComm.loginSettings.userName;
                    request.sourceUserID = AppComm.loginSettings.userID;
                    request.targetUserID = Util.getMd5(fastCallUserName.toLowerCase());
                    request.meetingID = meetingID;
                    request.targetDeviceType = 2;
                    try {
                        channel.send(request, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Invite results 206, 203 and 204 show a toast and result 1 opens the meeting screen.
            // Result 208 returns without closing; every other result closes the channel with
            // reason 1.
            case 1076:
                MeetingInviteResponse response = (MeetingInviteResponse) msg;
                switch (response.resultCode) {
                    case 206:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showSimpleToast(GlassMainActivity.this, getResources().getString(R.string.notify_target_busy), true);
                            }
                        });
                        break;
                    case 1:
                        mHandler.sendEmptyMessage(GO_MEETINGSE_ACTIVITY);
                        break;
                    case 203:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showSimpleToast(GlassMainActivity.this, getResources().getString(R.string.notify_target_offline), true);
                            }
                        });
                        break;
                    case 204:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showSimpleToast(GlassMainActivity.this, getResources().getString(R.string.notify_target_refuse), true);
                            }
                        });
                        break;
                    case 208:
                        return;
                    default:
                        break;
                }
                // Reached after success as well, so the channel is closed even when the meeting
                // screen opens.
                channel.closeChannel(1);
                break;
        }
    }

    @Override
    public void onSendMessage(WvpChannel channel, byte[] datas) {

    }

    /**
     * Holds the same list object as the activity, so the page count is whatever initFragments put
     * in it.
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
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * Selects only the dot whose index equals the new page; initFragments adds exactly one dot per
     * fragment, so the indexes line up.
     */
    private ViewPager.OnPageChangeListener pageChange=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            for(int i=0;i<markLayout.getChildCount();i++){
                if(arg0==i){
                    markLayout.getChildAt(i).setSelected(true);
                }else{
                    markLayout.getChildAt(i).setSelected(false);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageScrollStateChanged(int arg0) {}
    };

    private void goMeetingActivity(){
        Intent intent;
        // HANLANG opens MeetingActivitySE and every other model MeetingActivityPro. The target ID
        // is built the same way as in the invite, the MD5 of the lower-cased fast-call name.
        if (DeviceModelUtil.isModelHANLANG()) {
            intent = new Intent(this, MeetingActivitySE.class);
        } else {
            intent = new Intent(this, MeetingActivityPro.class);
        }

        intent.putExtra("targetDisplayName", fastCallUserName);
        intent.putExtra("targetID", Util.getMd5(fastCallUserName.toLowerCase()));

        // Passes the first group's ID only when the group list is non-empty; otherwise the extra
        // is absent.
        if (AppComm.g_GroupList != null && AppComm.g_GroupList.size() > 0) {
            intent.putExtra("curGroupID", AppComm.g_GroupList.get(0).getId());
        }

        intent.putExtra("meetingID", meetingID);
        intent.putExtra("isShootingMode", true);
        startActivity(intent);
    }

    private void startCall(String targetName, String targetDisplayName, String targetId, int nType){
        // The Wi-Fi reconnect runs before the throttle, so even a dropped call can trigger one.
        if (!isWifiConnected(this)) {
            AppComm.connectWifi(this);
        }

        // Calls within 2000 ms of the last accepted one are dropped; presses at 0 ms and 1500 ms
        // start only one meeting.
        if (System.currentTimeMillis() - lastCallTime < 2000) {
            return;
        }

        lastCallTime = System.currentTimeMillis();
        meetingStart();
    }

    private void showErrorDialog(int type, String content) {
        // One dialog is reused, and any dialog already showing is dismissed first. If the activity
        // is finishing, nothing new is shown.
        if(mMaterialDialog==null){
            mMaterialDialog=new MaterialDialog(GlassMainActivity.this,DeviceModelUtil.isModelSFG_400());
        }else{
            mMaterialDialog.dismiss();
        }

        if(isFinishing()){
            return;
        }

        switch (type) {
            case 40172:
                mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification))
                        .setMessage(content);
                // Confirming the other-login notice mirrors exit(): it stops the service, clears
                // the M100 owner and group, and finishes.
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppComm.exitBaseService();
                        if (DeviceModelUtil.isModelM100()) {
                            SharedPreferencesManager.putString("ownerID", null);
                            SharedPreferencesManager.putString("groupName", null);
                        }

                        finish();
                        mMaterialDialog.dismiss();
                        mMaterialDialog=null;
                    }
                });
                break;
            case 40171:
                // Content must be "url|message", with at least one '|', because both parts are
                // indexed without a length check.
                String[] strings = content.split("\\|");
                final String downloadUrl = strings[0];
                String notifyMsg = strings[1];
                mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_new_version))
                        .setMessage(notifyMsg);
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDownloadDialog(settingLayout, downloadUrl);
                        if(mMaterialDialog!=null){
                            mMaterialDialog.dismiss();
                        }

                        mMaterialDialog=null;
                    }
                });

                // Glxss gets only the confirm button for the update dialog.
                if (!DeviceModelUtil.isModelGlxss()) {
                    mMaterialDialog.setNegativeButton(Defines.ALERT_BTN_NO, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mMaterialDialog!=null){
                                mMaterialDialog.dismiss();
                            }

                            mMaterialDialog=null;
                        }
                    });
                }
                break;
            case 40168:
                mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification)).setMessage(content);
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mMaterialDialog!=null){
                            mMaterialDialog.dismiss();
                        }

                        mMaterialDialog=null;
                    }
                });
                break;
            // Other types show the dialog with whatever title, message and buttons it already had.
            default:
                break;
        }

        mMaterialDialog.show();
    }

    private void showDownloadDialog(View view, String downloadUrl) {
        // The popup is created once, anchored to the first view passed, and reused. The download
        // is tagged "FILE_DOWNLOAD" plus the URL, and the popup closes when the download reports
        // finished.
        String downloadTag = "FILE_DOWNLOAD" + downloadUrl;

        if (downloadPopupWindow == null) {
            downloadPopupWindow = new DownloadPopupWindow(view, GlassMainActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadPopupWindow.dismissWindow();
                }
            });
        }

        downloadPopupWindow.showPopupWindow(downloadTag, getResources().getString(R.string.download_apk_file), new DownloadPopupWindow.DownloadCallback() {
            @Override
            public void onFininshed(String saveUrl, String tag) {
                downloadPopupWindow.dismissWindow();
            }
        });
    }

    /**
     * Bound to D-pad down in onKeyUp; it does nothing before the first download popup exists.
     */
    private void dismissDownloadDilaog() {
        if (null != downloadPopupWindow) {
            downloadPopupWindow.dismissWindow();
        }
    }

    /**
     * Contacts and settings are always pages 0 and 1; only LenoveC220 and Glxss add Bluetooth as
     * page 2. One dot with a 10 px right margin is added per page, and okAction and the page
     * listener depend on that count.
     */
    private void initFragments(){
        fragmentList=new ArrayList<>();
        contactsFragment = GlassContactsFragment.newInstance("", "");
        settingsFragment = GlassSettingsFragment.newInstance("", "");
        bluetoothFragment = GlassBluetoothFragment.newInstance("", "");
        fragmentList.add(contactsFragment);
        fragmentList.add(settingsFragment);
        if (DeviceModelUtil.isModelLenoveC220() || DeviceModelUtil.isModelGlxss()) {
            fragmentList.add(bluetoothFragment);
        }

        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin=10;
        for(int i=0;i<fragmentList.size();i++){
            ImageView imageView=new ImageView(this);
            imageView.setBackground(getResources().getDrawable(R.drawable.glass_selector_circle_mark));
            imageView.setLayoutParams(params);
            markLayout.addView(imageView);
        }
    }

    /**
     * 科大讯飞辅助初始化
     */

    private void startFlyTec(){
        // Enables the voice-assistant flag and starts its service only when the flag is off. Once
        // it is saved as on, later launches skip starting the service here.
        if (!AppComm.baseSet.isVoiceAssistantOpen) {
            AppComm.baseSet.isVoiceAssistantOpen = true;
            AppComm.baseSet.Save();
            startFlyTecVoiceAssist();
        }
    }

    /**
     * Asks BaseChannelService to run command 406.
     */
    private void startFlyTecVoiceAssist(){
        Intent intent = new Intent(this, BaseChannelService.class);
        intent.putExtra("command", 406);
        startService(intent);
    }
}
