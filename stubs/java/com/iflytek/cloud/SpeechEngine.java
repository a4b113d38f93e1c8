// Stand-in helper shared by the speech SDK's engines: their parameters and their destroyed state.
package com.iflytek.cloud;

import java.util.HashMap;
import java.util.Map;

abstract class SpeechEngine {
    private final Map<String, String> params = new HashMap<>();
    protected volatile boolean destroyed;

    /** ("params", null) clears every parameter; a null value removes one. */
    public synchronized boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    protected synchronized String param(String key, String def) {
        String value = params.get(key);
        return value == null ? def : value;
    }

    protected int paramInt(String key, int def) {
        try {
            return Integer.parseInt(param(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean destroy() {
        destroyed = true;
        return true;
    }
}
