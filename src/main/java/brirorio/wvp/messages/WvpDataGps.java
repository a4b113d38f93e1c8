/*
 * Binary GPS message of type 202. Longitude, latitude and elevation are stored as doubles and the
 * timestamp as a long, all through CIOUtil, and the user ID bytes follow them. toBytes writes the
 * fields in the same order that LoadByBytes reads them.
 */
package brirorio.wvp.messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import brirorio.helpermax.util.tools.CIOUtil;

/**
 * GPS数据。
 *
 */
public class WvpDataGps extends WvpBinaryMessage {
	/**
	 * 初始化WVP GPS数据。
	 */
	public WvpDataGps() {
		super(202);
	}
	/**
	 * GPS经度。
	 */
	public double longitude;
	/**
	 * GPS纬度。
	 */
	public double latitude;
	/**
	 * GPS海拔。
	 */
	public double elevation;
	/**
	 * GPS时间戳。
	 */
	public long timestamp;
	/**
	 * GPS用户ID。
	 */
	public String userId;

	@Override
	public void LoadByBytes(byte[] msgBody) {
		DataInputStream is = new DataInputStream(new ByteArrayInputStream(
				msgBody));
		// On an IOException the error is printed; fields read before the failure keep their new
		// values and the rest stay unchanged.
		try {
			this.longitude = CIOUtil.readDouble(is);
			this.latitude = CIOUtil.readDouble(is);
			this.elevation = CIOUtil.readDouble(is);
			this.timestamp = CIOUtil.readLong(is);
			// The user ID takes up the remaining bytes of the message body.
			byte[] buffer= new byte[is.available()];
			is.readFully(buffer);
			// new String(byte[]) decodes with the platform default charset, just as getBytes() in
			// toBytes encodes with it, so both ends must use the same charset.
			this.userId=new String(buffer);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public byte[] toBytes() {
		// userId must be non-null. If an IOException occurs, the error is printed and null is
		// returned.
		byte[] messageBodyBytes = null;

		try {

			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			CIOUtil.writeDouble(dos, this.longitude);
			CIOUtil.writeDouble(dos, this.latitude);
			CIOUtil.writeDouble(dos, this.elevation);
			CIOUtil.writeLong(dos, this.timestamp);
			// The ID is written at its own byte length, as LoadByBytes expects.
			CIOUtil.writeBytes(dos, userId.getBytes());
			dos.flush();
			messageBodyBytes = bas.toByteArray();
			bas.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return messageBodyBytes;
	}
}
