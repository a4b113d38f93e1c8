// Stand-in for the AR engine's input-frame port, where camera frames enter the frame graph.
package cn.easyar;

import java.util.function.Consumer;

public class InputFrameSink extends Sink<InputFrame> {
    InputFrameSink(Consumer<InputFrame> handler) {
        super(handler);
    }
}
