// Stand-in for the AR engine's image-tracker result: the target instances seen in a frame.
package cn.easyar;

import java.util.ArrayList;

public class ImageTrackerResult extends FrameFilterResult {
    private final ArrayList<TargetInstance> targetInstances;

    ImageTrackerResult(ArrayList<TargetInstance> targetInstances) {
        this.targetInstances = targetInstances;
    }

    public ArrayList<TargetInstance> targetInstances() {
        return new ArrayList<>(targetInstances);
    }
}
