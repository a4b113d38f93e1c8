package brirorio.helpermax.video.hw;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import brirorio.helpermax.util.LogUtil;

/**
 * Picks the H.264 encoder for a frame size and the YUV420 input layout to feed it, preferring
 * hardware encoders and semi-planar input. Results are kept per size for the process.
 */
public class EncoderDebugger {
    private static final String TAG = "EncoderDebugger";
    private static final String MIME_TYPE = "video/avc";
    private static final Map<String, EncoderDebugger> RESULTS = new HashMap<>();

    private final String encoderName;
    private final int encoderColorFormat;
    private final int width;
    private final int height;

    private EncoderDebugger(String encoderName, int encoderColorFormat, int width, int height) {
        this.encoderName = encoderName;
        this.encoderColorFormat = encoderColorFormat;
        this.width = width;
        this.height = height;
    }

    public static synchronized EncoderDebugger debug(Context context, int width, int height) {
        String key = width + "x" + height;
        EncoderDebugger result = RESULTS.get(key);
        if (result == null) {
            result = probe(width, height);
            RESULTS.put(key, result);
        }
        return result;
    }

    private static EncoderDebugger probe(int width, int height) {
        for (CodecManager.Codec codec : CodecManager.findEncodersForMimeType(MIME_TYPE)) {
            int format = chooseColorFormat(codec.formats);
            if (format != 0) {
                LogUtil.e(TAG, "encoder " + codec.name + " color format " + format);
                return new EncoderDebugger(codec.name, format, width, height);
            }
        }
        // No usable encoder listed: name the platform's software encoder.
        String fallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "c2.android.avc.encoder" : "OMX.google.h264.encoder";
        LogUtil.e(TAG, "no AVC encoder with a YUV420 input found, using " + fallback);
        return new EncoderDebugger(fallback, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, width, height);
    }

    /** Semi-planar first, then planar; 0 when the encoder takes neither. */
    private static int chooseColorFormat(int[] formats) {
        int[] preferred = {
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar,
        };
        for (int wanted : preferred) {
            for (int format : formats) {
                if (format == wanted) {
                    return format;
                }
            }
        }
        return 0;
    }

    public String getEncoderName() {
        return encoderName;
    }

    public int getEncoderColorFormat() {
        return encoderColorFormat;
    }

    /** A converter from NV21 to this encoder's input layout. */
    public NV21Convertor getNV21Convertor() {
        boolean planar = encoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                || encoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
        return new NV21Convertor(width, height, planar);
    }
}
