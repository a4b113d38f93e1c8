package brirorio.helpermax.glass.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brirorio.helpermaxsdk.R;

/**
 * 扫码登录页 of GlassLoginActivity. The page is see-through: the activity shows the camera and
 * the scan frame behind the pager while this page is selected, and does the decoding.
 */
public class GlassScanLoginFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_glass_scan_login, null);
    }
}
