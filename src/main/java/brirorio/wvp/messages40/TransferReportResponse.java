/*
 * Reply to a transfer report. It holds an arrival rate as a float, current receive and send
 * speeds, receive quality and receive quality times, the request timestamp, a tag and the total
 * bytes received as a long. Create decodes a body buffer through the inherited fromBytes.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "TRR")
public class TransferReportResponse extends WvpXmlMessage {

	public TransferReportResponse() {
		super(1102);
	}
	
	@Fields(name="AR",type="float")
	public float arrivalRate;
	
	@Fields(name="CRS",type="int")
	public int currentReceiveSpeed;
	
	@Fields(name="CSS",type="int")
	public int currentSendSpeed;
	
	@Fields(name="RQ",type="int")
	public int receiveQuality;
	
	@Fields(name="RQT",type="int")
	public int receiveQualityTimes;
	
	@Fields(name="RT",type="long")
	public long requestTimestamp;
	
	@Fields(name="T",type="String")
	public String tag;
	
	@Fields(name="TRB",type="long")
	public long totalReceiveBytes;
	
	public static TransferReportResponse Create(byte[] bodyBuffer) {
		TransferReportResponse result=(TransferReportResponse)TransferReportResponse.fromBytes(TransferReportResponse.class, bodyBuffer);
		return result;
	}

}
