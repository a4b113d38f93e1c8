/*
 * Frames one video packet behind an 11-byte header: encode type (1 byte), packet index (2),
 * timestamp (4) and sample length (4), followed by the samples and an optional single stream byte.
 * ToBytes writes this from the fields, adding the stream byte only when streamIndex is not -1.
 * CheckPackage, the static getters and the two Convert methods parse a raw buffer at the same
 * offsets.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.Util;

/**
 *	媒体数据包
 *
 *	视频数据结构
 *
 *	||offset
 *	序号从间隔
 *	|0	|8			video encode type
 *	|8	|16			packet index
 *	|24	|32			timestamp
 *	|56	|32			smple data lenth
 *	|88	|..			sample data
 *
 *	if(streamIndex!=-1)
 *	|88+sampleDataLength	|8			流号
 * <p/>
 * 11个字节头
 */
public class MediaPackageVideo {

	public byte[] ToBytes(){
		int offset = 0;
		byte[] result;
		// 100 sample bytes give 111 bytes without a stream number, or 112 with the stream byte at
		// offset 111.
		if(streamIndex!=-1){
			result = new byte[12+sampleData.length];
		}else{
			result = new byte[11+sampleData.length];
		}
		
		result[offset] = (byte)encodeType;
		offset+=1;

		System.arraycopy(Util.shortToByteArray(index), 0, result, offset, 2);
		offset+=2;

		System.arraycopy(Util.intToByteArray32(timestamp), 0, result, offset, 4);
		offset+=4;

		System.arraycopy(Util.intToByteArray32(sampleData.length), 0, result, offset, 4);
		offset+=4;

		if(sampleData.length>0){
			System.arraycopy(sampleData, 0, result, offset, sampleData.length);

		}
		offset += sampleData.length;
		if(streamIndex!=-1){
			result[offset] = (byte)Util.intToByteArray8(streamIndex)[0];
		}
		return result;		
	}
	

	public static boolean CheckPackage(byte[] packageBuffer){
		boolean result = false;
		
		try {
			switch(getEncodeType(packageBuffer)){
			case 1:
			case 26:
			case 27:
			case 28:
			case 60:
				// Both lengths are valid because the stream byte is optional. Any other length
				// yields false, as does an exception thrown while reading.
				result = ( packageBuffer.length ==  11+getSampleDataLength(packageBuffer)  //不带流号的长度
						|| packageBuffer.length ==  12 + getSampleDataLength(packageBuffer) //带有流号的长度
				);
				break;
			}
		} catch (Exception e) {
		}
		return  result;
	}
	
	public static int getEncodeType(byte[] packageBuffer){
		return packageBuffer[0];
	}

	public static short getIndex(byte[] packageBuffer){
		// Reads the two bytes at offset 1 and narrows them to a signed short.
		return (short) Util.byteArrayToShort(packageBuffer, 1);
	}

	public static int getTimestamp(byte[] packageBuffer){
		return Util.byteArrayToInt(packageBuffer, 3);
	}

	public static  int getSampleDataLength(byte[] packageBuffer){
		return Util.byteArrayToInt(packageBuffer, 7);
	}

	public static byte[] getSampleData(byte[] packageBuffer){
		int dataLength = getSampleDataLength(packageBuffer);

		byte[] result = null;
		if(dataLength>0){
			// A declared length of zero or less yields null instead of an empty array.
			result = new byte[dataLength];
			System.arraycopy(packageBuffer, 11, result, 0, result.length);
		}
		return result;
	}
	
	public static int getStreamIndex(byte[] packageBuffer){
		int dataLength = getSampleDataLength(packageBuffer);
		// Any byte beyond the samples is taken as the stream number. Without one, -1 is returned,
		// matching the field's default that marks a single-stream packet.
		if(packageBuffer.length>11+dataLength){
			return Util.bytesToInt(packageBuffer,11+dataLength);
		}
		else{
			return -1;
		}
	}

	public static MediaSample ConvertToMediaSample(byte[] packageBuffer){
		MediaSample ms = new MediaSample();
		ms._index = getIndex(packageBuffer);
		ms._encodeType = getEncodeType(packageBuffer);
		ms._timestamp = getTimestamp(packageBuffer);
		ms._sampleData = getSampleData(packageBuffer);
		ms._streamIndex = getStreamIndex(packageBuffer);
		return ms;
	}

	public static MediaPackageVideo ConvertToMediaPackageVideo(byte[] packageBuffer) {
		MediaPackageVideo pictrue =  new MediaPackageVideo();
		pictrue.index = getIndex(packageBuffer);
		pictrue.encodeType = getEncodeType(packageBuffer);
		pictrue.timestamp = getTimestamp(packageBuffer);
		pictrue.sampleData = getSampleData(packageBuffer);
		pictrue.streamIndex = getStreamIndex(packageBuffer);
		return pictrue;
	}

	public short index = 0;
	public int encodeType;
	public int timestamp = 0;
	public int sampleDataLength;
	public byte[] sampleData = null;
	public int streamIndex = -1;// 多流的时候，流号，  != -1 表示多流
}
