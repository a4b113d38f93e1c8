package brirorio.wvp.lanmessage;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;
import brirorio.wvp.messages40.WvpXmlMessage;

/**
 * 设备电量变化通知
 */
@Description(method = "DSC")
public class DeviceStateChangeMsg extends WvpXmlMessage {

    @Fields(name = "DN", type = "String")
    public String deviceName;

    @Fields(name = "B", type = "int")
    public int battery;

    public DeviceStateChangeMsg() {
        super(10005);
    }

    public static DeviceStateChangeMsg Create(byte[] buffer) {
        return WvpXmlMessage.fromBytes(DeviceStateChangeMsg.class, buffer);
    }
}
