/*
 * Carries a meeting ID and a tag as annotated fields; Create passes the raw body and this class to
 * WvpXmlMessage.fromBytes and returns the result.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "ME")
public class MeetingEndRequest extends WvpXmlMessage
{
    public MeetingEndRequest()
    {
        super(0x000431);
    }
    
    @Fields(name = "MID", type = "String")
    public String meetingID;

    @Fields(name = "T", type = "String")
    public String tag;

    public static MeetingEndRequest Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(MeetingEndRequest.class, bodyBuffer);
    }

}
