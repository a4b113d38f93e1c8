/*
 * Logout request carrying user ID, password and a P parameter. Its constructor sets message type
 * 1023, one below the 1024 of UserLogoutResponse, and Create builds it through
 * WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "ULO")
public class UserLogoutRequest extends WvpXmlMessage
{
    public UserLogoutRequest() { super(1023); }

    @Fields(name = "UID", type = "String")
    public String userID;

    @Fields(name = "PWD", type = "String")
    public String password;

    @Fields(name = "P", type = "String")
    public String Param;

    public static UserLogoutRequest Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(UserLogoutRequest.class, bodyBuffer);
    }
}
