/*
 * Field-less heartbeat reply marked "HBRR" that passes 13 to WvpXmlMessage, one above
 * HeartbeatRequest, and decodes through fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;

@Description(method = "HBRR")
public class HeartbeatResponse extends WvpXmlMessage {

    public HeartbeatResponse(){
        super(13);
    }

    public static HeartbeatResponse Create(byte[] buffer) {
        HeartbeatResponse msg = WvpXmlMessage.fromBytes(HeartbeatResponse.class, buffer);
        return msg;
    }
}
