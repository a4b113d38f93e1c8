/*
 * Declares the P2P connection request, an XML message of type 1037 with method name P2P that
 * carries a listen port, a key and a T tag; WVP2PResponse has a matching T field.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * P2P连接的请求
 *
 */
@Description(method="P2P")
public class WVP2PRequest extends WvpXmlMessage {

	public WVP2PRequest() {
		super(1037);
	}

	/**
	 * 监听端口
	 */
	@Fields(name="LP",type="String")
	public int _ListenPort = 0;
	
	/**
	 * 连接的监听的Key
	 */
	@Fields(name="K",type="String")
	public String _Key;
	
	/**
	 * P2P连接的ID，用于标识不同的连接
	 */
	@Fields(name="T",type="String")
	public String _Tag;
}
