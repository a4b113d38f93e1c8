// Stand-in for the speech SDK's wake-word listener. No microphone exists here: a run says wake word
// wordId with VoiceWakeuper.hear(wordId, score); a score at or above that word's "ivw_threshold"
// ("id:threshold;id:threshold") wakes the listener with
// {"sst":"wakeup","id":wordId,"score":score,"bos":0,"eos":0}, on the calling thread. Listening goes
// on after a wake-up only with "keep_alive" "1".
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceWakeuper extends SpeechEngine {
    private static VoiceWakeuper sWakeuper;

    private volatile WakeuperListener listener;

    private VoiceWakeuper() {
    }

    public static VoiceWakeuper createWakeuper(Context context, InitListener initListener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        VoiceWakeuper wakeuper = new VoiceWakeuper();
        synchronized (VoiceWakeuper.class) {
            sWakeuper = wakeuper;
        }
        if (initListener != null) {
            initListener.onInit(0);
        }
        return wakeuper;
    }

    /** The wakeuper made last, or null once it is destroyed. */
    public static synchronized VoiceWakeuper getWakeuper() {
        return sWakeuper;
    }

    public int startListening(WakeuperListener wakeuperListener) {
        if (destroyed || wakeuperListener == null) {
            return SpeechError.NOT_INIT;
        }
        listener = wakeuperListener;
        return 0;
    }

    public void stopListening() {
        listener = null;
    }

    @Override
    public boolean destroy() {
        listener = null;
        synchronized (VoiceWakeuper.class) {
            if (sWakeuper == this) {
                sWakeuper = null;
            }
        }
        return super.destroy();
    }

    /** Returns true when a listening wakeuper was woken. */
    public static boolean hear(int wordId, int score) {
        VoiceWakeuper wakeuper = getWakeuper();
        WakeuperListener l = wakeuper == null ? null : wakeuper.listener;
        if (l == null || score < wakeuper.threshold(wordId)) {
            return false;
        }
        if (!"1".equals(wakeuper.param("keep_alive", "0"))) {
            wakeuper.listener = null;
        }
        try {
            l.onResult(new WakeuperResult(new JSONObject().put("sst", wakeuper.param("sst", "wakeup"))
                    .put("id", wordId).put("score", score).put("bos", 0).put("eos", 0).toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private int threshold(int wordId) {
        for (String entry : param("ivw_threshold", "").split(";")) {
            String[] idAndValue = entry.split(":");
            try {
                if (idAndValue.length == 2 && Integer.parseInt(idAndValue[0].trim()) == wordId) {
                    return Integer.parseInt(idAndValue[1].trim());
                }
            } catch (NumberFormatException ignored) {
                // an entry that is no "id:threshold" sets no threshold
            }
        }
        return 0;
    }
}
