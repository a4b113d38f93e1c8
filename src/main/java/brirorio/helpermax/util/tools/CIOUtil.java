package brirorio.helpermax.util.tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stream helpers of the binary messages, in the byte order of {@link Util}.
 */
public class CIOUtil {

    public static void writeInt(DataOutputStream stream, int value) throws IOException {
        stream.write(Util.intToByteArray32(value));
    }

    public static void writeLong(DataOutputStream stream, long value) throws IOException {
        stream.write(Util.longToByteArray(value));
    }

    public static void writeDouble(DataOutputStream stream, double value) throws IOException {
        stream.write(Util.double2Bytes(value));
    }

    public static void writeBytes(DataOutputStream stream, byte[] value) throws IOException {
        stream.write(value);
    }

    public static long readLong(DataInputStream stream) throws IOException {
        byte[] buffer = new byte[8];
        stream.readFully(buffer);
        return Util.bytesToInt64(buffer, 0);
    }

    public static double readDouble(DataInputStream stream) throws IOException {
        return Double.longBitsToDouble(readLong(stream));
    }
}
