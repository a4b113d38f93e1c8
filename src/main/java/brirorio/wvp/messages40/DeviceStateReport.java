/*
 * Reports a terminal's state with battery level, device ID, network type and operator name; per
 * the class note no server reply is expected, and it is built with base code 4.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 设备状态报告
 * Notice：终端设备上报状态目前不需服务器回复
 */
@Description(method = "DSR")
public class DeviceStateReport extends WvpXmlMessage {

	/**
	 * A fraction, so a value of 0.5 means half charge, not 0.5 percent.
	 */
	@Fields(name = "B", type = "float")
	public float battery; //   | | 电池：0-1.0

	@Fields(name = "DID", type = "String")
	public String deviceID; //  | | 设备ID

	@Fields(name = "NT", type = "int")
	public int networkType; //  | | 网络类型

	@Fields(name = "ON", type = "String")
	public String operatorName; //  | | 运行商名字，比如：CHN-UNICOM

	public DeviceStateReport() {
		super(4);
	}

	public static DeviceStateReport Create(byte[] bodyBuffer) {
		return WvpXmlMessage.fromBytes(DeviceStateReport.class, bodyBuffer);
	}

}
