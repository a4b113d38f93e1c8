package brirorio.helpermax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.brirorio.helpermaxsdk.R;

/**
 * Shows a full-screen Bluetooth switch layout in a system-level window that ignores every key and
 * outside touches.
 */
public class BluetoothSwitchDialog {
    AlertDialog mAlertDialog;
    Builder mBuilder;
    private static BluetoothSwitchDialog takePicDialog = null;
    public BluetoothSwitchDialog(Context context){
        this.mContext = context;
    }

    /**
     * The first context passed is kept for every later caller; later contexts are ignored.
     */
    public static BluetoothSwitchDialog getInstance(Context context){
        if (takePicDialog == null) {
            synchronized (BluetoothSwitchDialog.class) {
                takePicDialog = new BluetoothSwitchDialog(context);
            }
        }

        return takePicDialog;
    }

    private Context mContext;

    /**
     * Any dialog already open is closed first, so at most one stays on screen.
     */
    public void show() {
        dismiss();
        mBuilder = new Builder();
    }

    public void dismiss() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    private class Builder {
        private Window mAlertDialogWindow;

        private Builder() {

            mAlertDialog = new AlertDialog.Builder(mContext).create();
            // The type is set again below, so this first value does not take effect.
            mAlertDialog.getWindow().setType(1000);
            mAlertDialog.getWindow().setFlags(1024, 1024);
            mAlertDialog.getWindow().setLayout(-1, -1);
            // From API 26 this uses the overlay window type, and below it the older system type;
            // both require the overlay permission.
            mAlertDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 2038 : 2003);
            mAlertDialog.show();
            mAlertDialog.getWindow().getDecorView().setSystemUiVisibility(5894);
            mAlertDialog.getWindow().clearFlags(131080);
            mAlertDialog.getWindow().setSoftInputMode(15);
            mAlertDialogWindow = mAlertDialog.getWindow();
            mAlertDialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            View contentView =
                LayoutInflater.from(mContext).inflate(R.layout.dialog_bluetooth_switch, null);
            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
            mAlertDialogWindow.setContentView(contentView);

            mAlertDialog.setCanceledOnTouchOutside(false);
            // Returning true consumes every key, Back included, so only dismiss can close the
            // dialog.
            mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
        }
    }

}
