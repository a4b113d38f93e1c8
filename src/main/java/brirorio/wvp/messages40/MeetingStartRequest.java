/*
 * Asks to start a meeting with a tag, meeting code, owner ID, summary and meeting mode; Create
 * builds it from a body through WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "MS")
public class MeetingStartRequest extends WvpXmlMessage
{
    public MeetingStartRequest()
    {
        super(0x00042f);
    }
    
    @Fields(name = "T", type = "String")
    public String tag;

    /**
     * C maps to meetingCode here, while MeetingEvent uses C for content.
     */
    @Fields(name = "C", type = "String")
    public String meetingCode;

    @Fields(name = "OID", type = "String")
    public String ownerID;

    @Fields(name = "S", type = "String")
    public String summary;

    /**
     * 会议模式
     */
    @Fields(name = "MT", type = "int")
    public int meetingType = 0;


    public static MeetingStartRequest Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(MeetingStartRequest.class, bodyBuffer);
    }

}
