/*
 * Binary message of type 204 carrying one block of a file. The body is a 16-byte header of four
 * 4-byte ints (session, total block count, block index, data length) followed by the data. toBytes
 * writes this layout and LoadByBytes reads it back.
 */
package brirorio.wvp.messages;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import brirorio.helpermax.util.tools.Util;
import brirorio.helpermax.util.tools.annotation.Fields;

public class WvpDataFileBlock extends 	WvpBinaryMessage  {
	public WvpDataFileBlock()
    {
        super(204);
    }
	
	/**
	  * 本块的索引。
	  */
	 @Fields(name="BlockIndex", type="int")
	 public int BlockIndex;
	 
	 /**
	  * 块的总量。
	  */
	 @Fields(name="TotalBlockCount", type="int")
	 public int TotalBlockCount;
	 
	 @Fields(name="Session", type="int")
	 public int Session;
	 
	 @Fields(name="BlockData", type="byte[]")
	 public byte[] BlockData;
	 
	 @Override
	 public void LoadByBytes(byte[] msgBody) {
		 DataInputStream is = new DataInputStream(new ByteArrayInputStream(
					msgBody));
			try {
				byte[] header=new byte[16];
				// A single read on a ByteArrayInputStream returns min(16, remaining) bytes, so a
				// body shorter than 16 bytes leaves the end of header as zeros.
				is.read(header, 0, header.length);
				Session=Util.byteArrayToInt(header,0);
				TotalBlockCount=Util.byteArrayToInt(header,4);
				BlockIndex=Util.byteArrayToInt(header,8);
				int length=Util.byteArrayToInt(header,12);
				Log.e("wvpdata file block", "length:"+length);
				// The declared length may not exceed the bytes left after the header: a 116-byte
				// body allows lengths 0 to 100. On failure the IOException is printed, Session,
				// TotalBlockCount and BlockIndex keep their new values, and BlockData stays
				// unchanged.
				if (length < 0 || length > is.available()) {
					throw new IOException("Invalid block data length: " + length);
				}
				byte[] body= new byte[length];
				is.readFully(body);
				BlockData=body;		
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	 @Override
	 public byte[] toBytes() {
		 byte[] messageBodyBytes = null;

			try {

				ByteArrayOutputStream bas = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bas);

				dos.writeInt(Session);
				dos.writeInt(TotalBlockCount);
				dos.writeInt(BlockIndex);
				// BlockData must be set before calling; a null array throws NullPointerException,
				// which the IOException handler does not catch.
				dos.writeInt(BlockData.length);
				dos.write(BlockData,0,BlockData.length);

				messageBodyBytes = bas.toByteArray();

				dos.close();
				bas.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return messageBodyBytes;
	 }
	
}
