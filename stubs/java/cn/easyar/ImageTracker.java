// Stand-in for the AR engine's image tracker. It keeps the targets loaded into it, but it runs only
// in an initialised engine and Engine.initialize refuses every key: start() fails and the frames
// fed to it are dropped, so it puts out no frame.
package cn.easyar;

import java.util.LinkedHashSet;
import java.util.Set;

public class ImageTracker extends Handle {
    private final Set<Target> targets = new LinkedHashSet<>();
    private final Source<OutputFrame> outputFrameSource = new Source<>();
    private final Sink<InputFrame> feedbackFrameSink = new Sink<>(frame -> {
    });
    private int simultaneousNum = 1;

    public static ImageTracker create() {
        return new ImageTracker();
    }

    public boolean start() {
        return false;
    }

    public void stop() {
    }

    public void setSimultaneousNum(int num) {
        simultaneousNum = num;
    }

    public void loadTarget(final Target target, DelayedCallbackScheduler scheduler, final FunctorOfVoidFromTargetAndBool callback) {
        final boolean added;
        synchronized (targets) {
            added = targets.add(target);
        }
        scheduler.post(() -> callback.invoke(target, added));
    }

    public void unloadTarget(final Target target, DelayedCallbackScheduler scheduler, final FunctorOfVoidFromTargetAndBool callback) {
        final boolean removed;
        synchronized (targets) {
            removed = targets.remove(target);
        }
        scheduler.post(() -> callback.invoke(target, removed));
    }

    public Sink<InputFrame> feedbackFrameSink() {
        return feedbackFrameSink;
    }

    public Source<OutputFrame> outputFrameSource() {
        return outputFrameSource;
    }
}
