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
import android.view.WindowManager;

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
            mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            mAlertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // From API 26 this uses the overlay window type, and below it the older system type;
            // both require the overlay permission.
            mAlertDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            mAlertDialog.show();
            mAlertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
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
