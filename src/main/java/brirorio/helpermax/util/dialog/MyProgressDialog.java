package brirorio.helpermax.util.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import brirorio.helpermax.util.ToastUtil;

/**
 * A spinner shown while a request runs, one per activity (its fragments share it). It closes by
 * {@link #dismiss()} or, when nothing answers, after {@link #TIME_OUT_MILLIS}: then the message
 * given to {@link #show(Context, String, boolean)} is toasted and the {@link TimeOutListener}
 * is told.
 */
public class MyProgressDialog extends ProgressDialog {

    public interface TimeOutListener {
        void onTimeOut(String msg);
    }

    private static final long TIME_OUT_MILLIS = 30 * 1000;
    private static MyProgressDialog sInstance;

    private final Context mOwner;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TimeOutListener mTimeOutListener;
    private String mTimeOutMsg;

    private final Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isShowing()) {
                return;
            }
            MyProgressDialog.super.dismiss();
            if (mTimeOutMsg != null) {
                ToastUtil.showSimpleToast(mOwner, mTimeOutMsg, true);
            }
            if (mTimeOutListener != null) {
                mTimeOutListener.onTimeOut(mTimeOutMsg);
            }
        }
    };

    private MyProgressDialog(Context context) {
        super(context);
        mOwner = context;
        setCanceledOnTouchOutside(false);
        setOnCancelListener(dialog -> mHandler.removeCallbacks(mTimeOutRunnable));
    }

    /** The dialog of this activity; a new activity gets a new one. */
    public static synchronized MyProgressDialog getInstance(Context context) {
        if (sInstance == null || sInstance.mOwner != context) {
            sInstance = new MyProgressDialog(context);
        }
        return sInstance;
    }

    public void setmTimeOutListener(TimeOutListener timeOutListener) {
        mTimeOutListener = timeOutListener;
    }

    /**
     * Shows the spinner (again) and restarts the timeout.
     *
     * @param timeOutMsg toasted when the timeout passes; null toasts nothing
     * @param cancelable whether the back key closes the dialog
     */
    public void show(Context context, String timeOutMsg, boolean cancelable) {
        if (mOwner instanceof Activity && ((Activity) mOwner).isFinishing()) {
            return;
        }
        mTimeOutMsg = timeOutMsg;
        setCancelable(cancelable);
        mHandler.removeCallbacks(mTimeOutRunnable);
        if (!isShowing()) {
            super.show();
        }
        mHandler.postDelayed(mTimeOutRunnable, TIME_OUT_MILLIS);
    }

    @Override
    public void dismiss() {
        mHandler.removeCallbacks(mTimeOutRunnable);
        if (isShowing()) {
            super.dismiss();
        }
    }
}
