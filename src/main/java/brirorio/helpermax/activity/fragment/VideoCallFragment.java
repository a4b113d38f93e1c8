/*
 * Shows the in-call control buttons and a running call timer, and forwards each button press to
 * the hosting VideoCallActivity. onAttach casts the host and reads its meeting type, which
 * initView then uses to decide whether the camera-switch button starts hidden. onCreateView builds
 * the view once and caches it in rootView, so later calls return the same view with the same
 * listeners and toggle state. Each toggle click flips a local flag, redraws that button, and then
 * passes the new value to the activity. The mic, speaker and camera flags all start true, so the
 * first click on each one turns that feature off.
 */
package brirorio.helpermax.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brirorio.helpermaxsdk.R;

import java.io.IOException;

import brirorio.helpermax.activity.VideoCallActivity;
import brirorio.helpermax.util.ScreenUtil;

public class VideoCallFragment extends Fragment {
    private boolean enableMic  = true;
    private boolean enableSpeaker = true;
    private boolean enableCamera = true;
    private TextView wr_switch_mute;
    private TextView wr_switch_hang_up;
    private TextView wr_switch_camera;
    private TextView wr_hand_free;
    private TextView wr_open_camera;
    private TextView wr_invite_user;
    private Chronometer wr_call_chronometer;
    private VideoCallActivity activity;
    public View rootView;
    private int meetingType;

    /**
     * The host must be a VideoCallActivity, or the cast throws ClassCastException before
     * meetingType is read.
     */
    @SuppressLint("NewApi")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (VideoCallActivity) getActivity();
        meetingType = this.activity.getMeetingType();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only when there is no cached rootView. A re-created view
        // therefore reuses the old buttons and state, and the chronometer base is set only once,
        // when the view is first built.
        if (rootView == null) {
            rootView = onInitloadView(inflater, container, savedInstanceState);
            initView(rootView);
            initListener();
            startChrometer(wr_call_chronometer);
        }
        return rootView;
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initListener() {

        // The icon is redrawn from the flipped flag before the activity is told, so the button
        // always shows the state that was just sent.
        wr_switch_mute.setOnClickListener(v -> {
            enableMic = !enableMic;
            toggleMic(enableMic);
            activity.toggleMic(enableMic);
        });
        wr_switch_hang_up.setOnClickListener(v -> activity.hangUp());
        wr_switch_camera.setOnClickListener(v -> {
            try {
                activity.switchCamera();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        wr_hand_free.setOnClickListener(v -> {
            enableSpeaker = !enableSpeaker;
            toggleSpeaker(enableSpeaker);
            activity.toggleSpeaker(enableSpeaker);
        });
        wr_open_camera.setOnClickListener(v -> {
            enableCamera = !enableCamera;
            toggleOpenCamera(enableCamera);
            activity.toggleCamera(enableCamera);
        });
        wr_invite_user.setOnClickListener(v -> activity.inviteUser(wr_invite_user));

    }


    /**
     * setCompoundDrawables draws a drawable only within its bounds, so each icon is first given a
     * 60 dp square through ScreenUtil.dip2px. If getDrawable returns null, the top icon is
     * cleared. When the mic is enabled, the button shows webrtc_mute_default; when it is disabled,
     * it shows webrtc_mute.
     */
    private void toggleMic(boolean isMicEnable) {
        if (isMicEnable) {

            Drawable drawable1 = ContextCompat.getDrawable(activity, R.drawable.webrtc_mute_default);
            if(drawable1 != null){
                drawable1.setBounds(0,0, ScreenUtil.dip2px(activity,60), ScreenUtil.dip2px(activity,60));
            }

            wr_switch_mute.setCompoundDrawables(null, drawable1, null, null);
        } else {
            Drawable drawable1 = ContextCompat.getDrawable(activity, R.drawable.webrtc_mute);
            if(drawable1 != null){
                drawable1.setBounds(0,0, ScreenUtil.dip2px(activity,60), ScreenUtil.dip2px(activity,60));
            }
            wr_switch_mute.setCompoundDrawables(null, drawable1, null, null);
        }
    }

    /**
     * This is public and uses the same 60 dp bounds rule: enabled shows webrtc_hands_free,
     * disabled shows webrtc_hands_free_default. It only redraws the icon and does not notify the
     * activity.
     */
    public void toggleSpeaker(boolean enableSpeaker) {
        if (enableSpeaker) {

            Drawable drawable1 = ContextCompat.getDrawable(activity, R.drawable.webrtc_hands_free);
            if(drawable1 != null){
                drawable1.setBounds(0,0, ScreenUtil.dip2px(activity,60), ScreenUtil.dip2px(activity,60));
            }
            wr_hand_free.setCompoundDrawables(null, drawable1, null, null);
        } else {

            Drawable drawable1 = ContextCompat.getDrawable(activity, R.drawable.webrtc_hands_free_default);
            if(drawable1 != null){
                drawable1.setBounds(0,0, ScreenUtil.dip2px(activity,60), ScreenUtil.dip2px(activity,60));
            }
            wr_hand_free.setCompoundDrawables(null, drawable1, null, null);
        }
    }
    /**
     * Besides swapping the icon, this sets the label to the action the next click will perform. It
     * also shows or hides the camera-switch button to match whether the camera is on.
     */
    private void toggleOpenCamera(boolean enableCamera) {
        if (enableCamera) {

            Drawable drawable1 = ContextCompat.getDrawable(activity, R.drawable.webrtc_open_camera_normal);
            if(drawable1 != null){
                drawable1.setBounds(0,0, ScreenUtil.dip2px(activity,60), ScreenUtil.dip2px(activity,60));
            }
            wr_open_camera.setCompoundDrawables(null, drawable1, null, null);
            wr_open_camera.setText(R.string.webrtc_close_camera);
            wr_switch_camera.setVisibility(View.VISIBLE);
        } else {

            Drawable drawable1 = ContextCompat.getDrawable(activity, R.drawable.webrtc_open_camera_press);
            if(drawable1 != null){
                drawable1.setBounds(0,0, ScreenUtil.dip2px(activity,60), ScreenUtil.dip2px(activity,60));
            }
            wr_open_camera.setCompoundDrawables(null, drawable1, null, null);
            wr_open_camera.setText(R.string.webrtc_open_camera);
            wr_switch_camera.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        wr_switch_mute = (TextView) view.findViewById(R.id.wr_switch_mute);
        wr_switch_hang_up = (TextView) view.findViewById(R.id.wr_switch_hang_up);
        wr_switch_camera = (TextView) view.findViewById(R.id.wr_switch_camera);
        wr_hand_free = (TextView) view.findViewById(R.id.wr_hand_free);
        wr_open_camera = (TextView) view.findViewById(R.id.wr_open_camera);
        wr_invite_user = (TextView) view.findViewById(R.id.wr_user_invite);
        wr_call_chronometer = view.findViewById(R.id.wr_call_chronometer);
        // With meetingType 1 the camera-switch button is hidden from the start. A later camera
        // toggle can still change its visibility.
        if (meetingType == 1) {
            wr_switch_camera.setVisibility(View.GONE);
        }
    }

    private View onInitloadView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to its
        // container itself.
        return inflater.inflate(R.layout.fragment_video_call_control, container, false);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached rootView outlives this callback, so it is detached from its old parent here.
        // Without this, returning it again from onCreateView would try to add a view that already
        // has a parent, which Android rejects with IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            stopChrometer(wr_call_chronometer);
        }
    }
    private void startChrometer(Chronometer tv) {

        if (tv != null) {
            // Setting the base to the current elapsedRealtime makes the display count up from zero
            // at this moment.
            tv.setBase(SystemClock.elapsedRealtime());
            tv.start();
        }
    }
    private void stopChrometer(Chronometer tv) {

        if (tv != null) {
            // Any tick listener is cleared before the timer is stopped.
            tv.setOnChronometerTickListener(null);
            tv.stop();
        }
    }
}
