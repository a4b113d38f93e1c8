/*
 * Replies to a stream start request with the service address and port, the stream ID, a result
 * code and the tag; it is built with base code 1060.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 获取媒体服务进行推流请求的响应 <<--- 服务器
 */
@Description(method = "GMSSR")
public class GetMediaStreamStartResponse extends WvpXmlMessage {
	
	/**
	 * Address and port are separate fields, SA as a string and SP as an int, rather than one
	 * host:port value.
	 */
	@Fields(name = "SA", type = "String")
	public String serviceAddress; //	| | 服务IP地址

	@Fields(name = "SP", type = "int")
	public int servicePort; //	    | | 服务端口

	@Fields(name = "SID", type = "String")
	public String streamID;	//	    | | 流ID

	@Fields(name = "R", type = "int")
	public int resultCode;	//	    | | 响应代码，参考代码定义表
	
	@Fields(name = "TAG", type = "String")
	public String tag; //	    | | 消息标记（可选）
	
	public GetMediaStreamStartResponse() {
		super(1060);
	}
	
	public static GetMediaStreamStartResponse Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(GetMediaStreamStartResponse.class, bodyBuffer);
	}

	

}
