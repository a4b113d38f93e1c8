/*
 * Reply to GetUserListRequest with the record count, tag and result code. It passes 1068 to
 * WvpXmlMessage, one above the request's 1067, and Create decodes it through
 * WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "GULR")
public class GetUserListResponse extends WvpXmlMessage{

    /**记录个数*/
    @Fields(name = "C" ,type = "int")
    public int count;

    /**标签*/
    @Fields(name = "T" ,type = "String")
    public String tag;

    /**请求返回结果*/
    @Fields(name = "R" ,type = "int")
    public int resultCode;

    public GetUserListResponse(){
        super(1068);
    }

    public static GetUserListResponse Create(byte[] buffer){
        GetUserListResponse msg = WvpXmlMessage.fromBytes(GetUserListResponse.class,buffer);
        return msg;
    }
}
