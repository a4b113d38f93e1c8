/*
 * Asks for meeting information, in either direction between server and terminal, naming a meeting
 * ID and a tag; it is built with base code 1077.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 获取会议信息请求 <<--- 双向，服务器 or 终端App
 */
@Description(method = "GMI")
public class GetMeetingInfoRequest extends WvpXmlMessage  {
	
	@Fields(name = "MID", type = "String")
	public String meetingID; //	请求必须传递的字段 | | <SessionID>: 请求的会议ID，其中预定会议ID类型：MEETING
	
	@Fields(name = "T", type = "String")
	public String tag; //	     | | 请求会议信息的请求代码

	public GetMeetingInfoRequest() {
		super(1077);
	}
	
	/**
	 * Decodes the same generic way as every other message type here.
	 */
	public static GetMeetingInfoRequest Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(GetMeetingInfoRequest.class, bodyBuffer);
	}
}
