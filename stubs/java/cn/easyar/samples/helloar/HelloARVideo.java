// Stand-in for the AR sample's scene: loads image targets from a folder and tells its callback when
// one is found (onShow with the target's name) or lost. Targets are made only by an initialised
// engine and Engine.initialize refuses every key, so no target loads and the callback is not called.
package cn.easyar.samples.helloar;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.easyar.ImageTarget;

public class HelloARVideo {
    private static final String TAG = "HelloARVideo";

    public interface VerifySuccessCallback {
        void onShow(String name);

        void onDismiss();
    }

    private final List<ImageTarget> targets = new ArrayList<>();
    private VerifySuccessCallback callback;

    public void setCallback(VerifySuccessCallback callback) {
        this.callback = callback;
    }

    /** Makes a target of each image file in the folder, named after the file without extension. */
    public void addTrackers(String folder) {
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (!file.isFile() || dot <= 0) {
                continue;
            }
            ImageTarget target = ImageTarget.createFromImageFile(file.getAbsolutePath(), 0, name.substring(0, dot), "", "", 1f);
            if (target == null) {
                Log.e(TAG, "target create failed or key is not correct: " + name);
            } else {
                targets.add(target);
            }
        }
    }
}
