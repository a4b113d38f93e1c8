/*
 * Wraps an encrypted message in a binary envelope: one encryption-type byte, a fixed 12-byte head,
 * a 4-byte body length, then the body. loadByBytes reads these fields from a buffer at a given
 * offset, and toBytes writes them back in the same order. The body therefore always starts 17
 * bytes after the start of the envelope.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.Util;

/**
 * Notice: 只有被加密的消息才能使用此消息类型
 *         普通消息不能使用此类型
 */
public class EncryptionMessage extends WvpBinaryMessage {
	public final static int ENCRYPTION_TYPE_LENGTH = 1;
	public final static int ENCRYPT_MSG_BODY_INFO_LENGTH = 4;
	public int encryptionType;
	public byte[] headBuffer; // 12bytes length
	public byte[] bodyBuffer;

	public EncryptionMessage() {
		super(14);
	}

	@Override
	public void loadByBytes(byte[] msgBuffer) {
		loadByBytes(msgBuffer, 0);
	}

	public void loadByBytes(byte[] msgBuffer, int startOffset) {
		// A null buffer returns at once and leaves every field unchanged.
		if (msgBuffer == null)
			return;
		int offset = startOffset;
		byte[] buf = new byte[ENCRYPTION_TYPE_LENGTH];
		System.arraycopy(msgBuffer, offset, buf, 0, buf.length);
		encryptionType = Util.bytesToInt(buf, 0);
		offset = offset + ENCRYPTION_TYPE_LENGTH;
		headBuffer = new byte[12];
		System.arraycopy(msgBuffer, offset, headBuffer, 0, headBuffer.length);
		buf = new byte[ENCRYPT_MSG_BODY_INFO_LENGTH]; // 4
		System.arraycopy(msgBuffer, offset + headBuffer.length, buf, 0, buf.length);
		// The length field sits right after the head, at startOffset + 13.
		int bodyLength = Util.bytesToInt32(buf, 0);
		bodyBuffer = new byte[bodyLength];
		// 17 is 1 type byte plus 12 head bytes plus 4 length bytes, so for a body length of 20 at
		// offset 0 the body is bytes 17 to 36.
		System.arraycopy(msgBuffer, startOffset + 17, bodyBuffer, 0, bodyBuffer.length);
	}

	@Override
	public byte[] toBytes() {
		// For a 20-byte body the total is 1 + 12 + 4 + 20 = 37 bytes.
		int totalLength = ENCRYPTION_TYPE_LENGTH + 12 + ENCRYPT_MSG_BODY_INFO_LENGTH + bodyBuffer.length;
		byte[] msg = new byte[totalLength];
		int offset = 0;
		try {
			byte[] buf = Util.intToByteArray32(encryptionType);
			System.arraycopy(buf, 0, msg, offset, ENCRYPTION_TYPE_LENGTH);
			offset += ENCRYPTION_TYPE_LENGTH;
			System.arraycopy(headBuffer, 0, msg, offset, headBuffer.length);
			offset += headBuffer.length;
			buf = Util.intToByteArray32(bodyBuffer.length);
			System.arraycopy(buf, 0, msg, offset, ENCRYPT_MSG_BODY_INFO_LENGTH);
			// Uses the fixed 17 rather than offset, because offset was not advanced past the
			// length field.
			System.arraycopy(bodyBuffer, 0, msg, 17, bodyBuffer.length);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return msg;
	}

}
