/*
 * Holds the meeting ID, tag and result code as annotated fields, built from a body through
 * WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "MER")
public class MeetingEndResponse extends WvpXmlMessage
{
    public MeetingEndResponse()
    {
        super(0x000432);
    }

    @Fields(name = "MID", type = "String")
    public String meetingID;

    /**
     * Keyed TAG here, while MeetingEndRequest keys its tag as T.
     */
    @Fields(name = "TAG", type = "String")
    public String tag;

    @Fields(name = "R", type = "int")
    public int resultCode;
    
    public static MeetingEndResponse Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(MeetingEndResponse.class, bodyBuffer);
    }

}
