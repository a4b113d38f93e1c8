/*
 * Asks the media service to start a push stream for one terminal, given by its device type and
 * user ID; it is built with base code 1059.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 获取媒体服务对指定终端进行推流操作，需要经过请求指令 <<--- 服务器
 */
@Description(method = "GMSS")
public class GetMediaStreamStartRequest extends WvpXmlMessage {
	
	@Fields(name = "DT", type = "int")
	public int deviceType;	//	    | | 推送的设备类型

	/**
	 * Uses the same SUID key as CallStartRequest, here naming the device to push from.
	 */
	@Fields(name = "SUID", type = "String")
	public String sourceUserID; //	| | 推送的设备ID

	@Fields(name = "TAG", type = "String")
	public String tag; //	| | 消息标记
	
	public GetMediaStreamStartRequest() {
		super(1059);
	}
	
	public static GetMediaStreamStartRequest Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(GetMediaStreamStartRequest.class, bodyBuffer);
	}
}
