package brirorio.helpermax.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Vector;

import brirorio.testing.Screens;

/** The decoder thread: each queued frame goes to the codec once, and stopWork ends the thread. */
@RunWith(RobolectricTestRunner.class)
public class AvcDecoderTest {

    @Test
    public void everyQueuedFrameIsDecodedOnceAndStopEndsTheWaitingThread() throws Exception {
        List<Byte> decoded = new Vector<>();
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        decoded.add(in.get());
                        out.put((byte) 0);
                    }
                }));
        AvcDecoder decoder = new AvcDecoder(null);
        decoder.prepareDecoder();
        // three frames wait in the queue before the thread takes any
        decoder.addYuvData(new byte[]{1}, 0);
        decoder.addYuvData(new byte[]{2}, 33);
        decoder.addYuvData(new byte[]{3}, 66);
        decoder.start();
        Screens.waitFor(() -> decoded.size() >= 3, 3000);
        Thread.sleep(100);
        assertEquals(List.of((byte) 1, (byte) 2, (byte) 3), decoded);

        // the queue is empty now: the thread waits on it until stopped
        decoder.stopWork();
        decoder.join(2000);
        assertFalse(decoder.isAlive());
    }
}
