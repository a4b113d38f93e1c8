/*
 * Reply to group registration with a success flag, the new group's numeric ID and a description,
 * typed USERGROUPREGISTERRESPONSE (1026).
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpUserGroupRegisterResponse")
public class WvpUserGroupRegisterResponse extends WvpXmlMessage {
	@Fields(name = "IsSuccessful", type = "boolean")
	public boolean isSuccessful;
	/**
	 * groupID is an int here, but WvpUserLoginRequest holds groupID as a String, so this value
	 * must be turned into text before it can fill a login request.
	 */
	@Fields(name = "GroupID")
	public int groupID;
	@Fields(name = "Description", type = "String")
	public String description;
	public WvpUserGroupRegisterResponse() {
		super(_WvpMessageTypes.USERGROUPREGISTERRESPONSE);
	}
}
