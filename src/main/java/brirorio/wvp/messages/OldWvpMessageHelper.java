/*
 * Turns WVP wire messages into typed message objects. Each message is a 12-byte head followed by a
 * body, and WvpMessageHead supplies the body length and type code from that head. ReadMessage
 * takes both parts from a DataInputStream, while the byte[] overload cuts them from one buffer.
 * Both paths end in the type-code switch, which builds binary messages through LoadByBytes and XML
 * messages through WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import brirorio.helpermax.util.tools.ApplicationException;

/**
 * 消息转换器，从byte[] -> 消息对象
 */

public class OldWvpMessageHelper {

	/**
	 * 从流中读取消息并转换成消息对象
	 * @param is 输入流
	 * @return 消息对象
	 * @throws IOException 
	 */
	public static WvpMessage ReadMessage(DataInputStream is) throws IOException
	{
		byte[] headBuffer = new byte[12];
		// readFully blocks until all 12 head bytes arrive and throws EOFException if the stream
		// ends first, so the head is never parsed from a partial read.
		is.readFully(headBuffer);
		
		int blockLength =  WvpMessageHead.getMessageBodyLength(headBuffer);
		byte[] messageBlockBuffer = readBody(is, blockLength);
		
		int messageType = WvpMessageHead.getMessageType(headBuffer);
		WvpMessage message = ConvertToWvpMessage(messageType, messageBlockBuffer);
		
		return message;
	}

	/**
	 * Reads the body in chunks of at most 8192 bytes instead of allocating the declared length up
	 * front, so the buffer grows only as bytes actually arrive. For a length of 20000 the reads
	 * ask for 8192, 8192 and 3616 bytes, with extra rounds whenever read returns fewer.
	 */
	private static byte[] readBody(DataInputStream is, int length) throws IOException
	{
		// A negative length from the head is rejected; zero skips the loop and yields an empty
		// array.
		if (length < 0)
		{
			throw new IOException("Invalid message body length: " + length);
		}
		byte[] chunk = new byte[8192];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, chunk.length));
		int remaining = length;
		while (remaining > 0)
		{
			int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
			// read returns -1 when the stream ends before the declared length is reached, and that
			// surfaces as EOFException.
			if (n < 0)
			{
				throw new EOFException();
			}
			bos.write(chunk, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	/**
	 * Maps a type code to its message class and fills it from the body. Any code without a case
	 * returns null, so callers must check for it.
	 */
	public static WvpMessage ConvertToWvpMessage(int MessageType, byte[] messageBodyBytes) {
		WvpMessage currentMessage = null;
		switch(MessageType)
	    {
	    case 1://心跳
	    {
	        WvpDataHeartbeat heartbeat = new WvpDataHeartbeat ();
	    	heartbeat.LoadByBytes(messageBodyBytes);
	    	currentMessage = heartbeat;
	    }
	        break;
	    case 403://控制命令
	    	currentMessage = (WvpControlCommand)WvpXmlMessage.fromBytes( WvpControlCommand.class, messageBodyBytes);
	        break;
	    case 201://媒体采样
	    {
	    	WvpDataMediaSample mediaSample = new WvpDataMediaSample();
	    	mediaSample.LoadByBytes(messageBodyBytes);
	    	currentMessage = mediaSample;
	    }
	        break;
	    case 202://GPS
	    {
	    	WvpDataGps gps = new WvpDataGps ();
	    	gps.LoadByBytes(messageBodyBytes);
	    	currentMessage = gps;
	    }
	        break;
	    case 207://KV对
	    	currentMessage = (WvpDataKeyValue)WvpXmlMessage.fromBytes( WvpDataKeyValue.class, messageBodyBytes);
	        break;
	    case 205://文本
	    	currentMessage = (WvpDataText)WvpXmlMessage.fromBytes( WvpDataText.class, messageBodyBytes);
	        break;
	    case 206://媒体采样示例
	    {
	    	WvpDataSampleDemo sampleDemo = new WvpDataSampleDemo ();
	    	sampleDemo.LoadByBytes(messageBodyBytes);
	    	currentMessage = sampleDemo;
	    }
	        break;
	    case 210://块媒体采样
	    {
	    	WvpDataMediaSampleBlock sampleBlock = new WvpDataMediaSampleBlock ();
	    	sampleBlock.LoadByBytes(messageBodyBytes);
	    	currentMessage = sampleBlock;
	    }
	        break;
	    case 1004://节点连接回应
	    	currentMessage = (WvpMessage)WvpXmlMessage.fromBytes( WvpNodeConnectResponse.class, messageBodyBytes);
	        break;
	    case 1016://用户登录回应
	    	currentMessage = (WvpMessage)WvpXmlMessage.fromBytes( WvpUserLoginResponse.class, messageBodyBytes);
	        break;
	    case 1036://授权激活回应
	    	currentMessage = (WvpLicActResponse)WvpXmlMessage.fromBytes( WvpLicActResponse.class, messageBodyBytes);
            break;
	    case 1014://连接回应
	    	currentMessage = (WvpLinkResponse)WvpXmlMessage.fromBytes( WvpLinkResponse.class, messageBodyBytes);
	        break;
	    case 1012://获取资源回应
	    	currentMessage = (WvpGetResourceResponse)WvpXmlMessage.fromBytes( WvpGetResourceResponse.class, messageBodyBytes);
	        break;
	    case 1028://设置资源回应
	    	currentMessage = (WvpMessage)WvpXmlMessage.fromBytes( WvpSetResourceResponse.class, messageBodyBytes);
            break;
	    case 7://终止
        {
           WvpDataBye Bye = new WvpDataBye ();
           Bye.LoadByBytes(messageBodyBytes);
           currentMessage = Bye;
        }
        break;
	    }
		
		return currentMessage;
	}

	public static WvpMessage ConvertToWvpMessage(byte[] msgBuffer) throws ApplicationException
	{
		if (msgBuffer == null)
		{
			return null;
		}
		// msgBuffer must hold at least the 12 head bytes, or arraycopy throws
		// IndexOutOfBoundsException.
		byte[] headBytes = new byte[12];
		System.arraycopy(msgBuffer, 0, headBytes, 0, headBytes.length);
		WvpMessageHead msgHead = new WvpMessageHead(headBytes);
		int bodyLength = msgHead.getMessageBodyLength();
		// The body must fit in the bytes after the head, and bytes beyond it are ignored. With a
		// 40-byte buffer, lengths 0 to 28 pass and 29 throws.
		if (bodyLength < 0 || bodyLength > msgBuffer.length - headBytes.length)
		{
			throw new ApplicationException("Invalid message body length: " + bodyLength);
		}
		byte[] messageBodyBytes = new byte[bodyLength];
		System.arraycopy(msgBuffer, headBytes.length, messageBodyBytes, 0, messageBodyBytes.length);
		return ConvertToWvpMessage(msgHead.MessageType(), messageBodyBytes);
	}
}
