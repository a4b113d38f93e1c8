/*
 * XML response with type code 1036 under the root name WLARsp, decoded by ConvertToWvpMessage
 * through WvpXmlMessage.fromBytes; its fields use the short element names IS, BC and P.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 激活码激活结果响应消息
 * <WLARsp>
	<IS Type="boolean">是否成功</IS>
	<BC Type="String">位码</BC>
	<P Type="String">激活码参数</P>
</WLARsp>
 */
@Description(method = "WLARsp")
public class WvpLicActResponse extends WvpXmlMessage {

	public WvpLicActResponse() {
		super(1036);
	}

	@Fields(name = "IS", type = "boolean")
	public boolean IsSuccessful;
	@Fields(name = "BC", type = "String")
	public String BaseCode;
	@Fields(name = "P", type = "String")
	public String Param;
}
