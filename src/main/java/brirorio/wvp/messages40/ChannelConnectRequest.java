/*
 * Asks for a channel connection, in which a terminal identifies itself by user ID, device type and
 * the session value the server handed back at login; it is built with base code 1003.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 信道连接请求（终端 or POC服务器）
 */
@Description(method = "CC")
public class ChannelConnectRequest extends WvpXmlMessage {
	@Fields(name = "UID", type = "String")
	public String userID;	//	|	终端用户ID
	
	@Fields(name = "S", type = "String")
	public String loginSession;		//|	登录时由服务器返回的会话值
	
	@Fields(name = "DT", type = "int")
	public int deviceType;	//	| | 设备类型
	
	/**
	 * The tag has no inline note here but uses the same T key as most other request types.
	 */
	@Fields(name = "T", type = "String")
	public String tag;
	
	public ChannelConnectRequest() {
		super(1003);
	}

	public static ChannelConnectRequest Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(ChannelConnectRequest.class, bodyBuffer);
	}
}
