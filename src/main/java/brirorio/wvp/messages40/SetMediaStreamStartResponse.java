/*
 * Reply to starting a media stream, with a result code, a service address and port, a stream ID
 * and a tag under the short name TAG. Create decodes a body buffer into it through the inherited
 * fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "MSSR")
public class SetMediaStreamStartResponse extends WvpXmlMessage {

	public SetMediaStreamStartResponse() {
		super(1044);
	}
	
	@Fields(name="R",type="int")
	public int resultCode;
	
	@Fields(name="SA",type="String")
	public String serviceAddress;
	
	@Fields(name="SP",type="int")
	public int servicePort;
	
	@Fields(name="SID",type="String")
	public String streamID;
	
	@Fields(name="TAG",type="String")
	public String tag;
	
	public static SetMediaStreamStartResponse Create(byte[] bodyBuffer) {
		SetMediaStreamStartResponse result=(SetMediaStreamStartResponse)SetMediaStreamStartResponse.fromBytes(SetMediaStreamStartResponse.class, bodyBuffer);
		return result;
	}
}
