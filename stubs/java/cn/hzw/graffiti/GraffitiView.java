// Stand-in for the graffiti library's drawing view (used by MeetingActivityPro and
// ImageViewGridDisplayActivity): shows a picture fitted and centred in the view, draws finger
// strokes over it in the chosen colour and width, undoes and clears them, zooms and pans
// (setScale/setTrans; toX/toY map view to picture coordinates), and save() hands the picture
// with its strokes to GraffitiListener.onSaved.
// Only the hand pen drawing hand-written strokes exists.
package cn.hzw.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GraffitiView extends View {

    public enum Pen {
        HAND
    }

    public enum Shape {
        HAND_WRITE
    }

    /** One stroke, in picture coordinates. */
    private static class Stroke {
        final Path path = new Path();
        final int color;
        final float width;

        Stroke(int color, float width) {
            this.color = color;
            this.width = width;
        }
    }

    private final Bitmap mBitmap;
    private final GraffitiListener mListener;
    private final List<Stroke> mStrokes = new ArrayList<>();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Stroke mCurrent;
    private float mLastX, mLastY;

    private int mColor = Color.RED;
    private float mPaintSize;
    private boolean mIsDrawableOutside;
    private boolean mReady;

    // view = picture * mFitScale * mScale + mCentre + mTrans
    private float mFitScale = 1f;
    private float mCentreX, mCentreY;
    private float mScale = 1f;
    private float mTransX, mTransY;

    /** eraserPath and eraserImageIsResizeable serve an eraser pen, which this stand-in lacks. */
    public GraffitiView(Context context, Bitmap bitmap, String eraserPath, boolean eraserImageIsResizeable,
                        GraffitiListener listener) {
        super(context);
        mBitmap = bitmap;
        mListener = listener;
        mPaintSize = 5 * context.getResources().getDisplayMetrics().density;
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        if (bitmap == null) {
            listener.onError(-1, "bitmap is null");
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mBitmap == null || w == 0 || h == 0) {
            return;
        }
        mFitScale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
        mCentreX = (w - mBitmap.getWidth() * mFitScale) / 2;
        mCentreY = (h - mBitmap.getHeight() * mFitScale) / 2;
        fitTrans();
        if (!mReady) {
            mReady = true;
            mListener.onReady();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(mCentreX + mTransX, mCentreY + mTransY);
        canvas.scale(mFitScale * mScale, mFitScale * mScale);
        if (!mIsDrawableOutside) {
            canvas.clipRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        drawStrokes(canvas);
        canvas.restore();
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : mStrokes) {
            mStrokePaint.setColor(stroke.color);
            mStrokePaint.setStrokeWidth(stroke.width);
            canvas.drawPath(stroke.path, mStrokePaint);
        }
    }

    /** Draws with the first finger; reached only when the owner's touch listener lets it through. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || !mReady) {
            return false;
        }
        float x = toX(event.getX());
        float y = toY(event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the pen keeps its chosen width on screen whatever the zoom
                mCurrent = new Stroke(mColor, mPaintSize / (mFitScale * mScale));
                mCurrent.path.moveTo(x, y);
                mStrokes.add(mCurrent);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrent != null) {
                    mCurrent.path.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mCurrent != null) {
                    mCurrent.path.lineTo(x, y);
                    mCurrent = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mCurrent = null;
                break;
            default:
                return true;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    public void undo() {
        if (!mStrokes.isEmpty()) {
            mStrokes.remove(mStrokes.size() - 1);
            mCurrent = null;
            invalidate();
        }
    }

    public void clear() {
        mStrokes.clear();
        mCurrent = null;
        invalidate();
    }

    /** Draws the strokes into a copy of the picture and hands it to GraffitiListener.onSaved. */
    public void save() {
        if (mBitmap == null) {
            mListener.onError(-1, "bitmap is null");
            return;
        }
        Bitmap result = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (result == null) {
            mListener.onError(-2, "out of memory");
            return;
        }
        drawStrokes(new Canvas(result));
        mListener.onSaved(result, null);
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setPaintSize(float paintSize) {
        mPaintSize = paintSize;
    }

    public float getPaintSize() {
        return mPaintSize;
    }

    /** HAND is the only pen, and the one this view always draws with. */
    public void setPen(Pen pen) {
    }

    /** HAND_WRITE is the only shape, and the one this view always draws. */
    public void setShape(Shape shape) {
    }

    public void setIsDrawableOutside(boolean isDrawableOutside) {
        mIsDrawableOutside = isDrawableOutside;
        invalidate();
    }

    public int getOriginalWidth() {
        return mBitmap == null ? 0 : mBitmap.getWidth();
    }

    public int getOriginalHeight() {
        return mBitmap == null ? 0 : mBitmap.getHeight();
    }

    public float getScale() {
        return mScale;
    }

    /** Zooms to scale, keeping the picture point (pivotX, pivotY) where it is on screen. */
    public void setScale(float scale, float pivotX, float pivotY) {
        float onScreenX = pivotX * mFitScale * mScale + mCentreX + mTransX;
        float onScreenY = pivotY * mFitScale * mScale + mCentreY + mTransY;
        mScale = scale;
        mTransX = onScreenX - pivotX * mFitScale * scale - mCentreX;
        mTransY = onScreenY - pivotY * mFitScale * scale - mCentreY;
        fitTrans();
        invalidate();
    }

    public void setTrans(float transX, float transY) {
        mTransX = transX;
        mTransY = transY;
        fitTrans();
        invalidate();
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    /** View x to picture x. */
    public float toX(float x) {
        return (x - mCentreX - mTransX) / (mFitScale * mScale);
    }

    /** View y to picture y. */
    public float toY(float y) {
        return (y - mCentreY - mTransY) / (mFitScale * mScale);
    }

    /** A picture smaller than the view stays centred on that axis; a larger one keeps the view covered. */
    private void fitTrans() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mTransX = fit(mTransX, mBitmap.getWidth() * mFitScale * mScale, getWidth(), mCentreX);
        mTransY = fit(mTransY, mBitmap.getHeight() * mFitScale * mScale, getHeight(), mCentreY);
    }

    private static float fit(float trans, float size, float viewSize, float centre) {
        if (size <= viewSize) {
            return (viewSize - size) / 2 - centre;
        }
        return Math.max(viewSize - size - centre, Math.min(-centre, trans));
    }
}
