/*
 * Wraps one chunk of a serialized MediaSample as a 6-byte header (sample index, block count, block
 * index) followed by the chunk bytes; toBytes writes that layout and loadByBytes reads it back,
 * and MediaSample.loadByBolcks orders and joins chunks by their count and index.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.Util;

public class MediaSampleBlock extends WvpBinaryMessage {
    
    public MediaSampleBlock() {
        super(0x0000d2);
    }
    
    public MediaSampleBlock(short sampleIndex, short sampleBlockCount, short sampleBlockIndex, byte[] sampleBlockData) {
        super(0x0000d2);
        this._sampleIndex = sampleIndex;
        this._blockCount = sampleBlockCount;
        this._blockIndex = sampleBlockIndex;
        this._blockData = sampleBlockData;
    }

    public short _sampleIndex = 0;

    public short _blockCount = 0;

    public short _blockIndex = 0;

    public byte[] _blockData = null;

    @Override
    public void loadByBytes(byte[] msgBuffer) {
        this.loadByBytes(msgBuffer, 0);
    }

    /**
     * The chunk data runs from byte 6 to the end of msgBuffer, so the buffer must end where this
     * block ends; fewer than 6 bytes past msgBufferFirstIndex makes the copy throw.
     */
    public void loadByBytes(byte[] msgBuffer, int msgBufferFirstIndex) {
        if (msgBuffer == null)
            return;

        byte[] buffer = new byte[2];
        System.arraycopy(msgBuffer, msgBufferFirstIndex, buffer, 0, buffer.length);
        this._sampleIndex = (short) Util.bytesToInt16(buffer, 0);

        buffer = new byte[2];
        System.arraycopy(msgBuffer, msgBufferFirstIndex + 2, buffer, 0, buffer.length);
        this._blockCount = (short) Util.bytesToInt16(buffer, 0);

        buffer = new byte[2];
        System.arraycopy(msgBuffer, msgBufferFirstIndex + 4, buffer, 0, buffer.length);
        this._blockIndex = (short) Util.bytesToInt16(buffer, 0);

        // block data follows the 6-byte header directly
        this._blockData = new byte[msgBuffer.length - msgBufferFirstIndex - 6];
        System.arraycopy(msgBuffer, msgBufferFirstIndex + 6, this._blockData, 0, this._blockData.length);
    }

    @Override
    public byte[] toBytes() {
        // Example: a 50-byte chunk serializes to 56 bytes; _blockData must be non-null, as this
        // line is outside the try.
        byte[] ret = new byte[2 + 2 + 2 + this._blockData.length];
        try {
            System.arraycopy(Util.shortToByteArray(this._sampleIndex), 0, ret, 0, 2);
            System.arraycopy(Util.shortToByteArray(this._blockCount), 0, ret, 2, 2);
            System.arraycopy(Util.shortToByteArray(this._blockIndex), 0, ret, 4, 2);
            System.arraycopy(this._blockData, 0, ret, 6, this._blockData.length);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return ret;
    }
    
    /**
     * Matches the 6-byte header written by toBytes.
     */
    public static final int SAMPLE_BLOCK_DATA_OFFSET = 6;
}
