/*
 * User registration request with a numeric group ID, user name, password, email and group register
 * code, typed USERREGISTERREQUEST (1007).
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpUserRegisterRequest")
public class WvpUserRegisterRequest extends WvpXmlMessage {
	@Fields(name = "GroupID", type = "int")
	public int groupID;
	@Fields(name = "UserName", type = "String")
	public String userName;
	/**
	 * The annotation name and the field are both spelled Passwrod, so any code that matches on
	 * this name must use the same spelling.
	 */
	@Fields(name = "Passwrod", type = "String")
	public String passwrod;
	@Fields(name = "UserEmail", type = "String")
	public String userEmail;
	@Fields(name = "GroupRegisterCode", type = "String")
	public String groupRegisterCode;
	public WvpUserRegisterRequest() {
		super(_WvpMessageTypes.USERREGISTERREQUEST);
	}
}
