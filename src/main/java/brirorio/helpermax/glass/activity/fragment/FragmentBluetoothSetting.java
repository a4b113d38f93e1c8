/*
 * Lets the user pick a Bluetooth device and encodes its name and MAC address into a QR code.
 * Tapping the name row opens GlassBluetoothListActivity for a result, and onActivityResult copies
 * the "bluetooth_name" and "mac_address" extras into two TextViews. The create button toggles
 * between screens: if the header is hidden it reappears, otherwise the TextViews are read, a
 * non-empty address is required, and "BLUETOOTH_SET|name|address" is encoded into the image before
 * the header is hidden.
 */
package brirorio.helpermax.glass.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brirorio.helpermaxsdk.R;

import brirorio.helpermax.glass.activity.GlassBluetoothListActivity;
import brirorio.helpermax.glass.barcode.ToastUtil;
import brirorio.helpermax.glass.barcode.zxing.encode.EncodingHandler;

public class FragmentBluetoothSetting extends Fragment implements View.OnClickListener {


    private Button createBluetoothQrBtn;
    private ImageView sweepIV;

    private LinearLayout bluetoothNameLayout;
    private LinearLayout bluetoothHeader;

    private TextView bluetoothNameTv;
    private TextView macAddressTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_blue_qr, null);
        bluetoothNameTv = view.findViewById(R.id.bluetooth_name);
        macAddressTv = view.findViewById(R.id.mac_address_tv);
        bluetoothNameLayout = view.findViewById(R.id.bluetooth_layout);
        bluetoothNameLayout.setOnClickListener(this);
        sweepIV = view.findViewById(R.id.bluetooth_sweep_iv);

        createBluetoothQrBtn = view.findViewById(R.id.create_bluetooth_qr_btn);
        createBluetoothQrBtn.setOnClickListener(this);
        bluetoothHeader = view.findViewById(R.id.bluetooth_header);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view reference, not by resource id.
        if (v == createBluetoothQrBtn) {
            // A hidden header means the QR is showing, so this click only brings the header back
            // and leaves the old bitmap in place.
            if (bluetoothHeader.getVisibility() == View.GONE) {
                bluetoothHeader.setVisibility(View.VISIBLE);
            } else {
                String bluetoothName = bluetoothNameTv.getText().toString();
                String macAddress = macAddressTv.getText().toString();
                // Only the address is required. An empty name still produces a code, for example
                // "BLUETOOTH_SET||AA:BB:CC:DD:EE:FF".
                if (macAddress.length() == 0) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.barcode_notify_please_finish_form),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                StringBuilder content = new StringBuilder();
                content.append("BLUETOOTH_SET").append("|");
                content.append(bluetoothName).append("|").append(macAddress);
                try {
                    Bitmap qrCode2Bitmap = EncodingHandler.create2Code(content.toString(), 600);
                    sweepIV.setImageBitmap(qrCode2Bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShortToast(getActivity(),"未生成二维码");
                }
                // The header is hidden even if encoding threw, so the image view keeps its
                // previous bitmap.
                bluetoothHeader.setVisibility(View.GONE);
            }
        } else if (v == bluetoothNameLayout) {
            Intent intent = new Intent(getActivity(), GlassBluetoothListActivity.class);
            startActivityForResult(intent, 0);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked, so any returned Intent overwrites both
        // TextViews with its extras.
        if (data != null) {
            String name = data.getStringExtra("bluetooth_name");
            String address = data.getStringExtra("mac_address");
            bluetoothNameTv.setText(name);
            macAddressTv.setText(address);
        }
    }

}
