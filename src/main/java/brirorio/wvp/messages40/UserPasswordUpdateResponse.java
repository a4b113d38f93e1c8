/*
 * Reply to the password change with message type 1082, one above the request's 1081. It holds
 * result code, description, tag and user ID under R, D, T and UID, and Create builds it through
 * WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "UPUR")
public class UserPasswordUpdateResponse extends WvpXmlMessage
{
    public UserPasswordUpdateResponse() { super(1082); }

    @Fields(name = "R", type = "int")
    public int resultCode;

    @Fields(name = "D", type = "String")
    public String description;

    @Fields(name = "T", type = "String")
    public String tag;

    @Fields(name = "UID", type = "String")
    public String userID;

    public static UserPasswordUpdateResponse Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(UserPasswordUpdateResponse.class, bodyBuffer);
    }
}
