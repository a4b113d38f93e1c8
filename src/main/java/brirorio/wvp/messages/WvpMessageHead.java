/*
 * Holds the 12-byte header that frames each message and reads fields out of it. The layout is a
 * two-byte marker at 0-1, bytes 2-3 left zero, a 16-bit session at 4-5, a 16-bit type at 6-7 and a
 * 32-bit body length at 8-11. Instances are built either from values for sending or from bytes,
 * which are first checked for the marker. The static helpers read the same offsets straight from a
 * raw array or a stream.
 */
package brirorio.wvp.messages;

import java.io.DataInputStream;
import java.io.IOException;

import brirorio.helpermax.util.tools.ApplicationException;
import brirorio.helpermax.util.tools.Util;

public class WvpMessageHead {

	/**
	 * 消息头长度
	 */
	public static final int  WVP_MSG_HEAD_LENGTH = 12;
	
	
	/**
	 * Offset just past the header; the length field sits 4 bytes before it, at 8.
	 */
	public static final int WVP_MSG_BODY_OFFSET = 12;
		
	public static final byte[] WVP_MSG_HEADDEFINITION_BUFFER = { 0x57,0x32 };
	
	public  int SessionID(){
	 	    return  Util.bytesToInt16(_Bytes,4);
	}
	
	public  int MessageType(){
		return Util.bytesToInt16(_Bytes,6 );
	}
	
	public int getMessageBodyLength(){
		return  Util.bytesToInt32(_Bytes,8);
	}
	
	
	/**
	 * Starts with the marker in place, so the value constructor only needs to fill offsets 4 to
	 * 11.
	 */
	private byte[] _Bytes = { 0x57,0x32,0x00,0x00,
			0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	
	
	public WvpMessageHead( int messageBodyLength, int messageType, int sessionId) {
		System.arraycopy(Util.intToByteArray16(sessionId), 0, _Bytes, 4, 2);
		System.arraycopy(Util.intToByteArray16(messageType), 0, _Bytes, 6, 2);
		System.arraycopy(Util.intToByteArray32(messageBodyLength), 0, _Bytes, 8, 4);
	}
	
 
	/**
	 * If the read fails an ApplicationException is thrown; otherwise the marker check runs on the
	 * bytes read.
	 */
	public WvpMessageHead(DataInputStream stream) throws ApplicationException{ 
		try {
			stream.readFully(_Bytes,0, WvpMessageHead.WVP_MSG_HEAD_LENGTH);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ApplicationException("非法的Wvp消息数据");
		}
			if (!CheckMessageHead(_Bytes))
			{
				throw new ApplicationException("非法的Wvp消息数据");
			}
		
	}
	
	
	/**
	 * Keeps the caller's array itself rather than a copy, so later changes on either side are
	 * shared.
	 */
	public WvpMessageHead(byte[] msgHead) throws ApplicationException{
		if (!CheckMessageHead(msgHead))
		{
			throw new ApplicationException("非法的Wvp消息数据");
		} 
		
		_Bytes = msgHead;
	}
	
	
	public  byte[] getMsgHead()
	{
	    return _Bytes;   
	}
	
	
	public  static boolean CheckMessageHead(byte[] msgHead){
		boolean blresult = true;
		
		// Null or short input fails here, before the marker bytes are indexed.
		if (msgHead == null || msgHead.length < WVP_MSG_HEAD_LENGTH)
        {
            return false;
        }
		
        if (msgHead[0] != WVP_MSG_HEADDEFINITION_BUFFER[0] ||
            msgHead[1] != WVP_MSG_HEADDEFINITION_BUFFER[1])
        {
            return false;
        }

       return blresult;
	}
	
	public static int getMessageBodyLength(byte[] head){
		return Util.bytesToInt32(head,WVP_MSG_BODY_OFFSET-4);
	} 
	
	
	public static int GetMessageBodyLength(DataInputStream stream, long stramOffset) throws IOException {
		byte[] bodyLengthBuffer  = new byte[4];

		// The length field is 8 bytes into the header, so a header at stream offset 0 means
		// skipping 8 bytes; the skip counts from the stream's current position.
		int startOffset= (int) stramOffset + WVP_MSG_BODY_OFFSET-4;
		
		// skip to the body length field, then read it into the buffer
		stream.skipBytes(startOffset);
		stream.readFully(bodyLengthBuffer,0,bodyLengthBuffer.length);
		return Util.bytesToInt32(bodyLengthBuffer,0);
	}
	
	public static int getMessageType(byte[] head){ 
 		return Util.bytesToInt16( head, 6);
	}

	public static short getSessionId(byte[] head)
	{
		// The cast turns values above 32767 into negatives; for example, 40000 becomes -25536.
		return (short)Util.bytesToInt16( head , 4);  
	}
}
