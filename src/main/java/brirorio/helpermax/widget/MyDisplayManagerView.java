/*
 * Wraps a DisplayManagerView and a white caption in one frame. The owner stores the content ratio
 * with setDisplayManagerLayoutParams and then assigns layout params to this frame. The overridden
 * setLayoutParams turns the frame width and that ratio into the child's size and top margin,
 * places the caption, clips the child to a rounded square, and only then applies the params to the
 * frame. onDraw fills a square beneath whatever is already drawn.
 */
package brirorio.helpermax.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.widget.openjl.DisplayManagerView;

/**
 * 自定义的播放控件，显示一个DisplayManagerView和用户名提示文字
 */
public class MyDisplayManagerView extends FrameLayout {

    private DisplayManagerView displayManagerView;

    private TextView textView;

    /**
     * Ratio pair read by setLayoutParams; glHeight must be nonzero by then, or the integer
     * division throws ArithmeticException.
     */
    private int glWidth;

    private int glHeight;

    public MyDisplayManagerView(Context context) {
        super(context);
        displayManagerView = new DisplayManagerView(context);
        textView = new TextView(context);
        addView(displayManagerView);
        addView(textView);
    }

    /**
     * 设置DisplayManagerView的布局参数
     * @param glWidth：DisplayManagerView的宽
     * @param glHeight DisplayManagerView的高
     */
    public void setDisplayManagerLayoutParams(int glWidth, int glHeight) {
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

    public DisplayManagerView getDisplayManagerView() {
        return displayManagerView;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        int pw = params.width;
        // The child height is the frame width scaled by glWidth/glHeight: width 300 with 9 and 16
        // gives 2700/16 = 168, and a top margin of (300 - 168) / 2 = 66.
        int w = params.width * glWidth / glHeight;
        int h = (pw - w) / 2;

        LayoutParams lp = new LayoutParams(pw, w);
        lp.width = pw;
        lp.height = w;
        lp.topMargin = h;

        displayManagerView.setLayoutParams(lp);
        displayManagerView.setOutlineProvider(viewOutlineProvider);
        displayManagerView.setClipToOutline(true);

        LayoutParams dlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dlp.gravity = Gravity.CENTER_HORIZONTAL;
        // The caption top sits four fifths of the frame width down, 240 for a width of 300.
        dlp.topMargin = pw - pw / 5;
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(dlp);


        // These sizes come from the last finished layout, not from the params being applied here,
        // and are only logged.
        int mw = displayManagerView.getWidth();
        int mh = displayManagerView.getHeight();

        int ch = params.height;


        boolean isClip = getClipChildren();
        LogUtil.e("TAG", "w:" + mw + "h:" + mh + "clip" + isClip);
        LogUtil.e("TAG", "pw:" + pw + "ph:" + ch);
        super.setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        // DST_OVER paints beneath pixels already on the canvas, so the new Paint's default black
        // fill shows only where they are transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        // Both sides are taken from the child's width, so the filled area is a square at the top
        // left.
        canvas.drawRect(new Rect(0, 0, displayManagerView.getWidth(), displayManagerView.getWidth()), paint);

    }

    /**
     * Clip shape is a width-by-width square centred vertically with 5 px corners; a 300 by 400
     * view gives top 50 and bottom 350.
     */
    public ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {

        @TargetApi(21)
        @Override
        public void getOutline(View view, Outline outline) {
            int left = 0;
            int top = (view.getHeight() - view.getWidth()) / 2;
            int right = view.getWidth();
            int bottom = (view.getHeight() - view.getWidth()) / 2 + view.getWidth();
            Rect pRect = new Rect(left, top, right, bottom);
            outline.setRoundRect(pRect, 5.0f);
        }
    };
}
