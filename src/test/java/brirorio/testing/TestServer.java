package brirorio.testing;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import brirorio.AppComm;
import wvpserver.WvpServer;

/** The WVP server stand-in on free ports of 127.0.0.1, with the app pointed at it. */
public class TestServer {
    public static final String HOST = "127.0.0.1";

    public final WvpServer server;

    public TestServer() throws IOException {
        server = new WvpServer(HOST, freePort(), freePort(), new File("stubs/wvpserver/users.txt"),
                new File("target/wvp-files"));
        server.start();
        AppComm.loginSettings.servicePort = server.getPort();
        AppComm.loginSettings.dataServicePort = server.getDataPort();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public void stop() {
        server.stop();
    }
}
