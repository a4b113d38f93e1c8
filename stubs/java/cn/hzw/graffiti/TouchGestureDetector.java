// Stand-in for the graffiti library's gesture helper: one listener for taps, scrolls and pinches
// (MeetingActivityPro.GraffitiGestureListener overrides onScroll, onScaleBegin, onScale and
// onDoubleTap). While a pinch is in progress no scroll is reported.
package cn.hzw.graffiti;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class TouchGestureDetector {

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;

    public TouchGestureDetector(Context context, OnTouchGestureListener listener) {
        mGestureDetector = new GestureDetector(context, listener);
        mGestureDetector.setOnDoubleTapListener(listener);
        mScaleGestureDetector = new ScaleGestureDetector(context, listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mScaleGestureDetector.onTouchEvent(event);
        if (!mScaleGestureDetector.isInProgress()) {
            handled |= mGestureDetector.onTouchEvent(event);
        }
        return handled;
    }

    /** Does nothing by default; subclasses override what they need. */
    public static class OnTouchGestureListener implements GestureDetector.OnGestureListener,
            GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
