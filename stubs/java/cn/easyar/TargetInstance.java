// Stand-in for the AR engine's target instance in a frame: status (3 = tracked), target and pose.
package cn.easyar;

public class TargetInstance extends Handle {
    private final int status;
    private final Target target;
    private final Matrix44F pose;

    TargetInstance(int status, Target target, Matrix44F pose) {
        this.status = status;
        this.target = target;
        this.pose = pose;
    }

    public int status() {
        return status;
    }

    public Target target() {
        return target;
    }

    public Matrix44F pose() {
        return pose;
    }
}
