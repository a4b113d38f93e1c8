/*
 * Reply to a state listen request, with a result code, a tag and the listen type; Create decodes a
 * body buffer into it through the inherited fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "SLR")
public class StateListenResponse extends WvpXmlMessage {

	public StateListenResponse() {
		super(1080);
	}
	
	@Fields(name="R",type="int")
	public int resultCode;
	
	@Fields(name="T",type="String")
	public String tag;
	
	@Fields(name="LT",type="int")
	public int listenType;
	
	public static StateListenResponse Create(byte[] bodyBuffer) {
		StateListenResponse result=(StateListenResponse)StateListenResponse.fromBytes(StateListenResponse.class, bodyBuffer);
		return result;
	}
}
