/*
 * Password change request with message type 1081, carrying user ID, old password, new password and
 * tag under the short names UID, OP, NP and T. Create builds an instance from a raw body through
 * WvpXmlMessage.fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "UPU")
public class UserPasswordUpdateRequest extends WvpXmlMessage
{
    public UserPasswordUpdateRequest() { super(1081); }

    @Fields(name = "UID", type = "String")
    public String userID;

    @Fields(name = "OP", type = "String")
    public String oldPassword;

    @Fields(name = "NP", type = "String")
    public String newPassword;

    @Fields(name = "T", type = "String")
    public String tag;

    public static UserPasswordUpdateRequest Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(UserPasswordUpdateRequest.class, bodyBuffer);
    }
}
