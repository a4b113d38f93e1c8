/*
 * Asks to activate a device, describing the terminal by name, model, hardware ID, device type,
 * position, app name and version, and operating system. It is built with base code 1053 and
 * decoded by the generic base parser, and the matching DAR reply carries a device ID back.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 设备激活请求 <<--- 双向，服务器 or 终端App
 */
@Description(method = "DA")
public class DeviceActiveRequest extends WvpXmlMessage {

	@Fields(name = "DN", type = "String")
	public String deviceName; // 设备名称

	@Fields(name = "DM", type = "String")
	public String deviceModel; // 设备型号

	@Fields(name = "HID", type = "String")
	public String hardwareID; //  终端硬件 ID；比如说 IMEI, 公网 IP 地址，CPU ID 等

	@Fields(name = "DT", type = "int")
	public int deviceType; //  设备类型（DeviceTypeEnum类）

	/**
	 * Latitude and longitude are the only double fields among these message types.
	 */
	@Fields(name = "LAT", type = "double")
	public double latitude; //  纬度

	@Fields(name = "LON", type = "double")
	public double longitude; //  经度

	@Fields(name = "APPN", type = "String")
	public String appName; //  应用名称

	@Fields(name = "APPV", type = "String")
	public String appVersion; //  应用程序版本

	@Fields(name = "OS", type = "String")
	public String operatingSystem; //  操作系统名称

	@Fields(name = "T", type = "String")
	public String tag; //  消息标记（可选）

	public DeviceActiveRequest() {
		super(1053);
	}

	/**
	 * The result is held in a local before it is returned, which behaves the same as the one-line
	 * Create methods of the other messages.
	 */
	public static DeviceActiveRequest Create(byte[] bodyBuffer) {
		DeviceActiveRequest result = (DeviceActiveRequest) WvpXmlMessage.fromBytes(DeviceActiveRequest.class, bodyBuffer);
		return result;
	}

}
