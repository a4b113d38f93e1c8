/*
 * Reply to a routed message, holding a tag, a result code and a message ID; Create decodes a body
 * buffer into it through the inherited fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "RMR")
public class RouteMessageResponse extends WvpXmlMessage {
	
	public RouteMessageResponse(){
		super(1042);
	}
	
	@Fields(name="T",type="String")
	public String tag;
	
	@Fields(name="R",type="int")
	public int resultCode;
	
	@Fields(name="ID",type="String")
	public String ID;
	

	public static RouteMessageResponse Create(byte[] bodyBuffer) {
		RouteMessageResponse result=(RouteMessageResponse)RouteMessageResponse.fromBytes(RouteMessageResponse.class, bodyBuffer);
		return result;
	}
}
