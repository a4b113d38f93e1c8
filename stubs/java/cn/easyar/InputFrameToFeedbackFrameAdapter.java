// Stand-in for the AR engine's feedback adapter: passes input frames on to a tracker; its side input
// takes the graph's previous output, which the stand-in tracker does not use.
package cn.easyar;

public class InputFrameToFeedbackFrameAdapter extends Handle {
    private final Source<InputFrame> output = new Source<>();
    private final Sink<InputFrame> input = new Sink<>(output::emit);
    private final Sink<OutputFrame> sideInput = new Sink<>(previous -> {
    });

    public static InputFrameToFeedbackFrameAdapter create() {
        return new InputFrameToFeedbackFrameAdapter();
    }

    public Sink<InputFrame> input() {
        return input;
    }

    public Sink<OutputFrame> sideInput() {
        return sideInput;
    }

    public Source<InputFrame> output() {
        return output;
    }
}
