/*
 * Binary message that passes a raw stream block through unchanged: loading keeps the given array
 * itself as blockData, and toBytes returns that same array without copying it.
 */
package brirorio.wvp.messages40;

public class StreamBlock extends WvpBinaryMessage {

	public static final int SAMPLE_BLOCK_DATA_OFFSET=6;
	
	public StreamBlock() {
		super(214);
	}

	public byte[] blockData;
	
	@Override
	public void loadByBytes(byte[] msgBuffer) {
		this.blockData=msgBuffer;
	}

	@Override
	public byte[] toBytes() {
		return this.blockData;
	}

	public static StreamBlock Create(byte[] bodyBuffer){
		StreamBlock result=new StreamBlock();
		result.loadByBytes(bodyBuffer);
		return result;
	}
	
	// Prepends the 12-byte message head to the block data
	public static byte[] toFullBuffer(byte[] buffer,int blockLength){
		// For blockLength 100 the result is 112 bytes, with the head at 0-11 and the data at
		// 12-111. The head uses code 214, matching the constructor. buffer must hold at least
		// blockLength bytes, or arraycopy throws.
		byte[] result=new byte[blockLength + 12];
		WvpMessageHead msgHead=new WvpMessageHead(blockLength,214,0);
		System.arraycopy(msgHead.getMsgHead(), 0, result, 0, 12);
		System.arraycopy(buffer, 0, result, 12, blockLength);
		return result;
	}
}
