// Stand-in for the AR engine's throttler: lets one input frame through, then drops frames until a
// signal says the frame has left the graph.
package cn.easyar;

public class InputFrameThrottler extends Handle {
    private final Source<InputFrame> output = new Source<>();
    private boolean free = true;
    private final InputFrameSink input = new InputFrameSink(frame -> {
        synchronized (this) {
            if (!free) {
                return;
            }
            free = false;
        }
        output.emit(frame);
    });
    private final Sink<Void> signalInput = new Sink<>(signal -> {
        synchronized (this) {
            free = true;
        }
    });

    public static InputFrameThrottler create() {
        return new InputFrameThrottler();
    }

    public InputFrameSink input() {
        return input;
    }

    public Source<InputFrame> output() {
        return output;
    }

    public Sink<Void> signalInput() {
        return signalInput;
    }
}
