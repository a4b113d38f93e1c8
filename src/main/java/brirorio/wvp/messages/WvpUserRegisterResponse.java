/*
 * User registration reply with a success flag, the new numeric user ID and a description, typed
 * USERREGISTERRESPONSE (1008).
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpUserRegisterResponse")
public class WvpUserRegisterResponse extends WvpXmlMessage {
	@Fields(name = "IsSuccessful", type = "boolean")
	public boolean isSuccessful;
	/**
	 * userID is an int here but a String in WvpUserLoginRequest.
	 */
	@Fields(name = "UserID", type = "int")
	public int userID;
	@Fields(name = "Description", type = "String")
	public String description;
	public WvpUserRegisterResponse() {
		super(_WvpMessageTypes.USERREGISTERRESPONSE);
	}
}
