/*
 * Compile-time constants holding the SDK version code and version name.
 */
package brirorio.sdk;

/**
 * 保存sdk版本信息
 **/

public class  SDKInfo {
    public static final int versionCode = 1;
    public static final String versionName = "21.042701";
}
