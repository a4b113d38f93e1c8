// Stand-in for the speech SDK's recognizer. No speech service or microphone exists here: a run says
// a phrase with SpeechRecognizer.hear(phrase), and the listener of the listening session gets
// onBeginOfSpeech, onEndOfSpeech and then onResult(result, true), or onError(20005) when the phrase
// matches nothing. One phrase ends the session, on the calling thread. Audio from writeAudio is not
// recognised. Results are JSON:
//  - engine_type "local" (offline grammar named by "local_grammar", built by buildGrammar): the
//    words of the phrase, each with the grammar rule it matched, e.g. "呼叫周云" ->
//    {"sn":1,"ls":true,"sc":100,"ws":[{"slot":"<callPhone>","cw":[{"w":"呼叫","sc":100}]},
//                                     {"slot":"<contact>","cw":[{"w":"周云","sc":100}]}]}
//  - otherwise (dictation): {"sn":1,"ls":true,"ws":[{"cw":[{"w":"<the phrase>","sc":100}]}]}
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer extends SpeechEngine {
    /** Built grammars by name; like the SDK's build path, they outlive one recognizer. */
    private static final Map<String, BnfGrammar> sGrammars = new HashMap<>();
    private static SpeechRecognizer sListening;

    private volatile RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return recognizer;
    }

    public int buildGrammar(String grammarType, String content, GrammarListener grammarListener) {
        if (destroyed) {
            return SpeechError.NOT_INIT;
        }
        if (!"bnf".equalsIgnoreCase(grammarType)) {
            return SpeechError.GRAMMAR_INVALID;
        }
        BnfGrammar grammar = BnfGrammar.parse(content);
        if (grammar != null) {
            synchronized (sGrammars) {
                sGrammars.put(grammar.name, grammar);
            }
        }
        if (grammarListener != null) {
            grammarListener.onBuildFinish(grammar == null ? null : grammar.name,
                    grammar == null ? new SpeechError(SpeechError.GRAMMAR_INVALID) : null);
        }
        return 0;
    }

    public int startListening(RecognizerListener recognizerListener) {
        if (destroyed || recognizerListener == null) {
            return SpeechError.NOT_INIT;
        }
        listener = recognizerListener;
        synchronized (SpeechRecognizer.class) {
            sListening = this;
        }
        return 0;
    }

    public boolean isListening() {
        synchronized (SpeechRecognizer.class) {
            return sListening == this;
        }
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        return isListening() ? 0 : SpeechError.NOT_INIT;
    }

    public void stopListening() {
        synchronized (SpeechRecognizer.class) {
            if (sListening == this) {
                sListening = null;
            }
        }
    }

    public void cancel() {
        stopListening();
        listener = null;
    }

    @Override
    public boolean destroy() {
        cancel();
        return super.destroy();
    }

    /**
     * Hands what was said to the listening recognizer, as its microphone would. Returns false when
     * no recognizer is listening.
     */
    public static boolean hear(String phrase) {
        SpeechRecognizer recognizer;
        synchronized (SpeechRecognizer.class) {
            recognizer = sListening;
            sListening = null;
        }
        RecognizerListener l = recognizer == null ? null : recognizer.listener;
        if (l == null) {
            return false;
        }
        l.onBeginOfSpeech();
        l.onEndOfSpeech();
        String json = recognizer.resultOf(phrase == null ? "" : phrase);
        if (json == null) {
            l.onError(new SpeechError(SpeechError.NO_MATCH));
        } else {
            l.onResult(new RecognizerResult(json), true);
        }
        return true;
    }

    private String resultOf(String phrase) {
        try {
            JSONArray ws = new JSONArray();
            JSONObject result = new JSONObject().put("sn", 1).put("ls", true);
            if ("local".equals(param("engine_type", "cloud"))) {
                BnfGrammar grammar;
                synchronized (sGrammars) {
                    grammar = sGrammars.get(param("local_grammar", ""));
                }
                List<String[]> words = grammar == null ? null : grammar.match(phrase);
                if (words == null) {
                    return null;
                }
                for (String[] word : words) {
                    ws.put(new JSONObject().put("slot", word[1]).put("cw", words(word[0])));
                }
                result.put("sc", 100);
            } else {
                if (phrase.trim().isEmpty()) {
                    return null;
                }
                ws.put(new JSONObject().put("cw", words(phrase.trim())));
            }
            return result.put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray words(String word) throws JSONException {
        return new JSONArray().put(new JSONObject().put("w", word).put("sc", 100));
    }
}
