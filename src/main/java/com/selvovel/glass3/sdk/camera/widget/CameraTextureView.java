/*
 * A TextureView that can lock its measured size to a requested width-to-height ratio and hands its
 * rendering surface to one SurfaceCallback. The view registers itself as its own
 * SurfaceTextureListener and wraps each new SurfaceTexture in a Surface. It forwards create,
 * resize, update and destroy events to the callback along with that Surface. setAspectRatio stores
 * the ratio and requests layout, and onMeasure then shrinks one dimension so the padded content
 * area matches it. A callback set after the texture is available misses the create event but can
 * still read getSurface and hasSurface.
 */
package com.selvovel.glass3.sdk.camera.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

public class CameraTextureView extends TextureView implements AspectRatioViewInterface, TextureView.SurfaceTextureListener {

    /**
     * A negative value means no ratio was requested. onMeasure adjusts only when this is above
     * zero, so a ratio of zero is accepted but has no effect.
     */
    private double mRequestedAspect = -1.0D;

    private Surface mSurface;
    /**
     * True from texture availability until destruction, during the same span in which mSurface is
     * non-null.
     */
    private boolean mHasSurface;

    private SurfaceCallback mSurfaceCallback;

    public CameraTextureView(Context context) {
        this(context, null, 0);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setSurfaceTextureListener(this);
    }

    public void setSurfaceCallback(SurfaceCallback surfaceCallback) {
        mSurfaceCallback = surfaceCallback;
    }

    public Surface getSurface() {
        return mSurface;
    }

    public boolean hasSurface() {
        return mHasSurface;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void setAspectRatio(double aspectRatio) {

        // Rejects negative ratios; an unchanged ratio skips requestLayout and so avoids a needless
        // layout pass.
        if (aspectRatio < 0.0D) {
            throw new IllegalArgumentException();
        } else {
            if (this.mRequestedAspect != aspectRatio) {
                this.mRequestedAspect = aspectRatio;
                this.requestLayout();
            }

        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (this.mRequestedAspect > 0.0D) {
            int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
            int initialHeight = MeasureSpec.getSize(heightMeasureSpec);
            int horizPadding = this.getPaddingLeft() + this.getPaddingRight();
            int vertPadding = this.getPaddingTop() + this.getPaddingBottom();
            initialWidth -= horizPadding;
            initialHeight -= vertPadding;
            // Ratios are compared on the content area with padding removed, and padding is added
            // back before the specs are rebuilt.
            double viewAspectRatio = (double) initialWidth / (double) initialHeight;
            // Measures how far the requested ratio exceeds the available one; differences within
            // one percent are left alone. For example, 1000x1000 with ratio 16/9 gives 0.778, so
            // height becomes 1000/1.778, truncated to 562; a ratio of 0.5 gives -0.5, so width
            // becomes 500.
            double aspectDifference = this.mRequestedAspect / viewAspectRatio - 1.0D;
            if (Math.abs(aspectDifference) > 0.01D) {
                if (aspectDifference > 0.0D) {
                    initialHeight = (int) ((double) initialWidth / this.mRequestedAspect);
                } else {
                    initialWidth = (int) ((double) initialHeight * this.mRequestedAspect);
                }

                initialWidth += horizPadding;
                initialHeight += vertPadding;
                // Both specs become EXACTLY so super.onMeasure adopts these sizes as they are.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        mHasSurface = true;
        if (mSurfaceCallback != null) {
            mSurfaceCallback.onSurfaceCreated(mSurface);
        }
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (mSurfaceCallback != null) {
            mSurfaceCallback.onSurfaceChanged(mSurface, width, height);
        }
    }

    /**
     * The callback is told before the Surface is released so it can stop using it; afterwards
     * getSurface returns null.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mSurfaceCallback != null) {
            mSurfaceCallback.onSurfaceDestroy(mSurface);
        }
        mHasSurface = false;
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the view release the SurfaceTexture after this call.
        return true;
    }

    /**
     * Runs for each new frame and passes the wrapped Surface, not the SurfaceTexture.
     */
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (mSurfaceCallback != null) {
            mSurfaceCallback.onSurfaceUpdate(mSurface);
        }
    }
}
