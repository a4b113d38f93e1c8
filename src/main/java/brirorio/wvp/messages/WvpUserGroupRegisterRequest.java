/*
 * Request to register a user group, with the group name, a description, an admin email and
 * password, and a user register code, typed USERGROUPREGISTERREQUEST (1025).
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpUserGroupRegisterRequest")
public class WvpUserGroupRegisterRequest extends WvpXmlMessage {
	@Fields(name = "GroupName", type = "String")
	public String groupName;
	@Fields(name = "Description", type = "String")
	public String description;
	@Fields(name = "AdminEmail", type = "String")
	public String adminEmail;
	@Fields(name = "AdminPassword", type = "String")
	public String adminPassword;
	@Fields(name = "UserRegisterCode", type = "String")
	public String userRegisterCode;
	/**
	 * The public no-argument constructor only fixes the type code, so all five string fields start
	 * null.
	 */
	public WvpUserGroupRegisterRequest() {
		super(_WvpMessageTypes.USERGROUPREGISTERREQUEST);
	}
}
