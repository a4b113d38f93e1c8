/*
 * Turns raw WVP bytes into WvpMessage objects, either by polling a stream or from a complete
 * buffer. Both paths check the 12-byte head, copy out exactly body-length bytes and pass the
 * message type and body to WvpMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import java.io.DataInputStream;
import java.io.IOException;

import brirorio.helpermax.util.tools.ApplicationException;

public class WvpMessageHelper {
    private static final String TAG = WvpMessageHelper.class.getSimpleName();

    public static WvpMessage ReadMessage(DataInputStream inputStream)
            throws IOException, InterruptedException {
        WvpMessage result = null;
        byte[] headBuffer = new byte[WvpMessageHead.WVP_MSG_HEAD_LENGTH];

        // Only the head is gated on available(); the body read below blocks until bodyLength bytes
        // arrive.
        if (inputStream.available() >= WvpMessageHead.WVP_MSG_HEAD_LENGTH) {
            inputStream.readFully(headBuffer);
            int bodyLength = WvpMessageHead.getMessageBodyLength(headBuffer);
            // A negative length would make the array allocation fail, so it is rejected along with
            // a bad marker.
            if (!WvpMessageHead.checkMessageHead(headBuffer) || bodyLength < 0) {
                throw new IOException("Invalid WVP message head");
            }
            byte[] bodyBuffer = new byte[bodyLength];
            inputStream.readFully(bodyBuffer);
            result = WvpMessage.fromBytes(WvpMessageHead
                    .getMessageType(headBuffer), bodyBuffer);
        } else {
            // With no full head yet, null is returned after a 1 ms pause, which keeps a polling
            // caller from busy-spinning.
            Thread.sleep(1);
        }
        return result;
    }


    public static WvpMessage ConvertToWvpMessage(byte[] msgBuffer) throws ApplicationException {
        if (msgBuffer == null) {
            return null;
        }
        byte[] headBuffer = new byte[WvpMessageHead.WVP_MSG_HEAD_LENGTH];
        // A buffer shorter than 12 bytes makes this copy throw ArrayIndexOutOfBoundsException
        // before any check runs.
        System.arraycopy(msgBuffer, 0, headBuffer, 0, headBuffer.length);
        WvpMessageHead msgHead = new WvpMessageHead(headBuffer);
        int bodyLength = msgHead.getMessageBodyLength();
        // Bytes past the body are ignored; a 20-byte buffer allows body lengths 0 to 8, and 9 is
        // rejected.
        if (bodyLength < 0 || bodyLength > msgBuffer.length - headBuffer.length) {
            throw new ApplicationException("非法的Wvp消息数据");
        }
        byte[] bodyBuffer = new byte[bodyLength];
        System.arraycopy(msgBuffer, headBuffer.length, bodyBuffer, 0,
                bodyBuffer.length);
        WvpMessage result = WvpMessage.fromBytes(WvpMessageHead
                .getMessageType(headBuffer), bodyBuffer);
        return result;
    }
}
