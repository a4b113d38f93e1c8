// Stand-in for the speech SDK's error: a code and its description. 20005 (no match) is the code
// the app's voice dialog checks; the other codes are this stand-in's own.
package com.iflytek.cloud;

public class SpeechError {
    /** The phrase heard matches nothing (no grammar rule, or nothing said). */
    public static final int NO_MATCH = 20005;
    /** No SpeechUtility was created, or the engine was destroyed. */
    public static final int NOT_INIT = 29001;
    /** The grammar text could not be read. */
    public static final int GRAMMAR_INVALID = 29002;
    /** Android's text-to-speech reported an error. */
    public static final int TTS_FAILED = 29003;

    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode) {
        this.errorCode = errorCode;
        this.description = describe(errorCode);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return description;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? description + "(错误码:" + errorCode + ")" : description;
    }

    private static String describe(int code) {
        switch (code) {
            case NO_MATCH:
                return "无匹配结果";
            case NOT_INIT:
                return "引擎未初始化";
            case GRAMMAR_INVALID:
                return "语法错误";
            case TTS_FAILED:
                return "语音合成失败";
            default:
                return "未知错误";
        }
    }
}
