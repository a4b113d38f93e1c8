package brirorio.helpermax.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import brirorio.AppComm;
import brirorio.helpermax.widget.openjl.DisplayManagerView;

/**
 * Holder of the view a received video stream is shown on. With hardware H.264 decoding enabled that
 * view is a plain SurfaceView (MediaCodec renders into its Surface); otherwise it is a
 * DisplayManagerView with one tile, fed by the software decoder.
 */
public class MyDecodeVideoView extends FrameLayout {

    private SurfaceView displayView;

    public MyDecodeVideoView(Context context) {
        this(context, null);
    }

    public MyDecodeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getDisplayView();
    }

    private static boolean isHardwareDecoding() {
        return AppComm.videoSetting != null && AppComm.videoSetting.isSupportH264Decoder
                && AppComm.videoSetting.isEnableH264Decoder;
    }

    /**
     * The display view for the current decoder mode: a SurfaceView for hardware decoding, else a
     * DisplayManagerView. If the mode changed since it was made, a new view of the right kind
     * replaces it in the same parent.
     */
    public View getDisplayView() {
        boolean hardware = isHardwareDecoding();
        boolean isManager = displayView instanceof DisplayManagerView;
        if (displayView == null || hardware == isManager) {
            SurfaceView newView;
            if (hardware) {
                newView = new SurfaceView(getContext());
            } else {
                DisplayManagerView manager = new DisplayManagerView(getContext());
                manager.setDisplayNum(1);
                manager.setLayout(1);
                newView = manager;
            }
            ViewGroup parent = displayView == null ? this : (ViewGroup) displayView.getParent();
            int index = -1;
            ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (displayView != null && parent != null) {
                index = parent.indexOfChild(displayView);
                params = displayView.getLayoutParams();
                parent.removeView(displayView);
            }
            displayView = newView;
            if (parent != null) {
                parent.addView(displayView, index, params);
            }
        }
        return displayView;
    }

    /**
     * Detaches the display view from this layout so the caller can add it elsewhere; the view
     * stays this object's display view.
     */
    public View takeDisplayViewFromParent() {
        View view = getDisplayView();
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        if (displayView != null) {
            displayView.setZOrderMediaOverlay(isMediaOverlay);
        }
    }

    public void onResume() {
        if (displayView instanceof DisplayManagerView) {
            ((DisplayManagerView) displayView).onResume();
        }
    }

    public void onPause() {
        if (displayView instanceof DisplayManagerView) {
            ((DisplayManagerView) displayView).onPause();
        }
    }
}
