package brirorio.helpermax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brirorio.helpermaxsdk.R;

import brirorio.AppComm;
import brirorio.helpermax.activity.base.BaseActivity;

/**
 * Metro 桌面 (Defines.APP_TYPE 70001): tiles for contacts, applications, settings and about.
 * Contacts need a login, so they open the login screen while offline.
 */
public class MetroLauncherActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_launcher);
        findViewById(R.id.metro_contacts_tile).setOnClickListener(this);
        findViewById(R.id.metro_applications_tile).setOnClickListener(this);
        findViewById(R.id.metro_settings_tile).setOnClickListener(this);
        findViewById(R.id.metro_about_tile).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Class<?> target;
        if (id == R.id.metro_contacts_tile) {
            target = AppComm.isOnline ? MainActivity.class : LoginActivity.class;
        } else if (id == R.id.metro_applications_tile) {
            target = ApplicationActivity.class;
        } else if (id == R.id.metro_settings_tile) {
            target = SettingActivity.class;
        } else {
            target = AboutActivity.class;
        }
        startActivity(new Intent(this, target));
    }
}
