package brirorio.helpermax.glass.barcode;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;
import com.google.zxing.Result;

import brirorio.AppComm;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.glass.barcode.zxing.ScanListener;
import brirorio.helpermax.glass.barcode.zxing.ScanManager;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.ToastUtil;

/**
 * 扫描设置二维码。Extra "title" is shown on top. A CONNECT_SET (login) or WIFI_SET code is stored
 * through AppComm.saveToSharedPreference with AppComm.whichQR 0 or 1 and the screen closes with
 * result code {@link #RESULT_SETTINGS_READ}; a BLUETOOTH_SET code is stored (whichQR 2) and the
 * screen closes with RESULT_OK. Any other code is reported and scanning goes on.
 */
public class ScanBarcodeActivity extends BaseActivity {

    /** Result code of a login or Wi-Fi code read into AppComm */
    public static final int RESULT_SETTINGS_READ = 60100;
    private static final int REQUEST_CAMERA = 1;

    protected SurfaceView surfaceView;
    protected ScanManager scanManager;
    private boolean permissionRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!DeviceModelUtil.isModelDefault()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_scan_barcode);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            ((TextView) findViewById(R.id.scan_title_tv)).setText(title);
        }
        surfaceView = (SurfaceView) findViewById(R.id.scan_surface_view);
        scanManager = new ScanManager(this, surfaceView,
                (RelativeLayout) findViewById(R.id.scan_root_view),
                (RelativeLayout) findViewById(R.id.scan_crop_view),
                (ImageView) findViewById(R.id.scan_line_iv), ScanManager.ALL_MODE, new ScanListener() {
            @Override
            public void scanResult(Result rawResult, Bundle bundle) {
                handleDecode(rawResult);
            }

            @Override
            public void scanError(Exception e) {
                ToastUtil.showSimpleToast(ScanBarcodeActivity.this, e.getMessage(), true);
            }
        }, !DeviceModelUtil.isModelM300());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scanManager.onResume();
        } else if (!permissionRequested) {
            permissionRequested = true;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted permission is used by the onResume that follows.
        if (requestCode == REQUEST_CAMERA
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            ToastUtil.showSimpleToast(this, getResources().getString(R.string.permission_granted_failed), true);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanManager.onDestroy();
    }

    private void handleDecode(Result result) {
        String text = result.getText();
        String head = text.split("\\|")[0];
        if (head.contains("CONNECT_SET")) {
            AppComm.whichQR = 0;
        } else if (head.contains("WIFI_SET")) {
            AppComm.whichQR = 1;
        } else if (head.contains("BLUETOOTH_SET")) {
            AppComm.whichQR = 2;
        } else {
            onUnknownCode(result);
            return;
        }
        try {
            AppComm.saveToSharedPreference(this, text);
        } catch (RuntimeException e) {
            // Too few fields or a field that is not a number.
            onUnknownCode(result);
            return;
        }
        ToastUtil.showSimpleToast(this, getResources().getString(R.string.glass_read_information_complete), false);
        setResult(AppComm.whichQR == 2 ? RESULT_OK : RESULT_SETTINGS_READ);
        finish();
    }

    /**
     * A code that is not a settings code: reported, then scanning goes on.
     */
    protected void onUnknownCode(Result result) {
        ToastUtil.showSimpleToast(this, getResources().getString(R.string.glass_error_barcode) + result.getText(), true);
        scanManager.reScan();
    }
}
