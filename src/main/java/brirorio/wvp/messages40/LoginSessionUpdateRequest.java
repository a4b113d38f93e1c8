/*
 * Request to update the login session, carrying the session string and a tag as a WvpXmlMessage
 * numbered 1047. That is one below LoginSessionUpdateResponse's 1048, and Create decodes through
 * WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "LSU")
public class LoginSessionUpdateRequest extends WvpXmlMessage{

    /**登录用户的session*/
    @Fields(name = "S" ,type = "String")
    public String loginSession;

    /**标签*/
    @Fields(name = "T" ,type = "String")
    public String tag;

    public LoginSessionUpdateRequest(){
        super(1047);
    }

    public static LoginSessionUpdateRequest Create(byte[] buffer){
        LoginSessionUpdateRequest msg = WvpXmlMessage.fromBytes(LoginSessionUpdateRequest.class,buffer);
        return msg;
    }
}
