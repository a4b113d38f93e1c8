/*
 * Logout request with group ID, user ID, password and an extra parameter, typed USERLOGOUTREQUEST
 * (1023).
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpUserLogoutRequest")
public class WvpUserLogoutRequest extends WvpXmlMessage {
	/**
	 * The annotation names in this class (GID, UID, Pw, Pa) differ from the field names and from
	 * the names WvpUserLoginRequest uses for the same data.
	 */
	@Fields(name = "GID", type = "String")
	public String groupID;
	@Fields(name = "UID", type = "String")
	public String userID;
	@Fields(name = "Pw", type = "String")
	public String password;
	@Fields(name = "Pa", type = "String")
	public String Param;
	public WvpUserLogoutRequest() {
		super(_WvpMessageTypes.USERLOGOUTREQUEST);
	}
}
