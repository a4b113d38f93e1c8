/*
 * XML request with type code 1013 carrying a source ID, a target ID and a parameter under the
 * element names SID, TID and P; the fields have no initial values, so any left unset stay null.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 建立连接请求
 * 
 * <WvpLinkRequest>
 * <SID Type="String">源对象ID</SID>
 * <TID Type="String">目标对象ID</TID>
 * <P Type="String">参数</P>
 * </WvpLinkRequest>
 */
@Description(method = "WvpLinkRequest")
public class WvpLinkRequest extends WvpXmlMessage {

	public WvpLinkRequest() {
		super(1013);
	}
	@Fields(name = "SID", type = "String")
	public String SourceID;
	@Fields(name = "TID", type = "String")
	public String TargetID;
	@Fields(name = "P", type = "String")
	public String Param;
	
}
