/*
 * Abstract message base whose subclasses must decode their own raw body in loadByBytes.
 */
package brirorio.wvp.messages40;

public abstract class WvpBinaryMessage extends WvpMessage {

    public WvpBinaryMessage(int messageType)
    {
        super(messageType);
    }

    public abstract void loadByBytes(byte[] body);

}
