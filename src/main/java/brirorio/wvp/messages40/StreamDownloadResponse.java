/*
 * Reply to a stream download request. It carries a result code, routing ID and tag, and describes
 * the stream: audio and video encode types, device type, media width and height, stream type,
 * creator ID as a string and owner ID as an int. It also holds a service address and port. Create
 * decodes a body buffer through the inherited fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "SDR")
public class StreamDownloadResponse extends WvpXmlMessage {

	public StreamDownloadResponse() {
		super(1096);
	}
	
	@Fields(name="AET",type="int")
	public int audioEncodeType;
	
	@Fields(name="CID",type="String")
	public String creatorID;
	
	@Fields(name="DT",type="int")
	public int deviceType;
	
	@Fields(name="MH",type="int")
	public int mediaHeight;
	
	@Fields(name="MW",type="int")
	public int mediaWidth;
	
	@Fields(name="OID",type="int")
	public int ownerID;
	
	@Fields(name="R",type="int")
	public int resultCode;
	
	@Fields(name="RID",type="String")
	public String routingID;
	
	@Fields(name="SA",type="String")
	public String serviceAddress;
	
	@Fields(name="SP",type="int")
	public int servicePort;
	
	@Fields(name="ST",type="int")
	public int streamType;
	
	@Fields(name="T",type="String")
	public String tag;
	
	@Fields(name="VET",type="int")
	public int videoEncodeType;
	
	public static StreamDownloadResponse Create(byte[] bodyBuffer) {
		StreamDownloadResponse result=(StreamDownloadResponse)StreamDownloadResponse.fromBytes(StreamDownloadResponse.class, bodyBuffer);
		return result;
	}

}
