// Stand-in for the speech SDK's synthesizer: the text is spoken by Android's TextToSpeech.
// "speed" and "pitch" (0..100, 50 = normal), "volume" (0..100) and "stream_type" are passed on; the
// SDK's voice and resource parameters name nothing Android has and are only kept. The engine's
// InitListener hears TextToSpeech's init (0 = ready); the SynthesizerListener hears onSpeakBegin and
// onCompleted (null, or an error) on the main thread when TextToSpeech reports the utterance.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SpeechSynthesizer extends SpeechEngine {
    private final TextToSpeech tts;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger utteranceCount = new AtomicInteger();
    private final Map<String, SynthesizerListener> speaking = new ConcurrentHashMap<>();

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (initListener != null) {
                    initListener.onInit(status == TextToSpeech.SUCCESS ? 0 : SpeechError.TTS_FAILED);
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                final SynthesizerListener l = speaking.get(utteranceId);
                if (l != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onSpeakBegin();
                        }
                    });
                }
            }

            @Override
            public void onDone(String utteranceId) {
                complete(speaking.remove(utteranceId), null);
            }

            @Override
            public void onError(String utteranceId) {
                complete(speaking.remove(utteranceId), new SpeechError(SpeechError.TTS_FAILED));
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                speaking.remove(utteranceId);
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        if (SpeechUtility.getUtility() == null || context == null) {
            return null;
        }
        return new SpeechSynthesizer(context, initListener);
    }

    public int startSpeaking(String text, SynthesizerListener synthesizerListener) {
        if (destroyed) {
            return SpeechError.NOT_INIT;
        }
        String utteranceId = "tts" + utteranceCount.incrementAndGet();
        if (synthesizerListener != null) {
            speaking.put(utteranceId, synthesizerListener);
        }
        tts.setSpeechRate(paramInt("speed", 50) / 50f);
        tts.setPitch(paramInt("pitch", 50) / 50f);
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, paramInt("volume", 100) / 100f);
        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, paramInt("stream_type", AudioManager.STREAM_MUSIC));
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, utteranceId) != TextToSpeech.SUCCESS) {
            speaking.remove(utteranceId);
            return SpeechError.TTS_FAILED;
        }
        return 0;
    }

    public void stopSpeaking() {
        speaking.clear();
        tts.stop();
    }

    @Override
    public boolean destroy() {
        if (!destroyed) {
            stopSpeaking();
            tts.shutdown();
        }
        return super.destroy();
    }

    private void complete(final SynthesizerListener l, final SpeechError error) {
        if (l != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onCompleted(error);
                }
            });
        }
    }
}
