package brirorio.wvp.lanmessage;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.wvp.messages40.WvpXmlMessage;

/**
 * 局域网主机的设备发现广播
 */
@Description(method = "DBQ")
public class DeviceBroadcastRequest extends WvpXmlMessage {
    public DeviceBroadcastRequest() {
        super(10001);
    }

    public static DeviceBroadcastRequest Create(byte[] buffer) {
        return WvpXmlMessage.fromBytes(DeviceBroadcastRequest.class, buffer);
    }
}
