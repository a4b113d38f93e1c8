package brirorio.helpermax.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import brirorio.AppComm;
import brirorio.Defines;
import brirorio.helpermax.util.audio.WvpAudioPlayer;
import brirorio.testing.MediaPeer;
import brirorio.testing.Screens;
import brirorio.testing.TestServer;
import brirorio.wvp.core.G711;
import brirorio.wvp.messages40.MediaPackageAudio;
import brirorio.wvp.messages40.MediaPackagePictrue;
import brirorio.wvp.messages40.MediaPackageVideo;

/** Media workers of two meeting members, joined over TCP through the WVP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaWorkerTest {
    private TestServer server;
    private Activity activity;
    private MediaWorker alice;
    private MediaPeer bob;

    @Before
    public void setUp() throws Exception {
        AppComm.isOnline = false;
        server = new TestServer();
        server.login("alice", "alice123");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // The microphones stop with the media workers, as on leaving the meeting.
        if (alice != null) {
            alice.stopUploadWork();
        }
        if (bob != null) {
            bob.leave();
        }
        server.stop();
    }

    /** Heard audio packets, decoded as the player does for G.711. */
    private static Defines.MediaDataListener audioInto(List<short[]> heard) {
        return new Defines.MediaDataListener() {
            @Override
            public void onReceivedAudio(MediaPackageAudio audio) {
                assertEquals(3, audio._encodeType);
                short[] pcm = new short[audio._sampleData.length];
                G711.alaw2linear(audio._sampleData, pcm, pcm.length);
                heard.add(pcm);
            }

            @Override
            public void onReceivedVideo(MediaPackageVideo video) {
            }

            @Override
            public void onReceivedPictrue(MediaPackagePictrue pictrue) {
            }
        };
    }

    private static boolean isTone(List<short[]> heard) {
        for (short[] pcm : heard) {
            if (pcm.length > 0 && Math.abs(Math.abs(pcm[0]) - 8000) < 300) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void microphoneAudioGoesBothWaysAsG711() throws Exception {
        AppComm.audioSettings.audioEncodeType = 3;
        // The microphones hear a square wave of +-8000.
        MediaPeer.microphone(i -> (i / 10) % 2 == 0 ? 8000 : -8000);
        bob = new MediaPeer("bob", "bob123");
        String meetingID = bob.startMeeting();
        List<String> states = new CopyOnWriteArrayList<>();
        alice = new MediaWorker(activity, (state, extra) -> states.add(state + "=" + extra), 640, 480, true);
        List<short[]> aliceHeard = new CopyOnWriteArrayList<>();
        alice.setOutSideMediaListener(audioInto(aliceHeard));
        alice.startWork(TestServer.HOST, AppComm.loginSettings.dataServicePort, meetingID, AppComm.loginSettings.userID,
                AppComm.baseSet.encryptionType, AppComm.baseSet.encryptKey);
        assertTrue(states.toString(), Screens.waitFor(() -> states.contains("30089=meeting connect success"), 10000));
        MediaWorker bobWorker = bob.join(activity, meetingID, false, null);
        List<short[]> bobHeard = new CopyOnWriteArrayList<>();
        bobWorker.setOutSideMediaListener(audioInto(bobHeard));

        assertTrue(Screens.waitFor(() -> isTone(aliceHeard) && isTone(bobHeard), 10000));
    }

    @Test
    public void aPlayerWhoseTrackCannotBeMadeReturnsFromInitAndStaysSilent() throws Exception {
        WvpAudioPlayer player = new WvpAudioPlayer(50);
        // the device takes no AC3 output, so the track is left uninitialized
        Thread init = new Thread(() -> player.Init(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_AC3,
                AudioManager.STREAM_MUSIC, true));
        init.setDaemon(true);
        init.start();
        init.join(2000);
        assertFalse(init.isAlive());
        player.start();
        player.releaseAudioPlayer();
    }
}
