/*
 * Carries one binary sample record with type code 206 and converts it to and from a message body.
 * LoadByBytes fills the public fields from a body laid out as fixed-width slots followed by a
 * variable image buffer, and toBytes writes the same fields back in the same order. The fixed part
 * is 194 bytes: a 32-byte ID, two 8-byte timestamps, two 1-byte formats, two 2-byte dimensions, an
 * 8-byte create time, two 64-byte text slots and a 4-byte buffer length. A body of N bytes can
 * therefore hold at most N-194 image bytes. WvpMessageHelper.ConvertToWvpMessage creates this
 * class for type 206 and calls LoadByBytes.
 */
package brirorio.wvp.messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import brirorio.helpermax.util.tools.CIOUtil;
import brirorio.helpermax.util.tools.Util;
import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpDataSampleDemo")
public class WvpDataSampleDemo extends WvpBinaryMessage {

	/**
	 * Kept as the raw 32-byte slot; toBytes writes the array back unchanged, so it must stay 32
	 * bytes for the layout to line up.
	 */
	@Fields(name = "ID",type="byte[]")
	public byte[] id;
	@Fields(name = "TimestampStart", type = "long")
	public long timestampStart;
	@Fields(name = "TimestampEnd", type = "long")
	public long timestampEnd;
	@Fields(name = "VideoFormat", type = "byte")
	public byte videoFormat;
	@Fields(name = "AudioFormat", type = "byte")
	public byte audioFormat;
	@Fields(name = "VideoWidth", type = "int")
	public int videoWidth;
	@Fields(name = "VideoHeight", type = "int")
	public int videoHeight;
	@Fields(name = "CreateTime", type = "long")
	public long createTime;
	/**
	 * Both text slots are stored as raw 64-byte arrays, with no decoding or trimming.
	 */
	@Fields(name = "DisplayTitle", type = "byte[]")
	public byte[] displayTitle;
	@Fields(name = "RecordUserLoginName", type = "byte[]")
	public byte[] recordUserLoginName;
	/**
	 * Declared length of data; toBytes writes this value and data separately, so they must agree
	 * for LoadByBytes to read the record back.
	 */
	@Fields(name = "ImageBufferLength", type = "int")
	public int imageBufferLength;
	public byte[] data;

	public WvpDataSampleDemo() {
		// Type code 206 is the value ConvertToWvpMessage switches on to create this class.
		super(206);
	}

	@Override
	public void LoadByBytes(byte[] msgBody) {
		// Each slot is read with readFully, so a body shorter than the fixed part raises
		// EOFException, which is caught below; fields read before that point stay set.
		DataInputStream restream =new DataInputStream(new ByteArrayInputStream(msgBody));
		try {
			byte[] tampID = new byte[32];
			restream.readFully(tampID,0,tampID.length);
			id =tampID;
			
			byte[] tampStart = new byte[8];
			restream.readFully(tampStart, 0, tampStart.length);
			timestampStart = Util.byteArrayToLong(tampStart);
			
			byte[] tampEnd = new byte[8];
			restream.readFully(tampEnd,0,tampEnd.length);
			timestampEnd =Util.byteArrayToLong(tampEnd);
			 
			videoFormat =restream.readByte();
		 
			audioFormat = restream.readByte();
			byte[] tampvWidth = new byte[2];
			restream.readFully(tampvWidth, 0, tampvWidth.length);
			// Width arrives as two bytes and is widened to int here; toBytes writes it back as
			// two bytes.
			videoWidth =(int)Util.byteArrayToShort(tampvWidth);
			
			byte[] tampvheight = new byte[2];
			restream.readFully(tampvheight,0,tampvheight.length);
			videoHeight = (int)Util.byteArrayToShort(tampvheight);
			
			byte[] tampTime = new byte[8];
			restream.readFully(tampTime,0,tampTime.length);
			createTime =Util.byteArrayToLong(tampTime);
			
			byte[] tampDT = new byte[64];
			restream.readFully(tampDT,0,tampDT.length);
			displayTitle = tampDT;
			
			byte[] tampUserName= new byte[64];
			restream.readFully(tampUserName,0,tampUserName.length );
			recordUserLoginName = tampUserName;
			
			byte[] tampImageLength = new byte[4];
			restream.readFully(tampImageLength, 0, tampImageLength.length);
			imageBufferLength = Util.byteArrayToInt(tampImageLength,0);
			// available() is the count of unread body bytes, so the buffer length must fit what is
			// left: a 200-byte body leaves 6, so 6 is accepted and 7 is rejected before any
			// allocation.
			if (imageBufferLength < 0 || imageBufferLength > restream.available()) {
				throw new IOException("Invalid image buffer length: " + imageBufferLength);
			}
		 
			byte[] tampData = new byte[imageBufferLength];
			restream.readFully(tampData,0,imageBufferLength);
			data = tampData;
			restream.close();
		} catch (IOException e) {
			// Errors are printed, not rethrown; the caller still gets the object with whatever
			// fields were filled.
			e.printStackTrace();
		}
	}
	

	@Override
	public byte[] toBytes() {
		// Stays null if writing fails, and that null is returned.
		byte[] buffer = null;
		try {
			ByteArrayOutputStream tos = new ByteArrayOutputStream();
			DataOutputStream stroutput = new DataOutputStream(tos);
			stroutput.write(id);
			CIOUtil.writeLong(stroutput, timestampStart);
			CIOUtil.writeLong(stroutput, timestampEnd);
			// DataOutputStream.write(int) writes only the low 8 bits, so each format takes one
			// byte, as LoadByBytes expects.
			stroutput.write(videoFormat);
			stroutput.write(audioFormat);
			// Width and height go into two-byte slots to match the two-byte reads in LoadByBytes.
			stroutput.write(Util.intToByteArray16(videoWidth));
			stroutput.write(Util.intToByteArray16(videoHeight));
			CIOUtil.writeLong(stroutput,createTime);
			stroutput.write(displayTitle);
			stroutput.write(recordUserLoginName);
			CIOUtil.writeInt(stroutput,imageBufferLength);
			// data is written whole, whatever imageBufferLength says, and it must be non-null.
			stroutput.write(data);
			stroutput.flush();
			
			buffer =tos.toByteArray();
			tos.close();
			
			return buffer;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

}
