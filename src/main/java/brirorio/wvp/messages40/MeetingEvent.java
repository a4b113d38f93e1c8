/*
 * Defines a meeting event message with annotated short-named fields and a static factory that
 * builds one from a raw body buffer.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "ME")
public class MeetingEvent extends WvpXmlMessage
{
    public MeetingEvent()
    {
        super(0x000011);
    }
    
    @Fields(name = "MID", type = "String")
    public String meetingID;
    
    @Fields(name = "ET", type = "int")
    public int eventType;

    @Fields(name = "SID", type = "String")
    public String sourceID;

    @Fields(name = "DT", type = "int")
    public int deviceType;

    @Fields(name = "TAG", type = "String")
    public String tag;
    
    @Fields(name = "C", type = "String")
    public String content;


    /**
     * Hands the body bytes and this class to WvpXmlMessage.fromBytes and returns its result
     * unchanged.
     */
    public static MeetingEvent Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(MeetingEvent.class, bodyBuffer);
    }
    
}
