/*
 * Shows a login form for server address, user name and password, prefilled from
 * AppComm.loginSettings, and hands the login to BaseChannelService by starting it with command 300
 * and the entered values. The service's replies arrive as EventBus messages in onEvent on the main
 * thread, which forwards codes 51001, 51002 and 51004 to mHandler. Code 51001 opens the next
 * screen, chosen by app type and device model; the other codes show a toast, and either stop the
 * base service or open a notice dialog. On touch-pad glasses a barcode scan fills the settings and
 * then either logs in or joins a Wi-Fi network, which an RSSI broadcast receiver watches until it
 * connects. Extras carrying external_command 1001 let another caller log in on each resume while
 * AppComm.isOnline is false.
 */
package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.brirorio.helpermaxsdk.R;

import java.lang.reflect.Method;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.glass.activity.GlassMainActivity;
import brirorio.helpermax.glass.activity.GlassToolsActivity;
import brirorio.helpermax.glass.barcode.ScanBarcodeActivity;
import brirorio.helpermax.glass.util.wifi.WifiAdmin;
import brirorio.helpermax.service.BaseChannelService;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.dialog.MyProgressDialog;
import brirorio.helpermax.widget.HistoryEdit;

@BindEventBus
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private final static String TAG = "LoginActivity";
    private HistoryEdit    serverAddressEdt; //登录服务器地址
    private EditText       userNameEdt; //用户名
    private EditText       pwdEdt; //密码
    private TextView       loginBtn; //登录按钮
    private ImageView barcodeScanBtn; //AR眼镜扫码
    private ImageView offlineModeIv; //离线模式
    private LinearLayout   glassTools; //AR眼镜工具
    private LinearLayout   aboutUs; //aboutUs
    private LinearLayout settings; //settings
    private LinearLayout toolsLayout;
    private LinearLayout rememberPwdLayout; //自动补充密码布局
    private CheckBox rememberPwdCB; //记住密码
    private MyProgressDialog myProgressDialog;
    /**
     * Trimmed form values written by getData; the user name is also lowercased. serverAddress is
     * saved to the address history when code 51001 arrives.
     */
    private String serverAddress;    
    private String userName;
    private String pwd;
    private TextView titleTv;
    /**
     * Values read from the launching intent's extras in getIntentData on every resume; a missing
     * string extra is null and a missing int is 0.
     */
    private int externalCommandValue;
    private String externalServiceAddress;
    private String externalUserName;
    private String externalPassword;
    /**
     * The single notice dialog; while it is non-null, showNotifyDialog returns at once. Only its
     * positive button clears it.
     */
    private MaterialDialog mMaterialDialog;
    
       /**
        * Runs on the main thread the replies that onEvent posts, so dialogs and screen changes
        * happen on the UI thread.
        */
       private Handler mHandler = new Handler(){

           @Override
           public void handleMessage(final Message msg) {

               switch(msg.what) {

               // Dismisses the progress dialog and stores the address in the history before it
               // leaves for the next screen.
               case 51001:
                   if (myProgressDialog != null) {
                       myProgressDialog.dismiss();
                   }
                   serverAddressEdt.saveServerAddress(serverAddress);
                   // APP_TYPE 70001 wins over any device-model check; plain, touch-pad and
                   // ROCKCHIP models get MainActivity, and every other model gets
                   // GlassMainActivity with doNotLogin set.
                   if(Defines.APP_TYPE == 70001){
                       Intent intent3 = new Intent(LoginActivity.this,
                        MetroLauncherActivity.class);
                        startActivity(intent3);
                   }else if(DeviceModelUtil.isModelDefault() || DeviceModelUtil
                   .isTouchPadGlass() || DeviceModelUtil.isModelROCKCHIP()) {

                      Intent intent3 = new Intent(LoginActivity.this,
                             MainActivity.class);
                     startActivity(intent3);
                   }else{
                       Intent intent3 = new Intent(LoginActivity.this, GlassMainActivity.class);
                       intent3.putExtra("doNotLogin",true);
                       startActivity(intent3);
                   }
                   // Only the default model closes the login screen, so on other models it stays
                   // in the back stack beneath the new screen.
                   if(DeviceModelUtil.isModelDefault()){
                       finish();
                   }
                    break;

               case 51002:
                   if (myProgressDialog != null) {
                       myProgressDialog.dismiss();
                   }
                   ToastUtil.showSimpleToast(LoginActivity.this, msg.obj.toString(), true);
                   // Stops the base service after a failed reply, so the next doLogin starts it
                   // fresh with command 300.
                   AppComm.exitBaseService();
                   break;
               case 51005:
                   if (myProgressDialog != null) {
                       myProgressDialog.dismiss();
                   }
                   ToastUtil.showSimpleToast(LoginActivity.this, msg.obj.toString(), true);
                   AppComm.exitBaseService();
                   break;
               case 51004:
                   ToastUtil.showSimpleToast(LoginActivity.this, msg.obj.toString(), true);
                   // Unlike 51002 and 51005, this code leaves the progress dialog and the service
                   // as they are and adds a notice dialog to the toast.
                   showNotifyDialog(msg.obj.toString());
                   break;
               }
           }
       };
    
    /**
     * Results of isWifiContected: each detailed Wi-Fi state maps to exactly one of these three.
     */
    public static final int WIFI_CONNECTED = 1;
    public static final int WIFI_CONNECT_FAILED = 2;
    public static final int WIFI_CONNECTING = 3;

    /**
     * State of mBroadcastReceiver registration. It starts unregistered; the in-between states keep
     * register and unRegister from running twice.
     */
    private final int STATE_REGISTRING = 1;
    private final int STATE_REGISTERED = 2;
    private final int STATE_UNREGISTERING = 3;
    private final int STATE_UNREGISTERED = 4;
    private int mHaveRegister = STATE_UNREGISTERED;
    private IntentFilter intentFilter;
    private WifiAdmin wifiAdmin;
    
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default model is portrait, and every other model is held in landscape.
        if(!DeviceModelUtil.isModelDefault()){
           setRequestedOrientation(
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Fills the global dialog button texts from resources before any dialog can use them.
        Defines.ALERT_BTN_YES = AppComm.getContext().getResources().getString(R.string.alert_dialog_ok);
        Defines.ALERT_BTN_NO = AppComm.getContext().getResources().getString(R.string.alert_dialog_cancel);

        myProgressDialog = MyProgressDialog.getInstance(this);

        setContentView(R.layout.activity_login_layout);

        // Opens the hardware check on top of the login screen unless the model is M100 or the
        // stored flag is already true; the form below is still built.
        if(!DeviceModelUtil.isModelM100() && !SharedPreferencesManager.getBoolean("is_hard_ware_checked", false)) {

            Intent settingIntent = new Intent(LoginActivity.this, HardwareCheckActivity.class);
            startActivity(settingIntent);
        }

        initView();
        setUserInfo();

        // Set when the user was signed out because the account logged in elsewhere; the user sees
        // both a toast and a dialog.
        if(getIntent().getBooleanExtra("otherLogin",false)){
            ToastUtil.showSimpleToast(this, getResources().getString(R.string
            .login_account_elsewhere), true);
            showNotifyDialog(getResources().getString(R.string.login_account_elsewhere));
        }

        // Asks for battery-optimization exemption only on the Mate10 model.
        if(DeviceModelUtil.isMate10()){
            ignoreBatteryOptimization(this);
        }

        if(DeviceModelUtil.isModelBRIRORIOTachograph()){
           aboutUs.setVisibility(View.GONE);
        }

    }
    
    @Override
    protected void onResume() {
       super.onResume();

       // Runs on every resume, not only on the first start, so a login request from external
       // extras repeats whenever the activity comes back.
       getIntentData();
    }

    @Override
    public void onBackPressed() {
       super.onBackPressed();
       // Leaving the login screen also stops the channel service that performs the login.
       Intent stopIntent = new Intent(this, BaseChannelService.class);
       stopService(stopIntent);
    }

    @Override
    protected void onDestroy() {

       super.onDestroy();
    }

    @SuppressLint("WrongViewCast")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
       serverAddressEdt = findViewById(R.id.serverEdt);
        userNameEdt = findViewById(R.id.userNameEdt);
       pwdEdt = findViewById(R.id.passwordEdt);
        loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);

        glassTools = findViewById(R.id.glassTools);
        aboutUs = findViewById(R.id.aboutUs);
        settings = findViewById(R.id.settings);
        glassTools.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        settings.setOnClickListener(this);

        barcodeScanBtn = findViewById(R.id.barcodeScanBtn);
        barcodeScanBtn.setOnClickListener(this);

        toolsLayout= findViewById(R.id.toolsLayout);

        rememberPwdLayout = findViewById(R.id.rememberPwdLayout);
        rememberPwdCB = findViewById(R.id.rememberPwdCB);
        // The box is set from the stored setting before the listener is attached, so this first
        // setChecked does not trigger Save.
        rememberPwdCB.setChecked(AppComm.loginSettings.isRememberPwd);
        rememberPwdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    AppComm.loginSettings.isRememberPwd = true;
                }else{
                    AppComm.loginSettings.isRememberPwd = false;
                }
                // Each toggle is persisted at once, even if no login follows.
                AppComm.loginSettings.Save();
            }
        });

        // Touch-pad glasses get the scan button and the remember-password row and lose the tools
        // and about sections. The password is prefilled only when remember-password is on.
        if(DeviceModelUtil.isTouchPadGlass()){
            barcodeScanBtn.setVisibility(View.VISIBLE);
            rememberPwdLayout.setVisibility(View.VISIBLE);
            toolsLayout.setVisibility(View.GONE);
            aboutUs.setVisibility(View.GONE);

            if(AppComm.loginSettings.isRememberPwd){
                pwdEdt.setText(AppComm.loginSettings.password);
            }
        }

        titleTv = findViewById(R.id.titleTv);
        // In mode 80102 the title shows text, and a default address fills the field when none is
        // stored (null or empty). Every other mode shows a title image.
        if(Defines.APP_MODE == 80102){
            titleTv.setText(getResources().getString(R.string.app_name_sgm));
            if(AppComm.loginSettings.serviceAddress == null || ("").equals(AppComm.loginSettings.serviceAddress)){
                serverAddressEdt.setText("service.example");
            }
        }else{
            titleTv.setBackground(getResources().getDrawable(R.drawable.isee_login_title));
        }

        offlineModeIv =  findViewById(R.id.offlineModeIv);
        // The offline-mode button is shown and clickable only in mode 80101.
        if(Defines.APP_MODE == 80101){
            offlineModeIv.setVisibility(View.VISIBLE);
            offlineModeIv.setOnClickListener(this);
        }
    }

    private void doLogin() {
        getData();

        // A login is sent only when all three trimmed fields are non-empty. An empty field gives a
        // toast on the default model and does nothing on every other model.
        if(!("").equals(serverAddress) && !("").equals(pwd) && !("").equals(userName)){
            myProgressDialog.show(this, null, false);
            // When the progress dialog times out, the base service is stopped, which ends the
            // login attempt.
            myProgressDialog.setmTimeOutListener(new MyProgressDialog.TimeOutListener()
            {

                @Override
                public void onTimeOut(String text)
                {

                    AppComm.exitBaseService();
                }
            });

            letServiceDoLogin();
        }else{
            if(DeviceModelUtil.isModelDefault()){
                ToastUtil.showSimpleToast(LoginActivity.this, getResources().getString(R.string.check_login_form_infos), true);
            }
        }
    }

    private void getData() {
        //ServerAddress

        serverAddress = serverAddressEdt.getText().toString().trim();
        // The user name is lowercased and trimmed, so "  Alice " is sent as "alice"; the password
        // is trimmed but keeps its case.
        userName = userNameEdt.getText().toString().toLowerCase().trim();
        pwd = pwdEdt.getText().toString().trim();

    }
    
    /**
     * Fills only the user name and address; the password is prefilled only on touch-pad glasses in
     * initView.
     */
    private void setUserInfo() {
       if(AppComm.loginSettings.userName != null) {
          userNameEdt.setText( AppComm.loginSettings.userName);
       }

       if(AppComm.loginSettings.serviceAddress != null) {
          serverAddressEdt.setText( AppComm.loginSettings.serviceAddress);
     }
    }
    
    @Override
    public void onClick(View v) {
       int id = v.getId();
       if (id == R.id.loginBtn) {
           doLogin();
       } else if (id == R.id.glassTools) {
           Intent glassToolsIntent=new Intent(this,GlassToolsActivity.class);
           startActivity(glassToolsIntent);
       } else if (id == R.id.aboutUs) {
           Intent aboutIntent = new Intent(this, AboutActivity.class);
           startActivity(aboutIntent);
       } else if (id == R.id.settings) {
           Intent aboutIntent1 = new Intent(this, SettingActivity.class);
           startActivity(aboutIntent1);
       } else if (id == R.id.barcodeScanBtn) {
           startCaptureActivity();
       } else if (id == R.id.offlineModeIv) {
            Intent intent = new Intent(LoginActivity.this, ApplicationActivity.class);
            startActivity(intent);
       }
    }

    /**
     * Command 300 with userName, ipAddress and pwd asks the service to log in. The answer comes
     * back through onEvent rather than as a return value.
     */
    private void letServiceDoLogin() {

       Intent in = new Intent(this, BaseChannelService.class);
       in.putExtra("command", 300);
       in.putExtra("userName", userName);
       in.putExtra("ipAddress", serverAddress);
       in.putExtra("pwd", pwd);
       startService(in);

    }

    /**
     * Delivered on the main thread. A message that is not a String leaves content null, and any
     * code other than 51001, 51002 or 51004 is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMsg<Object> event) {
        String content = null;
        try {
            content = (String) event.getMessage();
        }catch (Exception e){

        }

        Message msg = new Message();
        switch(event.getCode()){
            case 51001:
            case 51002:
                msg.what = event.getCode();
                msg.obj = content;
                mHandler.sendMessage(msg);
                break;

            case 51004:
                msg.what = event.getCode();
                msg.obj = content;
                mHandler.sendMessage(msg);
                break;

            default:
                break;
        }
    }

    /**
     * Only one notice is shown at a time, because a second call returns while mMaterialDialog is
     * set. If the activity is finishing, the dialog is built but never shown.
     */
    private void showNotifyDialog(String contents)
    {

        if(mMaterialDialog != null){
        return;
        }
        mMaterialDialog = new MaterialDialog(this,DeviceModelUtil.isModelSFG_400());

       if (isFinishing()) {
          return;
       }

        mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification)).setMessage(contents);
        mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mMaterialDialog.dismiss();
                mMaterialDialog = null;
            }
        });
       try {
       if (isFinishing()) {
          return;
       }
           mMaterialDialog.show();
       }catch (Exception e){

       }

   }

    /**
     * Looks only at the first 30 running services the system reports. For example, a service
     * listed 31st is reported as not running, and an empty list gives false.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
        .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(30);
        if (!(serviceList.size() > 0)) {
           return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
           if (serviceList.get(i).service.getClassName().equals(className)) {
              isRunning = true;
              break;
           }
        }
        return isRunning;
     }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public  void ignoreBatteryOptimization(Activity activity) {

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Opens the system request to exempt this package only when it is not already exempt, so a
        // repeat launch on an exempt device shows nothing.
        boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
        //  判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
        if (!hasIgnored) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is checked, not the 60100 request code. The scan screen has already
        // written the settings into AppComm, which the form now reloads.
        if(resultCode == ScanBarcodeActivity.RESULT_SETTINGS_READ){
            setUserInfos();

            // whichQR 0 means the code carried login settings and the login runs at once. Any
            // other value means Wi-Fi settings, and the network is joined instead.
            if(AppComm.whichQR == 0){
                doLogin();
            }else{
                connectWifi(this);
            }
        }
    }

    /**
     * Unlike setUserInfo, this also fills the password, and it fills nothing at all when no
     * service address is stored.
     */
    private void setUserInfos() {
        if(AppComm.loginSettings.serviceAddress != null) {
            serverAddressEdt.setText( AppComm.loginSettings.serviceAddress);
            userNameEdt.setText( AppComm.loginSettings.userName);
            pwdEdt.setText( AppComm.loginSettings.password);
        }
}

    /**
     * An empty string leaves a field unchanged, but a missing extra is null, which is not equal to
     * "", so it is still passed to setText.
     */
    private void externalSetUserInfos() {
        if(!("").equals(externalServiceAddress)) {
            serverAddressEdt.setText(externalServiceAddress);
        }
        if(!("").equals(externalUserName)) {
            userNameEdt.setText(externalUserName);
        }
        if(!("").equals(externalPassword)) {
            pwdEdt.setText( externalPassword);
        }
    }

    public void startCaptureActivity() {
        Intent in = new Intent(this, ScanBarcodeActivity.class);
        in.putExtra("title", getResources().getString(R.string.glass_account_setting));
        // The scan result returns through onActivityResult under request code 60100.
        startActivityForResult(in, 60100);
    }

    public void connectWifi(Context context) {

        // The RSSI receiver is registered before Wi-Fi is switched on and the network added, so
        // the state changes that follow are not missed.
        register();

        wifiAdmin = new WifiAdmin(context);
        wifiAdmin.openWifi();
        // wifiType index -> security type passed to WifiAdmin
        int[] intArray = {3,4,2,1};
        // wifiType picks the security type from {3,4,2,1}: 0 gives 3 and 3 gives 1. A wifiType
        // outside 0–3 throws ArrayIndexOutOfBoundsException.
        wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(AppComm.wifiSettings.SSID, AppComm.wifiSettings.wifiPassword,
                intArray[AppComm.wifiSettings.wifiType], AppComm.wifiSettings.wifiName, AppComm.wifiSettings.wifiIp, AppComm.wifiSettings.wifiGateway));
    }

    /**
     * Synchronized and state-checked, so repeated connectWifi calls register the receiver once; a
     * second registration would double every RSSI callback.
     */
    private synchronized void register() {
        if (mHaveRegister == STATE_REGISTRING || mHaveRegister == STATE_REGISTERED) {
            return;
        } else {
            mHaveRegister = STATE_REGISTRING;
        }
        intentFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        registerReceiver(mBroadcastReceiver, intentFilter);
        mHaveRegister = STATE_REGISTERED;
    }

    /**
     * Returns early when the receiver is not registered, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private synchronized void unRegister() {
        Log.v(TAG, "unRegister() ##mHaveRegister = " + mHaveRegister);
        if (mHaveRegister == STATE_UNREGISTERED || mHaveRegister == STATE_UNREGISTERING) {
            return;
        } else {
            mHaveRegister = STATE_UNREGISTERING;
        }
        unregisterReceiver(mBroadcastReceiver);
        mHaveRegister = STATE_UNREGISTERED;
    }

    private int isWifiContected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        Log.v(TAG,"isConnectedOrConnecting = "+  wifiNetworkInfo.isConnectedOrConnecting());

        Log.d(TAG, "wifiNetworkInfo.getDetailedState() = " + wifiNetworkInfo.getDetailedState());
        // OBTAINING_IPADDR and CONNECTING count as still connecting, CONNECTED as connected, and
        // every other detailed state (such as DISCONNECTED or FAILED) as failed.
        if (wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR ||
                wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTING) {
            return WIFI_CONNECTING;
        } else if (wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            return WIFI_CONNECTED;
        } else {
            Log.d(TAG, "getDetailedState() == " + wifiNetworkInfo.getDetailedState());
        }

        return WIFI_CONNECT_FAILED;
    }

    private static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Returns true only when the Wi-Fi network info reports a completed connection.
        if (wifiNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Each RSSI change posts a check four seconds later, so several pending checks can exist at
     * once until the receiver is unregistered.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                Log.d(TAG, "RSSI changed");
                Log.d(TAG, " intent is " + intent.getAction());
                // The state is checked four seconds later, without holding up the main thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The state is queried again in each branch. Only CONNECTED acts: it shows
                        // a toast and unregisters, which stops further checks from being
                        // scheduled.
                        if (isWifiContected(context) == WIFI_CONNECTED) {
                            Toast.makeText(LoginActivity.this, "网络连接成功", Toast.LENGTH_SHORT).show();
                            unRegister();
                        } else if (isWifiContected(context) == WIFI_CONNECT_FAILED) {
                            // connection failed: nothing to do
                        } else if (isWifiContected(context) == WIFI_CONNECTING) {
                            // still connecting: wait for the next RSSI change
                        }
                    }
                }, 4000);
            }
        }
    };

    /**
     * Reacts to Wi-Fi on/off broadcasts, but is not registered anywhere in this activity. A
     * missing state extra defaults to 0, which is WIFI_STATE_DISABLING, so it is only logged.
     */
    private class mWifiIntentReceiver extends BroadcastReceiver
    {
       @Override
       public void onReceive(Context context1, Intent intent) {
           int wifiStatus = intent.getIntExtra(
           WifiManager.EXTRA_WIFI_STATE, 0 ) ;
           switch( wifiStatus ) {
              case WifiManager.WIFI_STATE_DISABLING:
                  Log.d(TAG,"WIFI STATUS : WIFI_STATE_DISABLING");
                 break ;
              case WifiManager.WIFI_STATE_DISABLED:
                  Log.d(TAG,"WIFI STATUS : WIFI_STATE_DISABLED");
                  // Turning Wi-Fi off plays the Wi-Fi-disconnected notify sound.
                  AppComm.playNotifySound(AppComm.WIFI_DISCONNECTED, 1);
                 break ;
              case WifiManager.WIFI_STATE_ENABLING:
                  Log.d(TAG, "WIFI STATUS : WIFI_STATE_ENABLING");
                  break;
              case WifiManager.WIFI_STATE_UNKNOWN:
                  Log.d(TAG, "WIFI STATUS : WIFI_STATE_UNKNOWN");
                  break;
              case WifiManager.WIFI_STATE_ENABLED:
                  Log.d(TAG,"WIFI STATUS : WIFI_STATE_ENABLED");
                   isWifiConnected(LoginActivity.this);
                   break ;
           }
       }
    }

    private void getIntentData() {

        Bundle b = getIntent().getExtras();
        if(b != null) {
            // A login runs only for command 1001 while AppComm.isOnline is false. The external
            // values overwrite the form fields, then go through the same doLogin checks.
            externalCommandValue = b.getInt("external_command");
            externalServiceAddress = b.getString("external_login_server_address");
            externalUserName = b.getString("external_login_user_name");
            externalPassword = b.getString("external_login_password");

              if(externalCommandValue == 1001&&!AppComm.isOnline) {
                  externalSetUserInfos();
                  doLogin();
             }
            }
    }

    /**
     * Reaches the hidden power service by reflection: it gets the power binder from
     * ServiceManager, wraps it with IPowerManager.Stub.asInterface and calls shutdown(false,
     * true). Any failure along the chain is caught and logged.
     */
    private void shutdown() {
        try {
            Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
            Method getService = ServiceManager.getMethod("getService", String.class);
            Object oRemoteService = getService.invoke(null, Context.POWER_SERVICE);
            Class<?> cStub = Class.forName("android.os.IPowerManager$Stub");
            Method asInterface = cStub.getMethod("asInterface", IBinder.class);
            Object oIPowerManager = asInterface.invoke(null, oRemoteService);
            Method shutdown = oIPowerManager.getClass().getMethod("shutdown", new Class[]{boolean.class, boolean.class});
            shutdown.invoke(oIPowerManager, new Object[]{false, true});
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
        }
    }
}
