package brirorio.helpermax.alphalong;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.brirorio.helpermaxsdk.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import brirorio.helpermax.eventbus.entity.EventBusMsg;

/**
 * 覆盖用的界面，不响应返回键，收到对应事件后关闭
 */
public class AlphaCoverActivity extends Activity {
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alpha_cover_layout);
        // Registered here but never unregistered, so the default bus keeps a reference to this
        // activity after finish().
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        //不响应用户的返回事件
    }

    @Subscribe
    public void onEvent(EventBusMsg<Object> msg) {
        // Only code 2001 closes this screen; every other EventBus message is ignored, and the back
        // key is swallowed, so this is the only exit.
        switch (msg.getCode()) {
            case 2001:
                finish();
                break;
        }
    }


}
