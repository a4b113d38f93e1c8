/*
 * Replies to a start request with a result code, the meeting ID, a service address and port, and
 * the tag; Create builds it from a body through WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "MSR")
public class MeetingStartResponse extends WvpXmlMessage
{

    public MeetingStartResponse()
    {
        super(0x000430);
    }
   
    @Fields(name = "R", type = "int")
    public int resultCode;
    
    @Fields(name = "MID", type = "String")
    public String meetingID;
    
    /**
     * Only one port is given here; MeetingJoinResponse adds a sub-service port.
     */
    @Fields(name = "SA", type = "String")
    public String serviceAddress;

    @Fields(name = "SP", type = "int")
    public int servicePort;

    @Fields(name = "TAG", type = "String")
    public String tag;
    

    public static MeetingStartResponse Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(MeetingStartResponse.class, bodyBuffer);
    }

}
