/*
 * Frames one picture as an encode-type byte, a four-byte sample length and the sample bytes.
 * ToBytes writes that layout from the fields. CheckPackage accepts only the listed types with a
 * total length of exactly five plus the declared length. The static getters and
 * ConvertToMediaPackagePictrue read the same offsets from a raw buffer.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.Util;

/**
 *  图片数据结构
 *
 *	||offset
 *	序号从间隔
 *	|0	|8			pictrue encode type
 *	|8	|32			smple data lenth
 *	|40	|..			sample data
 *
 */
public class MediaPackagePictrue {
	public byte[] ToBytes(){
		int offset = 0;
		byte[] result = new byte[5+sampleData.length];

		result[offset] = (byte)encodeType;
		offset+=1;

		System.arraycopy(Util.intToByteArray32(sampleData.length), 0, result, offset, 4);
		offset+=4;

		// For 3 sample bytes of type 10 the result is 8 bytes, with the length 3 stored in bytes 1
		// to 4.
		if(sampleData.length>0){
			System.arraycopy(sampleData, 0, result, offset, sampleData.length);
		}		
		return result;		
	}
	

	public static boolean CheckPackage(byte[] packageBuffer){
		boolean result = false;
		
		try {
			switch(getEncodeType(packageBuffer)){
			case 10:
			case 11:
			case 12:
				result = packageBuffer.length == 5+getSampleDataLength(packageBuffer);
				break;
			}
		} catch (Exception e) {
		}
		return  result;
	}
	
	public static int getEncodeType(byte[] packageBuffer){
		return packageBuffer[0];
	}

	public static int getSampleDataLength(byte[] packageBuffer){
		return Util.byteArrayToInt(packageBuffer,1);
	}

	public static byte[] getSampleData(byte[] packageBuffer){
		int dataLength = getSampleDataLength(packageBuffer);

		byte[] result = null;
		// A declared length of zero or less returns null rather than an empty array, so the
		// converted object's sampleData is null then.
		if(dataLength>0){
			result = new byte[dataLength];
			System.arraycopy(packageBuffer, 5, result, 0, result.length);
		}
		return result;
	}
	
	public static MediaPackagePictrue ConvertToMediaPackagePictrue(byte[] packageBuffer){
		MediaPackagePictrue pictrue =  new MediaPackagePictrue();
		pictrue.encodeType = getEncodeType(packageBuffer);
		pictrue.sampleData = getSampleData(packageBuffer);
		return pictrue;
	}
	
	public int encodeType;
	public byte[] sampleData = null;
}
