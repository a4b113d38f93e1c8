/*
 * Answers a call-start request, linking back to it through the CSI session ID and tag and
 * reporting an integer result code; it is built with base code 1014.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 主叫方发起通话响应 <<--- 响应方：终端App or 服务器
 */
@Description(method = "CSR")
public class CallStartResponse extends WvpXmlMessage {
	
	@Fields(name = "CSI", type = "String")
	public String callSessionID; //	请求必须传递的字段 | | 通话会话ID

	@Fields(name = "T", type = "String")
	public String tag; //	            请求必须传递的字段| | 消息标记（可选）

	/**
	 * The values are defined in an external code table, not in this class.
	 */
	@Fields(name = "R", type = "int")
	public int resultCode; //	        请求必须传递的字段|响应代码，参考代码定义表

	public CallStartResponse() {
		super(1014);
	}

	public static CallStartResponse Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(CallStartResponse.class, bodyBuffer);
	}

}
