package brirorio.helpermax.glass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.brirorio.helpermaxsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import brirorio.AppComm;
import brirorio.testing.Screens;

/** The glasses' QR codes (account, Wi-Fi, Bluetooth), read back as the glasses read them. */
@RunWith(RobolectricTestRunner.class)
public class GlassToolsActivityTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Reads the code shown in IMAGE as the glasses' scanner does: its head picks the settings. */
    private static void scan(GlassToolsActivity tools, int image) throws Exception {
        String code = Screens.readQr((ImageView) tools.findViewById(image));
        AppComm.whichQR = code.startsWith("CONNECT_SET") ? 0 : code.startsWith("WIFI_SET") ? 1 : 2;
        AppComm.saveToSharedPreference(tools, code);
    }

    /** Picks the first row of the list screen the tools opened and hands its result back. */
    private static void pickFromList(GlassToolsActivity tools, int list) throws Exception {
        Intent request = shadowOf(tools).peekNextStartedActivityForResult().intent;
        Activity screen = Screens.follow();
        ((ListView) screen.findViewById(list)).performItemClick(null, 0, 0);
        shadowOf(tools).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void accountCodeIsReadBackIntoTheSameSettings() throws Exception {
        GlassToolsActivity tools = Screens.start(GlassToolsActivity.class, new Intent());
        type(tools, R.id.ipEdit, "127.0.0.1");
        type(tools, R.id.userNameEdit, "bob");
        tools.findViewById(R.id.creatUserQR).performClick();
        assertEquals(tools.getString(R.string.barcode_notify_please_finish_form), ShadowToast.getTextOfLatestToast());

        type(tools, R.id.passwordEdit, "bob123");
        for (int id : new int[]{R.id.videoSettingLow, R.id.audioSettingLow, R.id.autoStartOff, R.id.arModeOn, R.id.tvMimeTypeHevc}) {
            tools.findViewById(id).performClick();
        }
        tools.findViewById(R.id.creatUserQR).performClick();
        scan(tools, R.id.usersweepIV);
        assertEquals("127.0.0.1", AppComm.loginSettings.serviceAddress);
        assertEquals("bob", AppComm.loginSettings.userName);
        assertEquals("bob123", AppComm.loginSettings.password);
        assertEquals(0, AppComm.videoSetting.videoQulity);
        assertEquals(29, AppComm.audioSettings.audioEncodeType);
        assertFalse(AppComm.loginSettings.isAutoStart);
        assertTrue(AppComm.videoSetting.isArModeOn);
        assertEquals(1, AppComm.videoSetting.mimeType);
    }

    @Test
    public void wifiCodeTakesANetworkFromTheListAndIsReadBack() throws Exception {
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) Screens.app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("Workshop", "00:11:22:33:44:55", "[WPA2-PSK]", -40, 2412)));
        GlassToolsActivity tools = Screens.start(GlassToolsActivity.class, new Intent());
        tools.findViewById(R.id.selectWifiArrow).performClick();
        pickFromList(tools, R.id.wifi_list_lv);
        tools.findViewById(R.id.creatWIFIQR).performClick();
        scan(tools, R.id.wifisweepIV);
        assertEquals(3, AppComm.wifiSettings.wifiType); // no password
        tools.findViewById(R.id.creatWIFIQR).performClick(); // back to the form
        type(tools, R.id.wifiPassword, "wifi-pass");
        type(tools, R.id.wifiIp, "192.168.1.20");
        tools.findViewById(R.id.creatWIFIQR).performClick();
        scan(tools, R.id.wifisweepIV);
        assertEquals(0, AppComm.wifiSettings.wifiType);
        assertEquals("Workshop", AppComm.wifiSettings.SSID);
        assertEquals("wifi-pass", AppComm.wifiSettings.wifiPassword);
        assertEquals("192.168.1.20", AppComm.wifiSettings.wifiIp);
        assertEquals("NONE", AppComm.wifiSettings.wifiGateway);
    }

    @Test
    public void bluetoothCodeTakesAPairedDeviceAndIsReadBack() throws Exception {
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1D:A5:68:98:8B");
        ((ShadowBluetoothDevice) Shadow.extract(reader)).setName("OBDII");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));
        GlassToolsActivity tools = Screens.start(GlassToolsActivity.class, new Intent());
        tools.findViewById(R.id.bluetooth_layout).performClick();
        pickFromList(tools, R.id.bluetooth_device_lv);
        tools.findViewById(R.id.create_bluetooth_qr_btn).performClick();
        scan(tools, R.id.bluetooth_sweep_iv);
        assertEquals("OBDII", AppComm.bluetoothSettings.bluetoothName);
        assertEquals("00:1D:A5:68:98:8B", AppComm.bluetoothSettings.bluetoothAddress);
    }
}
