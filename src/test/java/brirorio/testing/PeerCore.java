package brirorio.testing;

import java.util.concurrent.Callable;

import brirorio.AppComm;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.util.NewCoreConnectionTestUtil;
import brirorio.helpermax.util.tools.Util;

/**
 * The project's connection helper as another phone runs it. AppComm holds the app's one login
 * session and key, which every channel reads as it connects; a peer's channel finds the peer's
 * there only while it connects, under the lock of the app's own helper, so that none of the app's
 * channels, connecting at the same time on the app's threads, reads them. A channel for another
 * user, made through this helper where the app's work finds it, connects as the app's own does.
 */
class PeerCore extends NewCoreConnectionTestUtil {
    private final NewCoreConnectionTestUtil app = AppComm.newCoreUtil;
    private final String userID;
    String session;
    byte[] key;

    PeerCore(String userID) {
        this.userID = userID;
    }

    /** Logs the peer in on its base channel, keeping the key that the login puts in AppComm. */
    WvpChannel login(String login, String password, WvpChannel.IChannelEventCallback callback) throws Exception {
        synchronized (app) {
            byte[] appKey = AppComm.baseSet.encryptKey;
            try {
                return login(TestServer.host(), AppComm.loginSettings.servicePort, userID, login,
                        Util.getMd5(password), "", 0, callback);
            } finally {
                key = AppComm.baseSet.encryptKey;
                AppComm.baseSet.encryptKey = appKey;
            }
        }
    }

    /** The app's helper, locked while the peer's session and key stand in AppComm. */
    NewCoreConnectionTestUtil app() {
        return app;
    }

    /** Runs work with the peer's session and key in AppComm and the app's helper locked. */
    <T> T as(Callable<T> work) throws Exception {
        synchronized (app) {
            String appSession = AppComm.loginSettings.loginSession;
            byte[] appKey = AppComm.baseSet.encryptKey;
            AppComm.loginSettings.loginSession = session;
            AppComm.baseSet.encryptKey = key;
            try {
                return work.call();
            } finally {
                AppComm.loginSettings.loginSession = appSession;
                AppComm.baseSet.encryptKey = appKey;
            }
        }
    }

    @Override
    public WvpChannel Connect(String channelName, String serviceAddress, int servicePort, String loginId,
            WvpChannel.IChannelEventCallback callback) throws Exception {
        if (!userID.equals(loginId)) {
            return app.Connect(channelName, serviceAddress, servicePort, loginId, callback);
        }
        return as(() -> super.Connect(channelName, serviceAddress, servicePort, loginId, callback));
    }
}
