/*
 * Frame holding an optional GLSurfaceView and a white caption. setGLSurfaceViewLayoutParams must
 * store a ratio with a nonzero height before setLayoutParams runs; setLayoutParams then sizes the
 * child from the frame width and places the caption.
 */
package brirorio.helpermax.widget;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 自定义的播放控件，显示一个GLSurfaceView和用户名提示文字
 */
public class MyGLSurfaceView extends FrameLayout {

    private GLSurfaceView glSurfaceView;

    private TextView textView;

    private int glWidth;

    private int glHeight;

    /**
     * Any meetingType other than 0 creates no GL view, so getGlSurfaceView returns null and
     * setLayoutParams skips the child.
     */
    public MyGLSurfaceView(Context context,int meetingType) {
        super(context);
        // 只有会议类型为0时才创建GLSurfaceView
        if (meetingType==0){
            glSurfaceView = new GLSurfaceView(context);
            addView(glSurfaceView);
        }
        textView = new TextView(context);
        addView(textView);
    }

    /**
     * 设置GLSurfaceView的布局参数
     *
     * @param glWidth：GLSurfaceView的宽
     * @param glHeight GLSurfaceView的高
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

    public GLSurfaceView getGlSurfaceView() {
        return glSurfaceView;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {


        int w = params.width;
        // Child height is width*glWidth/glHeight: 300 with 9 and 16 gives 168, leaving an offset
        // of 132.
        int h = params.width * glWidth / glHeight;
        int i = (w - h);
        LayoutParams lp = new LayoutParams(w, h);
        // Only below API 26 is the offset applied as a top margin; on newer levels the child keeps
        // the constructor's size with no margin.
        if (Build.VERSION.SDK_INT < 26) {
            lp.width = w;
            lp.height = h;
            lp.topMargin = i;
        }

        if (glSurfaceView != null){
            glSurfaceView.setLayoutParams(lp);
        }


        LayoutParams dlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dlp.gravity = Gravity.CENTER_HORIZONTAL;
        // The caption sits four fifths of the frame width down, 240 for a width of 300.
        dlp.topMargin = w - w/5;
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(dlp);
        super.setLayoutParams(params);
    }

}
