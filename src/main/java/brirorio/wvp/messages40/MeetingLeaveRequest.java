/*
 * Asks to leave a meeting, naming the meeting ID, stream ID and tag; Create builds it from a body
 * through WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "ML")
public class MeetingLeaveRequest extends WvpXmlMessage
{
    public MeetingLeaveRequest()
    {
        super(0x00040f);
    }

    @Fields(name = "MID", type = "String")
    public String meetingID;
    
    /**
     * SID here holds a stream ID, while MeetingEvent uses the same key for a source ID.
     */
    @Fields(name = "SID", type = "String")
    public String streamID;

    @Fields(name = "T", type = "String")
    public String tag;


    public static MeetingLeaveRequest Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(MeetingLeaveRequest.class, bodyBuffer);
    }
}
