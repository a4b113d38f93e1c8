/*
 * Holds one media sample and converts it to and from a flat byte record: a 2-byte index, an 8-byte
 * timestamp, a 1-byte encode type, a 4-byte data length, then the data itself, so the data always
 * starts at byte 15. loadByBytes parses that record and toBytes writes it back in the same order,
 * while the static getters read single header fields straight from a record. For transport,
 * getBlocks cuts the record into numbered chunks and loadByBolcks joins MediaSampleBlock chunks
 * back into one record before parsing it. The NAL helpers act only on encode type 1 and read the
 * NAL header at byte 4 of the data.
 */
package brirorio.wvp.messages40;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import brirorio.helpermax.util.tools.ApplicationException;
import brirorio.helpermax.util.tools.Util;
import brirorio.wvp.messages.WvpDataMediaSampleBlock;

public class MediaSample extends brirorio.wvp.messages40.WvpBinaryMessage
{

    public MediaSample()
    {
        super(0x0000c9);
    }

    public short _index = 0;

    public long _timestamp = 0;

    /**
     * Filled from one signed byte, so parsed values range from -128 to 127; only the value 1
     * enables the NAL checks below.
     */
    public int _encodeType = 0;

    public byte[] _sampleData = null;

    public int _streamIndex;
    
    /**
     * Returns the signed byte at offset 6 of the sample data, or -1 when the encode type is not 1,
     * there is no data, or the sample holds only a short SPS/PPS.
     */
    public int getFrameNum()
    {
        if (_encodeType != 1)
            return -1;
        if (_sampleData == null || _sampleData.length == 0)
            return -1;
        if (isOnlySpsPps())
        {
            return -1;
        }
        return _sampleData[6];
    }

    /**
     * Masks the low five bits of the byte at offset 4; for example 0x65 gives 5 and 0x67 gives 7.
     */
    public int getNaluType()
    {
        if (_encodeType != 1)
            return -1;
        if (_sampleData == null || _sampleData.length == 0)
            return -1;
        return (int) (_sampleData[4] & 0x1F);
    }

    /**
     * Needs NAL type 7 or 8 and fewer than 64 data bytes, so a 200-byte SPS sample returns false
     * here.
     */
    public boolean isOnlySpsPps()
    {
        if (!isSpsOrPps())
        {
            return false;
        }
        return _sampleData.length < 64;
    }

    public boolean isSpsOrPpsOrFrameI()
    {
        return isSpsOrPps() || isVideoFrameI();
    }

    public boolean isSpsOrPps()
    {
        if (_encodeType != 1)
            return false;
        byte[] sampleData = _sampleData;
        if (sampleData == null || sampleData.length == 0)
            return false;
        if (sampleData.length < 5)
        {
            return false;
        }
        // NAL unit type 7 = SPS, 8 = PPS
        return (sampleData[4] & 0x1F) == 0x7 || (sampleData[4] & 0x1F) == 0x8;
    }

    public boolean isVideoFrameI()
    {
        if (_encodeType != 1)
            return false;
        byte[] sampleData = _sampleData;
        if (sampleData == null || sampleData.length < 5)
            return false;
        // Example: bytes 0x7C then 0x85 give nal_type0 28, nal_type1 5 and start bit 0x80, so the
        // sample counts as an I-frame start; a lone 0x65 at offset 4 matches the nal_type0 == 5
        // branch instead.
        int nal_type0 = sampleData[4 + 0] & 0x1F;
        int nal_type1 = sampleData[4 + 1] & 0x1F;
        int start_bit1 = sampleData[4 + 1] & 0x80;
        // either the start fragment (FU-A/FU-B) of an IDR slice or an unfragmented IDR slice
        return ((nal_type0 == 28 || nal_type0 == 29) && nal_type1 == 5 && start_bit1 == 0x80)
            || (nal_type0 == 5);
    }

    @Override
    public void loadByBytes(byte[] msgBuffer)
    {
        this.loadByBytes(msgBuffer, 0);
    }

    /**
     * Precondition: msgBuffer holds at least 15 plus the data length bytes from
     * msgBufferFirstIndex, or System.arraycopy throws; a null buffer returns without touching any
     * field.
     */
    public void loadByBytes(byte[] msgBuffer, int msgBufferFirstIndex)
    {
        if (msgBuffer == null)
            return;

        byte[] buffer = new byte[2];
        System.arraycopy(msgBuffer, msgBufferFirstIndex, buffer, 0, buffer.length);
        this._index = (short)Util.bytesToInt16(buffer, 0);

        buffer = new byte[8];
        System.arraycopy(msgBuffer, msgBufferFirstIndex + 2, buffer, 0, buffer.length);
        this._timestamp = Util.bytesToInt64(buffer, 0);

        buffer = new byte[1];
        System.arraycopy(msgBuffer, msgBufferFirstIndex + 10, buffer, 0, buffer.length);
        this._encodeType = buffer[0];

        buffer = new byte[4];
        System.arraycopy(msgBuffer, msgBufferFirstIndex + 11, buffer, 0, buffer.length);
        // The record supplies its own data length, which sizes the array; a negative value makes
        // the allocation throw NegativeArraySizeException.
        int mediaDataLength = Util.bytesToInt32(buffer, 0);
        buffer = new byte[mediaDataLength];
        this._sampleData = buffer;
        System.arraycopy(msgBuffer, msgBufferFirstIndex + 15, buffer, 0, buffer.length);
    }

    /**
     * Throws ApplicationException for a null or empty list, or when the first block's _blockCount
     * differs from the list size. Blocks are written in _blockIndex order 0 to size-1, whatever
     * their order in the list. The joined bytes are then parsed as one record from offset 0.
     */
    public void loadByBolcks(List<MediaSampleBlock> blocks) throws Exception
    {
        if (blocks != null && blocks.size() != 0)
        {
            if (blocks.get(0)._blockCount == blocks.size())
            {
                int size = blocks.size();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bos);

                for (int blockIndex = 0; blockIndex < size; blockIndex++)
                {
                    for (int blockItIndex = 0; blockItIndex < blocks.size(); blockItIndex++)
                    {
                        if (blocks.get(blockItIndex)._blockIndex == blockIndex)
                        {
                            out.write(blocks.get(blockItIndex)._blockData);
                            // Each matched block is removed from the caller's list; the break
                            // takes only the first block with this index, so a duplicate index
                            // stays in the list.
                            blocks.remove(blockItIndex);
                            break;
                        }
                    }
                }
                byte[] data = bos.toByteArray();
                out.close();

                loadByBytes(data);
            }
            else
            {
                throw new ApplicationException("WvpDataMediaSampleBlock 数据丢失！");
            }
        }
        else
        {
            throw new ApplicationException("WvpDataMediaSampleBlock 数据丢失！");
        }
    }

    @Override
    public byte[] toBytes()
    {
        byte[] body = new byte[1];
        body[0] = (byte)this._encodeType;

        // Example: 100 data bytes give a 115-byte record; _sampleData must be non-null, as this
        // line sits outside the try.
        byte[] ret = new byte[1 + 2 + 8 + 4 + _sampleData.length];
        try
        {            
            System.arraycopy(Util.shortToByteArray(this._index), 0, ret, 0, 2);
            System.arraycopy(Util.longToByteArray(_timestamp), 0, ret, 2, 8);
            System.arraycopy(body, 0, ret, 10, 1);
            System.arraycopy(Util.intToByteArray32(_sampleData.length), 0, ret, 11, 4);
            System.arraycopy(_sampleData, 0, ret, 15, _sampleData.length);
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
        }
        return ret;
    }
    
    public static final int SAMPLE_DATA_OFFSET = 2 + 8 + 1 + 4;
    
    /**
     * These static readers take header fields from a serialized record at fixed offsets without
     * parsing the rest; only the timestamp and encode type have variants for a record starting at
     * an offset.
     */
    public static long getIndex(byte[] dt)
    {
        return Util.bytesToInt16(dt, 0);
    }
    
    public static long getTimestamp(byte[] dt)
    {
        return Util.bytesToInt64(dt, 2);
    }
    
    public static long getTimestamp(byte[] dt, int offset)
    {
        return Util.bytesToInt64(dt,offset + 2);
    }
    
    public static int getEncodeType(byte[] dt)
    {
        return dt[10];
    }
    
    public static int getEncodeType(byte[] dt, int offset)
    {
        return dt[offset+10];
    }
    
    public static int getMediaDataLength(byte[] dt)
    {
        return Util.bytesToInt32(dt,11);
    }

    /**
     * Serializes the sample and splits it into chunks of at most blockSize_ bytes, each tagged
     * with sampleIndex_, the chunk count and its position. Example: a 115-byte record with
     * blockSize_ 50 gives remain 15 and sum 3, so chunks of 50, 50 and 15; a 100-byte record gives
     * sum 2 with both chunks full. A blockSize_ of 0 makes the modulo throw ArithmeticException.
     */
    public List<WvpDataMediaSampleBlock> getBlocks(short sampleIndex_, short blockSize_) throws IOException
    {
        List<WvpDataMediaSampleBlock> lst = new ArrayList<WvpDataMediaSampleBlock>();

        // 分块编号、分块个数、索引编号、分块内容
        // 分块最大长度
        final short maxSize = blockSize_;
        byte[] buffer;
        // 分块个数
        short sum;
        // 数据尾部残留
        int remain;

        ByteArrayInputStream bis = new ByteArrayInputStream(toBytes());
        DataInputStream in = new DataInputStream(bis);

        remain = toBytes().length % maxSize;
        sum = (short)(toBytes().length / maxSize);
        if (remain != 0)
            sum += 1;

        for (short i = 0; i < sum; i++)
        {
            if (i == sum - 1)
            {
                buffer = new byte[remain != 0 ? remain : maxSize];
                in.readFully(buffer);
            }
            else
            {
                buffer = new byte[maxSize];
                in.readFully(buffer);
            }
            lst.add(new WvpDataMediaSampleBlock(sampleIndex_, sum, i, buffer));
        }
        in.close();
        return lst;
    }
    
}
