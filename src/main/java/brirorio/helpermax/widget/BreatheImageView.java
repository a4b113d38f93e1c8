/*
 * Makes an ImageView blink: every draw pass either paints the image or paints nothing, flips the
 * toggle, and schedules the next redraw one second later. The result is roughly one second shown
 * and one second hidden, repeating for as long as the view is drawn.
 */
package brirorio.helpermax.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class BreatheImageView extends ImageView {

    /**
     * Flips on every draw pass; false means the coming pass paints the image.
     */
    boolean isVisable;

    public BreatheImageView(Context context) {
        super(context);
    }

    public BreatheImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BreatheImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!isVisable) {
            super.onDraw(canvas);
        }
        isVisable = !isVisable;
        postInvalidateDelayed(1000);
    }
}
