/*
 * Login reply with a success flag, a service address and port, and a description, typed
 * USERLOGINRESPONSE (1016).
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpUserLoginResponse")
public class WvpUserLoginResponse extends WvpXmlMessage {
	@Fields(name = "IsSuccessful", type = "boolean")
	public boolean isSuccessful;
	@Fields(name = "ServiceAddress", type = "String")
	public String serviceAddress;
	/**
	 * The initializer and the annotation's value attribute both give 0, so the port reads 0 until
	 * it is set.
	 */
	@Fields(name = "ServicePort", type = "int", value="0")
	public int servicePort = 0;
	@Fields(name = "Description", type = "String")
	public String description;
	public WvpUserLoginResponse() {
		super(_WvpMessageTypes.USERLOGINRESPONSE);
	}
}
