/*
 * Listener whose success and error methods each take an integer code and untyped object.
 */
package brirorio.sdk.interfaces;

public interface StateCallback {
    void onSuccess(int code, Object object);
    void onError(int errorCode, Object object);
}
