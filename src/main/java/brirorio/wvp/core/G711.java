package brirorio.wvp.core;

/**
 * G.711 A-law (ITU-T G.711) between 16-bit linear PCM and 8-bit codes.
 */
public class G711 {
    private static final int SIGN_BIT = 0x80;
    private static final int QUANT_MASK = 0x0f;
    private static final int SEG_SHIFT = 4;
    private static final int SEG_MASK = 0x70;
    /** 13 位幅值各段的上界 */
    private static final int[] SEG_END = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};

    private G711() {
    }

    /** Decodes len A-law bytes of alaw into pcm. */
    public static void alaw2linear(byte[] alaw, short[] pcm, int len) {
        for (int i = 0; i < len; i++) {
            pcm[i] = alaw2linear(alaw[i]);
        }
    }

    /** Encodes len samples of pcm into A-law bytes in alaw. */
    public static void linear2alaw(short[] pcm, byte[] alaw, int len) {
        for (int i = 0; i < len; i++) {
            alaw[i] = linear2alaw(pcm[i]);
        }
    }

    public static short alaw2linear(byte code) {
        int aVal = (code & 0xff) ^ 0x55;
        int t = (aVal & QUANT_MASK) << 4;
        int seg = (aVal & SEG_MASK) >> SEG_SHIFT;
        switch (seg) {
            case 0:
                t += 8;
                break;
            case 1:
                t += 0x108;
                break;
            default:
                t += 0x108;
                t <<= seg - 1;
                break;
        }
        return (short) ((aVal & SIGN_BIT) != 0 ? t : -t);
    }

    public static byte linear2alaw(short sample) {
        // A-law works on 13-bit magnitudes.
        int pcm = sample >> 3;
        int mask;
        if (pcm >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            pcm = -pcm - 1;
        }
        int seg = 0;
        while (seg < SEG_END.length && pcm > SEG_END[seg]) {
            seg++;
        }
        if (seg >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int aVal = seg << SEG_SHIFT;
        if (seg < 2) {
            aVal |= (pcm >> 1) & QUANT_MASK;
        } else {
            aVal |= (pcm >> seg) & QUANT_MASK;
        }
        return (byte) (aVal ^ mask);
    }
}
