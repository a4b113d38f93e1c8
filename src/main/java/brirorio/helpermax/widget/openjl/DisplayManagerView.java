package brirorio.helpermax.widget.openjl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the frames of several decoded streams in a grid, drawn by this SurfaceView's onDraw; each
 * cell is a DisplayView. Frames keep their aspect ratio inside their cell.
 */
public class DisplayManagerView extends SurfaceView {

    private final List<DisplayView> displayViews = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private int layout = 1;
    private volatile boolean paused;

    public DisplayManagerView(Context context) {
        this(context, null);
    }

    public DisplayManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(24);
    }

    /** 设置显示路数，已有的 DisplayView 保留 */
    public void setDisplayNum(int num) {
        synchronized (displayViews) {
            while (displayViews.size() > num && !displayViews.isEmpty()) {
                displayViews.remove(displayViews.size() - 1);
            }
            while (displayViews.size() < num) {
                displayViews.add(new DisplayView(this, displayViews.size()));
            }
        }
        requestDraw();
    }

    /**
     * Columns of the grid; 0 or less picks the smallest square grid that holds every stream.
     */
    public void setLayout(int layout) {
        this.layout = layout;
        requestDraw();
    }

    /** 第 index 路的显示窗口，越界时为 null */
    public DisplayView displayAtIndex(int index) {
        synchronized (displayViews) {
            if (index < 0 || index >= displayViews.size()) {
                return null;
            }
            return displayViews.get(index);
        }
    }

    /** Stops drawing until onResume; frames given meanwhile are kept, not shown. */
    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        requestDraw();
    }

    /** Redraws every cell with its latest frame; callable from any thread. */
    void requestDraw() {
        if (!paused) {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        List<DisplayView> views;
        synchronized (displayViews) {
            views = new ArrayList<>(displayViews);
        }
        int count = views.size();
        if (count == 0) {
            return;
        }
        int columns = layout > 0 ? layout : (int) Math.ceil(Math.sqrt(count));
        int rows = (count + columns - 1) / columns;
        int cellWidth = getWidth() / columns;
        int cellHeight = getHeight() / rows;
        for (int i = 0; i < count; i++) {
            DisplayView view = views.get(i);
            int left = (i % columns) * cellWidth;
            int top = (i / columns) * cellHeight;
            synchronized (view) {
                Bitmap bitmap = view.getBitmap();
                if (bitmap != null) {
                    fitInside(bitmap.getWidth(), bitmap.getHeight(), left, top, cellWidth, cellHeight);
                    srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
                }
            }
            String userData = view.getUserData();
            if (userData != null) {
                canvas.drawText(userData, left + 8, top + textPaint.getTextSize() + 4, textPaint);
            }
        }
    }

    private void fitInside(int imageWidth, int imageHeight, int left, int top, int width, int height) {
        int drawWidth = width;
        int drawHeight = (int) ((long) width * imageHeight / imageWidth);
        if (drawHeight > height) {
            drawHeight = height;
            drawWidth = (int) ((long) height * imageWidth / imageHeight);
        }
        int x = left + (width - drawWidth) / 2;
        int y = top + (height - drawHeight) / 2;
        dstRect.set(x, y, x + drawWidth, y + drawHeight);
    }
}
