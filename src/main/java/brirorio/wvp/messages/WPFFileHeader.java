/*
 * Builds the fixed header of a WVPF recording file. Serialize writes, in order, the identifier
 * bytes, the start and end times, one byte each for video and audio type, then width, height and
 * two 64-byte name fields, and returns them as a new byte array.
 */
package brirorio.wvp.messages;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import brirorio.helpermax.util.tools.Util;

public class WPFFileHeader {

	private final static String TAG="WPFFileHeader";

	/***
	 * 文件头固定格式： WVPF
	 */
	private final String WPF_IDENTIFIER = "WVPF";

	/***
	 * 开始录制的时间
	 */
	public long mStartRecordTime;
	/***
	 * 录制结束的时间
	 */
	public long mEndRecordTime;

	/***
	 * 视频类型
	 */
	public byte mVideoType;

	/***
	 * 音频类型
	 */
	public byte mAudioType;
	
	/***
	 * 视频宽度
	 */
	public short mVideoWidth;
	
	/***
	 * 视频高度
	 */
	public short mVideoHeight;
	
	/***
	 * 录制人
	 */
	public byte[] mDisplayName = new byte[64];

	/***
	 * 录制人帐号
	 */
	public byte[] mAutherName = new byte[64];
	
	/**
	 * 把文件头序列化成字节数组
	 * @return
	 * @throws IOException
	 */
	public byte[] Serialize() throws IOException {

		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bas);
		dos.write(WPF_IDENTIFIER.getBytes());
		// Logs the start time at error level on every call.
		Log.e(TAG, "start time:" + mStartRecordTime);
		dos.write(Util.longToByteArray(mStartRecordTime));
		dos.write(Util.longToByteArray(mEndRecordTime));
		dos.write(mVideoType);
		dos.write(mAudioType);
		dos.write(Util.shortToByteArray(mVideoWidth));
		dos.write(Util.shortToByteArray(mVideoHeight));
		// Exactly 64 bytes are written from each name array, so a longer array is cut to its first
		// 64 bytes and a shorter one makes write throw IndexOutOfBoundsException.
		dos.write(mDisplayName, 0, 64);		
		dos.write(mAutherName, 0, 64);
		
		byte[] header = bas.toByteArray();
		bas.close();
		dos.close();
		return header;
	}
}
