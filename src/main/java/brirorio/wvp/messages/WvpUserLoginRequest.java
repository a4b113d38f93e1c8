/*
 * Login request with group ID, user ID and password, all as strings, typed USERLOGINREQUEST
 * (1015). The matching reply type is USERLOGINRESPONSE (1016).
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpUserLoginRequest")
public class WvpUserLoginRequest extends WvpXmlMessage {
	@Fields(name = "GroupID", type = "String")
	public String groupID;
	@Fields(name = "UserID", type = "String")
	public String userID;
	@Fields(name = "Password", type = "String")
	public String password;
	public WvpUserLoginRequest() {
		super(_WvpMessageTypes.USERLOGINREQUEST);
	}
}
