/*
 * Reads, holds and writes the fixed 452-byte header of a media file that starts with the ASCII
 * signature WF40. Each instance wraps one backing array: a constructor builds it with the
 * signature, adopts a checked caller array, or fills it from a file or stream. loadByBytes decodes
 * that array into the public fields, and toBytes writes the fields back at the same offsets plus
 * the encryption bytes, returning the same array. The static helpers read length, type and session
 * values directly from a raw header.
 */
package brirorio.wvp.messages40;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import brirorio.helpermax.util.tools.ApplicationException;
import brirorio.helpermax.util.tools.Util;
import brirorio.wvp.messages40.entity.MediaEntity;

public class WvpFileHead {

    public static final byte[] HEAD_DEFINITION_BUFFER = {(byte) 'W', 'F', '4', '0'};

    /**
     * The media fields end at offset 324. Byte 324 holds the encryption type, 325 the check-area
     * length, and the check area from 326 leaves room for 126 bytes.
     */
    public static final int HEAD_LENGTH = 452;

    /**
     * getMsgHead and toBytes return this array itself, so edits by a caller change the header.
     */
    private byte[] _Bytes = null;

    /**
     * 加密模式
     */
    public int encryptionType;

    /**
     * 安全校验区数据
     */
    public byte[] securityCheckArea;

    /**
     * 安全校验区长度
     */
    public byte securityCheckAreaLength;

    /**
     * 固值： SFSC
     */
    public final static String SECURITY_CHECK_STRING = "SFSC";

    /**
     * 开始时间戳
     */
    public long timestampStart;

    public long timestampEnd;

    /**
     * 视频编码格式
     */
    public int videoFormat;

    /**
     * 音频编码格式
     */
    public int audioFormat;

    /**
     * 视频宽度
     */
    public short videoWidth;

    /**
     * 视频高度
     */
    public short videoHeight;

    /**
     * 是否含证据图片
     */
    public boolean isHasImage;

    /**
     * 是否含位置数据
     */
    public boolean isPositionData;

    public double longitude;

    public double latitude;

    /**
     * toBytes copies exactly 16 bytes into the slot at offset 44, so the encoded ID must be at
     * least that long; bytes past 16 are dropped.
     */
    public String recorderID;

    public String deviceInfo;

    public String recorderName;

    public String createTime;


    public WvpFileHead() {
        _Bytes = new byte[HEAD_LENGTH];

        System.arraycopy(HEAD_DEFINITION_BUFFER, 0, _Bytes, 0, HEAD_DEFINITION_BUFFER.length);
    }

    /**
     * Adopts buffer without copying it, after checking its length and signature. The fields stay
     * at their defaults until loadByBytes(getMsgHead()) runs, and toBytes writes into the caller's
     * array.
     */
    public WvpFileHead(byte[] buffer) throws ApplicationException {
        if (buffer == null || buffer.length != HEAD_LENGTH)
            throw new ApplicationException("SFE: WVPF File format error!");

        if (buffer[0] != HEAD_DEFINITION_BUFFER[0] ||
                buffer[1] != HEAD_DEFINITION_BUFFER[1] ||
                buffer[2] != HEAD_DEFINITION_BUFFER[2] ||
                buffer[3] != HEAD_DEFINITION_BUFFER[3]) {
            throw new ApplicationException("SFE: WVPF File format error!");
        }

        this._Bytes = buffer;
    }

    /**
     * A missing file throws, but read errors are only printed. A single read call may return fewer
     * than 452 bytes, leaving the rest zero, and the signature is not checked.
     */
    public WvpFileHead(String filepath) throws FileNotFoundException {
        _Bytes = new byte[HEAD_LENGTH];
        File file = new File(filepath);
        FileInputStream fs = new FileInputStream(file);

        try {
            fs.read(_Bytes, 0, HEAD_LENGTH);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On an I/O error or early end of stream, the exception is printed and any unread bytes stay
     * zero.
     */
    public WvpFileHead(DataInputStream inputStream) {
        _Bytes = new byte[HEAD_LENGTH];

        try {
            inputStream.readFully(_Bytes, 0, WvpFileHead.HEAD_LENGTH);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getMessageBodyLength() {
        return Util.bytesToInt32(_Bytes, 8);
    }

    /**
     * Reads 32 bits starting at offset 2, whereas the static getSessionId reads 16 bits at offset
     * 4.
     */
    public int SessionID() {
        return Util.bytesToInt32(_Bytes, 2);
    }

    public int MessageType() {
        return Util.bytesToInt16(_Bytes, 6);
    }

    public byte[] getMsgHead() {
        return _Bytes;
    }

    public long getMediaLength() {
        return timestampEnd - timestampStart;
    }

    /**
     * encryptionType must be set by the caller, since loadByBytes never reads byte 324. Only type
     * 0 returns true; any other value, 11 included, returns false.
     */
    public boolean checkEncryptionKey(byte[] key) {
        boolean result = false;
        try {
            switch (encryptionType) {
                case 0: // 不加密
                    result = true;
                    break;
                case 11:
                    byte[] iv = securityCheckArea;
                    break;
            }
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }

    /**
     * Type 0 or a null key zeroes offsets 324 to 389: the type byte, the length byte and 64 data
     * bytes. Types other than 11 and 255 write the type at 324, the length 64 at 325 and a 64-byte
     * zero block at 326. toBytes later rewrites byte 324 from encryptionType.
     */
    public void setEncryption(int type, byte[] key) {
        if (type == 0 || key == null) {
            byte[] emptyBuffer = new byte[66];
            System.arraycopy(emptyBuffer, 0, _Bytes, 324, emptyBuffer.length);
            return;
        }

        _Bytes[324] = (byte) type;
        byte[] buffer = null;

        switch (type) {
            case 11:
                break;
            case 255:
                break;

            default: //通用加密秘钥
                buffer = new byte[64];
                break;
        }

        byte len = (byte) ((buffer.length <= 64) ? buffer.length : 64);
        _Bytes[325] = len;

        System.arraycopy(buffer, 0, _Bytes, 326, buffer.length);
    }

    /**
     * Copies only the formats, the size and deviceInfo; the timestamps, the position and the
     * recorder fields keep their values.
     */
    public void LoadMediaInfo(MediaEntity media) {
        audioFormat = media.audioEncodeType;
        videoFormat = media.videoEncodeType;
        videoWidth = media.mediaWidth;
        videoHeight = media.mediaHeight;
        deviceInfo = media.deviceInfo;

    }

    public static int getMessageBodyLength(byte[] msgHead) {
        return Util.bytesToInt32(msgHead, 8);
    }

    /**
     * Skips offset plus 8 bytes of the stream and reads the 4-byte body length found there.
     */
    public static int GetMessageBodyLength(DataInputStream fileStream, long offset) throws IOException {
        // With offset 0 this reads bytes 8 to 11, the same slot that getMessageBodyLength(byte[])
        // reads.
        byte[] msgHead = new byte[4];
        fileStream.skipBytes((int) offset + 8);
        fileStream.readFully(msgHead, 0, msgHead.length);
        return Util.bytesToInt32(msgHead, 0);
    }

    public static int getMessageType(byte[] msgHead) {
        return Util.bytesToInt16(msgHead, 6);
    }

    public static short getSessionId(byte[] msgHead) {
        return (short) Util.bytesToInt16(msgHead, 4);
    }

    /**
     * value must hold at least 324 bytes. The coordinates are read as doubles, as toBytes
     * writes them. The strings decode with the platform charset and keep trailing zero
     * bytes.
     */
    public void loadByBytes(byte[] value) {
        // Offsets read: 4 to 11 start time, 12 to 19 end time, 20 and 21 formats, 22 to 25 size,
        // 26 and 27 flags, 28 to 43 coordinates, 44 to 59 recorder ID, 60 to 187 device info, 196
        // to 323 recorder name. Bytes 0 to 3 and 188 to 195 are skipped.
        byte[] timeBuffer = new byte[8];
        System.arraycopy(value, 4, timeBuffer, 0, timeBuffer.length);
        timestampStart = Util.bytesToInt64(timeBuffer, 0);

        timeBuffer = new byte[8];
        System.arraycopy(value, 12, timeBuffer, 0, timeBuffer.length);
        timestampEnd = Util.bytesToInt64(timeBuffer, 0);

        byte[] videoFormatByte = new byte[1];
        System.arraycopy(value, 20, videoFormatByte, 0, videoFormatByte.length);
        // The byte is sign-extended into the int, so a stored 0xC8 yields -56, not 200.
        videoFormat = videoFormatByte[0];

        byte[] audioFormatByte = new byte[1];
        System.arraycopy(value, 21, audioFormatByte, 0, audioFormatByte.length);
        audioFormat = audioFormatByte[0];

        byte[] videoWidthByte = new byte[2];
        System.arraycopy(value, 22, videoWidthByte, 0, videoWidthByte.length);
        videoWidth = (short) Util.bytesToInt16(videoWidthByte, 0);

        byte[] videoHeightByte = new byte[2];
        System.arraycopy(value, 24, videoHeightByte, 0, videoHeightByte.length);
        videoHeight = (short) Util.bytesToInt16(videoHeightByte, 0);

        byte[] isHasImageByte = new byte[1];
        System.arraycopy(value, 26, isHasImageByte, 0, isHasImageByte.length);
        isHasImage = !(isHasImageByte[0] == 0);

        byte[] isPositionByte = new byte[1];
        System.arraycopy(value, 27, isPositionByte, 0, isPositionByte.length);
        isPositionData = !(isPositionByte[0] == 0);

        byte[] longitudeByte = new byte[8];
        System.arraycopy(value, 28, longitudeByte, 0, longitudeByte.length);
        longitude = Double.longBitsToDouble(Util.bytesToInt64(longitudeByte, 0));

        byte[] latitudeByte = new byte[8];
        System.arraycopy(value, 36, latitudeByte, 0, latitudeByte.length);
        latitude = Double.longBitsToDouble(Util.bytesToInt64(latitudeByte, 0));

        byte[] recorderIDByte = new byte[16];
        System.arraycopy(value, 44, recorderIDByte, 0, recorderIDByte.length);
        recorderID = new String(recorderIDByte);

        byte[] deviceInfoByte = new byte[128];
        System.arraycopy(value, 60, deviceInfoByte, 0, deviceInfoByte.length);
        deviceInfo = new String(deviceInfoByte);

        byte[] recorderNameByte = new byte[128];
        System.arraycopy(value, 196, recorderNameByte, 0, recorderNameByte.length);
        recorderName = new String(recorderNameByte);


    }

    /**
     * Emits two lowercase hex digits per byte. Formatter treats a negative byte as unsigned, so
     * {0x0A, (byte) 0xFF} gives 0aff. A length of 0 gives "", and a range past the array end
     * throws.
     */
    public static String convertBytesToHex(byte[] arrByte, int startIndex, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = startIndex; i < startIndex + length; i++) {
            builder.append(String.format("%02x", arrByte[i]));
        }
        return builder.toString();
    }

    /**
     * Strings use the platform charset. deviceInfo and recorderName are copied at their encoded
     * length, so each must stay within 128 bytes to fit its slot. Bytes past a shorter string keep
     * the buffer's earlier content, and a null string throws NullPointerException.
     */
    public byte[] toBytes() {
        System.arraycopy(Util.longToByteArray(timestampStart), 0, _Bytes, 4, 8);
        System.arraycopy(Util.longToByteArray(timestampEnd), 0, _Bytes, 12, 8);
        System.arraycopy(Util.intToByteArray8(videoFormat), 0, _Bytes, 20, 1);
        System.arraycopy(Util.intToByteArray8(audioFormat), 0, _Bytes, 21, 1);
        System.arraycopy(Util.shortToByteArray(videoWidth), 0, _Bytes, 22, 2);
        System.arraycopy(Util.shortToByteArray(videoHeight), 0, _Bytes, 24, 2);
        System.arraycopy(Util.boolean2ByteArray(isHasImage), 0, _Bytes, 26, 1);
        System.arraycopy(Util.boolean2ByteArray(isPositionData), 0, _Bytes, 27, 1);
        System.arraycopy(Util.double2Bytes(longitude), 0, _Bytes, 28, 8);
        System.arraycopy(Util.double2Bytes(latitude), 0, _Bytes, 36, 8);
        System.arraycopy(recorderID.getBytes(), 0, _Bytes, 44, 16);
        System.arraycopy(deviceInfo.getBytes(), 0, _Bytes, 60, deviceInfo.getBytes().length);
        System.arraycopy(recorderName.getBytes(), 0, _Bytes, 196, recorderName.getBytes().length);
        System.arraycopy(Util.intToByteArray8(encryptionType), 0, _Bytes, 324, 1);
        // Without a check area, bytes from 325 on keep what was there before, such as the bytes
        // setEncryption wrote.
        if (securityCheckArea != null) {
            securityCheckAreaLength = (byte) securityCheckArea.length;
            System.arraycopy(Util.intToByteArray8(securityCheckAreaLength), 0, _Bytes, 325, 1);
            System.arraycopy(securityCheckArea, 0, _Bytes, 326, securityCheckArea.length);
        }
        return _Bytes;
    }

}
