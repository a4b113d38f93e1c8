// Stand-in for the AR engine's camera parameters: image size, camera type (2 = front, as the
// callers pass it) and mounting orientation in degrees, with default intrinsics: principal point at
// the image centre and a focal length equal to the image's longer side. Matrices are row-major;
// screenRotation is in degrees.
package cn.easyar;

public class CameraParameters extends Handle {
    private static final int CAMERA_FRONT = 2;

    private final Vec2I size;
    private final int cameraDeviceType;
    private final int cameraOrientation;

    private CameraParameters(Vec2I size, int cameraDeviceType, int cameraOrientation) {
        this.size = size;
        this.cameraDeviceType = cameraDeviceType;
        this.cameraOrientation = cameraOrientation;
    }

    public static CameraParameters createWithDefaultIntrinsics(Vec2I size, int cameraDeviceType, int cameraOrientation) {
        return new CameraParameters(size, cameraDeviceType, cameraOrientation);
    }

    public Vec2I size() {
        return size;
    }

    public int cameraOrientation() {
        return cameraOrientation;
    }

    /** Turns the camera image upright on the screen and scales it to fill the viewport. */
    public Matrix44F imageProjection(float viewportAspectRatio, int screenRotation, boolean combiningFlip, boolean manualHorizontalFlip) {
        return new Matrix44F(screenTransform(viewportAspectRatio, screenRotation, combiningFlip, manualHorizontalFlip));
    }

    /** The camera's perspective projection followed by the screen transform of imageProjection. */
    public Matrix44F projection(float nearPlane, float farPlane, float viewportAspectRatio, int screenRotation, boolean combiningFlip, boolean manualHorizontalFlip) {
        float[] m = screenTransform(viewportAspectRatio, screenRotation, combiningFlip, manualHorizontalFlip);
        float w = size.data[0];
        float h = size.data[1];
        float focal = Math.max(w, h);
        float px = 2 * focal / w;
        float py = 2 * focal / h;
        float depth = farPlane - nearPlane;
        return new Matrix44F(new float[]{
                m[0] * px, m[1] * py, 0, 0,
                m[4] * px, m[5] * py, 0, 0,
                0, 0, -(farPlane + nearPlane) / depth, -2 * farPlane * nearPlane / depth,
                0, 0, -1, 0});
    }

    private float[] screenTransform(float viewportAspectRatio, int screenRotation, boolean combiningFlip, boolean manualHorizontalFlip) {
        int rotation = ((cameraOrientation - screenRotation) % 360 + 360) % 360;
        boolean sideways = rotation == 90 || rotation == 270;
        float imageAspect = sideways ? (float) size.data[1] / size.data[0] : (float) size.data[0] / size.data[1];
        float sx = 1;
        float sy = 1;
        if (imageAspect > viewportAspectRatio) {
            sx = imageAspect / viewportAspectRatio;
        } else {
            sy = viewportAspectRatio / imageAspect;
        }
        double angle = Math.toRadians(rotation);
        float c = Math.round(Math.cos(angle));
        float s = Math.round(Math.sin(angle));
        float flip = ((combiningFlip && cameraDeviceType == CAMERA_FRONT) != manualHorizontalFlip) ? -1 : 1;
        return new float[]{
                sx * c * flip, -sx * s, 0, 0,
                sy * s * flip, sy * c, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1};
    }
}
