// Stand-in for the AR engine's input frame: a camera image with its camera parameters and a running
// index.
package cn.easyar;

import java.util.concurrent.atomic.AtomicInteger;

public class InputFrame extends Handle {
    private static final AtomicInteger sCount = new AtomicInteger();

    private final Image image;
    private final CameraParameters cameraParameters;
    private final int index;

    private InputFrame(Image image, CameraParameters cameraParameters) {
        this.image = image;
        this.cameraParameters = cameraParameters;
        this.index = sCount.incrementAndGet();
    }

    public static InputFrame createWithImageAndCameraParametersAndTemporal(Image image, CameraParameters cameraParameters, double timestamp) {
        return new InputFrame(image, cameraParameters);
    }

    public int index() {
        return index;
    }

    public Image image() {
        return image;
    }

    public CameraParameters cameraParameters() {
        return cameraParameters;
    }
}
