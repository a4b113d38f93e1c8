/*
 * XML response with type code 1018 that holds one boolean, serialized under the element name
 * IsSuccessful.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpDislinkResponse")
public class WvpDislinkResponse extends WvpXmlMessage {

	@Fields(name = "IsSuccessful", type = "boolean")
	public boolean isSuccessful;

	public WvpDislinkResponse() {
		super(1018);
	}
}
