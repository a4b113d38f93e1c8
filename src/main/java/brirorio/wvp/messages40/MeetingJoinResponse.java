/*
 * Replies to a join with a result code, meeting and stream IDs, a service address with main and
 * sub ports, the tag, an index in the meeting, encode types, watermark settings, stream type and
 * meeting mode; Create builds it from a body through WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "MJR")
public class MeetingJoinResponse extends WvpXmlMessage
{
    public MeetingJoinResponse()
    {
        super(0x00040e);
    }

    @Fields(name = "R", type = "int")
    public int resultCode;

    @Fields(name = "MID", type = "String")
    public String meetingID;

    @Fields(name = "SID", type = "String")
    public String streamID;

    @Fields(name = "SA", type = "String")
    public String serviceAddress;

    @Fields(name = "SP", type = "int")
    public int servicePort;

    @Fields(name = "SSP", type = "int")
    public int subServicePort;

    /**
     * Keyed TAG, while MeetingJoinRequest keys its tag as T.
     */
    @Fields(name = "TAG", type = "String")
    public String tag;

    @Fields(name = "IOM", type = "int")
    public int indexOfMeeting;

    @Fields(name = "VET", type = "int")
    public int videoEncodeType;

    @Fields(name = "AET", type = "int")
    public int audioEncodeType;

    /**
     * 水印模式
     */
    @Fields(name = "WM", type = "int")
    public int watermarkMode = 0;
    
    
    /**
     * watermarkMode and watermarkAlign both start at 0 until set.
     */
    @Fields(name = "WA", type = "int")
    public int watermarkAlign = 0;
    
    @Fields(name = "ST", type = "int")
    public int streamType;
    
    
    /**
     * 会议模式
     */
    @Fields(name = "MT", type = "int")
    public int meetingType = 0;

    
    public static MeetingJoinResponse Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(MeetingJoinResponse.class, bodyBuffer);
    }

}
