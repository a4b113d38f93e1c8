/*
 * Message that carries a node register code; its constructor gives it the type code
 * NODEREGISTERREQUEST (1001).
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * The Description method name is the XML root tag: toBytes writes it and classXml looks for it.
 */
@Description(method = "WvpNodeRegisterRequest")
public class WvpNodeRegisterRequest extends WvpXmlMessage {
	@Fields(name = "RegisterCode", type = "String")
	public String RegisterCode;
	public WvpNodeRegisterRequest() {
		super(_WvpMessageTypes.NODEREGISTERREQUEST);
	}
}
