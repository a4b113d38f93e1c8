package brirorio.iflytech.util;

import org.json.JSONArray;
import org.json.JSONObject;

import brirorio.helpermax.util.LogUtil;
import brirorio.iflytech.entity.RecognizeResult;

/**
 * Reads the JSON results of the speech recognizer: "ws" is the list of recognised words, each
 * with candidates "cw" (word "w", score "sc") and, for grammar results, the "slot" of the
 * grammar (call.bnf) it filled.
 */
public class JsonParser {
    private static final String TAG = "JsonParser";

    /**
     * Dictation result: the best candidate of every word, joined.
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray cw = words.getJSONObject(i).getJSONArray("cw");
                if (cw.length() > 0) {
                    text.append(cw.getJSONObject(0).optString("w"));
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "dictation result not readable: " + e.getMessage());
        }
        return text.toString();
    }

    /**
     * Grammar result of call.bnf. The &lt;contact&gt; slot gives the content; the command is the
     * &lt;callPhone&gt; word followed by the &lt;callTo&gt; word ("打电话" + "给" = "打电话给",
     * whatever their spoken order), or else the bare command word; &lt;callPre&gt; ("我要") only
     * joins the sentence. The confidence is the result's "sc", or (when absent, as in cloud
     * results) the best word score.
     *
     * @param engineType "local" or "cloud", the engine that produced the result
     */
    public static RecognizeResult parseGrammarResult(String json, String engineType) {
        RecognizeResult result = new RecognizeResult();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray words = root.getJSONArray("ws");
            StringBuilder sentence = new StringBuilder();
            String callPhone = null, callTo = null, command = null;
            int bestScore = 0;
            for (int i = 0; i < words.length(); i++) {
                JSONObject word = words.getJSONObject(i);
                JSONArray cw = word.optJSONArray("cw");
                if (cw == null || cw.length() == 0) {
                    continue;
                }
                JSONObject candidate = cw.getJSONObject(0);
                String w = candidate.optString("w");
                bestScore = Math.max(bestScore, candidate.optInt("sc"));
                sentence.append(w);
                String slot = word.optString("slot").replace("<", "").replace(">", "");
                if ("contact".equals(slot)) {
                    result.setContent(w);
                } else if ("callPhone".equals(slot)) {
                    callPhone = w;
                } else if ("callTo".equals(slot)) {
                    callTo = w;
                } else if (!"callPre".equals(slot)) {
                    command = command == null ? w : command + w;
                }
            }
            if (callPhone != null) {
                command = callTo == null ? callPhone : callPhone + callTo;
            }
            result.setSentence(sentence.toString());
            result.setCommand(command);
            result.setReliability(root.has("sc") && !"cloud".equals(engineType) ? root.optInt("sc") : bestScore);
            result.setResultCode(command != null && command.length() > 0
                    ? RecognizeResult.ResultCode.Success : RecognizeResult.ResultCode.Fail);
        } catch (Exception e) {
            LogUtil.e(TAG, "grammar result not readable: " + e.getMessage());
        }
        return result;
    }
}
