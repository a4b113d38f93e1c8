package brirorio.helpermax.widget.openjl;

import android.graphics.Bitmap;

/**
 * One tile of a DisplayManagerView: keeps the latest decoded frame as a Bitmap and asks the owner
 * to redraw. displayVideo may be called from a decoder thread.
 */
public class DisplayView {
    /** displayVideo 的像素格式：YUV420 planar (I420)，即 VideoDecoder 的输出 */
    public static final int FORMAT_I420 = 0;

    private final DisplayManagerView owner;
    private final int index;
    private volatile String userData;
    private Bitmap bitmap;
    private int[] argb;

    DisplayView(DisplayManagerView owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /** 叠加在画面左上角的文字 */
    public void setUserData(String userData) {
        this.userData = userData;
        owner.requestDraw();
    }

    public String getUserData() {
        return userData;
    }

    /**
     * Shows one frame. frame holds at least width * height * 3 / 2 bytes in the given format;
     * frames that are too short, or in another format, are dropped.
     */
    public void displayVideo(byte[] frame, int width, int height, int format) {
        if (frame == null || width <= 0 || height <= 0 || format != FORMAT_I420
                || frame.length < width * height * 3 / 2) {
            return;
        }
        synchronized (this) {
            if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                argb = new int[width * height];
            }
            i420ToArgb(frame, width, height, argb);
            bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        }
        owner.requestDraw();
    }

    /** Latest frame, or null before the first one; read under this object's lock. */
    Bitmap getBitmap() {
        return bitmap;
    }

    /** BT.601 limited-range YUV to ARGB, fixed point. */
    static void i420ToArgb(byte[] yuv, int width, int height, int[] out) {
        int frameSize = width * height;
        int chromaWidth = (width + 1) / 2;
        int uOffset = frameSize;
        int vOffset = frameSize + chromaWidth * ((height + 1) / 2);
        for (int row = 0; row < height; row++) {
            int chromaRow = (row >> 1) * chromaWidth;
            for (int col = 0; col < width; col++) {
                int y = (yuv[row * width + col] & 0xff) - 16;
                if (y < 0) {
                    y = 0;
                }
                int u = (yuv[uOffset + chromaRow + (col >> 1)] & 0xff) - 128;
                int v = (yuv[vOffset + chromaRow + (col >> 1)] & 0xff) - 128;
                int y1192 = 1192 * y;
                int r = y1192 + 1634 * v;
                int g = y1192 - 833 * v - 400 * u;
                int b = y1192 + 2066 * u;
                r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
                g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
                b = b < 0 ? 0 : (b > 262143 ? 262143 : b);
                out[row * width + col] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }
}
