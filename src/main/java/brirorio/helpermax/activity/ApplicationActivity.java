package brirorio.helpermax.activity;

import android.os.Bundle;
import android.view.View;

import com.brirorio.helpermaxsdk.R;

import brirorio.helpermax.activity.base.BaseFragmentActivity;
import brirorio.helpermax.activity.fragment.ApplicationsFragment;

/**
 * 应用 (offline mode from the login screen): hosts ApplicationsFragment.
 */
public class ApplicationActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application);
        findViewById(R.id.application_back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.application_container, new ApplicationsFragment())
                    .commit();
        }
    }
}
