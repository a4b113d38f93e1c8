/*
 * Closes a connection: holds a single P parameter, is built with base code 7, and is decoded from
 * a body buffer by the shared WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * Notice：POC系统的所有断链行为均可用此消息关闭连接
 */
@Description(method = "BYE")
public class Bye extends WvpXmlMessage {

	@Fields(name = "P", type = "String")
	public String param; // 参数：目前为组播IP地址和端口，以冒号分隔

	public Bye() {
		super(7);
	}

	public static Bye Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(Bye.class, bodyBuffer);
	}

}
