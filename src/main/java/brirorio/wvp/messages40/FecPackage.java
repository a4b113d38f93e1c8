/*
 * Holds one FEC packet as a one-byte encode type followed by raw data. The byte-array constructor
 * checks the head with checkMessageHead before loadByBytes splits the buffer, and toBytes writes
 * the same layout back.
 */
package brirorio.wvp.messages40;

import brirorio.helpermax.util.tools.ApplicationException;

public class FecPackage {

	public final static int DATA_OFFSET = 1;
	public final static int HEAD_LENGTH = 1;
	public int _encodeType = 0;
	public byte[] _fecData = null;

	/**
	 * Null input, empty input, or a first byte other than 0 or 1 ends in an
	 * IllegalArgumentException that wraps an ApplicationException.
	 */
	public FecPackage(byte[] msgBuffer) {
		if (!checkMessageHead(msgBuffer))
			try {
				throw new ApplicationException("Incorrect FEC Message format!");
			} catch (ApplicationException e) {
				throw new IllegalArgumentException(e);
			}
		loadByBytes(msgBuffer);
	}

	public FecPackage(int encodeType, byte[] fecData) {
		_encodeType = encodeType;
		_fecData = fecData;
	}

	public static boolean checkMessageHead(byte[] msgBuffer) {
		// encode type byte must be 0 or 1
		return !(msgBuffer == null || msgBuffer.length < HEAD_LENGTH) // not correct
																			// mssage head
				&& (msgBuffer[0] == 0 || msgBuffer[0] == 1);

	}

	/**
	 * For input {1, 9, 8} this sets the encode type to 1 and the data to {9, 8}; it does no head
	 * check of its own.
	 */
	public void loadByBytes(byte[] msgBuffer) {
		int offset = 0;
		_encodeType = msgBuffer[offset];
		_fecData = new byte[msgBuffer.length - DATA_OFFSET];
		System.arraycopy(msgBuffer, DATA_OFFSET, _fecData, 0, _fecData.length);
	}

	public byte[] toBytes() {

		int size = HEAD_LENGTH + _fecData.length;
		int offset = 0;
		byte[] msgBuffer = new byte[size];
		// The cast keeps only the low byte of the encode type.
		msgBuffer[0] = (byte) _encodeType;
		offset += 1;
		System.arraycopy(_fecData, 0, msgBuffer, offset, _fecData.length);
		return msgBuffer;
	}

}
