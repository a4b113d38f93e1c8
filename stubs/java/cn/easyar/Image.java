// Stand-in for the AR engine's image: pixel bytes with their format and size.
package cn.easyar;

public class Image extends Handle {
    private final Buffer buffer;
    private final int format;
    private final int width;
    private final int height;

    public Image(Buffer buffer, int format, int width, int height) {
        this.buffer = buffer;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public Buffer buffer() {
        return buffer;
    }

    public int format() {
        return format;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
