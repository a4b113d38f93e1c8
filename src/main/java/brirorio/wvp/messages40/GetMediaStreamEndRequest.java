/*
 * Asks to end or cancel a media stream, naming the stream ID and a tag; it is built with base code
 * 1061.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 获取媒体终端和取消请求 <<--- 服务器
 */
@Description(method = "GMSE")
public class GetMediaStreamEndRequest extends WvpXmlMessage {
	
	@Fields(name = "SID", type = "String")
	public String streamID;	//	| | 流ID

	/**
	 * Per the note, this carries the request code 1 or 2 rather than a free marker.
	 */
	@Fields(name = "TAG", type = "String")
	public String tag; //	| | 请求代码	1：取消 2：终端
	
	public GetMediaStreamEndRequest() {
		super(1061);
	}
	
	public static GetMediaStreamEndRequest Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(GetMediaStreamEndRequest.class, bodyBuffer);
	}
}
