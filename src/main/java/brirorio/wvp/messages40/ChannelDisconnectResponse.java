/*
 * Replies to a channel disconnect with an integer result code and the tag; it is built with base
 * code 1006 and parsed by the shared fromBytes helper.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 信道断开响应（终端 or POC服务器）
 */
@Description(method = "DCR")
public class ChannelDisconnectResponse extends WvpXmlMessage {
	/**
	 * There is no description field here, unlike the connect reply.
	 */
	@Fields(name = "R", type = "int")
	public int resultCode;

	@Fields(name = "T", type = "String")
	public String tag; // | | 消息标记（可选）

	public ChannelDisconnectResponse() {
		super(1006);
	}

	public static ChannelDisconnectResponse Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(ChannelDisconnectResponse.class, bodyBuffer);
	}
}
