/*
 * Adapts the video encoder's frame rate and bitrate to receive-quality reports. Callers push the
 * latest quality and a report counter through updateReceiveQuality. A Timer started by start
 * checks every NACK_CHECK_INTERVAL ms and calls changeLevel only when the counter has moved since
 * the last check. Each level from 0 (full rate) to 12 maps in getBitrateFpsByLevel to a frame rate
 * and a fraction of the encoder's starting bitrate. updateBitrateAndFps pushes those values to
 * every non-null encoder and reports them through the callback.
 */
package brirorio.helpermax.util;

import java.util.Timer;
import java.util.TimerTask;

import brirorio.helpermax.worker.MediaWorker;

public class VBRControler {
	private final String TAG = VBRControler.class.getSimpleName();
	private AvcEncoder mAvcEncoder;
	private X264Encoder mX264Encoder;
	private GLEncoder mGlEncoder;
	Timer arrivalTimer;
	TimerTask arrivalTimerTask;
	/**
	 * curLevel is the level chosen by changeLevel, and lastSetLevel is the last level applied to
	 * the encoders. Both start at 0.
	 */
	private int curLevel;
	private int lastSetLevel;
	private int NACK_CHECK_INTERVAL = 1000;
	private int DELAY_CHECK_NACK = 10000;
	private int defaultFPS;
	/**
	 * Used only after a level has been applied. Before that, the encoders keep their own rate.
	 */
	private int curFPS = 25;
	private int curBitrate;
	private int defaultBitrate;
	private int MAX_LEVEL = 12;
	private int MIN_LEVEL = 0;
	/**
	 * The timer acts on a change of the counter, not of the quality value. A new report repeating
	 * the same quality still moves the level, and no new report leaves it alone.
	 */
	private int mReceiveQuality = 0;
	private int mReceiveQualityTimes = 0;
	private int mLastReceiveQualityTimes = 0;
	private boolean hasStoped;
	private MediaWorker mMediaWorker;



	/**
	 * Defaults come from the last non-null encoder in the order AVC, x264, GL. Every non-null
	 * encoder still receives setRates later.
	 */
	public VBRControler(AvcEncoder avcEncoder, X264Encoder x264Encoder,GLEncoder glEncoder){
		this.mAvcEncoder = avcEncoder;
		this.mX264Encoder = x264Encoder;
		this.mGlEncoder = glEncoder;
		if(avcEncoder != null){
			this.curBitrate = avcEncoder.getBitrate();
			this.defaultBitrate = avcEncoder.getBitrate();
			this.defaultFPS = avcEncoder.getFps();
		}
		if(x264Encoder != null){
			this.curBitrate = x264Encoder.getBitrate();
			this.defaultBitrate = x264Encoder.getBitrate();
			this.defaultFPS = x264Encoder.getFps();
		}
		if(glEncoder != null){
			this.curBitrate = glEncoder.getBitrate();
			this.defaultBitrate = glEncoder.getBitrate();
			this.defaultFPS = glEncoder.getFPS();
		}
	}
	/**
	 * 设置码率变化回调
	 */
	public void setBitrateChangeCallback(OnBitrateChangeCallback bitrateChangeCallback) {
		this.bitrateChangeCallback = bitrateChangeCallback;
	}

	private OnBitrateChangeCallback bitrateChangeCallback;

	/**
	 * 设置码率帧率
	 */
	public void updateBitrateAndFps(int level){
		// -1 re-applies the current level.
		if(level == -1){
			level = curLevel;
		}
		// Writes the curFPS and curBitrate fields. A level outside 0 to 12 leaves both unchanged,
		// so the previous values are sent again.
		getBitrateFpsByLevel(level);
		if(mAvcEncoder !=null ) {
			mAvcEncoder.setRates(curBitrate, curFPS);
		}
		if(mX264Encoder !=null ) {
			mX264Encoder.setRates(curBitrate, curFPS);
		}
		if(mGlEncoder !=null ) {
			mGlEncoder.setRates(curBitrate, curFPS);
		}
		if (bitrateChangeCallback != null){
			// Reports curLevel, not the argument. When called from changeLevel the two are equal,
			// because lastSetLevel was just set to curLevel.
			bitrateChangeCallback.onBitrateChange(curBitrate,curLevel);
		}
	}

	public void start(){
		startArrivalRateCheck();
	}
	/**
	 * Cancels the timer. A later start builds a new Timer and task.
	 */
	public void stop(){
		stopArrivalRateCheck();
		hasStoped = true;
	}
	private void startArrivalRateCheck() {
		this.arrivalTimer = new Timer();
		this.arrivalTimerTask = new TimerTask() {
			public void run() {
				// Comparing against the last counter seen makes each report act at most once,
				// however many ticks pass before the next one.
				if(mLastReceiveQualityTimes != mReceiveQualityTimes){
					mLastReceiveQualityTimes = mReceiveQualityTimes;
					changeLevel(mReceiveQuality);
				}
			}
		};
		// The first check runs at once (delay 0), then every 1000 ms.
		this.arrivalTimer.schedule(arrivalTimerTask, 0, NACK_CHECK_INTERVAL);
	}

	private void stopArrivalRateCheck() {
		if (this.arrivalTimerTask != null) {
			this.arrivalTimerTask.cancel();
		}
		if (this.arrivalTimer != null) {
			this.arrivalTimer.purge();
			this.arrivalTimer.cancel();
		}
		this.arrivalTimerTask = null;
		this.arrivalTimer = null;
	}

	public void updateReceiveQuality(int quality, int times) {
		this.mReceiveQuality = quality;
		this.mReceiveQualityTimes = times;
	}

	/**
	 * Below level 11, quality 1 steps one level toward full rate (not below 0), 3 steps one level
	 * down in quality, and 4 jumps three levels. At 11 or 12, quality 1 drops two levels, 3 rises
	 * by one up to 12, and 4 is ignored. For example, 12 with quality 1 gives 10, and 10 with
	 * quality 3 gives 11.
	 */
	public void changeLevel(int quality){
		switch (curLevel){
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				switch (quality){
					case 1:
						if(curLevel > MIN_LEVEL){
							curLevel --;
						}
						break;
					case 3:
						curLevel ++;
						break;
					case 4:
						// Allows the jump only from level 9 or below, so it ends at 12 at most.
						// For example, 9 with quality 4 gives 12, while 10 with quality 4 stays at
						// 10.
						if(curLevel > MAX_LEVEL - 3){
							break;
						}
						curLevel = curLevel + 3;
						break;

					default:
						break;
				}
				break;
			case 11:
			case 12:
				switch (quality){
					case 1:
						curLevel -= 2;
						break;
					case 3:
						if(curLevel < MAX_LEVEL){
							curLevel++;
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		// The encoders are touched only when the level actually moves.
		if(lastSetLevel != curLevel){
			lastSetLevel = curLevel;
			updateBitrateAndFps(lastSetLevel);
		}
	}

	/**
	 * The bitrate is scaled and then cast, which truncates. For example, a 2000000 default at
	 * level 6 gives 15 fps and 1200000.
	 */
	private void getBitrateFpsByLevel(int level){
		switch (level){
			case 0:
				curFPS = 25;
				curBitrate = defaultBitrate;
				break;
			case 1:
				curFPS = 22;
				curBitrate = defaultBitrate;
				break;
			case 2:
				curFPS = 20;
				curBitrate = defaultBitrate;
				break;
			case 3:
				curFPS = 20;
				curBitrate = (int) (defaultBitrate *0.8);
				break;
			case 4:
				curFPS = 17;
				curBitrate = (int) (defaultBitrate *0.8);
				break;
			case 5:
				curFPS = 15;
				curBitrate = (int) (defaultBitrate *0.8);
				break;
			case 6:
				curFPS = 15;
				curBitrate = (int) (defaultBitrate *0.6);
				break;
			case 7:
				curFPS = 12;
				curBitrate = (int) (defaultBitrate *0.6);
				break;

			case 8:
				curFPS = 10;
				curBitrate = (int) (defaultBitrate *0.6);
				break;
			case 9:
				curFPS = 10;
				curBitrate = (int) (defaultBitrate *0.4);
				break;
			case 10:
				curFPS = 7;
				curBitrate = (int) (defaultBitrate *0.4);
				break;
			case 11:
				curFPS = 5;
				curBitrate = (int) (defaultBitrate *0.4);
				break;
			case 12:
				curFPS = 2;
				curBitrate = (int) (defaultBitrate *0.4);
				break;
			default:
				break;
		}
		// The frame rate never goes above the encoder's own rate.
		if(curFPS > defaultFPS) {
			curFPS = defaultFPS;
		}
	}

	/**
	 * bitrate is in the same units as the encoder's getBitrate, and level is the level now
	 * applied.
	 */
	public interface OnBitrateChangeCallback{
		public void onBitrateChange(int bitrate , int level);
	}


}
