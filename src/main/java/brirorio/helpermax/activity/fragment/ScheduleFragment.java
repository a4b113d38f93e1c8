package brirorio.helpermax.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brirorio.helpermaxsdk.R;

/**
 * 日程 tab of MainActivity (APP_MODE 80102). Nothing in the app provides schedule data yet, so
 * the page only says there is none.
 */
public class ScheduleFragment extends Fragment {

    public String getFragmentName(Context context) {
        return context.getResources().getString(R.string.cc_schedule);
    }

    public int getFragmentIcon() {
        return android.R.drawable.ic_menu_agenda;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule, null);
    }
}
