/*
 * Binary message of type 210 that carries one slice of a serialized media sample. It has a 6-byte
 * header of three 16-bit values (sample index, block count, block index) followed by the slice
 * bytes. WvpDataMediaSample.getBlocks builds these through the four-argument constructor, and
 * LoadByBolcks puts them back together by BlockIndex.
 */
package brirorio.wvp.messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import brirorio.helpermax.util.tools.Util;

/**
 * 块媒体采样消息。
 *
 */
public class WvpDataMediaSampleBlock extends WvpBinaryMessage {
	public WvpDataMediaSampleBlock()
    {
        super(210);
    }

	/**
     * 块数据的开始位置。
     */
    final public int SAMPLE_BLOCK_DATA_OFFSET = 6;
    /**
     * 初始化WvpDataMediaSampleBlock新实例。
     * 
     * @param sampleIndex 媒体Sample的索引编号。
     * @param sampleBlockCount 索引所指向的媒体块总数。
     * @param sampleBlockIndex 当前块的索引号。
     * @param sampleBlockData 当前数据内容。
     */
    public WvpDataMediaSampleBlock(short sampleIndex, short sampleBlockCount,
            short sampleBlockIndex, byte[] sampleBlockData)
    {
        super(210);
        SampleIndex = sampleIndex;
        BlockCount = sampleBlockCount;
        BlockIndex = sampleBlockIndex;
        BlockData = sampleBlockData;
    }  
    /**
     * 该媒体块的号。
     * 
     *<p>
     * 唯一标识一个媒体数据的媒体采样。
     * </p>
     */
    public int SampleIndex;

    /**
     *媒体块总数。
     * 
     *<p>
     * 用于重构媒体采样。
     * </p>
     */
    public int BlockCount;

    /**
     *媒体块索引。
     * 
     *<p>
     * 用于重构媒体采样。
     * </p>
     */
    public int BlockIndex;

    /**
     * 块数据。
     * 
     *<p>
     * 分割后的媒体数据。
     * </p>
     */
    public byte[] BlockData;
    
	@Override
	public void LoadByBytes(byte[] msgBody) {
		  // Parses from the start of msgBody, with no leading bytes skipped.
		  LoadByBytes(msgBody, 0); 
	}
	
	public void LoadByBytes(byte[] msgBody, int startIndex)
    {
        
            DataInputStream is = new DataInputStream(new ByteArrayInputStream(
    				msgBody));
            // Any exception here is swallowed without a trace, and fields keep whatever parsing
            // had reached.
            try {
                 // startIndex skips that many leading bytes before the 6-byte header.
                 if (startIndex>0) {
                     is.skipBytes(startIndex);
                 }
                byte[] header=new byte[6];
                is.read(header, 0, header.length);


                SampleIndex=Util.bytesToInt16(header,0);
                BlockCount=Util.bytesToInt16(header,2);
                BlockIndex=Util.bytesToInt16(header,4);
				// The slice runs to the end of msgBody: a 1030-byte buffer with a startIndex of 12
				// gives 1030 - 12 - 6 = 1012 bytes.
				byte[] body= new byte[(msgBody.length-(startIndex>0 ? startIndex : 0)-SAMPLE_BLOCK_DATA_OFFSET)];
	            is.readFully(body);				
	            this.BlockData = body;			
	            is.close();
            } catch (Exception e) {
            }
             
    	    
        
            
     }
	@Override
	public byte[] toBytes() {
		 byte[] messageBodyBytes = null;
		 
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);
		// Any exception is swallowed, and null is then returned when it struck before toByteArray.
		try {
			
			
			dos.write(Util.intToByteArray16(this.SampleIndex));
			dos.write(Util.intToByteArray16(this.BlockCount));
			dos.write(Util.intToByteArray16(this.BlockIndex));
			// A null BlockData serializes as the 6-byte header alone.
			if (this.BlockData != null)
			{
				dos.write(this.BlockData);
			}
            
            messageBodyBytes = bas.toByteArray();
            
            dos.close();
		} catch (Exception e) {
		}        
		return messageBodyBytes;
	}
}
