/*
 * Answers an invitation with the meeting, source and target users, device types, channel, invite
 * type, tag and a result code; Create builds it from a body through WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "MIR")
public class MeetingInviteResponse extends WvpXmlMessage
{
    public MeetingInviteResponse()
    {
        super(0x000434);
    }
    
    @Fields(name = "MID", type = "String")
    public String meetingID;

    @Fields(name = "SUID", type = "String")
    public String sourceUserID;

    @Fields(name = "SDT", type = "int")
    public int sourceDeviceType;

    @Fields(name = "TUID", type = "String")
    public String targetUserID;

    @Fields(name = "RDT", type = "int")
    public int responseDeviceType;
    
    @Fields(name = "CID", type = "String")
    public String channelID;

    @Fields(name = "IT", type = "int")
    public int inviteType;

    /**
     * Keyed T, as in MeetingInviteRequest.
     */
    @Fields(name = "T", type = "String")
    public String tag;

    /**
     * R holds the result code, as in the other responses of this package.
     */
    @Fields(name = "R", type = "int")
    public int resultCode;

    
    public static MeetingInviteResponse Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(MeetingInviteResponse.class, bodyBuffer);
    }

}
