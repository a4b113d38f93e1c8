/*
 * Transfer report request carrying a request timestamp, a tag and the total bytes sent, with both
 * counters held as long; Create decodes a body buffer through the inherited fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "TR")
public class TransferReportRequest extends WvpXmlMessage {

	public TransferReportRequest() {
		super(1101);
	}
	
	@Fields(name="RT",type="long")
	public long requestTimestamp;
	
	@Fields(name="T",type="String")
	public String tag;
	
	@Fields(name="TSB",type="long")
	public long totalSendBytes;
	
	public static TransferReportRequest Create(byte[] bodyBuffer) {
		TransferReportRequest result=(TransferReportRequest)TransferReportRequest.fromBytes(TransferReportRequest.class, bodyBuffer);
		return result;
	}

}
