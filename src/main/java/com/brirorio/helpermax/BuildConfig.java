package com.brirorio.helpermax;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.brirorio.helpermax";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "21.071601";
    public static final int VERSION_CODE = 71;
}
