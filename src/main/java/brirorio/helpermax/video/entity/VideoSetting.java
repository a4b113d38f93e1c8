/*
 * Holds video capture and encoding settings for the main, assist and USB cameras, and persists
 * them in the private SharedPreferences file named by VIDEO_CONFIG. loadCameraData reads each
 * stored key, then derives each camera's preview width and height from the "W*H" resolution string
 * chosen by videoQulity. save recomputes those sizes before writing, so the width and height
 * fields are never stored and are always rebuilt from the strings. getExpectPreviewResolution
 * compares the sizes a camera reports with the configured strings, replaces at most one string
 * that the camera does not offer with a nearby supported size, and then calls save.
 */
package brirorio.helpermax.video.entity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import brirorio.AppComm;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.camera.CameraSize;

/**
 * 视频设置参数
 * */
public  class VideoSetting {

    // 0为成像方向，1方向相反
    public int mainCameraOrientation;
    // 辅屏(辅相机)相机方向，0为成像方向，1方向相反
    public int assistCameraOrientation;
    // 主预览宽高
    public int main_camera_previewWidth,main_camera_previewHeight;
    // 辅相机预览宽高
    public int assist_camera_previewWidth, assist_camera_previewHeight;
    // USB相机预览宽高
    public int usb_camera_previewWidth, usb_camera_previewHeight;
    //设置的主相机的编码类型，有Avc和H264
    public int mainVideoEncodingStyle = X264_ENCODE;
    //设置的辅相机的编码类型
    public int assistVideoEncodingStyle = X264_ENCODE;
    //设置的usb相机编码类型
    public int usbVideoEncodingStyle = X264_ENCODE;
    // 主人摄编码格式0为yv12，1为nv21，2为yuv422
    public int codingForm = YV12;
    // 是否支持编码为Hevc
    public boolean isSupportHevc = false;
    // 是启用h264或者h265编码，默认是h264
    public int mimeType = MIME_TYPE_AVC;
    //视频质量选项，0为流畅，1为标准，2为高清
    public int videoQualityPrefrence = QUALITY_PREFRENCE_STANDARD;
    //启用Avc后的baseline/main/high模式
    public int avcProfile = AVC_PROFILE_HIGH;
    // 是否开启vbr切换
    public boolean vbrSwitcher = true;
    // 是否强制获取主帧
    public boolean isForceGetIframe = false;
    // 是否支持H264编码
    public boolean isSupportH264 = false ;
    // 是否支持解码H264编码的视频
    public boolean isSupportH264Decoder = false;
    // 是否启用H264解码
    public boolean isEnableH264Decoder = false;
    // 是否支持4K相机
    public boolean isSupport4K;
    /**
     * Resolution strings use the "W*H" form; the main camera has one per level from FD to UHD.
     * They are split on the asterisk and passed to Integer.parseInt, so a value without "*" or
     * with non-digit parts throws when the preview sizes are derived. Of these strings, only the
     * SD and HD pairs are written by save.
     */
    public String mainFDResulotion = "320*240";
    public String mainSDResulotion = "640*480";
    public String mainHDResulotion = "1280*720";
    public String mainQHDResulotion = "1920*1080";
    public String mainUHDResulotion = "3840*2160";
    public String assistFDResulotion = "320*240";
    public String assistSDResulotion = "640*480";
    public String assistHDResulotion = "1280*720";
    public String assistQHDResulotion = "1920*1080";
    public String assistUHDResulotion = "3840*2160";
    public boolean isArModeOn = false;
    // 0为允许主控操作， 1为拒绝主控对自己进行远程操作，2为每次主控远程操作均要提示
    public int remoteControlMode = 0;
    /**
     * Takes CONTROL_MODE_* values like remoteControlMode. When the stored remoteControlMode is -1,
     * loadCameraData overwrites this field too, whatever its own stored value is.
     */
    public int remoteTakePicMode = 0;

    /**
     * Resolution level, matched against FD_RESULOTION through UHD_RESULOTION (0 to 4); the default
     * of 1 selects the SD strings. A value outside 0..4 matches no case, so each camera keeps
     * mainSDResulotion as its preview size.
     */
    public int videoQulity = 1;
    //实时码率比例
    public float coefficient = 1;
    // 实时码率百分比率
    public float realBitratePercent = 1;
    public boolean isSupportCamera2 = false;
    public boolean isSupportDifferentSizeSurfaceOutput = true;
    public boolean isEnableImageFilter = false;

    /**
     * Defaults to 90 and is both saved and restored under the key "sensorOrientation".
     */
    public int sensorOrientation = 90;

    /**
     * Kept from the constructor because save has no context parameter; loadCameraData uses the
     * context it is passed instead.
     */
    private Context mContext;
    /**
     * Name of the SharedPreferences file, which is opened with MODE_PRIVATE in both load and save.
     */
    private static final String VIDEO_CONFIG = "video_config";
    //AvcProfile参数
    public static final int AVC_PROFILE_BASE_LINE = 0;
    public static final int AVC_PROFILE_MAIN = 1;
    public static final int AVC_PROFILE_HIGH = 2;
    //编码类型
    public static final int X264_ENCODE = 0;
    /**
     * Values for mainVideoEncodingStyle, assistVideoEncodingStyle and usbVideoEncodingStyle,
     * stored as plain ints.
     */
    public static final int H264_ENCODE = 1;
    public static final int AVC_ENCODE = 2;
    //视频质量选项参数
    public static final int QUALITY_PREFRENCE_LOW = 0;
    public static final int QUALITY_PREFRENCE_STANDARD = 1;
    public static final int QUALITY_PREFRENCE_HIGH = 2;
    // MIME参数
    public static final int MIME_TYPE_AVC = 0;
    /**
     * Values for mimeType; isSupportHevc is a separate stored flag and is not checked against this
     * value here.
     */
    public static final int MIME_TYPE_HEVC = 1;

    //编码格式 0 为YV12,1 为NV21,2为 YUV_4:2:2
    public static final int YV12 = 0;
    public static final int NV21 = 1;
    public static final int YUV422 = 2;

    // 视频清晰度(分辨率)等级
    public static final int FD_RESULOTION = 0;
    public static final int SD_RESULOTION = 1;
    public static final int HD_RESULOTION = 2;

    public static final int QHD_RESULOTION = 3;
    // UHD压缩分辨率
    public static final int UHD_RESULOTION = 4;
	
    // 0允许   1拒绝 2每次询问
	public static final int CONTROL_MODE_PERMIT = 0;
	/**
	 * A stored remoteControlMode of -1 is treated as unset by loadCameraData and replaced with one
	 * of these values.
	 */
	public static final int CONTROL_MODE_DECLINE = 1;
    public static final int CONTROL_MODE_ASK_ANY_TIME = 2;

    /**
     * With isload false, every field keeps its declared default and the preview width and height
     * fields stay 0 until loadCameraData or save derives them.
     */
    public VideoSetting(Context context,boolean isload) {
        mContext = context;
        if(isload) {
            loadCameraData(context);
        }
    }

    public void loadCameraData(Context context) {
        // Most reads use the current field value as the default, so a missing key keeps the
        // declared value. isArModeOn and the decoder, I-frame, 4K and H264 flags use an explicit
        // false instead.
        SharedPreferences sp = context.getSharedPreferences(VIDEO_CONFIG, Context.MODE_PRIVATE);
        isSupportCamera2 = sp.getBoolean("isSupportCamera2", isSupportCamera2);
        codingForm = sp.getInt("videoCodingForm", codingForm);
        vbrSwitcher = sp.getBoolean("vbrSwitcher", vbrSwitcher);
        videoQulity = sp.getInt("videoQulity", videoQulity);
        mainSDResulotion = sp.getString("mainSDResulotionStr", mainSDResulotion);
        mainHDResulotion = sp.getString("mainHDResulotionStr", mainHDResulotion);
        assistSDResulotion = sp.getString("assistSDResulotionStr", assistSDResulotion);
        assistHDResulotion = sp.getString("assistHDResulotionStr", assistHDResulotion);
        mainVideoEncodingStyle = sp.getInt("mainVideoEncodingStyle", mainVideoEncodingStyle);
        assistVideoEncodingStyle = sp.getInt("assistVideoEncodingStyle", assistVideoEncodingStyle);
        usbVideoEncodingStyle = sp.getInt("usbVideoEncodingStyle", usbVideoEncodingStyle);
        isArModeOn = sp.getBoolean("isArModeOn", false);
        isSupportH264Decoder = sp.getBoolean("isSupportH264Decoder", false);
        isEnableH264Decoder = sp.getBoolean("isEnableH264Decoder", false);
        isForceGetIframe = sp.getBoolean("isForceGetIframe", false);
        isSupport4K = sp.getBoolean("isSupport4K", false);
        isSupportH264 = sp.getBoolean("isSupportH264", false);
        coefficient = sp.getFloat("coefficient", coefficient);
        realBitratePercent = sp.getFloat("realBitratePercent", realBitratePercent);
        remoteControlMode = sp.getInt("remoteControlMode", remoteControlMode);
        remoteTakePicMode = sp.getInt("remoteTakePicMode", remoteTakePicMode);
        isSupportDifferentSizeSurfaceOutput = sp.getBoolean("isSupportDifferentSizeSurfaceOutput", isSupportDifferentSizeSurfaceOutput);
        videoQualityPrefrence = sp.getInt("videoQualityPrefrence",videoQualityPrefrence);
        avcProfile = sp.getInt("avcProfile",avcProfile);
        isEnableImageFilter = sp.getBoolean("isEnableImageFilter",isEnableImageFilter);
        isSupportHevc = sp.getBoolean("isSupportHevc",isSupportHevc);
        mimeType = sp.getInt("mimeType",mimeType);

        // Read last before the remote-mode check so that every stored value is in place.
        sensorOrientation = sp.getInt("sensorOrientation", sensorOrientation);
        // On SFG_400 and JIMO only an unset value of -1 is replaced, with ask-every-time.
        if(remoteControlMode == -1 && (DeviceModelUtil.isModelSFG_400() || DeviceModelUtil.isMODEL_JIMO())){
            remoteControlMode = CONTROL_MODE_ASK_ANY_TIME;
            remoteTakePicMode = CONTROL_MODE_ASK_ANY_TIME;
        }else if(remoteControlMode == -1) {
            remoteControlMode = CONTROL_MODE_PERMIT;
            remoteTakePicMode = CONTROL_MODE_PERMIT;
        }

        // Runs after videoQulity and the SD/HD strings are loaded, since it picks and parses
        // strings by that level. The assist camera step also depends on
        // AppComm.baseSet.hasAssistCamera.
        getSettingPreviewWidthHeight();

    }

    public void save() {
        // Recomputes the preview sizes so the in-memory widths match the strings being saved. A
        // malformed string throws here, before the editor is opened, so nothing gets written.
        getSettingPreviewWidthHeight();
        SharedPreferences.Editor editor = mContext.getSharedPreferences(VIDEO_CONFIG, Context.MODE_PRIVATE).edit();
        editor.putInt("videoCodingForm", codingForm);
        editor.putBoolean("vbrSwitcher", vbrSwitcher);
        editor.putInt("videoQulity", videoQulity);
        editor.putString("mainSDResulotionStr", mainSDResulotion);
        editor.putString("mainHDResulotionStr", mainHDResulotion);
        editor.putString("assistSDResulotionStr", assistSDResulotion);
        editor.putString("assistHDResulotionStr", assistHDResulotion);
        editor.putBoolean("isSupportCamera2",isSupportCamera2);
        editor.putInt("mainVideoEncodingStyle", mainVideoEncodingStyle);
        editor.putInt("assistVideoEncodingStyle", assistVideoEncodingStyle);
        editor.putInt("usbVideoEncodingStyle", usbVideoEncodingStyle);
        editor.putInt("sensorOrientation", sensorOrientation);
        editor.putBoolean("isArModeOn", isArModeOn);
        editor.putBoolean("isSupport4K", isSupport4K);
        editor.putBoolean("isForceGetIframe", isForceGetIframe);
        editor.putBoolean("isSupportH264Decoder",isSupportH264Decoder);
        editor.putBoolean("isEnableH264Decoder",isEnableH264Decoder);
        editor.putBoolean("isSupportH264",isSupportH264);

        editor.putFloat("coefficient",coefficient);
        editor.putFloat("realBitratePercent", realBitratePercent);
        editor.putInt("remoteControlMode", remoteControlMode);
        editor.putInt("remoteTakePicMode", remoteTakePicMode);
        editor.putBoolean("isSupportDifferentSizeSurfaceOutput",isSupportDifferentSizeSurfaceOutput);
        editor.putInt("avcProfile",avcProfile);
        editor.putInt("videoQualityPrefrence",videoQualityPrefrence);
        editor.putBoolean("isEnableImageFilter",isEnableImageFilter);
        editor.putBoolean("isSupportHevc",isSupportHevc);
        editor.putInt("mimeType",mimeType);
        // commit writes synchronously and returns whether the write succeeded; that result is
        // ignored here.
        editor.commit();
    }



    // 当前清晰度下主副相机分辨率一致时才能切换相机
    public boolean canSwitchCamera(int whichCamera) {
        // Starts false, so a whichCamera other than 0 or 1, or a level outside 0..4, returns
        // false.
        boolean isEqual = false;
        switch (whichCamera) {
            // Cases 0 and 1 both compare the main string with the assist string at the current
            // level. For example, at SD with "640*480" on both sides the result is true.
            case 0:
                int videoQulityType = videoQulity;
                switch (videoQulityType) {
                    case FD_RESULOTION:
                        isEqual = mainFDResulotion.equals(assistFDResulotion);
                        break;
                    case SD_RESULOTION:
                        isEqual = mainSDResulotion.equals(assistSDResulotion);
                        break;
                    case HD_RESULOTION:
                        isEqual = mainHDResulotion.equals(assistHDResulotion);
                        break;
                    case QHD_RESULOTION:
                        isEqual = mainQHDResulotion.equals(assistQHDResulotion);
                        break;
                    // UHD always returns false, even when both strings are equal.
                    case UHD_RESULOTION:
                        isEqual = false;
                        break;
                }
                break;
            case 1:
                videoQulityType = videoQulity;
                switch (videoQulityType) {
                    case FD_RESULOTION:
                        isEqual = mainFDResulotion.equals(assistFDResulotion);
                        break;
                    case SD_RESULOTION:
                        isEqual = mainSDResulotion.equals(assistSDResulotion);
                        break;
                    case HD_RESULOTION:
                        isEqual = mainHDResulotion.equals(assistHDResulotion);
                        break;
                    case QHD_RESULOTION:
                        isEqual = mainQHDResulotion.equals(assistQHDResulotion);
                        break;
                    case UHD_RESULOTION:
                        isEqual = false;
                        break;
                }
                break;
        }
        return isEqual;
    }

    /**
     * Fills all three pairs of preview fields. Each call writes only its own pair, so the order of
     * the calls does not change the result.
     */
    private void getSettingPreviewWidthHeight() {
        getCurCameraPreviewDefinationResolution(0);
        getCurCameraPreviewDefinationResolution(1);
        getCurCameraPreviewDefinationResolution(2);
    }

    // 获取当前相机配置的分辨率的宽高，whichCamera 0为主相机，1为副相机，2为USB相机
    private void getCurCameraPreviewDefinationResolution(int whichCamera) {
        // Fallback used when videoQulity matches no case; it also seeds case 1.
        String videoDefinitionResulotion = mainSDResulotion;
        switch (whichCamera) {
            case 0:
                switch (videoQulity) {
                    case FD_RESULOTION:
                        videoDefinitionResulotion = mainFDResulotion;
                        break;
                    case SD_RESULOTION:
                        videoDefinitionResulotion = mainSDResulotion;
                        break;
                    case HD_RESULOTION:
                        videoDefinitionResulotion = mainHDResulotion;
                        break;
                    case QHD_RESULOTION:
                        // When DeviceModelUtil.isModelGlxss() is true, the QHD level uses the main
                        // SD string, for example 640*480 instead of 1920*1080.
                        if (DeviceModelUtil.isModelGlxss()) {
                            videoDefinitionResulotion = mainSDResulotion;
                        } else {
                            videoDefinitionResulotion = mainQHDResulotion;
                        }
                        break;
                    case UHD_RESULOTION:
                        videoDefinitionResulotion = mainUHDResulotion;
                        break;
                }
                // String.split takes a regular expression, so the asterisk is escaped. For
                // example, "1280*720" gives ["1280", "720"].
                String temp[] = videoDefinitionResulotion.split("\\*");
                main_camera_previewWidth = Integer.parseInt(temp[0]);
                main_camera_previewHeight = Integer.parseInt(temp[1]);
                break;
            case 1:
                // Without an assist camera the assist fields keep their previous values, which are
                // 0 on a fresh instance.
                if (AppComm.baseSet.hasAssistCamera) {
                    switch (videoQulity) {
                        case FD_RESULOTION:
                            videoDefinitionResulotion = assistFDResulotion;
                            break;
                        case SD_RESULOTION:
                            videoDefinitionResulotion = assistSDResulotion;
                            break;
                        case HD_RESULOTION:
                            videoDefinitionResulotion = assistHDResulotion;
                            break;
                        case QHD_RESULOTION:
                            videoDefinitionResulotion = assistQHDResulotion;
                            break;
                        case UHD_RESULOTION:
                            videoDefinitionResulotion = assistUHDResulotion;
                            break;
                    }
                    String temp2[] = videoDefinitionResulotion.split("\\*");
                    assist_camera_previewWidth = Integer.parseInt(temp2[0]);
                    assist_camera_previewHeight = Integer.parseInt(temp2[1]);
                }
                break;
            case 2:
                // The USB camera uses the main camera's strings but stops at HD. QHD and UHD both
                // map to mainHDResulotion, so at UHD the USB preview is 1280*720 by default.
                videoDefinitionResulotion = mainSDResulotion;
                switch (videoQulity) {
                    case FD_RESULOTION:
                        videoDefinitionResulotion = mainFDResulotion;
                        break;
                    case SD_RESULOTION:
                        videoDefinitionResulotion = mainSDResulotion;
                        break;
                    case HD_RESULOTION:
                        videoDefinitionResulotion = mainHDResulotion;
                        break;
                    case QHD_RESULOTION:
                        videoDefinitionResulotion = mainHDResulotion;
                        break;
                    case UHD_RESULOTION:
                        videoDefinitionResulotion = mainHDResulotion;
                        break;
                }
                String temp3[] = videoDefinitionResulotion.split("\\*");
                usb_camera_previewWidth = Integer.parseInt(temp3[0]);
                usb_camera_previewHeight = Integer.parseInt(temp3[1]);

                break;
        }
    }

    /**
     * For each size in sizeContext that exactly matches a standard dimension, adds the configured
     * string for that level, not the camera's own size. Duplicates count too, so size() counts
     * matching entries rather than distinct levels. For example, a camera offering 1280x720,
     * 640x480 and 320x240 gives [mainHD, mainSD, mainSD], a size of 3. Because mainQHDResulotion
     * ("1920*1080") is absent, only that string is replaced in this call. A whichCamera other than
     * 0 or 1 only calls save.
     */
    public void getExpectPreviewResolution(int whichCamera, List<CameraSize> sizeContext) {
        List<String> containResulotionList = new ArrayList<String>();
        switch (whichCamera) {
            case 0:
                for (CameraSize Camera : sizeContext) {
                    if (Camera.width == 3840 && Camera.height == 2160) {
                        containResulotionList.add(mainUHDResulotion);
                    } else if (Camera.width == 1920 && Camera.height == 1080) {
                        containResulotionList.add(mainQHDResulotion);
                    } else if (Camera.width == 1280 && Camera.height == 720) {
                        containResulotionList.add(mainHDResulotion);
                    } else if (Camera.width == 640 && Camera.height == 480) {
                        containResulotionList.add(mainSDResulotion);
                    } else if (Camera.width == 320 && Camera.height == 240) {
                        containResulotionList.add(mainSDResulotion);
                    }
                }
                // Fewer than four matches triggers one replacement per call, checked in the order
                // QHD, HD, SD, FD.
                if (containResulotionList.size() < 4) {
                    // 少于四个，说明需要更换分辨率
                    if (!containResulotionList.contains(mainQHDResulotion)) {
                        mainQHDResulotion = getNearbyResulotion(mainQHDResulotion, sizeContext);
                    } else if (!containResulotionList.contains(mainHDResulotion)) {
                        mainHDResulotion = getNearbyResulotion(mainHDResulotion, sizeContext);
                    } else if (!containResulotionList.contains(mainSDResulotion)) {
                        mainSDResulotion = getNearbyResulotion(mainSDResulotion, sizeContext);
                    } else if (!containResulotionList.contains(mainFDResulotion)) {
                        mainFDResulotion = getNearbyResulotion(mainSDResulotion, sizeContext);
                    }
                }

                // This is the only place that sets isSupport4K to true, and nothing here sets it
                // back to false. A later call without a 3840x2160 entry leaves the flag as it was.
                if (containResulotionList.contains(mainUHDResulotion)){
                    isSupport4K = true;
                }
                break;
            case 1:
                // 辅相机
                for (CameraSize Camera : sizeContext) {
                    if (Camera.width == 3840 && Camera.height == 2160) {
                        containResulotionList.add(assistUHDResulotion);
                    } else if (Camera.width == 1920 && Camera.height == 1080) {
                        containResulotionList.add(assistQHDResulotion);
                    } else if (Camera.width == 1280 && Camera.height == 720) {
                        containResulotionList.add(assistHDResulotion);
                    } else if (Camera.width == 640 && Camera.height == 480) {
                        containResulotionList.add(assistSDResulotion);
                    }  else if (Camera.width == 320 && Camera.height == 240) {
                        containResulotionList.add(assistSDResulotion);
                    }
                }
                if (containResulotionList.size() < 4) {
                    // 少于四个，说明需要更换分辨率
                    if (!containResulotionList.contains(assistQHDResulotion)) {
                        assistQHDResulotion = getNearbyResulotion(assistQHDResulotion, sizeContext);
                    } else if (!containResulotionList.contains(assistHDResulotion)) {
                        assistHDResulotion = getNearbyResulotion(mainHDResulotion, sizeContext);
                    } else if (!containResulotionList.contains(assistSDResulotion)) {
                        assistSDResulotion = getNearbyResulotion(mainSDResulotion, sizeContext);
                    } else if (!containResulotionList.contains(assistFDResulotion)) {
                        assistFDResulotion = getNearbyResulotion(assistSDResulotion, sizeContext);
                    }
                }
                break;
        }
        // Persists the adjusted strings. Only the SD and HD keys are written, so a replaced QHD or
        // FD string lasts only for this instance.
        save();
    }

    /** 获取与resulotion相近的、相机支持的分辨率 */
    private String getNearbyResulotion(String resulotion, List<CameraSize> sizeContext) {
        String mOldSize[] = resulotion.split("\\*");
        int width = Integer.parseInt(mOldSize[0]);
        int height = Integer.parseInt(mOldSize[1]);
        String defaultSize = "";
        boolean isAscend;
        // Treats the list as ascending only if the first entry is no larger than the second in
        // both width and height; any other pair is handled as descending.
        if ((sizeContext.get(0).width <= sizeContext.get(1).width) && sizeContext.get(0).height <= sizeContext.get(1).height) {
            isAscend = true;
        } else {
            // 降序
            isAscend = false;
        }
        for (CameraSize Camera : sizeContext) {
            // In an ascending list, the first size at least as large as the target is the smallest
            // one that covers it. The product stays within int range for sizes such as 3840*2160
            // (8,294,400).
            if (isAscend && Camera.width * Camera.height >= height * width) {
                defaultSize = Camera.width + "*" + Camera.height;
                break;
            } else if (!isAscend && Camera.width * Camera.height <= height * width) {
                defaultSize = Camera.width + "*" + Camera.height;
                break;
            }
        }
        // If no size qualifies, for example when an ascending list has nothing as large as the
        // target, the last size in the list is used.
        if (defaultSize.isEmpty()) {
            CameraSize last = sizeContext.get(sizeContext.size() - 1);
            defaultSize = last.width + "*" + last.height;
        }
        return defaultSize;
    }
}
