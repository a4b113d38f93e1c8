package brirorio.wvp.messages;

/**
 * 二进制消息基类。
 */
public abstract class WvpBinaryMessage extends WvpMessage {
	/**
	 * 二进制消息类型的标识。
	 * @param MessageType
	 */
	public WvpBinaryMessage(int MessageType) {
		// The type code passed up identifies the subclass on the wire.
		super(MessageType);
	}
	/**
	 * 从字节数组填充消息内容，实现类必须重写此方法，填充消息内容
	 * @param msgBody
	 */
	public abstract void LoadByBytes(byte[] msgBody);	
}
