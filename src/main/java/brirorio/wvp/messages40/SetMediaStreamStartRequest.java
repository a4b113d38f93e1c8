/*
 * Request to start a media stream. It describes the audio and video encode types, device type,
 * media width and height, a tag under the short name TAG, and a longitude and latitude held as
 * doubles. Create decodes a body buffer through the inherited fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "MSS")
public class SetMediaStreamStartRequest extends  WvpXmlMessage{

	public SetMediaStreamStartRequest() {
		super(1043);
	}
	
	@Fields(name="AET",type="int")
	public int audioEncodeType;
	
	@Fields(name="DT",type="int")
	public int deviceType;
	
	@Fields(name="MH",type="int")
	public int mediaHeight;
	
	@Fields(name="MW",type="int")
	public int mediaWidth;
	
	@Fields(name="TAG",type="String")
	public String tag;
	
	@Fields(name="VET",type="int")
	public int videoEncodeType;
	
	@Fields(name="LON",type="double")
	public double longitude;
	
	@Fields(name="LAT",type="double")
	public double latitude;
	
	public static SetMediaStreamStartRequest Create(byte[] bodyBuffer) {
		SetMediaStreamStartRequest result=(SetMediaStreamStartRequest)SetMediaStreamStartRequest.fromBytes(SetMediaStreamStartRequest.class, bodyBuffer);
		return result;
	}
}
