/*
 * Logout reply with a success flag and a description, typed USERLOGOUTRESPONSE (1024).
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpUserLogoutResponse")
public class WvpUserLogoutResponse extends WvpXmlMessage {
	@Fields(name = "IsSuccessful", type = "boolean")
	public boolean isSuccessful;
	@Fields(name = "Description", type = "String")
	public String description;
	/**
	 * Only the type code is set here; isSuccessful starts false and description starts null.
	 */
	public WvpUserLogoutResponse() {
		super(_WvpMessageTypes.USERLOGOUTRESPONSE);
	}
}
