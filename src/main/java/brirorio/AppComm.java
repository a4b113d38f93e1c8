/*
 * A static hub for the whole app: sdkOnCreate stores the context and builds the persisted settings
 * objects, the Wi-Fi lock, two sound pools, the local broadcast manager and several engines, and
 * later calls read those public static fields, so it must run before them. releaseApp tears most
 * of that state down again. Other helpers send numbered commands to BaseChannelService through
 * Intent extras, parse pipe-separated QR payloads into settings, inspect H.264 and HEVC NAL
 * headers for key frames, open TCP and UDP sockets, and query device state such as network,
 * charging, screen, volume and codecs. Sounds and vibration go through playNotifySound with a mode
 * number.
 */
package brirorio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.audiofx.AcousticEchoCanceler;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import cn.finalteam.okhttpfinal.OkHttpFinalConfiguration;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.brirorio.helpermaxsdk.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import brirorio.helpermax.cache.AppCache;
import brirorio.helpermax.entity.AudioSettings;
import brirorio.helpermax.entity.BaseSet;
import brirorio.helpermax.entity.BluetoothSettings;
import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.entity.LoginSettings;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.externalcameraar.ArUtil;
import brirorio.helpermax.glass.util.wifi.WifiAdmin;
import brirorio.helpermax.glass.util.wifi.entity.WifiSettings;
import brirorio.helpermax.lan.client.ClientManager;
import brirorio.helpermax.service.BaseChannelService;
import brirorio.helpermax.usb.UsbDeviceMonitor;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.NewCoreConnectionTestUtil;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.audio.AndroidTTSUtil;
import brirorio.helpermax.util.audio.DorleRexManager;
import brirorio.helpermax.util.crashutil.CrashHandler;
import brirorio.helpermax.util.tools.Util;
import brirorio.helpermax.video.entity.VideoSetting;
import brirorio.iflytech.FlyTecManager;

public class AppComm extends Application {
    private static final String TAG = AppComm.class.getSimpleName();
    public static boolean getBarCodeFailed = false;
    private static Context mContext;
    /**
     * Chooses how saveToSharedPreference reads a QR payload: 0 fills login, video and audio
     * settings, 1 fills Wi-Fi settings, 2 fills Bluetooth settings, and any other value only shows
     * an error toast.
     */
    public static int whichQR = 0;
    public static boolean isOnline;
    public static LocalBroadcastManager broadcastManager; // 应用级系统事件广播
    public static boolean hasInited;
    public static String callSessionID;
    public static LoginSettings loginSettings = null;
    public static AppCache cache = null;
    public static AudioSettings audioSettings = null;
    public static BaseSet baseSet = null;
    public static VideoSetting videoSetting = null;
    private static SoundPool m_SoundPool = null;
    private static SoundPool m_NotifySoundPool = null;
    private static Vibrator m_Vibrator = null;
    /**
     * Vibrator patterns alternate wait and vibrate times in milliseconds, starting with a wait:
     * this one waits 500, vibrates 300, waits 500, vibrates 300.
     */
    public static long[] VibratorPatternNotify = { 500, 300, 500, 300 };
    /**
     * Short pattern: no initial wait, then a single 150 ms vibration.
     */
    public static long[] VibratorPatternNotify1 = { 0, 150 };
    public static String _groupId, _groupName, _verifyCode;
    public static boolean isCharging = false;
    /**
     * Created once by WifiLockAcquire and reused; releaseApp releases it and sets it to null.
     */
    private static WifiManager.WifiLock m_WifiLock = null;
    public static int audioSessionId = -1;

    private static WifiManager wifiManager;

    /**
     * The IDs from SoundOkId to SoundErrorId belong to m_SoundPool and are reassigned by
     * resetSoundPool. The remaining sound IDs belong to m_NotifySoundPool. An ID only works with
     * the pool that loaded it.
     */
    public static int SoundOkId;
    public static int SoundBeepId;
    public static int SoundButtonDownId;
    public static int SoundButtonUpId;
    public static int SoundErrorId;
    public static int SoundNotifyId;
    public static int SoundDialNotifyId; // 呼叫通知声
    public static int SoundDialOutNotifyId; // 呼出通知声
    public static int SoundTxtNotifyId; // 文字消息通知声

    /**
     * Despite the naming, these are also sound IDs loaded into m_NotifySoundPool by initSoundPool,
     * for use with playNotifySound.
     */
    public static int CALL_USER_SUCCESS;
    public static int CALL_USER_FAILED;
    public static int CALLING_USER;
    public static int WIFI_CONNECTED;
    public static int WIFI_DISCONNECTED;
    public static WifiSettings wifiSettings = null;
    public static BluetoothSettings bluetoothSettings = null;
    public static List<GroupInfo> g_GroupList = new ArrayList<GroupInfo>();
    public static NewCoreConnectionTestUtil newCoreUtil;

    public static UsbDeviceMonitor mUsbDeviceMonitor;

    /**
     * True whenever the running package is not Defines.HELPERMAX_PACKAGE_NAME. It reads mContext,
     * so it needs sdkOnCreate to have run first.
     */
    public static boolean isModeSDK() {
        String packageName = mContext.getPackageName();
        return !packageName.equals(Defines.HELPERMAX_PACKAGE_NAME);
    }

    /**
     * Order matters here. mContext is set first because ArUtil and later helpers read it.
     * wifiManager must exist before WifiLockAcquire, or createWifiLock would fail on null.
     * loginSettings and videoSetting must exist before checkVersion, which reads and saves them.
     * baseSet must exist before the local-device check at the end.
     */
    public static void sdkOnCreate(Context context) {
        LogUtil.e(TAG, "application sdkOnCreate");
        mContext = context;
        hasInited = true;
        SharedPreferencesManager.init(context);//配置的存储工具初始化

        ArUtil.getInstance().init(mContext);

        initImageLoader(context);//加载器、图片缓存

        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        newCoreUtil = new NewCoreConnectionTestUtil();//网络测试工具初始化

        // The settings objects are built with the context and a boolean flag. checkVersion and
        // saveToSharedPreference later read and save them.
        loginSettings = new LoginSettings(context, true);
        wifiSettings = new WifiSettings(context, true);
        bluetoothSettings = new BluetoothSettings(context, true);
        audioSettings = new AudioSettings(context, true);
        baseSet=new BaseSet(context,true);
        videoSetting=new VideoSetting(context,true);
        cache = new AppCache();

        m_Vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        WifiLockAcquire();
        initSoundPool(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
        createHomeDir("/brirorio/img/");//创建文件夹
        // The audio engine is started off the calling thread, so DorleRexManager may not be ready
        // when sdkOnCreate returns.
        new Thread() {
            @Override
            public void run() {
                super.run();
                DorleRexManager.initEngine(mContext);
            }
        }.start();
        // FlyTecManager activation, the OkHttp setup and the TTS init run synchronously on the
        // caller's thread, unlike the audio engine above.
        LogUtil.e(TAG, "激活讯飞");
        FlyTecManager.activeFlyTec(mContext);
        checkVersion();
        initOkhttpFinal();

        if (!DeviceModelUtil.isModelTYJS()) {
            AndroidTTSUtil.getInstance().init(mContext);
        }


        // This is a snapshot taken once at startup; the field is not refreshed by anything in this
        // class.
        isCharging = isCharging(mContext);

        LogUtil.syncBuildConfig(mContext);

        // The LAN client is started only when the persisted base settings enable local device
        // mode.
        if (baseSet.isLocalDeviceModeOn) {
            ClientManager.getInstance().init();
        }


    }

    /**
     * 加载配置
     *
     * @param context
     */
    public static void initImageLoader(Context context) {

        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)//设置线程的优先级
                .denyCacheImageMultipleSizesInMemory()//拒绝缓存多个图片
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5加密
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
                .tasksProcessingOrder(QueueProcessingType.LIFO)//设置图片下载和显示的工作队列排序
                .writeDebugLogs()//DEBUG
                .build();
// Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

    }

    /**
     * Null until sdkOnCreate runs. Most static helpers here dereference it without a check.
     */
    public static Context getContext() {
        return mContext;
    }

    public static void initSoundPool(Context context) {
        // Each pool allows one stream at a time, so a new play in the same pool can stop the one
        // already playing. Keeping UI sounds and notification sounds in separate pools stops a
        // notification from cutting off a button click. SoundPool.load is asynchronous, so an ID
        // is returned before its sound is ready to play.
        m_SoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);//音频流类型
        SoundOkId = m_SoundPool.load(context, R.raw.connect_ok, 1);
        SoundButtonDownId = m_SoundPool.load(context, R.raw.button_down, 1);
        SoundButtonUpId = m_SoundPool.load(context, R.raw.button_up, 1);
        SoundErrorId = m_SoundPool.load(context, R.raw.error, 1);

        m_NotifySoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        SoundNotifyId = m_NotifySoundPool.load(context, R.raw.notify, 1);
        SoundDialNotifyId = m_NotifySoundPool.load(context, R.raw.connection_call, 1);
        SoundDialOutNotifyId = m_NotifySoundPool.load(context, R.raw.ring_out, 1);
        SoundTxtNotifyId = m_NotifySoundPool.load(context, R.raw.txt_msg_notify, 1);
        SoundBeepId = m_NotifySoundPool.load(context, R.raw.beep, 1);

        CALL_USER_SUCCESS = m_NotifySoundPool.load(context, R.raw.call_user_success, 1);
        CALL_USER_FAILED = m_NotifySoundPool.load(context, R.raw.call_user_failed, 1);
        CALLING_USER = m_NotifySoundPool.load(context, R.raw.call_user, 1);
        WIFI_CONNECTED = m_NotifySoundPool.load(context, R.raw.network_connected, 1);
        WIFI_DISCONNECTED = m_NotifySoundPool.load(context, R.raw.network_disconnect, 1);
    }

    /**
     * Only the UI pool is rebuilt; the notification pool and its IDs stay as they are. Its four
     * IDs are reloaded because the IDs from the released pool no longer apply. m_SoundPool is null
     * while the new pool loads and gets its new value only at the end.
     */
    public static void resetSoundPool(Context context) {
        SoundPool sndPool = m_SoundPool;
        m_SoundPool = null;
        sndPool.release();
        sndPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        SoundOkId = sndPool.load(context, R.raw.connect_ok, 1);
        SoundButtonDownId = sndPool.load(context, R.raw.button_down, 1);
        SoundButtonUpId = sndPool.load(context, R.raw.button_up, 1);
        SoundErrorId = sndPool.load(context, R.raw.error, 1);
        m_SoundPool = sndPool;
    }

    /**
     * Same as sendBroadcastByType with the fixed action "ACTION_BROADCAST_NORMAL".
     */
    @Deprecated
    public static synchronized void sendNormalBroadcast(int IntResult, String StrResult) {
        Intent intent = new Intent("ACTION_BROADCAST_NORMAL");
        intent.putExtra("intResult", IntResult);
        intent.putExtra("stringresult", StrResult);
        //发送到主Activity
        if (broadcastManager != null) {
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Sends a local broadcast with the caller's action string and two extras under the keys
     * "intResult" and "stringresult", which receivers must match exactly, including case. It does
     * nothing before sdkOnCreate or after releaseApp, when broadcastManager is null. Synchronized
     * on the class, so concurrent senders queue up.
     */
    public static synchronized void sendBroadcastByType(String type, int IntResult, String StrResult) {
        Intent intent = new Intent(type);
        intent.putExtra("intResult", IntResult);
        intent.putExtra("stringresult", StrResult);
        //发送到主Activity
        if (broadcastManager != null) {
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Plays on the notification pool at half volume on both channels, priority 1, no loop, normal
     * rate; every vibration uses repeat index -1, which means the pattern runs once. Example: mode
     * 4 plays the sound and gives one 150 ms buzz. It needs initSoundPool and sdkOnCreate to have
     * set the pool and vibrator, and on HANLANG models it returns at once.
     */
    public static void playNotifySound(int SoundId, int mode) {
        // mode: 0 声音+震动, 1 声音, 2 震动, 3 短震动, 4 声音+短震动
        if (DeviceModelUtil.isModelHANLANG()) return;

        // A mode outside 0 to 4 matches no case, so nothing plays or vibrates.
        switch (mode) {
            case 0:
                m_NotifySoundPool.play(SoundId, 0.5f, 0.5f, 1, 0, 1.0f);
                m_Vibrator.vibrate(VibratorPatternNotify, -1);
                break;
            case 1:
                m_NotifySoundPool.play(SoundId, 0.5f, 0.5f, 1, 0, 1.0f);
                break;
            case 2:
                m_Vibrator.vibrate(VibratorPatternNotify, -1);
                break;
            case 3:
                m_Vibrator.vibrate(VibratorPatternNotify1, -1);
                break;
            case 4:
                m_NotifySoundPool.play(SoundId, 0.5f, 0.5f, 1, 0, 1.0f);
                m_Vibrator.vibrate(VibratorPatternNotify1, -1);
                break;
        }
    }

    /**
     * Acts only on the notification pool: the value is paused, then stopped.
     */
    public static void cancelPlayNotifySound(int SoundId) {
        m_NotifySoundPool.pause(SoundId);
        m_NotifySoundPool.stop(SoundId);
    }

    /**
     * The isHeld check keeps the lock held at most once, so one wifiLockRelease call is enough to
     * free it.
     */
    public static void WifiLockAcquire() {
        if (m_WifiLock == null)
            m_WifiLock = wifiManager.createWifiLock("BRIRORIO_TALKIE");
        if (!m_WifiLock.isHeld())
            m_WifiLock.acquire();
    }

    /**
     * Safe to call when the lock was never created or is already released: both cases return
     * without changes.
     */
    public static void wifiLockRelease() {
        if (m_WifiLock == null)
            return;
        if (m_WifiLock.isHeld())
            m_WifiLock.release();
    }

    /**
     * A held wifi lock is released before m_WifiLock is cleared. m_SoundPool must not be null when
     * this is called.
     */
    public static void releaseApp() {
        wifiManager = null;
        broadcastManager = null;
        m_SoundPool.release();
        m_SoundPool = null;
        m_Vibrator = null;
        wifiLockRelease();
        m_WifiLock = null;

        videoSetting = null;
        loginSettings = null;
        audioSettings = null;
        newCoreUtil = null;
        wifiSettings = null;
        bluetoothSettings = null;

        DorleRexManager.freeEngine();
    }

    public static void printLogInPhone() {

        //保存log到手机文件
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getContext());

    }

    /**
     * Checks at most the first 100 running tasks. It returns true only when both the top activity
     * and the base activity of one task come from the given package.
     */
    public static boolean isRunningApp(Context context, String packageName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(100);
        boolean isAppRunning = false;
        for (ActivityManager.RunningTaskInfo appProcess : appProcesses) {
            if (appProcess.topActivity.getPackageName().equals(packageName)
                    && appProcess.baseActivity.getPackageName().equals(packageName)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    /**
     * True on API level 16 and above, false below.
     */
    public static boolean chkNewDev() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static boolean isDeviceSupportAEC() {
        return AcousticEchoCanceler.isAvailable();
    }

    /**
     * Opens a TCP connection with Nagle's algorithm off and keepalive on. The connect attempt
     * times out after 5000 ms. Reads on the returned socket time out after 20 seconds. A failed
     * connect throws IOException to the caller.
     */
    public static Socket createSocketConnWithParam(String serviceIp, int servicePort) throws IOException {
        Socket mSocket = new Socket();

        mSocket.setTcpNoDelay(true);
        mSocket.setKeepAlive(true);
        mSocket.setSoTimeout(1000*20);
        SocketAddress mRemoteAddr = new InetSocketAddress(serviceIp, servicePort);
        mSocket.connect(mRemoteAddr, 5000);
        // 连接后稍作等待再返回
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return mSocket;
    }

    /**
     * Binds a UDP socket to the given local port and asks for a 2 MB receive buffer. Any failure
     * is printed and null is returned, so callers must check the result. The ServiceIP argument is
     * not read.
     */
    public static DatagramSocket getUdpSocket(int localUdpPort, String ServiceIP) {
        DatagramSocket udp_socket = null;
        try {

            udp_socket = new DatagramSocket(localUdpPort);
            udp_socket.setReceiveBufferSize(2 * 1024 * 1024);
            udp_socket.setTrafficClass(46);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return udp_socket;
    }

    /**
     * Tolerates null, so the result of getUdpSocket can be passed straight in.
     */
    public static void destoryUdpSocket(DatagramSocket udp_socket) {
        if (udp_socket != null)
            udp_socket.close();
    }

    /**
     * encodeType 0 uses the H.264 tests, 1 the HEVC tests, and any other value counts every buffer
     * as decodable. Parameter-set units count as key frames here, because a decoder needs them
     * before the first picture. For type 1, hevc_probe runs first and indexes the buffer, so the
     * buffer must not be null.
     */
    public static boolean isIFrame(byte[] naluType, int encodeType) {
        boolean isI = false;

        if (encodeType == 0) {
            if (isH264SpsOrPps(naluType) || isH264Iframe(naluType)) {
                isI = true;
            }
        } else if (encodeType == 1) {
            if (hevc_probe(naluType) || isH265SpsOrPps(naluType)) {
                isI = true;
            }
        } else {
            //其它类型不需要区分是否是I帧来解码
            isI = true;
        }
        return isI;
    }

    /**
     * Assumes a 4-byte start code, so the NAL header is at index 4 and its low 5 bits give the
     * H.264 unit type. 7 is a sequence parameter set and 8 a picture parameter set. Example: 0x67
     * & 0x1F = 7, so this returns true. Buffers shorter than 5 bytes, or null, return false.
     */
    public static boolean isH264SpsOrPps(byte[] nalu) {

        if (nalu != null && nalu.length >= 5) {
            // 0x0001 and 0x00 0001
            if ((nalu[4] & 0x1F) == 7
                    || (nalu[4] & 0x1F) == 8)
                return true;
        }
        return false;
    }

    /**
     * Byte 4 is read as the NAL header and byte 5 as a possible fragmentation header, so the
     * buffer needs at least 6 bytes.
     */
    private static boolean isH264Iframe(byte[] nalu) {
        if (nalu == null || nalu.length < 6)
            return false;

        // Types 28 and 29 are fragmentation units. For those, byte 5 carries the type of the
        // fragmented unit in its low 5 bits and a start flag in bit 0x80.
        int fragment_type = nalu[4] & 0x1f;
        int nal_type = nalu[5] & 0x1f;
        int start_bit = nalu[5] & 0x80;

        // 分片包需为IDR的起始分片
        if ((fragment_type == 28 || fragment_type == 29) && nal_type == 5 && start_bit == 0x80) {
            return true;
        }

        switch (fragment_type) {
            case 5: // IDR
                return true;
            default:
                return false;
        }
    }


    /**
     * The HEVC unit type is bits 1 to 6 of the first header byte, again assumed at index 4. 32, 33
     * and 34 are VPS, SPS and PPS, as in NALUnitType. Example: 0x40 & 0x7E = 0x40, shifted right
     * once = 32, so this returns true; 0x42 gives 33 and 0x44 gives 34.
     */
    public static boolean isH265SpsOrPps(byte[] nalu) {

        if (nalu != null && nalu.length >= 5) {
            // 0x0001 and 0x00 0001 
            if (((nalu[4] & 0x7E) >> 1) == 32 ||
                    ((nalu[4] & 0x7E) >> 1) == 33 ||
                    ((nalu[4] & 0x7E) >> 1) == 34) {
                return true;
            }

        }
        return false;
    }

    /**
     * HEVC unit type values, compared with the 6-bit type field that hevc_probe extracts. They
     * compile to constants, so the switch there can use them even though this inner class is not
     * static.
     */
    class NALUnitType {

        //indicate its a slice_layer_without_partitioning_rbsp( non-IRAP )
        //VCL
        public static final int NAL_TRAIL_N = 0;   //非参考帧，不进入DPB
        public static final int NAL_TRAIL_R = 1;  // 参考帧，进入DPB
        public static final int NAL_TSA_N = 2;  // 时域子层非参考帧
        public static final int NAL_TSA_R = 3;  // 时域子层参考帧
        public static final int NAL_STSA_N = 4;  // 逐步时域子层访问，非参考
        public static final int NAL_STSA_R = 5; // 逐步时域子层访问，参考

        // 随机访问前置图像
        public static final int NAL_RADL_N = 6; // 可解码前置图像，非参考
        public static final int NAL_RADL_R = 7; // 可解码前置图像，参考
        public static final int NAL_RASL_N = 8;
        public static final int NAL_RASL_R = 9;

        public static final int NAL_BLA_W_LP = 16;
        public static final int NAL_BLA_W_RADL = 17;
        public static final int NAL_BLA_N_LP = 18;
        public static final int NAL_IDR_W_RADL = 19;  // IDR帧HEVC
        public static final int NAL_IDR_N_LP = 20;  // IDR帧HEVC
        public static final int NAL_CRA_NUT = 21;  // 清除随机访问帧
        public static final int NAL_AUD = 35; //访问单元分界符
        public static final int NAL_EOS_NUT = 36;  //序列结束
        public static final int NAL_EOB_NUT = 37; //码流结束
        public static final int NAL_FD_NUT = 38;  //填充数据
        public static final int NAL_SEI_PREFIX = 39;
        public static final int NAL_SEI_SUFFIX = 40;

        //non-VCL
        public static final int NAL_VPS = 32;  // HEVC视频参数集
        public static final int NAL_SPS = 33;  // HEVC序列参数集
        public static final int NAL_PPS = 34;  // HEVC图像参数集
    }

    /**
     * Scans the whole buffer for start codes and returns true only if some HEVC unit found is a
     * random-access picture: BLA, IDR or CRA. VPS, SPS and PPS are counted, but the counts do not
     * change the result. A header with a nonzero forbidden bit or layer ID makes the whole buffer
     * return false at once.
     */
    private static boolean hevc_probe(byte[] pbuf) {
        int vps = 0, sps = 0, pps = 0, irap = 0, code = -1;
        // The loop stops one byte early so that pbuf[i + 1], the second header byte, always
        // exists.
        for (int i = 0; i < pbuf.length - 1; i++) {
            // code is a rolling window of the last four bytes. It starts at -1 (all bits set), so
            // the first three bytes cannot fake a match against zero bytes.
            code = (code << 8) + pbuf[i];
            // A match means the three bytes before pbuf[i] were 00 00 01, so pbuf[i] is the first
            // NAL header byte and pbuf[i + 1] the second.
            if ((code & 0xffffff00) == 0x100) {
                int nal2 = pbuf[i + 1];
                int type = (code & 0x7e) >> 1;

                // 0x81 tests the forbidden bit and the lowest bit of the layer ID in the first
                // byte; 0xF8 tests the remaining layer ID bits in the second byte. A nonzero value
                // in either rejects the whole buffer.
                if ((code & 0x81) != 0)
                    return false;
                else if ((nal2 & 0xf8) != 0)
                    return false;

                switch (type) {
                    case NALUnitType.NAL_VPS:
                        vps++;
                        break;
                    case NALUnitType.NAL_SPS:
                        sps++;
                        break;
                    case NALUnitType.NAL_PPS:
                        pps++;
                        break;
                    //是否是关键帧
                    case NALUnitType.NAL_BLA_W_LP:
                    case NALUnitType.NAL_BLA_W_RADL:
                    case NALUnitType.NAL_BLA_N_LP:
                    case NALUnitType.NAL_IDR_W_RADL:
                    case NALUnitType.NAL_IDR_N_LP:
                    case NALUnitType.NAL_CRA_NUT:
                        irap++;
                        break;
                    default:
                        break;

                }
            }

        }
        return irap > 0 ? true : false;
    }


    /**
     * Returns "1.0" when the package lookup throws, and an empty string when the package reports
     * no version name.
     */
    public static String getAppVersionName() {
        String versionName = "1.0";
        try {
            PackageManager pm = mContext.getPackageManager();
            String pkName = mContext.getPackageName();

            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
            int versioncode = pi.versionCode;

            if (versionName == null || versionName.length() <= 0) {
                return "";
            }

        } catch (Exception e) {
            LogUtil.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected() {
        // Returns false when there is no active network. Otherwise it returns the active network's
        // availability flag.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Sends the stored user name, server address and password to BaseChannelService with command
     * 300. It needs sdkOnCreate to have set mContext and loginSettings.
     */
    public static void letServiceDoLogin() {
        Intent intent = new Intent(mContext, BaseChannelService.class);
        intent.putExtra("command", 300);
        intent.putExtra("userName", loginSettings.userName);
        intent.putExtra("ipAddress", loginSettings.serviceAddress);
        intent.putExtra("pwd", loginSettings.password);
        mContext.startService(intent);
    }

    //创建工程主目录
    private static void createHomeDir(String homeDir) {
        // The directory is created under the external storage root, and mkdirs also creates any
        // missing parent directories. Its result is ignored.
        String FullHomeDir = Environment.getExternalStorageDirectory() + homeDir;
        File dirHomeDir = new File(FullHomeDir);
        if (!dirHomeDir.exists()) {
            dirHomeDir.mkdirs();
        }
    }

    /**
     * A null or empty payload is ignored. Otherwise fields are read from index 1 onward, in a
     * fixed order that depends on whichQR. Too few fields throws ArrayIndexOutOfBoundsException,
     * and a non-numeric field where a number is expected throws NumberFormatException.
     */
    public static void saveToSharedPreference(Activity context, String str) {
        if (str == null || str.length() == 0)
            return;
        // 第一个字段不读取
        int i = 1;
        // The -1 limit keeps trailing empty fields, so "a|b|" gives three entries rather than two.
        String[] splitString = str.split("\\|", -1);
        if (whichQR == 0) {//普通二维码
            // Example: "x|host|user|pw|1|0|0" sets the address to "host", the user to "user" with
            // userID the MD5 of "user", the password to "pw", quality code 1, audio code 0 and
            // auto-start true. It has seven fields, so the AR and MIME fields are left unchanged.
            loginSettings.serviceAddress = splitString[i++];
            loginSettings.userName = splitString[i++];
            loginSettings.userID = Util.getMd5(loginSettings.userName.toLowerCase());
            loginSettings.password = splitString[i++];
            // Maps QR quality codes to stored values: 0 to 2, 1 to 1, 2 to 0, and 3 to 3. Any
            // other code leaves videoQulity unchanged.
            switch (Integer.parseInt(splitString[i++])) {
                case 0://普画
                    videoSetting.videoQulity = 2;
                    break;
                case 1://清晰
                    videoSetting.videoQulity = 1;
                    break;
                case 2://流畅
                    videoSetting.videoQulity = 0;
                    break;
                case 3://省流量
                    videoSetting.videoQulity = 3;
                    break;
            }
            if (DeviceModelUtil.isModelM300()) {
                i++;//M300 预留字段
            } else {
                // Audio code 0 stores encode type 30, and any other number stores 29. On M300
                // models this field is skipped.
                audioSettings.audioEncodeType = (Integer.parseInt(splitString[i++]) == 0) ? 30 : 29;
            }

            loginSettings.isAutoStart = (Integer.parseInt(splitString[i++]) == 0);

            // The AR field at index 7 and the MIME field at index 8 are read only when the payload
            // is long enough. On Glxss models AR is always forced off.
            if (splitString.length > 7) {
                videoSetting.isArModeOn = Integer.parseInt(splitString[i++]) == 0;
                if (DeviceModelUtil.isModelGlxss()) {
                    videoSetting.isArModeOn = false;
                }
            }

            if (splitString.length > 8) {
                videoSetting.mimeType = Integer.parseInt(splitString[i++]);
            }


            // Only the video and audio settings are saved here; the loginSettings fields are
            // assigned but not saved in this method.
            videoSetting.save();
            audioSettings.Save();
        } else if (whichQR == 1) {//wifi
            wifiSettings.wifiType = Integer.parseInt(splitString[i++]);
            wifiSettings.SSID = splitString[i++];
            wifiSettings.wifiName = splitString[i++];
            wifiSettings.wifiPassword = splitString[i++];
            wifiSettings.wifiIp = splitString[i++];
            wifiSettings.wifiGateway = splitString[i++];
            wifiSettings.Save();
        } else if (whichQR == 2) {//蓝牙
            bluetoothSettings.bluetoothName = splitString[i++];
            bluetoothSettings.bluetoothAddress = splitString[i++];
            bluetoothSettings.Save();
        } else {
            Toast.makeText(context, "二维码格式不正确", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isHardwareChecked() {
        return SharedPreferencesManager.getBoolean("is_hard_ware_checked",false);
    }

    /**
     * A stored version name that differs from the current one, including the empty default on
     * first run, clears the hardware-checked and echo-detected flags and turns AR mode off. A
     * later call with the same version changes nothing.
     */
    public static void checkVersion() {
        if (!loginSettings.appVersion.equals(SharedPreferencesManager.getString("version_name", ""))) {
            SharedPreferencesManager.putString("version_name", loginSettings.appVersion);
            SharedPreferencesManager.putBoolean("is_hard_ware_checked", false);
            SharedPreferencesManager.putBoolean("is_echo_detected", false);
            videoSetting.isArModeOn = false;
            videoSetting.save();
        }
    }

    public static void hideBottomState(Activity context) {//隐藏虚拟按键
        if (DeviceModelUtil.isModelSumsung()) {
            return;
        }
        // API levels 11 and below match neither branch, so nothing is hidden there.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = context.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            Window _window = context.getWindow();
            WindowManager.LayoutParams params = _window.getAttributes();
            // Hides the navigation and status bars. With the sticky immersive flag they return
            // only briefly when the user swipes from an edge.
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            _window.setAttributes(params);
        }
    }

    /**
     * A null or empty list returns without sending. Otherwise the user IDs are joined with commas
     * and sent to BaseChannelService with command 404.
     */
    public static void userStateListen(List<UserInfo> allUsers) {
        if (allUsers == null || allUsers.size() == 0) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (UserInfo user : allUsers) {
            stringBuffer.append(user.getId());
            stringBuffer.append(',');
        }
        String onlineState = stringBuffer.toString();
        // Removes the trailing comma. Example: IDs 3 and 7 build "3,7," and send "3,7".
        onlineState = onlineState.substring(0, onlineState.length() - 1);
        Intent intent = new Intent(AppComm.getContext(), BaseChannelService.class);
        intent.putExtra("command", 404);
        intent.putExtra("targetID", onlineState);
        AppComm.getContext().startService(intent);
    }

    /**
     * Asks BaseChannelService to handle command 303 through startService.
     */
    public static void exitBaseService() {
        Intent intent = new Intent(AppComm.getContext(), BaseChannelService.class);
        intent.putExtra("command", 303);
        AppComm.getContext().startService(intent);
    }

    private static void initOkhttpFinal() {
        OkHttpFinalConfiguration.Builder  builder= new OkHttpFinalConfiguration.Builder();

        OkHttpFinal.getInstance().init(builder.build());
    }


    /**
     * Reads the system codec list. It returns true if any MediaCodec entry's first attribute names
     * a codec that starts with "OMX." but not "OMX.google.", the platform's software codecs. A
     * missing file, or any parse error, yields false or whatever was found before the error.
     */
    public static boolean isSupportMediaCodecHardDecoder() {//判断是否支持硬解码
        boolean isHardcode=false;
        File file = new File("/system/etc/media_codecs.xml");
        InputStream inFile = null;
        try {
            inFile = new FileInputStream(file);
        } catch (Exception e) {

        }
        if(inFile!=null){
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(inFile, "UTF-8");
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if ("MediaCodec".equals(name)) {
                                // Attribute index 0 is assumed to be the codec name, and a tag
                                // with no attributes throws into the silent catch below.
                                String codecsName = parser.getAttributeValue(0);
                                if (codecsName.startsWith("OMX.") && !codecsName.startsWith("OMX.google.")) {
                                    isHardcode=true;
                                }
                            }
                            break;
                    }
                    eventType = parser.next();
                }

            } catch (Exception e) {

            }
        }
        return isHardcode;
    }

    /**
     * On Android a process whose name contains ':' is a secondary process of the app. An unknown
     * name counts as not remote.
     */
    public static boolean isRemoteProcess(Context context) {
        String currentProcName = getCurProcessName(context);
        if (TextUtils.isEmpty(currentProcName)) {
            return false;
        }
        return currentProcName.contains(":");
    }


    /**
     * 通过Application的进程，获得当前进程的名字
     *
     * @param context
     * @return
     */
    public static String getCurProcessName(Context context) {
        // Matches this process's PID against the running-process list. It returns null when the
        // service, the list, or a match is missing.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }
        //获得手机当前运行中的程序列表
        List<ActivityManager.RunningAppProcessInfo> runningProcessList = activityManager.getRunningAppProcesses();
        if (runningProcessList == null || runningProcessList.isEmpty()) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningProcessList) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    private static void initBugly() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mContext);
        strategy.setAppVersion(getAppVersionName());
        strategy.setAppPackageName("com.brirorio.helpermax");
        strategy.setAppReportDelay(20000);   //改为20秒
        CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * Does nothing if the screen is already on. Otherwise a dim wake lock with
     * ACQUIRE_CAUSES_WAKEUP turns the screen on. The keyguard is disabled and re-enabled straight
     * away, and the wake lock is released before returning.
     */
    public static void wakeUp() {
        if (isScreenOn()) {
            return;
        }

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        //noinspection deprecation
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        wl.acquire();
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        kl.disableKeyguard();
        kl.reenableKeyguard();
        wl.release();
    }

    public static boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) AppComm.getContext().getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }


    /**
     * registerReceiver with a null receiver only returns the current sticky battery Intent and
     * registers nothing. Any EXTRA_PLUGGED value other than 0 counts as charging, including the -1
     * default used when the extra is missing.
     */
    public static boolean isCharging(Context context){
        boolean isCharging = false;
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        isCharging = plugged != 0;
        if (DeviceModelUtil.isModelJIMO()) {
            ToastUtil.showSimpleToast(mContext,
                mContext.getString(R.string.detected_power_disconnected),
                true);
        }
        return  isCharging;
    }

    /**
     * wifiAdmin is created lazily by the first connectWifi thread and reused afterwards. mutex
     * makes concurrent connectWifi calls run one after another.
     */
    static WifiAdmin wifiAdmin;
    static Object mutex = new Object();

    /**
     * Returns at once; opening Wi-Fi and adding the network happen on a background thread using
     * the current wifiSettings values.
     */
    public static void connectWifi(final Context context) {
        Log.e("Appcomm", "connect wifi SSID: " + wifiSettings.SSID);
        new Thread("connectWifi") {
            @Override
            public void run() {
                super.run();
                synchronized (mutex) {
                    if (wifiAdmin == null) {
                        wifiAdmin = new WifiAdmin(context);
                    }
                    wifiAdmin.openWifi();
                    // wifiSettings.wifiType indexes this table, so only 0 to 3 are valid: for
                    // example type 1 passes 4 to CreateWifiInfo. Any other value throws on the
                    // background thread.
                    int[] wifitype = new int[]{3, 4, 2, 1};
                    wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(wifiSettings.SSID,
                            wifiSettings.wifiPassword, wifitype[wifiSettings.wifiType], wifiSettings.wifiName, wifiSettings.wifiIp,
                            wifiSettings.wifiGateway));
                }
            }
        }.start();
    }

    public static void startFlyTecVoiceAssist(Context context) {
        Intent intent = new Intent(context, BaseChannelService.class);
        intent.putExtra("command", 406);
        context.startService(intent);

    }

    /**
     * The Intent carries command 407, but it is passed to stopService, which stops
     * BaseChannelService rather than delivering the extra.
     */
    public static void stopFlyTecVoiceAssist(Context context) {
        Intent intent = new Intent(context, BaseChannelService.class);
        intent.putExtra("command", 407);
        context.stopService(intent);
    }

    /**
     * Warns when the voice-call volume is below one third of its maximum. Example: maximum 15
     * gives a threshold of 5.0, so volume 4 shows the toast and 5 does not.
     */
    public static void checkVolumeValue(Context context) {
        AudioManager m_SystemAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int callMaxVolume = m_SystemAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int curCallVolume = m_SystemAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        if (curCallVolume < callMaxVolume / 3.0f) {
            ToastUtil.showSimpleToast(context, context.getResources().getString(R.string.volume_low_notification), true);
        }
    }

    /**
     * Raises the music volume to one third of the maximum, rounded down, when it is lower, and
     * shows the system volume UI. Example: maximum 15 and current 4 set it to 5. With maximum 16
     * the threshold is 5.33, so current 5 is set to (int) 5.33 = 5 and stays the same.
     */
    public static void setMusicVolumeIfToLow(Context context) {
        AudioManager m_SystemAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int callMaxVolume = m_SystemAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curCallVolume = m_SystemAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (curCallVolume < callMaxVolume / 3.0f) {
            int setValue = (int) (callMaxVolume / 3.0f);
            m_SystemAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setValue, AudioManager.FLAG_SHOW_UI);
        }

    }
}
