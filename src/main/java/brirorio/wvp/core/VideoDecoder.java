package brirorio.wvp.core;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;

import brirorio.helpermax.util.LogUtil;

/**
 * Software H.264 decoder (pure Java, jcodec): Annex-B access units in, YUV420 planar (I420)
 * pictures out.
 */
public class VideoDecoder {
    private static final String TAG = "VideoDecoder";

    private H264Decoder decoder;
    private byte[][] planes;
    private int frameWidth;
    private int frameHeight;

    /**
     * @param codecType    the stream's codec; only H.264 (2) is decoded
     * @param outputFormat layout of decode's output; always YUV420 planar (1)
     * @param maxWidth     largest picture width expected
     * @param maxHeight    largest picture height expected
     */
    public synchronized void init(int codecType, int outputFormat, int maxWidth, int maxHeight) {
        decoder = new H264Decoder();
        // Coded sizes are whole macroblocks, e.g. 1080 lines are coded as 1088.
        int width = (maxWidth + 15) & ~15;
        int height = (maxHeight + 15) & ~15;
        planes = Picture.create(width, height, ColorSpace.YUV420J).getData();
        frameWidth = 0;
        frameHeight = 0;
    }

    /**
     * Decodes one access unit of inLen bytes into out as I420 (at most outSize bytes). Returns the
     * number of bytes written, or -1 when no picture came out (parameter sets only, a damaged or
     * unsupported unit, or a picture larger than out or the size given to init).
     */
    public synchronized int decode(byte[] in, int inLen, byte[] out, int outSize) {
        if (decoder == null || in == null || inLen <= 0) {
            return -1;
        }
        Picture picture;
        try {
            picture = decoder.decodeFrame(ByteBuffer.wrap(in, 0, Math.min(inLen, in.length)), planes);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "decode failed: " + e);
            return -1;
        }
        if (picture == null) {
            return -1;
        }
        int width = picture.getCroppedWidth();
        int height = picture.getCroppedHeight();
        int size = width * height * 3 / 2;
        if (size > Math.min(outSize, out.length)) {
            return -1;
        }
        int startX = picture.getStartX();
        int startY = picture.getStartY();
        int pos = copyPlane(picture, 0, startX, startY, width, height, out, 0);
        pos = copyPlane(picture, 1, startX / 2, startY / 2, width / 2, height / 2, out, pos);
        copyPlane(picture, 2, startX / 2, startY / 2, width / 2, height / 2, out, pos);
        frameWidth = width;
        frameHeight = height;
        return size;
    }

    /** jcodec keeps samples as value - 128. */
    private static int copyPlane(Picture picture, int plane, int x0, int y0, int width, int height, byte[] out, int pos) {
        byte[] data = picture.getPlaneData(plane);
        int stride = picture.getPlaneWidth(plane);
        for (int row = 0; row < height; row++) {
            int src = (y0 + row) * stride + x0;
            for (int col = 0; col < width; col++) {
                out[pos++] = (byte) (data[src + col] + 128);
            }
        }
        return pos;
    }

    public synchronized int frameWidth() {
        return frameWidth;
    }

    public synchronized int frameHeight() {
        return frameHeight;
    }

    public synchronized void destroy() {
        decoder = null;
        planes = null;
    }
}
