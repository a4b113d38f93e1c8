// Stand-in for the AR engine's output buffer: keeps the newest output frame for peek() and signals
// each arrival.
package cn.easyar;

public class OutputFrameBuffer extends Handle {
    private final Source<Void> signalOutput = new Source<>();
    private volatile OutputFrame latest;
    private final Sink<OutputFrame> input = new Sink<>(frame -> {
        latest = frame;
        signalOutput.emit(null);
    });

    public static OutputFrameBuffer create() {
        return new OutputFrameBuffer();
    }

    public Sink<OutputFrame> input() {
        return input;
    }

    public Source<Void> signalOutput() {
        return signalOutput;
    }

    /** The newest output frame, or null before any arrived. */
    public OutputFrame peek() {
        return latest;
    }
}
