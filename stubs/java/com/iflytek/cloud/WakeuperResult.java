// Stand-in for the speech SDK's wake-up result: JSON {"sst":"wakeup","id":..,"score":..,"bos":..,"eos":..}.
package com.iflytek.cloud;

public class WakeuperResult {
    private final String resultString;

    public WakeuperResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
