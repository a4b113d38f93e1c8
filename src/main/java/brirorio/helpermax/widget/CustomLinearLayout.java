/*
 * A LinearLayout that drags itself and a given VideoView together by per-call pixel deltas,
 * keeping their top-left corner within a clamped range. init reads the display size, derives a
 * preset layout size and a centre point, and records the current bounds. setLayout reads the reset
 * flag: when true it shifts both views, and when false it snaps the layout to the origin at the
 * preset size. isglass only changes the centre point, and only takes effect when init runs again
 * after setIsglass.
 */
package brirorio.helpermax.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.Nullable;

public class CustomLinearLayout extends LinearLayout {

    public static final String TAG = "CustomLinearLayout";

    /**
     * Pan offsets, in pixels, added to the centre point by judgePosition.
     */
    public float mTransX = 0f;
    public float mTransY = 0f;

    public int mCentreTranX;
    public int mCentreTranY;

    public float mScale = 1f;

    private int lastX2;
    private int lastY2;

    public int lastX;
    public int lastY;

    public int screenWidth;
    public int screenHeight;

    public int mPrivateWidth;
    public int mPrivateHeight;

    private float mPrivateScale;

    /**
     * Ensures setLayout re-runs init only on its first call with reset true, so a later isglass
     * value is applied once.
     */
    private boolean flag = true;

    public boolean reset = false;
    public boolean isglass=false;

    private int orignLeft,orignTop,orignRight,orignBottom;



    private float preScale = 1f;
    private float maxScale = 1.8f, minScale = 1f;
    public int topmin = 0;
    public int leftmin = 0;

    public Context mContext;
    public CustomLinearLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CustomLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CustomLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    public void setReset(boolean reset1){
        reset = reset1;
    }


    /**
     * Constructors call this before setIsglass can run, so the first pass always uses the
     * non-glass centre.
     */
    public void init(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        //布局预定宽高
        mPrivateHeight = screenHeight;
        // On a 1080-pixel-wide screen this gives 1030.
        mPrivateWidth = screenWidth-50;
        if (!isglass) {
            //移至中央
            mCentreTranX = screenWidth / 2;
            mCentreTranY = screenHeight / 2;
        }
        else{
            mCentreTranX = screenWidth/3+200;
            mCentreTranY = screenHeight/2+50;
        }

        // getLeft and similar return 0 until the view has been laid out, so calling this from a
        // constructor records zeros.
        orignLeft= getLeft();
        orignTop= getTop();
        orignRight = getRight();
        orignBottom = getBottom();
    }

    /**
     * dx and dy are subtracted from the current edges, so positive deltas move both views left or
     * up.
     */
    public void setLayout(VideoView vv,int dx,int dy){
        if(reset){
            if (flag){
                init();
                flag=!flag;
            }
            int currentLeft = getLeft() - dx;
            int currentTop = getTop() - dy;
            int currentBottom = getBottom() - dy;
            int currentRight = getRight() - dx;
            // Top and left are clamped to the range from topmin or leftmin up to 70. For example,
            // top 50 with dy -30 gives 80, which becomes 70; left 10 with dx 20 gives -10, which
            // becomes leftmin 0.
            if (currentTop>70)
                currentTop = 70;
            if (currentLeft>70)
                currentLeft = 70;
            if (currentTop<topmin)
                currentTop = topmin;
            if (currentLeft < leftmin)
                currentLeft = leftmin;
            Log.d(TAG, "left:"+currentLeft+",top:"+currentTop+",right:"+currentRight+",bottom:"+currentBottom);
            // The offsets are taken relative to each view's own current edge, so this layout and
            // the VideoView both end up at the same clamped corner even if they started apart.
            offsetTopAndBottom(currentTop - getTop());
            offsetLeftAndRight(currentLeft - getLeft());
            vv.offsetTopAndBottom(currentTop - vv.getTop());
            vv.offsetLeftAndRight(currentLeft - vv.getLeft());

        }else{
            // Places this layout at the origin with the preset size and puts the video back at
            // 0,0.
            layout(0,0,mPrivateWidth,mPrivateHeight);
            vv.offsetTopAndBottom(-vv.getTop());
            vv.offsetLeftAndRight(-vv.getLeft());
        }
    }

    public void orign(){
        layout(0,0,mPrivateWidth,mPrivateHeight);
    }



    public void updatePosition(float gyroscopeX, float gyroscopeY) {

    }

    /**
     * True when the point lies in the left half or the top half of this view.
     */
    private boolean isContain(int x, int y) {
        if (x < (getWidth() / 2)) {
            return true;
        }
        if (y < (getHeight() / 2)) {
            return true;
        }
        return false;
    }

    /**
     * Clamps the pan so that content narrower than the view stays inside it, while wider content
     * keeps covering it, checking each axis separately.
     */
    private void judgePosition() {
        boolean needAdjust = false;
        if (mPrivateWidth * mScale < getWidth()) {
            if (mCentreTranX + mTransX < 0f) {
                mTransX = -mCentreTranX;
                needAdjust = true;
            } else if (mCentreTranX + mTransX + mPrivateWidth * mScale > getWidth()) {
                // Example: width 1000, centre 500, preset width 980, scale 1 and mTransX 0
                // overflow the right edge, so mTransX becomes 1000 - 500 - 980 = -480.
                mTransX = getWidth() - mCentreTranX - mPrivateWidth * mScale;
                needAdjust = true;
            }
        } else {
            if (mCentreTranX + mTransX > 0f) {
                mTransX = -mCentreTranX;
                needAdjust = true;
            } else if (mCentreTranX + mTransX + mPrivateWidth * mScale < getWidth()) {
                mTransX = getWidth() - mCentreTranX - mPrivateWidth * mScale;
                needAdjust = true;
            }
        }
        if (mPrivateHeight * mScale < getHeight()) {
            if (mCentreTranY + mTransY < 0f) {
                mTransY = -mCentreTranY;
                needAdjust = true;
            } else if (mCentreTranY + mTransY + mPrivateHeight * mScale > getHeight()) {
                mTransY = getHeight() - mCentreTranY - mPrivateHeight * mScale;
                needAdjust = true;
            }
        } else {
            if (mCentreTranY + mTransY > 0f) {
                mTransY = -mCentreTranY;
                needAdjust = true;
            } else if (mCentreTranY + mTransY + mPrivateHeight * mScale < getHeight()) {
                mTransY = getHeight() - mCentreTranY - mPrivateHeight * mScale;
                needAdjust = true;
            }
        }
        // Re-runs layout with the unchanged bounds only when some offset was corrected.
        if (needAdjust) {
            int l = getLeft();
            int t = getTop();
            int r = getRight();
            int b = getBottom();
            layout(l, t, r, b);
        }
    }

    public boolean isIsglass() {
        return isglass;
    }

    /**
     * Has no effect on the centre until init runs again.
     */
    public void setIsglass(boolean isglass) {
        this.isglass = isglass;
    }


}
