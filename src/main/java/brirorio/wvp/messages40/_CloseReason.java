/*
 * Integer codes 0–5 for why a connection closed, with 0 meaning none.
 */
package brirorio.wvp.messages40;

public class _CloseReason {
    public static final int None = 0;
    public static final int LocalClosing = 1;
    public static final int RemoteClosing = 2;
    public static final int ErrorClosing = 3;
    public static final int Timeout = 4;
    public static final int LoginTimeout = 5;
}
