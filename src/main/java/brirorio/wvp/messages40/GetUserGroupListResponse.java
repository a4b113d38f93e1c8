/*
 * Reply to GetUserGroupListRequest, holding a record count, a result code and the tag. It passes
 * 1070 to WvpXmlMessage, one above the request's 1069.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "GUGLR")
public class GetUserGroupListResponse extends WvpXmlMessage{

    /**记录个数*/
    @Fields(name = "C" ,type = "int")
    public int count;

    /**请求返回的结果*/
    @Fields(name = "R" ,type = "int")
    public int resultCode;

    /**标签*/
    @Fields(name = "T" ,type = "String")
    public String tag;

    public GetUserGroupListResponse(){
        super(1070);
    }

    /**
     * Decoding is left entirely to WvpXmlMessage.fromBytes with this class.
     */
    public static GetUserGroupListResponse Create(byte[] buffer){
        GetUserGroupListResponse msg = WvpXmlMessage.fromBytes(GetUserGroupListResponse.class,buffer);
        return msg;
    }
}
