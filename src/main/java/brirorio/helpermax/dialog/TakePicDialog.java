/*
 * Plays a looping frame animation in a full-screen, transparent overlay window for 2.5 seconds,
 * then calls an optional listener and closes the window. show() builds a fresh AlertDialog through
 * the inner Builder, whose constructor also sets takePicIv, so the Builder must be created before
 * the image's background is read. getInstance hands out one shared instance built with the first
 * context given.
 */
package brirorio.helpermax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brirorio.helpermaxsdk.R;

public class TakePicDialog {
    private static TakePicDialog takePicDialog;
    AnimationDrawable animaition;
    AlertDialog mAlertDialog;
    private ImageView takePicIv;
    private Context mContext;
    Builder mBuilder;

    public TakePicDialog(Context context) {
        mContext = context;
    }

    /**
     * Only the first context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static TakePicDialog getInstance(Context context) {
        if (null == takePicDialog) {
            synchronized (TakePicDialog.class) {
                takePicDialog = new TakePicDialog(context);
            }
        }
        return takePicDialog;
    }

    public void setOnAnimListener(OnAnimListener onAnimListener) {
        this.onAnimListener = onAnimListener;
    }

    private OnAnimListener onAnimListener;


    public interface OnAnimListener {
        void onFinish();
    }

    public void show() {

        // The Builder constructor creates, configures and shows mAlertDialog and sets takePicIv;
        // the next line depends on this.
        mBuilder = new Builder();
        // The cast works because the Builder sets the take_pic_animation drawable as the image's
        // background.
        animaition = (AnimationDrawable) takePicIv.getBackground();
        // With one-shot off, the frames repeat until dismiss() stops them.
        animaition.setOneShot(false);
        animaition.start();
        // The Handler uses the calling thread's Looper. The runnable runs after 2500 ms even if
        // dismiss() was already called, so the listener is still notified; the second dismiss()
        // finds both fields null.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onAnimListener != null)
                    onAnimListener.onFinish();
                dismiss();
            }
        }, 2500);
    }

    public void dismiss() {
        if (null != mAlertDialog) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        if (null != animaition)
            animaition.stop();
        animaition = null;
    }

    /**
     * Inner class whose constructor configures the shared mAlertDialog and takePicIv fields of the
     * outer dialog.
     */
    private class Builder {
        private Window mAlertDialogWindow;

        private Builder() {
            mAlertDialog = new AlertDialog.Builder(mContext).create();
            mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            mAlertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            // From API 26 the overlay window type is used; older releases use the system alert
            // type. Either requires overlay permission, and this replaces the panel type set
            // above.
            mAlertDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // The dialog is shown first so its window exists before the system UI flags are
            // applied and the content view is set.
            mAlertDialog.show();
            mAlertDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Clearing these flags lets the window take focus and interact with the input method.
            mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
            mAlertDialogWindow = mAlertDialog.getWindow();
            // The background is transparent, so only the inflated layout is visible over the
            // full-screen window.
            mAlertDialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View dialogLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_take_pic, null);
            dialogLayout.setFocusable(true);
            dialogLayout.setFocusableInTouchMode(true);
            mAlertDialogWindow.setContentView(dialogLayout);
            mAlertDialog.setCanceledOnTouchOutside(false);
            // The view is looked up only after setContentView, because before that the image is
            // not in the window.
            takePicIv = mAlertDialog.findViewById(R.id.take_pic_notify_iv);
            takePicIv.setBackgroundResource(R.drawable.take_pic_animation);
        }
    }
}
