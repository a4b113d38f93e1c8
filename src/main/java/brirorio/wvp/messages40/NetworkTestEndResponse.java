/*
 * Reply to ending a network test, with a result code, a tag and the total received byte count;
 * Create decodes a body buffer into it through the inherited fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "NTER")
public class NetworkTestEndResponse extends WvpXmlMessage {

	public NetworkTestEndResponse() {
		super(1116);
	}
	
	@Fields(name="R",type="int")
	public int resultCode;
	
	@Fields(name="T",type="String")
	public String tag;
	
	/**
	 * Declared long, so byte totals above 2^31-1 still fit.
	 */
	@Fields(name="TRB",type="long")
	public long totalReceiveBytes;
	
	public static NetworkTestEndResponse Create(byte[] bodyBuffer) {
		NetworkTestEndResponse result=(NetworkTestEndResponse)NetworkTestEndResponse.fromBytes(NetworkTestEndResponse.class, bodyBuffer);
		return result;
	}

}
