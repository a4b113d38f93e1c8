/*
 * Holds the audio capture and encoding parameters and stores part of them in the AUDIO_SETTINGS
 * preferences file. Only the encode type, enhance level and noise-suppression flag are stored.
 * MIME type, sample rate and bitrate are recomputed from the encode type each time Load runs,
 * which is why Save calls Load after committing.
 */
package brirorio.helpermax.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 语音采样类型
 */
public class AudioSettings {
    public static final String SETTING_CONFIG = "AUDIO_SETTINGS";

    public int audioEncodeType;
    public float audioEnhanceLevel;//语音增强参数

    public int audioBitrate;
    public int audioSampleRate;
    public String audioMimeType;
    public int audioChannel;

    public boolean isAnsOn;
    public Context settingContext = null;

    public AudioSettings(Context context, boolean loadSettings) {
        // These defaults match what Load assigns for encode type 30, so an object built without
        // loading already has the values of that case.
        audioEncodeType = 30;
        audioEnhanceLevel = 1.0f;
        audioBitrate = 28000;
        audioSampleRate = 16000;
        audioMimeType = "opus";
        audioChannel = 1;
        isAnsOn = true;

        settingContext = context;
        if (loadSettings) {
            Load();
        }
    }

    public void Load() {
        SharedPreferences config = settingContext.getSharedPreferences(SETTING_CONFIG, Context.MODE_PRIVATE);

        audioEncodeType = config.getInt("audioEncodeType", audioEncodeType);
        // An encode type other than 30, 29 or 5 matches no case and leaves MIME type, sample rate
        // and bitrate as they were; audioChannel is never changed here.
        switch (audioEncodeType) {
            case 30:
                audioMimeType = "opus";
                audioSampleRate = 16000;
                audioBitrate = 28000;
                break;
            case 29:
                audioMimeType = "opus";
                audioSampleRate = 16000;
                audioBitrate = 16000;
                break;
            case 5:
                audioMimeType = "pcm";
                audioSampleRate = 8000;
                audioBitrate = 0;
                break;
        }

        audioEnhanceLevel = config.getFloat("audioEnhanceLevel", audioEnhanceLevel);
        isAnsOn = config.getBoolean("isAnsOn", isAnsOn);
    }

    public void Save() {
        SharedPreferences config = settingContext.getSharedPreferences(SETTING_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = config.edit();

        editor.putInt("audioEncodeType", audioEncodeType);

        editor.putFloat("audioEnhanceLevel", audioEnhanceLevel);

        editor.putBoolean("isAnsOn", isAnsOn);

        editor.commit();
        Load();
    }
}
