// Stand-in for the AR engine's image target. A target is made only by an initialised engine, and
// Engine.initialize refuses every key: createFromImageFile returns null, as the engine does for a
// wrong key.
package cn.easyar;

import java.util.ArrayList;

public class ImageTarget extends Target {
    private final ArrayList<Image> images;
    private final float scale;

    private ImageTarget(String name, ArrayList<Image> images, float scale) {
        super(name);
        this.images = images;
        this.scale = scale;
    }

    public static ImageTarget createFromImageFile(String path, int storageType, String name, String uid, String meta, float scale) {
        return null;
    }

    public ArrayList<Image> images() {
        return new ArrayList<>(images);
    }

    public float scale() {
        return scale;
    }
}
