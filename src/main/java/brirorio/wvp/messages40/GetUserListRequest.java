/*
 * Query for a user list as a WvpXmlMessage. The owner type and ID give the scope, searchParam
 * carries fuzzy-search text, requestType and widthOffline shape the result, and the tag travels
 * with the request. It passes 1067 to WvpXmlMessage, one below GetUserListResponse.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "GUL")
public class GetUserListRequest extends WvpXmlMessage{

    /**所有者类型*/
    @Fields(name = "OIDT" ,type = "int")
    public int ownerIDType;

    /**所有者标识*/
    @Fields(name = "OID" ,type = "String")
    public String ownerID;

    /**模糊搜索参数*/
    @Fields(name = "SP" ,type = "String")
    public String searchParam;

    /**请求的类型*/
    @Fields(name = "RT" ,type = "int")
    public int requestType;

    /**是否包含离线*/
    @Fields(name = "WO" ,type = "boolean")
    public boolean widthOffline;

    /**标签*/
    @Fields(name = "T" ,type = "String")
    public String tag;

    public GetUserListRequest(){
        super(1067);
    }

    /**
     * Same decoding path as the other messages here, through WvpXmlMessage.fromBytes.
     */
    public static GetUserListRequest Create(byte[] buffer){
        GetUserListRequest msg = WvpXmlMessage.fromBytes(GetUserListRequest.class,buffer);
        return msg;
    }
}
