/*
 * Replies to a channel connect with an integer result code, a free-text description and the tag;
 * it is decoded through the same generic base parser as the request and built with base code 1004.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 信道连接响应（终端 or POC服务器）
 */
@Description(method = "CCR")
public class ChannelConnectResponse extends WvpXmlMessage  {

	@Fields(name = "R", type = "int")
	public int resultCode;

	/**
	 * Gives the text counterpart to the integer result code, keyed D.
	 */
	@Fields(name = "D", type = "String")
	public String description;

	@Fields(name = "T", type = "String")
	public String tag;

	public ChannelConnectResponse() {
		super(1004);
	}

	public static ChannelConnectResponse Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(ChannelConnectResponse.class, bodyBuffer);
	}
}
