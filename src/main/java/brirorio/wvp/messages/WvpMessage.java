/*
 * Base of every message: it holds the type code and frames a subclass's body with a 12-byte
 * header. toFullMessageBytes takes the body from the subclass's toBytes, builds a WvpMessageHead
 * from the body length, the type and a session ID, and joins header and body through
 * comboHeadBody. splitHeadBody does the reverse on a framed buffer.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.BasicType;

public abstract class WvpMessage extends BasicType {
	 
	/**
	 * Set once by the constructor from the subclass's code and copied into each header built.
	 */
	public int messageType = 0;

	public byte[] message;
	private int _headSession =0;
	private byte[] messageHeader;
	
	public  WvpMessage(int messageTye){
		this.messageType = messageTye;
	}
	 
	public abstract byte[] toBytes();

	 /**
	  * Puts session 0 in the header; the overload below takes the session from the caller.
	  */
	 public  byte[] toFullMessageBytes(){
		 
		 byte[] messageBodyBuffer = this.toBytes();
		 this.message  = new byte[messageBodyBuffer.length + WvpMessageHead.WVP_MSG_HEAD_LENGTH];
		 WvpMessageHead headDate = new  WvpMessageHead( messageBodyBuffer.length,messageType,0);
		 byte[] msgBuffer = this.comboHeadBody(headDate, messageBodyBuffer);
		 return msgBuffer;
	 }
	
	public byte[] toFullMessageBytes(int sessionId){
		 
		 byte[] messageBodyBuffer = this.toBytes();
		 this.message  = new byte[messageBodyBuffer.length + WvpMessageHead.WVP_MSG_HEAD_LENGTH];
		
		 WvpMessageHead headDate = new  WvpMessageHead( messageBodyBuffer.length,messageType,sessionId);
		 
		 byte[] msgBuffer = this.comboHeadBody(headDate, messageBodyBuffer);
		 return msgBuffer;
	 }
	
	/**
	 *  组装头和体
	 * @param headData 消息头
	 * @param bodyData 消息体
	 * @return 完整消息包
	 */
	public byte[] comboHeadBody(WvpMessageHead headData,byte[] bodyData){
		// Keeps the header just built in a private field, as well as copying it into the result.
		messageHeader = headData.getMsgHead();
		// The result is 12 plus the body length: a 20-byte body gives a 32-byte packet, with the
		// body starting at index 12.
		byte[] result = new byte[bodyData.length + WvpMessageHead.WVP_MSG_HEAD_LENGTH];
		System.arraycopy(messageHeader, 0, result, 0, WvpMessageHead.WVP_MSG_HEAD_LENGTH);
		System.arraycopy(bodyData, 0, result, WvpMessageHead.WVP_MSG_HEAD_LENGTH,bodyData.length);
		return result;
	}
	
	/**
	 * 从消息中获取 头消息 和 体消息
	 * @param msgBuffer 完整消息
	 * @param headData 头消息
	 * @param bodyData 体消息
	 */
	static public void splitHeadBody(byte[] msgBuffer,byte[] headData,byte[] bodyData){
		
		// The length is read from bytes 8 to 11 of msgBuffer and must fit in what follows the
		// header; the caller's headData must hold at least 12 bytes, and bodyData at least that
		// length.
		int bodyLength = WvpMessageHead.getMessageBodyLength(msgBuffer);
		if (bodyLength < 0 || bodyLength > msgBuffer.length - WvpMessageHead.WVP_MSG_HEAD_LENGTH) {
			throw new IllegalArgumentException("Invalid message body length: " + bodyLength);
		}
		  // The arrays the caller passed in are filled from msgBuffer.
		  System.arraycopy(msgBuffer, 0, headData, 0, WvpMessageHead.WVP_MSG_HEAD_LENGTH);
		  System.arraycopy(msgBuffer, WvpMessageHead.WVP_MSG_HEAD_LENGTH, bodyData, 0, bodyLength);
		  
	}
	
	public static WvpMessage FromBytes(int msgType,byte[] messageBody)
    {
        return null;
    }
}
