/*
 * Turns wire bytes into typed message objects. ReadMessage takes one framed message from a stream,
 * while the byte-array ConvertToWvpMessage takes one from a buffer after checking the header
 * marker and the length. Both pass the type code and body to the switch-based ConvertToWvpMessage,
 * which builds the matching class. Binary message types are created directly and filled with
 * LoadByBytes, while XML types go through WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import brirorio.helpermax.util.tools.ApplicationException;

public class WvpMessageHelper {

	public static WvpMessage ReadMessage(DataInputStream stream) throws IOException {  
		byte[] headBuffer = new byte[WvpMessageHead.WVP_MSG_HEAD_LENGTH];
	 
		// readFully blocks until all 12 header bytes arrive, or throws EOFException at end of
		// stream.
		stream.readFully(headBuffer);
		int messageLength = WvpMessageHead.getMessageBodyLength(headBuffer);
		// Only a negative length is refused here; larger ones are bounded by readBody, which
		// allocates memory as data arrives.
		if (messageLength < 0) {
			throw new IOException("Invalid message body length: " + messageLength);
		}
		byte[] bodyBuffer = readBody(stream, messageLength);
		
		return ConvertToWvpMessage(WvpMessageHead.getMessageType(headBuffer) ,bodyBuffer );
	}

	private static byte[] readBody(DataInputStream stream, int length) throws IOException {
		// Reading in 8192-byte chunks makes memory grow with the bytes actually received, not with
		// the declared length; a length of 20000 is read as 8192, 8192 and 3616 bytes, or in
		// smaller pieces if the stream returns less per call.
		ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int read = stream.read(chunk, 0, Math.min(remaining, chunk.length));
			// End of stream before all the bytes arrive ends the read with EOFException instead of
			// returning a short body.
			if (read < 0) {
				throw new EOFException();
			}
			body.write(chunk, 0, read);
			remaining -= read;
		}
		return body.toByteArray();
	}
	
	public static WvpMessage ConvertToWvpMessage(int messageType, byte[] bodyBuffer)
  {
      // Returned as null when no case matches the type code, so callers must handle null.
      WvpMessage result = null;

      switch (messageType)
      {
          case 1:
              //心跳
              result = new WvpDataHeartbeat();
              ((WvpDataHeartbeat)result).LoadByBytes(bodyBuffer);
              break;
          case 7:
              //媒体中断数据
              result = new WvpDataBye();
              ((WvpDataBye)result).LoadByBytes(bodyBuffer);
              break;
          case 201:
              //媒体采样数据
              result = new WvpDataMediaSample();
              ((WvpDataMediaSample)result).LoadByBytes(bodyBuffer);
              break;
          case 202:
              //GPS数据
              result = new WvpDataGps();
              ((WvpDataGps)result).LoadByBytes(bodyBuffer);
              break;
          case 205:
              //文字消息数据
              result = (WvpMessage) WvpXmlMessage.fromBytes(WvpDataText.class, bodyBuffer);
              break;
          case 206:
              //虚拟图形数据
              {
                  // Type 206 bodies are binary and are parsed field by field in LoadByBytes.
                  WvpDataSampleDemo wvpDataObject = new WvpDataSampleDemo();
                  wvpDataObject.LoadByBytes(bodyBuffer);
                  result = wvpDataObject;
              }
              break;
          case 207:
              //键值对数据
              result = (WvpDataKeyValue) WvpXmlMessage.fromBytes(WvpDataKeyValue.class, bodyBuffer);
              break;
          case 210:
              //媒体采样数据块
              result = new WvpDataMediaSampleBlock();
              ((WvpDataMediaSampleBlock)result).LoadByBytes(bodyBuffer);
              break;
          case 403:
              //控制命令
              result = (WvpControlCommand) WvpXmlMessage.fromBytes(WvpControlCommand.class, bodyBuffer);
              break;
          case 1004:
              //节点注册回复
              result = (WvpMessage) WvpXmlMessage.fromBytes(WvpNodeConnectResponse.class, bodyBuffer);
              break;
          case 1016:
              //用户登录响应消息
              result = (WvpMessage) WvpXmlMessage.fromBytes(WvpUserLoginResponse.class, bodyBuffer);
              break;
           
          case 1012:
              //查询对象请求响应
              result = (WvpGetResourceResponse) WvpXmlMessage.fromBytes(WvpGetResourceResponse.class, bodyBuffer);
              break;
           
          case 1014:
              //建连请求应答
              result = (WvpLinkResponse) WvpXmlMessage.fromBytes(  WvpLinkResponse.class, bodyBuffer);
              break;
           
          case 1028:
              //服务器配置信息响应 
              result = (WvpMessage) WvpXmlMessage.fromBytes(WvpSetResourceResponse.class, bodyBuffer);
              break;
          case 1036:
        	  result = (WvpLicActResponse) WvpXmlMessage.fromBytes(WvpLicActResponse.class, bodyBuffer);
              break;
          case 1037:
        	  result = (WVP2PRequest) WvpXmlMessage.fromBytes(WVP2PRequest.class, bodyBuffer);
              break;
           
          case 1038:
        	  result = (WVP2PResponse) WvpXmlMessage.fromBytes(WVP2PResponse.class, bodyBuffer);
              break; 
          default:
              //未知消息
              break;
      }

      return result;
  }
	
	 public static WvpMessage ConvertToWvpMessage(byte[] msgBuffer) throws ApplicationException
     {
         // A null buffer gives null instead of an exception.
         if (msgBuffer == null)
             return null;
        
         //从msgBuffer中获取头消息
         byte[] headBuffer  = new byte[WvpMessageHead.WVP_MSG_HEAD_LENGTH];
         if (msgBuffer.length < headBuffer.length)
         {
             throw new ApplicationException("非法的Wvp消息数据");
         }
         System.arraycopy(msgBuffer, 0, headBuffer, 0, headBuffer.length) ;
          
         
         //根据头消息 判断体消息类型
         WvpMessageHead wvpMessageHead = new WvpMessageHead(headBuffer);
         int bodyLength = wvpMessageHead.getMessageBodyLength();
         // The declared length must fit in the bytes after the header: a 30-byte buffer accepts
         // lengths up to 18, and any bytes beyond the declared body are ignored.
         if (bodyLength < 0 || bodyLength > msgBuffer.length - headBuffer.length)
         {
             throw new ApplicationException("非法的Wvp消息数据");
         }
         byte[] bodyBuffer = new byte[bodyLength];
         
         //解析体消息
         System.arraycopy(msgBuffer, headBuffer.length, bodyBuffer, 0, bodyBuffer.length) ;
        
         return ConvertToWvpMessage(wvpMessageHead.MessageType(), bodyBuffer);
     }
}
