package brirorio.helpermax.opus;

import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN: no Opus codec is available to this build (the original wrapped a native libopus). The
 * decoder contract of DorleRexManager is kept, but decode does not decode Opus: it passes the
 * input through as 16-bit little-endian PCM.
 */
public class OpusUtils {
    public static final int DEFAULT_AUDIO_SAMPLE_RATE = 16000;
    public static final int DEFAULT_OPUS_CHANNEL = 1;

    private static OpusUtils instance;

    private final Set<Long> decoders = new HashSet<>();
    private long nextHandle = 1;

    private OpusUtils() {
    }

    public static synchronized OpusUtils getInstance() {
        if (instance == null) {
            instance = new OpusUtils();
        }
        return instance;
    }

    /** 创建解码器，返回正数句柄 */
    public synchronized long createDecoder(int sampleRate, int channels) {
        long handle = nextHandle++;
        decoders.add(handle);
        return handle;
    }

    /**
     * Decodes one packet into pcm; returns the number of samples written, or -1 for an unknown
     * handle. Stand-in behaviour: the bytes are copied as PCM.
     */
    public int decode(long handle, byte[] encoded, short[] pcm) {
        synchronized (this) {
            if (!decoders.contains(handle)) {
                return -1;
            }
        }
        int samples = Math.min(pcm.length, encoded.length / 2);
        for (int i = 0; i < samples; i++) {
            pcm[i] = (short) ((encoded[2 * i] & 0xff) | (encoded[2 * i + 1] << 8));
        }
        return samples;
    }

    public synchronized void destroyDecoder(long handle) {
        decoders.remove(handle);
    }
}
