/*
 * Asks for a channel disconnect, with the P string as its only payload; that colon-separated
 * parameter list is left unparsed by this class, which is built with base code 1005.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 信道断开请求（终端 or POC服务器）
 */
@Description(method = "DC")
public class ChannelDisconnectRequest extends WvpXmlMessage {
	@Fields(name = "P", type = "String")
	public String params; // 参数：以冒号分隔

	public ChannelDisconnectRequest() {
		super(1005);
	}

	public static ChannelDisconnectRequest Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(ChannelDisconnectRequest.class, bodyBuffer);
	}

}
