package brirorio.helpermax.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;

import brirorio.AppComm;
import brirorio.helpermax.activity.base.BaseActivity;

/**
 * 关于：app name, version and device model.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.about_back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.about_app_name_tv)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        ((TextView) findViewById(R.id.about_version_tv)).setText(getString(R.string.cc_about_version, AppComm.getAppVersionName()));
        ((TextView) findViewById(R.id.about_device_tv)).setText(getString(R.string.cc_about_device, Build.MODEL));
    }
}
