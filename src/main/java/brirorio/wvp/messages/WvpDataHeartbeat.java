/*
 * Binary heartbeat message of type 1 whose entire body is the sender ID text, coded in the
 * platform default charset; toBytes needs SenderID to be non-null.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

/**
 * 心跳消息。
 *
 */
@Description(method="WvpDataHeartbeat")
public class WvpDataHeartbeat extends WvpBinaryMessage {
	public WvpDataHeartbeat() {
		super(1);
	}
	/**
	 * 发送者ID。
	 */
	@Fields(name="SenderID",type="String")
	public String SenderID;

	@Override
	public void LoadByBytes(byte[] msgBody) {
		SenderID =new String(msgBody);
	}

	@Override
	public byte[] toBytes() {
		return SenderID.getBytes();
	}
}
