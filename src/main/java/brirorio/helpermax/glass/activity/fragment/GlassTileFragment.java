package brirorio.helpermax.glass.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brirorio.helpermaxsdk.R;

import brirorio.helpermax.glass.activity.GlassMainActivity;

/**
 * One page of the glass launcher: an icon and a name. A tap runs GlassMainActivity.okAction(),
 * which opens what belongs to the current page (touch-pad glasses deliver taps as clicks).
 */
abstract class GlassTileFragment extends Fragment {

    static final String ARG_PARAM1 = "param1";
    static final String ARG_PARAM2 = "param2";

    static <T extends GlassTileFragment> T withArguments(T fragment, String param1, String param2) {
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    abstract int getIconRes();

    abstract int getNameRes();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_glass_tile, null);
        ((ImageView) view.findViewById(R.id.glass_tile_icon_iv)).setImageResource(getIconRes());
        ((TextView) view.findViewById(R.id.glass_tile_name_tv)).setText(getNameRes());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof GlassMainActivity) {
                    ((GlassMainActivity) getActivity()).okAction();
                }
            }
        });
        return view;
    }
}
