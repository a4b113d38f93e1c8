/*
 * Field-less heartbeat request marked "HBR" that passes 12 to WvpXmlMessage and decodes through
 * fromBytes, paired with HeartbeatResponse at 13.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;

@Description(method = "HBR")
public class HeartbeatRequest extends WvpXmlMessage {

    public HeartbeatRequest() {
        super(12);
    }

    public static HeartbeatRequest Create(byte[] buffer) {
        HeartbeatRequest msg = WvpXmlMessage.fromBytes(HeartbeatRequest.class, buffer);
        return msg;
    }

}
