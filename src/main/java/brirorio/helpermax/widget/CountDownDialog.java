/*
 * Shows a full-width dialog that counts down whole seconds with a number and a progress bar, then
 * dismisses itself and notifies a listener. The views are looked up in onCreate, which
 * super.show() triggers, so the three-argument show must run before the timer touches them. The
 * running timer is shared between show and dismiss. dismiss cancels it, so a dialog closed early
 * never reaches onFinish or the listener.
 */
package brirorio.helpermax.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brirorio.helpermaxsdk.R;

public class CountDownDialog extends Dialog {

    private TextView countdownTimeTv;

    private TextView notifyCotentTv;

    private CountDownTimer timer;

    private ProgressBar countDownProgressBar;

    private int mShowTime;

    private CountFininshListener mCountFinishListener;

    public CountDownDialog(@NonNull Context context){
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_count_down_timer);
        countdownTimeTv = (TextView) findViewById(R.id.countdown_time_tv);
        notifyCotentTv = (TextView) findViewById(R.id.notify_content_tv);
        countDownProgressBar = (ProgressBar) findViewById(R.id.countdown_progressbar);
    }

    public void show(long showTimeMillis,String notifyContent,CountFininshListener listener) {
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0,0,0,0);
        getWindow().setAttributes(lp);
        // Integer division drops the remainder: 5500 ms gives 5, and anything under 1000 ms gives
        // 0.
        mShowTime = (int) (showTimeMillis / 1000L);
        notifyCotentTv.setText(notifyContent);
        mCountFinishListener = listener;
        // The bar starts one below the count because the first tick arrives at once and decrements
        // first: with 5 seconds the bar is 4 of 4, then the tick shows 4.
        countDownProgressBar.setMax(mShowTime - 1);
        countDownProgressBar.setProgress(mShowTime - 1);
       // A timer left from an earlier show is stopped, so two countdowns never drive the same
       // views.
       if(timer != null) {
           timer.cancel();
           timer = null;
       }
        timer = new CountDownTimer(showTimeMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The shared counter is pre-decremented per tick instead of derived from
                // millisUntilFinished, so the shown value depends on how many ticks actually
                // arrive.
                countdownTimeTv.setText(--mShowTime + " ");
                countDownProgressBar.setProgress(mShowTime);
            }
            @Override
            public void onFinish() {
                countdownTimeTv.setText("0");
                countDownProgressBar.setProgress(0);
                CountDownDialog.this.dismiss();
                if(mCountFinishListener != null) {
                    mCountFinishListener.onCountFinish();
                }
            }
        }.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    public interface CountFininshListener {
        void onCountFinish();
    }
}
