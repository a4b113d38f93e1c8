/*
 * XML request with type code 1005 carrying one string parameter under the element name Param.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpNodeDisconnectRequest")
public class WvpNodeDisconnectRequest extends WvpXmlMessage {

	public WvpNodeDisconnectRequest() {
		super(1005);
	}
	@Fields(name = "Param", type = "String")
	public String param;
}
