/*
 * Sets up audio playback and recording at 8000 Hz for a media worker. init builds the player first
 * because the recorder is given a reference to it, then starts recording. The player setup pauses
 * other music and routes output to a wired headset, Bluetooth A2DP or the speaker, in that order.
 * routeAudioTo and the headset checks share a static AudioManager, and release tears both parts
 * down.
 */
package brirorio.helpermax.util.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.dorlerex.sdk.DorleRexOutput;

import java.util.concurrent.TimeoutException;

import brirorio.AppComm;
import brirorio.helpermax.util.LogUtil;
import brirorio.helpermax.worker.IMediaWorker;
import brirorio.wvp.messages40.MediaPackageAudio;

public class MyAudioManager {

	private static final String TAG = "MyAudioManager";

	private IMediaWorker mediaWorkerListener;

	/**
	 * 音频录音
	 */
	private WvpAudioRecoder mWvpAudioRecoder;
	
	/**
	 * 音频播放
	 */
	WvpAudioPlayer audioPlayer;

	private static AudioManager mAudioManager = null;  
	private final int SAMPLE_RATE = 8000;

	/**
	 * 初始化录音器和播放器
	 * @param listener
	 */
	public void init(IMediaWorker listener){
		this.mediaWorkerListener = listener;
		// The order matters, because GetNewAudioRecorder hands audioPlayer to the recorder.
		initAudioPlayer();
		initWvpAudioRecorder();
	}

	/**
	 * 释放录音器和播放器
	 */
	public void release(){
		releaseAudioPlayer();
		releaseAudioRecorder();
	}
	//region 音频录制
	private void initWvpAudioRecorder() {
		try {
			mWvpAudioRecoder = GetNewAudioRecorder(true);
			// If creating the recorder times out, the field keeps its previous value and recording
			// is not switched on.
			mWvpAudioRecoder.setRecordingState(true);
		} catch (TimeoutException e) {
		}
	}

	//录音音频数据
	private WvpAudioRecoder GetNewAudioRecorder(boolean autoStart) throws TimeoutException {
		WvpAudioRecoder r = new WvpAudioRecoder(mediaWorkerListener, audioPlayer);
		r.Init(SAMPLE_RATE, 16, 2);
		// The compression mode comes from the global audio settings.
		r.setAudioCompressMode(AppComm.audioSettings.audioEncodeType);
		if (autoStart)
			r.start();
		return r;
	}

	private void releaseAudioRecorder(){
		if (mWvpAudioRecoder != null) {
			try {
				mWvpAudioRecoder.stopMe();
			} catch (Exception e) {
			}
			mWvpAudioRecoder = null;
		}
	}
	//endregion

	//region 音频播放
	private void initAudioPlayer() {
		// Sends a pause key press to other media apps, but only when music is playing.
		sendMediaButton(AppComm.getContext(), KeyEvent.KEYCODE_MEDIA_PAUSE);
		int streamType = AudioManager.STREAM_MUSIC;
		audioPlayer = new WvpAudioPlayer(50);
		audioPlayer.Init(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, streamType, true);
		audioPlayer.start();

		//这里做了一个播放设备的判断，选择输出设备
		if(isWiredHeadsetOn()){
			LogUtil.e(TAG, "有线耳机");
			MyAudioManager.routeAudioTo(DorleRexOutput.HEADPHONE);
		}
		else if(isBluetoothHeadsetOn()){
			LogUtil.e(TAG, "蓝牙已连接，切换到蓝牙");
			MyAudioManager.routeAudioTo(DorleRexOutput.BLUETOOTH);
		}
		else if(!isWiredHeadsetOn()){
			LogUtil.e(TAG, "外放");
			MyAudioManager.routeAudioTo(DorleRexOutput.SPEAKER);
		}
	}

	private void releaseAudioPlayer(){
		if (audioPlayer != null) {
			audioPlayer.releaseAudioPlayer();
			audioPlayer = null;
		}
	}

	public void playAudioData(MediaPackageAudio audioPkt){
		if (audioPlayer != null) {
			audioPlayer.playAudioData(audioPkt);
		}
	}
	//endregion
	
	
	/**
	 * 切换音频输出到哪个类型（外放/耳机/蓝牙） 
	 */ 
	public static void routeAudioTo(DorleRexOutput audioOutput) {
		// This refreshes the static manager that isWiredHeadsetOn reuses.
		mAudioManager = (AudioManager) AppComm.getContext().getSystemService(Context.AUDIO_SERVICE); 
		if( DorleRexOutput.HEADPHONE.equals(audioOutput) ) {  
			mAudioManager.stopBluetoothSco();  
			mAudioManager.setBluetoothScoOn(false);  
			mAudioManager.setSpeakerphoneOn(false);  
		} else if( DorleRexOutput.SPEAKER.equals(audioOutput) ) {  
			mAudioManager.stopBluetoothSco();  
			mAudioManager.setBluetoothScoOn(false);  
			mAudioManager.setSpeakerphoneOn(true);  
		} else if( DorleRexOutput.BLUETOOTH.equals(audioOutput) ) {  
			// The Bluetooth branch leaves the speakerphone setting as it was.
			mAudioManager.startBluetoothSco();  
			mAudioManager.setBluetoothScoOn(true);
		}
	}

	/**
	 * 判断有线耳机是否接入
	 * @return
	 */
	public static boolean isWiredHeadsetOn() {
		if(mAudioManager == null) mAudioManager = (AudioManager) AppComm.getContext().getSystemService(Context.AUDIO_SERVICE);
		if(mAudioManager != null) return mAudioManager.isWiredHeadsetOn();
		return false;
	}
	
	/**
	 * 判断蓝牙音频设备是否连接
	 * @return
	 */
	public static boolean isBluetoothHeadsetOn() {
		// The result depends only on A2DP, and this local variable hides the static field.
		AudioManager mAudioManager = (AudioManager) AppComm.getContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.isBluetoothScoOn();
        mAudioManager.isBluetoothA2dpOn();
        return mAudioManager.isBluetoothA2dpOn();
	}
	
	/**
	 * 相应模拟的按键，比如静音等。
	 * @param context
	 * @param keyCode
	 * 
	 */
	 public static void sendMediaButton(Context context,int keyCode) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (!am.isMusicActive())
            return;
        // The down and up events go out as two ordered broadcasts so they act as one full press.
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        context.sendOrderedBroadcast(intent, null);
        keyEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        context.sendOrderedBroadcast(intent, null);
    }

	 //这里控制是否录音
	public void setRecorderOpen(boolean isAudioRecordOpen) {
		// This needs init to have created the recorder first.
		mWvpAudioRecoder.setRecordingState(isAudioRecordOpen);
		
	}


 }
