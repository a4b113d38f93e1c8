/*
 * Starts a call from the caller's side, naming the source user, the target user, the target device
 * type and the call type. It also carries a session ID that the caller generates, and the same CSI
 * key appears in the start response and in the end request and response. It is built with base
 * code 1013 and decoded by the generic base parser.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 主叫方发起通话请求 <<--- 请求方：终端App or 服务器
 */
@Description(method = "CS")
public class CallStartRequest extends WvpXmlMessage {
	
	/**
	 * Expected in the form UID:DeviceID, so the value itself contains a colon.
	 */
	@Fields(name = "SUID", type = "String")
	public String sourceUserID; //	请求必须传递的字段 | | 请求方用户id, <UID>:<DeviceID>
	
	@Fields(name = "SUDN", type = "String")
	public String sourceUserDisplayName; //	        | | 请求方用户名

	@Fields(name = "TUID", type = "String")
	public String targetUserID; //	请求必须传递的字段 | | 呼叫目标用户（私呼）

	@Fields(name = "TDT", type = "int")
	public int targetDeviceType; //	请求必须传递的字段 | | 呼叫的目标设备类型
	
	@Fields(name = "CT", type = "int")
	public int callType; // | | 呼叫类型（CallTypeEnum类）
	
	@Fields(name = "CSI", type = "String")
	public String callSessionID; //	请求必须传递的字段 | | 通话会话ID，发起端生成，唯一标识该次通话过程

	@Fields(name = "T", type = "String")
	public String tag; //	                | | 消息标记（可选）
	

	public CallStartRequest() {
		super(1013);
	}

	public static CallStartRequest Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(CallStartRequest.class, bodyBuffer);
	}

}
