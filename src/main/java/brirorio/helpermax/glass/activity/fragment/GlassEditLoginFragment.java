/*
 * Shows the glass login form and passes its entered values to the host GlassLoginActivity.
 * onCreateView caches the host, sets the shared dialog button labels and opens
 * HardwareCheckActivity if the stored check flag is false. It then fills the fields from
 * AppComm.loginSettings and, when started with the "otherLogin" extra, shows a toast and a notice
 * dialog. Pressing the login button reads the fields and calls activity.doLogin. Public focus and
 * keyboard helpers let the host move focus between the fields and the button.
 */
package brirorio.helpermax.glass.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.brirorio.helpermaxsdk.R;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.activity.HardwareCheckActivity;
import brirorio.helpermax.glass.activity.GlassLoginActivity;
import brirorio.helpermax.util.DeviceModelUtil;
import brirorio.helpermax.util.SharedPreferencesManager;
import brirorio.helpermax.util.ToastUtil;
import brirorio.helpermax.util.dialog.MyProgressDialog;

public class GlassEditLoginFragment extends Fragment implements View.OnClickListener {


    private final String TAG = "GlassEditLoginFragment";
    private EditText serverAddressEdt;
    private EditText userNameEdt;
    private EditText pwdEdt;
    private Button loginBtn;
    GlassLoginActivity activity;
    private String serverAddress;
    private String userName;
    private String pwd;
    LinearLayout loginLayout;

    private MaterialDialog mMaterialDialog;
    private MyProgressDialog myProgressDialog;
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_glass_edit_login,null);
        // The cast throws ClassCastException if the fragment is hosted by any other activity;
        // onClick relies on this reference.
        activity = (GlassLoginActivity) getActivity();
        // These static labels are global; showNotifyDialog reads ALERT_BTN_YES for its button, so
        // they must be set before it runs.
        Defines.ALERT_BTN_YES = AppComm.getContext().getResources().getString(R.string.alert_dialog_ok);
        Defines.ALERT_BTN_NO = AppComm.getContext().getResources().getString(R.string.alert_dialog_cancel);
        myProgressDialog = MyProgressDialog.getInstance(getActivity());
        boolean isHardWareCheck = SharedPreferencesManager.getBoolean("is_hard_ware_checked",false);
        // This fragment never writes the flag, so the check activity opens on every view creation
        // until something else sets it.
        if(!isHardWareCheck){
            Intent settingIntent = new Intent(this.getActivity(), HardwareCheckActivity.class);
            startActivity(settingIntent);
        }
        initView(view);
        setUserInfo();
        // The extra is read from the host activity's launching Intent, so the notice appears each
        // time the view is created from that Intent.
        if(getActivity().getIntent().getBooleanExtra("otherLogin",false)){
            ToastUtil.showSimpleToast(getActivity(),getResources().getString(R.string.login_account_elsewhere),true);
            showNotifyDialog(getResources().getString(R.string.login_account_elsewhere));
        }
        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("WrongViewCast")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initView(View view){
        serverAddressEdt = (EditText) view.findViewById(R.id.serverEdt);
        userNameEdt = (EditText)view.findViewById(R.id.userNameEdt);
        pwdEdt = (EditText)view.findViewById(R.id.passwordEdt);
        loginBtn = (Button)view.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);

        // The background switches between two drawables as focus enters and leaves, so the focused
        // button can be told apart.
        loginBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                loginBtn.setBackground(getResources().getDrawable(R.drawable.white_blue_corners));
                else
                    loginBtn.setBackground(getResources().getDrawable(R.drawable.blue_corners));

            }
        });
        loginLayout = (LinearLayout)view.findViewById(R.id.login_layout);
        // The password is restored only when remembering is on, while the user name and server are
        // restored in setUserInfo whenever they are non-null.
        if (AppComm.loginSettings.isRememberPwd) {//密码记住
            pwdEdt.setText(AppComm.loginSettings.password);
        }
    }

    private void getData(){
        serverAddress = serverAddressEdt.getText().toString().trim();
        // The name is lowercased and then trimmed, so " Bob " becomes "bob". The password is
        // trimmed, so leading or trailing spaces are lost.
        userName = userNameEdt.getText().toString().toLowerCase().trim();
        pwd = pwdEdt.getText().toString().trim();
    }

    private void setUserInfo(){//设置界面内容
        if (AppComm.loginSettings.userName != null) {//记住用户名
            userNameEdt.setText(AppComm.loginSettings.userName);
        }
        if (AppComm.loginSettings.serviceAddress != null) {//服务器地址
            serverAddressEdt.setText(AppComm.loginSettings.serviceAddress);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.loginBtn) {
            getData();
            // The values go to doLogin with no checks here, so empty strings reach the host
            // unchanged.
            activity.doLogin(serverAddress, userName, pwd);
        }
    }

    public boolean isEdtFocused(){
        return serverAddressEdt.isFocused() || userNameEdt.isFocused() || pwdEdt.isFocused();
    }

    public void clearEdtFocus(){
        userNameEdt.clearFocus();
        serverAddressEdt.clearFocus();
        pwdEdt.clearFocus();
    }

    public void loginBtnRequestFocus(){
        loginBtn.requestFocus();
    }


    /*
         * 消息弹框
         */
    private void showNotifyDialog(String content) {
        // A non-null field means a dialog is already pending. Later calls return until its button
        // clears the field.
        if (mMaterialDialog != null) {
            return;
        }
        mMaterialDialog = new MaterialDialog(getActivity(),
                DeviceModelUtil.isModelSFG_400());
        // When returning here, the field stays assigned, so later calls also return early.
        if (getActivity().isFinishing()) {
            return;
        }
        mMaterialDialog.setTitle(getResources().getString(R.string.dialog_title_notification)).setMessage(content);
        mMaterialDialog.setPositiveButton(Defines.ALERT_BTN_YES, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
                mMaterialDialog = null;
            }
        });
        // Exceptions from show() are swallowed, and the field keeps the unshown dialog.
        try {
            if (getActivity().isFinishing()) {
                return;
            }
            mMaterialDialog.show();
        } catch (Exception e) {

        }
    }

    public void showKeyboard(Context context){
        // If the input service is unavailable, nothing happens. Otherwise focus moves to the
        // server field first, so the keyboard types into it.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null) {
            serverAddressEdt.requestFocus();
            imm.showSoftInput(serverAddressEdt, 0);
        }
    }



}
