// Stand-in for the speech SDK's resource-path helper. The stand-in engines read no resource files,
// so the path only names where the resource would be.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {
    public enum RESOURCE_TYPE {
        assets
    }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return type.name() + "/" + path;
    }
}
