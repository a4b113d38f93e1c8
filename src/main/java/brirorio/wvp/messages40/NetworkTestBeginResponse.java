/*
 * Reply to the start of a network test, holding a result code, tag, test address, test ID and test
 * port as public fields, each tagged by @Fields with a short name and type string.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "NTBR")
public class NetworkTestBeginResponse extends WvpXmlMessage {

	public NetworkTestBeginResponse() {
		super(1114);
	}
	
	@Fields(name="R",type="int")
	public int resultCode;
	
	@Fields(name="T",type="String")
	public String tag;
	
	@Fields(name="TA",type="String")
	public String testAddress;
	
	@Fields(name="TID",type="String")
	public String testID;
	
	@Fields(name="TP",type="int")
	public int testPort;
	
	public static NetworkTestBeginResponse Create(byte[] bodyBuffer) {
		// The inherited fromBytes is handed this class and its result is cast back, so any other
		// returned type throws ClassCastException.
		NetworkTestBeginResponse result=(NetworkTestBeginResponse)NetworkTestBeginResponse.fromBytes(NetworkTestBeginResponse.class, bodyBuffer);
		return result;
	}

}
