/*
 * Request for a user's group list, sent as a WvpXmlMessage whose user ID and tag carry @Fields
 * wire names. It passes 1069 to WvpXmlMessage, one below the 1070 used by
 * GetUserGroupListResponse, and Create decodes through fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "GUGL")
public class GetUserGroupListRequest extends WvpXmlMessage{

    /**用户标识*/
    @Fields(name = "UID" ,type = "String")
    public String userID;

    /**标签*/
    @Fields(name = "T" ,type = "String")
    public String tag;

    public GetUserGroupListRequest(){
        super(1069);
    }

    public static GetUserGroupListRequest Create(byte[] buffer){
        GetUserGroupListRequest msg = WvpXmlMessage.fromBytes(GetUserGroupListRequest.class,buffer);
        return msg;
    }
}
