/*
 * Keeps the SDK-wide device, feature and screen configuration in public fields and mirrors most of
 * them in the BaseSet preferences file. The constructor takes density from the context's resources
 * and can then load stored values. load reads each key with the current field value as fallback,
 * so a missing key keeps the initializer or constructor value. initScreenParam fills screen size,
 * density and bar heights from an Activity, but they reach storage only when Save runs afterwards.
 * density, encryptKey, nowUsingCameraId and the attach flags are not stored.
 */
package brirorio.helpermax.entity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

import brirorio.Defines;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.util.ScreenUtil;

/**
 * 记录当期SDK全局的基本配置
 */
public class BaseSet {

    /**
     * Used both as the preferences file name and as the log tag in the static initializer.
     */
    private static final String FILE_NAME = "BaseSet";

    private static final String TAG = BaseSet.class.getSimpleName();

    /**使用主摄像头*/
    public static final int MAIN_CAMERA = 0;
    /**使用辅助摄像头*/
    public static final int ASSIST_CAMERA = 1;
    /**使用USB摄像头*/
    public static final int USB_CAMERA = 2;
    /**使用光锐随身视摄像头*/
    public static final int GLXSS_ME_CAMERA = 3;

    /**使用FLIR电力检测设备*/
    public static final int DEVICE_FLIR=4;

    /**手动应答*/
    public static final int ANSWER_MODE_MANUAL = 0;
    /**自动应答*/
    public static final int ANSWER_MODE_AUTO = 1;

    /**TCP uploadMode*/
    public static final int UPLOAD_MODE_TCP = 0;
    /**UDP uploadMode*/
    public static final int UPLOAD_MODE_UDP = 1;

    /*************** user defined start***************/
    /** 结束通话关闭实时连接
     *  True:If there's  item for upload when end  call，
     *                      we still keep call for the completion of item uploading. (Recommend)
     *  False:End the current  call regardless of  item been uploaded
     * */
    public boolean endCallWhileUploading;

    /** 设备存在辅助摄像头
     * True:The device in use has a side camera */
    public boolean hasAssistCamera = true;

    /** 支持持续对焦
     * True:Support AF  feature */
    public boolean isSupportContiniousFocus;

    /*************** user defined end ***************/


    /** 设备存在ALPHA长条形辅助设备*/
    public boolean isAlphaLongDeviceAttach;

    /** 设备存在Flir摄像头*/
    public boolean isFlirCameraAttach;

    /** 设备存在USB摄像头或其他摄像头**/
    public boolean isUsbCameraAttach;

    /** 设备存在ME摄像头 */
    public boolean isMeCameraAttach;

    /**加密模式 */
    public int encryptionType;

    /**加密密钥  */
    public byte[] encryptKey = Defines.getDefaultKey();

    /**是否上传位置信息 */
    public boolean isUploadLocation;

    /**是否开启人脸检测 */
    public boolean isActiveFaceDetection;

    /**是否开启人脸隐藏 */
    public boolean isActiveFaceHide;

    /**是否开启反向二维码检测 */
    public boolean isActiveBarcodeDetection;

    /**是否开启文本转语音 */
    public boolean isTxtVoiceSpeakOpen;

    /**是否开启语音助手 */
    public boolean isVoiceAssistantOpen;

    /**是否显示网络调试时的网速显示*/
    public boolean isNetSpeedTestOn;

    /**是否为测试模式*/
    public boolean isDeveloperMode;

    /**屏宽 */
    public int screenWidth;
    /**屏高 */
    public int screenHeight;
    /**屏幕密度 */
    public float density;

    /**呼叫应答模式，0：手动应答，1：自动应答 */
    public int answerMode;

    /** 是否开启本地通话 */
    public boolean isLocalDeviceModeOn;

    /** 最大电子变焦级别 */
    public int maxZoom;

    /** 辅助摄像头最大电子变焦级别 */
    public int assistMaxZoom;

    /** 状态栏高度 */
    public int statusBarHeight;

    /** 底部Navigation导航栏高度 */
    public int navigationBarHeight;

    /**
     * Held for every later preferences read and write, so it must stay usable for as long as this
     * object is.
     */
    private Context context;

    /**
     * Field initializers such as uploadMode and nowUsingCameraId run before this body even though
     * they are declared further down, so load sees them as its fallbacks.
     */
    public BaseSet(Context context,boolean isLoad){
        this.context = context;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;

        if(isLoad) load();
    }

    /**此属性用户可能手动切换，应独立保存*/
    public int nowUsingCameraId = MAIN_CAMERA;

    static {

        // Any exception thrown by this call during class initialization is logged instead of
        // propagating, so class loading does not fail on it.
        try {
            DeviceModelUtil.isModelHANLANG();
        } catch (Exception e) {
            LogUtil.e(FILE_NAME, "VideoCodec 动态库加载失败");
        }
    }

    /**
     * Writes each stored field under a key equal to its name; every key string must match the one
     * in load, or the saved value is replaced by the default on the next load.
     */
    public void Save()
    {
        SharedPreferences config = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();
        editor.putBoolean("endCallWhileUploading", endCallWhileUploading);
        editor.putBoolean("hasAssistCamera", hasAssistCamera);
        editor.putBoolean("isSupportContiniousFocus", isSupportContiniousFocus);
        editor.putInt("encryptionType", encryptionType);
        editor.putBoolean("isUploadLocation", isUploadLocation);
        editor.putBoolean("isActiveFaceDetection", isActiveFaceDetection);
        editor.putBoolean("isActiveFaceHide", isActiveFaceHide);
        editor.putBoolean("isActiveBarcodeDetection", isActiveBarcodeDetection);
        editor.putBoolean("isTxtVoiceSpeakOpen", isTxtVoiceSpeakOpen);
        editor.putBoolean("isVoiceAssistantOpen", isVoiceAssistantOpen);
        editor.putBoolean("isNetSpeedTestOn", isNetSpeedTestOn);
        editor.putInt("uploadMode", uploadMode);
        editor.putInt("screenWidth", screenWidth);
        editor.putInt("screenHeight", screenHeight);
        editor.putInt("statusBarHeight", statusBarHeight);
        editor.putInt("navigationBarHeight", navigationBarHeight);
        editor.putInt("answerMode", answerMode);
        editor.putBoolean("isLocalDeviceModeOn", isLocalDeviceModeOn);
        editor.putInt("maxZoom", maxZoom);
        editor.putInt("assistMaxZoom", assistMaxZoom);
        editor.putBoolean("isDeveloperMode", isDeveloperMode);

        // commit writes synchronously on the calling thread, and its success result is not
        // checked.
        editor.commit();
    }

    /**
     * Each get falls back to the field's current value, so only keys present in the file overwrite
     * fields, including edits that were never saved.
     */
    public void load(){

        SharedPreferences config = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        endCallWhileUploading = config.getBoolean("endCallWhileUploading",endCallWhileUploading);
        hasAssistCamera = config.getBoolean("hasAssistCamera",hasAssistCamera);
        isSupportContiniousFocus = config.getBoolean("isSupportContiniousFocus",isSupportContiniousFocus);
        encryptionType = config.getInt("encryptionType",encryptionType);
        isUploadLocation = config.getBoolean("isUploadLocation",isUploadLocation);
        isActiveFaceDetection = config.getBoolean("isActiveFaceDetection",isActiveFaceDetection);
        isActiveFaceHide = config.getBoolean("isActiveFaceHide",isActiveFaceHide);
        isActiveBarcodeDetection = config.getBoolean("isActiveBarcodeDetection",isActiveBarcodeDetection);
        isTxtVoiceSpeakOpen = config.getBoolean("isTxtVoiceSpeakOpen",isTxtVoiceSpeakOpen);
        isVoiceAssistantOpen = config.getBoolean("isVoiceAssistantOpen",isVoiceAssistantOpen);
        isNetSpeedTestOn = config.getBoolean("isNetSpeedTestOn",isNetSpeedTestOn);
        uploadMode = config.getInt("uploadMode",uploadMode);
        // Screen size and bar heights come from storage here until initScreenParam measures them
        // again.
        screenWidth = config.getInt("screenWidth",screenWidth);
        screenHeight = config.getInt("screenHeight",screenHeight);
        navigationBarHeight = config.getInt("navigationBarHeight",navigationBarHeight);
        statusBarHeight = config.getInt("statusBarHeight",statusBarHeight);
        answerMode = config.getInt("answerMode",answerMode);
        isLocalDeviceModeOn = config.getBoolean("isLocalDeviceModeOn",isLocalDeviceModeOn);
        maxZoom = config.getInt("maxZoom", maxZoom);
        assistMaxZoom = config.getInt("assistMaxZoom", assistMaxZoom);
        isDeveloperMode = config.getBoolean("isDeveloperMode", isDeveloperMode);

    }

    /**
     * Needs a live Activity window, and the measured values stay in memory only until Save is
     * called.
     */
    public void initScreenParam(Activity activity){

        DisplayMetrics dm = new DisplayMetrics();
        // These metrics supply only density; the pixel size itself comes from getScreenSize.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The longer side becomes screenWidth whatever the orientation, e.g. a portrait 1080 by
        // 2340 and a landscape 2340 by 1080 both give width 2340 and height 1080, which also makes
        // the axis order from getScreenSize irrelevant here.
        Point screenPoint = getScreenSize(activity);
        // 宽取较长边，高取较短边
        if(screenPoint.x > screenPoint.y){
            screenWidth = screenPoint.x;
            screenHeight = screenPoint.y;
        }else{
            screenWidth = screenPoint.y;
            screenHeight = screenPoint.x;
        }
        density = dm.density;

        statusBarHeight = ScreenUtil.getStatusBarHeight(activity);
        navigationBarHeight = ScreenUtil.getCurrentNavigationBarHeight(activity);

        LogUtil.e(TAG, "screenWidth:" + screenWidth + ",screenHeight:" + screenHeight);

    }

    /**
     * Reads the display size through reflection. On API levels below 14 nothing is read, and if a
     * reflective call throws, every coordinate not set before the exception stays 0.
     */
    public Point getScreenSize(Activity activity){


        Point point = new Point();
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // On API 14 to 16, raw height goes into x and raw width into y, the reverse of the 17+
        // branch; callers that only compare the two sides, like initScreenParam, are unaffected.
        if(Build.VERSION.SDK_INT>=14 && Build.VERSION.SDK_INT<17) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                point.x = (Integer) mGetRawH.invoke(display);
                point.y = (Integer) mGetRawW.invoke(display);
            } catch (Exception e) {
            }

        }else if (Build.VERSION.SDK_INT>=17){
            try{
                Method mGetRealSize = Display.class.getMethod("getRealSize", Point.class);
                // getRealSize fills the passed point in place.
                mGetRealSize.invoke(display, point);
            }catch (Exception e){

            }


        }

        return point;

    }
    /* ******************** The following is not often changed  ***********************/

    /**
     * 上传模式
     *  0 TCP,
     *  1 UDP
     */
    public int uploadMode = UPLOAD_MODE_UDP;


}
