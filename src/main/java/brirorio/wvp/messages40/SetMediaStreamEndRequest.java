/*
 * Request to end a media stream identified by stream ID, with a tag. Unlike most messages here,
 * its tag uses the short name TAG rather than T.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "MSE")
public class SetMediaStreamEndRequest extends WvpXmlMessage {

	public SetMediaStreamEndRequest() {
		super(1045);
		
	}
	
	@Fields(name="SID",type="String")
	public String streamID;
	
	@Fields(name="TAG",type="String")
	public String tag;
	
	public static SetMediaStreamEndRequest Create(byte[] bodyBuffer) {
		SetMediaStreamEndRequest result=(SetMediaStreamEndRequest)SetMediaStreamEndRequest.fromBytes(SetMediaStreamEndRequest.class, bodyBuffer);
		return result;
	}

}
