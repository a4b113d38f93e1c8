/*
 * Builds the settings screen from the entities that SettingHelper returns for Defines.APP_MODE,
 * with one SettingItem row per entity, and writes each choice into the shared AppComm settings
 * objects. onChecked handles every row change: it matches the row's tag to a field, then saves
 * baseSet, videoSetting and audioSettings. Choices that first need a confirmation dialog or a
 * system permission skip that save. They go through showAlertDialog, and cancelling one of those
 * dialogs calls reloadSettings, which reloads baseSet and rebuilds every row. A popup lets the
 * user pick a group, then an online user in it, as the stored default contact; logging out clears
 * the password and hands the logout to BaseChannelService.
 */
package brirorio.helpermax.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.activity.entity.SettingItemEntity;
import brirorio.helpermax.entity.GroupInfo;
import brirorio.helpermax.entity.UserInfo;
import brirorio.helpermax.lan.client.ClientManager;
import brirorio.helpermax.lan.service.ServerService;
import brirorio.helpermax.service.BaseChannelService;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.NewCoreConnectionTestUtil;
import brirorio.helpermax.util.OSHelper;
import brirorio.helpermax.util.SettingHelper;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.audio.DorleRexManager;
import brirorio.helpermax.widget.MyPopupWindow;
import brirorio.helpermax.widget.SettingItem;

/**
 * 描述 设置页面
 */
@SuppressLint("NewApi") public class SettingActivity extends BaseActivity
        implements View.OnClickListener, SettingItem.OnCheckedListener {

    private LinearLayout backBtn;
    private TextView logOutBtn;
    private TextView setdefault_Tv,userInfo_Tv;
    private ImageView setdefault_Iv;
    private TextView userNameInfo, serverAddressInfo;

    private MyPopupWindow myPopupWindow;
    private RelativeLayout setPwdLayout;
    private RelativeLayout hardWareAccelerationLayout;
    private RelativeLayout userInfoLayout;

    /**
     * Holds the entities that initView turns into rows; initData refills it, and each entity's id
     * becomes the tag of its row.
     */
    private List<SettingItemEntity> settingItemEntityList = new ArrayList<>();
    private String curAnchorID;
    private String curAnchorName;
    /**
     * Message code sent to handler after getOnlineUserListData has refilled onlineUsers.
     */
    private final int GET_ONLINE_USER_LIST_FINISHED = 101;

    /**
     * Created while the activity is constructed, so handleMessage runs on the activity's thread
     * and can touch the popup even if the request callback arrives on another thread.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
            case GET_ONLINE_USER_LIST_FINISHED:
                // The popup exists only after the user has opened it once; before that the message
                // changes nothing beyond the already refilled onlineUsers.
                if (myPopupWindow != null) {
                    myPopupWindow.setData(onlineUsers);
                    myPopupWindow.notifyDataSetChanged();
                }
                break;
            }
        }
    };

    private LinearLayout settingItemLayout;
    /**
     * At most one dialog exists at a time: showAlertDialog returns while this is non-null, and
     * every dialog button sets it back to null.
     */
    private MaterialDialog mMaterialDialog;
    /**
     * Request codes that onActivityResult uses to tell the overlay settings screen apart from the
     * lock-screen permission screen.
     */
    private final int REQUEST_CODE_OVERLAY_PERMISSION = 1;
    private final int REQUEST_SHOW_ON_LOCK_SCREEN = 2;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Devices for which isModelDefault is false get a fixed landscape screen; the default
        // model is held in portrait.
        if (!DeviceModelUtil.isModelDefault()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_setting);
        // initData must run first because initView builds one row per entry of
        // settingItemEntityList.
        initData();
        initView();
    }




    /**
     * Binds the views, fills the account labels, wires the listeners and appends the setting rows.
     * reloadSettings calls it again after clearing settingItemLayout, so each run finds the views
     * again and registers their listeners again.
     */
    private void initView() {
        backBtn = (LinearLayout) findViewById(R.id.backBtn);
        logOutBtn = (TextView) findViewById(R.id.logoutBtn);
        userNameInfo = (TextView) findViewById(R.id.userNameInfo);
        serverAddressInfo = (TextView) findViewById(R.id.serverAddressInfo);
        userInfo_Tv = (TextView) findViewById(R.id.userInfo_Tv);

        userNameInfo.setText(AppComm.loginSettings.displayName + "(" + AppComm.loginSettings.userName + ")");
        serverAddressInfo.setText(AppComm.loginSettings.serviceAddress);
        hardWareAccelerationLayout = (RelativeLayout)findViewById(R.id.hardWareAccelerationLayout);

        setdefault_Tv = (TextView) findViewById(R.id.setdefault_Tv);
        setdefault_Iv = (ImageView) findViewById(R.id.setdefault_Iv);

        // The hardware acceleration row is made visible only when codingForm is 1 and the H.264
        // decoder is supported; otherwise it keeps the visibility the layout gives it.
        if (AppComm.videoSetting.codingForm == 1 && AppComm.videoSetting.isSupportH264Decoder) {
            hardWareAccelerationLayout.setVisibility(View.VISIBLE);
        }

        logOutBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        setPwdLayout = (RelativeLayout) findViewById(R.id.setPwdLayout);
        setPwdLayout.setOnClickListener(this);
        setdefault_Tv.setOnClickListener(this);
        userInfoLayout = (RelativeLayout)findViewById(R.id.userInfoLayout);
        userInfoLayout.setOnClickListener(this);
        setdefault_Iv.setOnClickListener(this);
        // A long press clears the default display and user names and saves them. Returning false
        // leaves the press unconsumed, so the tap listener that opens the user popup can still
        // fire on release.
        setdefault_Iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                AppComm.loginSettings.defaultDisplayName = "";
                AppComm.loginSettings.defaultUserName = "";
                AppComm.loginSettings.Save();
                return false;
            }
        });
        // Offline sessions hide the QR code row and the password row.
        if (!AppComm.isOnline){
            userInfoLayout.setVisibility(View.GONE);
            setPwdLayout.setVisibility(View.GONE);
        }
        settingItemLayout = (LinearLayout) findViewById(R.id.rl_setting_item);
        // Each entry gets a 2-pixel gray divider followed by its row. Row height is a sixth of
        // screenHeight; for example, 1920 gives 320 pixels per row.
        for (int i = 0; i < settingItemEntityList.size(); i++) {
            LinearLayout grayLine = new LinearLayout(this);
            LinearLayout.LayoutParams grayLineParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
            grayLine.setBackgroundColor(getResources().getColor(R.color.gray_line));
            settingItemLayout.addView(grayLine, grayLineParams);

            SettingItem settingItem = new SettingItem(this, settingItemEntityList.get(i));
            int mHeight = AppComm.baseSet.screenHeight / 6;
            LinearLayout.LayoutParams mItemParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeight);
            // onChecked parses its SettingItemId argument as an int and compares it with R.id
            // constants, so this tag is expected to carry those ids.
            settingItem.setTag(settingItemEntityList.get(i).getId());
            settingItem.setOnChoiceCheckChangeListener(this);
            settingItemLayout.addView(settingItem, mItemParams);
        }

        // Load is called right before the label is built, so the label shows the default contact
        // as loginSettings reads it back.
        AppComm.loginSettings.Load();
        userInfo_Tv.setText(AppComm.loginSettings.defaultDisplayName + "(" + AppComm.loginSettings.defaultUserName + ")");

    }


    private void initData() {
        // Clearing first keeps repeated calls from reloadSettings from duplicating entries.
        settingItemEntityList.clear();
        settingItemEntityList.addAll(SettingHelper.getInstance(this).getSettings(Defines.APP_MODE));
    }

    /**
     * 通过加密类型来确定设置选中position
     *
     * @param type 加密类型
     *
     * @return 需要被选中的条目位置
     */
    private int getCheckedPostionByEncryptType(int type) {
        // Inverse of getEncryptTypeByCheckedPosition: 0x0b gives 1 and 0xff gives 2; 0x0 or any
        // unlisted type falls back to position 0.
        int checkedPosition = 0;
        switch (type) {
        case 0x0:
            checkedPosition = 0;
            break;
        case 0x0b:
            checkedPosition = 1;
            break;
        case 0xff:
            checkedPosition = 2;
            break;
        }
        return checkedPosition;
    }

    /**
     * 通过选中的item的position来获得加密类型
     *
     * @param checkedPosition 选中项的position
     *
     * @return 加密类型
     */
    private int getEncryptTypeByCheckedPosition(int checkedPosition) {
        // Maps a row choice to the stored encryption type: position 1 gives 0x0b and 2 gives 0xff;
        // 0 or any out-of-range position gives 0x0.
        int encryptType = 0x0;
        switch (checkedPosition) {
        case 0:
            encryptType = 0x0;
            break;
        case 1:
            encryptType = 0x0b;
            break;
        case 2:
            encryptType = 0xff;
            break;
        }
        return encryptType;
    }

    private void goToLoginAc() {
        // The password is cleared before Save, so the saved login settings no longer hold it. Then
        // ServerService is stopped, BaseChannelService is asked to log out, and this screen
        // closes.
        AppComm.loginSettings.password = null;
        AppComm.loginSettings.Save();

        stopService(new Intent(this, ServerService.class));
        letServiceDoLogout();
        finish();
    }

    private void letServiceDoLogout() {
        Intent start = new Intent(this, BaseChannelService.class);
        start.putExtra("command", 405);
        startService(start);
    }

    private int getAudioCheckedPositionByEncodeType(int encodeMode) {
        // Maps the stored audio encode type to a row position: 3 gives 0, 29 gives 1, 30 gives 2,
        // and any other value gives 0.
        int position = 0;
        switch (encodeMode) {
        case 3:
            position = 0;
            break;
        case 29:
            position = 1;
            break;
        case 30:
            position = 2;
            break;
        }
        return position;
    }

    private int getAudioEncodeTypeByCheckedPosition(int position) {
        // Reverse mapping used by onChecked: positions 0, 1 and 2 give 3, 29 and 30; any other
        // position gives 0x0.
        int type = 0x0;
        switch (position) {
        case 0:
            type = 3;
            break;
        case 1:
            type = 29;
            break;
        case 2:
            type = 30;
            break;
        }
        return type;
    }

    /**
     * Shows one of four confirmation dialogs: 30059 for logout, 30090 for an encryption change,
     * 30092 for the overlay permission and 30093 for the show-on-lock permission. Yes runs the
     * action. No on the last three calls reloadSettings, which replaces the unsaved in-memory
     * choice made in onChecked with the stored settings.
     */
    private void showAlertDialog(int id) {
        // Returning here stops a second dialog from stacking on one that is still open.
        if (mMaterialDialog != null) return;

        mMaterialDialog = new MaterialDialog(this, DeviceModelUtil.isModelSFG_400());
        // Stops a dialog from being filled for an activity that is already closing.
        if (isFinishing()) return;
        switch (id) {
            case 30059:
                mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification))
                        .setMessage(getResources().getString(R.string.alert_log_out));

                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToLoginAc();
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                    }
                });
                mMaterialDialog.setNegativeButton(Defines.ALERT_BTN_NO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                    }
                });
                break;
            case 30090:
                mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification))
                        .setMessage(getResources().getString(R.string.alert_switch_encryption));
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // goToLoginAc finishes the activity, but the statements after it still
                        // run, so baseSet is saved with the new encryptionType that onChecked left
                        // in memory.
                        goToLoginAc();
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                        AppComm.baseSet.Save();
                    }
                });
                mMaterialDialog.setNegativeButton(Defines.ALERT_BTN_NO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                        reloadSettings();
                    }
                });
                break;
            case 30092:
                mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification))
                        .setMessage(getResources().getString(R.string.draw_overlay_permission_acquire_notification));
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The outcome comes back through onActivityResult under
                        // REQUEST_CODE_OVERLAY_PERMISSION.
                        requestOverlayPermission();
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                    }
                });
                mMaterialDialog.setNegativeButton(Defines.ALERT_BTN_NO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                        reloadSettings();
                    }
                });
                break;
            case 30093:
                mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification))
                        .setMessage(getResources().getString(R.string.show_on_lock_permission_acquire_notification));
                mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses REQUEST_SHOW_ON_LOCK_SCREEN, so onActivityResult handles this
                        // outcome too.
                        OSHelper.acquireShowOnLockScreen(SettingActivity.this, REQUEST_SHOW_ON_LOCK_SCREEN);
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                    }
                });
                mMaterialDialog.setNegativeButton(Defines.ALERT_BTN_NO, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                        reloadSettings();
                    }
                });
                break;

        }


        // isFinishing is checked again right before show. Any exception from showing is ignored,
        // which leaves the screen without a dialog.
        try {
            if (isFinishing()) return;
            mMaterialDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Only baseSet is read back here. initData then refills the entity list, and the old rows are
     * removed first so initView does not append a second copy.
     */
    private void reloadSettings() {
        AppComm.baseSet.load();
        initData();
        settingItemLayout.removeAllViews();
        initView();
    }

    /**
     * Receives a row change. key is the chosen option index, and each boolean option treats 0 as
     * off and any other value as on. Except for the three early returns, the end of the method
     * saves all three settings objects, whichever row changed.
     */
    @Override public void onChecked(Object SettingItemId, int key) {
        int id = Integer.parseInt(SettingItemId.toString());
        if (id == R.id.setting_video_quality) {
            AppComm.videoSetting.videoQulity = key;
        } else if (id == R.id.setting_ar_mode) {
            AppComm.videoSetting.isArModeOn = (key == 0) ? false : true;
        } else if (id == R.id.setting_vbr_mode) {
            AppComm.videoSetting.vbrSwitcher = (key == 0) ? false : true;
        } else if (id == R.id.setting_remote_take_pic) {
            AppComm.videoSetting.remoteTakePicMode = key;
        } else if (id == R.id.setting_remote_control) {
            AppComm.videoSetting.remoteControlMode = key;
        } else if (id == R.id.setting_tts) {
            AppComm.baseSet.isTxtVoiceSpeakOpen = (key == 0) ? false : true;
        } else if (id == R.id.setting_transprot_mode) {
            AppComm.baseSet.uploadMode = key;
        } else if (id == R.id.setting_answer_mode) {
            AppComm.baseSet.answerMode = key;
        } else if (id == R.id.setting_location_upload) {
            AppComm.baseSet.isUploadLocation = (key == 0) ? false : true;
        } else if (id == R.id.setting_face_detect) {
            AppComm.baseSet.isActiveFaceDetection = (key == 0) ? false : true;
        } else if (id == R.id.setting_face_hide) {
            AppComm.baseSet.isActiveFaceHide = (key == 0) ? false : true;
        } else if (id == R.id.setting_barcode_detect) {
            AppComm.baseSet.isActiveBarcodeDetection = (key == 0) ? false : true;
        } else if (id == R.id.setting_encryt_type) {
            // encryptionType changes only in memory here; the dialog's Yes saves it and logs out,
            // and No reloads baseSet, which drops the change.
            AppComm.baseSet.encryptionType = getEncryptTypeByCheckedPosition(key);
            showAlertDialog(30090);
            return;
        } else if (id == R.id.setting_video_prefrence) {
            AppComm.videoSetting.videoQualityPrefrence = key;
        } else if (id == R.id.setting_audio_quality) {
            // For example, choosing the second option stores 29.
            AppComm.audioSettings.audioEncodeType = getAudioEncodeTypeByCheckedPosition(key);
        } else if (id == R.id.setting_voice_assist) {
            AppComm.baseSet.isVoiceAssistantOpen = (key == 0) ? false : true;
            // Without overlay permission the new flag stays unsaved. onActivityResult saves it
            // once permission is granted, and reloadSettings drops it otherwise.
            if (!SettingHelper.canDrawOverlays()){
                showAlertDialog(30092);
                return;
            }
            if (AppComm.baseSet.isVoiceAssistantOpen){
                AppComm.startFlyTecVoiceAssist(this);
            }else {
                AppComm.stopFlyTecVoiceAssist(this);
            }
        } else if (id == R.id.setting_network_test) {
            AppComm.baseSet.isNetSpeedTestOn = (key == 0) ? false : true;
        } else if (id == R.id.setting_local_device_mode) {

            AppComm.baseSet.isLocalDeviceModeOn = (key == 0) ? false : true;
            // Turning local device mode on initialises ClientManager at once, and turning it off
            // releases it.
            if (AppComm.baseSet.isLocalDeviceModeOn) {
                ClientManager.getInstance().init();
            } else {
                ClientManager.getInstance().release();
            }

        } else if (id == R.id.setting_audio_ans) {
            AppComm.audioSettings.isAnsOn = (key == 0) ? false : true;
            DorleRexManager.restartEngin(this);
        } else if (id == R.id.setting_avc_profile) {
            AppComm.videoSetting.avcProfile = key;
        } else if (id == R.id.setting_filter) {
            AppComm.videoSetting.isEnableImageFilter = (key == 0) ? false : true;
        } else if (id == R.id.setting_mime_type){
            AppComm.videoSetting.mimeType = key;
        } else if (id == R.id.setting_show_on_lock_screen){
            // This row sets no field. When permission is already granted it falls through to the
            // saves; otherwise the dialog can send the user to the system permission screen.
            if (!OSHelper.canShowOnLockScreen(this)){
                showAlertDialog(30093);
                return;
            }
        }


        AppComm.baseSet.Save();
        AppComm.videoSetting.save();
        AppComm.audioSettings.Save();
    }

    /**
     * Tapping either the default-contact label or its icon opens the same group and user picker,
     * anchored to the label.
     */
    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backBtn) {
            finish();
        } else if (id == R.id.logoutBtn) {
            showAlertDialog(30059);
        } else if (id == R.id.setPwdLayout) {
            Intent intent = new Intent(SettingActivity.this, SetPasswordActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.userInfoLayout) {   /*二维码*/
            Intent intent = new Intent(SettingActivity.this, MyBarcodeActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.setdefault_Tv || id == R.id.setdefault_Iv) {
            showOnlineUserDialog(setdefault_Tv);
        }
    }

    private void requestOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_OVERLAY_PERMISSION);
    }

    /**
     * For both request codes the permission is checked again rather than taken from resultCode.
     * reloadSettings then runs for every request code, so the rows show what is stored.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_OVERLAY_PERMISSION:
                // When permission is granted, baseSet is saved first while it still holds the
                // voice assistant flag from onChecked, so the reload below keeps that flag; the
                // voice assistant is then started.
                if (Settings.canDrawOverlays(this)) {
                    ToastUtil.showSimpleToast(this ,"获取权限成功", true);
                    AppComm.baseSet.Save();
                    AppComm.startFlyTecVoiceAssist(this);
                } else {
                    ToastUtil.showSimpleToast(this ,"获取权限失败", true);
                }
                break;
            case REQUEST_SHOW_ON_LOCK_SCREEN:
                if (OSHelper.canShowOnLockScreen(this)){
                    ToastUtil.showSimpleToast(this ,"获取权限成功", true);
                }else {
                    ToastUtil.showSimpleToast(this ,"获取权限失败", true);
                }
                break;
        }
        reloadSettings();
        return;
    }

    /**
     * Handed to the popup through setData; getOnlineUserListData refills it in place.
     */
    private List<UserInfo> onlineUsers = new ArrayList<UserInfo>();
    /**
     * Group picked last in the popup; it is stored as defaultGroupID when a user is chosen and is
     * passed to calls as curGroupID.
     */
    String curGroupID = "";

    /**
     * Opens a two-level picker that shows the group list first, then the online users of the
     * tapped group. Picking a user who has an online device type saves that user and the group as
     * the default contact.
     */
    private void showOnlineUserDialog(View view) {

        // With no cached groups, the groups are fetched in the background. The popup below opens
        // at once and receives the groups when the request succeeds; an error changes nothing.
        if (AppComm.g_GroupList == null || AppComm.g_GroupList.size() < 1) {
            AppComm.newCoreUtil.getGroupListData(AppComm.loginSettings.serviceAddress,
                    AppComm.loginSettings.servicePort, AppComm.loginSettings.userID,
                    new NewCoreConnectionTestUtil.OnRequestCallback<GroupInfo>() {
                        @Override public void onSuccess(List result) {
                            AppComm.g_GroupList = result;
                            myPopupWindow.setGroupData(AppComm.g_GroupList);
                            myPopupWindow.notifyDataSetChanged();
                        }

                        @Override public void onError(int errorCode, String reason) {
                        }
                    });
        }
        // The popup is built once and reused; later calls only refresh its data and reopen it.
        if (myPopupWindow == null) {

            myPopupWindow = new MyPopupWindow(view, SettingActivity.this, new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // 101: group list, 100: online users of the chosen group
                    if (AppComm.g_GroupList.size() > 0 && myPopupWindow.getCurType() == MyPopupWindow.TYPE_GROUP) {
                        // Positions at or past the end of the group list are ignored.
                        if (position >= AppComm.g_GroupList.size()) return;
                        String groupID = AppComm.g_GroupList.get(position).getId();
                        String name = AppComm.g_GroupList.get(position).getName();
                        // curGroupID is remembered so the group can be stored together with the
                        // user picked next.
                        curGroupID = groupID;
                        myPopupWindow.typeChange(MyPopupWindow.TYPE_USER, name);
                        getOnlineUserListData(groupID);

                    } else if (myPopupWindow.getCurType() == MyPopupWindow.TYPE_USER) {
                        if (position >= onlineUsers.size()) return;
                        String callID = onlineUsers.get(position).getId();
                        // A null or empty device-type string marks the user as offline, and such a
                        // user cannot be chosen.
                        String callToken = onlineUsers.get(position).getOnlineDeviceTypes();
                        if (callToken == null || "".equals(callToken)) {
                            ToastUtil.showSimpleToast(SettingActivity.this,getResources().getString(R.string.notify_target_offline), true);
                        } else {
                            myPopupWindow.dismissWindow();
                            userInfo_Tv.setText(onlineUsers.get(position).getDisplayName() + "(" + onlineUsers.get(position).getLoginName() + ")");

                            // The chosen user becomes the default contact together with
                            // curGroupID; for example, picking a user shown for the last tapped
                            // group stores that group's id as defaultGroupID.
                            AppComm.loginSettings.defaultDisplayName = onlineUsers.get(position).getDisplayName();
                            AppComm.loginSettings.defaultUserName = onlineUsers.get(position).getLoginName();
                            AppComm.loginSettings.defaultUserId = onlineUsers.get(position).getId();
                            AppComm.loginSettings.defaultGroupID = curGroupID;
                            AppComm.loginSettings.Save();

                        }
                    } else {
                        ToastUtil.showSimpleToast(SettingActivity.this, "error", true);
                    }
                }
            }, new View.OnClickListener() {
                // This listener switches the popup back to the group list.
                @Override public void onClick(View v) {
                    myPopupWindow.typeChange(MyPopupWindow.TYPE_GROUP,getResources().getString(R.string.title_group_list));
                }
            });

        }

        // Each opening resets the popup to the group list, even if it last showed users.
        myPopupWindow.setGroupData(AppComm.g_GroupList);
        myPopupWindow.setData(onlineUsers);
        myPopupWindow.showPopupWindow();
        myPopupWindow.typeChange(MyPopupWindow.TYPE_GROUP, getResources().getString(R.string.title_group_list));
    }

    private void getOnlineUserListData(String groupID) {
        AppComm.newCoreUtil.getOnlineUserListData(AppComm.loginSettings.serviceAddress,
                AppComm.loginSettings.servicePort, AppComm.loginSettings.userID, groupID, true,
                1,
                new NewCoreConnectionTestUtil.OnRequestCallback<UserInfo>() {
                    @Override public void onSuccess(List<UserInfo> result) {
                        // onlineUsers is cleared and refilled rather than replaced, then the
                        // handler pushes it into the popup; on error the list keeps the previous
                        // group's users.
                        onlineUsers.clear();
                        onlineUsers.addAll(result);
                        handler.sendEmptyMessage(GET_ONLINE_USER_LIST_FINISHED);
                    }

                    @Override public void onError(int errorCode, String reason) {
                    }
                });
    }

    /**
     * Launches CallWakeUpActivity with the target's names, id, device type, shooting side, meeting
     * type and curGroupID; when the client is offline it only shows a toast.
     */
    private void startCall(String targetName, String targetDisplayName, String targetID, int shootingSide, int deviceType, int meetingType) {

        if (!AppComm.isOnline) {
            ToastUtil.showSimpleToast(SettingActivity.this, getResources().getString(R.string.you_are_offline), true);
            return;
        }

        Intent intent = new Intent(SettingActivity.this, CallWakeUpActivity.class);
        intent.putExtra("targetName", targetName);
        intent.putExtra("targetDisplayName", targetDisplayName);
        intent.putExtra("targetID", targetID);
        intent.putExtra("curGroupID", curGroupID);
        intent.putExtra("targetType", deviceType);
        intent.putExtra("shootingSide", shootingSide);
        intent.putExtra("meetingType", meetingType);

        startActivity(intent);
    }
}
