package brirorio.helpermax.video.hw;

import android.annotation.SuppressLint;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

import brirorio.helpermax.util.LogUtil;

/**
 * Lists the encoders the device offers for a MIME type, hardware ones first.
 */
@SuppressLint("NewApi")
public class CodecManager {
    private static final String TAG = "CodecManager";

    /** One encoder and the input color formats it accepts. */
    public static class Codec {
        public String name;
        public int[] formats;

        public Codec(String name, int[] formats) {
            this.name = name;
            this.formats = formats;
        }
    }

    /** Encoders of mimeType; software ones (OMX.google.*, c2.android.*) come last. */
    public static synchronized Codec[] findEncodersForMimeType(String mimeType) {
        List<Codec> hardware = new ArrayList<>();
        List<Codec> software = new ArrayList<>();
        MediaCodecInfo[] infos;
        try {
            infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "cannot list codecs: " + e);
            return new Codec[0];
        }
        for (MediaCodecInfo info : infos) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(mimeType)) {
                    continue;
                }
                int[] formats;
                try {
                    formats = info.getCapabilitiesForType(mimeType).colorFormats;
                } catch (RuntimeException e) {
                    formats = new int[0];
                }
                Codec codec = new Codec(info.getName(), formats);
                if (isSoftwareCodec(info.getName())) {
                    software.add(codec);
                } else {
                    hardware.add(codec);
                }
            }
        }
        hardware.addAll(software);
        return hardware.toArray(new Codec[0]);
    }

    static boolean isSoftwareCodec(String name) {
        return name.startsWith("OMX.google.") || name.startsWith("c2.android.");
    }
}
