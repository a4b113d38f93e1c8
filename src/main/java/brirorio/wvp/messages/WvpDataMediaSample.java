/*
 * Binary media sample message of type 201. The body is an 8-byte timestamp, a 1-byte media type, a
 * 4-byte length and then that many data bytes. For large samples, getBlocks slices the whole
 * serialized body into WvpDataMediaSampleBlock pieces, and LoadByBolcks joins them in index order
 * and parses the result. The static getters read the type and timestamp straight from a buffer,
 * and the Is... methods classify type-1 data by bits of bytes 4 and 5.
 */
package brirorio.wvp.messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import brirorio.helpermax.util.tools.ApplicationException;
import brirorio.helpermax.util.tools.Util;
import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 媒体采样消息。
 */
@Description(method = "WvpDataMediaSample")
public class WvpDataMediaSample extends WvpBinaryMessage {
	public WvpDataMediaSample() {
		super(201);
	}

	/**
	 * 时间戳
	 */
	@Fields(name = "timestamp", type = "long")
	public long timestamp;

	/**
	 * 媒体数据类型。
	 */
	@Fields(name = "mediaMessageTypes", type = "int")
	public int mediaMessageTypes;

	/**
	 * 采样内容。
	 */
	@Fields(name = "data", type = "byte[]")
	public byte[] data;

	@Override
	public void LoadByBytes(byte[] msgBody) {
		DataInputStream is = new DataInputStream(new ByteArrayInputStream(
				msgBody));
		try {
			this.timestamp = is.readLong();
			// The type is one signed byte, and toBytes writes only its low 8 bits, so only values
			// -128 to 127 survive a round trip.
			this.mediaMessageTypes = is.readByte();
			byte[] lengthbyte = new byte[4];
			is.readFully(lengthbyte, 0, lengthbyte.length);
			int length = Util.bytesToInt32(lengthbyte, 0);
			// The declared length must fit in the bytes left after the 13-byte prefix. Otherwise
			// the IOException is printed, data keeps its old value, and timestamp and type are
			// already updated.
			if (length < 0 || length > is.available()) {
				throw new IOException("Invalid media data length: " + length);
			}
			byte[] buffer = new byte[length];
			is.readFully(buffer, 0, buffer.length);
			this.data = buffer;
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public byte[] toBytes() {
		byte[] messageBodyBytes = null;

		try {

			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);

			byte[] value = Util.longToByteArray(this.timestamp);
			dos.write(value);
			dos.write(this.mediaMessageTypes);
			value = Util.intToByteArray32(this.data.length);
			dos.write(value);
			dos.write(this.data);

			dos.flush();
			messageBodyBytes = bas.toByteArray();

			bas.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return messageBodyBytes;
	}

	/**
	 * 获取媒体采样消息类型。
	 * 
	 * @param startIndex
	 *            开始索引位置。
	 * @param messageBytes
	 *            消息内容。
	 * @return 媒体采样消息类型。
	 */
	public static byte getMediaSampleType(int startIndex, byte[] messageBytes) {
		// Offset 8 is the type byte that follows the 8-byte timestamp, counted from where the body
		// starts.
		return messageBytes[startIndex + 8];
	}

	/**
	 * 获取媒体时间戳。
	 * 
	 * @param startIndex
	 *            开始索引位置。
	 * @param messageBytes
	 *            消息内容。
	 * @return 媒体时间戳。
	 */
	public static long getMediaSampleTimeStamp(int startIndex,
			byte[] messageBytes) {
		byte[] buffer = new byte[8];
		System.arraycopy(messageBytes, startIndex, buffer, 0, 8);
		long mediaSampleTimeStamp = Util.bytesArrayToLong(buffer);
		return mediaSampleTimeStamp;
	}

	/**
	 * 分块处理，把一帧的图片按照规定的大小进行切片，用于发送时进行媒体分块
	 * 
	 * @param sampleIndex
	 *            媒体采样的索引编号
	 * @param blockMaxSize
	 *            每块的最大值
	 * @return 分块数组
	 * @throws IOException
	 */
	public List<WvpDataMediaSampleBlock> getBlocks(short sampleIndex,
			short blockMaxSize) throws IOException {
		List<WvpDataMediaSampleBlock> blocks = new ArrayList<WvpDataMediaSampleBlock>();

		DataInputStream is = new DataInputStream(new ByteArrayInputStream(
				toBytes()));

		// Example: 2987 data bytes give 13 + 2987 = 3000 raw bytes. With a blockMaxSize of 1024,
		// count is 2 plus 1 for the 952-byte remainder, which makes blocks of 1024, 1024 and 952
		// bytes.
		int mediaRawLength = this.toBytes().length;
		short left = (short) (mediaRawLength % blockMaxSize);
		short count = (short) (mediaRawLength / blockMaxSize);

		if (left != 0) {
			count += 1;
		}

		WvpDataMediaSampleBlock block;
		byte[] blockData;

		for (short i = 0; i < count; i++) {
			if (i == (count - 1)) {

				// 长度正好整除时，最后一块也是满块
				blockData = new byte[left != 0 ? left : blockMaxSize];

				is.readFully(blockData);

			} else {
				blockData = new byte[blockMaxSize];
				is.readFully(blockData);
			}

			// Every block carries the same sampleIndex and count, so the pieces of one sample can
			// be grouped and checked for completeness.
			block = new WvpDataMediaSampleBlock(sampleIndex, count, i,
					blockData);

			blocks.add(block);
		}

		is.close();

		return blocks;
	}

	/**
	 * 分片，按照获取的分块处理，组合成图片对象，用于接受
	 * 
	 * @param blocks
	 *            收到的分片媒体
	 * @throws Exception
	 */
	public void LoadByBolcks(List<WvpDataMediaSampleBlock> blocks)
			throws Exception {
		// All blocks must be present: the first block's BlockCount has to equal the list size, or
		// ApplicationException is thrown.
		if (blocks == null || blocks.size() == 0
				|| blocks.get(0).BlockCount != blocks.size()) {
			throw new ApplicationException("WvpDataMediaSampleBlock 数据丢失！");
		}

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);

		int blockCount = blocks.size();
		// Each pass looks for the block whose index is i and removes it once written, so matched
		// blocks are taken out of the caller's list and later searches scan fewer entries.
		for (int i = 0; i < blockCount; i++) {
			for (int j = 0; j < blocks.size(); j++) {
				if (blocks.get(j).BlockIndex == i) {
					dos.write(blocks.get(j).BlockData);
					blocks.remove(j);
					break;
				}
			}

		}

		byte[] buffer = bas.toByteArray();
		dos.close();

		// The joined bytes form a full serialized body, so LoadByBytes restores timestamp, type
		// and data from them.
		LoadByBytes(buffer);
	}

	/**
	 * 判断是否是视频 I 帧。
	 */
	public boolean IsVideoFrameI() {
		// Only type-1 samples with at least 5 data bytes are examined.
		if (mediaMessageTypes != 1 || data == null || data.length < 5) {
			return false;
		}
		int fragment_type = data[0 + 4] & 0x1F;
		int nal_type = data[1 + 4] & 0x1F;
		int start_bit = data[1 + 4] & 0x80;

		// Because && binds tighter than ||, this is true in two cases. The first is when byte 4's
		// low 5 bits are 28 or 29 and byte 5 has low 5 bits of 5 with its top bit set. The second
		// is when byte 4's low 5 bits alone equal 5. Example: bytes 0x7C then 0x85 give 28, 5 and
		// 0x80, so the result is true.
		return (fragment_type == 28 || fragment_type == 29) && nal_type == 5
				&& start_bit == 128 || fragment_type == 5;
	}

	/**
	 * 判断是否只存储SPS/PPS的帧，如果该帧小于64字节则表示只存储SPS/PPS。
	 */
	public boolean IsOnlySpsPps() {
		return this.IsSpsOrPps() ? data.length < 64 : false;
	}

	/**
	 * 判断是否是SPS或PPS或I帧视频帧。
	 * 
	 * @return 是SPS或PPS或I帧视频返回true;否则返回false。
	 */
	public boolean IsSpsOrPpsOrFrameI() {
		return this.IsSpsOrPps() || this.IsVideoFrameI();
	}

	/**
	 * 判断是否是SPS或PPS帧。
	 * 
	 * @return 是SPS或PPS返回true;否则返回false。
	 */
	public boolean IsSpsOrPps() {
		if (mediaMessageTypes != 1 || data == null || data.length == 0) {
			return false;
		}
		// Reads the same byte 4 as IsVideoFrameI and accepts low-5-bit values 7 or 8.
		return (data[0 + 4] & 0x1F) == 7 || (data[0 + 4] & 0x1F) == 8;
	}
	
	/**
	 * 获取消息体的媒体采样消息类型。
	 * @param buffer WVP消息映像。
	 * @param startIndex 开始索引位置。
	 * @return 媒体采样消息类型。
	 */
	public static int GetMediaMessageType(byte[] buffer, int startIndex)
	{
	     // Same offset as getMediaSampleType, but the byte is sign-extended into an int.
	     return buffer[startIndex + 8];
	}
}
