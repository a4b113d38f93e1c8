/*
 * XML response with type code 1014, decoded by ConvertToWvpMessage through
 * WvpXmlMessage.fromBytes; its four string fields map to the elements SID, TID, R and D and start
 * out null.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 建立连接响应消息
 * 
 * <WvpLinkResponse>
 * <SID Type="String">源对象ID</SID>
 * <TID Type="String">目标对象ID</TID>
 * <R Type="String">建立连接的结果</R>
 * <D Type="String">建立连接的描述</D>
 * </WvpLinkResponse>
 */
@Description(method = "WvpLinkResponse")
public class WvpLinkResponse extends WvpXmlMessage {

	public WvpLinkResponse() {
		super(1014);
	}
	@Fields(name = "SID", type = "String")
	public String sourceID;
	@Fields(name = "TID", type = "String")
	public String targetID;
	@Fields(name = "R", type = "String")
	public String result;
	@Fields(name = "D", type = "String")
	public String description;
}
