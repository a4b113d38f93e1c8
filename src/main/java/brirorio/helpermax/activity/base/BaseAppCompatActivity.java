package brirorio.helpermax.activity.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that need AppCompat (an AppCompat theme) and support fragments.
 * It acts on the subclass's annotations, see {@link BaseActivityDelegate}.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    private final BaseActivityDelegate mDelegate = new BaseActivityDelegate(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate.onCreate();
    }

    @Override
    protected void onDestroy() {
        mDelegate.onDestroy();
        super.onDestroy();
    }
}
