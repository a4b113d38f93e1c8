/*
 * Declares a response message whose stream ID, result code and optional tag are mapped to XML
 * fields by annotations, and builds one from a received body.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 获取媒体终端和取消响应 <<--- 服务器
 */
@Description(method = "GMSER")
public class GetMediaStreamEndResponse extends WvpXmlMessage {

	@Fields(name = "SID", type = "String")
	public String streamID; // | | 流媒体 ID

	@Fields(name = "R", type = "int")
	public int resultCode; // | | 响应代码，参考代码定义表
	
	@Fields(name = "TAG", type = "String")
	public String tag; // | | 消息标记（可选）
	
	public GetMediaStreamEndResponse() {
		super(1062);
	}
	
	/**
	 * Hands this class to the shared fromBytes parser, which fills the annotated fields from the
	 * body bytes.
	 */
	public static GetMediaStreamEndResponse Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(GetMediaStreamEndResponse.class, bodyBuffer);
	}	
	
}
