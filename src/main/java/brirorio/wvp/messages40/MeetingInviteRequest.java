/*
 * Carries an invitation from a source user and device to a target user and device, with meeting,
 * channel, shooting-side and invite-type values; Create builds it from a body through
 * WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "MI")
public class MeetingInviteRequest extends WvpXmlMessage
{
    public MeetingInviteRequest()
    {
        super(0x000433);
    }
    
    /**
     * Stays 0 unless a value is assigned.
     */
    @Fields(name = "MT", type = "int")
    public int meetingType = 0;

    @Fields(name = "MID", type = "String")
    public String meetingID;

    /**
     * Source fields use an SU or SD key prefix and target fields a TU or TD prefix.
     */
    @Fields(name = "SUID", type = "String")
    public String sourceUserID;

    @Fields(name = "SULN", type = "String")
    public String sourceUserLoginName;

    @Fields(name = "SUDN", type = "String")
    public String sourceUserDisplayName;

    @Fields(name = "SDT", type = "int")
    public int sourceDeviceType;

    @Fields(name = "TUID", type = "String")
    public String targetUserID;

    @Fields(name = "TDT", type = "int")
    public int targetDeviceType;
    
    @Fields(name = "CID", type = "String")
    public String channelID;

    @Fields(name = "SS", type = "int")
    public int shootingSide;

    @Fields(name = "IT", type = "int")
    public int inviteType;

    @Fields(name = "T", type = "String")
    public String tag;

    
    public static MeetingInviteRequest Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(MeetingInviteRequest.class, bodyBuffer);
    }

}
