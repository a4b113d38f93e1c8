package brirorio.helpermax.video.hw;

import java.nio.ByteBuffer;

/**
 * Rewrites NV21 camera frames into the YUV420 layout an encoder takes: planar (I420) or
 * semi-planar (NV12, U before V).
 */
public class NV21Convertor {
    private final int width;
    private final int height;
    private final boolean planar;
    private byte[] buffer;

    public NV21Convertor(int width, int height, boolean planar) {
        this.width = width;
        this.height = height;
        this.planar = planar;
    }

    /** Writes one converted frame at dst's position; dst needs width * height * 3 / 2 bytes left. */
    public void convert(byte[] nv21, ByteBuffer dst) {
        int lumaSize = width * height;
        int frameSize = lumaSize * 3 / 2;
        if (buffer == null || buffer.length != frameSize) {
            buffer = new byte[frameSize];
        }
        System.arraycopy(nv21, 0, buffer, 0, lumaSize);
        int chromaSize = lumaSize / 4;
        if (planar) {
            for (int i = 0; i < chromaSize; i++) {
                buffer[lumaSize + i] = nv21[lumaSize + 2 * i + 1];
                buffer[lumaSize + chromaSize + i] = nv21[lumaSize + 2 * i];
            }
        } else {
            for (int i = 0; i < chromaSize; i++) {
                buffer[lumaSize + 2 * i] = nv21[lumaSize + 2 * i + 1];
                buffer[lumaSize + 2 * i + 1] = nv21[lumaSize + 2 * i];
            }
        }
        dst.put(buffer, 0, frameSize);
    }
}
