/*
 * Replies to a device activation with a device ID, an integer result code and the tag; it is built
 * with base code 1054.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 设备激活响应 <<--- 双方：终端App or 服务器
 */
@Description(method = "DAR")
public class DeviceActiveResponse extends WvpXmlMessage {
	/**
	 * Uses the same DID key that DeviceStateReport uses.
	 */
	@Fields(name = "DID", type = "String")
	public String deviceID; // 设备ID

	@Fields(name = "R", type = "int")
	public int resultCode; // 响应代码

	@Fields(name = "T", type = "String")
	public String tag; // 消息标记（可选）

	public DeviceActiveResponse() {
		super(1054);
	}

	public static DeviceActiveResponse Create(byte[] bodyBuffer) {
		DeviceActiveResponse result = (DeviceActiveResponse) WvpXmlMessage.fromBytes(DeviceActiveResponse.class, bodyBuffer);
		return result;
	}

}
