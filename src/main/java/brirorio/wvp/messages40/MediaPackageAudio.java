/*
 * Packs and unpacks one audio frame per packet: one encode-type byte, a four-byte timestamp, then
 * the samples to the end of the buffer. The byte-array constructor runs checkPackage and then
 * loadByBytes to fill the fields. The static getters read the same offsets straight from a raw
 * buffer, and both ConvertToMediaSample forms produce a MediaSample with index 0.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.ApplicationException;
import brirorio.helpermax.util.tools.Util;

/**
 *	媒体数据包
 *
 *	语音数据结构
 *
 *	||offset
 *	序号从间隔
 *	|0	|8			audio encode type
 *	|8	|32			timestamp
 *	|40	|..			sample data
 *
 *	一包一帧，无序号
 */
public class MediaPackageAudio {
	public MediaPackageAudio(){
		super();
	}
	public MediaPackageAudio(byte[] packageBuffer) {
		// Only the encode type is checked, so a buffer shorter than five bytes with an accepted
		// type still passes and then fails inside loadByBytes.
		if(!checkPackage(packageBuffer)){
			try {
				throw new ApplicationException("Incorrect FEC Message format!");
			} catch (ApplicationException e) {
				// Callers get an IllegalArgumentException that keeps the ApplicationException as
				// its cause.
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
		loadByBytes(packageBuffer);
	}
	
	public byte[] ToBytes(){
		
        // The array is five header bytes plus the samples, so _sampleData must be set before this
        // is called.
        byte[] result = new byte[5+_sampleData.length];

		result[0] = (byte)_encodeType;
		
		System.arraycopy(Util.intToByteArray32(_timestamp), 0, result, 1, 4);
		System.arraycopy(_sampleData, 0, result, 5, _sampleData.length);
		return result;		
	}
	
	private void loadByBytes(byte[] packageBuffer){
        int offset = 0;
        _encodeType = packageBuffer[offset];
		offset+=1;

		byte[] timstampArray = new byte[4];
		System.arraycopy(packageBuffer, offset, timstampArray, 0, timstampArray.length);
		offset+=4;
		_timestamp = Util.bytesToInt32(timstampArray,0);

		_sampleData = new byte[packageBuffer.length - 5];
		System.arraycopy(packageBuffer, offset, _sampleData, 0, _sampleData.length);
	}
	
	
	///////////////////////////////////////////static methods ///////////////////////////////////////////////
	public static boolean checkPackage(byte[] packageBuffer){
		boolean result = false;
		try {
			int encodeType = getEncodeType(packageBuffer);
			// Only the listed encode types are accepted. An empty or null buffer throws inside
			// getEncodeType, and the catch turns that into false.
			switch(encodeType){
			case 3:
			case 5:
			case 20:
			case 29:
			case 30:
			case 31:
			case 32:
			case 34:
			case 35:
				result = true;
				break;
			}
		} catch (Exception e) {
		}
		return  result;
	}
	
	public static int getEncodeType(byte[] packageBuffer){
		// The value is read as a signed byte, so stored values from 128 to 255 come back negative.
		return packageBuffer[0];
	}

	public static int getTimestamp(byte[] packageBuffer){
		return Util.byteArrayToInt(packageBuffer,1);
	}
	
	public static byte[] getSampleData(byte[] packageBuffer){
		
		byte[] result = new byte[packageBuffer.length - 5];
		System.arraycopy(packageBuffer, 5, result, 0, result.length);
		return result;
	}
	
	public static MediaSample ConvertToMediaSample(byte[] packageBuffer){
		MediaSample ms = new MediaSample();
		ms._index = 0;
		ms._encodeType = getEncodeType(packageBuffer);
		ms._timestamp = getTimestamp(packageBuffer);
		ms._sampleData = getSampleData(packageBuffer);
		return ms;
	}


	public  MediaSample ConvertToMediaSample(){
		MediaSample ms = new MediaSample();
		ms._index = 0;
		ms._encodeType = this._encodeType;
		ms._timestamp = this._timestamp;
		// This shares this object's sample array, whereas the static form copies the samples out
		// of the buffer.
		ms._sampleData = this._sampleData;
		return ms;
	}

    public int _encodeType;
    public int _timestamp = 0;
    public byte[] _sampleData = null;
}
