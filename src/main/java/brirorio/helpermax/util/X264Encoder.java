/*
 * Throttles camera YUV frames to a target frame rate and feeds them to the native VideoEncoder,
 * passing each encoded frame to the callback. Producers copy frames into a cache buffer with
 * addYuvData, and the thread's run loop copies the latest one into a separate encode buffer under
 * the same lock before encoding. setYuvBuffer must size both buffers before addYuvData or start,
 * and init must set the frame size before setRates builds the encoder. The encoder is created on a
 * background thread, so frames are dropped while the token is still zero.
 */
package brirorio.helpermax.util;

import android.annotation.SuppressLint;
import android.content.Context;

import brirorio.Defines;
import brirorio.wvp.core.VideoEncoder;

public class X264Encoder extends Thread {
	private static final String TAG = "X264Encoder";
	/**
	 * Handle from VideoEncoder.init; zero means no encoder, and both encode paths return early.
	 */
	private int videoEncoderInitToken;
	/**
	 * Previous handle, kept until the next setRates call destroys it.
	 */
	private int tempVideoEncoderInitToken;

	private Context mContext;
	//压缩后的数据
	private byte[] afterEncodeData = new byte[512 * 1000];

	/** 最新一次对YUV压缩的时间点，用以控制帧率 */
	private long lastEncodeTime = 0;
	/** 记录最后一次向缓存区插入YUV数据的时间点 **/
	private long lastAddYUVTime = 0;

	/** YUV数据缓冲区 */
	private byte[] yuvCacheBuffer;
	private float bitrateCoefficent;
	/** 存放待编码的YUV数据，线程自动从缓存区复制过来 */
	private byte[] yuvEncodeBuffer;
	/**
	 * 设置码率
	 */
	private int bitrate;


	private Defines.OnOut246DataCallback mOut246DataCallback;
	// 设置帧率，默认20
	private int mFps = 20;
	// 工作的标志开关
	private volatile boolean mIsWorking;
	private int mPreviewWidth;
	private int mPreviewHeight;

	@SuppressLint("NewApi")
	public X264Encoder(Context context, Defines.OnOut246DataCallback x264CallBack) {
		this.mContext = context;
		mOut246DataCallback = x264CallBack;
	}


	public int getBitrate() {
		return bitrate;
	}

	public int getFps() {
		return mFps;
	}

	/**
	 * 添加数据源，异步调用不保证数据一定被压缩
	 * @param yuvData
	 */
	public void addYuvData(byte[] yuvData) {
		// 向缓存复制
		synchronized (yuvCacheBuffer) {
			// Holding the lock keeps run from copying a half-written frame; yuvData must not be
			// longer than the buffer sized by setYuvBuffer.
			System.arraycopy(yuvData, 0, yuvCacheBuffer, 0, yuvData.length);
		}
		// 记录最后一次插入数据的时间，用来判断插入的数据是否被使用过
		lastAddYUVTime = System.currentTimeMillis();
	}

	/**
	 * Only the length of tempBuffer is used; the cache and encode buffers are separate so
	 * producers can write while a frame is encoded.
	 */
	public void setYuvBuffer(byte[] tempBuffer) {
		yuvCacheBuffer = new byte[tempBuffer.length];
		yuvEncodeBuffer = new byte[tempBuffer.length];
	}

	/**
	 * 停止执行
	 */
	public void stopEncode() {
		mIsWorking = false;
	}

	private void startEncode() {
		mIsWorking = true;
	}

	public void init(int width, int height) {
		this.mPreviewWidth = width;
		mPreviewHeight = height;
		// Bitrate is chosen by pixel count, for example 640x480 = 307200 gives 1500, and anything
		// above 1280x720 also gets 2000.
		if (width * height <= 320 * 240) {
			bitrate = 500;
		} else if (width * height <= 640 * 480) {
			bitrate = 1500;
		} else if (width * height <= 1280 * 720) {
			bitrate = 2000;
		} else {
			bitrate = 2000;
		}
		// setRates reads mPreviewWidth and mPreviewHeight, so they are assigned first.
		setRates(bitrate, mFps);
	}

	synchronized public void release() {
		VideoEncoder.destroy(videoEncoderInitToken);
		videoEncoderInitToken = 0;
		stopEncode();
	}

	public void encode2X264(byte[] yuvData) {
		if (videoEncoderInitToken == 0) return;
		int encodeLen = encodeVideoFrame(yuvData);
		if (encodeLen > 0) {
			// afterEncodeData is reused for every frame, so the callback gets its own exact-length
			// copy.
			byte[] data2X264 = new byte[encodeLen];
			System.arraycopy(afterEncodeData, 0, data2X264, 0, encodeLen);
			if (mOut246DataCallback != null) {
				mOut246DataCallback.onOut246Data(data2X264);
			}
		}
	}

	//X264 start
	synchronized private int encodeVideoFrame(byte[] yuvData) {
		if (videoEncoderInitToken == 0) return 0;
		int encodeLen = VideoEncoder.encode(videoEncoderInitToken, yuvData, yuvData.length, afterEncodeData, 1024 * 1000);
		return encodeLen;
	}

	@Override
	public void run() {
		super.run();
		mIsWorking = true;
		// The interval is integer 1000 / mFps, for example 50 ms at 20 fps; a frame is encoded
		// only after that much time and only if one was added since the last encode.
		while (mIsWorking) {
			try {
				// 小于规定的时间或没有新数据则休眠
				if ((System.currentTimeMillis() - lastEncodeTime) <= (1000 / mFps)
						|| lastAddYUVTime <= lastEncodeTime) {
					Thread.sleep(1);
					continue;
				}

				// The time is taken before copying, so a frame added during encoding counts as new
				// on the next pass.
				lastEncodeTime = System.currentTimeMillis();
				// 复制缓存中的数据到编码数组中
				synchronized (yuvCacheBuffer) {
					System.arraycopy(yuvCacheBuffer, 0, yuvEncodeBuffer, 0, yuvCacheBuffer.length);
				}
				encode2X264(yuvEncodeBuffer);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The native init runs on a new thread; the old handle moves to tempVideoEncoderInitToken and
	 * is destroyed only on the following call.
	 */
	public void setRates(final int bitrate, final int fps) {
		this.mFps = fps;
		new Thread() {
			@Override
			public void run() {
				super.run();
				LogUtil.e(TAG, "X264 set rates" + tempVideoEncoderInitToken);
				if (tempVideoEncoderInitToken != 0)
					VideoEncoder.destroy(tempVideoEncoderInitToken);
				tempVideoEncoderInitToken = videoEncoderInitToken;
				videoEncoderInitToken = VideoEncoder.init(bitrate, 30, 30, mPreviewWidth, mPreviewHeight, 0);
			}
		}.start();
	}
}
