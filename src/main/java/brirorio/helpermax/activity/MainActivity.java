/*
 * Hosts the app's main screen: a pager of contact, favorites and applications or schedule pages
 * driven by a bottom tab bar, plus a title bar with settings, barcode-scan and search buttons.
 * onCreate sets the orientation, builds the views and then the pages and tabs, binds
 * SecondScreenService and registers a receiver for side-key broadcasts that start a call to the
 * saved default target. EventBus messages arrive in onEvent and are turned into notification,
 * new-version or expiry dialogs, toasts, or handler messages for the fragments. Teardown in
 * onDestroy reverses the binding and receiver registration, and on the default device model it
 * also ends the process.
 */
package brirorio.helpermax.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.brirorio.helpermax.keys.EnumKeyIntEntType;
import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;
import java.util.Iterator;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.adapter.ViewPagerAdapter;
import brirorio.helpermax.activity.base.BaseFragmentActivity;
import brirorio.helpermax.activity.fragment.ApplicationsFragment;
import brirorio.helpermax.activity.fragment.ContactsFragment;
import brirorio.helpermax.activity.fragment.FavoritesFragment;
import brirorio.helpermax.activity.fragment.ScheduleFragment;
import brirorio.helpermax.alphalong.AlphaCoverActivity;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.flirdevice.FlirDeviceManager;
import brirorio.helpermax.glass.activity.GlassToolsActivity;
import brirorio.helpermax.glass.barcode.ScanBarcodeActivity;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.widget.CustomViewPager;
import brirorio.helpermax.widget.DownloadPopupWindow;
import brirorio.helpermax.widget.DownloadPopupWindow.DownloadCallback;
import brirorio.helpermax.widget.SettingPopupWindow;
import brirorio.helpermax.widget.TabView;
import brirorio.iflytech.FlyTecManager;
import brirorio.xmanapp.SecondScreenService;

/**
 * 主界面
 */
@BindEventBus
public class MainActivity extends BaseFragmentActivity implements
        OnClickListener {

    private final static String TAG = "MainActivity";

    private RelativeLayout parentView;
    private CustomViewPager pager;
    private LinearLayout bottomLayout;
    private ImageView settingBtn, scanBarcodeBtn, searchBtn; // title
    private SettingPopupWindow popupWindow;

    private ArrayList<Fragment> fragmentList;
    private ContactsFragment contactsFragment;
    private FavoritesFragment favoritesFragment;
    private ApplicationsFragment applicationsFragment;
    private ScheduleFragment scheduleFragment;

    private TabView contactsTabView, favoritesTabView, applicationsTabView,scheduleTabView;

    /**
     * Global handle to the live instance, set in onCreate and cleared in onDestroy; it is null
     * whenever no MainActivity exists.
     */
    public static MainActivity mainActivity = null;

    private MaterialDialog mMaterialDialog;
    private DownloadPopupWindow downloadPopupWindow;

    private TextView titleTv;

    /**
     * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
     * always fall into the hint branch of onKeyDown.
     */
    private long firstTime = 0;

    private IntentFilter intentFilter;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so a call can only be
     * started by a side key while this activity exists.
     */
    private KeyChangeReceiver keyChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every model other than the default one is locked to landscape; the default model is
        // locked to portrait.
        if (!DeviceModelUtil.isModelDefault()) {
            // 全程横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mainActivity = this;

        setContentView(R.layout.activity_isee_main);

        // initView must run before initData, because initFragments adds tab views to bottomLayout,
        // which initView looks up.
        initView();
        initData();
        // Flir registration runs on its own thread so onCreate does not block on it. It only
        // happens when APP_MODE is 80101 on the default model.
        if (Defines.APP_MODE == 80101 && DeviceModelUtil.isModelDefault()) {
            new Thread("registFlir") {
                public void run() {
                    super.run();

                    FlirDeviceManager.getInstance().register(MainActivity.this);
                }
            }.start();
        }
        // With BIND_AUTO_CREATE the service is created if needed; the binder is stored by
        // mXmanGlassConnection once the connection completes.
        bindService(new Intent(MainActivity.this, SecondScreenService.class), mXmanGlassConnection, BIND_AUTO_CREATE);

        LogUtil.e(TAG, "OnCreate");
        // Points the shared USB monitor at this activity; onDestroy sets it back to null.
        if( AppComm.mUsbDeviceMonitor != null ) {
            AppComm.mUsbDeviceMonitor.setActivity(this);
        }

        // Only broadcasts with this side-key action reach KeyChangeReceiver.
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SIDE_KEY_INTENT");
        keyChangeReceiver = new KeyChangeReceiver();
        registerReceiver(keyChangeReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume so the hint tracks changes made on other screens, such as
        // settings.
        if (AppComm.baseSet.isVoiceAssistantOpen) {
            findViewById(R.id.voiceAssistNotificationTv).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.voiceAssistNotificationTv).setVisibility(View.GONE);
        }
        // Prompts for a password reset. showErrorDialog clears and saves this flag, so the prompt
        // appears at most once per flag set.
        if (AppComm.loginSettings.needResetPassword) {
            showErrorDialog(30067, "");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 800 ms end the process. Example: a press at t=10000 shows the
        // hint and stores 10000; a press at t=10500 differs by 500, which is not over 800, so
        // System.exit runs. A press at t=11000 instead differs by 1000 and only shows the hint
        // again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 800) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                return true;
            } else {
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainActivity = null;
        // On the default model doExit ends the process with System.exit, so the unregister and
        // unbind steps below only run on other models.
        if( DeviceModelUtil.isModelDefault() ) {
            doExit();
        }

        if (Defines.APP_MODE == 80101) {
            FlirDeviceManager.getInstance().unregister();
        }
        // unbindService throws IllegalArgumentException when the connection is not bound, so the
        // failure is caught and only logged.
        try {
            unbindService(mXmanGlassConnection);

        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterReceiver(keyChangeReceiver);
        if( AppComm.mUsbDeviceMonitor != null ) {
            AppComm.mUsbDeviceMonitor.setActivity(null);
        }
    }

    /**
     * Stops the base service and releases app state before finishing, then kills the process so
     * nothing of the app keeps running.
     */
    private void doExit() {
        AppComm.exitBaseService();
        AppComm.releaseApp();

        finish();
        System.exit(0);
    }

    private void initView() {
        parentView = (RelativeLayout) findViewById(R.id.parentView);
        settingBtn = (ImageView) findViewById(R.id.settingBtn);
        settingBtn.setOnClickListener(this);
        scanBarcodeBtn = (ImageView) findViewById(R.id.scanBarcodeBtn);
        scanBarcodeBtn.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titleTv);

        // APP_MODE 80102 shows a text title. Otherwise the title is an image, chosen by whether
        // the device is the Tachograph model.
        if (Defines.APP_MODE == 80102) {
            titleTv.setText(getResources().getString(R.string.app_name_sgm));
        } else if ( DeviceModelUtil.isModelBRIRORIOTachograph() ) {
            titleTv.setBackground(getResources().getDrawable(
                    R.drawable.isee_login_titlelog));
        } else {
            titleTv.setBackground(getResources().getDrawable(
                    R.drawable.isee_login_title));
        }

        bottomLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);

        searchBtn = (ImageView) findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(this);
    }

    /**
     * Pages come from initFragments in tab order, so pager page i always matches tab child i.
     */
    private void initData() {
        initFragments();
        FragmentPagerAdapter adapter = new ViewPagerAdapter(
                getSupportFragmentManager(), fragmentList);
        pager = (CustomViewPager) findViewById(R.id.pager);
        // Passes false to setPagerScrollEnabled, so page changes are left to the tab clicks in
        // onClick.
        pager.setPagerScrollEnabled(false);
        pager.setAdapter(adapter);
        // With at most three pages, a limit of 2 keeps every page alive. Example: on page 0, pages
        // 1 and 2 are both within the limit.
        pager.setOffscreenPageLimit(2);
        pager.setOnPageChangeListener(pageChange);
    }

    /**
     * All four fragments are created every time, but only those added to fragmentList become pages
     * and tabs.
     */
    private void initFragments() {
        fragmentList = new ArrayList<Fragment>();
        contactsFragment = new ContactsFragment();
        favoritesFragment = new FavoritesFragment();
        applicationsFragment = new ApplicationsFragment();
        scheduleFragment = new ScheduleFragment();
        fragmentList.add(contactsFragment);
        // Only the default model gets a second and third page: favorites, then schedule when
        // APP_MODE is 80102, otherwise applications.
        if( DeviceModelUtil.isModelDefault() ) {
            fragmentList.add(favoritesFragment);
            if (Defines.APP_MODE == 80102) {
                fragmentList.add(scheduleFragment);
            } else {
                fragmentList.add(applicationsFragment);
            }
            bottomLayout.setVisibility(View.VISIBLE);
        }
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // Builds one tab per page in the same order, sharing weight-1 layout params so the tabs
        // split the bar width equally.
        Iterator<Fragment> iterator = fragmentList.iterator();
        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            if (fragment instanceof ContactsFragment) {
                contactsTabView = new TabView(MainActivity.this,
                        ((ContactsFragment) fragment).getFragmentIcon(),
                        ((ContactsFragment) fragment).getFragmentName(this));
                contactsTabView.setLayoutParams(p);
                bottomLayout.addView(contactsTabView);
            } else if (fragment instanceof FavoritesFragment) {
                favoritesTabView = new TabView(MainActivity.this,
                        ((FavoritesFragment) fragment).getFragmentIcon(),
                        ((FavoritesFragment) fragment).getFragmentName(this));
                favoritesTabView.setLayoutParams(p);
                bottomLayout.addView(favoritesTabView);
            } else if (fragment instanceof ApplicationsFragment) {
                applicationsTabView = new TabView(
                        MainActivity.this,
                        ((ApplicationsFragment) fragment).getFragmentIcon(),
                        ((ApplicationsFragment) fragment).getFragmentName(this));
                applicationsTabView.setLayoutParams(p);
                bottomLayout.addView(applicationsTabView);
            } else if( fragment instanceof  ScheduleFragment) {
                scheduleTabView = new TabView(MainActivity.this,((ScheduleFragment)fragment).getFragmentIcon(),((ScheduleFragment)fragment).getFragmentName(this));
                scheduleTabView.setLayoutParams(p);
                bottomLayout.addView(scheduleTabView);
            }
        }
        // All tabs share this activity as click listener; onClick tells them apart by comparing
        // the view with each stored TabView.
        for( int i = 0; i < bottomLayout.getChildCount(); i++ ) {
            bottomLayout.getChildAt(i).setOnClickListener(this);
        }
        // Child 0 always exists, because the contacts fragment is always added first.
        bottomLayout.getChildAt(0).setSelected(true);
        // With only the contacts page the bar is hidden. Example: a non-default model has one
        // fragment, so 1 < 2 and the tab bar disappears.
        if (fragmentList.size() < 2) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private OnPageChangeListener pageChange = new OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Marks exactly one tab as selected, the one whose index equals the page position;
            // this relies on tabs and pages sharing one order.
            for (int i = 0; i < bottomLayout.getChildCount(); i++) {
                if (position == i) {
                    bottomLayout.getChildAt(i).setSelected(true);
                } else {
                    bottomLayout.getChildAt(i).setSelected(false);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onClick(View v) {
        // Title buttons are matched by view id; any other view is a tab and is matched by
        // identity.
        int id = v.getId();
        if (id == R.id.settingBtn) {
            showSettingDialog(v);
        } else if (id == R.id.scanBarcodeBtn) {
            Intent intentBarcode = new Intent(this,
                    ScanBarcodeActivity.class);
            startActivity(intentBarcode);
        } else if (id == R.id.searchBtn) {
            Intent intent = new Intent(this,
                    SearchUserActivity.class);
            startActivity(intent);
        } else {
            // The page index is taken from the tab's position in bottomLayout, which matches the
            // adapter position.
            if (v == contactsTabView) {
                pager.setCurrentItem(bottomLayout.indexOfChild(contactsTabView));
            } else if (v == favoritesTabView) {
                pager.setCurrentItem(bottomLayout.indexOfChild(favoritesTabView));
            } else if (v == applicationsTabView) {
                pager.setCurrentItem(bottomLayout.indexOfChild(applicationsTabView));
            } else if (v == scheduleTabView){
                pager.setCurrentItem(bottomLayout.indexOfChild(scheduleTabView));
            }
        }
    }

    private void showSettingDialog(View view) {

        // Labels and icons are parallel arrays: index i of one pairs with index i of the other,
        // and with position i in onItemClick.
        String[] GROUP_MENU = {
                getResources().getString(R.string.dialog_setting),
                getResources().getString(R.string.glass_tools),
                getResources().getString(R.string.dialog_about)
        };
        int[] GROUP_ICON = {R.drawable.isee_setting_icon,
                R.drawable.isee_glass_tool_icon,
                R.drawable.isee_about_icon
        };
        // The popup and its data are built on the first call only; later calls just show the same
        // instance again.
        if (popupWindow == null) {
            popupWindow = new SettingPopupWindow(view, this, new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Positions follow the GROUP_MENU order: 0 opens settings, 1 opens glass
                    // tools, 2 opens about.
                    switch (position) {
                        case 0:
                            Intent intent = new Intent(MainActivity.this,
                                    SettingActivity.class);
                            startActivity(intent);
                            break;
                        case 1:
                            Intent glassToolIntent = new Intent(MainActivity.this,
                                    GlassToolsActivity.class);
                            startActivity(glassToolIntent);
                            break;
                        case 2:
                            Intent intent2 = new Intent(MainActivity.this,
                                    AboutActivity.class);
                            startActivity(intent2);
                            break;
                        default:
                            break;
                    }
                    // Dismisses after every item, including unknown positions.
                    popupWindow.dismissWindow();
                }
            });
            popupWindow.setData(GROUP_MENU, GROUP_ICON);
        }

        popupWindow.showPopupWindow();
    }

    @Override
    public void onBackPressed() {
        // Finishes for the XLOONG model, SDK mode or APP_TYPE 70001. Any other case only moves the
        // task to the back, so the activity stays alive.
        if (AppComm.loginSettings.deviceModelType == DeviceModelUtil.MODEL_XLOONG
                || AppComm.isModeSDK() || Defines.APP_TYPE == 70001) {
            this.finish();
        } else {
            moveTaskToBack(true);
        }

    }

    /**
     * Fills a reused MaterialDialog by status code and shows it. Each button handler sets
     * mMaterialDialog to null after dismissing, so the next call builds a fresh dialog without old
     * buttons.
     */
    private void showErrorDialog(final int status, String message) {

        if (mMaterialDialog == null) {
            mMaterialDialog = new MaterialDialog(this, DeviceModelUtil.isModelSFG_400());
        }

        // Skips the dialog once the activity is finishing. The dialog object created above is kept
        // for a later call.
        if (isFinishing()) {
            return;
        }

        switch (status) {
            case 30066:
                mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification))
                        .setMessage(getResources().getString(R.string.dialog_content_meeting_end));
                // Closing and clearing the field lets a later status start from a clean dialog.
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                    }
                });
                break;

            case 30067:
                mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification))
                        .setMessage(getResources().getString(R.string.alert_reset_password));
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, SetPasswordActivity.class);
                        startActivity(intent);
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                    }
                });
                mMaterialDialog.setNegativeButton(Defines.ALERT_BTN_NO, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                    }
                });
                // The flag is cleared and saved when the dialog is built, not when a button is
                // pressed, so declining also stops further prompts.
                AppComm.loginSettings.needResetPassword = false;
                AppComm.loginSettings.Save();
                break;
            case 40171:
                // message 格式: 下载地址|提示内容
                final String downloadUrl = message.split("\\|")[0];
                // Needs at least one '|' in message. Example: "u|Update ready" gives downloadUrl
                // "u" and body "Update ready".
                String notifyMsg = message.split("\\|")[1];
                mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_new_version))
                        .setMessage(notifyMsg);
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDownloadDialog(parentView, downloadUrl);
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                    }
                });
                mMaterialDialog.setNegativeButton(Defines.ALERT_BTN_NO, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                    }
                });
                break;
            case 40168:
                mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification)).setMessage(message);
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                    }
                });
                break;
            // An unknown status still calls show() with whatever the dialog already holds.
            default:
                break;
        }

        mMaterialDialog.show();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMsg<Object> event) {

        // A message that is not a String makes the cast throw; the exception is swallowed and
        // message stays null.
        int errorCode = event.getCode();
        String message = null;
        try {
            message = (String) event.getMessage();
        } catch(Exception e) {
        }
        switch (event.getCode()) {
            case 7:
                showErrorDialog(40168, message);
                break;
            // Builds the text from two resources around message. A null message becomes "null"
            // through Java string concatenation.
            case 8:// 账号到期
                showErrorDialog(40168, getResources().getString(R.string.account_expire) + message
                        + getResources().getString(R.string.account_expire_suffix));
                break;
            case 9:// 有新版本
                showErrorDialog(40171, message);
                break;
            case 51001:
            // Both codes are forwarded unchanged as empty messages to the contacts and favorites
            // fragment handlers.
            case 51002: {
                contactsFragment.getmHandler().sendEmptyMessage(errorCode);
                favoritesFragment.getmHandler().sendEmptyMessage(errorCode);
            }
            break;
            case 51003:
                ToastUtil.showSimpleToast(this, message, true);
                break;
            default:
                break;
        }
    }

    private void showDownloadDialog(View view, String downloadUrl) {
        // DownloadPopupWindow receives downloadUrl with a "FILE_DOWNLOAD" prefix.
        String url = "FILE_DOWNLOAD" + downloadUrl;
        // One popup is reused. Its close button dismisses it, and so does the finish callback of
        // each download.
        if (null == downloadPopupWindow) {
            downloadPopupWindow = new DownloadPopupWindow(view, this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadPopupWindow.dismissWindow();
                }
            });
        }
        final String _url = url;
        downloadPopupWindow.showPopupWindow(_url,
                getResources().getString(R.string.download_apk_file),
                new DownloadCallback() {
                    @Override
                    public void onFininshed(String filePath, String mineType) {
                        downloadPopupWindow.dismissWindow();
                    }
                });
    }

    private void startAlphaCoverActivity() {
        Intent intent = new Intent(this, AlphaCoverActivity.class);
        startActivity(intent);
    }

    /**
     * Without a thread mode, EventBus runs this on the posting thread, unlike onEvent, which is
     * always delivered on the main thread.
     */
    @Subscribe
    public void onVoiceCommand(GroupInfo groupInfoMsg) {
        // Opens the contacts group whose name matches the one carried by the event.
        contactsFragment.openGroupByName(groupInfoMsg.getName());
    }

    private void startCall(String curGroupID, String targetName, String targetDisplayName, String targetID, int shootingSide, int deviceType, int meetingType) {
        // Refuses to start a call while offline and shows a toast instead of opening
        // CallWakeUpActivity.
        if( !AppComm.isOnline ) {
            ToastUtil.showSimpleToast(this, getResources().getString(R.string.you_are_offline), true);
            return;
        }

        // All call parameters travel to CallWakeUpActivity as intent extras under these keys.
        Intent intent = new Intent(this, CallWakeUpActivity.class);
        intent.putExtra("targetName", targetName);
        intent.putExtra("targetDisplayName", targetDisplayName);
        intent.putExtra("targetID", targetID);
        intent.putExtra("curGroupID", curGroupID);
        intent.putExtra("targetType", deviceType);
        intent.putExtra("shootingSide", shootingSide);
        intent.putExtra("meetingType", meetingType);
        startActivity(intent);
    }

    /**
     * 接收侧边按钮触发事件
     */
    class KeyChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without key_code reads as 0 and matches none of the branches below.
            int key_code = intent.getIntExtra("key_code", 0);
            String defaultGroupID, defaultUserName, defaultDisplayName, defaultUserId;
            defaultGroupID = AppComm.loginSettings.defaultGroupID;
            defaultUserName = AppComm.loginSettings.defaultUserName;
            defaultDisplayName = AppComm.loginSettings.defaultDisplayName;
            defaultUserId = AppComm.loginSettings.defaultUserId;
            // An empty default group means no default target has been set. The user is told by
            // toast and, if the voice assistant is on, by speech.
            if (defaultGroupID.length() > 0) {
                // PTT and F5 both call the saved default target with shootingSide 0 and deviceType
                // 999; they differ only in meetingType, 1 for PTT and 0 for F5.
                if (key_code == EnumKeyIntEntType.KEYCODE_PTT) {
                    startCall(defaultGroupID,
                            defaultUserName, defaultDisplayName,
                            defaultUserId, 0, 999, 1);

                } else if (key_code == EnumKeyIntEntType.KEYCODE_F5) {
                    startCall(defaultGroupID,
                            defaultUserName, defaultDisplayName,
                            defaultUserId, 0, 999, 0);
                } else if (key_code == EnumKeyIntEntType.KEYCODE_VOLUME_DOWN) {

                }

            } else {
                ToastUtil.showSimpleToast(context, getResources().getString(R.string.request_seting_Default_Item),false);
                if (AppComm.baseSet.isVoiceAssistantOpen) {
                    FlyTecManager.getInstance().startSpeak(getResources().getString(R.string.request_seting_Default_Item),false,null);
                }

            }
        }
    }

    /**
     * Set when the binding completes and reset to null on disconnect, so it may be null at any
     * time.
     */
    private SecondScreenService mXmanGlassService;

    private ServiceConnection mXmanGlassConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // 当Service因为异常而终止的时候回调
            mXmanGlassService = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is only stored when the binder is SecondScreenService's LocalBinder; any
            // other binder leaves the field unchanged.
            if (service instanceof SecondScreenService.LocalBinder) {
                SecondScreenService.LocalBinder myLocalBinder = (SecondScreenService.LocalBinder) service;
                mXmanGlassService = myLocalBinder.getService();
            }
        }
    };
}
