/*
 * P2P request carrying a tag and a stream ID; the second constructor fills in the stream ID, and
 * Create decodes a body buffer through the inherited fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "P2P")
public class P2PRequest extends WvpXmlMessage {
	
	public P2PRequest(){
		super(1051);
	}
	
	public P2PRequest(String streamID){
		super(1051);
		this.streamID=streamID;
	}
	
	@Fields(name="T",type="String")
	public String tag;

	@Fields(name="SID",type="String")
	public String streamID;
	
	public static P2PRequest Create(byte[] bodyBuffer) {
		P2PRequest result=(P2PRequest)P2PRequest.fromBytes(P2PRequest.class, bodyBuffer);
		return result;
	}
}
