package brirorio.helpermax.util;

import android.content.Context;

/**
 * Grid layout of the multi-party video room: n square tiles inside a square one screen-width
 * wide. 1 member fills it, 2-4 use 2 columns, 5-9 use 3, more use 4. The rows are centred
 * vertically and a last row that is not full is centred horizontally.
 */
public class VideoRoomUtil {

    private static int mScreenWidth;

    public static void init(Context context) {
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getmScreenWidth() {
        return mScreenWidth;
    }

    /** Side length of one tile when size members are shown. */
    public static int getWidth(int size) {
        return mScreenWidth / columns(size);
    }

    /** Left margin of the tile at index among size members. */
    public static int getX(int size, int index) {
        int columns = columns(size);
        int width = getWidth(size);
        int row = index / columns;
        int lastRow = (size - 1) / columns;
        int inRow = row == lastRow ? size - lastRow * columns : columns;
        int offset = (mScreenWidth - inRow * width) / 2;
        return offset + (index % columns) * width;
    }

    /** Top margin of the tile at index among size members. */
    public static int getY(int size, int index) {
        int columns = columns(size);
        int width = getWidth(size);
        int rows = (size + columns - 1) / columns;
        int offset = (mScreenWidth - rows * width) / 2;
        return offset + (index / columns) * width;
    }

    private static int columns(int size) {
        if (size <= 1) {
            return 1;
        } else if (size <= 4) {
            return 2;
        } else if (size <= 9) {
            return 3;
        }
        return 4;
    }
}
