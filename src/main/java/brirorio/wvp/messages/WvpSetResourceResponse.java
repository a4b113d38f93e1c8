/*
 * Reply to a set-resource request with a success flag and a result string, typed
 * SETRESOURCESRESPONSE (1028).
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpSetResourceResponse")
public class WvpSetResourceResponse extends WvpXmlMessage {
	@Fields(name = "IsSuccessful", type = "boolean")
	public boolean isSuccessful;
	@Fields(name = "Result", type = "String")
	public String result;
	/**
	 * isSuccessful starts false and result starts null until they are set.
	 */
	public WvpSetResourceResponse() {
		super(_WvpMessageTypes.SETRESOURCESRESPONSE);
	}
}
