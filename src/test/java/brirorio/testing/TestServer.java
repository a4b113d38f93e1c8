package brirorio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;

import brirorio.AppComm;
import brirorio.helpermax.service.BaseChannelService;
import brirorio.helpermax.util.tools.Util;
import brirorio.wvp.messages40.UserLoginRequest;
import wvpserver.WvpServer;

/** The WVP server stand-in on ports of 127.0.0.1 that the system picks, with the app pointed at it. */
public class TestServer {
    public static final String HOST = "127.0.0.1";
    private static String host = HOST;

    public final WvpServer server;
    private final List<Socket> elsewhere = new ArrayList<>();

    public TestServer() throws IOException {
        server = new WvpServer(HOST, 0, 0, new File("stubs/wvpserver/users.txt"),
                new File("target/wvp-files"));
        server.start();
        AppComm.loginSettings.servicePort = server.getPort();
        AppComm.loginSettings.dataServicePort = server.getDataPort();
    }

    /** A stand-in that runs elsewhere, at ADDRESS on its usual ports. */
    protected TestServer(String address) {
        server = null;
        host = address;
        AppComm.loginSettings.servicePort = 1011;
        AppComm.loginSettings.dataServicePort = 1012;
    }

    /** The address of the stand-in that runs now: HOST, or that of one on a host of its own. */
    public static String host() {
        return host;
    }

    /** Logs the app in as the login form does, through BaseChannelService, and waits until online. */
    public void login(String user, String password) throws Exception {
        AppComm.isOnline = false;
        Screens.app().startService(new Intent(Screens.app(), BaseChannelService.class)
                .putExtra("command", 300).putExtra("userName", user).putExtra("ipAddress", host).putExtra("pwd", password));
        Screens.followServices();
        if (!Screens.waitFor(() -> AppComm.isOnline, 10000)) {
            throw new IllegalStateException("login of " + user + " failed");
        }
    }

    /** Logs a user in from another phone, straight to the server: the app then sees it online. */
    public void loginElsewhere(String user, String password) throws IOException {
        UserLoginRequest request = new UserLoginRequest();
        request.userID = Util.getMd5(user);
        request.password = Util.getMd5(password);
        request.keySeed = Util.getRandomMD5UUID();
        Socket socket = new Socket(HOST, server.getPort());
        elsewhere.add(socket);
        socket.getOutputStream().write(request.toFullMessageBytes());
        new DataInputStream(socket.getInputStream()).readFully(new byte[12]);
    }

    /**
     * Stops the server. The app's channels that it closes report it on their own threads right
     * after (a meeting screen's 30063, say), and what that starts reports in turn. That is run
     * here, until the main looper stays idle for 200 ms (2 s at most): a post after the test's
     * end would run in the next test's start.
     */
    public void stop() {
        for (Socket socket : elsewhere) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        if (server != null) {
            server.stop();
        }
        host = HOST;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        try {
            for (int i = 0; i < 10; i++) {
                Thread.sleep(200);
                if (main.isIdle()) {
                    return;
                }
                main.idle();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
