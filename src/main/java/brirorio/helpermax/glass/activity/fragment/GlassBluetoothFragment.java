package brirorio.helpermax.glass.activity.fragment;

import com.brirorio.helpermaxsdk.R;

/**
 * 眼镜桌面页 —— 蓝牙：选择蓝牙设备
 */
public class GlassBluetoothFragment extends GlassTileFragment {

    public static GlassBluetoothFragment newInstance(String param1, String param2) {
        return withArguments(new GlassBluetoothFragment(), param1, param2);
    }

    @Override
    int getIconRes() {
        return android.R.drawable.stat_sys_data_bluetooth;
    }

    @Override
    int getNameRes() {
        return R.string.cc_bluetooth;
    }
}
