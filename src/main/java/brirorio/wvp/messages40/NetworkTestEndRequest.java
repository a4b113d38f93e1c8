/*
 * Request to end a network test, naming the test by test ID along with a tag and a free parameter
 * string; Create decodes a body buffer into it through the inherited fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "NTE")
public class NetworkTestEndRequest extends WvpXmlMessage {

	public NetworkTestEndRequest() {
		super(1115);
	}
	
	@Fields(name="P",type="String")
	public String param;
	
	@Fields(name="T",type="String")
	public String tag;
	
	@Fields(name="TID",type="String")
	public String testID;
	
	public static NetworkTestEndRequest Create(byte[] bodyBuffer) {
		NetworkTestEndRequest result=(NetworkTestEndRequest)NetworkTestEndRequest.fromBytes(NetworkTestEndRequest.class, bodyBuffer);
		return result;
	}

}
