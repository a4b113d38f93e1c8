/*
 * Speaks text through the platform TextToSpeech engine from a shared instance. init creates the
 * engine, and its listener sets the Chinese locale and marks it ready only if that language is
 * usable. startSpeak ignores the same text repeated within ten seconds and speaks only once the
 * engine is ready. Text sent before that is dropped but still counts for the repeat check.
 */
package brirorio.helpermax.util.audio;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import brirorio.helpermax.util.LogUtil;

public class AndroidTTSUtil {
	static TextToSpeech mSpeech;
	boolean initialized;
	private long lastSpeakTime;
	private String lastSpeakContent;
	private static AndroidTTSUtil androidTTSUtil = new AndroidTTSUtil();
	// 播报内容队列
	private LinkedBlockingQueue<String> speakContentQueue ;
	static final String TAG = "AndroidTTSUtil";

	public AndroidTTSUtil() {
		speakContentQueue = new LinkedBlockingQueue<String>();
		lastSpeakContent = "";
	}

	public static AndroidTTSUtil getInstance() {
		return androidTTSUtil;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		mSpeech = new TextToSpeech(context, new TTSListener());
		LogUtil.e(TAG, "原生语音初始化");
	}

	/**
	 * 开始播放
	 * 
	 * @param content
	 */
	public void startSpeak(String content, boolean isContinuesSpeak) {
		// For example, the same string sent 3 s after the last one is ignored, while after 10 s or
		// with different text it is spoken.
		if (content.equals(lastSpeakContent) && (System.currentTimeMillis() - lastSpeakTime) < 10 * 1000)
			return;
		lastSpeakTime = System.currentTimeMillis();
		lastSpeakContent = content;
		if (initialized && mSpeech != null) {
			// QUEUE_ADD plays after any current speech, and QUEUE_FLUSH cuts it off.
			if (isContinuesSpeak)
				mSpeech.speak(content, TextToSpeech.QUEUE_ADD, null);
			else
				mSpeech.speak(content, TextToSpeech.QUEUE_FLUSH, null);
		}
	}


	/**
	 * tts 监听器
	 *
	 * 
	 */
	private class TTSListener implements TextToSpeech.OnInitListener {

		@Override
		public void onInit(int status) {
			if (status == TextToSpeech.SUCCESS) {
				// When language data is missing or unsupported, initialized stays false and
				// startSpeak never speaks.
				int result = mSpeech.setLanguage(Locale.CHINA);
				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
					System.out.println("-------------not use");
				} else
					initialized = true;
			}
		}

	}

}
