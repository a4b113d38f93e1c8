package brirorio.helpermax.glass.activity.fragment;

import com.brirorio.helpermaxsdk.R;

/**
 * 眼镜桌面页 —— 通讯录：登录后打开联系人
 */
public class GlassContactsFragment extends GlassTileFragment {

    public static GlassContactsFragment newInstance(String param1, String param2) {
        return withArguments(new GlassContactsFragment(), param1, param2);
    }

    @Override
    int getIconRes() {
        return R.drawable.glass_group_icon;
    }

    @Override
    int getNameRes() {
        return R.string.cc_contacts;
    }
}
