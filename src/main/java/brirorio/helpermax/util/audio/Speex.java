package brirorio.helpermax.util.audio;

/**
 * STAND-IN: no Speex codec is available to this build (the original used a native library). This
 * class keeps the decoder contract of WvpAudioPlayer but does not decode Speex: decode passes the
 * input through as 16-bit little-endian PCM and fills the rest of the output with silence.
 */
public class Speex {
    private static final Speex[] INSTANCES = new Speex[11];

    private final int quality;

    private Speex(int quality) {
        this.quality = quality;
    }

    /** One shared instance per quality (0-10); the quality decides the frame size of real Speex. */
    public static synchronized Speex getSpeexInstance(int quality) {
        int q = Math.max(0, Math.min(10, quality));
        if (INSTANCES[q] == null) {
            INSTANCES[q] = new Speex(q);
        }
        return INSTANCES[q];
    }

    public int getQuality() {
        return quality;
    }

    /**
     * Fills pcm from len bytes of encoded; returns the number of samples taken from the input.
     * Stand-in behaviour: the bytes are read as PCM, the remaining samples are zero.
     */
    public int decode(byte[] encoded, short[] pcm, int len) {
        int samples = Math.min(pcm.length, Math.min(len, encoded.length) / 2);
        for (int i = 0; i < samples; i++) {
            pcm[i] = (short) ((encoded[2 * i] & 0xff) | (encoded[2 * i + 1] << 8));
        }
        for (int i = samples; i < pcm.length; i++) {
            pcm[i] = 0;
        }
        return samples;
    }
}
