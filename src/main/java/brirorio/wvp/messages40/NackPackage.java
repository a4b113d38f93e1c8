/*
 * Packs a one-byte data type followed by the remaining bytes as NACK data, with toBytes and
 * loadByBytes using the same layout.
 */
package brirorio.wvp.messages40;

public class NackPackage extends WvpBinaryMessage
{
    public NackPackage()
    {
        super(0x000015);
    }

    public byte dataType;

    public byte[] nackData;

    @Override
    public void loadByBytes(byte[] msgBuffer)
    {
        // msgBuffer must be non-null and non-empty; for example [3, 9, 9] gives dataType 3 and two
        // bytes of nackData.
        this.dataType = msgBuffer[0];

        this.nackData = new byte[msgBuffer.length - 1];
        System.arraycopy(msgBuffer, 1, this.nackData, 0, this.nackData.length);
    }

    @Override
    public byte[] toBytes()
    {
        byte[] toArray = new byte[this.nackData.length + 1];
        toArray[0] = this.dataType;
        System.arraycopy(this.nackData, 0, toArray, 1, this.nackData.length);
        return toArray;
    }
}
