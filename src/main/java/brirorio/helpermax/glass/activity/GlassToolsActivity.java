/*
 * Hosts three settings pages in a swipeable pager under three tab titles: position 0 is account, 1
 * is Wi-Fi and 2 is Bluetooth. Tab clicks move the pager, and page changes from either swipes or
 * clicks call the matching change method, which restyles all three tabs. The adapter serves the
 * fragments built in initFragments and keeps the activity's fragment fields pointing at the
 * instances the pager actually shows. Back, from the system or the on-screen button, first hides a
 * visible barcode on the account page, then on the Wi-Fi page, and otherwise closes the activity.
 */
package brirorio.helpermax.glass.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.brirorio.helpermaxsdk.R;

import java.util.ArrayList;

import brirorio.helpermax.activity.base.BaseFragmentActivity;
import brirorio.helpermax.glass.activity.fragment.FragmentAccountSetting;
import brirorio.helpermax.glass.activity.fragment.FragmentBluetoothSetting;
import brirorio.helpermax.glass.activity.fragment.FragmentWifiSetting;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.widget.CustomViewPager;

public class GlassToolsActivity extends BaseFragmentActivity implements OnClickListener{
    private TextView titleWifi;
    private TextView titleAccount;
    private TextView titleBluetooth;
    private FragmentWifiSetting fragmentWifiSetting;
    private FragmentAccountSetting fragmentAccountSetting;
    private FragmentBluetoothSetting fragmentBluetoothSetting;
    private ArrayList<Fragment> fragmentList;
    private LinearLayout backBtn;
    private CustomViewPager pager;

    /**
     * Maps the selected page index to tab styling; any index other than 0 or 1 is styled as
     * Bluetooth, so the indices must match the order fragments are added in initFragments.
     */
    private OnPageChangeListener pageChange = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                changeAccount();
            } else if (position == 1) {
                changeWifi();
            } else {
                changeBluetooth();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape is requested for every model except the default one, which gets portrait.
        if (!DeviceModelUtil.isModelDefault()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_creat_qr_layout);
        titleWifi = (TextView) findViewById(R.id.barcodeTileWifi);
        titleAccount = (TextView) findViewById(R.id.barcodeTileAccount);
        titleBluetooth = (TextView) findViewById(R.id.barcodeTileBluetooth);
        titleWifi.setOnClickListener(this);
        titleAccount.setOnClickListener(this);
        titleBluetooth.setOnClickListener(this);
        backBtn = (LinearLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        // initFragments must run before the adapter is built because the adapter reads
        // fragmentList, and changeAccount marks the first tab because the pager opens on page 0
        // and no page-selected callback is relied on for that start.
        initFragments();
        changeAccount();
        FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager(),fragmentList);
        pager = (CustomViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // A limit of 2 keeps up to two pages retained beside the current one, so with three pages
        // none is torn down while moving between tabs.
        pager.setOffscreenPageLimit(2);
        pager.setOnPageChangeListener(pageChange);
    }
    
    private void initFragments () {
        fragmentList = new ArrayList<Fragment>();
        fragmentWifiSetting = new FragmentWifiSetting();
        fragmentAccountSetting = new FragmentAccountSetting();
        fragmentBluetoothSetting = new FragmentBluetoothSetting();
        // Insertion order fixes pager positions: account 0, Wi-Fi 1, Bluetooth 2.
        fragmentList.add(fragmentAccountSetting);
        fragmentList.add(fragmentWifiSetting);
        fragmentList.add(fragmentBluetoothSetting);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onBackPressed() {
        exit();
    }
    
    /**
     * Each back press undoes one thing: if both barcodes were visible, the first press hides the
     * account one, the second hides the Wi-Fi one and the third finishes. The Bluetooth page is
     * not consulted.
     */
    private void exit () {
        if (fragmentAccountSetting.getBarcodeVisiablity()) {
            fragmentAccountSetting.setBarcodeVisiablity(false);
        } else if (fragmentWifiSetting.getBarcodeVisiablity()) {
            fragmentWifiSetting.setBarcodeVisiablity(false);
        } else {
            finish();
        }
    }
    /**
     * Serves the fixed, pre-built fragment instances instead of creating them in getItem; when
     * fragments are restored from saved state, instantiateItem repoints the activity's fields at
     * the fragments actually shown.
     */
    private class GoogleMusicAdapter extends FragmentPagerAdapter { 
        /**
         * Same list object the activity holds, so replacing an entry here also changes the
         * activity's fragmentList.
         */
        private ArrayList<Fragment> fragmentList;
        public GoogleMusicAdapter(FragmentManager fm,ArrayList<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The library returns an existing fragment from the FragmentManager when one is
            // already registered for this position (for example after the activity is recreated)
            // and only calls getItem otherwise.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Swapping in the returned instance means that after restoration the restored
            // fragment, not the unattached one from initFragments, is what getItem and the
            // activity fields refer to.
            fragmentList.set(position, fragment);
            // Repoints the typed field so exit calls getBarcodeVisiablity on the fragment that is
            // really on screen.
            if (fragment instanceof FragmentAccountSetting) {
                fragmentAccountSetting = (FragmentAccountSetting) fragment;
            } else if (fragment instanceof FragmentWifiSetting) {
                fragmentWifiSetting = (FragmentWifiSetting) fragment;
            } else if (fragment instanceof FragmentBluetoothSetting) {
                fragmentBluetoothSetting = (FragmentBluetoothSetting) fragment;
            }
            return fragment;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // No titles are needed because the tab strip is made of the activity's own text views.
            return null;
        }
        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch both restyles the tabs and moves the pager; if the page changes,
        // onPageSelected restyles again with the same result, so the order of the two calls does
        // not change the final look.
        if (v == titleWifi) {
            changeWifi();
            pager.setCurrentItem(1);
        } else if (v == titleAccount) {
            pager.setCurrentItem(0);
            changeAccount();
        } else if (v == titleBluetooth) {
            pager.setCurrentItem(2);
            changeBluetooth();
        } else if (v == backBtn) {
            // The on-screen back button follows the same stepwise exit as the system back key.
            exit();
        }
        
    }

    /**
     * The chosen tab gets its selected drawable and white text; the other two get plain drawables
     * and blue text. Each change method sets all three tabs, so the result never depends on the
     * previous selection.
     */
    private void changeAccount () {
        titleAccount.setBackground(getResources().getDrawable(R.drawable.corners_setting_left_selected));
        titleWifi.setBackground(getResources().getDrawable(R.drawable.corners_setting_middle));
        titleBluetooth.setBackground(getResources().getDrawable(R.drawable.corners_setting_right));
        titleAccount.setTextColor(getResources().getColor(R.color.white));
        titleWifi.setTextColor(getResources().getColor(R.color.setting_blue));
        titleBluetooth.setTextColor(getResources().getColor(R.color.setting_blue));
    }
    
    private void changeWifi () {
        titleAccount.setBackground(getResources().getDrawable(R.drawable.corners_setting_left));
        titleWifi.setBackground(getResources().getDrawable(R.drawable.corners_setting_middle_selected));
        titleBluetooth.setBackground(getResources().getDrawable(R.drawable.corners_setting_right));
        titleAccount.setTextColor(getResources().getColor(R.color.setting_blue));
        titleWifi.setTextColor(getResources().getColor(R.color.white));
        titleBluetooth.setTextColor(getResources().getColor(R.color.setting_blue));
    }
    
    private void changeBluetooth () {
        titleAccount.setBackground(getResources().getDrawable(R.drawable.corners_setting_left));
        titleWifi.setBackground(getResources().getDrawable(R.drawable.corners_setting_middle));
        titleBluetooth.setBackground(getResources().getDrawable(R.drawable.corners_setting_right_selected));
        titleAccount.setTextColor(getResources().getColor(R.color.setting_blue));
        titleWifi.setTextColor(getResources().getColor(R.color.setting_blue));
        titleBluetooth.setTextColor(getResources().getColor(R.color.white));
    }
}
