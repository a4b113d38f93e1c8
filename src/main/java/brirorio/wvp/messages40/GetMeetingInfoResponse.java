/*
 * Carries the answer to a meeting-info query as a WvpXmlMessage. Its plain public fields each have
 * a @Fields short wire name and type string, and the class is marked "GMIR" through @Description.
 * Decoding goes through the static Create, which hands this class and the raw buffer to
 * WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "GMIR")
public class GetMeetingInfoResponse extends WvpXmlMessage{

    /**会议ID*/
    @Fields(name = "MID" ,type = "String")
    public String meetingID;

    /**摘要*/
    @Fields(name = "S" ,type = "String")
    public String summary;

    /**标签*/
    @Fields(name = "T" ,type = "String")
    public String tag;

    /**会议类型*/
    @Fields(name = "MT" ,type = "int")
    public int meetingType = 0;

    /**拥有者标识*/
    @Fields(name = "OID" ,type = "String")
    public String ownerID;

    /**创建者标识*/
    @Fields(name = "CID" ,type = "String")
    public String creatorID;

    /** 打开时间 */
    @Fields(name = "OT", type = "Date")
    public long openTime;

    /**当前用户列表*/
    @Fields(name = "CUL" ,type = "String")
    public String currentUserList;

    /**返回结果*/
    @Fields(name = "R" ,type = "int")
    public int resultCode;

    public GetMeetingInfoResponse(){
        super(1078);
    }

    /**
     * Adds no checks of its own, so whatever fromBytes returns or throws is passed on unchanged.
     */
    public static GetMeetingInfoResponse Create(byte[] buffer){
        GetMeetingInfoResponse msg = WvpXmlMessage.fromBytes(GetMeetingInfoResponse.class,buffer);
        return msg;
    }
}
