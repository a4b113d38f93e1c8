/*
 * Runs the background service that logs in to the server, keeps the signalling channel open, and
 * turns its traffic into app-wide events and replies. Callers send commands as Intent extras to
 * onStartCommand, which starts login, logout or call/invite answers. Each blocking channel call
 * runs on a new worker thread, and results come back through the IChannelEventCallback methods.
 * onReadMessage maps every incoming WvpMessage to one EventBusMsg, and onClosed starts a
 * session-based relogin that retries through mHandler. The shared state is baseChannel,
 * isLogining, AppComm.isOnline and AppComm.loginSettings; the service also routes audio on headset
 * and Bluetooth changes, uploads location and device state, runs voice wake-up and saves
 * downloaded images.
 */
package brirorio.helpermax.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.dorlerex.sdk.DorleRexOutput;
import com.brirorio.helpermaxsdk.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.CallWakeUpActivity;
import brirorio.helpermax.activity.LoginActivity;
import brirorio.helpermax.activity.MeetingActivityPro;
import brirorio.helpermax.activity.MeetingActivitySE;
import brirorio.helpermax.activity.VideoCallActivity;
import brirorio.helpermax.broadcastreceiver.DeviceStateBroadcast;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.dialog.BluetoothSwitchDialog;
import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.eventbus.entity.EventBusMsg;
import brirorio.helpermax.glass.activity.GlassMainActivity;
import brirorio.helpermax.location.LocationManager;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.NewCoreConnectionTestUtil;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.audio.AndroidTTSUtil;
import brirorio.helpermax.util.audio.DorleRexManager;
import brirorio.helpermax.util.tools.Util;
import brirorio.iflytech.FlyTecManager;
import brirorio.iflytech.dialog.VoiceRecognizeDialog;
import brirorio.wvp.messages40.CallStartResponse;
import brirorio.wvp.messages40.DeviceActiveResponse;
import brirorio.wvp.messages40.DeviceStateReport;
import brirorio.wvp.messages40.EventMessage;
import brirorio.wvp.messages40.FileDownloadResponse;
import brirorio.wvp.messages40.LocationData;
import brirorio.wvp.messages40.LoginSessionUpdateRequest;
import brirorio.wvp.messages40.LoginSessionUpdateResponse;
import brirorio.wvp.messages40.MeetingEvent;
import brirorio.wvp.messages40.MeetingInviteRequest;
import brirorio.wvp.messages40.MeetingInviteResponse;
import brirorio.wvp.messages40.RouteMessageRequest;
import brirorio.wvp.messages40.RouteMessageResponse;
import brirorio.wvp.messages40.StateListenRequest;
import brirorio.wvp.messages40.StateListenResponse;
import brirorio.wvp.messages40.StreamBlock;
import brirorio.wvp.messages40.UserLoginResponse;
import brirorio.wvp.messages40.UserLogoutRequest;
import brirorio.wvp.messages40.WvpMessage;
import brirorio.wvp.messages40.WvpMessageHead;
import brirorio.wvp.messages40._EnumUserConfigKeys;
import brirorio.wvp.messages40._EnumUserConfigValues;

/**
 * This instance is passed as the callback to login, so every message, send, error and close on
 * baseChannel comes back through onReadMessage, onSendMessage, onError and onClosed below.
 */
public class BaseChannelService extends Service implements WvpChannel.IChannelEventCallback {

    public static final int BASE_CHANNEL_ONLINE = 601;
    public static final int BASE_CHANNEL_OFFLINE = 600;
    public static final int FLAG_NETWORK_AVAILABLE = 102;
    /**
     * The COMMAND_* values are what callers put in the "command" extra; onStartCommand matches
     * them case by case, and any value without a case is ignored.
     */
    public static final int COMMAND_LOGIN = 300;
    public static final int COMMAND_LOGOUT = 302;
    public static final int COMMAND_SWITCH_ACCOUNT = 301;
    public static final int COMMAND_EIXT_SERVICE = 303;
    public static final int COMMAND_ACCEPT_CALL_START_RESPONSE = 400;
    public static final int COMMAND_REFUSE_CALL_START_RESPONSE = 401;
    public static final int COMMAND_ACCEPT_MEETING_INVITE = 402;
    public static final int COMMAND_REFUSE_MEETING_INVITE = 403;
    public static final int COMMAND_USER_STATE_LISTEN = 404;
    public static final int COMMAND_EIXT_SERVICE_TO_LOGIN = 405;
    public static final int COMMAND_START_FLY_TEC_WAKEUP = 406;
    public static final int COMMAND_STOP_FLY_TEC_WAKEUP = 407;
    //广播消息
    public static final int BASE_CHANNEL_MEETING_END_REQUEST_MSG = 503;//会议结束广播
    /**
     * The BASE_CHANNEL_* and FLAG_LEAVE_MEETING values are the codes onReadMessage posts as
     * EventBusMsg codes. BASE_CHANNEL_MSG is the default when a message type sets no code of its
     * own, so subscribers must not treat 500 as one specific message.
     */
    public static final int BASE_CHANNEL_MSG = 500;
    public static final int BASE_CHANNEL_FACE_INFO_TXT_MSG = 801;
    public static final int BASE_CHANNEL_FACE_INFO_URL_MSG = 800;
    public static final int BASE_CHANNEL_PLATE_ID_MSG = 700;
    public static final int BASE_CHANNEL_CAR_TYPE_MSG = 701;
    public static final int BASE_CHANNEL_IMPORTANT_TXT_MSG = 502;
    public static final int BASE_CHANNEL_ROUT_MSG = 504;//消息广播
    public static final int BASE_CHANNEL_TXT_MSG = 501;
    public static final int FLAG_LEAVE_MEETING = 505;
    private static final String TAG = BaseChannelService.class.getSimpleName();
    /**
     * Milliseconds the relogin thread sleeps after a failed attempt before it posts FLAG_RECONNECT
     * to try again.
     */
    private final int RECONNECT_INTERVAL = 10000;
    /**
     * The private FLAG_*, COMMAND_* and DELAY_* values are Message.what codes for mHandler. They
     * must stay distinct from one another and from the literal 4 and 11 that handleMessage also
     * matches.
     */
    private final int FLAG_RECONNECT = 100;
    private final int FLAG_NETWORK_UNAVAILABLE = 101;
    private final int FLAG_LOGIN_ERROR = 103;
    private final int COMMAND_CONNECT_WIFI = 104;
    private final int COMMAND_SHOW_STATUS_NOTIFICATION = 105;
    private final int FLAG_MSG = 200;
    private final int DELAY_SWITCH_TO_BLUETOOTH = 900;
    /**
     * Lock held by logout while it sends the logout request, closes baseChannel and clears it, so
     * two logout threads cannot both close the same channel.
     */
    private Object mutex = new Object();
    private String ipAddress;
    private String pwd;
    private String userName;
    /**
     * Set to true before a login thread starts and cleared when login throws or when the login
     * response reaches onReadMessage. While it is true, doLogin and doReLogin return without
     * starting another attempt.
     */
    private boolean isLogining;
    private MediaPlayer mediaPlayer;

    /**
     * Assigned by the login worker thread when login returns, and set to null by logout. It is
     * null before the first login.
     */
    private WvpChannel baseChannel;

    private PowerManager.WakeLock m_WakeLock;
    private PowerManager power;

    private String callSessionID;
    /**
     * Holds the meetingType of the latest invite and is passed on to CallWakeUpActivity.
     */
    int meetingType;
    private HeadSetConnectStateReceiver headSetReceiver;////耳机事件监听
    private LocationManager mLocationManager;
    /**
     * Static, so one DeviceStateBroadcast instance is shared across service instances; onDestroy
     * unregisters it and sets it to null.
     */
    private static DeviceStateBroadcast deviceStateBroadcast;
    BluetoothSwitchDialog bluetoothSwitchDialog;
    /**
     * Static timestamp shared by both SFG_400 Bluetooth branches of the headset receiver. It gives
     * them a single 10-second debounce window.
     */
    private static long lastReceivedTime;

    private SystemBroadcastRCVR systemRCVR;
    private IntentFilter intentFilter;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A null intent carries no command, so it returns at once. Every extra is read before the
     * switch; missing extras fall back to -1, null or 0, and a command of -1 reaches the default
     * case.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {

            return super.onStartCommand(intent, flags, startId);

        }
        int command = intent.getIntExtra("command", -1);
        String sourceUserID = intent.getStringExtra("sourceUserID");
        int sourceDeviceType = intent.getIntExtra("sourceDeviceType", 0);
        String meetingID = intent.getStringExtra("meetingID");
        String channelID = intent.getStringExtra("channelID");
        switch (command) {
            case COMMAND_LOGIN:
                // When a session is already online, the attempt is reported as 51001 "user is
                // already online" (plus 2001 to SDK listeners). The stored credentials are left
                // unchanged.
                if (AppComm.isOnline) {
                    if (AppComm.isModeSDK())
                        AppComm.sendBroadcastByType("ACTION_BROADCAST_SDK_LOGIN", 2001, "user is already online");
                    EventBus.getDefault().post(new EventBusMsg(51001, "user is already online"));
                } else {
                    // The credentials are kept in fields, not passed as arguments, because
                    // doReLogin later reuses them to reconnect with the saved session.
                    ipAddress = intent.getStringExtra("ipAddress");
                    userName = intent.getStringExtra("userName");
                    pwd = intent.getStringExtra("pwd");
                    doLogin();
                }
                break;
            case COMMAND_LOGOUT:
                logout();
                break;
            case COMMAND_ACCEPT_CALL_START_RESPONSE:
                // Accepting answers the call with result code 1 and refusing answers with 204; the
                // meeting-invite commands below use the same two codes.
                callStartReponse(1);
                break;
            case COMMAND_REFUSE_CALL_START_RESPONSE:
                callStartReponse(204);
                break;
            case COMMAND_ACCEPT_MEETING_INVITE:
                meetingInviteResponse(1, sourceUserID, sourceDeviceType, meetingID, channelID);
                break;
            case COMMAND_REFUSE_MEETING_INVITE:
                meetingInviteResponse(204, sourceUserID, sourceDeviceType, meetingID, channelID);
                break;
            case COMMAND_USER_STATE_LISTEN:
                String targetID = intent.getStringExtra("targetID");
                userStateListen(targetID);
                break;
            case COMMAND_EIXT_SERVICE:
                exitService();
                break;
            case COMMAND_EIXT_SERVICE_TO_LOGIN:
                goToLoginAcWithOutDialog();
                break;
            case COMMAND_START_FLY_TEC_WAKEUP:
                startWakeUp();
                break;
            case COMMAND_STOP_FLY_TEC_WAKEUP:
                stopWakeUp();
                break;
            default:
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first so that onEvent can receive the engine-reinit code 3000; onDestroy
        // unregisters it last.
        EventBus.getDefault().register(this);
        startWakeUp();
        LogUtil.e(TAG, "basechannelservice oncreate");
        // A partial wake lock with no timeout keeps the CPU running with the screen off for the
        // whole life of the service, until onDestroy releases it.
        acquirePowerWakeLock();

        registerWiredHeadSetRCVR();//耳机监听广播注册
        mLocationManager = LocationManager.getInstance(this);
        mLocationManager.setmLocationCallback(mLocationCallback);//开启上抛位置
        // DeviceStateBroadcast reports through mDeviceStateCallback, which sends each
        // DeviceStateReport over baseChannel once a channel exists.
        deviceStateBroadcast = DeviceStateBroadcast.getInstance(this);
        deviceStateBroadcast.setmStateChangeCallback(mDeviceStateCallback);//开启上抛设备信息
        deviceStateBroadcast.registerReceiver();
        // The switch dialog is created only on SFG_400 models, and the ACL_CONNECTED branch of the
        // headset receiver shows it only after the same model check.
        if (DeviceModelUtil.isModelSFG_400()) {
            bluetoothSwitchDialog = new BluetoothSwitchDialog(this);
        }
        voiceRecognizeDialog = new VoiceRecognizeDialog(this);

        if (DeviceModelUtil.isModelHANLANG()) {
            registHanlangBroadcast();
        }

        DeviceModelUtil.isModelTYJS();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AppComm.isOnline = false;
        releasePowerWakeLock();
        stopForeground(true);
        unregisterWiredHeadSetRCVR();
        mLocationManager.stopLocation();
        mLocationManager.destroyLocation();
        FlyTecManager.getInstance().release();
        // Any exception from unregistering is swallowed, so the HANLANG receivers and the EventBus
        // registration below are still released.
        try {
            deviceStateBroadcast.unregisterReceiver();
            deviceStateBroadcast = null;
        } catch (Exception e) {

        }
        if (DeviceModelUtil.isModelHANLANG()) {
            unregistHanlangBroadcast();
        }

        DeviceModelUtil.isModelTYJS();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Login does network I/O, which Android does not allow on the main thread, so it runs on a new
     * thread. Passing an empty session and 0 asks for a fresh login; the user ID and password are
     * sent as MD5 hashes. Success or refusal arrives later as the login response in onReadMessage.
     */
    private void doLogin() {
        if (!isLogining && !AppComm.isOnline) {
            LogUtil.e(TAG, "DoLogin");
            isLogining = true;
            new Thread() {
                public void run() {
                    try {
                        baseChannel = AppComm.newCoreUtil.login(ipAddress, AppComm.loginSettings.servicePort, Util.getMd5(userName), userName, Util.getMd5(pwd), "", 0, BaseChannelService.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        isLogining = false;
                        // Failures are reported as 51002 through mHandler: the exception text if
                        // the network is up, otherwise the network_unavailable string. In SDK mode
                        // a 2001 broadcast is also sent and the service stops itself.
                        if (AppComm.isNetworkConnected()) {
                            Message msg = new Message();
                            msg.what = FLAG_LOGIN_ERROR;
                            msg.obj = e.toString();
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(FLAG_NETWORK_UNAVAILABLE);
                        }
                        if (AppComm.isModeSDK()) {
                            AppComm.sendBroadcastByType("ACTION_BROADCAST_SDK_LOGIN", 2001, e.toString());
                            stopSelf();
                        }
                    }

                }

                ;
            }.start();
        }
    }

    //断线后使用当前会话重新登录
    private void doReLogin() {
        if (!isLogining && !AppComm.isOnline) {
            isLogining = true;
            new Thread() {
                public void run() {
                    try {
                        baseChannel = AppComm.newCoreUtil.login(ipAddress, AppComm.loginSettings.servicePort, Util.getMd5(userName), userName, Util.getMd5(pwd), AppComm.loginSettings.loginSession, 1, BaseChannelService.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        isLogining = false;
                        try {
                            Thread.sleep(RECONNECT_INTERVAL);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        mHandler.sendEmptyMessage(FLAG_RECONNECT);
                        // On non-default device models with no network, mHandler is also asked to
                        // reconnect Wi-Fi while the retry is pending.
                        if (!AppComm.isNetworkConnected() && !DeviceModelUtil.isModelDefault()) {
                            mHandler.sendEmptyMessage(COMMAND_CONNECT_WIFI);
                        }
                    }
                }

                ;
            }.start();
        }
    }

    /**
     * Runs on its own thread under mutex. A send failure is only printed, so the channel is still
     * closed and cleared. If baseChannel is already null, nothing is sent and no 1002 event is
     * posted.
     */
    private void logout() {
        new Thread() {
            public void run() {
                synchronized (mutex) {
                    if (baseChannel != null) {
                        try {
                            baseChannel.send(new UserLogoutRequest(), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Close reason 1 is the value onClosed treats as a local close, which
                        // posts "LocalClosing" and does not relogin.
                        baseChannel.closeChannel(1);
                        baseChannel = null;
                        AppComm.isOnline = false;

                        EventBus.getDefault().post(new EventBusMsg(1002, "logout success"));
                    }
                }
            }

            ;
        }.start();

    }

    /**
     * logout only starts a thread, so stopSelf is called without waiting for the logout request to
     * go out.
     */
    private void exitService() {
        logout();
        stopSelf();
    }

    /**
     * Each case may set resultCode and result. After the switch exactly one EventBusMsg is always
     * posted, so an unmatched type still produces code 500 with a null text.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onReadMessage(WvpChannel channel, WvpMessage wvpMessage) {
        int resultCode = BASE_CHANNEL_MSG;
        String result = null;
        switch (wvpMessage.messageType) {
            case 1016:
                // Cleared for every login response, including refusals, so a later doLogin or
                // doReLogin is allowed to proceed.
                isLogining = false;
                UserLoginResponse response = (UserLoginResponse) wvpMessage;
                Log.d(TAG, "------------------------------->serverVersion:   1");
                if (response.resultCode == 1) {

                    // On success the response is copied into the global loginSettings. userID is
                    // rebuilt as the MD5 of userName, the same value login sent.
                    AppComm.loginSettings.loginSession = response.loginSession;
                    AppComm.loginSettings.serviceAddress = ipAddress;
                    AppComm.loginSettings.permissions = response.permissions;
                    AppComm.loginSettings.serviceFunctions = response.serviceFunctions;
                    AppComm.loginSettings.displayName = response.displayName;
                    AppComm.loginSettings.userID = Util.getMd5(userName);
                    AppComm.loginSettings.userName = response.loginName;
                    AppComm.loginSettings.needResetPassword = response.needResetPassword;
                    AppComm.loginSettings.password = pwd;
                    AppComm.loginSettings.title = response.title;
                    AppComm.loginSettings.setUserConfigMap(response.userConfig);
                    String serverVersion = response.serverVersion;
                    Log.d(TAG, "------------------------------->serverVersion:" + serverVersion);
                    // The user config is applied before the version check, so it takes effect even
                    // when the server version is then rejected.
                    initUserConfig();
                    // The version string is parsed as a float and must be at least 18.103. For
                    // example "18.2" passes and is saved, while "18.1" or an empty string yields
                    // 51002 with the server_version_is_to_low text. Only the passing path sets
                    // isOnline and saves loginSettings.
                    if (serverVersion != null && !serverVersion.equals("")) {
                        if (Float.parseFloat(serverVersion) >= 18.103) {
                            AppComm.loginSettings.serverVersion = Float.parseFloat(serverVersion);
                            AppComm.loginSettings.Save();

                            resultCode = 51001;
                            result = "login success";
                            LogUtil.e(TAG, "login success:");
                            AppComm.isOnline = true;
                            if (AppComm.isModeSDK()) {
                                AppComm.sendBroadcastByType("ACTION_BROADCAST_SDK_GLOBAL_INFO", 1004, "user is online");
                            } else {
                                // Outside SDK mode the foreground notification is posted through
                                // mHandler, not called directly from this callback.
                                mHandler.sendEmptyMessage(COMMAND_SHOW_STATUS_NOTIFICATION);
                            }
                            // The flag read here may just have been changed by initUserConfig from
                            // the server's LocationReportMode setting.
                            if (AppComm.baseSet.isUploadLocation) {
                                mLocationManager.startLocation();//位置上传
                            }
                            updateFlytecGrammerKeyWords();
                        } else {
                            resultCode = 51002;
                            result = getResources().getString(R.string.server_version_is_to_low);
                        }
                    } else {
                        resultCode = 51002;
                        result = getResources().getString(R.string.server_version_is_to_low);
                    }
                    if (AppComm.isModeSDK()) {
                        // SDK listeners receive the server's result code with "login success" when
                        // the version check passes, and 2001 with the failure text when it does
                        // not.
                        AppComm.sendBroadcastByType("ACTION_BROADCAST_SDK_LOGIN", resultCode == 51001 ? response.resultCode : 2001, resultCode == 51001 ? "login success" : result);
                    }

                } else if (response.resultCode == 103) {

                    result = "login conflict";
                    channel.closeChannel(1);
                    if (AppComm.isModeSDK()) {
                        AppComm.sendBroadcastByType("ACTION_BROADCAST_SDK_LOGIN", response.resultCode, "login conflict");
                        stopSelf();
                    } else {
                        goToLoginAc();
                    }
                } else if (response.resultCode == 3) {//客户端版本太低
                    Log.d(TAG, "------------------------------->serverVersion:" + "ClientVersionTooLow");
                    resultCode = 51002;
                    result = getResources().getString(R.string.server_version_is_to_low);
                    channel.closeChannel(1);
                    if (AppComm.isModeSDK()) {
                        exitService();
                    }
                } else {
                    resultCode = 51002;
                    result = response.description;
                    channel.closeChannel(1);
                    if (AppComm.isModeSDK()) {
                        AppComm.sendBroadcastByType("ACTION_BROADCAST_SDK_LOGIN", response.resultCode, response.description);
                        stopSelf();
                    }

                }
                break;
            case 1041:
                RouteMessageRequest routeMessageRequest = (RouteMessageRequest) wvpMessage;
                // Type 1 carries text, type 2 and type 9 carry a file ID to download, and every
                // other type is forwarded raw.
                switch (routeMessageRequest.routeMessageType) {
                    case 1:
                        //接收到即时消息，需要回复
                        String displayName = routeMessageRequest.senderName;
                        // Only the part before the first "|" is shown; for example a senderName of
                        // "nameA|extra" displays as "nameA".
                        displayName = displayName.split("\\|")[0];
                        // param chooses the event code: "I" is important text, "FI" face info,
                        // "CI" plate ID, "CT" car type, and anything else plain text.
                        if ("I".equals(routeMessageRequest.param)) {
                            resultCode = BASE_CHANNEL_IMPORTANT_TXT_MSG;//重要消息
                            result = displayName + ":" + routeMessageRequest.content;

                        } else if ("FI".equals(routeMessageRequest.param)) {

                            result = routeMessageRequest.content;
                            // Face info whose content starts with "http" is posted as a URL (800);
                            // anything else is posted as text (801).
                            if (result.startsWith("http")) {
                                resultCode = BASE_CHANNEL_FACE_INFO_URL_MSG;

                            } else {
                                resultCode = BASE_CHANNEL_FACE_INFO_TXT_MSG;
                            }
                        } else if ("CI".equals(routeMessageRequest.param)) {
                            resultCode = BASE_CHANNEL_PLATE_ID_MSG;

                            result = routeMessageRequest.content;

                        } else if ("CT".equals(routeMessageRequest.param)) {
                            resultCode = BASE_CHANNEL_CAR_TYPE_MSG;

                            result = routeMessageRequest.content;

                        } else {
                            resultCode = BASE_CHANNEL_TXT_MSG;
                            // Only plain text messages are spoken, and only when the
                            // text-to-speech setting is on. getSpeakContent may shorten the spoken
                            // text to a bracketed part, while the posted result keeps the full
                            // content.
                            if (routeMessageRequest.content != null && AppComm.baseSet.isTxtVoiceSpeakOpen) {//文字转语音，开启后，才会执行
                                String spkeakContent = getSpeakContent(routeMessageRequest.content);
                                AndroidTTSUtil.getInstance().startSpeak(spkeakContent, true);
                            }
                            result = displayName + ":" + routeMessageRequest.content;
                        }

                        break;
                    case 2:
                        //接收到呼叫屏幕图像消息
                        String fileID = routeMessageRequest.content;
                        displayName = routeMessageRequest.senderName;
                        displayName = displayName.split("\\|")[0];
                        downLoadFile(fileID, displayName);
                        // Code 2 is posted at once with a null text; the downloaded image is
                        // posted later by saveFile as a BASE_CHANNEL_TXT_MSG.
                        resultCode = 2;
                        break;
                    case 9:
                        String fileId = routeMessageRequest.content;
                        // Unlike type 2, the senderName is passed unsplit and resultCode stays at
                        // the generic 500.
                        downLoadFile(fileId, routeMessageRequest.senderName);
                        break;
                    default:

                        // Unknown route types are posted as "sender:content:type" under
                        // BASE_CHANNEL_ROUT_MSG.
                        result = routeMessageRequest.senderName + ":" + routeMessageRequest.content + ":" + routeMessageRequest.routeMessageType;
                        resultCode = BASE_CHANNEL_ROUT_MSG;

                        break;
                }
                // Every route request is acknowledged with result 1 and its own ID after handling,
                // whatever its type and even if its download fails to start.
                RouteMessageResponse routeMessageResponse = new RouteMessageResponse();
                routeMessageResponse.ID = routeMessageRequest.ID;
                routeMessageResponse.resultCode = 1;

                try {
                    channel.send(routeMessageResponse.toFullMessageBytes(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 17:
                MeetingEvent meetingEvent = (MeetingEvent) wvpMessage;
                // The meeting event's own eventType becomes the EventBus code, and the text is
                // "sourceID|content|meetingID" so subscribers can split it on "|".
                result = meetingEvent.sourceID + "|" + meetingEvent.content + "|" + meetingEvent.meetingID;
                resultCode = meetingEvent.eventType;
                break;
            case 11:
                EventMessage eventMsg = (EventMessage) wvpMessage;
                int eventType = eventMsg.eventType;
                switch (eventType) {
                    case 4:
                        //重复登陆
                        result = "重复登陆";
                        // A duplicate login closes the channel with the local reason, so no
                        // relogin follows, and goToLoginAc then ends the process.
                        channel.closeChannel(1);
                        goToLoginAc();
                        break;
                    case 8:
                        //文件发送成功
                        LogUtil.e(TAG, "Notice" + eventMsg.tag);
                        break;
                    case 7:
                        //文件发送失败
                        LogUtil.e(TAG, "Notice" + eventMsg.tag);
                        break;
                    case 9:
                        LogUtil.e(TAG, "Notice" + eventMsg.tag);
                        //收到上传文件后的返回信息
                        break;
                }

                // Every EventMessage is also sent to mHandler as what 11 after 1000 ms. There it
                // is posted again under its own eventType, besides the generic event posted below.
                Message message = new Message();
                message.what = 11;
                message.obj = eventMsg;
                mHandler.sendMessageDelayed(message, 1000);
                break;
            case 1075: //会议邀请请求消息
                MeetingInviteRequest inviteRequest = (MeetingInviteRequest) wvpMessage;
                meetingType = inviteRequest.meetingType;

                // inviteType 1 is a hang-up, posted as FLAG_LEAVE_MEETING; inviteType 0 is a new
                // call; other values only record meetingType.
                if (inviteRequest.inviteType == 1) {//会议挂断
                    resultCode = FLAG_LEAVE_MEETING;
                    result = "对方挂断";
                } else if (inviteRequest.inviteType == 0) {
                    // The static instance fields act as "screen is open" flags. A new call is
                    // shown only when no Pro meeting, incoming-call or video-call screen is open;
                    // otherwise the invite is answered with 206.
                    if (MeetingActivityPro.instance == null && CallWakeUpActivity.instance == null) {
                        if (VideoCallActivity.instance == null) {
                            if (MeetingActivitySE.meetingActivitySE != null) {
                                MeetingActivitySE.meetingActivitySE.finish();
                                // An open MeetingActivitySE is finished first, and the
                                // incoming-call screen starts 2 s later instead of at once.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startCallWakeUpActivity(inviteRequest.sourceUserID, inviteRequest.sourceUserLoginName, inviteRequest.sourceUserDisplayName, inviteRequest.meetingID, inviteRequest.sourceDeviceType, inviteRequest.channelID, inviteRequest.shootingSide, meetingType);
                                    }
                                }, 2000);
                            } else {
                                //启动接电话页面
                                startCallWakeUpActivity(inviteRequest.sourceUserID, inviteRequest.sourceUserLoginName, inviteRequest.sourceUserDisplayName, inviteRequest.meetingID, inviteRequest.sourceDeviceType, inviteRequest.channelID, inviteRequest.shootingSide, meetingType);
                            }

                        } else {
                            //监控视频通话进行中返回 占线消息
                            MeetingInviteResponse meetingInviteResponse = new MeetingInviteResponse();
                            meetingInviteResponse.meetingID = inviteRequest.meetingID;
                            meetingInviteResponse.channelID = inviteRequest.channelID;
                            meetingInviteResponse.resultCode = 206;//占线
                            try {
                                channel.send(meetingInviteResponse, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {

                        //发送占线消息
                        MeetingInviteResponse meetingInviteResponse = new MeetingInviteResponse();
                        meetingInviteResponse.meetingID = inviteRequest.meetingID;
                        meetingInviteResponse.channelID = inviteRequest.channelID;
                        meetingInviteResponse.resultCode = 206;//占线
                        try {
                            channel.send(meetingInviteResponse, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 1073:
                result = TAG + "收到callEndRequest";
                resultCode = BASE_CHANNEL_MEETING_END_REQUEST_MSG;
                // The caller cancelled before an answer, so an open incoming-call screen is closed
                // with a toast.
                if (CallWakeUpActivity.instance != null) {
                    ToastUtil.showSimpleToast(this, getResources().getString(R.string.call_cancel), true);
                    CallWakeUpActivity.instance.finish();
                }
                break;
            case 1054:
                //核心返回设备激活消息
                DeviceActiveResponse deviceActiveResponse = (DeviceActiveResponse) wvpMessage;
                if (deviceActiveResponse.resultCode == 1) {
                    result = "收到ActiveResponse,deviceID= " + deviceActiveResponse.deviceID;
                    // The device ID is stored in loginSettings but not saved here; it is written
                    // out the next time loginSettings.Save runs.
                    AppComm.loginSettings.deviceID = deviceActiveResponse.deviceID;
                } else {
                    result = "resultCode:" + deviceActiveResponse.resultCode;
                }
                break;
            case 1047:
                LoginSessionUpdateRequest loginSessionUpdateRequest;
                loginSessionUpdateRequest = (LoginSessionUpdateRequest) wvpMessage;
                // The new session is saved before the reply is sent, so a relogin after a drop
                // uses it. The reply echoes the same session string.
                AppComm.loginSettings.loginSession = loginSessionUpdateRequest.loginSession;
                AppComm.loginSettings.Save();
                LoginSessionUpdateResponse loginSessionUpdateResponse = new LoginSessionUpdateResponse();
                loginSessionUpdateResponse.loginSession = loginSessionUpdateRequest.loginSession;
                try {
                    channel.send(loginSessionUpdateResponse.toFullMessageBytes(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result = "session更新：" + loginSessionUpdateRequest.loginSession;

                break;
            case 1080:
                StateListenResponse stateListenResponse = (StateListenResponse) wvpMessage;
                // State-listen responses are only logged; the generic event is still posted after
                // the switch.
                LogUtil.e(TAG, stateListenResponse.resultCode + "");
                break;
        }

        EventBus.getDefault().post(new EventBusMsg(resultCode, result));
    }

    @Override
    public void onError(WvpChannel channel, Exception err) {
        Message msg = new Message();
        msg.what = FLAG_MSG;
        msg.obj = err.toString();
        mHandler.sendMessage(msg);

    }

    @Override
    public void onSendMessage(WvpChannel channel, byte[] data) {
        Message msg = new Message();
        int type = WvpMessageHead.getMessageType(data);
        // Outgoing heartbeat messages (types 12 and 13) set AppComm.isOnline back to true, so it
        // follows the live channel and not just the login result.
        if (type == 12 || type == 13) {
            msg.obj = "发送心跳,时间_" + System.currentTimeMillis();
            AppComm.isOnline = true;
        }
    }

    @Override
    public void onClosed(WvpChannel channel, int closeReason) {
        // Cleared on every close. keySeed is reset, so it is not reused by the next login.
        AppComm.isOnline = false;
        if (AppComm.loginSettings != null)
            AppComm.loginSettings.keySeed = null;
        LogUtil.e(TAG, "onclosed,reasoncode:" + closeReason);
        // Reasons 0, 3, 4 and 5 start doReLogin, post "断线重连" and, in SDK mode, broadcast 1003.
        // Reason 1 posts "LocalClosing" and returns with no relogin and no broadcast. Any other
        // reason, for example 2, only clears the flags above and logs.
        switch (closeReason) {
            case 0:
            case 1:
            case 4:
            case 3:
            case 5:
                switch (closeReason) {
                    case 1:
                        EventBus.getDefault().post(new EventBusMsg(BASE_CHANNEL_MSG, "LocalClosing"));
                        return;
                    default:
                        doReLogin();
                        EventBus.getDefault().post(new EventBusMsg(BASE_CHANNEL_MSG, "断线重连"));

                        break;

                }
                if (AppComm.isModeSDK()) {
                    AppComm.sendBroadcastByType("ACTION_BROADCAST_SDK_GLOBAL_INFO", 1003, "user offline sdk relogining");
                }
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    EventBus.getDefault().post(new EventBusMsg(4, ""));
                    break;
                // This is the retry step of doReLogin; it goes through the same isLogining and
                // isOnline guard, so it does nothing once a session is back.
                case FLAG_RECONNECT:
                    doReLogin();
                    EventBus.getDefault().post(new EventBusMsg(BASE_CHANNEL_MSG, "断线重连"));
                    break;
                case 11:
                    EventMessage eventMessage = (EventMessage) msg.obj;
                    if (eventMessage.eventType != 9) {
                        EventBus.getDefault().post(new EventBusMsg(eventMessage.eventType, eventMessage.content));
                    } else {
                        String url = null;
                        if (eventMessage.tag.startsWith("[Local]")) {
                            url = eventMessage.tag.replace("[Local]", "Http://" + AppComm.loginSettings.serviceAddress);
                        } else if (eventMessage.tag.startsWith("[Remote]")) {
                            url = eventMessage.tag.replace("[Remote]", "");
                        }
                        String fileUrl = url + "|" + eventMessage.content;
                        EventBus.getDefault().post(new EventBusMsg(eventMessage.eventType, fileUrl));
                    }

                    break;
                case FLAG_NETWORK_UNAVAILABLE:
                    EventBus.getDefault().post(new EventBusMsg(51002, getResources().getString(R.string.network_unavailable)));
                    break;
                case FLAG_LOGIN_ERROR:
                    EventBus.getDefault().post(new EventBusMsg(51002, msg.obj.toString()));
                    break;
                case COMMAND_CONNECT_WIFI://连接Wifi
                    AppComm.connectWifi(BaseChannelService.this);
                    break;
                case COMMAND_SHOW_STATUS_NOTIFICATION:
                    showNotification();
                    break;
                case DELAY_SWITCH_TO_BLUETOOTH:
                    // Runs 10 s after an SFG_400 ACL connect, when the switch dialog is dismissed,
                    // and restarts audio with the Bluetooth flag set.
                    DorleRexManager.restart(0, true);
                    break;
            }
        }
    };
    /**
     * Filled by serviceListener as a comma-separated list of connected headset names, for example
     * "H1,H2,"; checkConnected resets it first.
     */
    String deviceName;
    /**
     * Device-specific broadcast actions that SFG_400 models send in addition to the standard
     * Bluetooth ACL actions.
     */
    private final String ACTION_SFG400_ACL_DISCONNECTED = "android.bluetooth.device.action.IV_ACL_DISCONNECTED";
    private final String ACTION_SFG400_ACL_CONNECTED = "android.bluetooth.device.action.IV_ACL_CONNECTED";

    /**
     * Routes audio through DorleRexManager on wired-headset and Bluetooth changes. SFG_400 models
     * restart audio, while other models switch output with routeTo.
     * BluetoothAdapter.ACTION_STATE_CHANGED is registered but matches no branch here.
     */
    private class HeadSetConnectStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                if (intent.hasExtra("state")) {
                    // The state extra of ACTION_HEADSET_PLUG is 0 for unplugged and 1 for plugged.
                    // When the wire is unplugged, output moves to a Bluetooth headset if one is
                    // on, otherwise to the speaker.
                    if (intent.getIntExtra("state", 0) == 0) {
                        if (DeviceModelUtil.isModelSFG_400() && DorleRexManager.isBluetoothHeadsetOn()) {
                            DorleRexManager.restart(0, true);
                        } else if (DeviceModelUtil.isModelSFG_400()) {
                            DorleRexManager.restart(0, false);
                        } else if (DorleRexManager.isBluetoothHeadsetOn()) {
                            DorleRexManager.routeTo(DorleRexOutput.BLUETOOTH);
                        } else {
                            DorleRexManager.routeTo(DorleRexOutput.SPEAKER);
                        }
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        if (DeviceModelUtil.isModelSFG_400()) {
                            DorleRexManager.restart(0, false);
                        } else {
                            DorleRexManager.routeTo(DorleRexOutput.HEADPHONE);
                        }
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                LogUtil.e(TAG, "received alc connected");
                if (DeviceModelUtil.isModelSFG_400()) {
                    // The 10-second debounce means an ACL connect at t=0 is handled and one at t=4
                    // s is ignored; one at t=11 s is handled again. The dialog and the delayed
                    // Bluetooth switch both complete at t=10 s.
                    if (System.currentTimeMillis() - lastReceivedTime < 1000 * 10) {
                        return;
                    }
                    lastReceivedTime = System.currentTimeMillis();
                    mHandler.sendEmptyMessageDelayed(DELAY_SWITCH_TO_BLUETOOTH, 1000 * 10);
                    bluetoothSwitchDialog.show();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothSwitchDialog.dismiss();
                        }
                    }, 1000 * 10);
                } else if (DeviceModelUtil.isModelBT350()) {
                    // BT350 models restart audio with a delay argument instead of switching routes
                    // directly.
                    DorleRexManager.restart(8000, true);
                } else {
                    DorleRexManager.routeTo(DorleRexOutput.BLUETOOTH);
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                if (DeviceModelUtil.isModelSFG_400()) {
                    LogUtil.e(TAG, "Received system ACL_DISCONNECTED broadcast,Do nothing");
                } else if (DeviceModelUtil.isModelBT350()) {
                    DorleRexManager.restart(1, false);
                } else {
                    // After a Bluetooth disconnect on other models, a plugged wired headset takes
                    // priority over the speaker.
                    if (DorleRexManager.isWiredHeadsetOn()) {
                        DorleRexManager.routeTo(DorleRexOutput.HEADPHONE);
                    } else {
                        DorleRexManager.routeTo(DorleRexOutput.SPEAKER);
                    }
                }
            } else if (ACTION_SFG400_ACL_DISCONNECTED.equals(intent.getAction())) {
                LogUtil.e(TAG, "Received IV_ACL_DISCONNECTED broadcast and handle bluetooth sco");
                // Shares lastReceivedTime with the connect branch, so a vendor disconnect within
                // 10 s of a handled connect is ignored, and a handled disconnect also blocks
                // connects for 10 s. The dialog stays up for 12 s here.
                if (System.currentTimeMillis() - lastReceivedTime < 1000 * 10) {
                    return;
                }
                lastReceivedTime = System.currentTimeMillis();
                DorleRexManager.restart(0, false);
                bluetoothSwitchDialog.show();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothSwitchDialog.dismiss();
                    }
                }, 12 * 1000);
            } else if (ACTION_SFG400_ACL_CONNECTED.equals(intent.getAction())) {
                LogUtil.e(TAG, "Received IV_ACL_CONNECTED broadcast");
            }
        }
    }

    /**
     * Each location fix is sent on a fresh thread because sending is blocking network I/O; a send
     * failure only prints the exception.
     */
    private LocationManager.LocationCallback mLocationCallback = new LocationManager.LocationCallback() {
        @Override
        public void onLocationChanged(final LocationData locationData) {
            new Thread("LocationCallback") {
                @Override
                public void run() {
                    super.run();
                    try {
                        baseChannel.send(locationData.toFullMessageBytes(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    };

    /**
     * Same pattern as the location callback, but it skips sending while baseChannel is null,
     * before login or after logout.
     */
    private DeviceStateBroadcast.DeviceStateChangeCallback mDeviceStateCallback = new DeviceStateBroadcast.DeviceStateChangeCallback() {

        @Override
        public void onDeviceStateChange(final DeviceStateReport report) {
            new Thread("LocationCallback") {
                @Override
                public void run() {
                    super.run();
                    try {
                        if (baseChannel != null) {
                            baseChannel.send(report.toFullMessageBytes(), false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    };

    /**
     * Acquired without a timeout in onCreate; it stays held until releasePowerWakeLock runs in
     * onDestroy.
     */
    private void acquirePowerWakeLock() {
        power = (PowerManager) getSystemService(Context.POWER_SERVICE);
        m_WakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        m_WakeLock.acquire();

    }

    /**
     * m_WakeLock is cleared only when it was held, so calling this twice releases once.
     */
    private void releasePowerWakeLock() {
        if (m_WakeLock != null && m_WakeLock.isHeld()) {
            m_WakeLock.release();
            m_WakeLock = null;
        }
    }

    /**
     * Only non-SDK builds on the default device model show the notification. APP_MODE 80102
     * selects the alternative icon and texts. Tapping it opens LoginActivity in a new or reset
     * task.
     */
    private void showNotification() {
        if (AppComm.isModeSDK() || !DeviceModelUtil.isModelDefault()) {
            return;
        }
        NotificationCompat.Builder mBuilder = null;
        if (Defines.APP_MODE == 80102) {
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher_sgm)
                    .setContentTitle(getString(R.string.notification_title_sgm))
                    .setContentText(getString(R.string.notification_content_sgm));
        } else {
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.helpermax_launcher)
                    .setContentTitle(getString(R.string.notification_title))
                    .setContentText(getString(R.string.notification_content));
        }
        Intent resultIntent = new Intent(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.setComponent(new ComponentName(this, LoginActivity.class));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        mBuilder.setContentIntent(resultPendingIntent);

        Notification notification = mBuilder.build();
        notification.contentIntent = resultPendingIntent;
        // FLAG_NO_CLEAR keeps the entry from being swiped away. notify and startForeground use the
        // same ID, so only one notification is shown.
        notification.flags = Notification.FLAG_NO_CLEAR;

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotifyMgr.notify(R.string.app_name, notification);
        startForeground(R.string.app_name, notification);
    }

    /**
     * Plays a bundled sound in a loop at volume 0. The player is created once and reused; if
     * creation throws or returns null, nothing plays. deviceModelType 16 never plays.
     */
    private void startMediaPlay() {
        if (AppComm.loginSettings.deviceModelType == 16)//不播放媒体
            return;
        if (mediaPlayer == null) {
            try {
                mediaPlayer = MediaPlayer.create(this, R.raw.nosound);
            } catch (Exception e) {
                return;
            }
            if (mediaPlayer == null)
                return;
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.setLooping(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        }
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    private void stopMediaPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void startCallWakeUpActivity(String sourceUserID, String sourceName, String sourceDisplayName, String meetingID, int sourceDeviceType, String channelID, int shootingSide, int meetingType) {

        //点亮屏幕
        if (DeviceModelUtil.isModelM100() || DeviceModelUtil.isModelGlxss()) {
            AppComm.wakeUp();
        }
        String realMeetingTittle = sourceDisplayName;
        // On HANLANG and TYJS2 models, an invite with shootingSide 1 is accepted automatically and
        // the meeting opens directly. HANLANG opens MeetingActivitySE and TYJS2 opens
        // MeetingActivityPro, both in shooting mode.
        if ((DeviceModelUtil.isModelHANLANG() || DeviceModelUtil.isModelTYJS2()) && shootingSide == 1) {
            //拍摄端直接接受邀请并进入会议
            meetingInviteResponse(1, sourceUserID, sourceDeviceType, meetingID, channelID);
            Intent intent;
            if (DeviceModelUtil.isModelHANLANG()) {
                intent = new Intent(this, MeetingActivitySE.class);
            } else {
                intent = new Intent(this, MeetingActivityPro.class);

            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("meetingID", meetingID);
            intent.putExtra("sourceDisplayName", realMeetingTittle);
            intent.putExtra("sourceUserID", sourceUserID);
            intent.putExtra("isShootingMode", true);
            startActivity(intent);
            return;
        }
        // Every other model gets the incoming-call screen. NO_HISTORY keeps it off the back stack,
        // and the invite details go along so it can send its own accept or refuse command.
        if (!DeviceModelUtil.isModelHANLANG()) {

            Intent intent = new Intent(this, CallWakeUpActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("sourceUserID", sourceUserID);
            intent.putExtra("sourceName", sourceName);
            intent.putExtra("sourceDisplayName", realMeetingTittle);
            intent.putExtra("meetingID", meetingID);
            intent.putExtra("sourceDeviceType", sourceDeviceType);
            intent.putExtra("channelID", channelID);
            intent.putExtra("shootingSide", shootingSide);
            intent.putExtra("meetingType", meetingType);
            startActivity(intent);
        }
    }

    /**
     * Sends the CallStartResponse on a worker thread, using the callSessionID field as the
     * session; send errors are only printed.
     */
    private void callStartReponse(final int resultCode) {
        new Thread() {
            @Override
            public void run() {
                CallStartResponse callStartResponse = new CallStartResponse();
                callStartResponse.resultCode = resultCode;
                callStartResponse.callSessionID = callSessionID;
                try {
                    baseChannel.send(callStartResponse.toFullMessageBytes(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Asks the server, on a worker thread, to watch targetID; the answer comes back as the
     * state-listen response in onReadMessage, where it is only logged.
     */
    private void userStateListen(final String targetID) {
        new Thread() {
            @Override
            public void run() {

                StateListenRequest stateListenRequest = new StateListenRequest();
                stateListenRequest.listenType = 2;
                //根据userID进行监听
                stateListenRequest.targetID = targetID;
                try {
                    baseChannel.send(stateListenRequest.toFullMessageBytes(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Echoes the invite's source, meeting and channel IDs and adds this user's stored userID as
     * the target, so the server can match the answer to the invite.
     */
    private void meetingInviteResponse(final int resultCode, final String sourceUserID, final int sourceDeviceType, final String meetingID, final String channelID) {
        new Thread() {
            @Override
            public void run() {
                MeetingInviteResponse meetingInviteResponse = new MeetingInviteResponse();
                meetingInviteResponse.resultCode = resultCode;
                meetingInviteResponse.sourceUserID = sourceUserID;
                meetingInviteResponse.sourceDeviceType = sourceDeviceType;
                meetingInviteResponse.meetingID = meetingID;
                meetingInviteResponse.channelID = channelID;
                meetingInviteResponse.targetUserID = AppComm.loginSettings.userID;
                String id = Util.getMd5("user2");
                System.out.println(id);
                try {
                    baseChannel.send(meetingInviteResponse.toFullMessageBytes(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Guarded so repeated calls register the receiver only once; the filter also includes the two
     * SFG_400 vendor actions.
     */
    private void registerWiredHeadSetRCVR() {
        if (headSetReceiver == null) {
            headSetReceiver = new HeadSetConnectStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(ACTION_SFG400_ACL_DISCONNECTED);
            filter.addAction(ACTION_SFG400_ACL_CONNECTED);
            registerReceiver(headSetReceiver, filter);
        }

    }

    private void unregisterWiredHeadSetRCVR() {
        if (headSetReceiver != null) {
            unregisterReceiver(headSetReceiver);
            headSetReceiver = null;
        }
    }

    /**
     * Starts an asynchronous query; deviceName is empty right after this returns and is filled
     * later by serviceListener. An exception, for example on a device without a Bluetooth adapter,
     * is only printed.
     */
    public void checkConnected() {
        deviceName = "";
        try {
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(this, serviceListener, BluetoothProfile.HEADSET);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceDisconnected(int profile) {

        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            for (BluetoothDevice device : proxy.getConnectedDevices()) {
                Log.i("onServiceConnected", "|" + device.getName() + " | " + device.getAddress() + " | " + proxy.getConnectionState(device) + "(connected = 2)");
                deviceName += device.getName() + ",";
            }
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
        }
    };

    /**
     * Glasses models (deviceModelType not 0) go to GlassMainActivity and others to LoginActivity,
     * with "otherLogin" set and the old task cleared. System.exit then ends the process, so
     * nothing after this call runs.
     */
    private void goToLoginAc() {
        Intent intent;
        if (AppComm.loginSettings.deviceModelType != 0) {
            intent = new Intent(this, GlassMainActivity.class);

        } else {
            intent = new Intent(this, LoginActivity.class);

        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("otherLogin", true);
        startActivity(intent);
        stopSelf();
        System.exit(1);

    }

    /**
     * Starts logout, opens a cleared LoginActivity without the otherLogin flag, releases app state
     * and exits the process. The logout thread is not waited for.
     */
    private void goToLoginAcWithOutDialog() {
        logout();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        stopSelf();
        AppComm.releaseApp();
        System.exit(1);

    }

    private void downLoadFile(String fileID, final String senderName) {
        try {
            // Opens a separate download channel on the data-service port. The download response
            // (1086) arrives first and stores the size and extension in fields, then each stream
            // block (214) is appended by saveFile. The state lives in shared fields, so one
            // download is in progress at a time.
            AppComm.newCoreUtil.fileDownload(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.dataServicePort, AppComm.loginSettings.userID, fileID, new WvpChannel.ChannelEventCallback() {
                @Override
                public void onReadMessage(WvpChannel channel, WvpMessage wvpMessage) {
                    switch (wvpMessage.messageType) {
                        case 214:
                            StreamBlock streamBlock = (StreamBlock) wvpMessage;
                            saveFile(streamBlock.blockData, fileSize, extensionName, senderName);
                            break;
                        case 1086:
                            FileDownloadResponse response = (FileDownloadResponse) wvpMessage;
                            fileSize = response.fileSize;
                            extensionName = response.extensionName;
                            break;
                    }
                }


                @Override
                public void onError(WvpChannel channel, Exception err) {
                    // An error or close ends the current file: the stream is closed and the byte
                    // count reset so the next download starts from zero.
                    closeFos();
                    curSize = 0;
                }

                @Override
                public void onClosed(WvpChannel channel, int closeReason) {
                    closeFos();
                    curSize = 0;
                }

                @Override
                public void onSendMessage(WvpChannel channel, byte[] data) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-download state shared by downLoadFile and saveFile: the relative output path, the open
     * stream, the expected size, the bytes written so far and the extension.
     */
    String fileName = null;
    FileOutputStream fos;
    long fileSize;
    long curSize;
    String extensionName;

    /**
     * The path is resolved under external storage. Missing parent folders and the file are created
     * first, and the stream opens in overwrite mode. On failure fos stays null.
     */
    private void getFos(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void saveFile(byte[] data, long fileSize, String extensionName, String displayName) {
        // Blocks are handled only while curSize is below fileSize. For example, with fileSize 3000
        // and blocks of 1024, 1024 and 952 bytes, curSize goes 1024, 2048, 3000; the stream then
        // closes and one "IMG:sender:path" text event is posted.
        if (curSize < fileSize) {
            if (fos == null) {
                // An extension without a dot gets one, so "jpg" and ".jpg" both give a name like
                // "<millis>.jpg".
                if (!extensionName.contains(".")) {
                    extensionName = "." + extensionName;
                }
                String name = System.currentTimeMillis() + extensionName;
                fileName = "/brirorio/img/" + name;
                File imgDir = new File(Environment.getExternalStorageDirectory(), "/brirorio/img/");
                // The stream is opened only when the name resolves inside the img folder.
                // Otherwise fos stays null, blocks are counted but not written, and the completion
                // event still names the path.
                if (isInsideFolder(imgDir, name)) {
                    getFos(fileName);
                }
            }
            try {
                if (fos != null) {
                    fos.write(data, 0, data.length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            curSize += data.length;

            if (curSize == fileSize) {
                closeFos();
                curSize = 0;
                // fileName starts with "/", so appending it to the storage directory gives a full
                // path such as ".../brirorio/img/<millis>.jpg".
                String result = "IMG:" + displayName + ":" + Environment.getExternalStorageDirectory() + fileName;
                EventBus.getDefault().post(new EventBusMsg(BASE_CHANNEL_TXT_MSG, result));
            }
        }

    }

    /**
     * Compares canonical paths, which resolves "." and ".." segments. For example "a.jpg" stays
     * under base and returns true, while a name with "../" that leads out of base returns false.
     * An IOException also returns false.
     */
    private boolean isInsideFolder(File base, String name) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return new File(base, name).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * fos is set to null only when close succeeds, so a failed close leaves the old stream in
     * place.
     */
    private void closeFos() {
        if (fos != null) {
            try {
                fos.close();
                fos = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * HANLANG models only: receiver and filter are built first, because registerCommonRCVR does
     * nothing while systemRCVR is null.
     */
    private void registHanlangBroadcast() {
        initSystembroadcastAndFilter();
        registerCommonRCVR();
    }

    private void unregistHanlangBroadcast() {
        unregisterCommonRCVR();
    }

    private void initSystembroadcastAndFilter() {
        systemRCVR = new SystemBroadcastRCVR();

        intentFilter = new IntentFilter();
        // The only action listened for is the camera-capture action, on both the system broadcast
        // channel and AppComm.broadcastManager.
        intentFilter.addAction("android.media.action.IMAGE_CAPTURE");
    }

    private void registerCommonRCVR() {
        if (systemRCVR != null) {
            registerReceiver(systemRCVR, intentFilter);
            if (AppComm.broadcastManager != null) {
                AppComm.broadcastManager.registerReceiver(systemRCVR, intentFilter);
            }
        }
    }


    /**
     * Unregisters from both the system and AppComm.broadcastManager, matching registerCommonRCVR.
     */
    private void unregisterCommonRCVR() {
        if (systemRCVR != null) {
            unregisterReceiver(systemRCVR);
            if (AppComm.broadcastManager != null) {
                AppComm.broadcastManager.unregisterReceiver(systemRCVR);
            }
        }
    }

    private class SystemBroadcastRCVR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A camera-capture broadcast becomes EventBus code 52000 with the text "呼叫" (call).
            if ("android.media.action.IMAGE_CAPTURE".equals(intent.getAction())) {
                EventBus.getDefault().post(new EventBusMsg(52000, "呼叫"));
            }

        }
    }

    /**
     * Speaks only the text between the first 【 and the first 】 when 】 comes after 【. For example
     * "ab【cd】ef" gives "cd", while "ab【cd" or "ab】x【cd" is spoken in full.
     */
    private String getSpeakContent(String fullContent) {
        String speakContent = fullContent;
        if (fullContent.contains("【")) {
            int beginIndex = fullContent.indexOf("【");
            int endIndex = fullContent.indexOf("】");
            if (endIndex > beginIndex) {
                speakContent = fullContent.substring(beginIndex + 1, endIndex);
            }
        }


        return speakContent;
    }

    /**
     * Runs on the main thread. Code 3000 makes the voice engine be released, destroyed and
     * activated again before wake-up restarts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMsg<String> msg) {
        if (msg.getCode() == 3000) {
            LogUtil.e(TAG, "引擎重新初始化");

            FlyTecManager.getInstance().release();
            FlyTecManager.getInstance().destory();
            FlyTecManager.activeFlyTec(this);
            startWakeUp();
        }
    }

    private void startWakeUp() {
        // Wake-up runs only when the voice assistant setting is on. On API above 23 it also needs
        // permission to draw over other apps, because the recognition dialog is shown from the
        // service; without it a toast is shown and wake-up is skipped.
        if (AppComm.baseSet == null || !AppComm.baseSet.isVoiceAssistantOpen) {
            return;
        }
        if (Build.VERSION.SDK_INT > 23 && !Settings.canDrawOverlays(this)) {
            ToastUtil.showSimpleToast(this, "没有显示在顶层权限，请在设置中开启", true);
            return;
        }
        LogUtil.e(TAG, "激活完成，开启语音唤醒");

        // The engine is released before init, so a repeated call does not leave a second listener
        // running.
        stopWakeUp();
        FlyTecManager.getInstance().init(BaseChannelService.this, new FlyTecManager.StateCallback() {
            @Override
            public void onWakeUp(int id, String result) {
                // A detected wake word turns the screen on and opens the recognition dialog
                // created in onCreate.
                AppComm.wakeUp();
                voiceRecognizeDialog.show();
            }

            @Override
            public void onError(int code, String result) {
                Toast.makeText(AppComm.getContext(), result, Toast.LENGTH_SHORT).show();
            }
        });
        FlyTecManager.getInstance().startWakeUp();
    }

    private void stopWakeUp() {
        FlyTecManager.getInstance().release();

    }

    VoiceRecognizeDialog voiceRecognizeDialog;

//    ------自动更新关键字

    /**
     * 获取所有分组联系人信息
     */
    private void getAllUsers(List<GroupInfo> groupInfoList, NewCoreConnectionTestUtil.OnRequestCallback onRequestCallback) {
        // The counter lives in a one-element array because the anonymous callback may only capture
        // effectively final locals. With 3 groups the outer onSuccess fires once, after the third
        // reply, with all users merged. An empty group list never calls back, and every failed
        // group calls onError.
        final int[] callbackCount = {0};
        List<UserInfo> userInfoList = new ArrayList<>();
        NewCoreConnectionTestUtil.OnRequestCallback<UserInfo> callback = new NewCoreConnectionTestUtil.OnRequestCallback<UserInfo>() {
            @Override
            public void onSuccess(List<UserInfo> list) {
                userInfoList.addAll(list);
                callbackCount[0]++;
                if (callbackCount[0] == groupInfoList.size()) {
                    onRequestCallback.onSuccess(userInfoList);
                }
            }

            @Override
            public void onError(int errorCode, String reason) {
                onRequestCallback.onError(errorCode, reason);
            }
        };
        for (GroupInfo groupInfo : groupInfoList) {
            AppComm.newCoreUtil.getOnlineUserListData(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort,
                    AppComm.loginSettings.userID, groupInfo.getId(), true, 1, callback);
        }
    }

    /**
     * 更新联系人和组别关键字到离线语音引擎
     */
    private void updateFlytecGrammerKeyWords() {
        // Fetches the group list, then the users of every group, and only then hands both lists to
        // FlyTecManager.updateGrammer. A failure at either step is only logged, and the old
        // grammar stays in place.
        if (!AppComm.baseSet.isVoiceAssistantOpen) {
            return;
        }
        final List<GroupInfo> groupInfoList = new ArrayList<>();
        final List<UserInfo> userInfoList = new ArrayList<>();
        AppComm.newCoreUtil.getGroupListData(AppComm.loginSettings.serviceAddress, AppComm.loginSettings.servicePort,
                AppComm.loginSettings.userID, new NewCoreConnectionTestUtil.OnRequestCallback<GroupInfo>() {
                    @Override
                    public void onSuccess(List<GroupInfo> list) {
                        groupInfoList.addAll(list);
                        getAllUsers(groupInfoList, new NewCoreConnectionTestUtil.OnRequestCallback() {
                            @Override
                            public void onSuccess(List list) {
                                userInfoList.addAll(list);
                                FlyTecManager.updateGrammer(userInfoList, groupInfoList);
                            }

                            @Override
                            public void onError(int errorCode, String reason) {
                                LogUtil.e(TAG, "获取所有组成员信息失败，errorCode:" + errorCode + "reason:" + reason);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String reason) {
                        LogUtil.e(TAG, "获取所有组列表失败，errorCode:" + errorCode + "reason:" + reason);
                    }
                });
    }

    //****************根据用户配置进行设置****************

    /**
     * 初始化用户配置参数
     */
    public void initUserConfig() {
        // An empty config map returns early, so nothing is changed or saved. Each setting is
        // applied only when its key is present, the value is found with containsValue over the
        // whole map, and the first matching branch in each chain wins.
        if (AppComm.loginSettings.userConfigMap.isEmpty()) {
            return;
        }

        AppComm.loginSettings.userConfigMap.containsKey(_EnumUserConfigKeys.None);

        //AR模式
        if (AppComm.loginSettings.userConfigMap.containsKey(_EnumUserConfigKeys.ARMode)) {

            // AR mode follows the server's on or off value; any other value leaves isArModeOn as
            // it was.
            if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.ARMode_On)) {
                AppComm.videoSetting.isArModeOn = true;
            } else if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.ARMode_Off)) {
                AppComm.videoSetting.isArModeOn = false;
            }
        }

        //传输方式
        if (AppComm.loginSettings.userConfigMap.containsKey(_EnumUserConfigKeys.TransmissionMode)) {
            // TCP-and-UDP maps to uploadMode 1 and TCP-only to 0.
            if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.TransmissionMode_TcpAndUdp)) {
                AppComm.baseSet.uploadMode = 1;
            } else if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.TransmissionMode_TcpOnly)) {
                AppComm.baseSet.uploadMode = 0;
            }
        }

        //允许远程控制
        if (AppComm.loginSettings.userConfigMap.containsKey(_EnumUserConfigKeys.RemoteControlMode)) {
            // Remote control maps Yes to 0, No to 1 and Ask to 2.
            if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.RemoteControlMode_Yes)) {

                AppComm.videoSetting.remoteControlMode = 0;

            } else if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.RemoteControlMode_No)) {

                AppComm.videoSetting.remoteControlMode = 1;

            } else if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.RemoteControlMode_Ask)) {

                AppComm.videoSetting.remoteControlMode = 2;
            }
        }

        //位置报告模式
        if (AppComm.loginSettings.userConfigMap.containsKey(_EnumUserConfigKeys.LocationReportMode)) {
            if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.LocationReportMode_On)) {

                AppComm.baseSet.isUploadLocation = true;
            } else if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.LocationReportMode_Off)) {

                AppComm.baseSet.isUploadLocation = false;
            }
        }

        //加密方式
        if (AppComm.loginSettings.userConfigMap.containsKey(_EnumUserConfigKeys.EncryptionMode)) {
            // When the key is present, no encryption gives type 0 and any other value, AES256 or
            // not, gives 11.
            if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.EncryptionMode_None)) {
                AppComm.baseSet.encryptionType = 0;
            } else if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.EncryptionMode_AES256)) {
                AppComm.baseSet.encryptionType = 11;
            } else {
                AppComm.baseSet.encryptionType = 11;
            }
        }

        //视频编码格式
        if (AppComm.loginSettings.userConfigMap.containsKey(_EnumUserConfigKeys.VideoEncodeFormat)) {
            if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.VideoEncodeFormat_H264)) {
                AppComm.videoSetting.mimeType = 0;
            } else if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.VideoEncodeFormat_H265)) {
                AppComm.videoSetting.mimeType = 1;
            }
        }

        //音频编码格式
        if (AppComm.loginSettings.userConfigMap.containsKey(_EnumUserConfigKeys.AudioEncodeFormat)) {
            // When the key is present, 1-channel 16K Opus gives 29 and every other value gives 61.
            if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.AudioEncodeFormat_Opus1C16K)) {
                AppComm.audioSettings.audioEncodeType = 29;
            } else if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.AudioEncodeFormat_Opus2C48K)) {
                AppComm.audioSettings.audioEncodeType = 61;
            } else {
                AppComm.audioSettings.audioEncodeType = 61;
            }
        }

        //视频解码模式
        AppComm.loginSettings.userConfigMap.containsKey(_EnumUserConfigKeys.VideoDecoderMode);

        //视频质量
        if (AppComm.loginSettings.userConfigMap.containsKey(_EnumUserConfigKeys.VideoQuality)) {
            // Each quality value maps to a videoQulity index from 0 to 4; a value that matches
            // none of the listed ones leaves the old index.
            if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.VideoQuality_Low)) {
                AppComm.videoSetting.videoQulity = 0;
            } else if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.VideoQuality_Normal)) {
                AppComm.videoSetting.videoQulity = 1;
            } else if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.VideoQuality_720P)) {
                AppComm.videoSetting.videoQulity = 2;
            } else if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.VideoQuality_1080P)) {
                AppComm.videoSetting.videoQulity = 3;
            } else if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.VideoQuality_2K)) {
                AppComm.videoSetting.videoQulity = 0;
            } else if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.VideoQuality_4K)) {
                AppComm.videoSetting.videoQulity = 4;
            }
        }

        //帶寬模式
        if (AppComm.loginSettings.userConfigMap.containsKey(_EnumUserConfigKeys.BandwidthMode)) {
            // Bandwidth Low, Normal and High map to videoQualityPrefrence 0, 1 and 2.
            if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.BandwidthMode_Low)) {
                AppComm.videoSetting.videoQualityPrefrence = 0;
            } else if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.BandwidthMode_Normal)) {
                AppComm.videoSetting.videoQualityPrefrence = 1;
            } else if (AppComm.loginSettings.userConfigMap.containsValue(_EnumUserConfigValues.BandwidthMode_High)) {
                AppComm.videoSetting.videoQualityPrefrence = 2;
            }
        }

        //允许录制与回看
        AppComm.loginSettings.userConfigMap.containsKey(_EnumUserConfigKeys.AllowPlayback);
        // All three settings stores are saved after any non-empty config, so the server's values
        // survive a restart.
        AppComm.videoSetting.save();
        AppComm.audioSettings.Save();
        AppComm.baseSet.Save();

    }
}
