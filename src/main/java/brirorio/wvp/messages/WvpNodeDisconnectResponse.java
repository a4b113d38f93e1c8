/*
 * XML response with type code 1006 holding a success flag and a description under the element
 * names IsSuccessful and Description.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpNodeDisconnectResponse")
public class WvpNodeDisconnectResponse extends WvpXmlMessage {

	public WvpNodeDisconnectResponse() {
		super(1006);
	}
	@Fields(name = "IsSuccessful", type = "boolean")
	public boolean isSuccessful;
	@Fields(name = "Description", type = "String")
	public String description;
}
