/*
 * Request to download a stream identified by routing ID, with a tag; Create decodes a body buffer
 * through the inherited fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "SD")
public class StreamDownloadRequest extends WvpXmlMessage {

	public StreamDownloadRequest() {
		super(1095);
	}
	
	@Fields(name="RID",type="String")
	public String routingID;
	
	@Fields(name="T",type="String")
	public String tag;
	
	public static StreamDownloadRequest Create(byte[] bodyBuffer) {
		StreamDownloadRequest result=(StreamDownloadRequest)StreamDownloadRequest.fromBytes(StreamDownloadRequest.class, bodyBuffer);
		return result;
	}

}
