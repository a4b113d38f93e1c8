/*
 * Request to listen for state on a target ID, with a listen type and a parameter string. Unlike
 * its response it has no tag field. Create decodes a body buffer through the inherited fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "SL")
public class StateListenRequest extends WvpXmlMessage {

	public StateListenRequest() {
		super(1079);
	}
	
	@Fields(name="TID",type="String")
	public String targetID;
	
	@Fields(name="LT",type="int")
	public int listenType;
	
	@Fields(name="P",type="String")
	public String params;
	
	public static StateListenRequest Create(byte[] bodyBuffer) {
		StateListenRequest result=(StateListenRequest)StateListenRequest.fromBytes(StateListenRequest.class, bodyBuffer);
		return result;
	}

}
