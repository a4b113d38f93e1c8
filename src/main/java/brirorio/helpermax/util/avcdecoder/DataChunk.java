package brirorio.helpermax.util.avcdecoder;

/**
 * One encoded access unit waiting in the decode queue.
 */
public class DataChunk {
    public final byte[] data;
    public final int length;

    public DataChunk(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }
}
