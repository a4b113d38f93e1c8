/*
 * Reply to ending a media stream, carrying a result code, the stream ID and a tag under the short
 * name TAG; Create decodes a body buffer through the inherited fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "MSER")
public class SetMediaStreamEndResponse extends WvpXmlMessage {

	public SetMediaStreamEndResponse() {
		super(1046);
	}
	
	@Fields(name="R",type="int")
	public int resultCode;
	
	@Fields(name="SID",type="String")
	public String streamID;
	
	@Fields(name="TAG",type="String")
	public String tag;
	
	
	public static SetMediaStreamEndResponse Create(byte[] bodyBuffer) {
		SetMediaStreamEndResponse result=(SetMediaStreamEndResponse)SetMediaStreamEndResponse.fromBytes(SetMediaStreamEndResponse.class, bodyBuffer);
		return result;
	}
}
