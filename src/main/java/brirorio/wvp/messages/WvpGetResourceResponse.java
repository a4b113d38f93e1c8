/*
 * XML response with type code 1012, which ConvertToWvpMessage decodes through
 * WvpXmlMessage.fromBytes into its IsSuccessful and Result fields.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpGetResourceResponse")
public class WvpGetResourceResponse extends WvpXmlMessage {

	@Fields(name = "IsSuccessful", type = "boolean")
	public boolean isSuccessful;
	@Fields(name = "Result", type = "String")
	public String result;

	public WvpGetResourceResponse() {
		super(1012);
	}
}
