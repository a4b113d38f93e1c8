package com.zentetor.flironesdk;

import java.io.File;

/**
 * Represents a frame from the Flir One backed by native data
 */
public class RBPFrame extends Frame {
    static{
        System.loadLibrary("systemimage");
    }

    /**
     * Reference to the native frame data
     */
    private long nativeReference;

    /**
     * The native frame data is released only when the object is finalized; there is no explicit
     * release method.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nativeFinalize();
    }

    /**
     * Unlike LoadedFrame, this hands the save over to the frame processor.
     */
    @Override
    public void save(File imageFile, FrameProcessor frameProcessor) {
        frameProcessor.save(imageFile, this);
    }

    private native void nativeFinalize();
}
