package brirorio.helpermax.util.camera;

/**
 * A preview size, independent of the camera API that reported it.
 */
public class CameraSize {
    public int width;
    public int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
