/*
 * Base for captured frames, whose subclasses must implement saving through a FrameProcessor; the
 * older palette-based save always throws IllegalArgumentException telling callers to use the new
 * form.
 */
package com.zentetor.flironesdk;

import java.io.File;
import java.io.IOException;

public abstract class Frame {

    protected Frame() {}
    /**
     * @deprecated Use {@link #save(File, FrameProcessor)} instead
     */
    @Deprecated
    public void save(File file, RenderedImage.Palette previewPalette, RenderedImage.ImageType previewImageType) throws IOException, IllegalArgumentException
    {
        throw new IllegalArgumentException("Frame.save must now be passed a FrameProcessor, use `save(File file, FrameProcessor frameProcessor)' instead");
    }

    abstract public void save(File file, FrameProcessor frameProcessor) throws IOException;
}
