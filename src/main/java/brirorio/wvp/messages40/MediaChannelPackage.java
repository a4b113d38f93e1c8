/*
 * Wraps a media payload as a WvpBinaryMessage with a one-byte type prefix. Byte 0 is dataType and
 * the remaining bytes are dataBuffer, both when loading and when writing.
 */
package brirorio.wvp.messages40;

public class MediaChannelPackage extends WvpBinaryMessage{

    public MediaChannelPackage(){
        super(217);
    }

    /**
     * xml性质的语音媒体数据 1，  其余为2(二进制性质的数据)
     * @param msgBuffer
     */
    @Override
    public void loadByBytes(byte[] msgBuffer) {
        // Needs at least one byte, because an empty buffer fails here with an index error.
        this.dataType = msgBuffer[0];
        this.dataBuffer = new byte[msgBuffer.length - 1];
        System.arraycopy(msgBuffer, 1, this.dataBuffer, 0, this.dataBuffer.length);
    }

    @Override
    public byte[] toBytes(){
        // dataType 1 with dataBuffer {7, 8} yields {1, 7, 8}, and larger dataType values keep only
        // their low byte.
        byte[] reslut = new byte[dataBuffer.length + 1];
        try {
            reslut[0] =(byte) this.dataType;
            System.arraycopy(dataBuffer, 0, reslut, 1, dataBuffer.length);
        }catch (Exception e){
            System.out.println(e.toString());
        }
        return reslut;
    }

    public byte[] dataBuffer;

    public int dataType = 2;//1 xml, 2 binary
}
