/*
 * Builds, reads and checks the fixed 12-byte WVP message head. The head holds a two-byte marker, a
 * 32-bit session ID at offset 2, a 16-bit message type at offset 6 and a 32-bit body length at
 * offset 8. Instances keep the head bytes and decode fields on demand through Util. The static
 * helpers decode the same offsets from a raw array without building an object.
 */
package brirorio.wvp.messages40;

import java.io.DataInputStream;
import java.io.IOException;

import brirorio.helpermax.util.tools.ApplicationException;
import brirorio.helpermax.util.tools.Util;

/**
 * WVP消息头简易解析
 */
public class WvpMessageHead {
    public static final byte[] WVP_MSG_HEADDEFINITION_BUFFER = {0x57, 0x32};
    /**
     * The marker is already set here, so the field constructor only has to fill offsets 2 to 11.
     */
    private byte[] _Bytes = new byte[]{0x57, 0x32, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00};


    public static final int WVP_MSG_HEAD_LENGTH = 12;
    public static final int WVP_MSG_BODY_OFFSET = 12;

    public WvpMessageHead(int bodyLength, int msgType, int sessionID) {
        System.arraycopy(Util.intToByteArray32(sessionID), 0, _Bytes, 2, 4);
        System.arraycopy(Util.intToByteArray16(msgType), 0, _Bytes, 6, 2);
        System.arraycopy(Util.intToByteArray32(bodyLength), 0, _Bytes, 8, 4);
    }

    /**
     * Consumes exactly 12 bytes from the stream; a read failure and a wrong marker both end as
     * ApplicationException.
     */
    public WvpMessageHead(DataInputStream stream) throws ApplicationException {
        try {
            stream.readFully(_Bytes, 0, WVP_MSG_HEAD_LENGTH);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApplicationException("非法的Wvp消息数据");
        }
        if (!checkMessageHead(_Bytes)) {
            throw new ApplicationException("非法的Wvp消息数据");
        }
    }

    /**
     * Keeps the given array itself rather than a copy, so later writes to it show through the
     * getters.
     */
    public WvpMessageHead(byte[] msgHead) throws ApplicationException {
        if (!checkMessageHead(msgHead)) {
            throw new ApplicationException("非法的Wvp消息数据");
        } else {
            _Bytes = msgHead;
        }
    }

    public int SessionID() {
        return Util.bytesToInt32(_Bytes, 2);
    }

    public int MessageType() {
        return Util.bytesToInt16(_Bytes, 6);
    }

    public int getMessageBodyLength() {
        return Util.bytesToInt32(_Bytes, 8);
    }

    public byte[] getMsgHead() {
        return _Bytes;
    }

    /**
     * Checks only the length and the two marker bytes; longer arrays pass, and the body length is
     * not checked here.
     */
    public static boolean checkMessageHead(byte[] msgHead) {
        if (msgHead == null || msgHead.length < WVP_MSG_HEAD_LENGTH
                || msgHead[0] != WVP_MSG_HEADDEFINITION_BUFFER[0]
                || msgHead[1] != WVP_MSG_HEADDEFINITION_BUFFER[1]) {
            return false;
        } else {
            return true;
        }
    }

    public static int getMessageBodyLength(byte[] msgHead) {
        return Util.bytesToInt32(msgHead, 8);
    }

    /**
     * Skips pos plus 8 bytes from the stream's current position, then reads the four body-length
     * bytes of the head.
     */
    public static int GetMessageBodyLength(DataInputStream stream, long pos) throws IOException {
        byte[] bodyLengthBuffer = new byte[4];
        int offset = (int) pos + 8;
        stream.skipBytes(offset);
        stream.readFully(bodyLengthBuffer, 0, bodyLengthBuffer.length);
        return Util.bytesToInt32(bodyLengthBuffer, 0);
    }

    public static int getMessageType(byte[] msgHead) {
        return Util.bytesToInt16(msgHead, 6);
    }

    public static short getSessionId(byte[] msgHead) {
        return (short) Util.bytesToInt16(msgHead, 4);
    }

}
