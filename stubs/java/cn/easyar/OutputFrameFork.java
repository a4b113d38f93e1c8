// Stand-in for the AR engine's fork: each output frame goes to every one of its outputs.
package cn.easyar;

import java.util.ArrayList;
import java.util.List;

public class OutputFrameFork extends Handle {
    private final List<Source<OutputFrame>> outputs = new ArrayList<>();
    private final Sink<OutputFrame> input = new Sink<>(frame -> {
        for (Source<OutputFrame> output : outputs) {
            output.emit(frame);
        }
    });

    private OutputFrameFork(int outputCount) {
        for (int i = 0; i < outputCount; i++) {
            outputs.add(new Source<>());
        }
    }

    public static OutputFrameFork create(int outputCount) {
        return new OutputFrameFork(outputCount);
    }

    public Sink<OutputFrame> input() {
        return input;
    }

    public Source<OutputFrame> output(int index) {
        return outputs.get(index);
    }
}
