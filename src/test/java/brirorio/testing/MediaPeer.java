package brirorio.testing;

import android.app.Activity;
import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntUnaryOperator;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.channel.WvpChannel;
import brirorio.helpermax.util.tools.Util;
import brirorio.helpermax.widget.MyDecodeVideoView;
import brirorio.helpermax.worker.MediaWorker;
import brirorio.wvp.core.G711;
import brirorio.wvp.messages40.ChannelDisconnectRequest;
import brirorio.wvp.messages40.FileDownloadResponse;
import brirorio.wvp.messages40.FileUploadResponse;
import brirorio.wvp.messages40.MediaPackageAudio;
import brirorio.wvp.messages40.MediaPackagePictrue;
import brirorio.wvp.messages40.MediaPackageVideo;
import brirorio.wvp.messages40.MeetingJoinResponse;
import brirorio.wvp.messages40.MeetingStartResponse;
import brirorio.wvp.messages40.StreamBlock;
import brirorio.wvp.messages40.UserLoginResponse;
import brirorio.wvp.messages40.WvpMessage;

/**
 * The other side of a meeting: a second user logged in to the stand-in through the project's own
 * client classes, whose MediaWorker shoots or views as MeetingActivityPro's does. Its channels
 * connect as {@link PeerCore} tells.
 */
public class MediaPeer extends WvpChannel.ChannelEventCallback {
    public final String userID;
    public final List<WvpMessage> received = new CopyOnWriteArrayList<>();
    public final List<String> states = new CopyOnWriteArrayList<>();
    /** The stream ID of the peer's last join. */
    public volatile String streamID;
    private final PeerCore util;
    public final WvpChannel base;
    private final List<MediaWorker> workers = new CopyOnWriteArrayList<>();

    public MediaPeer(String login, String password) throws Exception {
        userID = Util.getMd5(login);
        util = new PeerCore(userID);
        base = util.login(login, password, this);
        util.session = ((UserLoginResponse) await(1016)).loginSession;
    }

    /** The microphones hear sample(i) at 8 kHz, delivered as fast as a device delivers them. */
    public static void microphone(IntUnaryOperator sample) {
        ShadowAudioRecord.setSource(source(sample));
    }

    /**
     * Each microphone, in the order they are first read, hears a square wave of its own: the
     * first 3000 high, the second 6000, the third 9000. Returns them in that order.
     */
    public static List<AudioRecord> microphonesOfTheirOwn() {
        CopyOnWriteArrayList<AudioRecord> microphones = new CopyOnWriteArrayList<>();
        ShadowAudioRecord.setSourceProvider(record -> {
            microphones.addIfAbsent(record);
            int height = 3000 * (microphones.indexOf(record) + 1);
            return source(i -> (i / 10) % 2 == 0 ? height : -height);
        });
        return microphones;
    }

    private static ShadowAudioRecord.AudioRecordSource source(IntUnaryOperator sample) {
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) sample.applyAsInt(i);
                }
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        };
    }

    /**
     * Which microphones a media worker's channel hears, by the height of their square waves in
     * 3000s (3 for the +-8000 of a test's tone), decoded from G.711 as its player does.
     */
    public static Set<Integer> hearing(Object worker) {
        Object channel = ReflectionHelpers.getField(worker, "mediaChannel");
        Defines.MediaDataListener own = ReflectionHelpers.getField(channel, "mMediaDataListener");
        Set<Integer> heard = ConcurrentHashMap.newKeySet();
        ReflectionHelpers.setField(channel, "mMediaDataListener", new Defines.MediaDataListener() {
            @Override
            public void onReceivedAudio(MediaPackageAudio audio) {
                short[] pcm = new short[audio._sampleData.length];
                G711.alaw2linear(audio._sampleData, pcm, pcm.length);
                heard.add((Math.abs(pcm[0]) + 1500) / 3000);
                own.onReceivedAudio(audio);
            }

            @Override
            public void onReceivedVideo(MediaPackageVideo video) {
                own.onReceivedVideo(video);
            }

            @Override
            public void onReceivedPictrue(MediaPackagePictrue pictrue) {
                own.onReceivedPictrue(pictrue);
            }
        });
        return heard;
    }

    @Override
    public void onReadMessage(WvpChannel channel, WvpMessage message) {
        received.add(message);
    }

    /** The first message of this type received, waiting up to 10 s; null if none came. */
    public WvpMessage await(int type) throws InterruptedException {
        WvpMessage[] found = new WvpMessage[1];
        Screens.waitFor(() -> {
            for (WvpMessage m : received) {
                if (m.messageType == type) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    /**
     * Runs work, whose client code takes the user from AppComm, with the peer's user there as well
     * as its session and key (PeerCore.as), then gives the app's back.
     */
    private <T> T as(Callable<T> work) throws Exception {
        return util.as(() -> {
            String appUser = AppComm.loginSettings.userID;
            AppComm.loginSettings.userID = userID;
            try {
                return work.call();
            } finally {
                AppComm.loginSettings.userID = appUser;
            }
        });
    }

    public String startMeeting() throws Exception {
        received.clear();
        util.meetingStart(TestServer.host(), AppComm.loginSettings.servicePort, userID, userID, 0, this);
        return ((MeetingStartResponse) await(1072)).meetingID;
    }

    /** Uploads a file on the data port as the meeting screen does; returns its file ID. */
    public String upload(String meetingID, byte[] data, String extension) throws Exception {
        String[] fileID = new String[1];
        boolean[] done = new boolean[1];
        as(() -> util.app().fileUpload(TestServer.host(), AppComm.loginSettings.dataServicePort, meetingID, 1, extension,
                data.length, new WvpChannel.ChannelEventCallback() {
                    @Override
                    public void onReadMessage(WvpChannel channel, WvpMessage message) {
                        try {
                            if (message.messageType == 1084) {
                                fileID[0] = ((FileUploadResponse) message).fileID;
                                channel.send(StreamBlock.toFullBuffer(data, data.length), false);
                                channel.send(new ChannelDisconnectRequest(), false);
                            } else if (message.messageType == 1006) {
                                done[0] = true;
                                channel.closeChannel(1);
                            }
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }));
        Screens.waitFor(() -> done[0], 10000);
        return fileID[0];
    }

    /** Downloads a file from the data port as BaseChannelService does. */
    public byte[] download(String fileID) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        long[] size = {-1};
        util.fileDownload(TestServer.host(), AppComm.loginSettings.dataServicePort, userID, fileID,
                new WvpChannel.ChannelEventCallback() {
                    @Override
                    public void onReadMessage(WvpChannel channel, WvpMessage message) {
                        if (message.messageType == 1086) {
                            size[0] = ((FileDownloadResponse) message).fileSize;
                        } else if (message.messageType == 214) {
                            byte[] block = ((StreamBlock) message).blockData;
                            synchronized (out) {
                                out.write(block, 0, block.length);
                            }
                        }
                    }
                });
        Screens.waitFor(() -> size[0] >= 0 && out.size() >= size[0], 10000);
        return out.toByteArray();
    }

    /** Sends a route message on the base channel, as the app's user list and screens do. */
    public void route(String targetID, int targetType, int type, String content) {
        util.sendRouteMsg(base, userID, targetID, content, targetType, type, this);
    }

    /** Joins over TCP as the meeting screen does and waits for the join; view is for viewing. */
    public MediaWorker join(Activity activity, String meetingID, boolean shooting, MyDecodeVideoView view) throws Exception {
        streamID = null;
        MediaWorker worker = new MediaWorker(activity, (state, extra) -> {
            if (extra instanceof MeetingJoinResponse) {
                streamID = ((MeetingJoinResponse) extra).streamID;
            }
            states.add(state + "=" + extra);
        }, 640, 480, shooting);
        if (view != null) {
            worker.setVideoDecodeView(null, view);
        }
        workers.add(worker);
        // the worker joins through the app's helper, which is the peer's until it has joined
        AppComm.newCoreUtil = util;
        try {
            worker.startWork(TestServer.host(), AppComm.loginSettings.dataServicePort, meetingID, userID,
                    AppComm.baseSet.encryptionType, util.key);
            if (!Screens.waitFor(() -> streamID != null, 10000)) {
                throw new IllegalStateException("join failed: " + states);
            }
        } finally {
            AppComm.newCoreUtil = util.app();
        }
        return worker;
    }

    /** Stops the peer's media workers, microphones included, and logs out. */
    public void leave() throws Exception {
        as(() -> {
            for (MediaWorker worker : workers) {
                worker.stopUploadWork();
            }
            return null;
        });
        base.closeChannel(1);
    }
}
