/*
 * XML request with type code 1035 whose root element name, per @Description, is WLAReq; its three
 * string fields are serialized under the short names SI, SNI and P.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 激活码请求消息<WLAReq> <SI Type="String">控件SessionId</SI> <SNI Type="String">控件延迟毫秒数</SNI>
 * <P Type="String">激活码参数</P> </WLAReq>
 */
@Description(method = "WLAReq")
public class WvpLicActRequest extends WvpXmlMessage {

	public WvpLicActRequest() {
		super(1035);
	}

	@Fields(name = "SI", type = "String")
	public String SenderID;
	@Fields(name = "SNI", type = "String")
	public String SNI;
	@Fields(name = "P", type = "String")
	public String Param;
}
