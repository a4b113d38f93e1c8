/*
 * Asks to join a meeting, sending its ID, tag, position, video and audio encode types, media size
 * and a sub-service-port flag; Create builds it from a body through WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "MJ")
public class MeetingJoinRequest extends WvpXmlMessage
{
    public MeetingJoinRequest()
    {
        super(0x00040d);
    }

    @Fields(name = "MID", type = "String")
    public String meetingID;

    @Fields(name = "T", type = "String")
    public String tag;

    /**
     * Longitude and latitude are whole-number longs, not floating-point values.
     */
    @Fields(name = "LON", type = "long")
    public long longitude;

    @Fields(name = "LAT", type = "long")
    public long latitude;

    @Fields(name = "VET", type = "int")
    public int videoEncodeType;

    @Fields(name = "AET", type = "int")
    public int audioEncodeType;

    @Fields(name = "MW", type = "int")
    public int mediaWidth;

    @Fields(name = "MH", type = "int")
    public int mediaHeight;
    
    /**
     * The only boolean field among these meeting messages.
     */
    @Fields(name = "USSP", type = "boolean")
    public boolean usedSubServicePort;


    public static MeetingJoinRequest Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(MeetingJoinRequest.class, bodyBuffer);
    }

}
