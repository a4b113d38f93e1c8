/*
 * P2P reply with a tag, a stream ID and a result code; Create decodes a body buffer into it
 * through the inherited fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "P2PR")
public class P2PResponse extends WvpXmlMessage {

	public P2PResponse(){
		super(1052);
	}
	
	@Fields(name="T",type="String")
	public String tag;

	@Fields(name="SID",type="String")
	public String streamID;
	
	@Fields(name="R",type="int")
	public int resultCode;
	
	public static P2PResponse Create(byte[] bodyBuffer) {
		P2PResponse result=(P2PResponse)P2PResponse.fromBytes(P2PResponse.class, bodyBuffer);
		return result;
	}
}
