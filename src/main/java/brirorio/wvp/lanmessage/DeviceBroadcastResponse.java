package brirorio.wvp.lanmessage;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;
import brirorio.wvp.messages40.WvpXmlMessage;

/**
 * 设备对发现广播的回应：地址、版本、系统、名称和电量
 */
@Description(method = "DBS")
public class DeviceBroadcastResponse extends WvpXmlMessage {

    @Fields(name = "IP", type = "String")
    public String deviceIp;

    @Fields(name = "AV", type = "String")
    public String appVersion;

    @Fields(name = "OS", type = "String")
    public String operatingSystem;

    @Fields(name = "DN", type = "String")
    public String deviceName;

    @Fields(name = "B", type = "int")
    public int battery;

    public DeviceBroadcastResponse() {
        super(10002);
    }

    public static DeviceBroadcastResponse Create(byte[] buffer) {
        return WvpXmlMessage.fromBytes(DeviceBroadcastResponse.class, buffer);
    }
}
