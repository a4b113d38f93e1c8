package brirorio.helpermax.util.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Byte and hash helpers of the WVP messages. Numbers are written and read little-endian.
 */
public class Util {

    public static String getMd5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getRandomMD5UUID() {
        return getMd5(UUID.randomUUID().toString());
    }

    /** The AES key of a key seed: the 32 ASCII characters of its MD5. */
    public static byte[] getEncryptKey(String keySeed) {
        return getMd5(keySeed).getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] toBytes(long value, int length) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) (value >> (8 * i));
        }
        return result;
    }

    private static long fromBytes(byte[] buffer, int offset, int length) {
        long result = 0;
        for (int i = length - 1; i >= 0; i--) {
            result = (result << 8) | (buffer[offset + i] & 0xFF);
        }
        return result;
    }

    public static byte[] intToByteArray8(int value) {
        return toBytes(value, 1);
    }

    public static byte[] intToByteArray16(int value) {
        return toBytes(value, 2);
    }

    public static byte[] intToByteArray32(int value) {
        return toBytes(value, 4);
    }

    public static byte[] shortToByteArray(short value) {
        return toBytes(value, 2);
    }

    public static byte[] longToByteArray(long value) {
        return toBytes(value, 8);
    }

    public static byte[] boolean2ByteArray(boolean value) {
        return new byte[]{(byte) (value ? 1 : 0)};
    }

    public static byte[] double2Bytes(double value) {
        return toBytes(Double.doubleToLongBits(value), 8);
    }

    /** One unsigned byte. */
    public static int bytesToInt(byte[] buffer, int offset) {
        return buffer[offset] & 0xFF;
    }

    /** Two bytes, unsigned. */
    public static int bytesToInt16(byte[] buffer, int offset) {
        return (int) fromBytes(buffer, offset, 2);
    }

    public static int bytesToInt32(byte[] buffer, int offset) {
        return (int) fromBytes(buffer, offset, 4);
    }

    public static long bytesToInt64(byte[] buffer, int offset) {
        return fromBytes(buffer, offset, 8);
    }

    public static int byteArrayToInt(byte[] buffer, int offset) {
        return bytesToInt32(buffer, offset);
    }

    public static short byteArrayToShort(byte[] buffer) {
        return byteArrayToShort(buffer, 0);
    }

    public static short byteArrayToShort(byte[] buffer, int offset) {
        return (short) fromBytes(buffer, offset, 2);
    }

    public static long byteArrayToLong(byte[] buffer) {
        return bytesToInt64(buffer, 0);
    }

    public static long bytesArrayToLong(byte[] buffer) {
        return bytesToInt64(buffer, 0);
    }

    public static byte[] shortArr2byteArr(short[] samples, int length) {
        byte[] result = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            result[2 * i] = (byte) samples[i];
            result[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return result;
    }
}
