/*
 * Reply to LoginSessionUpdateRequest, carrying a session string and tag plus a result code, and
 * passing 1048 to WvpXmlMessage.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "LSUR")
public class LoginSessionUpdateResponse extends WvpXmlMessage{

    /**用户session*/
    @Fields(name = "S" ,type = "String")
    public String loginSession;

    /**（服务器返回的标签）*/
    @Fields(name = "T" ,type = "String")
    public String tag;

    /** 操作结果 */
    @Fields(name = "R", type = "int")
    public int resultCode;

    public LoginSessionUpdateResponse(){
        super(1048);
    }

    /**
     * Decodes through WvpXmlMessage.fromBytes, and the result code is not inspected here.
     */
    public static LoginSessionUpdateResponse Create(byte[] buffer){
        LoginSessionUpdateResponse msg = WvpXmlMessage.fromBytes(LoginSessionUpdateResponse.class,buffer);
        return msg;
    }
}
