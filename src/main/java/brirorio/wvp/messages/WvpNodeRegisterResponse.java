/*
 * Reply to node registration that holds the node ID it assigns and a success flag, typed
 * NODEREGISTERRESPONSE (1002), one above its request's code.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpNodeRegisterResponse")
public class WvpNodeRegisterResponse extends WvpXmlMessage {
	@Fields(name = "RegisterNodeID", type = "String")
	public String registerNodeID;
	/**
	 * This is a primitive boolean, so a newly built response reports false until the flag is set.
	 */
	@Fields(name = "IsSuccessful", type = "boolean")
	public boolean isSuccessful;
	public WvpNodeRegisterResponse() {
		super(_WvpMessageTypes.NODEREGISTERRESPONSE);
	}
}
