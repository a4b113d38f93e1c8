/*
 * Single-method listener receiving an integer event code with an untyped payload.
 */
package brirorio.sdk.interfaces;

public interface GlobalStateCallback {

    void onEvent(int code, Object object);

}
