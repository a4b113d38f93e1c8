/*
 * XML response with type code 1004 that ConvertToWvpMessage decodes into a session number, a
 * success flag and a description.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpNodeConnectResponse")
public class WvpNodeConnectResponse extends WvpXmlMessage {

	public WvpNodeConnectResponse() {
		super(1004);
	}
	@Fields(name = "NewSession", type = "int")
	public int newSession;
	@Fields(name = "IsSuccessful", type = "boolean")
	public boolean isSuccessful;
	@Fields(name = "Description", type = "String")
	public String Description;

}
