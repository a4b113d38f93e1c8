// Stand-in for the speech SDK's entry object. There is no licence server: any non-empty appid in
// "appid=..,key=value" is accepted, as the SDK does locally. Engines are made only while it exists.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility sUtility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        String appId = null;
        for (String pair : params == null ? new String[0] : params.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && "appid".equals(pair.substring(0, eq).trim())) {
                appId = pair.substring(eq + 1).trim();
            }
        }
        if (appId == null || appId.isEmpty()) {
            return null;
        }
        sUtility = new SpeechUtility();
        return sUtility;
    }

    public static synchronized SpeechUtility getUtility() {
        return sUtility;
    }

    public boolean destroy() {
        synchronized (SpeechUtility.class) {
            if (sUtility == this) {
                sUtility = null;
            }
        }
        return true;
    }
}
