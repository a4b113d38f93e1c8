/*
 * Request to set a resource, with a resource type and a parameter string, typed
 * SETRESOURCESREQUEST (1027).
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpSetResourceRequest")
public class WvpSetResourceRequest extends WvpXmlMessage {
	@Fields(name = "ResourceType", type = "String")
	public String resourceType;
	@Fields(name = "Param", type = "String")
	public String param;
	/**
	 * Only the type code is fixed here, so both string fields stay null until the caller sets
	 * them.
	 */
	public WvpSetResourceRequest() {
		super(_WvpMessageTypes.SETRESOURCESREQUEST);
	}
}
