package brirorio.helpermax.ar;

/**
 * Press feedback for BamRelativeLayout: a press near the middle shrinks the view, a press near an
 * edge tilts the view down on that edge. The returned pivot tells startAnimUp what to undo.
 */
public class BamAnim {
    public static final int PIVOT_CENTER = 0;
    public static final int PIVOT_LEFT = 1;
    public static final int PIVOT_RIGHT = 2;
    public static final int PIVOT_TOP = 3;
    public static final int PIVOT_BOTTOM = 4;

    private static final long DURATION_MS = 100;
    private static final float TILT_DEGREES = 8f;
    private static final float SUPERB_TILT_DEGREES = 15f;
    private static final float SCALE = 0.95f;
    private static final float SUPERB_SCALE = 0.9f;

    private BamAnim() {
    }

    /**
     * @param superb stronger effect
     * @return the pivot used, one of the PIVOT_* values
     */
    public static int startAnimDown(BamRelativeLayout view, boolean superb, float x, float y) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0 || height == 0) {
            return PIVOT_CENTER;
        }
        float dx = x / width - 0.5f;
        float dy = y / height - 0.5f;
        float angle = superb ? SUPERB_TILT_DEGREES : TILT_DEGREES;
        // The middle third in both directions counts as a press on the centre.
        if (Math.abs(dx) < 1f / 6 && Math.abs(dy) < 1f / 6) {
            float scale = superb ? SUPERB_SCALE : SCALE;
            view.setPivotX(width / 2f);
            view.setPivotY(height / 2f);
            view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION_MS).start();
            return PIVOT_CENTER;
        }
        int pivot;
        if (Math.abs(dx) > Math.abs(dy)) {
            pivot = dx < 0 ? PIVOT_LEFT : PIVOT_RIGHT;
            // The far edge stays put; the pressed edge goes down.
            view.setPivotX(dx < 0 ? width : 0);
            view.setPivotY(height / 2f);
            view.animate().rotationY(dx < 0 ? -angle : angle).setDuration(DURATION_MS).start();
        } else {
            pivot = dy < 0 ? PIVOT_TOP : PIVOT_BOTTOM;
            view.setPivotX(width / 2f);
            view.setPivotY(dy < 0 ? height : 0);
            view.animate().rotationX(dy < 0 ? angle : -angle).setDuration(DURATION_MS).start();
        }
        return pivot;
    }

    public static void startAnimUp(BamRelativeLayout view, int pivot) {
        if (pivot == PIVOT_CENTER) {
            view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS).start();
        } else if (pivot == PIVOT_LEFT || pivot == PIVOT_RIGHT) {
            view.animate().rotationY(0f).setDuration(DURATION_MS).start();
        } else {
            view.animate().rotationX(0f).setDuration(DURATION_MS).start();
        }
    }
}
