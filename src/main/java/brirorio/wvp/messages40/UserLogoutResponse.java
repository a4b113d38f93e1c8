/*
 * Logout reply with message type 1024. Its resultCode and tag fields carry no @Fields annotation,
 * unlike the fields of the other messages.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;

@Description(method = "ULOR")
public class UserLogoutResponse extends WvpXmlMessage
{
    public UserLogoutResponse() { super(1024); }
 
    public int resultCode;

    public String tag;

    public static UserLogoutResponse Create(byte[] bodyBuffer)
    {
        return WvpXmlMessage.fromBytes(UserLogoutResponse.class, bodyBuffer);
    }
}
