/*
 * Replies to a leave request with a result code, meeting ID, stream ID and tag, built from a body
 * through WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "MLR")
public class MeetingLeaveResponse extends WvpXmlMessage
{

    public MeetingLeaveResponse()
    {
        super(0x000410);
    }

    @Fields(name = "R", type = "int")
    public int resultCode;

    @Fields(name = "MID", type = "String")
    public String meetingID;

    @Fields(name = "SID", type = "String")
    public String streamID;

    /**
     * Keyed T, unlike the TAG key used by the join, start and end responses.
     */
    @Fields(name = "T", type = "String")
    public String tag;

    public static MeetingLeaveResponse Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(MeetingLeaveResponse.class, bodyBuffer);
    }

}
