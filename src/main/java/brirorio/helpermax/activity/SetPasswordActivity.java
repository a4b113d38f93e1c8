package brirorio.helpermax.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brirorio.helpermaxsdk.R;

import brirorio.AppComm;
import brirorio.helpermax.activity.base.BaseActivity;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.util.ToastUtil;
import brirorio.wvp.messages40.UserPasswordUpdateResponse;
import brirorio.wvp.messages40.WvpMessage;

/**
 * 修改密码 of the logged-in user on the server. On success the new password is also the one
 * stored for the next login.
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final long TIMEOUT_MS = 10000;

    private EditText oldPasswordEdt, newPasswordEdt, confirmPasswordEdt;
    private Button okBtn;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        oldPasswordEdt = (EditText) findViewById(R.id.old_password_edt);
        newPasswordEdt = (EditText) findViewById(R.id.new_password_edt);
        confirmPasswordEdt = (EditText) findViewById(R.id.confirm_password_edt);
        okBtn = (Button) findViewById(R.id.set_password_ok_btn);
        okBtn.setOnClickListener(this);
        findViewById(R.id.set_password_back_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.set_password_back_tv) {
            finish();
            return;
        }
        final String oldPassword = oldPasswordEdt.getText().toString().trim();
        final String newPassword = newPasswordEdt.getText().toString().trim();
        String confirmPassword = confirmPasswordEdt.getText().toString().trim();
        if (oldPassword.length() == 0 || newPassword.length() == 0) {
            ToastUtil.showSimpleToast(this, getString(R.string.cc_password_empty), true);
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            ToastUtil.showSimpleToast(this, getString(R.string.cc_password_mismatch), true);
            return;
        }
        okBtn.setEnabled(false);
        mHandler.postDelayed(timeoutTask, TIMEOUT_MS);
        new Thread("updateUserPassword") {
            @Override
            public void run() {
                try {
                    AppComm.newCoreUtil.updateUserPassword(AppComm.loginSettings.serviceAddress,
                            AppComm.loginSettings.servicePort, AppComm.loginSettings.userID,
                            oldPassword, newPassword, new WvpChannel.ChannelEventCallback() {
                                @Override
                                public void onReadMessage(WvpChannel channel, WvpMessage message) {
                                    if (message.messageType == 1082) {
                                        AppComm.newCoreUtil.closeChannel(channel);
                                        onResponse((UserPasswordUpdateResponse) message, newPassword);
                                    }
                                }

                                @Override
                                public void onError(WvpChannel channel, Exception error) {
                                    onFailed(error.getMessage());
                                }
                            });
                } catch (Exception e) {
                    onFailed(getString(R.string.network_unavailable));
                }
            }
        }.start();
    }

    private void onResponse(final UserPasswordUpdateResponse response, final String newPassword) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(timeoutTask);
                if (isFinishing()) {
                    return;
                }
                if (response.resultCode == 1) {
                    AppComm.loginSettings.password = newPassword;
                    AppComm.loginSettings.Save();
                    ToastUtil.showSimpleToast(SetPasswordActivity.this, getString(R.string.cc_password_changed), true);
                    finish();
                } else {
                    okBtn.setEnabled(true);
                    ToastUtil.showSimpleToast(SetPasswordActivity.this,
                            getString(R.string.cc_password_change_failed, String.valueOf(response.description)), true);
                }
            }
        });
    }

    private void onFailed(final String reason) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(timeoutTask);
                if (isFinishing()) {
                    return;
                }
                okBtn.setEnabled(true);
                ToastUtil.showSimpleToast(SetPasswordActivity.this,
                        getString(R.string.cc_password_change_failed, String.valueOf(reason)), true);
            }
        });
    }

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            okBtn.setEnabled(true);
            ToastUtil.showSimpleToast(SetPasswordActivity.this, getString(R.string.request_time_out), true);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
