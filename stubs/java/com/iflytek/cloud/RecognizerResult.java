// Stand-in for the speech SDK's recognition result: the JSON text SpeechRecognizer builds (format there).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
