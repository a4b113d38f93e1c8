/*
 * Builds a Wi-Fi setup QR code from a form and shows it in an image view. onCreateView binds the
 * views and selects WPA by default. The three type tabs call changeStateLeft, changeStateMiddle or
 * changeStateRight, which set wifiType and enable or disable the domain account field. The create
 * button alternates between showing headerLayout and, when it is already visible, encoding the
 * fields as a pipe-separated "WIFI_SET" string into a 600-pixel bitmap and hiding headerLayout. An
 * SSID picked in WifiListActivity comes back through onActivityResult, and the host can read or
 * flip headerLayout through the two visibility methods.
 */
package brirorio.helpermax.glass.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brirorio.helpermaxsdk.R;

import brirorio.helpermax.activity.WifiListActivity;
import brirorio.helpermax.glass.barcode.ToastUtil;
import brirorio.helpermax.glass.barcode.zxing.encode.EncodingHandler;

public class FragmentWifiSetting extends Fragment implements View.OnClickListener {
    private LinearLayout headerLayout;
    private Button creatQR;
    private ImageView sweepIV;
    private EditText SSID;
    private EditText wifiPassword;
    private TextView wifiTypeWpa;
    private TextView wifiType802;
    private TextView wifiTypeWep;
    /**
     * Security type chosen by the tabs: 0 for WPA, 1 for 802.1x, 2 for WEP. The value 3 is never
     * stored here; it only appears in the encoded string when the password is empty.
     */
    private int wifiType;
    private LinearLayout domainLayout;
    private EditText domainAccountTv;
    private EditText wifiIpEdt;
    private EditText wifiGatewayEdt;
    private LinearLayout selectWifiArrow;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_create_wifi_qr, null);
        headerLayout=(LinearLayout) view.findViewById(R.id.wifiheader) ;
        creatQR=(Button) view.findViewById(R.id.creatWIFIQR);
        sweepIV=(ImageView) view.findViewById(R.id.wifisweepIV);
        SSID=(EditText) view.findViewById(R.id.SSID);
        domainAccountTv=(EditText) view.findViewById(R.id.domainAccount);
        wifiPassword=(EditText) view.findViewById(R.id.wifiPassword);
        wifiTypeWpa=(TextView) view.findViewById(R.id.wifiTypeWpa);
        wifiType802=(TextView) view.findViewById(R.id.wifiType802);
        wifiTypeWep=(TextView) view.findViewById(R.id.wifiTypeWep);
        wifiTypeWpa.setOnClickListener(this);
        wifiType802.setOnClickListener(this);
        wifiTypeWep.setOnClickListener(this);
        wifiIpEdt = (EditText) view.findViewById(R.id.wifiIp);
        wifiGatewayEdt = (EditText) view.findViewById(R.id.wifiGatewayEdt);
        domainLayout = (LinearLayout) view.findViewById(R.id.domainLayout);
        selectWifiArrow = (LinearLayout)view.findViewById(R.id.selectWifiArrow);
        selectWifiArrow.setOnClickListener(this);
        // This must run after domainAccountTv, domainLayout and the three tabs are bound, because
        // changeStateLeft writes to all of them.
        changeStateLeft();// 默认为wpa
        creatQR.setOnClickListener(this);
        return view;
    }
    @Override
    public void onClick(View v) {
        // Each press toggles: if headerLayout is GONE it is only shown again; otherwise the code
        // is built and headerLayout is hidden.
        if(v==creatQR){
            // 当二维码不显示时
            if (headerLayout.getVisibility()==View.GONE) {
                // 显示二维码
                headerLayout.setVisibility(View.VISIBLE);
            }
            // 当二维码显示时
            else {
                String ssid=SSID.getText().toString();
                String domainAccount=domainAccountTv.getText().toString();
                String wifipassword=wifiPassword.getText().toString();
                String wifiIp = wifiIpEdt.getText().toString();
                String wifiGateway = wifiGatewayEdt.getText().toString();
                // getText().toString() yields an empty string, not null, for a blank field. "NONE"
                // fills the slot so no field between separators is empty.
                if (wifiGateway == null || wifiGateway.equals("")) {
                    wifiGateway = "NONE";
                }
                if (wifiIp == null || wifiIp.equals("")) {
                    wifiIp = "NONE";
                }
                // For WPA and WEP the account field holds "NONE" from changeState, so this check
                // only fails on an empty SSID or an empty 802.1x account. An empty password is
                // allowed.
                if(ssid.length() == 0 || domainAccount.length() == 0){
                    Toast.makeText(getActivity(),getResources().getString(R.string.barcode_notify_please_finish_form), Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty password makes this code type 3; the selected type stays for the next.
                int codeType = wifiType;
                if(wifiPassword.length() == 0){
                    codeType = 3;
                }
                // Field order is fixed: tag, type, SSID, account, password, IP, gateway. For
                // example, WPA with SSID Home, password abc and no IP or gateway gives
                // "WIFI_SET|0|Home|NONE|abc|NONE|NONE".
                StringBuilder sb = new StringBuilder();
                sb.append("WIFI_SET");// wifi设置条形码标识
                sb.append("|");//按照正则表达式分割
                sb.append(codeType);//wifi加密类型
                sb.append("|");//按照正则表达式分割
                sb.append(ssid);//wifi名称
                sb.append("|");//按照正则表达式分割
                sb.append(domainAccount);//账号
                sb.append("|");//按照正则表达式分割
                sb.append(wifipassword);//密码
                sb.append("|");//按照正则表达式分割
                sb.append(wifiIp);//ip
                sb.append("|");//按照正则表达式分割
                sb.append(wifiGateway);//网关

                // If encoding throws, a toast is shown and the image view keeps its previous
                // bitmap.
                try {
                    Bitmap barCode = EncodingHandler.create2Code(sb.toString(), 600);
                    sweepIV.setImageBitmap(barCode);
                } catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.showShortToast(getActivity(), "未生成二维码");
                }
                // This runs whether or not encoding succeeded.
                headerLayout.setVisibility(View.GONE);
            }
        }
        else if(v==wifiTypeWpa){
            changeStateLeft();
        }else if(v==wifiType802){
            changeStateMiddle();
        }else if(v==wifiTypeWep){
            changeStateRight();
        }
        else if(v == selectWifiArrow){
                Intent intent = new Intent(getActivity(), WifiListActivity.class);
                // Request code 0 is used here, but onActivityResult does not check it.
                startActivityForResult(intent, 0);
        }

    }
    public  boolean getBarcodeVisiablity(){
        // The result is true when headerLayout is hidden or the view has not been created yet. It
        // is false only while headerLayout is visible.
        if (headerLayout == null || headerLayout.getVisibility() != View.VISIBLE) {
            return true;
        }else
            return false;
    }
    public  void setBarcodeVisiablity(boolean value){
        // True hides headerLayout and false shows it. headerLayout is dereferenced with no null
        // check, so this needs onCreateView to have run.
        if(value){
            headerLayout.setVisibility(ViewGroup.GONE);
        }else
            headerLayout.setVisibility(ViewGroup.VISIBLE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Neither requestCode nor resultCode is checked. Any returned Intent replaces the SSID
        // with its "SSID" extra.
        if(data != null){
             String ssid = data.getStringExtra("SSID");
            SSID.setText(ssid);
        }
    }

    /**
     * 状态切换处理事件
     */
    private void changeStateLeft() {//wpa设置
        wifiType=0;
        // Filling the account with "NONE" and disabling it lets the form validation pass for WPA,
        // and the string carries "NONE" in that slot.
        domainAccountTv.setText("NONE");
        domainAccountTv.setEnabled(false);
        domainLayout.setVisibility(View.GONE);
        wifiTypeWpa.setBackground(getResources()
                .getDrawable(R.drawable.corners_setting_left_selected));
        wifiType802.setBackground(getResources()
                .getDrawable(R.drawable.corners_setting_middle));
        wifiTypeWep.setBackground(getResources()
                .getDrawable(R.drawable.corners_setting_right));
        wifiTypeWpa.setTextColor(getResources().getColor(R.color.white));
        wifiType802
                .setTextColor(getResources().getColor(R.color.setting_blue));
        wifiTypeWep
                .setTextColor(getResources().getColor(R.color.setting_blue));
    }

    private void changeStateMiddle() {//802.1x设置
        wifiType=1;
        // The account is cleared and enabled, so for 802.1x the user must type one before the code
        // can be built.
        domainAccountTv.setText("");
        domainAccountTv.setEnabled(true);
        domainLayout.setVisibility(View.VISIBLE);
        wifiTypeWpa.setBackground(getResources()
                .getDrawable(R.drawable.corners_setting_left));
        wifiType802.setBackground(getResources()
                .getDrawable(R.drawable.corners_setting_middle_selected));
        wifiTypeWep.setBackground(getResources()
                .getDrawable(R.drawable.corners_setting_right));
        wifiTypeWpa
                .setTextColor(getResources().getColor(R.color.setting_blue));
        wifiType802.setTextColor(getResources().getColor(R.color.white));
        wifiTypeWep
                .setTextColor(getResources().getColor(R.color.setting_blue));
    }

    private void changeStateRight() {//wep设置
        wifiType=2;
        // WEP uses the same placeholder account handling as WPA; only wifiType and the highlighted
        // tab differ.
        domainAccountTv.setText("NONE");
        domainAccountTv.setEnabled(false);
        domainLayout.setVisibility(View.GONE);
        wifiTypeWpa.setBackground(getResources()
                .getDrawable(R.drawable.corners_setting_left));
        wifiType802.setBackground(getResources()
                .getDrawable(R.drawable.corners_setting_middle));
        wifiTypeWep.setBackground(getResources()
                .getDrawable(R.drawable.corners_setting_right_selected));
        wifiTypeWpa
                .setTextColor(getResources().getColor(R.color.setting_blue));
        wifiType802
                .setTextColor(getResources().getColor(R.color.setting_blue));
        wifiTypeWep.setTextColor(getResources().getColor(R.color.white));
    }

}
