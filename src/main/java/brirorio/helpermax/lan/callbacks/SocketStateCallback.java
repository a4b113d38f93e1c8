/*
 * Receives either a connected socket or an error code with a message from a TCP client or server.
 */
package brirorio.helpermax.lan.callbacks;

import java.net.Socket;

public interface SocketStateCallback {
    void onConnected(Socket socket);
    void onError(int errorCode, String errorString);

}
