/*
 * Declares the P2P connection reply, an XML message of type 1038 with method name P2PR that gives
 * a listen address and port and shares the T field with WVP2PRequest.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/***
 * P2P 连接的返回
 *
 */
@Description(method="P2PR")
public class WVP2PResponse extends WvpXmlMessage {

	public WVP2PResponse() {
		super(1038);
	}
	
	/***
	 * 监听的地址
	 */
	@Fields(name="LA",type="String")
	public String  _ListenAddress;
	
	/**
	 * 监听的端口
	 */
	@Fields(name="LP",type="int")
	public int _ListenPort=0;
	
	/**
	 * P2P连接的ID,用于标识不同的连接
	 */
	@Fields(name="T",type="String")
	public String _Tag;
}
