/*
 * XML request with type code 1011 holding a resource type and a parameter, both strings,
 * serialized under the element names ResourceType and Param.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpGetResourceRequest")
public class WvpGetResourceRequest extends WvpXmlMessage {

	@Fields(name = "ResourceType", type = "String")
	public String resourceType;
	@Fields(name = "Param", type = "String")
	public String param;

	public WvpGetResourceRequest() {
		super(1011);
	}
}
