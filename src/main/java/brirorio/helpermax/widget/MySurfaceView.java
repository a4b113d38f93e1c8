/*
 * Frame holding an optional SurfaceView and a white caption. setGLSurfaceViewLayoutParams stores a
 * ratio with a nonzero height, and setLayoutParams then sizes the child from the frame width and
 * places the caption. On the first layout pass that has a SurfaceView, setLayoutParams also gives
 * it the decode_failed2 background.
 */
package brirorio.helpermax.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brirorio.helpermaxsdk.R;

/**
 * 自定义的播放控件，显示一个SurfaceView和用户名提示文字
 */
public class MySurfaceView extends FrameLayout {

    private SurfaceView surfaceView;

    private TextView textView;

    private int glWidth;

    private int glHeight;

    /**
     * Guards the one-time background in setLayoutParams; it is cleared only once a SurfaceView
     * exists.
     */
    private boolean isFirstSet = true;

    /**
     * Any meetingType other than 0 leaves surfaceView null, so getSurfaceView returns null and the
     * other methods skip the child.
     */
    public MySurfaceView(Context context, int meetingType) {
        super(context);
        // 只有会议类型为0时才创建SurfaceView
        if (meetingType == 0) {
            surfaceView = new SurfaceView(context);
            addView(surfaceView);
        }
        textView = new TextView(context);
        addView(textView);
    }

    /**
     * 设置SurfaceView的布局参数
     *
     * @param glWidth：SurfaceView的宽
     * @param glHeight SurfaceView的高
     */
    public void setGLSurfaceViewLayoutParams(int glWidth, int glHeight) {
        this.glWidth = glWidth;
        this.glHeight = glHeight;
    }

    /**
     * 设置提示文字
     *
     * @param userName 需要显示的用户名
     */
    public void setOwnerName(String userName) {
        textView.setText(userName);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Applies the same background the first layout pass sets; does nothing without a SurfaceView.
     */
    public void setBlackGroud(){
        if (surfaceView != null){
            surfaceView.setBackground(getResources().getDrawable(R.drawable.decode_failed2));
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {


        int w = params.width;
        // Child height is width*glWidth/glHeight: 400 with 3 and 4 gives 300, leaving an offset of
        // 100.
        int h = params.width * glWidth / glHeight;
        int i = (w - h);
        final LayoutParams lp = new LayoutParams(w, h);
        // Below API 26 the offset becomes the top margin; on newer levels the child keeps the
        // constructor's size with no margin.
        if (Build.VERSION.SDK_INT < 26) {
            lp.width = w;
            lp.height = h;
            lp.topMargin = i;
        }

        if (surfaceView != null) {
            surfaceView.setLayoutParams(lp);
        }

        if (isFirstSet) {
            if (surfaceView != null) {
                isFirstSet = false;
                surfaceView.setBackground(getResources().getDrawable(R.drawable.decode_failed2));
            }
        }

        LayoutParams dlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dlp.gravity = Gravity.CENTER_HORIZONTAL;
        dlp.topMargin = w - w / 5;
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(dlp);
        super.setLayoutParams(params);
    }
}
