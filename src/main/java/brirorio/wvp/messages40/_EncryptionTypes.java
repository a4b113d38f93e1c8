/*
 * Integer encryption codes; they are not contiguous, and CUSTOM is 0xFF, that is 255.
 */
package brirorio.wvp.messages40;

public class _EncryptionTypes {
    public static final int None = 0;
    public static final int AES128 = 10;
    public static final int AES256 = 11;
    public static final int CUSTOM = 0xFF;
}
