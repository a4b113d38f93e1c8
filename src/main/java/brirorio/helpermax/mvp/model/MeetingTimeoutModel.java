package brirorio.helpermax.mvp.model;

import android.os.CountDownTimer;

public class MeetingTimeoutModel {
    public interface MeetingTimeoutListener {
        void onTimeOut();
    }

    private CountDownTimer timer;

    public void startTimeOutChecker(MeetingTimeoutListener listener){

        // A single 60 s countdown, since the tick interval equals the total. It is built and
        // started here.
        timer= new CountDownTimer(60 * 1000,60 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // A null timer means stopTimeOutChecker ran, so a late finish does not fire.
                if (listener != null  && MeetingTimeoutModel.this.timer != null) {  listener.onTimeOut(); }
            }
        };
        timer.start();

    }

    public void stopTimeOutChecker(){
        if (timer != null){
            // Set to null so the onFinish check above can tell the checker was stopped.
            timer.cancel();
            timer = null;
        }
    }

}
