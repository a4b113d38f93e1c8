/*
 * Starts the app and chooses its first screen. onCreate picks a layout by APP_MODE, activates
 * FlyTec, creates the shared UsbDeviceMonitor once and clears logs. It also queues handler message
 * 51007, so create() runs about 500 ms later. create() saves screen parameters, then either jumps
 * straight to GlassMainActivity or requests runtime permissions through PermissionHelper, with
 * this activity as its PermissionInterface callback. On success, doAfterPermissionGranted opens
 * the next screen by app type, device model and stored login settings, or asks BaseChannelService
 * to log in. EventBus codes 51001/51002/51004 are passed to mHandler, which opens the main screen
 * or returns to login.
 */
package brirorio.helpermax.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.brirorio.encrypt.EncryptUtils;
import com.brirorio.helpermaxsdk.R;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.annotion.BindEventBus;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.glass.activity.GlassLoginActivity;
import brirorio.helpermax.glass.activity.GlassMainActivity;
import brirorio.helpermax.service.BaseChannelService;
import brirorio.helpermax.usb.UsbDeviceMonitor;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.DeviceUtil;
import brirorio.helpermax.util.FileUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.MyLog;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.permission.PermissionHelper;
import brirorio.helpermax.util.permission.PermissionInterface;
import brirorio.iflytech.FlyTecManager;

@BindEventBus
public class LauncherActivity extends BaseActivity implements PermissionInterface{

	private static final String TAG = "LauncherActivity";

	/**
	 * Created only in create() when SDK_INT > 22, so it stays null on older versions and when the
	 * TYJS branch returns early.
	 */
	private PermissionHelper permissionHelper;
	private TextView permissionDetailTv;
	private Camera mCamera;
	AlertDialog mPermissionDialog;

	@RequiresApi(api = Build.VERSION_CODES.O)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.e(TAG, "LauncherActivity oncreate");

		// Both layouts are searched for tv_permission_detail in create(), which sets a click
		// listener on it without a null check.
		if(Defines.APP_MODE == 80102){
			setContentView(R.layout.activity_sgm_launcher);
		}else{
			setContentView(R.layout.activity_launcher);
		}

		// 延迟执行初始化
		mHandler.sendEmptyMessageDelayed(51007, 500);

		FlyTecManager.activeFlyTec(this);

		// Built only while the shared AppComm field is null, with the application context, so
		// relaunching this activity reuses the existing monitor.
		if(AppComm.mUsbDeviceMonitor==null)
			AppComm.mUsbDeviceMonitor=new UsbDeviceMonitor(AppComm.getContext());

		// Runs synchronously in onCreate, before the deferred create() fires.
		clearCache();
	}

	protected void onDestroy() {
		LogUtil.e(TAG, "LauncherActivity ondestory");
		super.onDestroy();
	}

	/**
	 * Reached only through handler message 51007; screen parameters are saved first so every path,
	 * including the early TYJS exit, has them.
	 */
	private void create() {
		initBaseSetScreenParams();

		// TYJS devices skip permissions and login entirely and open the main glass screen with
		// doNotLogin set to true.
		if (DeviceModelUtil.isModelTYJS()) {
			Intent intent = new Intent(this, GlassMainActivity.class);
			intent.putExtra("doNotLogin", true);
			startActivity(intent);
			finish();
			LogUtil.e(TAG, "m200 直接进入主界面");
			return;
		}

		permissionDetailTv = (TextView) findViewById(R.id.tv_permission_detail);
		permissionDetailTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goPermissionDetailActivity();
			}
		});

		// Runtime permissions exist from API 23; on older versions they were granted at install,
		// so the flow continues at once.
		if (Build.VERSION.SDK_INT > 22) {
			permissionHelper = new PermissionHelper(this, this);
			permissionHelper.requestPermissions();
		}else {
			doAfterPermissionGranted();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this activity, for example from the settings page opened by the detail
		// link, retries the same permission request.
		if (Build.VERSION.SDK_INT > 22) {
			permissionHelper.requestPermissions();
		}
	}

	private void goPermissionDetailActivity() {
		// The link calling this is made visible in requestPermissionsFail, a helper callback, so
		// permissionHelper has been created by then.
		Intent intent = permissionHelper.getAppDetailSettingIntent();
		startActivity(intent);
	}

	private void letServiceDoLogin() {
		Intent start = new Intent(this, BaseChannelService.class);
		// Command 300 with the user name, server address and password currently held in
		// AppComm.loginSettings.
		start.putExtra("command", 300);
		start.putExtra("userName", AppComm.loginSettings.userName);
		start.putExtra("ipAddress", AppComm.loginSettings.serviceAddress);
		start.putExtra("pwd", AppComm.loginSettings.password);
		startService(start);
	}

	// ##################################消息解析#########################################
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventBusMsg<Object> event) {
		// If the message is not a String, the cast failure is swallowed and content stays null.
		String content = null;
		try {
			content = (String) event.getMessage();
		} catch (Exception e) {
		}
		Message msg = new Message();
		// Only these codes reach mHandler, each with the event code as msg.what and the text as
		// msg.obj; all others are ignored.
		switch (event.getCode()) {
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

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The helper returns true when the result belongs to its own request code and it has
		// handled it; any other result goes to the superclass.
		if (permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
			// 权限请求结果，并已经处理了该回调
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public int getPermissionsRequestCode() {
		// 设置权限请求requestCode，只有不跟onRequestPermissionsResult方法中的其他请求码冲突即可。
		return 10000;
	}

	@Override
	public String[] getPermissions() {
		// 设置该界面所需的全部权限
		String[] allPermissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECEIVE_BOOT_COMPLETED,
				Manifest.permission.BLUETOOTH,
				Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.MODIFY_AUDIO_SETTINGS,
				Manifest.permission.BROADCAST_STICKY,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.DISABLE_KEYGUARD,
				Manifest.permission.GET_TASKS,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.CHANGE_NETWORK_STATE,
				Manifest.permission.CHANGE_WIFI_STATE,
				Manifest.permission.VIBRATE,
				Manifest.permission.FLASHLIGHT
		};
		// PermissionHelper receives this list through the PermissionInterface passed in create().
		return allPermissions;
	}

	@Override
	public void requestPermissionsSuccess() {
		LogUtil.e(TAG, "requestPermissionsSuccess");
		doAfterPermissionGranted();
	}

	@Override
	public void requestPermissionsFail() {
		LogUtil.e(TAG, "requestPermissionsFail");
		// Failure leaves the activity open and reveals the detail link, so the user can grant
		// permissions in settings and then return.
		ToastUtil.showSimpleToast(this, getResources().getString(R.string.permission_granted_failed), true);
		permissionDetailTv.setVisibility(View.VISIBLE);
	}

	private void doAfterPermissionGranted() {
		// In APP_MODE 80101 the file content must equal EncryptUtils' IMEI unless that IMEI is the
		// literal 01000000000. Otherwise the activity finishes without opening any screen.
		if(Defines.APP_MODE == 80101){
			String IMEI = FileUtil.readFileContent(Environment.getExternalStorageDirectory() + "/brirorio/" + "data" + "/" + "log.txt");
			if(!EncryptUtils.getDeviceIMEI().equals(IMEI) && !EncryptUtils.getDeviceIMEI().equals("01000000000") ){
				LogUtil.e(TAG, "非法设备");
				ToastUtil.showSimpleToast(this, "非法设备", true);
				finish();
				return;
			}
		}

		// Recorded before branching, so every login path sees the hardware ID.
		AppComm.loginSettings.hardwareID = DeviceUtil.getDeviceIMEI(AppComm.getContext());
		Bundle b = getIntent().getExtras();
		Intent intent = null;
		// Checked first: APP_TYPE 70001 always goes to MetroLauncherActivity. The next branch, for
		// a default model with a saved password and is_hard_ware_checked set, starts a service
		// login and leaves intent null.
		if (Defines.APP_TYPE == 70001) {
			intent = new Intent(this, MetroLauncherActivity.class);
		} else if (DeviceModelUtil.isModelDefault() && AppComm.loginSettings.password != null
				&& SharedPreferencesManager.getBoolean("is_hard_ware_checked", false)) {
			// 如果已经验证过硬件信息了
			letServiceDoLogin();
		} else if (!DeviceModelUtil.isModelDefault()
				&& !DeviceModelUtil.isTouchPadGlass()) {
			// Non-default, non-touchpad glasses: TYJS2 and HANLANG always open the main screen.
			// Others open it only when a server address is stored, and the glass login otherwise.
			if (DeviceModelUtil.isModelTYJS2() || DeviceModelUtil.isModelHANLANG()) {
				intent = new Intent(this, GlassMainActivity.class);
			} else {
				// 如果没有serviceaddress 说明没有登陆过 否则直接登陆
				if (AppComm.loginSettings.serviceAddress == null) {
					intent = new Intent(this, GlassLoginActivity.class);
				} else {
					intent = new Intent(this, GlassMainActivity.class);
				}
			}
		} else {
			// Default models without a saved password or hardware check, and touchpad glasses, use
			// the regular login screen.
			intent = new Intent(this, LoginActivity.class);
		}
		// Intent is null only after letServiceDoLogin, so the launcher stays open waiting for
		// handler messages 51001 or 51002.
		if (intent != null) {
			// Extras from the launching intent are passed on unchanged to the chosen screen.
			if (b != null) {
				intent.putExtras(b);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	private void showSystemPermissionsSettingDialog(final Activity context) {
		final String mPackName = context.getPackageName();
		if (mPermissionDialog == null) {
			mPermissionDialog = new AlertDialog.Builder(context).setMessage("已禁用权限，请手动授予")
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelPermissionDialog();

							Uri packageURI = Uri.parse("package:" + mPackName);
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
							context.startActivity(intent);
							context.finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelPermissionDialog();

						}
					}).create();
		}
		mPermissionDialog.show();
	}

	private void cancelPermissionDialog() {
		if (mPermissionDialog != null) {
			mPermissionDialog.cancel();
			mPermissionDialog = null;
		}
	}

	/**
	 * Screen parameters are measured from this activity and then persisted with Save.
	 */
	private void initBaseSetScreenParams() {
		AppComm.baseSet.initScreenParam(this);
		AppComm.baseSet.Save();
	}

	/**
	 * Created during construction on the main thread, so messages are handled on the main looper
	 * and may touch views.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 70001 opens MetroLauncherActivity, while default models open MainActivity. Only
			// default models finish, so with 70001 on another model the launcher stays beneath it.
			case 51001:
				if (Defines.APP_TYPE == 70001) {
					Intent intent = new Intent(LauncherActivity.this, MetroLauncherActivity.class);
					startActivity(intent);
				} else if (DeviceModelUtil.isModelDefault()) {

					Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
					startActivity(intent);
				}
				if (DeviceModelUtil.isModelDefault())
					finish();
				break;
			// Shows the message text, stops the base service, and on default models returns to
			// LoginActivity.
			case 51002:
			case 51005:
				ToastUtil.showSimpleToast(LauncherActivity.this, msg.obj.toString(), true);
				AppComm.exitBaseService();
				if (DeviceModelUtil.isModelDefault()) {
					Intent intent = new Intent(LauncherActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			// Posted by onCreate after 500 ms.
			case 51007:
				create();
				break;
			}
		};
	};

	/**
	 * 删除日志目录并清理日志文件
	 */
	public void clearCache() {
		// Removes the Brirorio/Log directory on external storage if it exists, then has MyLog
		// delete its log files.
		String imagePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Brirorio"
				+ File.separator + "Log";
		File imageDir = new File(imagePath);
		if(imageDir.exists()){
			imageDir.delete();
		}
		MyLog.delFile();
	}
}
