/*
 * Builds the ordered list of settings rows for an app mode. Each row is a SettingItemEntity
 * holding its option labels, the checked option read from the shared AppComm settings, and an edit
 * flag taken from the server user config. One shared instance keeps the Android context.
 * getSettings first calls initData to rebuild every row from the current AppComm values, then
 * picks and orders rows for the mode, and in developer mode appends every remaining row without
 * duplicates. Helpers turn stored encryption and audio encode codes into option positions, and
 * canDrawOverlays checks overlay permission through the same stored context.
 */
package brirorio.helpermax.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;
import java.util.List;

import brirorio.AppComm;
import brirorio.helpermax.activity.entity.SettingItemEntity;
import brirorio.wvp.messages40._EnumUserConfigKeys;
import brirorio.wvp.messages40._EnumUserConfigValues;

/**
 * Both fields below are static, so every user of the class shares one context and one instance,
 * and getInstance is the only way to create that instance.
 */
public class SettingHelper {
  /**
   * Static, so the static canDrawOverlays can reach it too. It is assigned only in the
   * constructor, so it stays null until getInstance has run once.
   */
  private static Context mContext = null;
  /**
   * Created lazily on the first getInstance call and never replaced afterwards.
   */
  private static SettingHelper settingHelper = null;

  /**
   * Returns the one shared instance and creates it on the first call. The context given on later
   * calls is ignored because the constructor runs only once. Holding the class lock means two
   * first calls on different threads still create a single instance.
   */
  public static SettingHelper getInstance(Context context) {
    synchronized (SettingHelper.class) {
      if (settingHelper == null) {
        settingHelper = new SettingHelper(context);
      }
      return settingHelper;
    }
  }

  private SettingHelper(Context context) {
    mContext = context;
  }

  /**
   * These row objects are all replaced on each initData call, so they hold the state read by the
   * most recent getSettings call rather than live values.
   */
  private SettingItemEntity encryptTypeItem;
  private SettingItemEntity faceDectectItem;
  private SettingItemEntity barcodeDetectItem;
  private SettingItemEntity audioQualityItem;
  private SettingItemEntity brandWidthModeItem;
  private SettingItemEntity vbrModeItem;
  private SettingItemEntity arModeItem;
  private SettingItemEntity videoQualityItem;
  private SettingItemEntity answerModeItem;
  private SettingItemEntity voiceSpeakItem;
  private SettingItemEntity locationUploadItem;
  private SettingItemEntity remoteControlPermissionItem;
  private SettingItemEntity remoteTakePicPermissionItem;
  /**
   * The lock-screen row is listed only while OSHelper reports that the app cannot show on the lock
   * screen, and it is then placed first.
   */
  private SettingItemEntity showOnLockScreenPermission;
  private SettingItemEntity mimeTypeItem;
  private SettingItemEntity networkModeItem;
  private SettingItemEntity avcProfileItem;
  private SettingItemEntity faceHideItem;
  private SettingItemEntity voiceAssistItem;
  private SettingItemEntity networkTestItem;
  private SettingItemEntity cameraFilterItem;
  private SettingItemEntity localDeviceModeItem;
  private SettingItemEntity audioAnsItem;

  /**
   * Returns a new list on each call, and the order of the adds is the display order. Modes 80101
   * and 80102 pick fixed subsets, any other value takes the default set, and developer mode then
   * appends every row still missing.
   */
  public List<SettingItemEntity> getSettings(int appMode) {
    // Has to run before any row is added, because it rebuilds every row from current AppComm
    // values so that checked positions and the edit flag are fresh on each call.
    initData();
    List<SettingItemEntity> setList = new ArrayList<SettingItemEntity>();
    switch (appMode) {
      // Mode 80101 lists six rows plus the lock-screen row when needed. It never offers the codec
      // row and, unlike the default set, it includes remote control.
      case 80101:
        if(!OSHelper.canShowOnLockScreen(mContext)){
          setList.add(showOnLockScreenPermission);
        }
        setList.add(videoQualityItem);
        setList.add(answerModeItem);
        setList.add(locationUploadItem);
        setList.add(encryptTypeItem);
        setList.add(audioQualityItem);
        setList.add(remoteControlPermissionItem);
        break;
      // Mode 80102 adds the AR, bandwidth, VBR and voice speak rows, drops the encryption and
      // audio quality rows, and offers the codec row only when HEVC is supported.
      case 80102:
        if(!OSHelper.canShowOnLockScreen(mContext)){
          setList.add(showOnLockScreenPermission);
        }
        setList.add(videoQualityItem);
        setList.add(arModeItem);
        setList.add(brandWidthModeItem);
        setList.add(answerModeItem);
        setList.add(vbrModeItem);
        setList.add(voiceSpeakItem);
        setList.add(locationUploadItem);
        setList.add(remoteControlPermissionItem);
        if (AppComm.videoSetting.isSupportHevc){
          // checkAndAddItem adds only when the row is absent, and at this point the codec row
          // cannot already be in the list, so this acts as a plain add.
          checkAndAddItem(setList,mimeTypeItem);
        }
        break;
      // Any other mode shows the wider default set, including face and barcode detection but not
      // remote control.
      default:
        if(!OSHelper.canShowOnLockScreen(mContext)){
          setList.add(showOnLockScreenPermission);
        }
        setList.add(videoQualityItem);
        setList.add(brandWidthModeItem);
        setList.add(vbrModeItem);
        setList.add(arModeItem);
        setList.add(answerModeItem);
        setList.add(voiceSpeakItem);
        setList.add(locationUploadItem);
        setList.add(faceDectectItem);
        setList.add(barcodeDetectItem);
        setList.add(encryptTypeItem);
        setList.add(audioQualityItem);
        if (AppComm.videoSetting.isSupportHevc){
          checkAndAddItem(setList,mimeTypeItem);
        }
        break;
    }

    //在开发者模式下显示全部
    if (AppComm.baseSet.isDeveloperMode) {
      // Appending after the mode branch keeps the mode's rows in front. Example: mode 80101 with
      // HEVC support keeps its six rows first, then adds bandwidth, VBR, AR, voice speak, face
      // detect and barcode, followed by the developer rows. The encryption, audio and remote
      // control rows are skipped because they are already present.
      addAllItem(setList);
    }

    return setList;
  }
  //全部显示
  private void addAllItem(List<SettingItemEntity> setList){

    // Each add goes through checkAndAddItem, so a row the mode branch already placed keeps its
    // earlier position and is not repeated. The sequence here fixes the order of the extra rows
    // only.
    checkAndAddItem(setList,videoQualityItem);
    checkAndAddItem(setList,brandWidthModeItem);
    checkAndAddItem(setList,vbrModeItem);
    checkAndAddItem(setList,arModeItem);
    checkAndAddItem(setList,answerModeItem);
    checkAndAddItem(setList,voiceSpeakItem);
    checkAndAddItem(setList,locationUploadItem);
    checkAndAddItem(setList,faceDectectItem);
    checkAndAddItem(setList,barcodeDetectItem);
    checkAndAddItem(setList,encryptTypeItem);
    checkAndAddItem(setList,audioQualityItem);

    checkAndAddItem(setList,remoteControlPermissionItem);
    checkAndAddItem(setList,networkModeItem);
    checkAndAddItem(setList,faceHideItem);
    checkAndAddItem(setList,voiceAssistItem);
    checkAndAddItem(setList,networkTestItem);
    checkAndAddItem(setList,cameraFilterItem);
    checkAndAddItem(setList,localDeviceModeItem);
    checkAndAddItem(setList,audioAnsItem);
    checkAndAddItem(setList,avcProfileItem);
    // The codec row and the lock-screen row keep the same device checks the mode branches use, so
    // developer mode does not show them where those checks would hide them.
    if (AppComm.videoSetting.isSupportHevc){
      checkAndAddItem(setList,mimeTypeItem);
    }
    if(!OSHelper.canShowOnLockScreen(mContext)){
      checkAndAddItem(setList,showOnLockScreenPermission);
    }
  }

  /**
   * Keeps the list free of duplicates with a linear contains check. The list holds at most 22
   * rows, which is every row addAllItem can add.
   */
  private void checkAndAddItem(List<SettingItemEntity> setList, SettingItemEntity item) {
    if (!setList.contains(item)) {
      setList.add(item);
    }
  }

  /**
   * Rebuilds each row in place from the current AppComm values. allowEdit is false only when the
   * server config returns exactly AllowEditUserConfig_No, and any other returned value leaves rows
   * editable. The same flag is passed to every row.
   */
  private void initData() {
    // 默认服务器配置可以编辑
    boolean allowEdit = AppComm.loginSettings.getServerUserConfig(_EnumUserConfigKeys.AllowEditUserConfig)
        != _EnumUserConfigValues.AllowEditUserConfig_No;


    // 视频质量
    if (AppComm.videoSetting.isSupport4K){
      // With 4K support the quality row offers five levels instead of four. videoQulity is passed
      // straight through as the checked index, with no mapping or range check here.
      videoQualityItem = new SettingItemEntity(
          R.id.setting_video_quality,
          R.drawable.isee_video_setting_icon,
          mContext.getString(R.string.setting_video),
          new String[]{
              mContext.getString(R.string.setting_quality_low),
              mContext.getString(R.string.setting_quality_normal),
              mContext.getString(R.string.setting_quality_high),
              mContext.getString(R.string.setting_quality_super_high),
              mContext.getString(R.string.setting_quality_ultimate_high)},
          AppComm.videoSetting.videoQulity,
          allowEdit);
    }else{
      // Without 4K support the ultimate level is left out, leaving positions 0 to 3.
      videoQualityItem = new SettingItemEntity(
          R.id.setting_video_quality,
          R.drawable.isee_video_setting_icon,
          mContext.getString(R.string.setting_video),
          new String[]{
              mContext.getString(R.string.setting_quality_low),
              mContext.getString(R.string.setting_quality_normal),
              mContext.getString(R.string.setting_quality_high),
              mContext.getString(R.string.setting_quality_super_high)},
          AppComm.videoSetting.videoQulity,
          allowEdit);
    }
    // AR视频模式
    arModeItem = new SettingItemEntity(
        R.id.setting_ar_mode,
        R.drawable.isee_ar_setting_icon,
        mContext.getString(R.string.setting_ar_mode),
        new String[]{
            mContext.getString(R.string.setting_btn_off),
            mContext.getString(R.string.setting_btn_on)},
        AppComm.videoSetting.isArModeOn ? 1 : 0,
        allowEdit);

    // VBR模式
    vbrModeItem = new SettingItemEntity(
        R.id.setting_vbr_mode,
        R.drawable.vbr_setting_icon,
        mContext.getString(R.string.setting_vbr_mode),
        new String[]{
            mContext.getString(R.string.setting_btn_off),
            mContext.getString(R.string.setting_btn_on)},
        AppComm.videoSetting.vbrSwitcher ? 1 : 0,
        allowEdit);

    // 带宽模式
    brandWidthModeItem = new SettingItemEntity(
        R.id.setting_video_prefrence,
        R.drawable.isee_video_mode_icon,
        mContext.getString(R.string.setting_bandwidth_mode),
        new String[]{
            mContext.getString(R.string.setting_bandwidth_low),
            mContext.getString(R.string.setting_bandwidth_standard),
            mContext.getString(R.string.setting_bandwidth_high)},
        AppComm.videoSetting.videoQualityPrefrence,
        allowEdit
    );
    // 语音播报开关
    voiceSpeakItem = new SettingItemEntity(
        R.id.setting_tts,
        R.drawable.txt_voice_speak_icon,
        mContext.getString(R.string.setting_txt_voice_speak_switcher),
        new String[]{
            mContext.getString(R.string.setting_btn_off),
            mContext.getString(R.string.setting_btn_on)},
        AppComm.baseSet.isTxtVoiceSpeakOpen ? 1 : 0,
        allowEdit);

    // 接听模式
    answerModeItem = new SettingItemEntity(
        R.id.setting_answer_mode,
        R.drawable.txt_answer_mode_icon,
        mContext.getString(R.string.answer_mode),
        new String[]{
            mContext.getString(R.string.answer_mode_manual),
            mContext.getString(R.string.answer_mode_auto)},
        AppComm.baseSet.answerMode,
        allowEdit
    );

    // 位置上传
    locationUploadItem = new SettingItemEntity(
        R.id.setting_location_upload,
        R.drawable.isee_location_upload_setting_icon,
        mContext.getString(R.string.setting_location_upload),
        new String[]{
            mContext.getString(R.string.setting_btn_off),
            mContext.getString(R.string.setting_btn_on)},
        AppComm.baseSet.isUploadLocation ? 1 : 0,
        allowEdit);

    // 人脸检测
    faceDectectItem = new SettingItemEntity(
        R.id.setting_face_detect,
        R.drawable.face_dection_setting_icon,
        mContext.getString(R.string.setting_face_detection),
        new String[]{
            mContext.getString(R.string.setting_btn_off),
            mContext.getString(R.string.setting_btn_on)},
        AppComm.baseSet.isActiveFaceDetection ? 1 : 0,
        allowEdit);

    // 二维码识别
    barcodeDetectItem = new SettingItemEntity(
        R.id.setting_barcode_detect,
        R.drawable.barcode_dection_setting_icon,
        mContext.getString(R.string.setting_barcode_detection),
        new String[]{
            mContext.getString(R.string.setting_btn_off),
            mContext.getString(R.string.setting_btn_on)},
        AppComm.baseSet.isActiveBarcodeDetection ? 1 : 0,
        allowEdit);

    // 加密方式
    {
      // The stored encryption code is not an option index, so it is mapped first. For example, a
      // stored 255 becomes position 2, the custom option.
      int encryptTypeChecked = getCheckedPostionByEncryptType(AppComm.baseSet.encryptionType);
      encryptTypeItem = new SettingItemEntity(
          R.id.setting_encryt_type,
          R.drawable.isee_encryption_setting_icon,
          mContext.getString(R.string.setting_encryption_mode),
          new String[]{
              mContext.getString(R.string.setting_btn_none_encryption),
              mContext.getString(R.string.setting_btn_aes_encryption),
              mContext.getString(R.string.setting_btn_custom_encryption)},
          encryptTypeChecked,
          allowEdit            );
    }

    // 音频质量
    {
      // The audio encode code is mapped to a position the same way: 3, 29 and 30 give 0, 1 and 2
      // (low, normal, high), and any other code falls back to low.
      int audioEncodeTypeCheckPosition = getAudioCheckedPositionByEncodeType(AppComm.audioSettings.audioEncodeType);
      // Three audio labels, matching the three positions the mapping above can return.
      audioQualityItem = new SettingItemEntity(
          R.id.setting_audio_quality,
          R.drawable.isee_audio_setting_icon,
          mContext.getString(R.string.setting_audio),
          new String[]{
              mContext.getString(R.string.setting_quality_low),
              mContext.getString(R.string.setting_quality_normal),
              mContext.getString(R.string.setting_quality_high)},
          audioEncodeTypeCheckPosition,
          allowEdit);
    }

    // 摄像头可以远程控制的方式
    remoteControlPermissionItem = new SettingItemEntity(
        R.id.setting_remote_control,
        R.drawable.remote_control_setting_icon,
        mContext.getString(R.string.setting_remote_control_mode),
        new String[]{
            mContext.getString(R.string.mode_permit),
            mContext.getString(R.string.mode_decline),
            mContext.getString(R.string.mode_ask_any_time)},
        AppComm.videoSetting.remoteControlMode,
        allowEdit);
    //锁屏显示权限
    showOnLockScreenPermission = new SettingItemEntity(
        R.id.setting_show_on_lock_screen,
        R.drawable.isee_encryption_setting_icon,
        mContext.getString(R.string.setting_show_on_lock_screen),
        new String[]{
            mContext.getString(R.string.setting_btn_off),
            mContext.getString(R.string.setting_btn_on)},
        0,
        allowEdit);

    //下面的是 隐藏在开发者模式中选项

    // 网络传输协议
    networkModeItem = new SettingItemEntity(
        R.id.setting_transprot_mode,
        R.drawable.txt_network_mode_icon,
        mContext.getString(R.string.network_mode),
        new String[]{
            mContext.getString(R.string.setting_btn_tcp),
            mContext.getString(R.string.setting_btn_udp)},
        AppComm.baseSet.uploadMode,
        allowEdit);

    //AVCProfile
    avcProfileItem = new SettingItemEntity(
        R.id.setting_avc_profile,
        R.drawable.isee_video_mode_icon,
        "AVCProfile",
        new String[]{
            "Base",
            "Main",
            "High"},
        AppComm.videoSetting.avcProfile,
        allowEdit);

    //face hide
    faceHideItem = new SettingItemEntity(
        R.id.setting_face_hide,
        R.drawable.face_hide_icon,
        mContext.getString(R.string.setting_face_hide),
        new String[]{
            mContext.getString(R.string.setting_btn_off),
            mContext.getString(R.string.setting_btn_on)},
        AppComm.baseSet.isActiveFaceHide ? 1 : 0,
        allowEdit);
    //voice assist
    voiceAssistItem = new SettingItemEntity(
        R.id.setting_voice_assist,
        R.drawable.voice_assistant_icon,
        mContext.getString(R.string.setting_voice_assistant_switcher),
        new String[]{
            mContext.getString(R.string.setting_btn_off),
            mContext.getString(R.string.setting_btn_on)},
        AppComm.baseSet.isVoiceAssistantOpen ? 1 : 0,
        allowEdit);
    //network test
    networkTestItem = new SettingItemEntity(
        R.id.setting_network_test,
        R.drawable.net_speed_test_icon,
        mContext.getString(R.string.setting_net_speed_test_switcher),
        new String[]{
            mContext.getString(R.string.setting_btn_off),
            mContext.getString(R.string.setting_btn_on)},
        AppComm.baseSet.isNetSpeedTestOn ? 1 : 0,
        allowEdit);
    //camera filter
    cameraFilterItem = new SettingItemEntity(
        R.id.setting_filter,
        R.drawable.isee_filter_setting_icon,
        mContext.getString(R.string.setting_filter_title),
        new String[]{
            mContext.getString(R.string.setting_btn_off),
            mContext.getString(R.string.setting_btn_on)},
        AppComm.videoSetting.isEnableImageFilter ? 1 : 0,
        allowEdit);
    //local device mode
    localDeviceModeItem = new SettingItemEntity(
        R.id.setting_local_device_mode,
        R.drawable.local_device_icon,
        mContext.getString(R.string.setting_local_device_mode),
        new String[]{
            mContext.getString(R.string.setting_btn_off),
            mContext.getString(R.string.setting_btn_on)},
        AppComm.baseSet.isLocalDeviceModeOn ? 1 : 0,
        allowEdit);

    //ANS
    audioAnsItem = new SettingItemEntity(
        R.id.setting_audio_ans,
        R.drawable.setting_audio_ans,
        mContext.getString(R.string.setting_audio_ans),
        new String[]{
            mContext.getString(R.string.setting_btn_off),
            mContext.getString(R.string.setting_btn_on)},
        AppComm.audioSettings.isAnsOn ? 1 : 0,
        allowEdit);
    //编码格式
    mimeTypeItem = new SettingItemEntity(
        R.id.setting_mime_type,
        R.drawable.isee_filter_setting_icon,
        mContext.getString(R.string.setting_mime_type),
        new String[]{
            mContext.getString(R.string.setting_mime_type_avc),
            mContext.getString(R.string.setting_mime_type_hevc)},
        AppComm.videoSetting.mimeType,
        allowEdit);

  }

  /**
   * Maps a stored encryption code to its option position: 0 to 0, 11 to 1 and 255 to 2. Any other
   * code keeps the initial 0, so it shows as the none option.
   */
  private int getCheckedPostionByEncryptType(int encryptType) {
    int checkedPostion = 0;
    switch (encryptType) {
      case 0:
        checkedPostion = 0;
        break;
      case 255:
        checkedPostion = 2;
        break;
      case 11:
        checkedPostion = 1;
        break;
    }
    return checkedPostion;
  }

  /**
   * Inverse of getCheckedPostionByEncryptType: positions 0, 1 and 2 give 0, 11 and 255, and any
   * other position gives 0. Round trip example: 11 maps to position 1 and back to 11.
   */
  private int getEncryptTypeByCheckedPosition(int checkedPostion) {
    int encryptType = 0;
    switch (checkedPostion) {
      case 0:
        encryptType = 0;
        break;
      case 2:
        encryptType = 255;
        break;
      case 1:
        encryptType = 11;
        break;
    }
    return encryptType;
  }

  /**
   * Both the explicit case 3 and the fall-through leave 0, so an unrecognised code is shown the
   * same way as code 3.
   */
  private int getAudioCheckedPositionByEncodeType(int audioEncodeType) {
    int audioEncodeTypeCheckPosition = 0;
    switch (audioEncodeType) {
      case 3:
        audioEncodeTypeCheckPosition = 0;
        break;
      case 29:
        audioEncodeTypeCheckPosition = 1;
        break;
      case 30:
        audioEncodeTypeCheckPosition = 2;
        break;
    }
    return audioEncodeTypeCheckPosition;
  }

  /**
   * 判断是否拥有悬浮窗权限
   */
  public static boolean canDrawOverlays(){
    // Reads the static mContext, so getInstance has to have run first. The runtime overlay check
    // exists only from Android M (API 23).
    int sdkInt = Build.VERSION.SDK_INT;
    if(sdkInt >= Build.VERSION_CODES.M){
      return Settings.canDrawOverlays(mContext);
    }
    // Below Android M there is no runtime overlay check, and the method reports true.
    return true;
  }

}
