/*
 * Plays received audio packets through an Android AudioTrack. Init builds the track and routes the
 * audio. start launches a thread that takes packets from a blocking queue, decodes each one to
 * 16-bit PCM according to its encode type, and writes the non-silent ones to the track.
 * playAudioData and playAudio feed that queue, playPcm writes PCM straight to the track, reset
 * swaps in a new track while the thread runs, and releaseAudioPlayer ends the thread and frees the
 * track. The expected order is Init, then start, then queueing, then release.
 */
package brirorio.helpermax.util.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.LinkedBlockingQueue;

import brirorio.AppComm;
import brirorio.helpermax.util.LogUtil;
import brirorio.wvp.core.G711;
import brirorio.wvp.messages40.MediaPackageAudio;

public class WvpAudioPlayer {
    private final static String TAG = "WvpAudioPlayer";

    private AudioTrack _audioTrack = null;
    /**
     * Defaults until Init overwrites all four settings from its arguments and the platform minimum
     * buffer size.
     */
    private int _frequency = 8000;
    private int _channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private int _audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private int _playBufSize = 100 * 8;

    /**
     * Unbounded, so add() does not block callers; the play thread drains it one packet at a time.
     */
    private LinkedBlockingQueue<MediaPackageAudio> audioQueue = new LinkedBlockingQueue<>();

    /**
     * Set to true only inside the play thread's run(), so playAudioData drops packets that arrive
     * between start() and the thread actually running.
     */
    private boolean isWorking = false;

    private Thread playThread = null;

    public WvpAudioPlayer(int volumeRiseUp) {
    }



    /**
     * 初始化
     *
     * @param sampleRate
     * @param channelConfig
     * @param encodingBitrate
     */
    public void Init(int sampleRate, int channelConfig, int encodingBitrate, int streamType, boolean isSetupEqualizerFx) {
        _frequency = sampleRate;
        _channelConfiguration = channelConfig;
        _audioEncoding = encodingBitrate;
        // The track uses the platform's minimum buffer size for these settings; reset later builds
        // its track with four times this value.
        _playBufSize = AudioTrack.getMinBufferSize(_frequency, _channelConfiguration, _audioEncoding);
        // When the device check passes and AppComm holds a session id, the track joins that audio
        // session; otherwise it gets a session of its own.
        if (AppComm.chkNewDev() && AppComm.audioSessionId != -1) {
            _audioTrack = new AudioTrack(streamType, _frequency, _channelConfiguration, _audioEncoding, _playBufSize, AudioTrack.MODE_STREAM, AppComm.audioSessionId);
        } else {
            _audioTrack = new AudioTrack(streamType, _frequency, _channelConfiguration, _audioEncoding, _playBufSize, AudioTrack.MODE_STREAM);
        }

        AudioManager am = (AudioManager) AppComm.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Only the voice-call stream switches the audio mode to in-call and raises that stream to
        // its maximum volume.
        if (streamType == AudioManager.STREAM_VOICE_CALL) {
            am.setMode(AudioManager.MODE_IN_CALL);
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        }
        // Sends sound to the headset when one is plugged in and to the loudspeaker otherwise.
        if (am.isWiredHeadsetOn()) {
            am.setSpeakerphoneOn(false);
        } else {
            am.setSpeakerphoneOn(true);
        }

        // A track that failed to initialize never will: it is released and the player stays
        // silent, as the recorder goes on without its AudioRecord.
        while (AudioTrack.STATE_INITIALIZED != _audioTrack.getState()) {
            if (AudioTrack.STATE_UNINITIALIZED == _audioTrack.getState()) {
                LogUtil.e(TAG, "AudioTrack not initialized");
                _audioTrack.release();
                _audioTrack = null;
                return;
            }
            try {
                // Polls the state every 5 ms; an interrupt is only printed, and polling goes on.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void reset(int streamType, int multifactor) {
        // The current track is released and the field cleared before the new track is built, so
        // the player thread skips writes while _audioTrack is null; _audioTrack must already exist
        // or oldTrack.release() throws.
        AudioTrack oldTrack = _audioTrack;
        AudioTrack newTrack = null;
        _audioTrack = null;
        oldTrack.release();
        // Unlike Init, this track takes no session id and uses four times the buffer, e.g. 640
        // bytes from Init becomes 2560 here.
        newTrack = new AudioTrack(streamType, _frequency, _channelConfiguration, _audioEncoding, _playBufSize * 4, AudioTrack.MODE_STREAM);
        if (streamType == AudioManager.STREAM_VOICE_CALL) {
            AudioManager am = (AudioManager) AppComm.getContext().getSystemService(Context.AUDIO_SERVICE);
            am.setMode(AudioManager.MODE_IN_CALL);
            if (am.isWiredHeadsetOn()) {
                am.setSpeakerphoneOn(false);
            } else {
                am.setSpeakerphoneOn(true);
            }

            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        }

        // If the new track fails, the old one is already released and _audioTrack stays null, so
        // the play thread skips writes until a later reset succeeds.
        while (AudioTrack.STATE_INITIALIZED != newTrack.getState()) {
            if (AudioTrack.STATE_UNINITIALIZED == newTrack.getState()) {
                LogUtil.e(TAG, "AudioTrack not initialized");
                newTrack.release();
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The track starts playing before it is published, so the play thread only ever sees a
        // playing track.
        newTrack.play();
        _audioTrack = newTrack;
    }

    public void start() {
        // Without a track from Init there is nothing to play, and no packet is queued.
        if (_audioTrack == null) {
            return;
        }
        _audioTrack.play();

        playThread = new Thread(TAG) {
            public void run() {
                super.run();
                // Setting the flag here, not in start(), is what lets playAudioData begin
                // queueing.
                isWorking = true;

                while (isWorking) {
                    MediaPackageAudio take = null;
                    long start = System.currentTimeMillis();
                    try {
                        // Blocks until a packet arrives. An interrupt from releaseAudioPlayer
                        // lands here and leaves take null.
                        take = audioQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // After a null take the loop condition is checked again, so a cleared
                    // isWorking ends the thread at this point.
                    if (null == take) {
                        try {
                            sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        LogUtil.e(TAG, "take == null");
                        continue;
                    }

                    byte[] data = take._sampleData;
                    short[] playAudioData = null;

                    // Each branch yields 16-bit samples. An encode type without a branch leaves
                    // playAudioData null, and nothing is written for it.
                    switch (take._encodeType) {
                        case 3:
                            // G.711 A-law
                            playAudioData = new short[data.length];
                            // A-law expands one byte into one sample, so 160 bytes give 160
                            // samples.
                            G711.alaw2linear(data, playAudioData, data.length);
                            break;

                        case 13: {
                            // AMR, 13-byte frames
                            int pos = 0;
                            int frameLen = 13;
                            // decode给定AMR数组可以解码的完整帧数
                            int frameCount = data.length / frameLen;

                            // Each decoded frame fills exactly 160 samples, copied at offset i *
                            // 160.
                            playAudioData = new short[frameCount * 160];
                            for (int i = 0; i < frameCount; i++) {
                                short[] outBuffTemp = new short[160];

                                AmrCodec.getInstance().AmrDecode(data, pos, frameLen, outBuffTemp);
                                pos += frameLen;
                                System.arraycopy(outBuffTemp, 0, playAudioData, i * 160, 160);
                            }
                            break;
                        }

                        case 23: {
                            // Speex, 20-byte frames
                            int frameLen = 20;
                            // For example, 100 bytes give 5 frames and 800 samples.
                            int frameCount = data.length / frameLen;
                            playAudioData = new short[frameCount * 160];
                            for (int i = 0; i < frameCount; i++) {
                                short[] pcm = new short[160];
                                byte[] temp = new byte[frameLen];
                                // Each frame is copied into its own buffer because this decode
                                // call takes no offset into data.
                                System.arraycopy(data, i * frameLen, temp, 0, frameLen);
                                Speex.getSpeexInstance(4).decode(temp, pcm, frameLen);
                                System.arraycopy(pcm, 0, playAudioData, i * 160, 160);
                            }
                            break;
                        }

                        case 20:
                        case 34: {
                            // AMR, 32-byte frames
                            int pos = 0;
                            int frameLen = 32;
                            // decode给定AMR数组可以解码的完整帧数
                            int frameCount = data.length / frameLen;

                            playAudioData = new short[frameCount * 160];
                            for (int i = 0; i < frameCount; i++) {
                                short[] outBuffTemp = new short[160];

                                AmrCodec.getInstance().AmrDecode(data, pos, frameLen, outBuffTemp);
                                pos += frameLen;
                                System.arraycopy(outBuffTemp, 0, playAudioData, i * 160, 160);
                            }
                            break;
                        }

                        case 21: {
                            // Speex, 10-byte frames
                            int frameLen = 10;
                            // For example, 45 bytes give 4 frames and 640 samples; the last 5
                            // bytes are dropped.
                            int frameCount = data.length / frameLen;
                            playAudioData = new short[frameCount * 160];
                            for (int i = 0; i < frameCount; i++) {
                                short[] pcm = new short[160];
                                byte[] temp = new byte[frameLen];
                                System.arraycopy(data, i * frameLen, temp, 0, frameLen);
                                Speex.getSpeexInstance(1).decode(temp, pcm, frameLen);
                                System.arraycopy(pcm, 0, playAudioData, i * 160, 160);
                            }
                            break;
                        }
                    }

                    // Packets judged silent are logged and not played, which shortens playback
                    // rather than queueing quiet audio.
                    boolean b = AudioSilenceChecker.getInstance().DetectSilence(playAudioData);
                    if (b) {
                        // 静音
                        LogUtil.e(TAG, "静音数据");
                    } else {
                        // 有声音
                        LogUtil.e(TAG, "有声数据");
                        // The null check on _audioTrack covers the window in which reset has
                        // cleared the field.
                        if (playAudioData != null && _audioTrack != null) {
                            try {
                                if (take._encodeType == 5) {
                                    _audioTrack.write(data, 0, data.length);
                                    _audioTrack.flush();
                                } else {
                                    // In stream mode write blocks until the samples are accepted,
                                    // so this thread paces itself to the track. Any exception is
                                    // swallowed so that one bad write does not end the loop.
                                    _audioTrack.write(playAudioData, 0, playAudioData.length);
                                    _audioTrack.flush();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    // The timing starts before take(), so it includes the time spent waiting for
                    // the packet as well as the decoding.
                    LogUtil.e(TAG, "PLAY AUDIO 耗时: " + (System.currentTimeMillis() - start));
                    LogUtil.e(TAG, "音频队列长度: " + audioQueue.size());
                }
            }

        };
        playThread.start();
    }

    /**
     * Packets offered before the thread sets isWorking, or after release clears it, are dropped.
     */
    public void playAudioData(MediaPackageAudio take) {
        if (isWorking){
            audioQueue.add(take);
        }
    }

    /**
     * Wraps raw bytes as a packet using the encode type from the app's audio settings. Unlike
     * playAudioData, it queues even when the thread is not running.
     */
    public void playAudio(byte[] audioData) {
        // 播放音频
        MediaPackageAudio sample = new MediaPackageAudio();
        sample._encodeType = AppComm.audioSettings.audioEncodeType;
        // Milliseconds since the epoch cast to int, so the value wraps and only differences
        // between timestamps are meaningful.
        sample._timestamp = (int) (System.currentTimeMillis() - 0);
        sample._sampleData = audioData;
        audioQueue.add(sample);
    }

	/**
	 * Writes on the caller's thread, bypassing the queue, the decoding and the silence check. It
	 * needs a track from Init, and the lock only orders concurrent playPcm calls.
	 */
	public synchronized void playPcm(final short[] pcmData) {
		int i = _audioTrack.write(pcmData,0,pcmData.length);
        _audioTrack.flush();
         LogUtil.e(TAG, "audio track ret = "+i);
	}
	
	/**
	 * Does nothing when there is no track, in which case a running play thread keeps its flag set.
	 */
	public void releaseAudioPlayer() {
		if (null != _audioTrack) {
			// Clearing isWorking and interrupting the thread ends the loop even when take() blocks
			// on an empty queue.
			isWorking = false;
			if (null != playThread) {
				playThread.interrupt();
			}
			// The track is stopped before it is released, and the field is cleared so that later
			// writes from the play thread are skipped.
			_audioTrack.stop();
			_audioTrack.release();
			_audioTrack = null;
		}
	}
}
