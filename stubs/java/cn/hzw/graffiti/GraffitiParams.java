// Stand-in for the graffiti library's editor settings, as MeetingActivityPro and
// ImageViewGridDisplayActivity fill them in before building a GraffitiView.
package cn.hzw.graffiti;

public class GraffitiParams {
    /** Pen width in screen pixels; 0 or less keeps the view's own size. */
    public float mPaintSize;
    /** Folder (or file) the edited picture is saved to, read by the onSaved callers. */
    public String mSavePath;
    /** Picture for an eraser pen; this stand-in has only the hand pen, so it is unused. */
    public String mEraserPath;
    public boolean mEraserImageIsResizeable;
    /** Whether strokes may be drawn beyond the picture's edges. */
    public boolean mIsDrawableOutside;
}
