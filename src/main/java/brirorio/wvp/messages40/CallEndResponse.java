/*
 * Answers a call-end request by echoing its session ID and tag and adding an integer result code;
 * it is built with base code 1018.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 被叫方结束会话响应 <<--- 双向，终端App or 服务器
 */
@Description(method = "CER")
public class CallEndResponse extends WvpXmlMessage {

	@Fields(name = "CSI", type = "String")
	public String callSessionID; // 请求必须传递的字段 | | 通话会话ID

	@Fields(name = "T", type = "String")
	public String tag; // 请求必须传递的字段 | | 消息标记（可选）

	/**
	 * The result code is the only int field here, while CSI and T stay strings.
	 */
	@Fields(name = "R", type = "int")
	public int resultCode; // 请求必须传递的字段｜响应代码

	public CallEndResponse() {
		super(1018);
	}

	public static CallEndResponse Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(CallEndResponse.class, bodyBuffer);
	}

}
