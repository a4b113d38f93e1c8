package com.zentetor.flironesdk;

/**
 * Build constants of the FLIR SDK module.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.zentetor.flironesdk";
    /** Device.startDiscovery honours the SDK's blacklist marker file. */
    public static final boolean blacklistEnabled = true;
}
