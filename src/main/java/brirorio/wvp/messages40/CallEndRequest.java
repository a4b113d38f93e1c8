/*
 * Asks to end a call, carrying the call session ID and an optional tag, each tied by @Fields to a
 * short key; it is built with base code 1017.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 主叫方请求结束会话 <<--- 双向，终端App or 服务器
 */
@Description(method = "CE")
public class CallEndRequest extends WvpXmlMessage {

	@Fields(name = "CSI", type = "String")
	public String callSessionID; // 终端发起端必须传递的字段 |  | 通话会话ID

	@Fields(name = "T", type = "String")
	public String tag; // 终端发起端必须传递的字段 | | 消息标记（可选）

	public CallEndRequest() {
		super(1017);
	}

	/**
	 * Decodes a body buffer through the generic base parser, so no cast is needed on the result.
	 */
	public static CallEndRequest Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(CallEndRequest.class, bodyBuffer);
	}

}
