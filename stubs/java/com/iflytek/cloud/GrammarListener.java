// Stand-in for the speech SDK's grammar-build callback: error is null on success.
package com.iflytek.cloud;

public interface GrammarListener {
    void onBuildFinish(String grammarId, SpeechError error);
}
