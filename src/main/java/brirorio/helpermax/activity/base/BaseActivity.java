package brirorio.helpermax.activity.base;

import android.os.Bundle;

import android.app.Activity;

/**
 * Base of the screens that use only the plain Activity API.
 * It acts on the subclass's annotations, see {@link BaseActivityDelegate}.
 */
public class BaseActivity extends Activity {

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
