package brirorio.videobrowser;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of the video browser, one fragment per page; the list can be replaced.
 */
public class MyAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragments;

    public MyAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mFragments = fragments;
    }

    /** Takes a new page list; call notifyDataSetChanged afterwards. */
    public void setFragments(List<Fragment> fragments) {
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    /** Every page is rebuilt after a change, since the list may hold other fragments now. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
