// Stand-in for the AR engine's output frame: an input frame with the filters' results.
package cn.easyar;

import java.util.ArrayList;

public class OutputFrame extends Handle {
    private final InputFrame inputFrame;
    private final ArrayList<FrameFilterResult> results;

    OutputFrame(InputFrame inputFrame, ArrayList<FrameFilterResult> results) {
        this.inputFrame = inputFrame;
        this.results = results;
    }

    public InputFrame inputFrame() {
        return inputFrame;
    }

    public ArrayList<FrameFilterResult> results() {
        return new ArrayList<>(results);
    }
}
