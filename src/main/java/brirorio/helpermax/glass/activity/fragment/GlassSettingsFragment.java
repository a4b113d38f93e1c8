package brirorio.helpermax.glass.activity.fragment;

import com.brirorio.helpermaxsdk.R;

/**
 * 眼镜桌面页 —— 扫码设置：扫描账号或WiFi设置二维码
 */
public class GlassSettingsFragment extends GlassTileFragment {

    public static GlassSettingsFragment newInstance(String param1, String param2) {
        return withArguments(new GlassSettingsFragment(), param1, param2);
    }

    @Override
    int getIconRes() {
        return R.drawable.isee_setting_icon;
    }

    @Override
    int getNameRes() {
        return R.string.cc_scan_settings;
    }
}
