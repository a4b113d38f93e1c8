/*
 * Encodes camera preview frames to H.264 with a MediaCodec encoder and passes the output to a
 * callback. init picks a bitrate and one of several encoder setups by device model and SDK level,
 * falling back to another setup when configure or start throws. Frames arrive through addYuvData
 * into a short queue. After startRecording, a pacing thread takes at most one frame per 1000/mFps
 * ms, converts it and queues it to the codec, while the thread running run() drains output
 * whenever frameAvailableSoon raises the drain count. init must come before startRecording, and
 * stopRecording makes run() drain and release the codec.
 */
package brirorio.helpermax.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.video.hw.EncoderDebugger;
import brirorio.helpermax.video.hw.NV21Convertor;

public class AvcEncoderPro extends Thread {
	private static final String TAG = "AvcEncoderPro";
	protected static final int TIMEOUT_USEC = 10000; // 10[msec]
	/**
	 * Set true by startRecording and resetMediaCodec, and false by release and at the end of
	 * run(); the pacing thread loops only while it is true.
	 */
	protected volatile boolean mIsCapturing;
	/**
	 * Lock and monitor shared by the caller, the drain thread and the pacing thread:
	 * startRecording waits on it for run() to begin, and run() waits on it between drain requests.
	 */
	protected final Object mSync = new Object();
	/**
	 * When set, run() drains, releases the codec and exits; the byte-array encode and
	 * frameAvailableSoon refuse work once it is set.
	 */
	protected volatile boolean mRequestStop;
	protected boolean mIsEOS;
	private int mPreviewWidth, mPreviewHeight;
	private MediaCodec mMediaCodec;
	private MediaCodec.BufferInfo bufferInfo;
	private NV21Convertor mConvertor;
	private int bitrate;
	public static final int IFRAME_INTERVAL = 1; // 间隔1s插入一帧关键帧
	/**
	 * Key frames passed to the callback since the last reset; isIframeFrequencyNormal divides it
	 * by the elapsed time.
	 */
	private float iframeCount;
	/**
	 * Conversion target of w*h*3/2 bytes, sized by init (460800 for 640x480); on the HANLANG path
	 * encode replaces it with the incoming frame array itself.
	 */
	protected byte[] yuv420 = null;
	private boolean isDataEncoded;
	/**
	 * Hand-off between addYuvData and the pacing thread; with one producer, at most two frames are
	 * ever queued and older ones are dropped.
	 */
	private LinkedBlockingDeque<byte[]> encodeQueue = new LinkedBlockingDeque<>();
	private int mFps = 15;
	/**
	 * The pacing thread encodes only when this is later than lastEncodeTime, meaning a new frame
	 * has arrived since the last encode.
	 */
	private long lastAddYUVTime;
	private long lastEncodeTime = 0L;

	private final String ENCODE_TYPE = "video/avc";

	/**
	 * Pending drain requests, raised by frameAvailableSoon and consumed one per loop pass in
	 * run(); read and changed only under mSync.
	 */
	private int mRequestDrain;
	private Defines.OnOut246DataCallback mOut246DataCallback;
	/**
	 * Latest codec-config output, empty until drain first sees one; it is prepended to every key
	 * frame sent to the callback.
	 */
	private byte[] mPpsSps = new byte[0];
	private int mFrameRate = 15;
	private Context mContext;

	@SuppressLint("NewApi")
	public AvcEncoderPro(Context context, Defines.OnOut246DataCallback callback) {
		super();
		mContext = context;
		mOut246DataCallback = callback;

		// Both rates come from EncoderHelper.getFps(); mFps also sets the pacing interval, so it
		// must be nonzero.
		mFrameRate = mFps = EncoderHelper.getFps();
	}

	/**
	 * Returns false and adds nothing when capture is off or a stop is pending; otherwise it bumps
	 * the drain count and wakes run().
	 */
	public boolean frameAvailableSoon() {
		synchronized (mSync) {
			if (!mIsCapturing || mRequestStop) {
				return false;
			}
			mRequestDrain++;
			mSync.notifyAll();
		}
		return true;
	}

	public int getBitrate() {
		return this.bitrate;
	}

	/**
	 * Sizes the conversion buffer, picks a bitrate tier, then configures and starts a codec
	 * through a setup chosen by device model and SDK level, and finally blocks the caller for one
	 * second.
	 */
	public void init(int mPreviewWidth, int mPreviewHeight) {
		this.iframeCount = 0.0f;
		this.mPreviewHeight = mPreviewHeight;
		this.mPreviewWidth = mPreviewWidth;

		yuv420 = new byte[mPreviewHeight * mPreviewWidth * 3 / 2];

		// Tiers compare pixel counts inclusively: 320x240 (76800) gives 256000 bps, 640x480
		// (307200) gives 500000, 1280x720 gives 2000000 and anything larger gives 2560000.
		if ((mPreviewWidth * mPreviewHeight) <= (320 * 240)) {
			bitrate = 240000 + 16000;
		} else if ((mPreviewWidth * mPreviewHeight) <= (640 * 480)) {
			bitrate = 500000;
		} else if ((mPreviewWidth * mPreviewHeight) <= (1280 * 720)) {
			bitrate = 2000000;
		} else {// (1920 * 1080)
			bitrate = 2560000;
		}

		// EncoderDebugger supplies the NV21 convertor, the encoder color format and the codec name
		// used by the generic setups.
		EncoderDebugger debugger = EncoderDebugger.debug(mContext, this.mPreviewWidth, this.mPreviewHeight);
		mConvertor = debugger.getNV21Convertor();

		// Device model checks come before the SDK check.
		if (DeviceModelUtil.isModelGlxss()) {
			setPlanGlxss(this.mPreviewWidth, this.mPreviewHeight);
		} else if (DeviceModelUtil.isModelXloong()
				|| DeviceModelUtil.isModelHANLANG()) {// 芯龙、瀚朗
			try {
				setPlanXLOONG(this.mPreviewWidth, this.mPreviewHeight);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// SDK above 19 except 23 uses setPlanC, which falls back to setPlanA and then
			// setPlanB; SDK 19 or lower, and 23, use the inline baseline-profile setup below,
			// which falls back to setPlanA.
			if (android.os.Build.VERSION.SDK_INT != 23
					&& android.os.Build.VERSION.SDK_INT > 19) {// 6.0及5.0以下使用下面的配置
				setPlanC(this.mPreviewWidth, this.mPreviewHeight, debugger);
			} else {
				try {
					MediaFormat mediaFormat = MediaFormat.createVideoFormat(ENCODE_TYPE, this.mPreviewWidth, this.mPreviewHeight);
					mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
					mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.bitrate);
					mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
					mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, debugger.getEncoderColorFormat());
					mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
					mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
					mMediaCodec = MediaCodec.createEncoderByType(ENCODE_TYPE);
					mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
					mMediaCodec.start();
					LogUtil.e(TAG, "Setplan 1");
				} catch (Exception e) {
					e.printStackTrace();
					setPlanA(this.mPreviewWidth, this.mPreviewHeight, debugger);
				}
			}
		}

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets the platform pick an AVC encoder by MIME type, with no profile key; on failure it
	 * continues with setPlanB.
	 */
	private void setPlanA(int mPreviewWidth, int mPreviewHeight, EncoderDebugger debugger) {
		LogUtil.e(TAG, "Setplan 2");
		MediaFormat mediaFormat = MediaFormat.createVideoFormat(ENCODE_TYPE, mPreviewWidth, mPreviewHeight);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.bitrate);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT
				, debugger.getEncoderColorFormat());
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
				IFRAME_INTERVAL);
		try {
			mMediaCodec = MediaCodec.createEncoderByType(ENCODE_TYPE);
			mMediaCodec.configure(mediaFormat, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
			mMediaCodec.start();
		} catch (Exception e) {
			e.printStackTrace();
			setPlanB(mPreviewWidth, mPreviewHeight, debugger);
		}
	}

	/**
	 * Last fallback: opens the encoder named by EncoderDebugger, then asks for a sync frame via
	 * doSetParams; failures are only printed.
	 */
	private void setPlanB(int mPreviewWidth, int mPreviewHeight,
						  EncoderDebugger debugger) {
		LogUtil.e(TAG, "Setplan 3");
		MediaFormat mediaFormat = MediaFormat.createVideoFormat(ENCODE_TYPE, mPreviewWidth, mPreviewHeight);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.bitrate);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, debugger
				.getEncoderColorFormat());
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
				IFRAME_INTERVAL);
		try {
			mMediaCodec = MediaCodec.createByCodecName(debugger
					.getEncoderName());
			mMediaCodec.configure(mediaFormat, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
			mMediaCodec.start();

			doSetParams();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the named encoder; on failure it releases any partly created codec before trying
	 * setPlanA, so no orphaned instance remains.
	 */
	private void setPlanC(int mPreviewWidth, int mPreviewHeight,
						  EncoderDebugger debugger) {
		MediaFormat mediaFormat = MediaFormat.createVideoFormat(ENCODE_TYPE, mPreviewWidth, mPreviewHeight);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.bitrate);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, debugger
				.getEncoderColorFormat());
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
				IFRAME_INTERVAL);
		try {
			mMediaCodec = MediaCodec.createByCodecName(debugger
					.getEncoderName());
			mMediaCodec.configure(mediaFormat, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
			mMediaCodec.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (mMediaCodec != null) {
				mMediaCodec.release();
				mMediaCodec = null;
			}
			setPlanA(mPreviewWidth, mPreviewHeight, debugger);
		}
	}

	/**
	 * Asks for surface input color format; failures are only printed, with no further fallback.
	 */
	private void setPlanGlxss(int mPreviewWidth, int mPreviewHeight) {
		MediaFormat mediaFormat = MediaFormat.createVideoFormat(ENCODE_TYPE, mPreviewWidth, mPreviewHeight);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.bitrate);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
				IFRAME_INTERVAL);
		try {
			mMediaCodec = MediaCodec.createEncoderByType(ENCODE_TYPE);
			mMediaCodec.configure(mediaFormat, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
			mMediaCodec.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing mIsCapturing first ends the pacing loop; the codec steps are skipped when there is
	 * no codec, and the frequency-check data is reset.
	 */
	public void release() {
		mIsCapturing = false;
		if (mMediaCodec != null) {
			mMediaCodec.stop();
			mMediaCodec.release();
			mMediaCodec = null;
		}
		iframeCount = 0f;
		firstFrameTime = 0L;
		bufferInfo = null;
	}

	/**
	 * Rebuilds the encoder for a new frame size and restarts capture and a new pacing thread only
	 * if capture was on; the run() thread is not restarted and drains the new codec through the
	 * same field.
	 */
	public void resetMediaCodec(int mPreviewWidth, int mPreviewHeight) {
		final boolean wasCapturing = mIsCapturing;
		release();
		init(mPreviewWidth, mPreviewHeight);
		if (wasCapturing) {
			// release() nulled bufferInfo, and drain needs it.
			bufferInfo = new MediaCodec.BufferInfo();
			synchronized (mSync) {
				mIsCapturing = true;
				mSync.notifyAll();
			}
			startControlFrameRate();
		}
	}

	/**
	 * 将一帧YUV数据送入编码器
	 *
	 * @param data 预览帧数据
	 */
	public void encode(final byte[] data) {
		if (data == null) {
			return;
		}
		synchronized (mSync) {
			if (!mIsCapturing || mRequestStop) {
				return;
			}
		}
		// Waits up to 10 ms for a free input buffer; if none frees up, the frame is dropped and
		// logged.
		ByteBuffer inputBuffers[] = mMediaCodec.getInputBuffers();
		try {
			int inputBufferIndex = mMediaCodec.dequeueInputBuffer(10000);
			if (inputBufferIndex >= 0) {
				// yuv数据清空
				inputBuffers[inputBufferIndex].clear();
				// 转换格式
				if (!DeviceModelUtil.isModelHANLANG()) {// 通用
					// Generic devices reorder the chroma into yuv420 first; HANLANG frames are
					// queued unchanged.
					swapYV12toI420(data, yuv420, mPreviewWidth, mPreviewHeight);
				} else {// 瀚朗平装P3
					yuv420 = data;
				}

				ByteBuffer bytebuffer = inputBuffers[inputBufferIndex];

				// Copies the smaller of buffer capacity and frame length; the queued size is the
				// buffer position after the put.
				int buff_len = bytebuffer.capacity() < data.length ? bytebuffer.capacity() : data.length;

				bytebuffer.put(yuv420, 0, buff_len);// 吧yuv数据放入编码缓冲区
				// The timestamp is wall-clock microseconds taken when the frame is queued.
				mMediaCodec.queueInputBuffer(inputBufferIndex, 0, inputBuffers[inputBufferIndex].position(), System.currentTimeMillis() * 1000, 0);// 帧时间戳必须有顺序
			} else {
				LogUtil.e(TAG, "No buffer available !");
			}
		} catch (Exception e) {
			LogUtil.e("save_log", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Streams a buffer into input buffers chunk by chunk, all with one timestamp; a null or empty
	 * buffer instead queues one end-of-stream buffer and sets mIsEOS. Stops early if capture ends.
	 */
	protected void encode(final ByteBuffer buffer, final long presentationTimeUs) {
		if (!mIsCapturing)
			return;
		ByteBuffer[] encoderInputBuffers = mMediaCodec.getInputBuffers();
		final int len = buffer != null ? buffer.limit() : 0;

		int offset = 0;
		while (mIsCapturing && offset < len) {
			// dequeueInputBuffer waits up to TIMEOUT_USEC, so a negative index just retries
			final int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
			if (inputBufferIndex >= 0) {
				final ByteBuffer inputBuffer = encoderInputBuffers[inputBufferIndex];
				inputBuffer.clear();
				int inputLen = inputBuffer.remaining();
				// Takes the free space or the bytes left, whichever is smaller: with len 1000 and
				// 600 free, the chunks are 600 and then 400.
				inputLen = offset + inputLen < len ? inputLen : len - offset;
				if (inputLen > 0 && buffer != null) {
					inputBuffer.put(buffer);
				}
				offset += inputLen;

				if (len <= 0) {
					// send EOS
					mIsEOS = true;
					mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					break;
				} else {
					mMediaCodec.queueInputBuffer(inputBufferIndex, 0, inputLen, presentationTimeUs, 0);
				}
			}
		}
	}

	/**
	 * drain encoded data whenever requested until a stop is requested
	 */
	@Override
	public void run() {
		// Resets the request flags and wakes startRecording, which is waiting for this thread to
		// begin.
		synchronized (mSync) {
			mRequestStop = false;
			mRequestDrain = 0;
			mSync.notify();
		}
		final boolean isRunning = true;
		boolean localRequestStop;
		boolean localRequestDrain;
		// Each pass takes at most one drain request under the lock, then works outside it so
		// callers are not blocked while output drains.
		while (isRunning) {
			synchronized (mSync) {
				localRequestStop = mRequestStop;
				localRequestDrain = (mRequestDrain > 0);
				if (localRequestDrain)
					mRequestDrain--;
			}
			// On stop: drain the remaining output, signal end of input, drain again, then release
			// the codec and leave the loop.
			if (localRequestStop) {
				drain();
				// request stop recording
				signalEndOfInputStream();
				// process output data again for EOS signale
				drain();
				// release all related objects
				release();
				break;
			}
			if (localRequestDrain) {
				drain();
			} else {
				// With no stop and no drain request, sleeps until notified; an interrupt ends the
				// thread.
				synchronized (mSync) {
					try {
						mSync.wait();
					} catch (final InterruptedException e) {
						break;
					}
				}
			}
		} // end of while
		// However the loop ends, the encoder is marked stopped, so later encode and drain requests
		// are refused.
		synchronized (mSync) {
			mRequestStop = true;
			mIsCapturing = false;
		}
	}

	/**
	 * 通知编码器停止数据输入
	 */
	protected void signalEndOfInputStream() {
		encode(null);
	}

	/**
	 * drain encoded data and pass them to the callback
	 */
	private void drain() {
		// The first dequeue waits up to 10 ms and later ones do not wait, so a call returns as
		// soon as the codec has nothing ready.
		ByteBuffer[] encoderOutputBuffers = mMediaCodec.getOutputBuffers();
		// stops at the first negative status (no output, format or buffers changed)
		for (int encoderStatus = mMediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC); encoderStatus >= 0;
			 encoderStatus = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0)) {
			ByteBuffer outputBuffer = encoderOutputBuffers[encoderStatus];
			byte[] outData = new byte[bufferInfo.size];
			outputBuffer.get(outData);

			// Flags are compared for exact equality: a config buffer is stored and not sent, while
			// a buffer flagged only as a key frame, or one AppComm.isIFrame recognises, gets the
			// stored config prepended and counts toward iframeCount.
			if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
				this.mPpsSps = outData;
			} else if ((bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) || AppComm.isIFrame(outData, AppComm.videoSetting.mimeType)) {
				byte[] keyframe = new byte[mPpsSps.length + outData.length];
				System.arraycopy(mPpsSps, 0, keyframe, 0, mPpsSps.length);
				System.arraycopy(outData, 0, keyframe, mPpsSps.length, outData.length);
				outData = keyframe;

				iframeCount++;
			}

			// The frequency window starts at the first output buffer, config buffers included.
			if (firstFrameTime == 0) {
				firstFrameTime = System.currentTimeMillis();
			}

			if (bufferInfo.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
				if (mOut246DataCallback != null) {
					mOut246DataCallback.onOut246Data(outData);
				}
			}

			// 释放缓存，告知系统将此输出缓冲区收回，供下一次编码使用
			mMediaCodec.releaseOutputBuffer(encoderStatus, false);
		}
	}

	/**
	 * 初始化编码器开始获取数据
	 */
	public void startRecording() {
		// Starts a new thread on run() and waits until run() notifies that it is up; only then are
		// capture and the pacing thread enabled.
		synchronized (mSync) {
			bufferInfo = new MediaCodec.BufferInfo();
			new Thread(this, getClass().getSimpleName()).start();
			try {
				mSync.wait();
			} catch (final InterruptedException e) {
			}
		}
		synchronized (mSync) {
			mIsCapturing = true;
			mRequestStop = false;
			mSync.notifyAll();
		}

		startControlFrameRate();// 开始控制且帧率
	}

	/**
	 * Has no effect when capture is off or a stop is already pending; otherwise it wakes run() to
	 * finish.
	 */
	public void stopRecording() {
		synchronized (mSync) {
			if (!mIsCapturing || mRequestStop) {
				return;
			}
			mRequestStop = true;
			mSync.notifyAll();
		}
	}

	/**
	 * Time of the last sync-frame request, which limits doSetParams to one request per second.
	 */
	private long lastSetTimeStamp;

	@SuppressLint("NewApi")
	private void doSetParams() {
		// Acts only when forced key frames are enabled in AppComm.videoSetting and at least 1000
		// ms have passed; below SDK 23 it updates the timestamp without sending a request.
		if ((System.currentTimeMillis() - lastSetTimeStamp) >= 1000
				&& AppComm.videoSetting.isForceGetIframe) {
			if (android.os.Build.VERSION.SDK_INT >= 23) {
				Bundle params = new Bundle();
				params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 1);
				mMediaCodec.setParameters(params);
			}
			lastSetTimeStamp = System.currentTimeMillis();
		}
	}

	/**
	 * 设置编码码率
	 */
	@SuppressLint("NewApi")
	public boolean setRates(int rates) {
		// Returns false only on IllegalStateException; it returns true with nothing changed when
		// there is no codec or the SDK is below KITKAT.
		try {
			Bundle params = new Bundle();
			params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, rates);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (mMediaCodec != null)
					mMediaCodec.setParameters(params);
			}
		} catch (IllegalStateException e) {
			return false;
		}
		return true;
	}

	/**
	 * 芯龙、瀚朗
	 *
	 * @param mPreviewWidth
	 * @param mPreviewHeight
	 * @throws IOException
	 */
	private final void setPlanXLOONG(int mPreviewWidth, int mPreviewHeight) throws IOException {
		// Level 3.1 is set for both models and baseline profile only for Xloong; any exception
		// from create, configure or start reaches init, which only prints it.
		LogUtil.e(TAG, "setplan xloong");

		mMediaCodec = MediaCodec.createEncoderByType(ENCODE_TYPE);
		MediaFormat mediaFormat = MediaFormat.createVideoFormat(ENCODE_TYPE, mPreviewWidth, mPreviewHeight);


		if (DeviceModelUtil.isModelXloong()) {
			mediaFormat.setInteger("profile", MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
		}
		mediaFormat.setInteger("level", MediaCodecInfo.CodecProfileLevel.AVCLevel31);

		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.bitrate);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
		// confirgure start
		mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		int BITRATE_MODE = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;//这里的方法，需要针对特定的机型，特别是平台。

		mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, BITRATE_MODE);
		Log.e(TAG, "BITRATE_MODE:" + BITRATE_MODE);
		mMediaCodec.start();

	}


	// 判断I帧数据传输频率是否正常，每秒I帧数在1到5次之间为正常
	private long firstFrameTime;

	/**
	 * Key frames per second since the first output: 12 key frames over 4000 ms gives 3.0, which is
	 * within 1 to 5. Before any output firstFrameTime is 0, so the result is near zero and
	 * reported abnormal.
	 */
	public boolean isIframeFrequencyNormal() {
		float time = System.currentTimeMillis() - firstFrameTime;
		float frequency = (iframeCount * 1000) / time;
		LogUtil.e(TAG, "iframeCount:" + iframeCount + " 频率：" + frequency);
		// 小于1.0f或者大于5.0f认为摄像头异常
		return frequency >= 1.0f && frequency <= 5.0f;
	}

	/**
	 * The next output buffer sets firstFrameTime again, starting a fresh measurement window.
	 */
	public void resetIframeFrequencyCheckData() {
		firstFrameTime = 0;
		iframeCount = 0.0f;
	}

	/**
	 * Copies the Y plane, then writes the chroma interleaved, taking for each i one byte from the
	 * second input chroma plane and then one from the first. Both arrays need w*h*3/2 bytes;
	 * 640x480 gives 76800 pairs starting at offset 307200.
	 */
	public void swapYV12toI420(byte[] yv12bytes, byte[] i420bytes, int width, int height) {
		System.arraycopy(yv12bytes, 0, i420bytes, 0, width * height);
		for (int i = 0; i < (width * height / 4); i++) {
			i420bytes[width * height + i * 2] = yv12bytes[width * height + (width * height / 4) + i];
			i420bytes[width * height + i * 2 + 1] = yv12bytes[width * height + i];
		}
	}

	public void addYuvData(byte[] data) {
		if (encodeQueue.size() > 1) {
			encodeQueue.clear();
		}
		try {
			encodeQueue.put(data);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// This arrival time is what allows the pacing thread's next encode.
		lastAddYUVTime = System.currentTimeMillis();
	}

	/**
	 * 开始控制且帧率
	 */
	private void startControlFrameRate() {
		// Polls every 1 ms until capture ends; at mFps 15 the interval is 1000/15 = 66 ms (integer
		// division), so a frame is encoded only after more than 66 ms and only if a newer frame
		// has arrived.
		new Thread() {
			@Override
			public void run() {
				while (mIsCapturing) {
					try {
						long currentTimeMillis = System.currentTimeMillis();
						long minEncodeTimeSpan = 1000 / mFps;
						if (currentTimeMillis - lastEncodeTime > minEncodeTimeSpan
								&& lastAddYUVTime > lastEncodeTime) {
							// Adds a drain request before queuing the frame; take() blocks if the
							// queue is empty.
							frameAvailableSoon();
							AvcEncoderPro.this.encode(encodeQueue.take());
							lastEncodeTime = System.currentTimeMillis();
						} else {
							SystemClock.sleep(1L);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			;
		}.start();
		LogUtil.e(TAG, "avc encoder has been stoped");
	}

}
