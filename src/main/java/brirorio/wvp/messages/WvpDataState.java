/*
 * Status message with type code 4, serialized by WvpXmlMessage; each @Fields name gives the XML
 * element that the field maps to.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 状态信息 <WvpDataState> <S Type="String">状态</S> <SID Type="String">发送者ID</SID>
 * <SN Type="String">发送者昵称</SN> <T Type="String">标签</T> </WvpDataState>
 */
@Description(method = "WvpDataState")
public class WvpDataState extends WvpXmlMessage {

	@Fields(name = "SID", type = "String")
	public String SenderID = "";
	@Fields(name = "SN", type = "String")
	public String SenderName = "";
	@Fields(name = "T", type = "String")
	public String Tag = "";
	/**
	 * Defaults to "None", while the other fields default to empty strings.
	 */
	@Fields(name = "S", type = "String")
	public String State = "None";

	public WvpDataState() {
		super(4);
	}
}
