// Stand-in for the graffiti library's callback interface, implemented by MeetingActivityPro and
// ImageViewGridDisplayActivity.
package cn.hzw.graffiti;

import android.graphics.Bitmap;

public interface GraffitiListener {

    /** Result of GraffitiView.save(): the picture with the strokes drawn in; no eraser image (null). */
    void onSaved(Bitmap bitmap, Bitmap bitmapEraser);

    void onError(int i, String msg);

    /** The view has its size; from now on its setters (setPaintSize ...) may be called. */
    void onReady();

    void onSelectedItem(GraffitiSelectableItem selectableItem, boolean selected);

    void onCreateSelectableItem(GraffitiView.Pen pen, float x, float y);
}
