package brirorio.helpermax.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;
import com.google.zxing.WriterException;

import brirorio.AppComm;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.glass.barcode.ToastUtil;
import brirorio.helpermax.glass.barcode.zxing.encode.EncodingHandler;

/**
 * 我的二维码: the logged-in account and its video/audio settings as a CONNECT_SET code, so that
 * glasses scanning it log in with this account.
 */
public class MyBarcodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_barcode);
        findViewById(R.id.my_barcode_back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.my_barcode_user_tv)).setText(
                AppComm.loginSettings.displayName + "(" + AppComm.loginSettings.userName + ")");
        try {
            ((ImageView) findViewById(R.id.my_barcode_iv)).setImageBitmap(
                    EncodingHandler.create2Code(buildLoginCode(), 600));
        } catch (WriterException e) {
            e.printStackTrace();
            ToastUtil.showShortToast(this, getString(R.string.cc_barcode_failed));
        }
    }

    /**
     * CONNECT_SET|server|user|password|video|audio|autoStart|arMode|mimeType, the reverse of what
     * AppComm.saveToSharedPreference reads (0 means "on" for the three flags).
     */
    private static String buildLoginCode() {
        int video;
        switch (AppComm.videoSetting.videoQulity) {
            case 2:
                video = 0;
                break;
            case 0:
                video = 2;
                break;
            case 3:
                video = 3;
                break;
            default:
                video = 1;
                break;
        }
        return "CONNECT_SET"
                + "|" + AppComm.loginSettings.serviceAddress
                + "|" + AppComm.loginSettings.userName
                + "|" + AppComm.loginSettings.password
                + "|" + video
                + "|" + (AppComm.audioSettings.audioEncodeType == 30 ? 0 : 1)
                + "|" + (AppComm.loginSettings.isAutoStart ? 0 : 1)
                + "|" + (AppComm.videoSetting.isArModeOn ? 0 : 1)
                + "|" + AppComm.videoSetting.mimeType;
    }
}
